/*
 * Application subclass that sets up the utility, database, HTTP and page-routing libraries in
 * onCreate and exposes itself through a static accessor plus toast helpers.
 */
package com.jallenex.audiobranch;

import android.app.Application;
import android.widget.Toast;

import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.fragment.AudioFragment;
import com.jallenex.audiobranch.fragment.RecordingFragment;
import com.jallenex.audiobranch.fragment.VideoFragment;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xpage.PageConfig;
import com.xuexiang.xutil.XUtil;

import org.litepal.LitePal;

/**
 * 应用入口：初始化各组件
 */
public class AppGlobal extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application is created.
     */
    private static AppGlobal sInstance;

    public static AppGlobal getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        XUtil.init(this);
        LitePal.initialize(this);
        XHttp.setBaseUrl("http://api.service.example");
        // 按名称打开的页面
        PageConfig.getInstance().registerPages(RecordingFragment.class, AudioFragment.class, VideoFragment.class);
        PageConfig.getInstance().setContainActivityClazz(BaseActivity.class);
    }

    public void showToast(final int resId) {
        // Posts to the UI thread, so worker threads may call these; the application context is
        // used, so no activity is needed.
        XUtil.runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    public void showToast(final String msg) {
        XUtil.runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }
}
