/*
 * Callback that receives a key code with its KeyEvent and returns a boolean result.
 */
package com.jallenex.audiobranch.inter;

import android.view.KeyEvent;

public interface FragmentBackListener {
    boolean onBack(int keyCode, KeyEvent event);
}
