/*
 * Shows a full-width, 400dp-high popup listing VoiceLanguage rows from the LitePal database,
 * narrowed by a search box, and reports the row tapped. Construction inflates the view, hooks up
 * the search box, builds the adapter and starts an unfiltered load, then configures the window.
 * Every text change calls getLanguages, which queries on a new background thread and posts the
 * result to the UI thread, where the adapter is refreshed, the loading view hidden and the list
 * shown. Tapping a row passes it to the LanguageSelectCallback, if one is set, and dismisses the
 * popup.
 */
package com.jallenex.audiobranch.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.base.LanguageAdapter;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.jallenex.audiobranch.utils.Utils;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.StringUtils;

import java.util.List;

import org.litepal.LitePal;

/**
 * 语种选择窗体
 */
public class LanguagePopupWindow extends PopupWindow implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Context mContext;
    private View mPopView;
    private LanguageAdapter mLanguageAdapter;
    private EditText etSearch;
    private RelativeLayout loading;
    private OnItemClickListener mListener;
    /**
     * Given at construction; passed to the adapter and used to rank rows in every query.
     */
    private String language;
    private LanguageSelectCallback mLanguageSelectCallback;

    private List<VoiceLanguage> languageList;

    public LanguagePopupWindow(Context mContext, String language) {
        super(mContext);
        this.mContext = mContext;
        this.language = language;
        init(mContext);
        setPopupWindow();
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.window_language_select, null);
        mRecyclerView = mPopView.findViewById(R.id.language_select_recyclerView);
        loading = mPopView.findViewById(R.id.select_file_loading);
        etSearch = mPopView.findViewById(R.id.et_language_select_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each edit, so typing three characters starts three separate queries.
                getLanguages(s.toString());
            }
        });
        initRecyclerView();
    }

    /**
     * 设置PopupWindow
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);// 设置View
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度全屏
        this.setHeight(Utils.dip2px(400f));// 设置弹窗高度
        this.setFocusable(true);// 设置弹窗可获取焦点
        this.setAnimationStyle(R.style.languagepopwindow_anim_style);// 设置弹窗动画
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景透明

        // 设置触摸弹窗外消失
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release whose y, relative to mPopView, lies above the top of id_pop_layout
                // dismisses the popup; returning true consumes every touch so the matching
                // ACTION_UP is delivered.
                int top = mPopView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        //设置Item增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //禁用嵌套滚动
        mRecyclerView.setNestedScrollingEnabled(false);
        //设置适配器
        mLanguageAdapter = new LanguageAdapter(mRecyclerView, language);
        mLanguageAdapter.setCheckClickListener(new RecyclerViewHolder.OnItemClickListener<VoiceLanguage>() {
            @Override
            public void onItemClick(View itemView, VoiceLanguage item, int position) {
                // The callback sees the item before dismiss; with no callback set, a tap only
                // closes the popup.
                if (mLanguageSelectCallback != null) {
                    mLanguageSelectCallback.onCallback(item);
                }
                dismiss();
            }
        });

        mRecyclerView.setAdapter(mLanguageAdapter);
        // The initial unfiltered load; the loading view stays visible until its result is posted
        // back.
        getLanguages("");
    }

    private void getLanguages(String keys) {
        // Each call gets its own new thread, so queries can overlap; the posted runnable reads the
        // shared languageList field when it runs, not a copy of its own query's result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 转义单引号，避免拼接进排序语句时破坏SQL
                String safeLanguage = language == null ? null : language.replace("'", "''");
                if (StringUtils.isEmpty(keys)) {
                    //查询所有的语种数据集合
                    Utils.getSystemLanguage().toLowerCase();
                    // The CASE maps rows whose language equals the stored one to 0 and all others
                    // to 1000; rows are ordered by that value descending, then by sort descending,
                    // then by id. A null language writes the word null between the quotes.
                    languageList = LitePal.order("(CASE WHEN language='" + safeLanguage + "' THEN 0 ELSE 1000 END) desc,sort desc,id").find(VoiceLanguage.class);
                    // The adapter and views are touched only inside this runnable, on the UI
                    // thread, while the query itself stays on the background thread.
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLanguageAdapter.refresh(languageList);
                            loading.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    //模糊查询所有的语种数据集合
                    Utils.getSystemLanguage().toLowerCase();
                    // The search text is bound as a parameter and wrapped in %, so en becomes %en%
                    // and matches any name containing en; a % or _ typed by the user acts as a
                    // LIKE wildcard.
                    languageList = LitePal.where("name like ?", "%" + keys + "%").order("(CASE WHEN language='" + safeLanguage + "' THEN 0 ELSE 1000 END) desc,sort desc,id").find(VoiceLanguage.class);
                    XUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLanguageAdapter.refresh(languageList);
                            loading.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 弹出窗体的回调函数，用于传递选择的语种
     */
    public void setLanguageSelectCallback(LanguageSelectCallback callback) {
        mLanguageSelectCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Forwards a click from any view that has this popup as its click listener to
            // mListener, when one is set.
            mListener.setOnItemClick(v);
        }
    }

    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

    public interface LanguageSelectCallback {
        void onCallback(VoiceLanguage language);
    }
}
