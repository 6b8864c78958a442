/*
 * Shows a list of saved addresses as rows, one row per Address, and passes the tapped row's
 * address text back to the LocationDirectSearch screen through selectHistoryList. Every position
 * uses the same row layout. The first row shows a top decoration image and the last row shows a
 * bottom one, so in a one-item list the single row shows both.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.user.Address;
import com.mivolia.chulgabang.main.home.LocationDirectSearch;

import java.util.List;

public class AdapterAddressList extends RecyclerView.Adapter {

    private Context context;
    private List<Address> items;
    private LocationDirectSearch locationDirectSearch;

    private static final int VIEW_BUTTON = 0;
    private static final int VIEW_ITEM = 1;

    public AdapterAddressList(LocationDirectSearch locationDirectSearch, Context context, List<Address> items) {
        this.locationDirectSearch = locationDirectSearch;
        this.context = context;
        this.items = items;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layerRoot;
        TextView tvAddress;
        ImageView layerTop, layerBottom;

        public ContentViewHolder(View view) {
            super(view);
            layerRoot = (RelativeLayout) view.findViewById(R.id.layerRoot);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            layerTop = (ImageView) view.findViewById(R.id.layer_top);
            layerBottom = (ImageView) view.findViewById(R.id.layer_bottom);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_row, parent, false);
        return new ContentViewHolder(v);

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from a null list.
        return items != null ? items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Address address = items.get(position);
        ContentViewHolder v = (ContentViewHolder) holder;

        v.tvAddress.setText(address.getAddress());

        // Both images are set on every bind, because recycled holders keep whatever visibility
        // they had at their last position. With three items, only position 0 shows the top image
        // and only position 2 shows the bottom one.
        v.layerTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        v.layerBottom.setVisibility(position == items.size()-1 ? View.VISIBLE : View.GONE);

        v.layerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is captured as final when the row is bound, so the click reports the
                // text that was bound to this row.
                locationDirectSearch.selectHistoryList(address.getAddress());
            }
        });
    }
}
