/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage.core;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.xuexiang.xpage.PageConfig;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.base.XPageFragment;
import com.xuexiang.xpage.enums.CoreAnim;

import java.io.Serializable;

/** Fluent page opener; open returns the page, or null when it starts in a new activity. */
public class PageOption {
    private final CoreSwitchBean mBean;

    public PageOption(Class<?> pageClazz) {
        mBean = new CoreSwitchBean(pageClazz);
    }

    /** By the registered page name, see {@link PageConfig#registerPages}. */
    public PageOption(String pageName) {
        this(PageConfig.getInstance().getPage(pageName));
    }

    public static PageOption to(Class<?> pageClazz) {
        return new PageOption(pageClazz);
    }

    public PageOption setNewActivity(boolean newActivity) {
        mBean.setNewActivity(newActivity);
        return this;
    }

    public PageOption setNewActivity(boolean newActivity, Class<? extends XPageActivity> containActivityClazz) {
        mBean.setNewActivity(newActivity).setContainActivityClazz(containActivityClazz);
        return this;
    }

    public PageOption setContainActivityClazz(Class<? extends XPageActivity> containActivityClazz) {
        mBean.setContainActivityClazz(containActivityClazz);
        return this;
    }

    public PageOption setAddToBackStack(boolean addToBackStack) {
        mBean.setAddToBackStack(addToBackStack);
        return this;
    }

    public PageOption setRequestCode(int requestCode) {
        mBean.setRequestCode(requestCode);
        return this;
    }

    public PageOption setAnim(CoreAnim anim) {
        mBean.setAnim(anim);
        return this;
    }

    public PageOption putInt(String key, int value) {
        mBean.getBundle().putInt(key, value);
        return this;
    }

    public PageOption putFloat(String key, float value) {
        mBean.getBundle().putFloat(key, value);
        return this;
    }

    public PageOption putString(String key, String value) {
        mBean.getBundle().putString(key, value);
        return this;
    }

    public PageOption putBoolean(String key, boolean value) {
        mBean.getBundle().putBoolean(key, value);
        return this;
    }

    public PageOption putLong(String key, long value) {
        mBean.getBundle().putLong(key, value);
        return this;
    }

    public PageOption putDouble(String key, double value) {
        mBean.getBundle().putDouble(key, value);
        return this;
    }

    public PageOption putParcelable(String key, Parcelable value) {
        mBean.getBundle().putParcelable(key, value);
        return this;
    }

    public PageOption putSerializable(String key, Serializable value) {
        mBean.getBundle().putSerializable(key, value);
        return this;
    }

    /** Opened from a page: a request code sends the result back to its onFragmentResult. */
    public Fragment open(XPageFragment fragment) {
        return ((XPageActivity) fragment.getActivity()).openPage(mBean, fragment);
    }

    public Fragment open(XPageActivity activity) {
        return activity.openPage(mBean);
    }
}
