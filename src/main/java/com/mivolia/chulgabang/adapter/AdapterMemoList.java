/*
 * Shows saved memos as rows of R.layout.memo_row and forwards taps to the MemoRequest passed in.
 * Tapping a row hands the memo's text to selectMemoAfterFinish, while the delete button sends the
 * memo's id to removeMemo. The adapter never changes the list itself, so the caller updates it and
 * refreshes the view.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.Memo;
import com.mivolia.chulgabang.main.home.MemoRequest;

import java.util.List;

public class AdapterMemoList extends RecyclerView.Adapter {

    private static final int VIEW_BUTTON = 0;
    private static final int VIEW_ITEM = 1;

    private MemoRequest memoRequest;
    private Context context;
    private List<Memo> items;

    public static class ContentViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layerRoot;
        TextView tvMemo;
        ImageButton ibDelete;

        public ContentViewHolder(View itemView) {
            super(itemView);

            layerRoot = (LinearLayout)itemView.findViewById(R.id.layerRoot);
            tvMemo = (TextView)itemView.findViewById(R.id.tvMemo);
            ibDelete = (ImageButton)itemView.findViewById(R.id.ibDelete);
        }
    }

    public AdapterMemoList(MemoRequest memoRequest, Context context, List<Memo> items) {
        this.memoRequest = memoRequest;
        this.context = context;
        this.items = items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_row, parent, false);
        return new ContentViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Every position reports VIEW_ITEM, and onCreateViewHolder ignores viewType, so all rows
        // share one layout.
        return VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Declared final so the two listeners created below capture the memo for this bind. A
        // recycled holder's listeners are replaced on its next bind, which keeps taps matched to
        // the memo on screen.
        final Memo memo = items.get(position);
        ContentViewHolder content = (ContentViewHolder)holder;
        content.tvMemo.setText(memo.getMemo());

        // 리스트 선택 이벤트
        content.layerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection passes the memo's text, not its id, while deletion below passes the
                // id.
                memoRequest.selectMemoAfterFinish(memo.getMemo());
            }
        });

        // 삭제 이벤트
        content.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoRequest.removeMemo(memo.getId());
            }
        });
    }
}
