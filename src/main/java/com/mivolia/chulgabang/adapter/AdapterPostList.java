/*
 * Shows postal address search results under a fixed header row, so every item index is shifted by
 * one against the adapter position. Each result's button carries its Post as a tag. Tapping it
 * sets the Post's selected legacy address and passes the Post to LocationSearch.setPost.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.main.home.LocationSearch;

import java.util.List;

public class AdapterPostList extends BaseAdapterLoadMore implements View.OnClickListener {
    private Context context;
    private List<Post> items;
    private LocationSearch locationSearch;

    public AdapterPostList(LocationSearch locationSearch, Context context, List<Post> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.locationSearch = locationSearch;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; a null list gives zero rows, so no header either.
        return items != null ? items.size() + 1 : 0;
    }

    // 2 = header, 1 = item, 0 = progress
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (2); otherwise the item one place earlier decides: position 3
        // reads items.get(2), giving 1 when it is non-null and 0 when it is null.
        return position == 0 ? 2 : (items.get(position - 1) != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // The header and result rows share one ViewHolder class, but only type 1 rows are bound,
        // so the header's fields are never read.
        if(viewType == 2)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_header, parent, false);
            vh = new ViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_row, parent, false);
            vh = new ViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder vh, int pos) {
        if(vh.getItemViewType() == 1)
        {
            ViewHolder holder = (ViewHolder) vh;
            // pos is shifted by one to skip the header, matching getItemViewType.
            Post post = items.get(pos - 1);
            String buildingName = post.getBuildingName();
            List<String> relatiedLegacyPostAddressList = post.getRelatiedLegacyPostAddressList();
            // The first related legacy address is preferred; without any, the Post's currently
            // selected legacy address is shown.
            if(relatiedLegacyPostAddressList != null && relatiedLegacyPostAddressList.size() > 0)
            {
                holder.rplrTextView1.setText(relatiedLegacyPostAddressList.get(0));
            }
            else
            {
                holder.rplrTextView1.setText(post.getSelectedLegacyPostAddress());
            }
            // The building name is appended after a space only when it is not empty.
            holder.rplrTextView2.setText(post.getPostAddress() + (ObjectUtils.isEmpty(buildingName) == false ? (" " + buildingName) : ""));
            // The button's tag carries the Post for onClick; the listener is set again on each
            // bind because holders are recycled.
            holder.rplrButton.setTag(post);
            holder.rplrButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Post post = (Post) v.getTag();
        // The selected legacy address is replaced with the Post's representative one before the
        // Post is handed to LocationSearch.
        post.setSelectedLegacyPostAddress(post.representLagacyPostAddress());
        locationSearch.setPost(post);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rplrTextView1;
        public TextView rplrTextView2;
        public Button rplrButton;

        public ViewHolder(View itemView) {
            super(itemView);
            rplrTextView1 = (TextView) itemView.findViewById(R.id.rplrTextView1);
            rplrTextView2 = (TextView) itemView.findViewById(R.id.rplrTextView2);
            rplrButton = (Button) itemView.findViewById(R.id.rplrButton);
        }
    }
}
