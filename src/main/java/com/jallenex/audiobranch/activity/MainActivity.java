/*
 * Hosts the app's three-tab home screen: a ViewPager of MainFragment, ListFragment and UCFragment
 * kept in step with a bottom navigation bar, plus an AudioPlayService that is both started and
 * bound. onCreate loads the tab titles before initViews, because the titles size the offscreen
 * page limit and map navigation items to pages. Selecting any page other than index 1 pauses
 * playback when the service reports state 1. Selecting page 1 refreshes the list, and selecting
 * page 2 reloads it. onResume repeats those refreshes for the current tab. The volume keys adjust
 * the music stream, and Back exits only on a second press within two seconds.
 */
package com.jallenex.audiobranch.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.fragment.ListFragment;
import com.jallenex.audiobranch.fragment.MainFragment;
import com.jallenex.audiobranch.fragment.UCFragment;
import com.jallenex.audiobranch.service.AudioPlayService;
import com.jallenex.audiobranch.update.XUpdateInit;
import com.jallenex.audiobranch.utils.XToastUtils;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.adapter.FragmentAdapter;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.widget.progress.loading.MiniLoadingView;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.app.ServiceUtils;
import com.xuexiang.xutil.common.ClickUtils;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;

/**
 * 程序首页
 */
@Page(anim = CoreAnim.none)
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ClickUtils.OnClick2ExitListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * 底部导航
     */
    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigation;

    @BindView(R.id.main_viewpager_layout)
    LinearLayout layoutViewpager;

    @BindView(R.id.root_loading)
    MiniLoadingView loadingView;


    private PowerManager.WakeLock mWakeLock;
    private PowerManager pManager;

    /**
     * Tab titles in page order; onNavigationItemSelected finds a page by a menu item's position in
     * this array, so the array, the menu and the fragment array must share one order.
     */
    private String[] mTitles;
    /**
     * ViewPager
     */
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * 音量控制,初始化定义
     */
    private AudioManager audioManager = null;

    /**
     * ServiceConnection接口
     */
    private ServiceConnection sc = new ServiceConnection() {

        /**
         * 服务连接成功时调用
         * @param name 服务的组件名
         * @param service 返回的IBinder对象
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            // Nothing from the binder is kept; the connection only logs success.
            if (service != null) {
                Logger.iTag(TAG, "连接服务成功");
            }
        }

        /**
         * 在意外终止连接的时候调用
         * @param name 服务组件名称
         */
        @Override
        public void onServiceDisconnected(ComponentName name){}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and before any navigation tap, since both read mTitles.
        mTitles = ResUtils.getStringArray(R.array.home_titles);
        bottomNavigation.setItemTextColor(getResources().getColorStateList(R.color.nav_text_selector));
        XUpdateInit.checkUpdate(this, false);
        clearToast();
        initViews();
        initListeners();
        bindServiceConnection();
    }

    /**
     * 屏蔽底部导航项长按时的提示
     */
    public void clearToast() {
        // Assumes the bar's first child is its menu view and that its first three children hold
        // these ids; with fewer items or other ids, getChildAt or findViewById returns null and
        // the call throws.
        ViewGroup menuView = (ViewGroup) this.bottomNavigation.getChildAt(0);
        menuView.getChildAt(0).findViewById(R.id.nav_item_home).setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, which is what keeps the default
                // hint from appearing.
                return true;
            }
        });

        menuView.getChildAt(1).findViewById(R.id.nav_item_text).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        menuView.getChildAt(2).findViewById(R.id.nav_item_tools).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // This order fixes the page indices: the casts in onPageSelected and onResume expect
        // ListFragment at 1 and UCFragment at 2.
        BaseFragment[] fragments = new BaseFragment[]{new MainFragment(), new ListFragment(), new UCFragment()};
        FragmentAdapter<BaseFragment> adapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments);
        // With a limit equal to the title count (3), every page stays within the retained range,
        // so no fragment is destroyed when switching tabs.
        this.viewPager.setOffscreenPageLimit(mTitles.length);
        this.viewPager.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
        layoutViewpager.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in sync when the page changes by swipe; this relies on the menu
                // having at least as many items as pages.
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                if (position != 1) {
                    try {
                        // Any exception from the service calls is only logged, so a page switch
                        // never fails because of playback.
                        if (AudioPlayService.getInstance().getState() == 1) {
                            AudioPlayService.getInstance().Pause();
                        }
                    } catch (Exception e) {
                        Logger.eTag(TAG, e.getMessage());
                    }

                    if (position == 2) {
                        UCFragment fragment = (UCFragment) ((FragmentAdapter) viewPager.getAdapter()).getItem(position);
                        fragment.reload();
                    }
                } else {
                    ListFragment fragment = (ListFragment) ((FragmentAdapter) viewPager.getAdapter()).getItem(position);
                    fragment.mRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Taps on the bar go to onNavigationItemSelected below, which moves the pager; the pager
        // listener above then checks the matching item.
        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    /**
     * 设置当前页
     * @param position
     */
    public void setCurrent(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * bindService IBinder 绑定播放服务
     */
    private void bindServiceConnection() {
        // Starting before binding means the service keeps running after onDestroy unbinds it.
        ServiceUtils.startService(AudioPlayService.class);
        ServiceUtils.bindService(AudioPlayService.class, sc, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Example: with titles "Home", "List" and "Me", tapping "List" gives index 1 and shows
        // page 1 without animation. A title not in the array returns false, so the item is not
        // selected.
        int index = CollectionUtils.arrayIndexOf(mTitles, menuItem.getTitle());
        if (index != -1) {
            // Jumping without a smooth scroll still fires onPageSelected, so the pause and refresh
            // logic runs for taps too.
            viewPager.setCurrentItem(index, false);
        }
        return index != -1;
    }

    @Override
    public void onRetry() {
        // Shown on the first Back press; onExit runs only if Back is pressed again within the
        // window set in onKeyDown.
        XToastUtils.toast(getResources().getString(R.string.main_exit_tips));
    }

    @Override
    public void onExit() {
        XUtil.exitApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both volume branches return true even when audioManager is null, which consumes the
            // key; FLAG_SHOW_UI shows the system volume panel.
            case KeyEvent.KEYCODE_VOLUME_UP: //调高声音
                if(audioManager!=null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(audioManager!=null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                }
                return true;//调低声音
            case KeyEvent.KEYCODE_BACK:
                // 2000 ms is the window in which a second Back press exits instead of showing the
                // tip.
                ClickUtils.exitBy2Click(2000, this);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds before the base class tears down.
        ServiceUtils.unbindService(sc);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        Logger.iTag(TAG,"===================onResume==================" + viewPager.getCurrentItem());
        super.onResume();
        // onPageSelected does not fire on resume, so the current tab is refreshed here; page 0
        // gets no refresh.
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            if (position == 1) {
                ListFragment fragment = (ListFragment) ((FragmentAdapter) viewPager.getAdapter()).getItem(position);
                fragment.mRefresh();
            } else if (position == 2) {
                UCFragment fragment = (UCFragment) ((FragmentAdapter) viewPager.getAdapter()).getItem(position);
                fragment.reload();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.iTag(TAG,"===================onPause==================");
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
