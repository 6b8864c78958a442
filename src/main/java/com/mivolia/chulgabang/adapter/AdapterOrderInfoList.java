/*
 * Lists past orders, each with the store logo, an overlay when the store is not open, the order
 * time, and either the order state with the paid amount or the store's minimum delivery price.
 * BaseAdapterLoadMore is given the RecyclerView and calls the basic-item create and bind methods
 * here; null entries in items get view type 0 instead of 1. One listener, the adapter itself,
 * handles every row click. It finds the row through the stored RecyclerView and opens either an
 * order detail screen or the store page. It branches on the same payment-type test that bind uses.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.OrderState;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.StoreType;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.main.mycgb.OrderInfomationTakeout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AdapterOrderInfoList extends BaseAdapterLoadMore implements View.OnClickListener {
    /**
     * Converts the server's ISO-style timestamp into the displayed form, replacing the 'T' with a
     * space and dropping the seconds.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private Activity activity;
    private Context context;
    private List<OrderInfoAndStore> items;
    /**
     * Kept so onClick can turn a clicked row view back into its list index.
     */
    private RecyclerView recyclerView;

    public AdapterOrderInfoList(Activity activity, Context context, List<OrderInfoAndStore> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get type 0 and real orders type 1.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_row, parent, false);
        // Every row shares the adapter as its click listener; onClick works out which row was hit.
        v.setOnClickListener(this);
        vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;
        OrderInfoAndStore orderInfoAndStore = items.get(position);
        OrderInfo orderInfo = orderInfoAndStore.getOrderInfo();
        Store store = orderInfoAndStore.getStore();
        OrderState orderState = orderInfo.getState();
        String regtime = orderInfo.getRegtime();
        // A timestamp that fails to parse is shown as an empty time, and the error class is
        // logged.
        try {
            regtime = simpleDateFormat2.format(simpleDateFormat1.parse(regtime));
        } catch (ParseException e) {
            regtime = "";
            Logger.log(Log.ERROR, e.getClass().toString());
        }

        StoreType storeType = store.getType();
        // Call-type stores hide the logo frame when isFree() is true; the logo is still loaded
        // into the image in both branches, and other store types always show the frame.
        if(storeType == StoreType.CALL)
        {
            boolean hide = store.isFree();
            holder.flImageRoot.setVisibility(hide == true ? View.GONE : View.VISIBLE);
            Glide.with(context).load(store.getLogoImage()).placeholder(R.drawable.loading_image).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivShopImage);
        }
        else
        {
            holder.flImageRoot.setVisibility(View.VISIBLE);
            Glide.with(context).load(store.getLogoImage()).placeholder(R.drawable.loading_image).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivShopImage);
        }

        StoreState storeStatus = store.getState();
        // The closed overlay appears for every store state except OPEN.
        holder.rlShopOff.setVisibility(storeStatus == StoreState.OPEN ? View.GONE : View.VISIBLE);
        holder.tvStoreName.setText(orderInfo.getStoreName());
        holder.tvOrderTime.setText(String.format(context.getString(R.string.order_history_text12), regtime));
        PaymentInfo paymentInfo = orderInfo.getPaymentInfo();
        PaymentType paymentType = paymentInfo.getPayType();
        // Orders with a real payment type show a state label and the amount paid; NOHANDLE orders
        // instead show the store's minimum delivery price, or nothing.
        if(paymentType != PaymentType.NOHANDLE)
        {
            boolean takeout = paymentInfo.isTakeout();
            holder.tvOrderState.setVisibility(View.VISIBLE);
            holder.tvDelvMinPrice.setVisibility(View.VISIBLE);

            // Takeout changes only the wording: ACCEPT and DELIVERY both become text10 and
            // COMPLETE becomes text11. A state not listed here leaves the label text and colours
            // from the previous binding of this recycled holder.
            if(orderState == OrderState.NEW)
            {
                holder.tvOrderState.setText(R.string.order_history_text4);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_red_filled);
            }
            else if(orderState == OrderState.ACCEPT)
            {
                holder.tvOrderState.setText(takeout == true ? R.string.order_history_text10 : R.string.order_history_text5);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_blue);
            }
            else if(orderState == OrderState.DELIVERY)
            {
                holder.tvOrderState.setText(takeout == true ? R.string.order_history_text10 : R.string.order_history_text6);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_blue);
            }
            else if(orderState == OrderState.COMPLETE)
            {
                holder.tvOrderState.setText(takeout == true ? R.string.order_history_text11 : R.string.order_history_text7);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_hint_filled);
            }
            else if (orderState == OrderState.REJECT)
            {
                holder.tvOrderState.setText(R.string.order_history_text8);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_error);
            }
            else if(orderState == OrderState.CANCEL)
            {
                holder.tvOrderState.setText(R.string.order_history_text9);
                holder.tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                holder.tvOrderState.setBackgroundResource(R.drawable.label_error);
            }
            // The amount comes from the order's payment info, formatted through NumberFormat and
            // inserted into the text13 template.
            String newPaymentPrice = String.format(context.getString(R.string.order_history_text13), NumberFormat.getNumberFormat(String.valueOf(orderInfo.getPaymentInfo().getPaymentPrice())));
            holder.tvDelvMinPrice.setText(newPaymentPrice);
        }
        else
        {
            // The minimum line is shown only when the store's minimum is above zero; zero or less
            // hides it.
            int minPrice = store.getDeliveryInfo().getMinPrice();
            holder.tvOrderState.setVisibility(View.GONE);
            if(minPrice > 0) {
                holder.tvDelvMinPrice.setVisibility(View.VISIBLE);
                String minPriceText = String.format(context.getString(R.string.order_history_text14), NumberFormat.getNumberFormat(String.valueOf(minPrice)));
                holder.tvDelvMinPrice.setText(minPriceText);
            }
            else
            {
                holder.tvDelvMinPrice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The layout position of the clicked row is used directly as the index into items.
        int itemPosition = recyclerView.getChildLayoutPosition(v);
        OrderInfoAndStore orderInfoAndStore = items.get(itemPosition);
        Store store = orderInfoAndStore.getStore();
        PaymentInfo paymentInfo = orderInfoAndStore.getOrderInfo().getPaymentInfo();

        PaymentType paymentType = paymentInfo.getPayType();
        if(paymentType != PaymentType.NOHANDLE)
        {
            // Takeout orders open OrderInfomationTakeout and others OrderInfomation; both receive
            // the order number under the "NUMBER" extra.
            activity.startActivity(new Intent(context, paymentInfo.isTakeout() ? OrderInfomationTakeout.class : OrderInfomation.class).putExtra("NUMBER", orderInfoAndStore.getOrderInfo().getOrderNumber()));
        }
        else
        {
            // NOHANDLE entries open the store page, identified by the "SEQ" and "NAME" extras.
            Intent intent = new Intent(context, ShopInfo.class);
            intent.putExtra("SEQ", store.getSeq());
            intent.putExtra("NAME", store.getName());
            activity.startActivity(intent);
        }
    }

    /**
     * Caches the row's views once per inflated layout so onBindBasicItemView only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivShopImage;
        public RelativeLayout rlShopOff;
        public TextView tvStoreName;
        public TextView tvOrderTime;
        public TextView tvOrderState;
        public TextView tvDelvMinPrice;
        public FrameLayout flImageRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            ivShopImage = (ImageView) itemView.findViewById(R.id.iv_shop_image);
            rlShopOff = (RelativeLayout) itemView.findViewById(R.id.rl_shop_off);
            tvStoreName = (TextView) itemView.findViewById(R.id.tv_store_name);
            tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
            tvOrderState = (TextView) itemView.findViewById(R.id.tv_order_state);
            tvDelvMinPrice = (TextView) itemView.findViewById(R.id.tv_delv_min_price);
            flImageRoot = (FrameLayout) itemView.findViewById(R.id.fl_image_root);
        }
    }
}
