/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xuexiang.xpage.core.CoreSwitchBean;
import com.xuexiang.xpage.enums.CoreAnim;

/**
 * Page container. Pages go into the content frame (android.R.id.content), over the layout when
 * the activity has one; started with a page in its intent, it shows that page as its first one.
 */
public class XPageActivity extends AppCompatActivity {
    static final String KEY_PAGE = "xpage_page";
    static final String KEY_ARGS = "xpage_args";
    private static final int CONTAINER = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        String page = getIntent().getStringExtra(KEY_PAGE);
        if (page != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(CONTAINER, Fragment.instantiate(this, page, getIntent().getBundleExtra(KEY_ARGS)))
                    .commit();
        }
    }

    /** The activity's layout, 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    public Fragment openPage(CoreSwitchBean page) {
        return openPage(page, null);
    }

    /** Opens the page; with a request code the opener's onFragmentResult gets the page's result. */
    public Fragment openPage(CoreSwitchBean page, XPageFragment opener) {
        String name = page.getPageClazz().getName();
        boolean forResult = opener != null && page.getRequestCode() >= 0;
        if (page.isNewActivity()) {
            Intent intent = new Intent(this, page.getContainActivityClazz())
                    .putExtra(KEY_PAGE, name).putExtra(KEY_ARGS, page.getBundle());
            if (forResult) {
                opener.mRequestCode = page.getRequestCode();
                opener.startActivityForResult(intent, XPageFragment.REQUEST_PAGE);
            } else {
                startActivity(intent);
            }
            if (page.getAnim() == CoreAnim.slide) {
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                overridePendingTransition(0, 0);
            }
            return null;
        }
        Fragment fragment = Fragment.instantiate(this, name, page.getBundle());
        if (forResult) {
            ((XPageFragment) fragment).mResultTarget = opener;
            ((XPageFragment) fragment).mTargetRequestCode = page.getRequestCode();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment);
        if (page.isAddToBackStack()) {
            transaction.addToBackStack(name);
        }
        transaction.commit();
        return fragment;
    }

    /** Pops the top page; the last one finishes the activity, handing its result on. */
    public void popPage() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = fm.findFragmentById(CONTAINER);
        XPageFragment page = top instanceof XPageFragment ? (XPageFragment) top : null;
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            if (page != null && page.mResultTarget != null) {
                page.mResultTarget.onFragmentResult(page.mTargetRequestCode, page.mResultCode, page.mResultData);
            }
        } else {
            if (page != null) {
                setResult(page.mResultCode, page.mResultData);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        popPage();
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }

    /** Release hook, called from onDestroy. */
    protected void onRelease() {
    }
}
