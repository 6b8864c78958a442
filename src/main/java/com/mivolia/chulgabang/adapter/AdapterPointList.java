/*
 * Shows point history rows with a message, a reformatted time and an amount, with loading handled
 * by BaseAdapterLoadMore like the other list adapters. Whether the entry is Point.Type.PLUS
 * decides both the enabled state of the amount view and which string template frames the amount.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AdapterPointList extends BaseAdapterLoadMore {
    /**
     * Turns the server's ISO-style time into "yyyy-MM-dd HH:mm", dropping the 'T' separator and
     * the seconds.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private Context context;
    private List<Point> items;

    public AdapterPointList(Context context, List<Point> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get view type 0 and real points type 1.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_list_row, parent, false);
        vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder vh, int pos) {
        ViewHolder holder = (ViewHolder) vh;
        Point point = items.get(pos);
        // This flag drives both the enabled state of the amount view and the choice between the
        // text10 and text11 templates below.
        boolean plus = point.getType() == Point.Type.PLUS;
        String regtime = point.getRegtime();
        // An unparseable time is shown as empty, and the error class is logged.
        try {
            regtime = simpleDateFormat2.format(simpleDateFormat1.parse(regtime));
        } catch (ParseException e) {
            regtime = "";
            Logger.log(Log.ERROR, e.getClass().toString());
        }
        holder.plrTextView1.setText(point.getMessage());
        holder.plrTextView2.setText(regtime);
        holder.plrTextView3.setEnabled(plus);

        // The absolute value is formatted, so the sign only comes from the chosen template; a
        // value of -500 shows 500 inside the text11 template.
        String price = String.format(context.getString(plus == true ? R.string.point_list_text10 : R.string.point_list_text11), NumberFormat.getNumberFormat(String.valueOf(Math.abs(point.getValue()))));
        holder.plrTextView3.setText(price);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView plrTextView1;
        public TextView plrTextView2;
        public TextView plrTextView3;

        public ViewHolder(View itemView) {
            super(itemView);
            plrTextView1 = (TextView) itemView.findViewById(R.id.plrTextView1);
            plrTextView2 = (TextView) itemView.findViewById(R.id.plrTextView2);
            plrTextView3 = (TextView) itemView.findViewById(R.id.plrTextView3);
        }
    }
}
