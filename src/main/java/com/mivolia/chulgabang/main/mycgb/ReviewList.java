/*
 * Shows the user's own reviews in a paged RecyclerView. init calls callReviewList(true), and
 * resultReviewList builds the adapter from the first page. When a page is full it installs a
 * load-more listener that appends a null placeholder row and asks for the next page from
 * offsetMore. A later page removes the placeholder, appends its rows and advances offsetMore,
 * while resultFailReviewList removes the placeholder after an error. Deletion runs
 * alertReviewDelete, callReviewDelete and then resultReviewDelete, which reloads the first page; a
 * RESULT_OK for REQUEST_CODE_EDIT_REVIEW also reloads it. offset, offsetMore and length are
 * inherited fields.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterMyReviewList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.service.ReviewService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 리뷰관리 Activity
 *
 */
public class ReviewList extends BaseAppCompatActivity {

    /**
     * View Field
     */
    private RecyclerView recyclerView;

    /**
     * Data
     */
    private List<OrderReview> rowList;

    /**
     * Adapter
     */
    private AdapterMyReviewList adapterMyReviewList;

    /**
     * Service Field
     */
    private ReviewService reviewService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_list);
        init();
    }

    @Override
    public void init() {
        reviewService = app.getRetrofit().create(ReviewService.class);

        // 1. Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.review_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 2. View
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A vertical linear list with a drawable divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));

        // 3. 데이터 가져오기
        callReviewList(true);
    }

    /*****************************************************************
     Network Request / Response
     *****************************************************************/
    /**
     * 본인의 작성한 리뷰 리스트 가져오기 API 호출
     */
    private void callReviewList(boolean isFirst) {
        showProgress();
        // isFirst picks the start row, e.g. with offset 0 and length 10 the first call asks for
        // rows from 0, and later loads ask from offsetMore, which is 10, then 20.
        Call<ApiResult<List<OrderReview>>> resultCall = reviewService.findByUserId((isFirst) ? offset : offsetMore, length);
        resultCall.enqueue(new Callback<ApiResult<List<OrderReview>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderReview>>> call, Response<ApiResult<List<OrderReview>>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // A successful response is expected to have a body; its inner list is passed
                    // on with the same isFirst flag.
                    resultReviewList(response.body().getResponse(), isFirst);

                } else {
                    SimpleAlertDialog.singleClick(ReviewList.this, getString(R.string.app_server_error_message));
                    // After an error a first load leaves the screen as it was; a later load also
                    // gets its placeholder row removed.
                    resultFailReviewList(isFirst);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderReview>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ReviewList.this, getString(R.string.app_connect_error_message));
                resultFailReviewList(isFirst);
            }
        });
    }

    /**
     * 본인의 작성한 리뷰 리스트 가져오기 API 처리
     */
    private void resultReviewList(List<OrderReview> responseList, boolean isFirst) {
        // A null list leaves the current rows and adapter as they are, but for a later page's
        // loading placeholder, which is removed as on a failure.
        if (responseList != null) {
            if (isFirst) {
                // The response list itself becomes rowList; the adapter and the load-more listener
                // then change it in place.
                rowList = responseList;
                // An empty first page shows the empty-state text instead of the list and builds no
                // new adapter.
                if (responseList.size() > 0) {
                    // 1. 초기 리뷰 리스트 세팅
                    adapterMyReviewList = new AdapterMyReviewList(ReviewList.this, context, rowList, recyclerView);

                    // 2. More 게시물이 있을 경우
                    if (responseList.size() == length) {
                        // A full page means more rows may exist, e.g. offset 0 and length 10
                        // returning 10 rows sets offsetMore to 10. A short page installs no
                        // listener, so no further loads are made.
                        offsetMore = offset + length;
                        adapterMyReviewList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The null row is the loading placeholder. It must be the last
                                // element because the next page's result and the failure path both
                                // remove the last row.
                                rowList.add(null);
                                adapterMyReviewList.notifyDataSetChanged();
                                callReviewList(false);
                            }
                        });
                    }

                    // 3. Recycler View Data 세팅
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.textView).setVisibility(View.GONE);
                    recyclerView.setAdapter(adapterMyReviewList);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                }

            } else {
                // 1. Loading View 삭제
                rowList.remove(rowList.size() - 1);

                // 2. 기존 데이터 뒤에 새로운 데이터 추가
                rowList.addAll(responseList);
                // The list changes twice here (placeholder removed, new rows added), and this
                // notify covers both.
                adapterMyReviewList.notifyDataSetChanged();

                // 3. More 게시물이 있을 경우
                if (responseList.size() == length) {
                    // Only a full page moves offsetMore on by length, e.g. from 10 to 20, and
                    // calls setLoaded; after a short page setLoaded is not called.
                    offsetMore = offsetMore + length;
                    adapterMyReviewList.setLoaded();
                }

                // 4. 새로운 데이터세트 제공
                adapterMyReviewList.notifyDataSetChanged();
            }
        } else {
            // A null list is treated like a failed request.
            resultFailReviewList(isFirst);
        }
    }

    /**
     * 본인의 작성한 리뷰 리스트 가져오기 API 실패 처리
     */
    private void resultFailReviewList(boolean isFirst) {
        if (!isFirst) {
            // Only a trailing null placeholder is removed, so a list without one is untouched. A
            // first load skips this, because rowList may not exist yet.
            if (rowList.get(rowList.size() - 1) == null) {
                rowList.remove(rowList.size() - 1);
                adapterMyReviewList.notifyDataSetChanged();
            }
        }
    }

    /**
     * 리뷰 삭제하기 Dialog
     */
    public void alertReviewDelete(final Long seq) {
        // The second listener only dismisses, so cancelling sends no request.
        SimpleAlertDialog.doubleClick(this, context.getString(R.string.review_delete_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
                callReviewDelete(seq);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
            }
        });
    }

    /**
     * 리뷰 삭제하기 API 호출
     */
    private void callReviewDelete(Long seq) {
        showProgress();
        Call<ApiResult<Boolean>> resultCall = reviewService.delete(seq);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if(response.isSuccessful()) {
                    // Only the Boolean inside a successful response's body decides what happens
                    // next.
                    resultReviewDelete(response.body().getResponse());

                } else {
                    SimpleAlertDialog.singleClick(ReviewList.this, context.getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ReviewList.this, context.getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 리뷰 삭제하기 API 처리
     */
    private void resultReviewDelete(Boolean isSuccess) {
        // A null or false result does nothing and shows no message.
        if (isSuccess != null && isSuccess) {
            SimpleAlertDialog.singleClick(this, context.getString(R.string.review_delete_success_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the confirm, the list is reloaded from the first page so the deleted
                    // review disappears.
                    callReviewList(true);
                }
            });
        }
    }

    /*****************************************************************
     Lifecycle
     *****************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_EDIT_REVIEW:
                if (resultCode == RESULT_OK) {
                    // A successful edit reloads the first page, replacing the current rows and
                    // adapter.
                    callReviewList(true);
                }
                break;

            default:
                break;
        }
    }
}
