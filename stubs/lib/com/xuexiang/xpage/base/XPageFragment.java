/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.xuexiang.xpage.PageConfig;
import com.xuexiang.xpage.core.CoreSwitchBean;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xpage.utils.Utils;

/** A page: inflates getLayoutId() in onCreateView, then runs initPage() in onViewCreated. */
public abstract class XPageFragment extends Fragment {
    static final int REQUEST_PAGE = 0x7E01;
    private View mRootView;
    /** The caller's request code of the page this one started in a new activity. */
    int mRequestCode = -1;
    /** The same-activity opener waiting for this page's result. */
    XPageFragment mResultTarget;
    int mTargetRequestCode;
    int mResultCode = Activity.RESULT_CANCELED;
    Intent mResultData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected void initPage() {
        initViews();
        initListeners();
    }

    protected View getRootView() {
        return mRootView;
    }

    public String getPageName() {
        return PageConfig.getPageName(getClass());
    }

    public String getPageTitle() {
        return getPageName();
    }

    /** The result the opener gets when this page is popped. */
    public void setFragmentResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    protected void hideCurrentPageSoftInput() {
        if (getActivity() != null) {
            Utils.hideSoftInputClearFocus(getActivity().getCurrentFocus());
        }
    }

    public void popToBack() {
        hideCurrentPageSoftInput();
        if (getActivity() instanceof XPageActivity) {
            ((XPageActivity) getActivity()).popPage();
        }
    }

    /** Opens a registered page by name; bundle may be null. */
    public Fragment openPageForResult(boolean newActivity, String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        CoreSwitchBean page = new CoreSwitchBean(PageConfig.getInstance().getPage(pageName))
                .setNewActivity(newActivity).setAnim(anim).setRequestCode(requestCode);
        if (bundle != null) {
            page.getBundle().putAll(bundle);
        }
        return ((XPageActivity) getActivity()).openPage(page, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAGE) {
            onFragmentResult(mRequestCode, resultCode, data);
        }
    }
}
