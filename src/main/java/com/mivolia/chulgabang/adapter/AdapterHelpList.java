/*
 * Shows help entries as expandable rows: the title is always visible, while the HTML-rendered
 * content and a divider appear only when the entry's expanded flag is set. The adapter itself is
 * the click listener for every row. Each row carries its Help item as a tag, and a click flips
 * that item's flag and rebinds the whole list.
 */
package com.mivolia.chulgabang.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.interaction.Help;

import java.util.List;

public class AdapterHelpList extends RecyclerView.Adapter implements View.OnClickListener{

    private List<Help> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView hlrTextView1, hlrTextView2;
        public ImageView hlrImageView;
        public LinearLayout hlrLinearLayout;
        public View hlrView;

        public ViewHolder(View itemView) {
            super(itemView);

            hlrTextView1 = (TextView)itemView.findViewById(R.id.hlrTextView1);
            hlrTextView2 = (TextView)itemView.findViewById(R.id.hlrTextView2);
            hlrImageView = (ImageView)itemView.findViewById(R.id.hlrImageView);
            hlrLinearLayout = (LinearLayout)itemView.findViewById(R.id.hlrLinearLayout);
            hlrView = itemView.findViewById(R.id.hlrView);

        }
    }

    public AdapterHelpList(List<Help> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_list_row, parent, false);
        return new ViewHolder(vi);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder)viewHolder;

        Help item = items.get(position);

        holder.hlrTextView1.setText(item.getTitle());
        // The content is parsed as HTML on each bind, so markup in the text renders as styled text
        // rather than as raw tags.
        holder.hlrTextView2.setText(Html.fromHtml(item.getContent()));
        // The image's selected state follows the expanded flag on every bind, so a recycled row
        // does not keep another item's state.
        holder.hlrImageView.setSelected(item.isExpanded());
        holder.hlrView.setVisibility(item.isExpanded()? View.VISIBLE : View.GONE);
        holder.hlrTextView2.setVisibility(item.isExpanded()? View.VISIBLE : View.GONE);
        holder.hlrLinearLayout.setOnClickListener(this);
        // The tag must be reset on each bind because recycled layouts are shared; onClick reads it
        // to find which item to toggle.
        holder.hlrLinearLayout.setTag(item);
    }

    @Override
    public void onClick(View view) {
        Help item = (Help) view.getTag();
        item.setExpanded(!item.isExpanded());

        // The flag lives on the Help object, so a full refresh is what redraws the row with its
        // new state.
        notifyDataSetChanged();
    }
}
