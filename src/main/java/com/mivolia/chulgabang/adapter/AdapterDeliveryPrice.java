/*
 * Lists delivery price options as single-choice radio rows. mSelectedItem holds the chosen
 * position. A tap on a row or its radio button stores the position, rebinds every row so that only
 * the chosen radio stays checked, and reports the price to DeliveryPriceList.choicePrice.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.entity.store.DeliveryPrice;
import com.mivolia.chulgabang.main.home.DeliveryPriceList;

import java.util.List;

public class AdapterDeliveryPrice extends RecyclerView.Adapter {

    private Context context;
    private List<DeliveryPrice> items;
    /**
     * -1 matches no position, so no radio is checked until the user picks one; the field is
     * public, so the owner can also read or preset it.
     */
    public int mSelectedItem = -1; // 최초는 라디오 None 상태
    private DeliveryPriceList deliveryPriceList;

    private static final int VIEW_ITEM = 1;

    public AdapterDeliveryPrice(DeliveryPriceList deliveryPriceList, Context context, List<DeliveryPrice> items) {
        this.deliveryPriceList = deliveryPriceList;
        this.context = context;
        this.items = items;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrice;
        TextView tvPlace;
        LinearLayout llRoot;
        AppCompatRadioButton acRadio;

        public ContentViewHolder(View view) {
            super(view);
            llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
            acRadio = (AppCompatRadioButton) view.findViewById(R.id.ac_radio);
            tvPrice = (TextView) view.findViewById(R.id.tv_total_price);
            tvPlace = (TextView) view.findViewById(R.id.tv_place);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_price_row, parent, false);
        return new ContentViewHolder(v);

    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DeliveryPrice deliveryPrice = items.get(position);
        ContentViewHolder v = (ContentViewHolder) holder;

        // The checked state is set on every bind, because a recycled holder keeps the radio state
        // from its last position.
        v.acRadio.setChecked(position == mSelectedItem ? true : false);
        v.tvPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(deliveryPrice.getPrice()))));
        v.tvPlace.setText(deliveryPrice.getPlace());

        // One listener serves both the radio and the whole row, so a tap on either selects the
        // row.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position is stored; for example, if row 2 was chosen and row 0 is
                // tapped, mSelectedItem becomes 0.
                mSelectedItem = position;
                // Rebinding the full range unchecks the previous choice, since each row recomputes
                // its checked state from mSelectedItem.
                notifyItemRangeChanged(0, items.size());
                deliveryPriceList.choicePrice(deliveryPrice.getPrice());
            }
        };

        v.acRadio.setOnClickListener(click);
        v.llRoot.setOnClickListener(click);
    }
}
