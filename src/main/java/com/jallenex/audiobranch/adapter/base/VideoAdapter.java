/*
 * Shows each VideoFile as a cell with its duration and preview image, and keeps at most one cell
 * selected. Selection state is held in two fields: mapChecked, which bindData reads to set each
 * checkbox, and mCheckedPosition, which lets a new click uncheck the previously selected cell if
 * it is on screen. The checkbox and the whole cell each have their own click handler. Both
 * handlers update these two fields and report a newly selected item to the listener given to
 * setCheckClickListener.
 */
package com.jallenex.audiobranch.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.VideoFile;
import com.jallenex.audiobranch.utils.Utils;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends BaseRecyclerAdapter<VideoFile> {
    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerViewHolder.OnItemClickListener mCheckClickListener;
    /**
     * Keys are adapter positions. Every handler clears the map before it adds a key, so it holds
     * at most one entry, and only key presence is read.
     */
    private Map<Integer, Boolean> mapChecked = new HashMap<>();
    /**
     * -1 means nothing is selected.
     */
    protected int mCheckedPosition = -1;
    private static final String TAG = VideoAdapter.class.getSimpleName();

    public VideoAdapter(List<VideoFile> list, Context context, RecyclerView recyclerView) {
        super(list);
        this.context = context;
        this.mRecyclerView = recyclerView;
    }

    public void setCheckClickListener(RecyclerViewHolder.OnItemClickListener listener){
        this.mCheckClickListener = listener;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.adapter_videoselect_item;
    }

    @Override
    public void bindData(RecyclerViewHolder viewHolder, int position, VideoFile item) {
        // The duration is divided by 1000 before formatting, so 65000 becomes 65.
        viewHolder.text(R.id.id_videoselect_duration, Utils.formatSecond2(item.getDuration() / 1000));

        ImageView mImageView = viewHolder.getImageView(R.id.id_videoselect_img);
        // With the memory cache skipped and the disk cache disabled, every bind loads the preview
        // again. Without animation, a recycled cell does not fade between images.
        RequestOptions options=new RequestOptions().dontAnimate()
                .skipMemoryCache(true);
        Glide.with(context).load(item.getPreviewBitmap())
                .apply(options.diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(mImageView);
        // Holders are recycled, so both branches are needed. Without the false branch, a reused
        // cell would keep a stale check mark.
        if (null != mapChecked && mapChecked.containsKey(position)) {
            viewHolder.checked(R.id.id_videoselect_checkbox, true);
        }else{
            viewHolder.checked(R.id.id_videoselect_checkbox, false);
        }
        viewHolder.click(R.id.id_videoselect_checkbox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This unchecks the old selection's checkbox only if that cell is currently laid
                // out. An off-screen cell has no holder and gets its state from mapChecked when it
                // is next bound.
                RecyclerViewHolder holder = (RecyclerViewHolder)mRecyclerView.findViewHolderForAdapterPosition(mCheckedPosition);
                if (null != holder){
                    holder.checked(R.id.id_videoselect_checkbox,false);
                }
                // Clicking the selected box again only clears the selection, and the listener
                // is not called.
                if(position == mCheckedPosition){
                    mCheckedPosition = -1;
                    mapChecked.remove(position);

                }else {
                    // The CheckBox has already toggled itself by the time onClick runs, so
                    // isChecked gives the new state. The map is cleared so that only this position
                    // can stay selected.
                    mCheckedPosition = position;
                    CheckBox checkBox = (CheckBox)v;
                    mapChecked.clear();
                    if (checkBox.isChecked()){
                        mapChecked.put(position,true);
                    }
                    if (mCheckClickListener != null){
                        mCheckClickListener.onItemClick(v,item,position);
                    }

                }
            }
        });

        viewHolder.click(R.id.layout_videoselect_adapter_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking a cell always selects it and never clears it. The listener is called
                // even if the cell was already selected.
                RecyclerViewHolder holder = (RecyclerViewHolder)mRecyclerView.findViewHolderForAdapterPosition(position);
                if (null != holder){
                    mapChecked.clear();
                    holder.checked(R.id.id_videoselect_checkbox,true);
                    mapChecked.put(position,true);
                }
                mCheckedPosition = position;
                if (mCheckClickListener != null){
                    mCheckClickListener.onItemClick(v,item,position);
                }

            }
        });


    }
}
