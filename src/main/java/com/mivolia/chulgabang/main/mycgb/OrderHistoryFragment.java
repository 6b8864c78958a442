/*
 * Lists one kind of order, either app orders for tabIndex 0 or call orders otherwise, with
 * pull-to-refresh. adapterOrderInfoList doubles as a loaded marker: it stays null until a
 * non-empty result is shown, and refreshList resets it to null. loadList therefore fetches on the
 * first call and later only when the tab's refresh flag is set. Results go to the RecyclerView, or
 * the empty view in nestedScrollView is shown.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterOrderInfoList;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.OrderInfoService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends BaseFragment {
    private OrderInfoService orderInfoService;

    /**
     * Read from the arguments in init. It chooses both the endpoint and which refresh flag key
     * applies.
     */
    private int tabIndex = 0;

    private SwipeRefreshLayout swipeLayer;
    private RecyclerView recyclerView;

    /**
     * An empty result leaves this null, so the next loadList fetches again.
     */
    private AdapterOrderInfoList adapterOrderInfoList;

    /**
     * tabIndex 0 fetches app orders and any other value fetches call orders. initStart true loads
     * the list as soon as init runs.
     */
    public static OrderHistoryFragment newInstance(int tabIndex, boolean initStart) {
        OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", tabIndex);
        bundle.putBoolean("flag", initStart);
        orderHistoryFragment.setArguments(bundle);
        return orderHistoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recyclerview_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs on every onActivityCreated, with no saved-state check, and reads its settings
        // from the arguments each time.
        init();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void init() {
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);

        Bundle bundle = getArguments();
        // The "flag" key holds initStart. The arguments are set only through newInstance.
        boolean initStart = bundle.getBoolean("flag");
        tabIndex = bundle.getInt("tabIndex");

        swipeLayer = view.findViewById(R.id.swipe_layer);
        // Pull-to-refresh always fetches again, whatever the refresh flags hold.
        swipeLayer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        swipeLayer.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (initStart) {
            loadList();
        }
    }

    public void loadList() {
        // Any exception is logged at debug level with its cause and then swallowed, so a failed
        // load leaves the list as it was.
        try {
            // Example: on tab 1 with an adapter set and REFRESH_HISTORY_CALL true, the flag is
            // cleared and the list is fetched again. With the flag false, nothing happens.
            if (adapterOrderInfoList != null) {
                if (tabIndex == 0) {
                    if (sharedPreferences.getBoolean("REFRESH_HISTORY_APP", false)) {
                        editor.putBoolean("REFRESH_HISTORY_APP", false);
                        editor.apply();

                        refreshList();
                    }
                } else {
                    if (sharedPreferences.getBoolean("REFRESH_HISTORY_CALL", false)) {
                        editor.putBoolean("REFRESH_HISTORY_CALL", false);
                        editor.apply();

                        refreshList();
                    }
                }
            } else {
                // Not loaded yet: this tab's flag is cleared, because the fetch below already
                // picks up any pending change.
                editor.putBoolean(tabIndex == 0 ? "REFRESH_HISTORY_APP" : "REFRESH_HISTORY_CALL", false);
                editor.apply();

                refreshList();
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "loadList() e = " + e.getCause());
        }
    }

    public void refreshList() {
        // The method does nothing when the fragment is detached, including when
        // OrderHistory.onResume or the page listener calls it.
        if (isAdded()) {
            if (view != null) {
                ((TextView) view.findViewById(R.id.textView)).setText(R.string.order_history_empty_msg);
            }

            // Cleared before the fetch so that loadList treats the tab as unloaded until a
            // non-empty result arrives.
            adapterOrderInfoList = null;

            callOrderList();
        }
    }

    private void callOrderList() {
        showProgress();

        Call<ApiResult<List<OrderInfoAndStore>>> resultCall;
        // tabIndex 0 calls findAppOrders, and any other value calls findCallOrders.
        if (tabIndex == 0) {
            resultCall = orderInfoService.findAppOrders();
        } else {
            resultCall = orderInfoService.findCallOrders();
        }

        resultCall.enqueue(new Callback<ApiResult<List<OrderInfoAndStore>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderInfoAndStore>>> call, Response<ApiResult<List<OrderInfoAndStore>>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    resultCallOrderList(response.body().getResponse());
                } else if (isAdded()) {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderInfoAndStore>>> call, Throwable t) {
                dismissProgress();

                if (isAdded()) {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
                }
            }
        });

        // The swipe spinner stops as soon as the request is queued. The progress indicator from
        // showProgress covers the wait instead.
        swipeLayer.setRefreshing(false);
    }

    private void resultCallOrderList(List<OrderInfoAndStore> orderInfoAndStoreList) {
        // A null list leaves the views unchanged. An empty list shows the empty view and keeps the
        // adapter null.
        if (orderInfoAndStoreList != null) {
            if (orderInfoAndStoreList.size() > 0) {
                adapterOrderInfoList = new AdapterOrderInfoList(activity, context, orderInfoAndStoreList, recyclerView);
                recyclerView.setAdapter(adapterOrderInfoList);
                recyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
            }
        }
    }
}
