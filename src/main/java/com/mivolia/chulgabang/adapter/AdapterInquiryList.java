/*
 * Shows inquiry messages as chat bubbles, extending BaseAdapterLoadMore and supplying its
 * basic-item create and bind hooks. Messages from the user use the customer bubble, aligned right
 * with a 50dp left margin. All other messages use the customer-center bubble, aligned left with a
 * 50dp right margin. Null entries in the list are reported as view type 0 and real messages as
 * type 1.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.interaction.Inquiry;

import java.util.List;

public class AdapterInquiryList extends BaseAdapterLoadMore{

    private Activity activity;
    private Context context;
    private List<Inquiry> items;
    private RecyclerView recyclerView;

    private int dip_50 = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ilrTextView2;
        public LinearLayout ilrLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            ilrTextView2 = (TextView)itemView.findViewById(R.id.ilrTextView2);
            ilrLinearLayout = (LinearLayout)itemView.findViewById(R.id.ilrLinearLayout);
        }
    }

    public AdapterInquiryList(Activity activity, Context context, List<Inquiry> items, RecyclerView recyclerView) {

        super(recyclerView);

        this.activity = activity;
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;

        // Computed once here, and it must come after the context assignment above because getPixel
        // reads context.
        dip_50 = getPixel(50);
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: item row, 0: progress row
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {

        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.inquiry_list_row, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(vi);
        return vh;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder)viewHolder;
        Inquiry item = items.get(position);
        Inquiry.From from = item.getFrom();
        // The row's own layout params are edited in place and set back on the row. Both branches
        // set the margins and the gravity, so a recycled row never keeps the other side's
        // alignment.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.ilrLinearLayout.getLayoutParams();

        if(from == Inquiry.From.USER) {
            holder.ilrLinearLayout.setBackgroundResource(R.drawable.talk_customer);
            params.setMargins(dip_50, 0, 0, 0);
            params.gravity = Gravity.RIGHT;
        } else {
            holder.ilrLinearLayout.setBackgroundResource(R.drawable.talk_customercenter);
            params.setMargins(0, 0, dip_50, 0);
            params.gravity = Gravity.LEFT;
        }

        holder.ilrLinearLayout.setLayoutParams(params);
        holder.ilrTextView2.setText(item.getMessage());
    }

    public int getPixel(int dp){
        // Example: at a display density of 2.0, 50dp becomes 100.0 and the cast gives 100 px; any
        // fractional part is dropped by truncation.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return pixels;
    }
}
