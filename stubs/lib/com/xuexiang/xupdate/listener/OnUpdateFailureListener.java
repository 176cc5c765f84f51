/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
