/*
 * Shows the user's point balance from preferences and a paged list of point entries fetched
 * through PointService. Each callPointList request asks for one page of length rows. The first
 * page builds AdapterPointList over rowList, and only a full page attaches a load-more listener.
 * Each later page replaces the null placeholder row that marks loading, appends its rows and
 * advances offsetMore. Failures show an alert and drop the placeholder if a load-more was pending;
 * an empty first page shows textView4 instead of the list.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterPointList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.service.PointService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointList extends BaseAppCompatActivity {

    private TextView textView1;
    private TextView textView3;
    private TextView textView4;
    private LinearLayout linearLayout2;
    private RecyclerView recyclerView;

    private PointService pointService;
    /**
     * Shared with the adapter. Load-more appends a null placeholder to it, and resultPointList and
     * resultFailPointList remove that placeholder again.
     */
    private List<Point> rowList;
    private AdapterPointList adapterPointList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_list);

        init();
    }

    @Override
    public void init() {
        pointService = app.getRetrofit().create(PointService.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.point_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The balance is read from USER_POINT in preferences, with 0 when the key is absent, not
        // from the list request.
        textView1.setText(String.format(getString(R.string.point_list_text3),
                NumberFormat.getNumberFormat(String.valueOf(sharedPreferences.getInt("USER_POINT",0)))));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));

        callPointList(true);
    }

    /**
     * Toggles the info panel; the selected state of textView3 tracks whether linearLayout2 is
     * shown.
     */
    public void goPointInfo(View view) {
        textView3.setSelected(!textView3.isSelected());
        linearLayout2.setVisibility(textView3.isSelected()? View.VISIBLE: View.GONE);
    }

    private void callPointList(final boolean isFirst) {

        showProgress();

        // offset, offsetMore and length are inherited fields. The first request uses offset and
        // later requests use offsetMore.
        Call<ApiResult<List<Point>>> call = pointService.findAll(isFirst? offset: offsetMore, length);

        call.enqueue(new Callback<ApiResult<List<Point>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Point>>> call, Response<ApiResult<List<Point>>> response) {

                dismissProgress();

                if (response.isSuccessful()) {
                    resultPointList(isFirst, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(PointList.this, getString(R.string.app_server_error_message));
                    resultFailPointList(isFirst);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Point>>> call, Throwable t) {

                dismissProgress();

                SimpleAlertDialog.singleClick(PointList.this, getString(R.string.app_connect_error_message));
                resultFailPointList(isFirst);
            }
        });
    }

    private void resultPointList(boolean isFirst, List<Point> pointList) {

        if(pointList!=null) {
            if (isFirst) {
                // rowList becomes the returned list itself, so the adapter and later appends work
                // on one and the same list.
                rowList = pointList;

                findViewById(R.id.coordinatorLayout).setVisibility(View.VISIBLE);

                if (pointList.size() > 0) {
                    adapterPointList = new AdapterPointList(context, rowList, recyclerView);

                    // A full page means more rows may exist. With length 20 and offset 0,
                    // offsetMore becomes 20 for the next request. A shorter first page never
                    // attaches the listener.
                    if (pointList.size() == length) {
                        offsetMore = offset + length;

                        adapterPointList.setOnLoadMoreListener(
                                new BaseAdapterLoadMore.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // The null entry is the loading row. It must be the last
                                        // element, because both result handlers remove the final
                                        // element.
                                        rowList.add(null);
                                        adapterPointList.notifyDataSetChanged();
                                        callPointList(false);
                                    }
                                }
                        );
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.textView4).setVisibility(View.GONE);
                    recyclerView.setAdapter(adapterPointList);

                } else {
                    LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
                    // With no rows, the scroll flags are cleared so linearLayout1 no longer
                    // collapses with the app bar over an empty screen.
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) linearLayout1.getLayoutParams();
                    params.setScrollFlags(0);
                    linearLayout1.setLayoutParams(params);

                    recyclerView.setVisibility(View.GONE);
                    textView4.setVisibility(View.VISIBLE);
                }
            } else {
                // drop the loading placeholder
                rowList.remove(rowList.size() - 1);

                rowList.addAll(pointList);
                adapterPointList.notifyDataSetChanged();

                // Continuing the example, a second full page moves offsetMore from 20 to 40 and
                // calls setLoaded. A shorter page skips both and leaves offsetMore unchanged.
                if (pointList.size() == length) {
                    offsetMore += length;

                    adapterPointList.setLoaded();
                }

                adapterPointList.notifyDataSetChanged();
            }
        } else {
            // A null list in the body is handled like a failed load.
            resultFailPointList(isFirst);
        }
    }

    /**
     * Only a pending load-more leaves a trailing null; a failed first load leaves the screen as it
     * was.
     */
    private void resultFailPointList(boolean isFirst) {

        if (!isFirst && rowList.get(rowList.size() - 1) == null) {
            rowList.remove(rowList.size() - 1);
            adapterPointList.notifyDataSetChanged();
        }
    }
}
