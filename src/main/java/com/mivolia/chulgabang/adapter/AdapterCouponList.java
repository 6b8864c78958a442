/*
 * Shows the user's coupons in a load-more list built on BaseAdapterLoadMore, supplying its
 * basic-item create and bind hooks. Each row shows the subject, a discount as either a fixed won
 * amount or a percent rate, and an expiry date. The expiry date comes from an explicit expiry
 * time, or from the issue time plus the valid days. The row then takes one of three states: used
 * (stamp plus dim), expired (stamp plus dim), or active with the time remaining in days or
 * hours:minutes.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AdapterCouponList extends BaseAdapterLoadMore {

    private Context context;
    private List<Coupon> items;
    /**
     * Parses timestamps shaped like yyyy-MM-ddTHH:mm:ss with no zone, so the device's default time
     * zone applies. The second format renders the expiry for display.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    /**
     * One Calendar is shared by all binds; each bind resets it with setTime before adding days.
     */
    private Calendar calendar;

    public AdapterCouponList(Context context, List<Coupon> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        this.items = items;
        this.calendar = Calendar.getInstance();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null coupons get type 1 and null entries get type 0; this class creates holders only
        // through the basic-item hook.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder vh = (ViewHolder) viewHolder;
        Coupon coupon = items.get(position);

        CouponDescription description = coupon.getDescription();

        vh.tvCouponSubject.setText(description.getSubject()); // 쿠폰이름

        // 쿠폰할인 가격 또는 퍼센트
        int price = description.getDiscountUnit().getPrice();
        // A positive fixed price means a won-amount coupon; otherwise the rate is shown with the
        // percent format.
        if (price > 0) {
            vh.tvCouponPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(price))));
        } else {
            vh.tvCouponPrice.setText(String.format(context.getString(R.string.percent), description.getDiscountUnit().getRate()));
        }

        String expDayText = "";
        long diffDays = 0;
        long millisDiff = 0;
        try {
            Date exptime;
            // Without an explicit expiry, the expiry is the issue time plus the valid days; for
            // example, an issue time of 10:00 with 7 valid days expires at 10:00 seven days later.
            if (ObjectUtils.isEmpty(description.getExptime())) {
                Date isstime = simpleDateFormat1.parse(coupon.getIsstime());
                calendar.setTime(isstime);
                calendar.add(Calendar.DATE, description.getValidDays());
                exptime = calendar.getTime();
            } else {
                exptime = simpleDateFormat1.parse(description.getExptime());
                calendar.setTime(exptime);
                exptime = calendar.getTime();
            }

            // This is negative once the expiry has passed.
            millisDiff = exptime.getTime() - System.currentTimeMillis();
            // Integer division truncates toward zero, so 36 hours left gives 1 day, and both 20
            // hours left and 20 hours past give 0.
            diffDays = millisDiff / (24 * 60 * 60 * 1000);

            expDayText = String.format(context.getString(R.string.coupon_list_text4),
                    simpleDateFormat2.format(exptime));

        } catch (ParseException e) {
            // After a parse failure the expiry text stays empty and both differences stay 0, so an
            // active coupon falls into the 00:00 branch below.
            Logger.log(Log.ERROR, e.getClass().toString());
        }

        vh.tvContent.setText(description.getContent());
        vh.tvExpDay.setText(expDayText);

        // Measuring with zero specs, which are UNSPECIFIED, gives the row's natural height; the
        // dim overlay then uses it as its minimum height.
        vh.rlRoot.measure(0, 0);

        // Used is checked before expired, so a coupon that is both used and expired shows the used
        // stamp.
        if(coupon.isUsed()) {
            // dim and 사용함 이미지
            vh.tvCouponText.setVisibility(View.GONE);
            vh.tvCouponState.setVisibility(View.VISIBLE);
            vh.tvCouponState.setBackgroundResource(R.drawable.complete_stamp);
            // The text is cleared so that only the stamp drawable set as the background is
            // visible.
            vh.tvCouponState.setText("");
            vh.ivDim.setMinimumHeight(vh.rlRoot.getMeasuredHeight());
            vh.ivDim.setVisibility(View.VISIBLE);
            vh.rlRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.coupon_dim));

        } else if (coupon.isExpired()) {
            // dim and 만료됨 이미지
            vh.tvCouponText.setVisibility(View.GONE);
            vh.tvCouponState.setVisibility(View.VISIBLE);
            vh.tvCouponState.setBackgroundResource(R.drawable.expire_stamp);
            vh.tvCouponState.setText("");
            vh.ivDim.setMinimumHeight(vh.rlRoot.getMeasuredHeight());
            vh.ivDim.setVisibility(View.VISIBLE);
            vh.rlRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.coupon_dim));
        } else {
            vh.tvCouponState.setVisibility(View.GONE);
            vh.tvCouponText.setVisibility(View.VISIBLE);
            // Active rows clear the stamp and dim that a recycled holder may still show from a
            // used or expired coupon.
            vh.tvCouponText.setText(context.getText(R.string.coupon_list_text8));

            vh.rlRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            vh.ivDim.setMinimumHeight(vh.rlRoot.getMeasuredHeight());
            vh.ivDim.setVisibility(View.GONE);

            // When less than a full day remains, the time is shown as hours:minutes; for example,
            // 5,400,000 ms gives 1 hour and 90 − 60 = 30 minutes, so "01:30". Math.abs keeps a
            // just-passed expiry from printing negative values.
            if(diffDays == 0) {
                String time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(Math.abs(millisDiff)),
                        TimeUnit.MILLISECONDS.toMinutes(Math.abs(millisDiff)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Math.abs(millisDiff)))
                );
                String expireTime = String.format(context.getString(R.string.coupon_list_limit_time), time);

                vh.tvExpTime.setText(expireTime);
            } else {
                // Otherwise the whole number of remaining days is inserted into
                // R.string.coupon_list_text5.
                String expire = String.format(context.getString(R.string.coupon_list_text5),
                        diffDays);
                vh.tvExpTime.setText(expire);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public TextView tvCouponSubject;
        public TextView tvCouponPrice;
        public TextView tvExpDay;
        public TextView tvExpTime;
        public TextView tvContent;
        public TextView tvCouponText;
        public TextView tvCouponState;
        public ImageView ivDim;
        public LinearLayout llExpDate;

        public ViewHolder(View view) {
            super(view);
            rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
            tvCouponSubject = (TextView) view.findViewById(R.id.tv_coupon_subject);
            tvCouponPrice = (TextView) view.findViewById(R.id.tv_coupon_price);
            tvExpDay = (TextView) view.findViewById(R.id.tv_exp_day);
            tvExpTime = (TextView) view.findViewById(R.id.tv_exp_time);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvCouponText = (TextView) view.findViewById(R.id.tv_coupon_text);
            tvCouponState = (TextView) view.findViewById(R.id.tv_coupon_state);
            ivDim = (ImageView) view.findViewById(R.id.iv_dim);
            llExpDate = (LinearLayout) view.findViewById(R.id.ll_exp_date);
        }
    }
}
