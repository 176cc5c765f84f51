/*
 * Stand-in for the XUI library (com.xuexiang.xui), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xui.widget.progress.loading;

public interface IMessageLoader {
    void updateMessage(String message);

    void showLoading();

    void dismissLoading();
}
