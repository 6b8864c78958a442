/*
 * Lists stores, each row built from the Store inside an OrderInfoAndStore record. Binding sets the
 * paid-section badge, logo, minimum price, ordering options, rating and status flags, choosing by
 * store type which parts show. Both branches of each choice set the same views, so a recycled row
 * is reset for the new store. One click handler serves both the row, which opens ShopInfo, and the
 * ad label, which shows a tooltip.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreType;
import com.mivolia.chulgabang.main.home.ShopInfo;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AdapterFavoriteHistoryList extends BaseAdapterLoadMore implements View.OnClickListener {

    private List<OrderInfoAndStore> items;
    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public LinearLayout llPaidRoot;
        public FrameLayout flStoreImageRoot;
        public ImageView ivStoreImage;
        public RatingBar rbRating;
        public ImageView ivRecommend;
        public TextView tvPaid;
        public TextView tvAd;
        public RelativeLayout rlShopOff;
        public TextView tvNewer;
        public TextView tvStoreName;
        public TextView tvRate;
        public TextView tvReviewCount;
        public TextView tvMinPrice;
        public TextView tvCallOrder;
        public TextView tvAppPayment;
        public TextView tvTakeoutReserve;
        public TextView tvImmediateDiscount;
        public View vDivider;

        public ViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.root);
            llPaidRoot = (LinearLayout) v.findViewById(R.id.ll_paid_root);
            flStoreImageRoot = (FrameLayout) v.findViewById(R.id.fl_store_image_root);
            ivStoreImage = (ImageView) v.findViewById(R.id.iv_store_image);
            ivRecommend = (ImageView) v.findViewById(R.id.iv_recommend);
            rbRating = (RatingBar) v.findViewById(R.id.rb_rating);
            tvPaid = (TextView) v.findViewById(R.id.tv_paid);
            tvAd = (TextView) v.findViewById(R.id.tv_ad);
            rlShopOff = (RelativeLayout) v.findViewById(R.id.rl_shop_off);
            tvNewer = (TextView) v.findViewById(R.id.tv_newer);
            tvStoreName = (TextView) v.findViewById(R.id.tv_store_name);
            tvRate = (TextView) v.findViewById(R.id.tv_rate);
            tvReviewCount = (TextView) v.findViewById(R.id.tv_review_count);
            tvMinPrice = (TextView) v.findViewById(R.id.tv_min_price);
            tvCallOrder = (TextView) v.findViewById(R.id.tv_call_order);
            tvAppPayment = (TextView) v.findViewById(R.id.tv_app_payment);
            tvTakeoutReserve = (TextView) v.findViewById(R.id.tv_takeout_reserve);
            tvImmediateDiscount = (TextView) v.findViewById(R.id.tv_immediate_discount);
            vDivider = v.findViewById(R.id.v_divider);
        }
    }

    public AdapterFavoriteHistoryList(Activity activity, Context context, List<OrderInfoAndStore> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a record and 0 for a null entry.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shop_list_row, parent, false);
        // The adapter is the click listener for every row; onClick tells rows apart from the ad
        // label by view id.
        v.setOnClickListener(this);
        return new AdapterFavoriteHistoryList.ViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder rh, int position) {
        ViewHolder holder = (ViewHolder) rh;

        final OrderInfoAndStore orderInfoAndStore = items.get(position);
        Store store = orderInfoAndStore.getStore();

        // The section text is matched against two string resources: the first gets the premium
        // icon and ad tag 0, the second the plus icon and ad tag 1, and any other text gets no
        // icon and no ad label; an empty section hides the whole paid area.
        String section = store.getSection();
        if (!ObjectUtils.isEmpty(section)) {
            if (section.equals(context.getString(R.string.shop_list_section_text1))) {
                holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(R.drawable.premium_icon, 0, 0, 0);
                holder.tvAd.setVisibility(View.VISIBLE);
                holder.tvAd.setOnClickListener(this);
                holder.tvAd.setTag(0);
            } else if (section.equals(context.getString(R.string.shop_list_section_text2))) {
                holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_icon, 0, 0, 0);
                holder.tvAd.setVisibility(View.VISIBLE);
                holder.tvAd.setOnClickListener(this);
                holder.tvAd.setTag(1);
            } else {
                holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tvAd.setVisibility(View.GONE);
            }
            holder.tvPaid.setText(store.getSection());
            holder.llPaidRoot.setVisibility(View.VISIBLE);

        } else {
            holder.llPaidRoot.setVisibility(View.GONE);
        }

        StoreType storeType = store.getType();
        // Call stores: free ones hide the logo frame, the minimum price and divider are dropped,
        // and call ordering is shown while app payment is hidden.
        if (storeType == StoreType.CALL) {
            /*무료매장은 사진 X 매장은 사진 O*/
            boolean isFree = store.isFree();
            holder.flStoreImageRoot.setVisibility(isFree ? View.GONE : View.VISIBLE);
            // The logo is loaded even when its frame is hidden, cropped to a circle, with a
            // loading image until it arrives.
            Glide.with(context)
                    .load(store.getLogoImage())
                    .placeholder(R.drawable.loading_image)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(holder.ivStoreImage);

            holder.tvMinPrice.setText("");
            holder.vDivider.setVisibility(View.GONE);
            holder.tvCallOrder.setVisibility(View.VISIBLE);
            holder.tvAppPayment.setVisibility(View.GONE);
        } else {
            holder.flStoreImageRoot.setVisibility(View.VISIBLE);
            /*배달매장, EPS 사진 모두 보임*/
            Glide.with(context)
                    .load(store.getLogoImage())
                    .placeholder(R.drawable.loading_image)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(holder.ivStoreImage);

            // The minimum delivery price is formatted by NumberFormat and inserted into the
            // shop_list_text6 template.
            holder.tvMinPrice.setText(String.format(context.getString(R.string.shop_list_text6), NumberFormat.getNumberFormat(String.valueOf(store.getDeliveryInfo().getMinPrice()))));
            holder.vDivider.setVisibility(View.VISIBLE);
            // EPS stores drop the call-order label; any other non-call type shows it beside app
            // payment.
            holder.tvCallOrder.setVisibility(storeType == StoreType.EPS ? View.GONE : View.VISIBLE);
            holder.tvAppPayment.setVisibility(View.VISIBLE);
        }

        // The shop-off overlay shows only when dporder equals 1.
        holder.rlShopOff.setVisibility(store.getDporder() == 1 ? View.VISIBLE : View.GONE);
        holder.tvNewer.setVisibility(store.getNewer().isOngoing() ? View.VISIBLE : View.GONE);
        holder.tvStoreName.setText(store.getName());

        float ratingPoint = 0;
        long reviewCount = store.getReviewCount();
        // The average rating is total review points over review count, so 45 points across 10
        // reviews gives 4.5; with no reviews the division is skipped and it stays 0.
        if (store.getReviewCount() != 0) {
            ratingPoint = (float)store.getTotalReviewPoint() / (float)reviewCount;
        }
        holder.rbRating.setRating(ratingPoint);
        // The same average fills both the star bar and the shop_list_text4 text.
        holder.tvRate.setText(String.format(context.getString(R.string.shop_list_text4), ratingPoint));
        holder.tvReviewCount.setText(String.format(context.getString(R.string.shop_list_text5), reviewCount));
        holder.tvTakeoutReserve.setVisibility(store.getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);
        holder.tvImmediateDiscount.setVisibility(store.getImmediateDiscountUnit().canDiscount() ? View.VISIBLE : View.GONE);
        holder.ivRecommend.setVisibility(store.isRecommend() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The ad label shares this listener, so it is handled first and returns before any row
        // lookup.
        if (view.getId() == R.id.tv_ad) {
            AdapterStoreList.showAdTooltip(activity, view);
            return;
        }
        // The layout position maps straight to the list index because there is no header row here.
        int itemPosition = recyclerView.getChildLayoutPosition(view);

        final OrderInfoAndStore orderInfoAndStore = items.get(itemPosition);
        Store store = orderInfoAndStore.getStore();

        Intent intent = new Intent(context, ShopInfo.class);
        // ShopInfo receives the store's sequence number and name.
        intent.putExtra("SEQ", store.getSeq());
        intent.putExtra("NAME", store.getName());
        activity.startActivity(intent);
    }
}
