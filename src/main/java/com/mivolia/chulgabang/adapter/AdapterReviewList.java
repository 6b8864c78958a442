/*
 * A load-more review list adapter: the RecyclerView goes to BaseAdapterLoadMore, and rows are
 * created and bound through its basic-item hooks. Each review row shows the writer, rating,
 * relative date, message, first attached image and the store's reply. The adapter is the one click
 * listener for the image area and the buttons. Each of those views carries its row position as a
 * tag, so onClick can find the review. Report opens DialogReviewReport with the review's seq, and
 * the image area opens ReviewImageViewer with all of the review's image paths.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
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
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.custom.DialogReviewReport;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.ReviewImageViewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterReviewList extends BaseAdapterLoadMore implements View.OnClickListener{

    private Context context;
    private Activity activity;
    private List<OrderReview> items;
    /**
     * Server timestamps are parsed with this pattern in the device's default time zone. The second
     * format shows dates older than a week.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    public AdapterReviewList(Activity activity, Context context, List<OrderReview> items, RecyclerView recyclerView){
        super(recyclerView);
        this.activity = activity;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(items != null) {
            size = items.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets view type 0 and a real review gets 1, so the two kinds can be told
        // apart per position.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The review at this position is dereferenced at once, so it must be non-null.
        OrderReview orderReview = items.get(position);

        viewHolder.tvName.setText(orderReview.getWriter());
        viewHolder.rbRating.setRating(orderReview.getPoint());
        viewHolder.tvRegDate.setText(getDate(orderReview.getRegtime()));
        viewHolder.tvMessage.setText(orderReview.getMessage());
        // Only a null attachment object hides the image area. When it is present, get(0) expects
        // at least one image path.
        if(orderReview.getAttachImages() == null) {
            viewHolder.ivReviewImage.setVisibility(View.GONE);
            viewHolder.llReviewImageRoot.setVisibility(View.GONE);
        }else {
            String imagePath = orderReview.getAttachImages().getImages().get(0);
            // The position is stored as the tag on every bind, because recycled rows move to new
            // positions and onClick reads the tag back.
            viewHolder.llReviewImageRoot.setTag(position);
            viewHolder.llReviewImageRoot.setOnClickListener(this);
            viewHolder.llReviewImageRoot.setVisibility(View.VISIBLE);
            viewHolder.ivReviewImage.setVisibility(View.VISIBLE);
            // Glide shows loading_image until the first attached image has loaded.
            Glide.with(context).load(imagePath).placeholder(R.drawable.loading_image).into(viewHolder.ivReviewImage);
        }

        // The reply block is shown only when the reply message is non-empty. Otherwise it is
        // hidden again, since the row may be recycled.
        if(!ObjectUtils.isEmpty(orderReview.getReplyMessage())) {
            viewHolder.llReplyRoot.setVisibility(View.VISIBLE);
            viewHolder.tvStoreName.setText(orderReview.getStoreName());
            viewHolder.tvReplyDate.setText(getDate(orderReview.getReplytime()));
            viewHolder.tvReplyMessage.setText(orderReview.getReplyMessage());
        }else {
            viewHolder.llReplyRoot.setVisibility(View.GONE);
        }

        // The edit/delete area and the divider are hidden and Report is shown. Edit and Delete
        // still get a tag and this listener.
        viewHolder.llButtonRoot.setVisibility(View.GONE);
        viewHolder.vDivider.setVisibility(View.GONE);
        viewHolder.btReport.setVisibility(View.VISIBLE);
        viewHolder.btEdit.setTag(position);
        viewHolder.btDelete.setTag(position);
        viewHolder.btReport.setTag(position);
        viewHolder.btEdit.setOnClickListener(this);
        viewHolder.btDelete.setOnClickListener(this);
        viewHolder.btReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are sent on by view id. Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.bt_report: {
                // The tag is parsed back into the row position, and the review's seq is passed to
                // the dialog as a string.
                DialogReviewReport dialogReviewReport = new DialogReviewReport(activity, String.valueOf(items.get(Integer.parseInt(v.getTag().toString())).getSeq()));
                dialogReviewReport.show();
                break;
            }
            case R.id.ll_review_image_root: {
                OrderReview orderReview = items.get(Integer.parseInt(v.getTag().toString()));
                Intent intent = new Intent(context, ReviewImageViewer.class);
                // Every attached image path, not just the first one shown in the row, is copied
                // into a String array under "REVIEW_IMG".
                intent.putExtra("REVIEW_IMG",orderReview.getAttachImages().getImages().toArray(new String[orderReview.getAttachImages().getImages().size()]));
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Turns a server timestamp into a relative label. For example, 30s gives "1" plus the minutes
     * string, 150s gives 2 minutes, 7200s gives 2 hours and 3 days gives 3 days, while 7 days or
     * more gives yyyy-MM-dd. A parse failure is logged, and the empty string is returned.
     */
    private String getDate(String regdate) {
        String timeStr = "";
        try {
            Date serverDate = simpleDateFormat1.parse(regdate);
            long time = System.currentTimeMillis();
            long serverTime = serverDate.getTime();

            // Each time is cut to whole seconds before subtracting. A timestamp in the future
            // gives a negative value, which falls into the under-60 branch and shows 1 minute.
            long elapsedSeconds = time / 1000 - serverTime / 1000;
            if(elapsedSeconds < 60) {
                timeStr = 1 + context.getString(R.string.elasped_time_min_ago);
            }else if(elapsedSeconds >= 60 && elapsedSeconds < 60 * 60) {
                timeStr = Long.toString(elapsedSeconds / 60) + context.getString(R.string.elasped_time_min_ago);
            }else if(elapsedSeconds >= 60 * 60 && elapsedSeconds < 60 * 60 * 24){
                timeStr = Long.toString(elapsedSeconds / (60 * 60)) + context.getString(R.string.elasped_time_hour_ago);
            }else if(elapsedSeconds >= 60 * 60 * 24 && elapsedSeconds < 60 * 60 * 24 * 7) {
                timeStr = Long.toString(elapsedSeconds / (60 * 60 * 24)) + context.getString(R.string.elasped_time_day_ago);
            }else {
                timeStr = simpleDateFormat2.format(serverDate);
            }

        }catch (ParseException e) {
            Logger.log(Log.ERROR, e.getClass().toString());
        }

        return timeStr;
    }

    /**
     * Holds references to every child of a review row, looked up once when the row is inflated.
     */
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
            tvName = (TextView)view.findViewById(R.id.tv_name);
            tvRegDate = (TextView)view.findViewById(R.id.tv_reg_date);
            tvMessage = (TextView)view.findViewById(R.id.tv_message);
            tvStoreName = (TextView)view.findViewById(R.id.tv_store_name);
            tvReplyDate = (TextView)view.findViewById(R.id.tv_reply_date);
            tvReplyMessage = (TextView)view.findViewById(R.id.tv_reply_message);
            rbRating = (RatingBar)view.findViewById(R.id.rb_rating);
            ivReviewImage = (ImageView)view.findViewById(R.id.iv_review_image);
            llReviewImageRoot = (LinearLayout)view.findViewById(R.id.ll_review_image_root);

            llReplyRoot = (LinearLayout)view.findViewById(R.id.ll_reply_root);
            llButtonRoot = (LinearLayout)view.findViewById(R.id.ll_button_root);
            btEdit = (Button)view.findViewById(R.id.bt_edit);
            btDelete = (Button)view.findViewById(R.id.bt_delete);
            btReport = (Button)view.findViewById(R.id.bt_report);
            vDivider = view.findViewById(R.id.v_divider);
        }
    }
}
