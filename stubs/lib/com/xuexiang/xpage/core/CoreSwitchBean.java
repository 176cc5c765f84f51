/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage.core;

import android.os.Bundle;

import com.xuexiang.xpage.PageConfig;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.base.XPageActivity;
import com.xuexiang.xpage.enums.CoreAnim;

/** What to open and how: page class, arguments, new activity or not, back stack, request code. */
public class CoreSwitchBean {
    private final Class<?> mPageClazz;
    private final Bundle mBundle = new Bundle();
    private boolean mNewActivity;
    private boolean mAddToBackStack = true;
    private int mRequestCode = -1;
    private CoreAnim mAnim;
    private Class<? extends XPageActivity> mContainActivityClazz;

    public CoreSwitchBean(Class<?> pageClazz) {
        mPageClazz = pageClazz;
        Page page = pageClazz.getAnnotation(Page.class);
        mAnim = page != null ? page.anim() : CoreAnim.slide;
    }

    public CoreSwitchBean setNewActivity(boolean newActivity) {
        mNewActivity = newActivity;
        return this;
    }

    public CoreSwitchBean setAddToBackStack(boolean addToBackStack) {
        mAddToBackStack = addToBackStack;
        return this;
    }

    public CoreSwitchBean setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public CoreSwitchBean setAnim(CoreAnim anim) {
        mAnim = anim;
        return this;
    }

    public CoreSwitchBean setContainActivityClazz(Class<? extends XPageActivity> clazz) {
        mContainActivityClazz = clazz;
        return this;
    }

    public Class<?> getPageClazz() {
        return mPageClazz;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public boolean isNewActivity() {
        return mNewActivity;
    }

    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public CoreAnim getAnim() {
        return mAnim;
    }

    public Class<? extends XPageActivity> getContainActivityClazz() {
        return mContainActivityClazz != null ? mContainActivityClazz : PageConfig.getInstance().getContainActivityClazz();
    }
}
