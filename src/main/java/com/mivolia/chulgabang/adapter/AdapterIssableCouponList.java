/*
 * Lists coupon descriptions the user can be issued, and issues one when its row is tapped. Each
 * row shows the subject, the content text and a discount label. That label is a formatted won
 * amount when the fixed price is positive, and a percentage built from the rate otherwise. The
 * adapter is the shared row click listener: binding stores the coupon description's seq as the row
 * tag. onClick turns that tag back into a long, pairs it with the device's ANDROID_ID and passes
 * the request to CouponPublish.callIss.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.coupon.CouponDescriptionId;
import com.mivolia.chulgabang.entity.coupon.CouponIssRequest;
import com.mivolia.chulgabang.main.home.CouponPublish;

import java.util.List;

public class AdapterIssableCouponList extends RecyclerView.Adapter implements View.OnClickListener {

    private CouponPublish couponPublish;
    private Activity activity;
    private Context context;
    private List<CouponDescription> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView icrTextView1;
        public TextView icrTextView2;
        public TextView tvCouponDescription;
        public LinearLayout icrLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            icrTextView1 = (TextView)itemView.findViewById(R.id.icrTextView1);
            icrTextView2 = (TextView)itemView.findViewById(R.id.icrTextView2);
            tvCouponDescription = (TextView)itemView.findViewById(R.id.tv_coupon_description);
            icrLinearLayout = (LinearLayout)itemView.findViewById(R.id.icrLinearLayout);

        }
    }

    public AdapterIssableCouponList(CouponPublish couponPublish, Context context, List<CouponDescription> items) {
        this.couponPublish = couponPublish;
        // The same object fills both fields, so CouponPublish is an Activity subclass.
        this.activity = couponPublish;
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issable_coupon_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder)viewHolder;
        CouponDescription item = items.get(position);

        holder.icrTextView1.setText(item.getSubject());

        int discountPrice = item.getDiscountUnit().getPrice();
        // A price of 0 or below selects the rate branch. For example, price 0 with rate 10 is
        // shown through R.string.percent, while price 3000 is passed as the string "3000" to
        // NumberFormat and the result goes into R.string.won.
        if(discountPrice > 0) {
            holder.icrTextView2.setText(
                    String.format(
                            context.getString(R.string.won)
                            , NumberFormat.getNumberFormat(String.valueOf(discountPrice))
                    ));
        } else {
            holder.icrTextView2.setText(
                    String.format(
                            context.getString(R.string.percent)
                            , item.getDiscountUnit().getRate()
                    ));
        }
        holder.tvCouponDescription.setText(item.getContent());

        // Set on every bind, so a recycled row always issues the coupon it currently shows.
        holder.icrLinearLayout.setTag(item.getSeq());
        holder.icrLinearLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Read at click time rather than cached, and sent with every issue request.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        long couponDescriptionSeq = Long.parseLong(view.getTag().toString());
        couponPublish.callIss(new CouponIssRequest(androidID, new CouponDescriptionId(couponDescriptionSeq)));
    }
}
