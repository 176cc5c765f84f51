/*
 * Binds saved Audio records into an expandable RecyclerView list. One row at a time opens to show
 * rename, export, convert and delete actions, and one row at a time is marked as playing.
 * mSelectPosition tracks the open row and mPlayPosition tracks the playing row; bindData reads
 * both so that recycled holders show the right state. A play tap resets the old playing row,
 * registers this adapter's listener on the shared AudioPlayService, records the position in both
 * the adapter and the service, and calls playOrPause. The service callbacks then update the
 * playing row's icon and bar, while action taps are only passed on to AdapterListener.
 */
package com.jallenex.audiobranch.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.dao.Audio;
import com.jallenex.audiobranch.service.AudioPlayService;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.view.PlayProgressView;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.layout.ExpandableLayout;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.Collection;

public class ListAdapter extends BaseRecyclerAdapter<Audio> {
    private static final String TAG = ListAdapter.class.getSimpleName();

    private AdapterListener mAdapterListener;

    private boolean isDeal = false;

    private Context context;

    private RecyclerView mRecyclerView;

    /**
     * Both constructors set context, which bindData reads for the recording title check.
     */
    public ListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        mRecyclerView = recyclerView;
    }

    /**
     * Builds the adapter from an initial data list and takes the context from the RecyclerView
     * itself.
     */
    public ListAdapter(RecyclerView recyclerView, Collection<Audio> dataList) {
        super(dataList);
        this.context = recyclerView.getContext();
        mRecyclerView = recyclerView;
    }

    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    public boolean getIsDeal() {
        return isDeal;
    }

    @Override
    public void bindData(@NonNull RecyclerViewHolder holder, int position, Audio audio) {
        if (audio != null) {
            final Audio finalAudio = getItem(holder.getAdapterPosition());
            // For file source 0, a title that contains the recording title string has the record
            // id appended, so a matching title with id 7 is shown with 7 at its end. Other titles
            // are shown unchanged.
            if(audio.getFileSource() == 0 && audio.getFileTitle().indexOf(context.getResources().getString(R.string.recording_data_title)) >= 0){
                holder.text(R.id.index_list_tv_title, audio.getFileTitle()+audio.getId());
            }else{
                holder.text(R.id.index_list_tv_title, audio.getFileTitle());
            }
            // The new badge shows for records created within the last 60000 ms, such as one
            // created 45 seconds ago, and a null createTime hides it. The test runs only at bind
            // time, so the badge stays until the row is rebound.
            if (audio.getCreateTime() != null && System.currentTimeMillis() - audio.getCreateTime().getTime() <= 60000) {
                holder.visible(R.id.index_list_img_title_new, View.VISIBLE);
            } else {
                holder.visible(R.id.index_list_img_title_new, View.GONE);
            }
            // Times is divided by 1000 with integer division before formatting, so 90500 becomes
            // 90.
            holder.text(R.id.index_list_tv_time, Utils.formatSecond(audio.getTimes() / 1000));
            holder.text(R.id.index_list_tv_size, audio.getFormat() + " - " + Utils.getFileLengthPeriod(audio.getFileLength()));
            holder.text(R.id.index_list_tv_path, audio.getFilePath());
            final ImageButton btnPlay = holder.findViewById(R.id.list_adapter_play_btn);
            final ExpandableLayout expandableLayout = holder.findViewById(R.id.list_adapter_expandable_layout);
            expandableLayout.setInterpolator(new OvershootInterpolator());
            // When the layout reports state 2, the list scrolls toward this row. It uses the
            // position captured at bind time.
            expandableLayout.setOnExpansionChangedListener((fraction, state) -> {
                if (mRecyclerView != null && state == 2) {
                    mRecyclerView.smoothScrollToPosition(position);
                }
            });
            // mSelectPosition comes from the base adapter. Setting the expansion on every bind
            // stops a recycled holder from staying open for a different row.
            boolean isSelected = position == mSelectPosition;
            expandableLayout.setExpanded(isSelected, true);
            // The reset rule is the same as for playback: the pause icon shows only for the
            // playing row while the service state is 1; otherwise the row gets the play icon and
            // an empty bar.
            if (AudioPlayService.getInstance().getState() == 1 && position == mPlayPosition) {
                btnPlay.setImageResource(R.drawable.ic_list_adapter_pause);
            } else {
                PlayProgressView progressView = holder.findViewById(R.id.index_list_progress);
                btnPlay.setImageResource(R.drawable.ic_list_adapter_play);
                progressView.setProgress(0);
            }
            holder.click(R.id.index_list_layout_item,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickItem(view,expandableLayout,position);
                }
            });
            holder.click(R.id.list_adapter_play_btn, new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View v) {
                    onClickPlayItem(v,btnPlay, audio, position);
                }
            });
            holder.click(R.id.list_adapter_rename_layout, new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.onRenameClicked(audio);
                    }
                }
            });
            holder.click(R.id.list_adapter_export_layout, new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.onExportClicked(audio,position);
                    }
                }
            });
            holder.click(R.id.list_adapter_convert_layout, new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.onTxtClicked(audio);
                    }
                }
            });
            holder.click(R.id.list_adapter_delete_layout, new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.onDeleteClicked(audio);
                    }
                }
            });

        }
    }


    /**
     * Stays -1 until the first play tap. The service callbacks read it to find the row they
     * update.
     */
    private int mPlayPosition = -1;

    private int maxTime;

    /**
     * Collapses and unselects the row that is currently open, then either clears the selection if
     * the same row was tapped or opens the tapped row. With row 2 open, tapping 2 leaves no row
     * open and sets mSelectPosition to -1; tapping 4 collapses 2, expands 4 and sets it to 4. If
     * the old row is scrolled off, only the index changes, and bindData collapses that row when it
     * is rebound.
     */
    private void onClickItem(View v, ExpandableLayout expandableLayout,int position){
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mSelectPosition);
        if (recyclerViewHolder != null) {
            recyclerViewHolder.select(R.id.index_list_layout_item, false);
            ExpandableLayout expandableLayoutOld = recyclerViewHolder.findViewById(R.id.list_adapter_expandable_layout);
            expandableLayoutOld.collapse();
        }
        if (position == mSelectPosition) {
            mSelectPosition = -1;
        } else {
            v.setSelected(true);
            expandableLayout.expand();
            mSelectPosition = position;
        }
    }

    /**
     * The old playing row is reset before mPlayPosition changes. Tapping the playing row again
     * resets that row and passes the same item to playOrPause.
     */
    private void onClickPlayItem(View v, ImageButton imageButton,Audio item,int position){
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
        if (recyclerViewHolder != null) {
            ImageButton imageButtonOld = recyclerViewHolder.findViewById(R.id.list_adapter_play_btn);
            imageButtonOld.setImageResource(R.drawable.ic_list_adapter_play);
            PlayProgressView progressViewOld = recyclerViewHolder.findViewById(R.id.index_list_progress);
            progressViewOld.setProgress(0);
        }
        AudioPlayService.getInstance().setAudioServiceListener(audioServiceListener);
        mPlayPosition = position;
        // The service keeps this position too. onCurrentTimeChanged compares it with mPlayPosition
        // and draws the row as stopped when the two differ.
        AudioPlayService.getInstance().setPosition(position);
        maxTime = item.getTimes();
        AudioPlayService.getInstance().playOrPause(item);
    }

    private AudioPlayService.AudioServiceListener audioServiceListener = new AudioPlayService.AudioServiceListener() {

        @Override
        public void onPlayStateChanged(int state) {
            Logger.iTag(TAG, "onPlayStateChanged:state=" + state);
            // State 1 shows the pause icon on the playing row. State 0 fills its bar and restores
            // the play icon. State 2 and any other value change nothing.
            if (state == 1) {
                if (mRecyclerView != null) {
                    RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
                    if (recyclerViewHolder != null) {
                        ImageButton imageButton = recyclerViewHolder.findViewById(R.id.list_adapter_play_btn);
                        imageButton.setImageResource(R.drawable.ic_list_adapter_pause);
                    }
                }
            } else if (state == 0 || state == 2) {
                if (mRecyclerView != null) {
                    if (state == 0) {
                        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
                        if (recyclerViewHolder != null) {
                            PlayProgressView progressView = recyclerViewHolder.findViewById(R.id.index_list_progress);
                            progressView.setProgress(100);
                            ImageButton imageButton = recyclerViewHolder.findViewById(R.id.list_adapter_play_btn);
                            imageButton.setImageResource(R.drawable.ic_list_adapter_play);
                        }
                    }
                }
            }
        }

        @Override
        public void onCurrentTimeChanged(int currentTime, int time) {
            Logger.iTag(TAG, "onCurrentTimeChanged:currentTime=" + currentTime + ";duration=" + time);
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
            if (recyclerViewHolder != null) {
                final PlayProgressView progressView = recyclerViewHolder.findViewById(R.id.index_list_progress);
                // If the service reports a position other than mPlayPosition, the row at
                // mPlayPosition is drawn finished, with a full bar and the play icon.
                if (mPlayPosition != AudioPlayService.getInstance().getPosition()) {
                    progressView.setProgress(100);
                    ImageButton imageButton = recyclerViewHolder.findViewById(R.id.list_adapter_play_btn);
                    imageButton.setImageResource(R.drawable.ic_list_adapter_play);
                } else {
                    // Reaching or passing the total also draws the row finished, so the bar is
                    // never set above 100 here. Otherwise the bar shows a percentage: 45000 of
                    // 180000 gives 25.
                    if (currentTime >= time) {
                        progressView.setProgress(100);
                        ImageButton imageButton = recyclerViewHolder.findViewById(R.id.list_adapter_play_btn);
                        imageButton.setImageResource(R.drawable.ic_list_adapter_play);
                    } else {
                        float rate = currentTime * 1.0f / (time * 1.0f) * 100;
                        progressView.setProgress(rate);
                    }
                }
            }
            //如果播放结束则恢复播放状态
        }

        @Override
        public void onSeeked(final int second) {
        }
    };

    /**
     * Returns the same listener that play taps register, so a caller can attach it to the service
     * again.
     */
    public AudioPlayService.AudioServiceListener getAudioServiceListener() {
        return audioServiceListener;
    }

    /**
     * Receives the four action taps; while it is unset, those taps do nothing.
     */
    public void setIndexRecyclerAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.adapter_list_item;
    }

    /**
     * Callbacks for the action buttons in an open row. Only onExportClicked also receives the
     * position captured at bind time.
     */
    public interface AdapterListener {
        void onRenameClicked(Audio item);

        void onExportClicked(Audio item, int pos);

        void onTxtClicked(Audio item);

        void onDeleteClicked(Audio item);
    }

}
