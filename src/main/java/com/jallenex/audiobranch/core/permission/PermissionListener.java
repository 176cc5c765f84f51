package com.jallenex.audiobranch.core.permission;

/**
 * 权限申请结果
 */
public interface PermissionListener {
    /**
     * @param isSuccess 全部权限均已授予
     */
    void onCallback(boolean isSuccess);
}
