/*
 * Abstract base for the app's pages, built on XPageFragment: it binds ButterKnife views when the
 * view is created and unbinds them when it is destroyed. initPage adds a title bar first, then
 * calls the subclass's initViews and initListeners. It also reports page start and end to Umeng
 * analytics, and wraps PageOption in helpers that open pages with one argument packed in.
 * Loading-dialog and toast helpers post to the UI thread when called from elsewhere. It also
 * deletes recordings that no Audio row refers to, syncs VIP time with the server, and closes the
 * page with an optional result.
 */
package com.jallenex.audiobranch.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jallenex.audiobranch.AppGlobal;
import com.jallenex.audiobranch.Constants;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.activity.BuyCoinActivity;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.fragment.LoginFragment;
import com.jallenex.audiobranch.utils.SPUtils;
import com.jallenex.audiobranch.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.base.XPageFragment;
import com.xuexiang.xpage.core.PageOption;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xpage.utils.Utils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.actionbar.TitleUtils;
import com.xuexiang.xui.widget.progress.loading.IMessageLoader;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.net.JsonUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

import org.litepal.LitePal;

public abstract class BaseFragment extends XPageFragment {

    /**
     * Created lazily by getMessageLoader and shared by both overloads, so a later call with a
     * message reuses the first instance.
     */
    private IMessageLoader mIMessageLoader;
    /**
     * Replaced by a new LoadingDialog on each showLoaing that gets past its guard; hideLoaing only
     * dismisses the current one.
     */
    private LoadingDialog mLoading;
    /**
     * Set in onCreateView; onDestroyView assumes it is non-null, so binding must have happened
     * first.
     */
    private Unbinder mUnbinder;

    private static final String TAG = "BaseFragment";
    /**
     * Public request codes with distinct values, so a result handler can tell audio, video and
     * recording results apart.
     */
    public static final int MAIN_AUDIO_REQUEST_CODE = 20220623;
    public static final int MAIN_VIDEO_REQUEST_CODE = 20220624;
    public static final int MAIN_RECORDING_REQUEST_CODE = 20220625;
    /**
     * Extra key used by closePage; the record id is stored under it as a String, not an int.
     */
    public static final String MAIN_KEY_BACK_DATA = "recordid";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after super has built the view, so ButterKnife can find the annotated views in
        // that root.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the bindings made in onCreateView so that bound fields do not keep the
        // destroyed view alive.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    protected void initPage() {
        // An empty title makes initTitle use getPageTitle, and a null listener makes the left
        // action pop the page; the bar exists before initViews runs.
        initTitle("", null);
        initViews();
        initListeners();
    }

    /**
     * 清除无效音频
     */
    protected void clearInvalidAudio() {
        // Captured on the calling thread because the worker needs it on Android 10 and later; call
        // this only while attached, since getContext is null otherwise.
        final Context context = getContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String FolderPath;
                // On Android 10 and later it uses the app-specific documents directory, and on
                // older versions the shared external storage root; both get the same subfolder
                // appended.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FolderPath = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                } else {
                    FolderPath = String.format(Locale.getDefault(), "%s/Record/jallenexAudio/", Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                File Folderfile = new File(FolderPath);
                // listFiles returns null when the folder is missing or unreadable; the guard below
                // then skips the loop.
                File[] files = Folderfile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        try {
                            File f = files[i];
                            if (!f.isDirectory() && f.isFile()) {
                                // A file survives only if some Audio row stores exactly its
                                // absolute path. For example, a file whose path has no matching
                                // row gives count 0 and is deleted. The query runs once per file,
                                // which is why this is off the main thread.
                                int count = LitePal.where("FilePath= ? ", f.getAbsolutePath()).count(Audio.class);
                                if (count == 0) {
                                    f.delete();
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one file is logged and the loop moves on to the next
                            // file.
                            Logger.eTag(TAG, e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化标题栏
     *
     * @param title 标题
     */
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        // Null or empty titles fall back to the page title.
        if (StringUtils.isEmpty(title)) {
            title = getPageTitle();
        }
        // Without a listener the left action calls popToBack; a given listener replaces that
        // behaviour.
        TitleBar titleBar = listener != null ? TitleUtils.addTitleBarDynamic((ViewGroup) getRootView(), title, listener) : TitleUtils.addTitleBarDynamic((ViewGroup) getRootView(), title, v -> popToBack());
        titleBar.setLeftTextPadding(8, 0);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorpagebg));
        return titleBar;
    }

    /**
     * Empty default, so subclasses override it only when they need listeners.
     */
    @Override
    protected void initListeners() {

    }

    public IMessageLoader getMessageLoader() {
        if (mIMessageLoader == null) {
            mIMessageLoader = WidgetUtils.getMiniLoadingDialog(getContext());
        }
        return mIMessageLoader;
    }

    /**
     * If a loader already exists, only its message is updated; no second loader is created.
     */
    public IMessageLoader getMessageLoader(String message) {
        if (mIMessageLoader == null) {
            mIMessageLoader = WidgetUtils.getMiniLoadingDialog(getContext(), message);
        } else {
            mIMessageLoader.updateMessage(message);
        }
        return mIMessageLoader;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a TitleBar in the first child slot is rebuilt. The rebuild uses the page title and
        // the default back action, so a custom title or listener given earlier is replaced.
        ViewGroup rootView = (ViewGroup) getRootView();
        View child = rootView.getChildAt(0);
        if (child instanceof TitleBar) {
            rootView.removeViewAt(0);
            initTitle("", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty names are skipped here and in onPause alike, so every reported start has a
        // matching end.
        String pageName = getPageName();//当前页面Name
        if (!StringUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageName = getPageName();//当前页面Name
        if (!StringUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    // =============================== 页面跳转 =======================

    public <T extends XPageFragment> Fragment openNewPage(Class<T> clazz) {
        // Opens in a new activity with the library's default animation; unlike the name-based
        // overload, no slide animation is set.
        return new PageOption(clazz)
                .setNewActivity(true)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openNewPage(String pageName) {
        // Looks the page up by its registered name instead of its class, and uses a slide
        // animation.
        return new PageOption(pageName)
                .setAnim(CoreAnim.slide)
                .setNewActivity(true)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openNewPage(Class<T> clazz, boolean isAddToBack) {
        // isAddToBack decides whether the new page goes on the back stack.
        return new PageOption(clazz)
                .setAnim(CoreAnim.slide)
                .setNewActivity(true)
                .setAddToBackStack(isAddToBack)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openNewPage(Class<T> pageClazz, Class<? extends XPageActivity> containActivityClazz) {
        // Hosts the page in the given activity class instead of the default container.
        return new PageOption(pageClazz)
                .setNewActivity(true)
                .setContainActivityClazz(containActivityClazz)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openNewPage(Class<T> pageClazz, String key, Object value) {
        // Delegates to openPage so the value is packed by its runtime type.
        return openPage(new PageOption(pageClazz)
                .setNewActivity(true), key, value);
    }

    public Fragment openPage(PageOption option, String key, Object value) {
        // The order of checks matters. Boxed primitives and String are themselves Serializable, so
        // they must be tested before the Serializable branch to keep their typed put methods. For
        // example, 5 goes through putInt, while an object that is neither Parcelable nor
        // Serializable becomes a JSON string, which the target page reads back with
        // deserializeObject.
        if (value instanceof Integer) {
            option.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            option.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            option.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            option.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            option.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            option.putDouble(key, (Double) value);
        } else if (value instanceof Parcelable) {
            option.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            option.putSerializable(key, (Serializable) value);
        } else {
            option.putString(key, serializeObject(value));
        }
        return option.open(this);
    }

    /**
     * The json string is passed through unchanged, with no check that it is valid JSON.
     */
    public <T extends XPageFragment> Fragment openPage(Class<T> clazz, boolean isAddToBack, String key, String json) {
        return new PageOption(clazz)
                .setAddToBackStack(isAddToBack)
                .putString(key, json)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openPage(Class<T> clazz, String key, Object value) {
        // Adds the page to the back stack by default.
        return openPage(clazz, true, key, value);
    }

    public <T extends XPageFragment> Fragment openPage(Class<T> clazz, boolean isAddToBack, String key, Object value) {
        return openPage(new PageOption(clazz)
                .setAddToBackStack(isAddToBack), key, value);
    }

    public <T extends XPageFragment> Fragment openPage(Class<T> clazz, String key, String json) {
        // Sets neither a new activity nor a back-stack flag, so the PageOption defaults apply.
        return new PageOption(clazz)
                .putString(key, json)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openPageForResult(Class<T> clazz, String key, Object value, int reqCode) {
        // The request code lets the opened page send a result back to this fragment; the value is
        // packed as in openPage.
        return openPage(new PageOption(clazz)
                .setRequestCode(reqCode), key, value);
    }

    public <T extends XPageFragment> Fragment openPageForResult(Class<T> clazz, String key, String json, int reqCode) {
        return new PageOption(clazz)
                .setRequestCode(reqCode)
                .putString(key, json)
                .open(this);
    }

    public <T extends XPageFragment> Fragment openPageForResult(Class<T> clazz, int reqCode) {
        return new PageOption(clazz)
                .setRequestCode(reqCode)
                .open(this);
    }

    /**
     * 页面参数json序列化
     *
     * @param source source
     * @return String
     */
    public String serializeObject(Object source) {
        // Pairs with the fallback branch of openPage, which stores arbitrary objects as JSON
        // strings.
        return JsonUtil.toJson(source);
    }

    /**
     * 页面参数反序列化
     *
     * @param json json
     * @param type type
     * @param <T>  T
     * @return T
     */
    public <T> T deserializeObject(String json, Type type) {
        // The caller supplies the target Type, which must match what was serialized.
        return JsonUtil.fromJson(json, type);
    }

    // =============================== 页面跳转结束 =======================

    @Override
    protected void hideCurrentPageSoftInput() {
        // A detached fragment has no activity, so there is no focused view to clear.
        if (getActivity() == null) {
            return;
        }
        Utils.hideSoftInputClearFocus(getActivity().getCurrentFocus());
    }


    /**
     * UMENG打点事件
     *
     * @param eventId eventId
     */
    protected void UMEvent(String eventId) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Uses "MainFragment" as the page name when this page has none.
            params.put("page_name", StringUtils.isEmpty(this.getPageName()) ? "MainFragment" : this.getPageName());
            // Analytics errors are caught and logged so that they never reach the caller.
            MobclickAgent.onEventObject(this.getActivity(), eventId, params);
        } catch (Exception e) {
            Logger.eTag(TAG, e);
        }
    }

    /**
     * 显示加载框
     *
     * @param msg 提示文字
     */
    protected void showLoaing(final String msg) {
        // Returns while a dialog is already showing, so the new msg is not applied in that case.
        if (mLoading != null && mLoading.isLoading()) {
            return;
        }

        // Dialogs must be built and shown on the main thread, so calls from other threads are
        // posted there.
        if (this.isMainLooper()) {
            // Skips the dialog when the fragment is not attached, because getContext would be
            // null.
            if (isAdded()) {
                mLoading = new LoadingDialog(getContext());
                // An empty message falls back to the default loading string resource.
                if (StringUtils.isEmpty(msg)) {
                    mLoading.updateMessage(R.string.public_text_loading);
                } else {
                    mLoading.updateMessage(msg);
                }
                mLoading.show();
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mLoading = new LoadingDialog(getContext());
                        if (StringUtils.isEmpty(msg)) {
                            mLoading.updateMessage(R.string.public_text_loading);
                        } else {
                            mLoading.updateMessage(msg);
                        }
                        mLoading.show();
                    }
                }
            });
        }
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoaing() {
        // Dismisses only a dialog that is showing, and only while attached; it does the same check
        // on the UI thread when called from elsewhere.
        if (this.isMainLooper()) {
            if (mLoading != null && mLoading.isLoading()) {
                if (isAdded()) {
                    mLoading.dismiss();
                }
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoading != null && mLoading.isLoading()) {
                        if (isAdded()) {
                            mLoading.dismiss();
                        }
                    }
                }
            });
        }
    }

    // 同步服务器会员时长
    protected void synchronizeVipmm(ApiService.UserCallback callback) {
        // The pending VIP reduction is read from preferences with default 0. Non-numeric text is
        // treated as "0". For example, a stored "15" gives 15, which triggers the update below.
        String reduceMMS = SPUtils.get(AppGlobal.getInstance(), "SP_KEY_USER_REDUCEVIPMM", 0).toString();
        int reduceVipmm = Integer.valueOf(com.jallenex.audiobranch.utils.Utils.isNumeric(reduceMMS) ? reduceMMS : "0");
        if (reduceVipmm > 0) {
            // The reduction is cleared only when state is 1. The callback runs in either case and
            // gets the user's VipMM, or 0 when no user came back.
            ApiService.updateVipmm(reduceVipmm, new ApiService.HttpUserCallback() {
                @Override
                public void onCallback(int state, UserInfo user) {
                    if (state == 1) {
                        ApiService.clearReduceVipmm(0);
                    }
                    if (callback != null) {
                        callback.onCallback((user != null ? user.getVipMM() : 0));
                    }
                }
            });
        } else {
            // With nothing pending it just fetches the base config and reports that user's VipMM,
            // or 0.
            ApiService.getBaseConfig(2, 0, new ApiService.HttpUserCallback() {
                @Override
                public void onCallback(int state, UserInfo user) {
                    if (callback != null) {
                        callback.onCallback((user != null ? user.getVipMM() : 0));
                    }
                }
            });
        }
    }

    protected boolean isMainLooper() {
        // Threads without a Looper get null from myLooper, so they count as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    protected void showToastShort(final String msg) {
        // All four toast helpers follow this pattern: show directly on the main thread, otherwise
        // post to the UI thread, and skip when detached.
        if (this.isMainLooper()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    protected void showToastLong(final String msg) {
        if (this.isMainLooper()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same as the String version, but takes a string resource id.
     */
    protected void showToastShort(final int resId) {
        if (this.isMainLooper()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    protected void showToastLong(final int resId) {
        if (this.isMainLooper()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
            }
        } else {
            XUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * 打开充值页
     */
    protected void openRecharge() {
        // Without a logged-in user the login page opens instead of the recharge screen.
        if (Constants.loginUser == null) {
            this.openLogin();
            return;
        }
        // A logged-in user reaches BuyCoinActivity for any getVipIsValid value.
        if (Constants.loginUser.getVipIsValid() == 1) {
            Intent i_getvalue = new Intent(getActivity(), BuyCoinActivity.class);
            startActivity(i_getvalue);
        } else {
            Intent i_getvalue = new Intent(getActivity(), BuyCoinActivity.class);
            startActivity(i_getvalue);
        }
    }

    protected void openRecharge(int isVip) {
        if (Constants.loginUser == null) {
            this.openLogin();
            return;
        }
        // Only isVip values 1 and 2 open BuyCoinActivity; any other value does nothing.
        if (isVip == 2) {
            Intent i_getvalue = new Intent(getActivity(), BuyCoinActivity.class);
            startActivity(i_getvalue);
        } else if (isVip == 1) {
            Intent i_getvalue = new Intent(getActivity(), BuyCoinActivity.class);
            startActivity(i_getvalue);
        }
    }

    /**
     * 打开登录界面
     */
    protected void openLogin() {
        // Opens login in a new activity through the single-argument overload.
        this.openNewPage(LoginFragment.class);
    }

    /**
     * 关闭界面，recordid大于0时回传结果
     *
     * @param recordid recordid
     */
    protected void closePage(int recordid) {
        // Sets a result only for positive ids, with code 200 and the id as a String. For example,
        // closePage(7) returns extra "7", while closePage(0) just pops the page.
        if (recordid > 0) {
            Intent intent = new Intent();
            intent.putExtra(MAIN_KEY_BACK_DATA, String.valueOf(recordid));
            this.setFragmentResult(200, intent); //设置返回数据
        }
        popToBack();
    }

    /**
     * 关闭界面
     */
    protected void closePage() {
        // Passes 0, so the page closes without setting a result.
        closePage(0);
    }

}
