/*
 * Shows the user's own reviews in a load-more RecyclerView, one review_list_row per entry, with an
 * optional first-image thumbnail, an optional store reply and edit and delete buttons.
 * onBindBasicItemView writes each row's adapter position into the tags of its clickable views and
 * registers the adapter itself as their listener. onClick reads that tag back to find the
 * OrderReview in items, then asks the owning ReviewList to confirm a delete, opens the edit or
 * image-viewer screen, or opens the store page. items is the caller's list, read here and never
 * changed. getDate turns server timestamps into relative or calendar text for both the review and
 * the reply.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.ReviewImageViewer;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.main.mycgb.ReviewEdit;
import com.mivolia.chulgabang.main.mycgb.ReviewList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterMyReviewList extends BaseAdapterLoadMore implements View.OnClickListener {
    private Context context;
    private ReviewList reviewList;
    private List<OrderReview> items;

    /**
     * Parses the server's timestamp, which carries no zone or fraction; simpleDateFormat2 renders
     * only the date part for entries a week old or more.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public AdapterMyReviewList(ReviewList reviewList, Context context, List<OrderReview> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.reviewList = reviewList;

        this.items = items;
        this.context = context;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvRegDate;
        public TextView tvMessage;
        public TextView tvStoreName;
        public TextView tvReplyDate;
        public TextView tvReplyMessage;
        public RatingBar rbRating;
        public ImageView ivReviewImage;
        public LinearLayout llReviewImageRoot;
        public LinearLayout llReplyRoot;
        public LinearLayout llButtonRoot;
        public Button btEdit;
        public Button btDelete;
        public Button btReport;
        public View vDivider;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvRegDate = view.findViewById(R.id.tv_reg_date);
            tvMessage = view.findViewById(R.id.tv_message);
            tvStoreName = view.findViewById(R.id.tv_store_name);
            tvReplyDate = view.findViewById(R.id.tv_reply_date);
            tvReplyMessage = view.findViewById(R.id.tv_reply_message);
            rbRating = view.findViewById(R.id.rb_rating);
            ivReviewImage = view.findViewById(R.id.iv_review_image);
            llReviewImageRoot = view.findViewById(R.id.ll_review_image_root);
            llReplyRoot = view.findViewById(R.id.ll_reply_root);
            llButtonRoot = view.findViewById(R.id.ll_button_root);
            btEdit = view.findViewById(R.id.bt_edit);
            btDelete = view.findViewById(R.id.bt_delete);
            btReport = view.findViewById(R.id.bt_report);
            vDivider = view.findViewById(R.id.v_divider);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report type 0 and real reviews type 1; onBindBasicItemView assumes a
        // non-null entry at the position it is given.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Every basic row uses the same layout whatever viewType is; attachToRoot is false because
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        OrderReview orderReview = items.get(position);

        holder.tvName.setText(orderReview.getStoreName());
        holder.rbRating.setRating(orderReview.getPoint());
        holder.tvRegDate.setText(getDate(orderReview.getRegtime()));
        holder.tvMessage.setText(orderReview.getMessage());
        // With attachments, Glide loads only the first image URL as the thumbnail, and the whole
        // list goes to the viewer on click. Without them both the image and its container are
        // hidden so a reused holder does not keep another review's picture.
        if (orderReview.getAttachImages() == null) {
            holder.ivReviewImage.setVisibility(View.GONE);
            holder.llReviewImageRoot.setVisibility(View.GONE);
        } else {
            String imUrl = orderReview.getAttachImages().getImages().get(0);
            // The position tag is how onClick finds this review again when the image area is
            // tapped.
            holder.llReviewImageRoot.setTag(position);
            holder.llReviewImageRoot.setOnClickListener(this);
            holder.llReviewImageRoot.setVisibility(View.VISIBLE);
            holder.ivReviewImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(imUrl).into(holder.ivReviewImage);
        }

        // The reply block appears only when a reply message exists; the else branch hides it so a
        // reused holder does not show another review's reply.
        if (!ObjectUtils.isEmpty(orderReview.getReplyMessage())) {
            holder.llReplyRoot.setVisibility(View.VISIBLE);
            holder.tvStoreName.setText(orderReview.getStoreName());
            holder.tvReplyDate.setText(getDate(orderReview.getReplytime()));
            holder.tvReplyMessage.setText(orderReview.getReplyMessage());
        } else {
            holder.llReplyRoot.setVisibility(View.GONE);
        }

        // Own reviews always show the edit and delete buttons and the divider while report stays
        // hidden; these are reset on every bind because the layout is shared.
        holder.llButtonRoot.setVisibility(View.VISIBLE);
        holder.vDivider.setVisibility(View.VISIBLE);
        holder.btReport.setVisibility(View.GONE);

        // Tags hold the bound position; they are rewritten on each bind, so a click maps to the
        // entry most recently bound into this holder.
        holder.btEdit.setTag(position);
        holder.btDelete.setTag(position);
        holder.btReport.setTag(position);
        holder.tvName.setTag(position);
        holder.tvStoreName.setTag(position);

        holder.btEdit.setOnClickListener(this);
        holder.btDelete.setOnClickListener(this);
        holder.btReport.setOnClickListener(this);
        holder.tvName.setOnClickListener(this);
        holder.tvStoreName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        OrderReview orderReview;
        switch (v.getId()) {
            case R.id.bt_delete:
                // Deletion goes through ReviewList.alertReviewDelete with only the review's seq;
                // this adapter does not remove the entry from items.
                reviewList.alertReviewDelete(items.get(Integer.parseInt(v.getTag().toString())).getSeq());
                break;
            case R.id.bt_edit:
                orderReview = items.get(Integer.parseInt(v.getTag().toString()));
                // The edit screen gets the review, store and order seqs plus the current point and
                // message. Starting it on reviewList with REQUEST_CODE_EDIT_REVIEW routes its
                // result back to that screen.
                Intent intentReviewEdit = new Intent(context, ReviewEdit.class);
                intentReviewEdit.putExtra("SEQ", orderReview.getSeq());
                intentReviewEdit.putExtra("STORE_SEQ", orderReview.getStoreId().getSeq());
                intentReviewEdit.putExtra("ORDER_SEQ", orderReview.getOrderInfoId().getSeq());
                intentReviewEdit.putExtra("REVIEW_POINT", orderReview.getPoint());
                intentReviewEdit.putExtra("REVIEW_MSG", orderReview.getMessage());
                reviewList.startActivityForResult(intentReviewEdit, Constants.REQUEST_CODE_EDIT_REVIEW);
                break;
            case R.id.ll_review_image_root:
                orderReview = items.get(Integer.parseInt(v.getTag().toString()));
                Intent intentReviewImageViewer = new Intent(context, ReviewImageViewer.class);
                // The image list is copied into a String array sized to the list and passed as the
                // REVIEW_IMG extra.
                intentReviewImageViewer.putExtra("REVIEW_IMG",
                        orderReview.getAttachImages().getImages().toArray(new String[orderReview.getAttachImages().getImages().size()]));
                reviewList.startActivity(intentReviewImageViewer);
                break;
            // Both the review's store name and the reply's store label open the same store page.
            case R.id.tv_name:
            case R.id.tv_store_name:
                OrderReview or = items.get(Integer.parseInt(v.getTag().toString()));
                Intent intent = new Intent(context, ShopInfo.class);
                intent.putExtra("SEQ", or.getStoreId().getSeq());
                intent.putExtra("NAME", or.getStoreName());
                // NEW_TASK lets startActivity work even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

        }
    }

    /**
     * 등록일시를 경과 시간 또는 날짜 문자열로 변환
     *
     * @param sDate 서버 date string
     */
    private String getDate(String sDate) {
        // Elapsed seconds come from truncating both millisecond values before subtracting, and the
        // first matching band wins: under 60 s, including a timestamp in the future, shows 1
        // minute; under an hour shows whole minutes; under a day whole hours; under a week whole
        // days; otherwise the plain date. For example a review posted 9,000 s ago gives 9000 /
        // 3600 = 2 hours, and one 8 days old shows yyyy-MM-dd.
        String date = "";
        try {
            Date serverDate = simpleDateFormat1.parse(sDate);
            long currentTime = System.currentTimeMillis();
            long serverTime = serverDate.getTime();

            long elapsedTimeInSecond = currentTime / 1000 - serverTime / 1000;

            if (elapsedTimeInSecond < 60) {
                date = "1" + context.getString(R.string.elasped_time_min_ago);
            } else if (elapsedTimeInSecond >= 60 && elapsedTimeInSecond < 60 * 60) {
                date = Long.toString(elapsedTimeInSecond / 60) + context.getString(R.string.elasped_time_min_ago);
            } else if (elapsedTimeInSecond >= 60 * 60 && elapsedTimeInSecond < 60 * 60 * 24) {
                date = Long.toString(elapsedTimeInSecond / 3600) + context.getString(R.string.elasped_time_hour_ago);
            } else if (elapsedTimeInSecond >= 60 * 60 * 24 && elapsedTimeInSecond < 60 * 60 * 24 * 7) {
                date = Long.toString(elapsedTimeInSecond / 86400) + context.getString(R.string.elasped_time_day_ago);
            } else {
                date = simpleDateFormat2.format(serverDate);
            }
        } catch (ParseException e) {
            // An unparsable string yields empty text, and only the exception class is logged.
            date = "";
            Logger.log(Log.ERROR, e.getClass().toString());
        }

        return date;
    }
}
