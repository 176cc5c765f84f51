/*
 * Lists VoiceLanguage names, highlights the row whose language code matches the one given at
 * construction, and passes row taps to the check listener with the item and position. The
 * highlight depends only on the constructor value, which has no setter, so it changes only when a
 * new adapter is built.
 */
package com.jallenex.audiobranch.adapter.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.dao.VoiceLanguage;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class LanguageAdapter extends BaseRecyclerAdapter<VoiceLanguage> {
    private static final String TAG = LanguageAdapter.class.getSimpleName();
    // 选中选项内容
    private RecyclerViewHolder.OnItemClickListener mCheckClickListener;

    private String language = "";

    private RecyclerView mRecyclerView;

    public LanguageAdapter(RecyclerView recyclerView, String language) {
        mRecyclerView = recyclerView;
        this.language = language;
    }

    public void setCheckClickListener(RecyclerViewHolder.OnItemClickListener checkClickListener) {
        mCheckClickListener = checkClickListener;
    }

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, VoiceLanguage item) {
        if (item != null) {
            holder.text(R.id.adapter_language_name, item.getName());
            // Both values are trimmed before comparing, so surrounding spaces on either side do
            // not prevent a match. The comparison is still case-sensitive.
            holder.backgroundResId(R.id.adapter_language_name,item.getLanguage().trim().equals(this.language.trim()) ? R.drawable.bg_adapter_language_item_check : R.drawable.bg_adapter_language_item);
            holder.click(R.id.layout_language_select, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No selection state is kept here; the listener decides what a tap does.
                    mCheckClickListener.onItemClick(view,item,position);
                }
            });
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.adapter_language_item;
    }
}
