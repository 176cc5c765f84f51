/*
 * Receives each request's outcome as a Message: what 1 success, 0 failure.
 */
package com.jallenex.audiobranch.core.http;

import android.os.Message;

public interface HttpCallBack {
    void onResult(Message message);
}
