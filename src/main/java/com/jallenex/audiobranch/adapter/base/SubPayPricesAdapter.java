/*
 * Lists SubPayPrice entries, showing each one's price description in a single text view. Rows have
 * no click handling and no selection.
 */
package com.jallenex.audiobranch.adapter.base;

import androidx.annotation.NonNull;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.SubPayPrice;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import java.util.Collection;

public class SubPayPricesAdapter extends BaseRecyclerAdapter<SubPayPrice> {

    private static final String TAG = SubPayPricesAdapter.class.getSimpleName();


    public SubPayPricesAdapter() {
    }

    public SubPayPricesAdapter(Collection<SubPayPrice> dataList) {
        super(dataList);
    }

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, SubPayPrice item) {
        // A null item leaves the text that the recycled holder last showed.
        if(item == null){
            return;
        }
        holder.text(R.id.buy_subpayprices_desc, item.getPriceDesc());
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.adapter_subpayprices_item;
    }

}
