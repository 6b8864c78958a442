/*
 * Shows events as rows of subject and date range and opens an event's detail page when its row is
 * tapped. Binding cuts each event's start and end timestamps down to their day part; a tap logs an
 * analytics event through the application and starts EventViewer with the event's title and detail
 * page address.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.mycgb.EventViewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AdapterEventList extends BaseAdapterLoadMore implements View.OnClickListener {

    /**
     * The first format parses incoming timestamps that carry a time of day, and the second formats
     * them back keeping only the day; both are reused on every bind.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private List<Event> items;
    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private MainApplication app;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nlrTextView1;
        public TextView nlrTextView2;

        public ViewHolder(View v) {
            super(v);
            nlrTextView1 = (TextView) v.findViewById(R.id.nlrTextView1);
            nlrTextView2 = (TextView) v.findViewById(R.id.nlrTextView2);
        }
    }
    public AdapterEventList(Activity activity, Context context, List<Event> items, RecyclerView recyclerView) {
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
        // Type 1 marks a real event and 0 a null entry.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_list_row, parent, false);
        // The adapter itself handles row taps, finding the tapped event by the row's layout
        // position in onClick.
        v.setOnClickListener(this);
        return new AdapterEventList.ViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder rh, int position) {
        ViewHolder holder = (ViewHolder) rh;
        Event event = items.get(position);

        // If either timestamp fails to parse, the date stays empty and the row shows a blank date
        // line.
        String date = "";
        try {
            // Start and end days fill the two placeholders of the event_list_text1 string, in that
            // order.
            date = String.format(context.getString(R.string.event_list_text1), simpleDateFormat2.format(simpleDateFormat1.parse(event.getSttime())), simpleDateFormat2.format(simpleDateFormat1.parse(event.getEdtime())));
        } catch (ParseException e) {
            Logger.log(Log.ERROR, e.getClass().toString());
        }
        
        holder.nlrTextView1.setText(event.getSubject());
        holder.nlrTextView2.setText(date);
    }

    @Override
    public void onClick(View view) {
        // The layout position equals the list index because this adapter has no header row.
        int itemPosition = recyclerView.getChildLayoutPosition(view);

        Event event = items.get(itemPosition);

        Bundle bundle = new Bundle();
        // The event's sequence number is logged as item_id under the banner_event name before the
        // viewer opens.
        bundle.putString("item_id", String.valueOf(event.getSeq()));
        app.writeFirebaseLog("banner_event", bundle);

        Intent intent = new Intent(context, EventViewer.class);
        intent.putExtra("TITLE", String.valueOf(event.getSubject()));
        intent.putExtra("CONTENT", event.getDetailPageUrl());
        activity.startActivity(intent);
    }
}
