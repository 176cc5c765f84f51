/*
 * Shows purchasable packages with a discounted price and a struck-through original price, and
 * keeps one package highlighted. The first row is highlighted on its first bind without notifying
 * anyone. A tap on a different row moves the highlight: the old row is redrawn if it is laid out,
 * then the tapped view. The package and position are reported to PackagesAdapterListener when one
 * was given.
 */
package com.jallenex.audiobranch.adapter.base;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.entity.BuyPackage;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import java.text.DecimalFormat;
import java.util.Collection;

public class PackagesAdapter extends BaseRecyclerAdapter<BuyPackage> {
    private static final String TAG = PackagesAdapter.class.getSimpleName();

    private PackagesAdapterListener mPackagesAdapterListener;

    /**
     * Formats to at most two decimals and drops trailing zeros.
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    protected int mSelectPosition = RecyclerView.NO_POSITION;

    private RecyclerView mRecyclerView;


    public PackagesAdapter(RecyclerView recyclerView, Collection<BuyPackage> dataList) {
        super(dataList);
        mRecyclerView = recyclerView;
    }

    /**
     * Only this constructor sets the listener. Adapters built from a data list still move the
     * highlight on tap but report nothing.
     */
    public PackagesAdapter(RecyclerView recyclerView, PackagesAdapterListener listener) {
        mRecyclerView = recyclerView;
        mPackagesAdapterListener = listener;
    }

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, final BuyPackage item) {
        if(item == null){
            return;
        }
        String moneySymbol = mRecyclerView.getContext().getResources().getString(R.string.buy_money_symbol);
        holder.text(R.id.buy_packages_name, item.getName());
        // Prices are divided by 100 before formatting, so 1990 shows as 19.9 and 1000 as 10, each
        // after the currency symbol.
        holder.text(R.id.buy_packages_discountPrice, moneySymbol + df.format((double) item.getDiscountPrice() / 100));
        TextView initialPrice = holder.findViewById(R.id.buy_packages_initialPrice);
        initialPrice.setText(moneySymbol + df.format((double) item.getInitialPrice() / 100));
        initialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //默认选中第一个
        if (mSelectPosition < 0 && position == 0) {
            // This applies only while nothing is selected, so later rebinds of row 0 keep the
            // user's choice.
            mSelectPosition = position;
        }
        boolean isSelected = position == mSelectPosition;
        if (isSelected) {
            holder.backgroundResId(R.id.buy_item_layout, R.drawable.bg_buy_item_checked);
        } else {
            holder.backgroundResId(R.id.buy_item_layout, R.drawable.bg_buy_item);
        }
        holder.click(R.id.buy_item_layout, new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                onClickItem(v, item, position);
            }
        });
    }

    /**
     * A tap on the row that is already highlighted does nothing. The clicked view's background is
     * set directly because no rebind is requested, and bindData draws the same backgrounds when
     * rows are rebound.
     */
    private void onClickItem(View clickedView, BuyPackage item, int curPosition) {
        if (curPosition != mSelectPosition) {
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mSelectPosition);
            if (viewHolder != null) {
                viewHolder.backgroundResId(R.id.buy_item_layout, R.drawable.bg_buy_item);
            }
            clickedView.setBackground(clickedView.getContext().getResources().getDrawable(R.drawable.bg_buy_item_checked));
            mSelectPosition = curPosition;
            if (mPackagesAdapterListener != null) {
                mPackagesAdapterListener.onClicked(item, mSelectPosition);
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.adapter_packages_item;
    }


    public interface PackagesAdapterListener {

        void onClicked(BuyPackage item, int position);
    }
}
