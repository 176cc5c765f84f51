/*
 * Base activity for XPage screens. It wraps the context for ViewPump, binds ButterKnife views,
 * colours the status bar, and reports resume and pause to analytics. Its page helpers build a
 * CoreSwitchBean or PageOption and hand it to the framework's openPage. Loading-dialog and toast
 * helpers run directly on the main thread, or post their work to it from other threads. Key
 * presses go to a registered FragmentBackListener in place of the default handling.
 */
package com.jallenex.audiobranch.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.inter.FragmentBackListener;
import com.jallenex.audiobranch.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.base.XPageFragment;
import com.xuexiang.xpage.core.CoreSwitchBean;
import com.xuexiang.xpage.core.PageOption;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.net.JsonUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.Serializable;

/**
 * 基础Activity
 */
public class BaseActivity extends XPageActivity {
    /**
     * Set in onCreate and released in onRelease.
     */
    Unbinder mUnbinder;
    /**
     * Replaced only when no dialog is showing.
     */
    private LoadingDialog mLoading;
    /**
     * Once set, this listener receives every key press, not only Back, and its return value
     * decides the result.
     */
    private FragmentBackListener fragmentBackListener;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnbinder = ButterKnife.bind(this);
        // FLAG_TRANSLUCENT_STATUS is added and then cleared, so the net result is that system bar
        // backgrounds are drawn and the status bar is not translucent. setStatusBarColor takes
        // effect only in that state.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorpagebg));
        // Passing false removes the light-status-bar flag, so the icons are drawn light against
        // the page background colour.
        changStatusIconCollor(false);
    }
    /**
     * 更改状态栏图标、文字颜色的方案是否是浅色
     * @param light 是否设置浅色状态栏标志
     */
    public void changStatusIconCollor(boolean light) {
        //android6.0以后可以对状态栏文字颜色和图标进行修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {

                // Reading the current flags and changing only one bit keeps the other visibility
                // flags. For example, light=true ORs the bit in, and false masks it out.
                int vis = decorView.getSystemUiVisibility();
                if (light) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 打开页面
     *
     * @param pageClass 页面
     * @param isAddBack 是否加入到页面堆栈
     */
    public <T extends XPageFragment> T openPage(Class<T> pageClass, boolean isAddBack) {
        // Unchecked cast: the caller's type parameter must match the page the framework opens.
        return (T) openPage(new CoreSwitchBean(pageClass).setAddToBackStack(isAddBack));
    }

    /**
     * 打开新页面
     *
     * @param pageClass 页面
     */
    public <T extends XPageFragment> T openNewPage(Class<T> pageClass) {
        return (T) openPage(new CoreSwitchBean(pageClass).setNewActivity(true));
    }

    /**
     * 打开新页面
     *
     * @param pageClass 页面
     * @param isAddBack 是否加入到页面堆栈
     */
    public <T extends XPageFragment> T openNewPage(Class<T> pageClass, boolean isAddBack) {
        return (T) openPage(new CoreSwitchBean(pageClass).setAddToBackStack(isAddBack).setNewActivity(true));
    }

    /**
     * 带参数打开页面
     * @param option 页面选项
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return 打开的Fragment
     */
    public Fragment openPage(PageOption option, String paramName, Object paramValue) {
        // The order of checks matters. Boxed primitives and String are tried first, then
        // Parcelable before Serializable, so a value that implements both goes in as Parcelable.
        // Any other type is stored as a JSON string.
        if (paramValue instanceof Integer) {
            option.putInt(paramName, (Integer) paramValue);
        } else if (paramValue instanceof Float) {
            option.putFloat(paramName, (Float) paramValue);
        } else if (paramValue instanceof String) {
            option.putString(paramName, (String) paramValue);
        } else if (paramValue instanceof Boolean) {
            option.putBoolean(paramName, (Boolean) paramValue);
        } else if (paramValue instanceof Long) {
            option.putLong(paramName, (Long) paramValue);
        } else if (paramValue instanceof Double) {
            option.putDouble(paramName, (Double) paramValue);
        } else if (paramValue instanceof Parcelable) {
            option.putParcelable(paramName, (Parcelable) paramValue);
        }  else if (paramValue instanceof Serializable) {
            option.putSerializable(paramName, (Serializable) paramValue);
        } else {
            option.putString(paramName, serializeObject(paramValue));
        }
        return option.open(this);
    }

    /**
     * 打开新页面
     * @param pageClass 页面
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return 打开的Fragment
     */
    public <T extends XPageFragment> Fragment openNewPage(Class<T> pageClass, String paramName, Object paramValue) {
        // Same as openPage with parameters, but the page opens in a new activity.
        return openPage(new PageOption(pageClass).setNewActivity(true), paramName, paramValue);
    }


    /**
     * 切换Fragment
     *
     * @param pageClass 目标页面
     * @param <T>       锁定Fragment
     */
    public <T extends XPageFragment> T switchPage(Class<T> pageClass) {
        // Opens the page in this activity without adding it to the back stack.
        return openPage(pageClass, false);
    }

    /**
     * 序列化对象
     *
     * @param object 对象
     * @return JSON字符串
     */
    public String serializeObject(Object object) {
        return JsonUtil.toJson(object);
    }

    public void setFragmentBackListener(FragmentBackListener listener){
        fragmentBackListener = listener;
    }
    protected void showLoaing(final String msg){
        // If a dialog is already showing, the call does nothing and the new message is ignored.
        if (mLoading == null || !mLoading.isLoading()) {
            if(isMainLooper()){
                //主线程处理
                try{
                    mLoading = new LoadingDialog(this);
                    if(StringUtils.isEmpty(msg)){
                        mLoading.updateMessage(R.string.public_text_loading);
                    }else{
                        mLoading.updateMessage(msg);
                    }
                    mLoading.show();
                }catch (Exception e){
                }
            }else{
                //工作线程处理
                XUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mLoading = new LoadingDialog(BaseActivity.this);
                            if(StringUtils.isEmpty(msg)){
                                mLoading.updateMessage(R.string.public_text_loading);
                            }else{
                                mLoading.updateMessage(msg);
                            }
                            mLoading.show();
                        }catch (Exception e){
                        }
                    }
                });

            }
        }

    }
    protected void hideLoaing(){
        // Dismisses only a dialog that is currently showing, so calling this with no dialog is
        // harmless.
        if(isMainLooper()){
            //主线程处理
            if(mLoading != null && mLoading.isLoading()){
                mLoading.dismiss();
            }
        }else{
            //工作线程处理
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mLoading != null && mLoading.isLoading()){
                        mLoading.dismiss();
                    }
                }
            });
        }

    }
    /**
     * 判断当前线程是否在主线程
     *
     * @return 是否为主线程
     */
    protected boolean isMainLooper() {

        // A thread without a Looper returns null here, so it is treated as a worker thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }
    protected void showToastShort(final String msg){

        // Toasts must be shown on the main thread, so calls from other threads are posted to it.
        // The same pattern is used in each toast helper below.
        if(isMainLooper()){
            Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
        }else{
            //工作线程处理
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this,msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    protected void showToastLong(final String msg){
        if(isMainLooper()){
            Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
        }else{
            //工作线程处理
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this,msg,Toast.LENGTH_LONG).show();
                }
            });
        }

    }
    /**
     * resId is a string resource id.
     */
    protected void showToastShort(final int resId){
        if(isMainLooper()){
            Toast.makeText(this,resId, Toast.LENGTH_SHORT).show();
        }else{
            //工作线程处理
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this,resId, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    protected void showToastLong(final int resId){
        if(isMainLooper()){
            Toast.makeText(this,resId, Toast.LENGTH_LONG).show();
        }else{
            //工作线程处理
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this,resId,Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onRelease() {
        // Views are unbound before the framework release runs.
        mUnbinder.unbind();
        super.onRelease();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.iTag("ActionBar","OnKey事件");
        if(fragmentBackListener != null){
            return fragmentBackListener.onBack(keyCode, event);
        }
        // Without a listener, the default key handling applies.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void initStatusBarStyle() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics needs onResume and onPause reported in pairs for each activity, so the call in
        // onPause below must stay matched with this one.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
