/*
 * Lists notices in a load-more RecyclerView, each row showing a title and its registration date
 * reduced to yyyy-MM-dd. A single click listener on each whole row finds the notice by that row's
 * layout position in the supplied items and opens NoticeViewer with its title and content.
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
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.interaction.Notice;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.mycgb.NoticeViewer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AdapterNoticeList extends BaseAdapterLoadMore implements View.OnClickListener {
    private Activity activity;
    private Context context;
    private List<Notice> items;
    private RecyclerView recyclerView;

    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public AdapterNoticeList(Activity activity, Context context, List<Notice> items, RecyclerView recyclerView) {
        super(recyclerView);

        this.activity = activity;
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nlrTextView1;
        public TextView nlrTextView2;

        public ViewHolder(View view) {
            super(view);

            nlrTextView1 = view.findViewById(R.id.nlrTextView1);
            nlrTextView2 = view.findViewById(R.id.nlrTextView2);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report type 0 and real notices type 1; onBindBasicItemView assumes a
        // non-null entry at its position.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_row, parent, false);
        // The listener is set once when the row is created, because the position is resolved at
        // click time rather than stored in a tag.
        v.setOnClickListener(this);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        Notice notice = items.get(position);

        String date = notice.getRegtime();

        try {
            // The server timestamp is parsed and only the date part kept; a string that fails to
            // parse shows an empty date and logs just the exception class.
            date = simpleDateFormat2.format(simpleDateFormat1.parse(date));
        } catch (ParseException e) {
            date = "";
            Logger.log(Log.ERROR, e.getClass().toString());
        }

        holder.nlrTextView1.setText(notice.getTitle());
        holder.nlrTextView2.setText(date);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the clicked row itself, so it follows the current layout rather
        // than the position at bind time.
        int pos = recyclerView.getChildLayoutPosition(v);
        // A row being laid out or removed has no position.
        if (pos == RecyclerView.NO_POSITION) return;
        Notice item = items.get(pos);
        Intent intent = new Intent(context, NoticeViewer.class);
        intent.putExtra("TITLE", String.valueOf(item.getTitle()));
        intent.putExtra("CONTENT", item.getContent());
        activity.startActivity(intent);
    }
}
