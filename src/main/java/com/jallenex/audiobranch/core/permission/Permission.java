/*
 * Requests runtime permissions through a headless RequestFragment: multiplePermissions answers at
 * once when it can, otherwise attaches the fragment and asks, and the fragment reports the
 * combined result and removes itself.
 */
package com.jallenex.audiobranch.core.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 运行时权限
 */
public class Permission {
    private static final String TAG_REQUEST = "permission_request";

    /**
     * 所有权限都已授予时返回 true
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty permission list counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请多个权限，结果回调 listener；已全部授予时直接回调 true。
     * 通过添加到 FragmentActivity 的无界面 Fragment 发起申请并接收结果。
     */
    public static void multiplePermissions(Context context, PermissionListener listener, String... permissions) {
        if (hasPermissions(context, permissions)) {
            listener.onCallback(true);
            return;
        }
        // Without a FragmentActivity there is no host for the request, so the listener gets false.
        if (!(context instanceof FragmentActivity)) {
            listener.onCallback(false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_REQUEST).commitNowAllowingStateLoss();
        // The fragment must be attached before requestPermissions, hence the synchronous commit
        // above; request code 1 is not checked in the result.
        fragment.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, which comes back when the request was interrupted, gives false;
            // only a non-empty all-granted answer yields true.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // listener is a plain field, so a fragment the framework recreated has none and the
            // result goes nowhere.
            if (listener != null) {
                listener.onCallback(granted);
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
