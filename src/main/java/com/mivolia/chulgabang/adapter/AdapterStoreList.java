/*
 * Binds a list of Store objects to shop_list_row views through the BaseAdapterLoadMore create and
 * bind hooks. Each row view uses this adapter as its click listener. onClick uses the view id to
 * tell an ad-label tap, which shows a tooltip, from a row tap, which logs the store name and opens
 * ShopInfo. Rows are recycled, so binding sets every badge's visibility and text on each pass
 * instead of relying on layout defaults.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreType;
import com.mivolia.chulgabang.main.home.ShopInfo;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AdapterStoreList extends BaseAdapterLoadMore implements View.OnClickListener {

	private Context context;
	private Activity activity;
	/**
	 * Maps a clicked row view back to its layout position in onClick.
	 */
	private RecyclerView recyclerView;
	/**
	 * Taken from the activity's application in the constructor and used only to write the click
	 * log.
	 */
	private MainApplication app;

	/**
	 * Held by reference, not copied, so bind and click read whatever the caller's list holds at
	 * that moment; null counts as empty in getItemCount.
	 */
	private List<Store> items;


	/**
	 * Looks up each subview of a shop_list_row once, when the row is created, so binding does no
	 * further findViewById calls.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout root;
		public LinearLayout llPaidRoot;
		public FrameLayout flStoreImageRoot;
		public ImageView ivStoreImage;
		public ImageView ivRecommend;
		public RatingBar rbRating;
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

			root = v.findViewById(R.id.root);
			llPaidRoot = v.findViewById(R.id.ll_paid_root);
			flStoreImageRoot = v.findViewById(R.id.fl_store_image_root);
			ivStoreImage = v.findViewById(R.id.iv_store_image);
			ivRecommend = v.findViewById(R.id.iv_recommend);
			rbRating = v.findViewById(R.id.rb_rating);
			tvPaid = v.findViewById(R.id.tv_paid);
			tvAd = v.findViewById(R.id.tv_ad);
			rlShopOff = v.findViewById(R.id.rl_shop_off);
			tvNewer = v.findViewById(R.id.tv_newer);
			tvStoreName = v.findViewById(R.id.tv_store_name);
			tvRate = v.findViewById(R.id.tv_rate);
			tvReviewCount = v.findViewById(R.id.tv_review_count);
			tvMinPrice = v.findViewById(R.id.tv_min_price);
			tvCallOrder = v.findViewById(R.id.tv_call_order);
			tvAppPayment = v.findViewById(R.id.tv_app_payment);
			tvTakeoutReserve = v.findViewById(R.id.tv_takeout_reserve);
			tvImmediateDiscount = v.findViewById(R.id.tv_immediate_discount);
			vDivider = v.findViewById(R.id.v_divider);

		}
	}

	public AdapterStoreList(Activity activity, Context context, List<Store> items, RecyclerView recyclerView) {
		super(recyclerView);

		this.activity = activity;
		this.context = context;
		this.items = items;
		this.recyclerView = recyclerView;
		this.app = (MainApplication) activity.getApplication();

	}


	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}


	@Override
	public int getItemViewType(int position) {
		// A null entry reports type 0 and a store reports type 1; onBindBasicItemView casts and
		// dereferences without checking, so it must only receive positions that hold a store.
		return (items.get(position) != null) ? 1 : 0;
	}


	@Override
	public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_row, parent, false);
		// The whole row is the click target; onClick finds the tapped store from the view's
		// position rather than from a tag.
		v.setOnClickListener(this);
		return new ViewHolder(v);
	}


	@Override
	public void onBindBasicItemView(RecyclerView.ViewHolder holderOrigin, int position) {

		ViewHolder holder = (ViewHolder) holderOrigin;

		Store store = items.get(position);

		// A null or empty section hides the whole paid badge; any other section shows it with its
		// text, and only the two recognized section strings also get an icon and a tappable ad
		// label.
		String section = store.getSection();
		if (!ObjectUtils.isEmpty(section)) {
			if (section.equals(context.getString(R.string.shop_list_section_text1))) {				// 프리미엄슈퍼
				holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(R.drawable.premium_icon, 0, 0, 0);
				holder.tvAd.setVisibility(View.VISIBLE);
				holder.tvAd.setOnClickListener(this);
				// showAdTooltip reads this tag: 0 selects shop_list_text11 and 1 selects
				// shop_list_text12.
				holder.tvAd.setTag(0);

			} else if (section.equals(context.getString(R.string.shop_list_section_text2))) {		// 슈퍼플러스
				holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_icon, 0, 0, 0);
				holder.tvAd.setVisibility(View.VISIBLE);
				holder.tvAd.setOnClickListener(this);
				holder.tvAd.setTag(1);

			} else {
				// Clears an icon that a recycled row may still carry from a recognized section.
				holder.tvPaid.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.tvAd.setVisibility(View.GONE);
			}
			holder.tvPaid.setText(store.getSection());
			holder.llPaidRoot.setVisibility(View.VISIBLE);
		} else {
			holder.llPaidRoot.setVisibility(View.GONE);
		}

		StoreType storeType = store.getType();
		if (storeType == StoreType.CALL) {						// 전화주문
			boolean isFree = store.isFree();
			// A free call-order store hides its image frame, but the logo load below still runs.
			holder.flStoreImageRoot.setVisibility(isFree ? View.GONE : View.VISIBLE);
			Glide.with(context)
					.load(store.getLogoImage())
					.placeholder(R.drawable.loading_image)
					.bitmapTransform(new CropCircleTransformation(context))
					.into(holder.ivStoreImage);
			// Call-order rows show no minimum price, divider or app-payment badge; the text is
			// cleared so a recycled row does not keep another store's price.
			holder.tvMinPrice.setText("");
			holder.vDivider.setVisibility(View.GONE);
			holder.tvCallOrder.setVisibility(View.VISIBLE);
			holder.tvAppPayment.setVisibility(View.GONE);

		} else {
			holder.flStoreImageRoot.setVisibility(View.VISIBLE);
			Glide.with(context)
					.load(store.getLogoImage())
					.placeholder(R.drawable.loading_image)
					.bitmapTransform(new CropCircleTransformation(context))
					.into(holder.ivStoreImage);
			// The minimum order price is converted to a string, passed through
			// NumberFormat.getNumberFormat, and inserted into the shop_list_text6 template.
			holder.tvMinPrice.setText(String.format(context.getString(R.string.shop_list_text6), NumberFormat.getNumberFormat(String.valueOf(store.getDeliveryInfo().getMinPrice()))));
			holder.vDivider.setVisibility(View.VISIBLE);
			holder.tvCallOrder.setVisibility(storeType == StoreType.EPS ? View.GONE : View.VISIBLE);
			// Takeout-only stores hide the app-payment badge; AdapterStoreShortcutList makes no
			// such check.
			if (store.getTakeoutInfo().isOnlyTakeout()) {		// 포장전용
				holder.tvAppPayment.setVisibility(View.GONE);
			} else {
				holder.tvAppPayment.setVisibility(View.VISIBLE);
			}
		}

		// The rlShopOff overlay shows only when getDporder() is exactly 1.
		holder.rlShopOff.setVisibility(store.getDporder() == 1 ? View.VISIBLE : View.GONE);
		holder.tvNewer.setVisibility(store.getNewer().isOngoing() ? View.VISIBLE : View.GONE);
		holder.tvStoreName.setText(store.getName());
		long totalReviewCount = store.getReviewCount();
		float rating = 0.0f;
		// The rating is total points divided by review count, so 45 points over 10 reviews gives
		// 4.5; with zero reviews it stays 0.0 instead of the NaN that 0f/0f would give.
		if (store.getReviewCount() != 0) {
			rating = (float) store.getTotalReviewPoint() / (float) totalReviewCount;
		}
		holder.rbRating.setRating(rating);
		holder.tvRate.setText(String.format(context.getString(R.string.shop_list_text4), rating));
		holder.tvReviewCount.setText(String.format(context.getString(R.string.shop_list_text5), totalReviewCount));
		holder.tvTakeoutReserve.setVisibility(store.getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);
		holder.tvImmediateDiscount.setVisibility(store.getImmediateDiscountUnit().canDiscount() ? View.VISIBLE : View.GONE);
		holder.ivRecommend.setVisibility(store.isRecommend() ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onClick(View v) {
		// The ad label and the row root both route here, so the view id decides which action runs.
		if (v.getId() == R.id.tv_ad) {
			showAdTooltip(activity, v);

		} else {
			// The row's layout position is used directly as the index into items.
			int itemPosition = recyclerView.getChildLayoutPosition(v);
			Store store = items.get(itemPosition);

			Bundle params = new Bundle();
			params.putString("item_name", store.getName());
			// The store name is logged under the store_search event before ShopInfo opens with the
			// SEQ and NAME extras.
			app.writeFirebaseLog("store_search", params);

			Intent intent = new Intent(context, ShopInfo.class);
			intent.putExtra("SEQ", store.getSeq());
			intent.putExtra("NAME", store.getName());
			activity.startActivity(intent);
		}
	}

	/**
	 * The ad badge's tooltip, which every list of shop rows shows on a tap on its badge.
	 */
	public static void showAdTooltip(Activity activity, View v) {
		// Any tag other than 0 selects shop_list_text12; the tag must parse as an integer, and the
		// bind step sets it to 0 or 1 whenever it shows the label.
		int textId = Integer.parseInt(v.getTag().toString()) == 0 ? R.string.shop_list_text11 : R.string.shop_list_text12;
		// Anchored below the tapped view with id 101, the tooltip closes on a touch inside or
		// outside it or after 4000 ms; activation waits 700 ms and display waits 200 ms.
		Tooltip.Builder builder = new Tooltip.Builder(101)
				.withStyleId(R.style.ToolTipLayoutCustomStyle)
				.anchor(v, Tooltip.Gravity.BOTTOM)
				.closePolicy(new Tooltip.ClosePolicy()
						.insidePolicy(true, false)
						.outsidePolicy(true, false), 4000)
				.activateDelay(700)
				.showDelay(200)
				.text(activity.getString(textId))
				.withArrow(true)
				.withOverlay(true);
		Tooltip tooltip = builder.build();
		Tooltip.make(activity, tooltip).show();
	}
}
