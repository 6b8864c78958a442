package com.mivolia.chulgabang.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolia.chulgabang.R;

/**
 * A list that asks for its next page when it is scrolled to its end. A null item is the loading
 * row (view type 0), which this class inflates itself; every other view type goes to the subclass.
 * After onLoadMore no further page is asked for until setLoaded() is called.
 */
public abstract class BaseAdapterLoadMore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public BaseAdapterLoadMore(RecyclerView recyclerView) {
        // The layout manager is set before the adapter, so it is known here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A list given a new adapter keeps the old one's listener: only the adapter shown asks.
                if (!loading && onLoadMoreListener != null && recyclerView.getAdapter() == BaseAdapterLoadMore.this
                        && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            return new RecyclerView.ViewHolder(v) {};
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != 0) {
            onBindBasicItemView(holder, position);
        }
    }
}
