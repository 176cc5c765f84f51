/*
 * Shows a full-width popup with two menu buttons and a cancel button, used to get audio-recording
 * and storage permissions granted. The constructor chooses the permission list by Android version
 * and records whether it is already held before building the view and the window. While the
 * permissions are missing, either menu button requests them through
 * Permission.multiplePermissions; once they are held, the button just dismisses. The cancel button
 * and a touch released above the list button dismiss without asking.
 */
package com.jallenex.audiobranch.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.permission.Permission;
import com.jallenex.audiobranch.core.permission.PermissionListener;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.utils.XToastUtils;

public class FileTypePopupWindow extends PopupWindow {
    private View mPopView;
    private Activity mContext;
    /**
     * popwindow高度
     */
    private int height = Utils.dip2px(240f);
    private boolean permissionsGranted = false;
    private Button btnCancal;
    private Button btnList;
    private Button btnManager;

    private String[] permissions;

    public FileTypePopupWindow(Activity mContext) {
        super(mContext);
        this.mContext = mContext;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        //使用相关文件权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (Q) on, WRITE_EXTERNAL_STORAGE is left out; older versions request
            // all three permissions.
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Both menu buttons read permissionsGranted to decide whether to request permissions. It is
        // set once here and is only ever changed to true afterwards.
        permissionsGranted = Permission.hasPermissions(mContext, permissions);


        // init must run first: setPopupWindow calls setContentView and setOnTouchListener on
        // mPopView, which is null until init inflates it.
        init(mContext);
        setPopupWindow();
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.window_file_type_select, null);
        btnList = mPopView.findViewById(R.id.window_file_type_menu_list);
        btnManager = mPopView.findViewById(R.id.window_file_type_menu_manager);
        btnCancal = mPopView.findViewById(R.id.window_file_type_menu_cancal);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made again on every tap while the flag is false, so a refused
                // request can be retried by tapping again.
                if (!permissionsGranted) {
                    Permission.multiplePermissions(mContext, new PermissionListener() {
                        @Override
                        public void onCallback(boolean isSuccess) {
                            // On grant, permissionsGranted is set so later taps on either button
                            // dismiss straight away without asking again. On refusal the popup stays
                            // open and only a toast is shown.
                            if (isSuccess) {
                                permissionsGranted = true;
                                dismiss();
                            } else {
                                XToastUtils.info(mContext.getResources().getString(R.string.refuse_permissions));
                            }
                        }
                    }, permissions);
                } else {
                    dismiss();
                }
            }
        });
        // Same flow as the list button; once the permissions are held, neither button does
        // anything but dismiss.
        btnManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!permissionsGranted) {
                    Permission.multiplePermissions(mContext, new PermissionListener() {
                        @Override
                        public void onCallback(boolean isSuccess) {
                            if (isSuccess) {
                                permissionsGranted = true;
                                dismiss();
                            } else {
                                XToastUtils.info(mContext.getResources().getString(R.string.refuse_permissions));
                            }
                        }
                    }, permissions);
                } else {
                    dismiss();
                }
            }
        });
        btnCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mPopView);// 设置View
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度全屏
        this.setHeight(height);// 设置弹窗高度
        this.setFocusable(true);// 设置弹窗可获取焦点
        this.setAnimationStyle(R.style.languagepopwindow_anim_style);// 设置弹窗动画
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景透明

        // 设置触摸弹窗外消失
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured in the list button's parent while event.getY is relative to
                // mPopView, so the two compare directly only when the button sits directly in the
                // root layout. Example: with top 300, a release at y = 120 dismisses and a release
                // at y = 350 leaves the popup open.
                int top = mPopView.findViewById(R.id.window_file_type_menu_list).getTop();
                int y = (int) event.getY();
                // Only ACTION_UP is checked, so a press that starts above the buttons but is
                // released over them keeps the popup open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including the ACTION_DOWN
                // that must be taken for the matching ACTION_UP to arrive.
                return true;
            }
        });
    }
}
