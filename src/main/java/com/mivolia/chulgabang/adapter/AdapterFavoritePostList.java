/*
 * Binds a list of saved favorite posts to rows of R.layout.favorite_row and sends row actions to
 * the OrderUserInfo passed in. Each bound row shows the post's full legacy address and shows the
 * base-address button only for the represent entry. Each row also wires three handlers: a row tap
 * selects the post, the delete button removes it by seq, and checking the box makes that entry the
 * represent one through editFavoritePost. The items list is kept by reference, so the caller
 * changes rows by changing that list and notifying the adapter.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.main.home.OrderUserInfo;

import java.util.List;

public class AdapterFavoritePostList extends RecyclerView.Adapter{

    /**
     * This is the only view type: getItemViewType returns it for every position, and
     * onCreateViewHolder inflates the same row whatever type it receives.
     */
    private static final int VIEW_ITEM = 1;

    private OrderUserInfo orderUserInfo;
    private Context context;
    private List<FavoritePost> items;

    public static class ContentViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layerRoot;
        Button btBaseAddress;
        AppCompatCheckBox cbRepresent;
        TextView tvFullLegacyAddress;
        ImageButton ibDelete;

        public ContentViewHolder(View itemView) {
            super(itemView);

            layerRoot = (LinearLayout)itemView.findViewById(R.id.layerRoot);
            btBaseAddress = (Button)itemView.findViewById(R.id.btBaseAddress);
            cbRepresent = (AppCompatCheckBox)itemView.findViewById(R.id.cbRepresent);
            tvFullLegacyAddress = (TextView)itemView.findViewById(R.id.tvFullLegacyAddress);
            ibDelete = (ImageButton)itemView.findViewById(R.id.ibDelete);
        }
    }

    public AdapterFavoritePostList(OrderUserInfo orderUserInfo, Context context, List<FavoritePost> items) {
        this.orderUserInfo = orderUserInfo;
        this.context = context;
        this.items = items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_row, parent, false);
        return new ContentViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound until a list is supplied.
        return items != null ? items.size() : 0;
    }
    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Declared final so the anonymous listeners below act on the item bound at this moment; a
        // recycled holder gets new listeners on its next bind.
        final FavoritePost favoritePost = items.get(position);
        final ContentViewHolder content = (ContentViewHolder)holder;

        content.tvFullLegacyAddress.setText(favoritePost.getPost().getFullLegacyAddress());
        // GONE rather than INVISIBLE, so rows that are not the represent entry do not keep the
        // button's space.
        content.btBaseAddress.setVisibility(favoritePost.isRepresent() ? View.VISIBLE : View.GONE);
        // The previous item's listener is removed first, so setting the box fires none.
        content.cbRepresent.setOnCheckedChangeListener(null);
        content.cbRepresent.setChecked(favoritePost.isRepresent());

        // 리스트 선택 이벤트
        content.layerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderUserInfo.selectFavoritePost(favoritePost.getPost());
            }
        });

        // 삭제 이벤트
        content.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderUserInfo.removeFavoritePost(favoritePost.getSeq());
            }
        });

        // 대표 설정 이벤트
        content.cbRepresent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-checking in the else branch fires this same listener again with isChecked
                // true, so an attempt to uncheck also ends in editFavoritePost for this seq and
                // leaves the box checked.
                if(isChecked) {
                    orderUserInfo.editFavoritePost(favoritePost.getSeq());
                } else {
                    // 대표 주소를 해제하려면 대표로 설정된 다른 주소를 설정해줘야한다.
                    content.cbRepresent.setChecked(true);
                }
            }
        });
    }
}
