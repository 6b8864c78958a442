/*
 * Shows a store's reviews in a paged list and, when the server reports an order the user may still
 * review, shows the panel for writing one. A load runs in two steps. First the writeability query
 * sets orderSeq and the panel, then the first page of reviews is fetched. A full page arms a
 * load-more listener that fetches further pages into the same rowList. The hosting activity must
 * be a ShopInfo, which is told about each saved review; a save in ReviewWrite that returns
 * RESULT_OK starts the two-step load again.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterReviewList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.service.OrderInfoService;
import com.mivolia.chulgabang.network.service.ReviewService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewListFragment extends BaseFragment {

    /**
     * Store whose reviews are listed; read from the arguments in init and sent to both queries and
     * to ReviewWrite.
     */
    private long storeSeq = 0L;
    /**
     * Order the user may review, as last reported by the writeability query; 0 means there is
     * none.
     */
    private long orderSeq = 0L;
    private LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private ShopInfo shopInfo;
    private AdapterReviewList adapterReviewList;
    /**
     * Rows handed to the adapter; later pages are appended here, and a trailing null stands for a
     * page still loading.
     */
    private List<OrderReview> rowList;
    private OrderInfoService orderInfoService;
    private ReviewService reviewService;

    /**
     * initStart decides whether init loads the list at once; when it is false, loading waits for an
     * outside loadList call.
     */
    public static ReviewListFragment newInstance(long storeSeq, boolean initStart) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle b = new Bundle();
        b.putLong("storeSeq", storeSeq);
        b.putBoolean("flag", initStart);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.review_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page restored with ShopInfo comes before the store is loaded again; ShopInfo sets it up
        // once the store has arrived.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    public void onClick(View v) {
        // Sends orderSeq as last set by resultReviewWriteable; the same request code is checked in
        // onActivityResult.
        startActivityForResult(new Intent(context, ReviewWrite.class).putExtra("SEQ", storeSeq)
                .putExtra("ORDER_SEQ", orderSeq), Constants.REQUEST_CODE_REVIEW);
    }

    @Override
    public void init() {
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);
        reviewService = app.getRetrofit().create(ReviewService.class);
        Bundle bundle = getArguments();
        boolean initStart = bundle.getBoolean("flag");
        storeSeq = bundle.getLong("storeSeq");

        // The cast throws at once if the hosting activity is not a ShopInfo; shopInfo is used
        // later to raise the review count.
        shopInfo = (ShopInfo) activity;
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));
        view.findViewById(R.id.button).setOnClickListener(this);

        if (initStart) loadList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one used in onClick. After a saved review the used order is
        // cleared and the panel hidden, then writeability is queried again, which also reloads the
        // list from the first page.
        if (requestCode == Constants.REQUEST_CODE_REVIEW && resultCode == Activity.RESULT_OK) {
            shopInfo.addReviewCount();
            orderSeq = 0L;
            linearLayout.setVisibility(View.GONE);
            callReviewWriteable(storeSeq);
        }
    }

    public void loadList() {
        // A non-null adapter means a non-empty first page is already shown, so repeated calls do
        // nothing. After an empty first page or a failed load the adapter stays null, and a later
        // call loads again.
        if (adapterReviewList == null) {
            callReviewWriteable(storeSeq);
        }
    }

    // 리뷰작성가능 여부를 조회한다
    private void callReviewWriteable(long storeSeq) {
        showProgress();
        Call<ApiResult<Long>> resultCall = orderInfoService.findOneByStoreReviewWriteable(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Long>>() {
            @Override
            public void onResponse(Call<ApiResult<Long>> call, Response<ApiResult<Long>> response) {
                dismissProgress();
                // The body's response is the reviewable order seq, or null.
                if (response.isSuccessful()) resultReviewWriteable(response.body().getResponse());
                else SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
            }

            @Override
            public void onFailure(Call<ApiResult<Long>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    // 리뷰작성가능 여부를 처리한다
    private void resultReviewWriteable(Long orderSeq) {
        // A null answer leaves the previous orderSeq and panel state as they were, while a
        // non-null 0 hides the panel.
        if (orderSeq != null) {
            this.orderSeq = orderSeq;
            linearLayout.setVisibility((orderSeq != 0) ? View.VISIBLE : View.GONE);
        }
        // The first page loads whatever the answer was, so a reload after a saved review replaces
        // the old rows.
        callReviewList(storeSeq, true);
    }

    // 리뷰목록을 조회한다
    private void callReviewList(long storeSeq, boolean isFirst) {
        showProgress();
        // The first page starts at offset and later ones at offsetMore; each asks for length rows.
        Call<ApiResult<List<OrderReview>>> resultCall =
                reviewService.findByStoreId(storeSeq, isFirst ? offset : offsetMore, length);
        resultCall.enqueue(new Callback<ApiResult<List<OrderReview>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderReview>>> call, Response<ApiResult<List<OrderReview>>> response) {
                dismissProgress();
                if (response.isSuccessful()) resultReviewList(response.body().getResponse(), isFirst);
                else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                    // Lets a failed later page drop its placeholder row.
                    resultFailReviewList(isFirst);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderReview>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
                resultFailReviewList(isFirst);
            }
        });
    }

    // 리뷰목록 조회결과를 처리한다
    private void resultReviewList(List<OrderReview> orderReviews, boolean isFirst) {
        if (orderReviews != null) {
            if (isFirst) {
                rowList = orderReviews;
                if (orderReviews.size() > 0) {
                    adapterReviewList = new AdapterReviewList(activity, context, rowList, recyclerView);
                    // Only a full page arms paging. With offset 0 and length 10, ten rows set
                    // offsetMore to 10 and add the listener, while seven rows leave it off.
                    if (orderReviews.size() == length) {
                        offsetMore = offset + length;
                        adapterReviewList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The null row marks the pending page and is removed when that
                                // page succeeds or fails.
                                rowList.add(null);
                                adapterReviewList.notifyDataSetChanged();
                                callReviewList(storeSeq, false);
                            }
                        });
                    }
                    recyclerView.setAdapter(adapterReviewList);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The scroll view is what shows when there are no reviews; it and the list are
                    // always toggled opposite ways.
                    view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
                }
            } else {
                // Drops the null placeholder added by onLoadMore before the new rows are appended.
                rowList.remove(rowList.size() - 1);
                rowList.addAll(orderReviews);
                adapterReviewList.notifyDataSetChanged();
                // Each further full page moves offsetMore on by length, e.g. from 10 to 20, and
                // calls setLoaded; a short page leaves both untouched.
                if (orderReviews.size() == length) {
                    offsetMore += length;
                    adapterReviewList.setLoaded();
                }
                adapterReviewList.notifyDataSetChanged();
            }
        }
    }

    // 리뷰목록 실패 결과를 처리한다
    private void resultFailReviewList(boolean isFirst) {
        // Only a later page adds the placeholder, so a failed first page leaves the rows alone;
        // the null check keeps a real row from being removed.
        if (!isFirst && rowList.get(rowList.size() - 1) == null) {
            rowList.remove(rowList.size() - 1);
            adapterReviewList.notifyDataSetChanged();
        }
    }
}
