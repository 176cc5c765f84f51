/*
 * Lists stored audio records newest first, ten per page, with pull-to-refresh, load-more and a
 * total count. loadData reads one page from LitePal into the ListAdapter and returns a Status,
 * which doRefresh turns into the refresh layout's load-more state. pageIndex is the shared cursor:
 * refresh resets it and load-more advances it. Adapter callbacks rename an item's files and update
 * its row, open it in AudioFragment, share its audio file, or delete its files and row and reload.
 * Playback through AudioPlayService is paused when the fragment pauses.
 */
package com.jallenex.audiobranch.fragment;

import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.base.ListAdapter;
import com.jallenex.audiobranch.core.BaseFragment;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.service.AudioPlayService;
import com.jallenex.audiobranch.utils.ShareUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

@Page
public class ListFragment extends BaseFragment {

    private static final String TAG = ListFragment.class.getSimpleName();
    @BindView(R.id.list_recycler)
    SwipeRecyclerView recyclerView;
    @BindView(R.id.list_refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.list_count_tv)
    TextView mListCount;
    @BindView(R.id.list_scroll)
    NestedScrollView scrollView;
    private ListAdapter mAdapter;
    /**
     * Zero-based page of the last load; refresh sets it to 0, and load-more adds 1 before
     * querying.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private Map<Integer, Audio> checkedItems;

    /**
     * Returning null supplies no title bar for this page.
     */
    @Override
    protected TitleBar initTitle(String title, View.OnClickListener listener) {
        return null;
    }

    //初始化控件
    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Lets the enclosing NestedScrollView do the scrolling instead of the list scrolling on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new ListAdapter(getContext(), recyclerView);
        mAdapter.setIndexRecyclerAdapterListener(mAdapterListener);
        recyclerView.setAdapter(mAdapter);
        // The first page loads synchronously here, and its Status decides whether load-more stays
        // enabled.
        doRefresh(loadData(true));
    }

    private void doRefresh(Status status) {
        // EMPTY marks no more data so load-more stops firing, SUCCESS just ends the current load,
        // and ERROR matches no case and makes no call.
        switch (status) {
            case EMPTY:
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                break;
            case SUCCESS:
                mRefreshLayout.finishLoadMore();
                break;
        }
    }

    //初始化加载列表数据
    private Status loadData(final boolean isRefresh) {
        try {
            // After a refresh and two load-mores pageIndex is 2, so the offset is 20 and rows 21
            // to 30 in descending id order are fetched.
            pageIndex = isRefresh ? 0 : pageIndex + 1;
            List<Audio> mList = LitePal.order("id desc")
                    .limit(pageSize)
                    .offset(pageIndex * pageSize)
                    .find(Audio.class);
            // Counted separately so the header shows all records, not only those loaded.
            int total = LitePal.count(Audio.class);
            if (isRefresh) {
                mAdapter.refresh(mList);
            } else {
                mAdapter.loadMore(mList);
            }
            mListCount.setText("(" + total + ")");
            // A short page means the table is exhausted: with pageSize 10, a 7-row page returns
            // EMPTY. When the row count is a multiple of 10, the last full page returns SUCCESS,
            // and the next load gets 0 rows and EMPTY.
            if (mList.size() == 0 || mList.size() < pageSize) {
                Logger.iTag(TAG, "loadData==EMPTY");
                return Status.EMPTY;
            } else {
                Logger.iTag(TAG, "loadData==SUCCESS");
                return Status.SUCCESS;
            }
        } catch (Exception e) {
            // Any failure is logged and reported as ERROR.
            Logger.eTag(TAG, e);
            return Status.ERROR;
        }
    }

    public void mRefresh() {
        // Fires the refresh listener below, which reloads from the first page.
        mRefreshLayout.autoRefresh();
    }

    //初始化按钮监听事件
    @Override
    protected void initListeners() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation, then applies the load-more state for the fresh first
                // page.
                Status status = loadData(true);
                refreshLayout.finishRefresh();
                doRefresh(status);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                doRefresh(loadData(false));
            }
        });
    }

    // 列表项监听事件
    private ListAdapter.AdapterListener mAdapterListener = new ListAdapter.AdapterListener() {
        @Override
        public void onRenameClicked(final Audio model) {
            // Input dialog prefilled with the current title; the input callback does nothing, and
            // the text is read when the confirm button is pressed.
            DialogLoader.getInstance().showInputDialog(
                    getContext(),
                    R.drawable.icon_tip,
                    getResources().getString(R.string.list_editname_dialog_title),
                    getResources().getString(R.string.list_editname_dialog_content),
                    new InputInfo(InputType.TYPE_CLASS_TEXT, "", model.getFileTitle(), false),
                    (dialog, input) -> {
                    },
                    getResources().getString(R.string.public_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a MaterialDialog exposes the input field; any other dialog is
                            // just dismissed.
                            if (dialog instanceof MaterialDialog) {
                                MaterialDialog materialDialog = (MaterialDialog) dialog;
                                EditText inputEditText = materialDialog.getInputEditText();
                                String name = inputEditText.getText().toString();
                                // An unchanged name does nothing, so no file is touched and no row
                                // is written.
                                if (!name.equals(model.getFileTitle())) {
                                    model.setFileTitle(name);
                                    File file = new File(model.getFilePath());
                                    if (file.exists()) {
                                        String oldPath = model.getFilePath();
                                        String oldTitle = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.lastIndexOf("."));
                                        String ext = oldPath.substring(oldPath.lastIndexOf(".") + 1);
                                        String oldName = oldTitle + "." + ext;
                                        String newName = name + "." + ext;
                                        // ".../song.mp3" renamed to "talk" becomes ".../talk.mp3";
                                        // the stored path changes only when renameTo succeeds, so
                                        // the row keeps pointing at the file's real location.
                                        String newFilePath = oldPath.replace(oldName, newName);
                                        boolean isSuccess = file.renameTo(new File(newFilePath));
                                        if (isSuccess) {
                                            model.setFilePath(newFilePath);
                                        }
                                    }
                                    if (!StringUtils.isEmpty(model.getTxtPath())) {
                                        File txtFile = new File(model.getTxtPath());
                                        if (txtFile.exists()) {
                                            String oldPath = model.getTxtPath();
                                            String oldTitle = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.lastIndexOf("."));
                                            String ext = oldPath.substring(oldPath.lastIndexOf(".") + 1);
                                            String oldName = oldTitle + "." + ext;
                                            String newName = name + "." + ext;
                                            // The transcript gets a "txt_" prefix:
                                            // ".../txt_song.txt" renamed to "talk" becomes
                                            // ".../txt_talk.txt".
                                            String newTxtPath = oldPath.replace(oldName, "txt_" + newName);
                                            boolean isSuccess = txtFile.renameTo(new File(newTxtPath));
                                            if (isSuccess) {
                                                model.setTxtPath(newTxtPath);
                                            }
                                        }
                                    }
                                    if (!StringUtils.isEmpty(model.getTxtPathTrans())) {
                                        File txtFile = new File(model.getTxtPathTrans());
                                        if (txtFile.exists()) {
                                            String oldPath = model.getTxtPathTrans();
                                            String oldTitle = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.lastIndexOf("."));
                                            String ext = oldPath.substring(oldPath.lastIndexOf(".") + 1);
                                            String oldName = oldTitle + "." + ext;
                                            String newName = name + "." + ext;
                                            // Same scheme with a "txt_trans_" prefix:
                                            // ".../txt_trans_song.txt" becomes
                                            // ".../txt_trans_talk.txt".
                                            String newTxtPath = oldPath.replace(oldName, "txt_trans_" + newName);
                                            boolean isSuccess = txtFile.renameTo(new File(newTxtPath));
                                            if (isSuccess) {
                                                model.setTxtPathTrans(newTxtPath);
                                            }
                                        }
                                    }
                                    // Writes the new title and any paths that were renamed; the
                                    // title changes even when a file is absent or its rename
                                    // failed.
                                    model.update(model.getId());
                                    showToastLong(R.string.list_editname_dialog_toast);
                                    // Redraws the list without reloading from the database.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            dialog.dismiss();
                        }
                    },
                    getResources().getString(R.string.public_cancal),
                    null
            );
        }

        @Override
        public void onTxtClicked(Audio model) {
            // Opens AudioFragment with the record id under the key "id".
            openNewPage(AudioFragment.class, "id", model.getId());
        }

        @Override
        public void onExportClicked(Audio model, int position) {
            // Shares only the audio file; position is not used.
            ShareUtil.shareFile(getContext(), model.getFilePath());
        }

        @Override
        public void onDeleteClicked(final Audio model) {
            DialogLoader.getInstance().showConfirmDialog(
                    getContext(),
                    getResources().getString(R.string.list_dialog_del_tip),
                    getResources().getString(R.string.public_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed first, and the file deletes ignore their
                            // results, so a file that cannot be removed still loses its row.
                            dialog.dismiss();
                            File file = new File(model.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                            if (!TextUtils.isEmpty(model.getTxtPath())) {
                                File tfile = new File(model.getTxtPath());
                                if (tfile.exists()) {
                                    tfile.delete();
                                }
                            }
                            if (!TextUtils.isEmpty(model.getTxtPathTrans())) {
                                File tfile = new File(model.getTxtPathTrans());
                                if (tfile.exists()) {
                                    tfile.delete();
                                }
                            }
                            LitePal.delete(Audio.class, model.getId());
                            // Reloads from the first page so paging restarts without the deleted
                            // row.
                            mRefreshLayout.autoRefresh();
                            showToastLong(R.string.list_del_ok);
                        }
                    },
                    getResources().getString(R.string.public_no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses only when the service reports state 1, and any exception is logged so leaving
            // the page does not crash.
            int currentState = AudioPlayService.getInstance().getState();
            if (currentState == 1) {
                AudioPlayService.getInstance().Pause();
            }
        } catch (Exception e) {
            Logger.eTag(TAG, e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Outcome of loadData, which doRefresh maps to a load-more state.
     */
    private enum Status {
        SUCCESS, EMPTY, ERROR
    }
}
