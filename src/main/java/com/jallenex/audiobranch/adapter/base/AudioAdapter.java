/*
 * Binds AudioFile rows into a RecyclerView with a play button, a progress bar and a checkbox, and
 * keeps two pieces of state across rebinds: the ticked positions in mapChecked and the playing row
 * in mPlayPosition. A play click resets the row that was playing before, registers this adapter's
 * listener on the shared AudioPlayService and asks it to play the file's path. The service then
 * calls back into that listener. The listener finds the playing row by mPlayPosition and updates
 * its icon and progress only while that row is laid out. bindData draws the same state again
 * whenever a row is rebound.
 */
package com.jallenex.audiobranch.adapter.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.AudioFile;
import com.jallenex.audiobranch.service.AudioPlayService;
import com.jallenex.audiobranch.utils.Utils;
import com.jallenex.audiobranch.view.PlayProgressView;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AudioAdapter extends BaseRecyclerAdapter<AudioFile> {
    private static final String TAG = AudioAdapter.class.getSimpleName();
    // 选中选项内容
    private RecyclerViewHolder.OnItemClickListener mCheckClickListener;

    /**
     * Ticked rows, keyed by the position captured at bind time. Only the keys matter: bindData
     * tests containsKey, and unticking the checkbox removes the key.
     */
    private Map<Integer, Boolean> mapChecked = new HashMap<>();

    private RecyclerView mRecyclerView;

    /**
     * Position of the row last sent to the service for playback, and -1 until the first play
     * click. The service callbacks read it to find the row to update.
     */
    private int mPlayPosition = -1;

    private Locale locale;

    private int maxTime = 0;

    public AudioAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setCheckClickListener(RecyclerViewHolder.OnItemClickListener checkClickListener) {
        mCheckClickListener = checkClickListener;
    }

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, AudioFile item) {
        if (item != null) {
            holder.text(R.id.id_fileselect_filename, item.getFileName());
            // The duration is divided by 1000 before formatting, so 125000 becomes 125 seconds.
            holder.text(R.id.id_fileselect_duration, Utils.formatSecond(item.getDuration() / 1000));
            holder.text(R.id.id_fileselect_createtime, item.getCreateTime());
            holder.text(R.id.index_list_tv_size, item.getExt() + " - " + Utils.getFileLengthPeriod(item.getSize()));
            final ImageButton btnPlay = holder.findViewById(R.id.index_list_btn_play);
            // A recycled holder can still show another row's pause icon or progress, so every bind
            // sets both. The pause icon appears only when the service state is 1 and this is the
            // playing row; otherwise the row gets the play icon and an empty bar.
            if (AudioPlayService.getInstance().getState() == 1 && position == mPlayPosition) {
                btnPlay.setImageResource(R.drawable.ic_list_adapter_pause);
            } else {
                PlayProgressView progressView = holder.findViewById(R.id.index_list_progress);
                btnPlay.setImageResource(R.drawable.ic_list_adapter_play);
                progressView.setProgress(0);
            }
            // position and item are captured at bind time, so the handler plays the item this
            // holder was last bound to.
            holder.click(R.id.index_list_btn_play,new View.OnClickListener() {
                @Override
                @SingleClick
                public void onClick(View view) {
                    onClickPlayItem(view,btnPlay,item,position);
                }
            });
            // The tick is restored from mapChecked because a recycled holder keeps whatever
            // checkbox state the previous row left.
            if (mapChecked != null && mapChecked.containsKey(position)) {
                holder.checked(R.id.id_fileselect_fun, true);
            } else {
                holder.checked(R.id.id_fileselect_fun, false);
            }
            holder.click(R.id.id_fileselect_fun, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选中
                    if (((CheckBox) v).isChecked()) {
                        mapChecked.put(position, true);
                    } else {
                        mapChecked.remove(position);
                    }
                    if (mCheckClickListener != null) {
                        mCheckClickListener.onItemClick(v, item, position);
                    }
                }
            });
            // A tap on the row body only ever ticks and never unticks; only the checkbox itself
            // can untick.
            holder.click(R.id.layout_audio_adapter_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out; in that case no checkbox is ticked. The tick is kept in mapChecked
                    // either way, so a rebind shows it.
                    RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (recyclerViewHolder != null) {
                        recyclerViewHolder.checked(R.id.id_fileselect_fun, true);
                    }
                    mapChecked.put(position, true);
                    if (mCheckClickListener != null) {
                        mCheckClickListener.onItemClick(view, item, position);
                    }
                }
            });

        }
    }

    /**
     * The old row is reset before mPlayPosition moves, because afterwards the old position is
     * lost. Tapping the row that is already playing resets that same row and calls playPath again
     * with the same path.
     */
    private void onClickPlayItem(View v, ImageButton imageButton,AudioFile item,int position){
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
        if (recyclerViewHolder != null) {
            ImageButton imageButtonOld = recyclerViewHolder.findViewById(R.id.index_list_btn_play);
            imageButtonOld.setImageResource(R.drawable.ic_list_adapter_play);
            PlayProgressView progressViewOld = recyclerViewHolder.findViewById(R.id.index_list_progress);
            progressViewOld.setProgress(0);
        }
        // The listener is registered on each play click rather than at construction, so the shared
        // service reports to this adapter only once one of its rows has been played.
        AudioPlayService.getInstance().setAudioServiceListener(audioServiceListener);
        mPlayPosition = position;
        maxTime = item.getDuration();
        AudioPlayService.getInstance().playPath(item.getPath());
    }

    /**
     * Each callback addresses the row at mPlayPosition. If that row is scrolled off, nothing is
     * drawn, and bindData resets the row when it is rebound.
     */
    private AudioPlayService.AudioServiceListener audioServiceListener = new AudioPlayService.AudioServiceListener() {
        @Override
        public void onPlayStateChanged(int state) {
            // State 1 switches the playing row to the pause icon. State 0 fills its bar to 100 and
            // restores the play icon. State 2 and any other value change nothing.
            if (state == 1) {
                if (mRecyclerView != null) {
                    RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
                    if (recyclerViewHolder != null) {
                        ImageButton imageButton = recyclerViewHolder.findViewById(R.id.index_list_btn_play);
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
                            ImageButton imageButton = recyclerViewHolder.findViewById(R.id.index_list_btn_play);
                            imageButton.setImageResource(R.drawable.ic_list_adapter_play);
                        }
                    }
                }
            }
        }

        @Override
        public void onCurrentTimeChanged(int currentTime, int time) {
            Logger.iTag(TAG, "currentTime=" + currentTime + ";duration=" + time);
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPlayPosition);
            if (recyclerViewHolder != null) {
                final PlayProgressView progressView = recyclerViewHolder.findViewById(R.id.index_list_progress);
                // Progress is elapsed time as a percentage of the total: currentTime 30000 and
                // time 120000 give 0.25 × 100 = 25.
                float rate = currentTime * 1.0f / (time * 1.0f) * 100;
                progressView.setProgress(rate);
            }
        }

        @Override
        public void onSeeked(final int second) {

        }
    };

    /**
     * Returns the same listener instance that play clicks register, so a caller can attach it to
     * the service again.
     */
    public AudioPlayService.AudioServiceListener getAudioServiceListener() {
        return audioServiceListener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.adapter_audioselect_item;
    }
}
