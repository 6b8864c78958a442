/*
 * Shows one order-history list, fetched through Retrofit from OrderInfoService: app orders when
 * tabIndex is 0, and call orders for any other value. newInstance stores the tab index and start
 * flag as arguments, which init reads once the view exists. init wires swipe-to-refresh and the
 * RecyclerView, and fetches only when the flag is true. loadList is the lazy entry used by the
 * parent pager and refreshList the forced one. callOrderList passes the response to
 * resultCallOrderList, which installs a new adapter or shows the empty panel, so a non-null
 * adapter marks a list as loaded.
 */
package com.mivolia.chulgabang.main.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.mivolia.chulgabang.adapter.AdapterFavoriteHistoryList;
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

public class FavoriteHistoryFragment extends BaseFragment {

    /**
     * 0 selects app orders and the APP refresh flag; any other value selects call orders and the
     * CALL flag.
     */
    private int tabIndex = 0;
    private SwipeRefreshLayout swipeLayer;
    private RecyclerView recyclerView;
    private AdapterFavoriteHistoryList adapterFavoriteHistoryList;

    private OrderInfoService orderInfoService;

    /**
     * initStart is stored under the "flag" key and read back in init.
     */
    public static FavoriteHistoryFragment newInstance(int tabIndex, boolean initStart){
        FavoriteHistoryFragment fragment = new FavoriteHistoryFragment();
        Bundle data = new Bundle();
        data.putInt("tabIndex",tabIndex);
        data.putBoolean("flag",initStart);
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recyclerview_fragment,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState == null) init();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void init() {
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);
        // Needs the bundle set by newInstance; getArguments returns null for a fragment created
        // without it.
        Bundle data = getArguments(); boolean initStart = data.getBoolean("flag"); tabIndex = data.getInt("tabIndex");

        swipeLayer = view.findViewById(R.id.swipe_layer);
        swipeLayer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        swipeLayer.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (initStart) loadList();
    }

    /**
     * With an adapter present, a refetch happens only when this tab's preference flag is true, and
     * the flag is cleared before the request. With no adapter (never loaded, last list empty or
     * null, or a request pending), the flag is cleared and a fetch always follows. For example, a
     * first selection of the call tab finds the adapter null, writes REFRESH_FAVORITE_HISTORY_CALL
     * false and calls refreshList.
     */
    public void loadList() {
        if(adapterFavoriteHistoryList != null) {
            if(tabIndex == 0) {
                if (sharedPreferences.getBoolean("REFRESH_FAVORITE_HISTORY_APP", false)) {
                    editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", false);
                    editor.apply();
                    refreshList();
                }
            }else{
                if (sharedPreferences.getBoolean("REFRESH_FAVORITE_HISTORY_CALL", false)) {
                    editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", false);
                    editor.apply();
                    refreshList();
                }
            }
        } else{
            editor.putBoolean(tabIndex == 0 ? "REFRESH_FAVORITE_HISTORY_APP" : "REFRESH_FAVORITE_HISTORY_CALL", false); editor.apply();
            refreshList();
        }
    }
    public void refreshList(){
        // Returns before touching the view when the fragment is not attached, so no request is
        // sent then.
        if(!isAdded()) return;
        TextView emptyText = view.findViewById(R.id.textView); emptyText.setText(R.string.order_history_empty_msg);
        // Dropping the adapter before the request means a loadList arriving while the call is
        // pending, or after an empty result, fetches again instead of waiting for a flag.
        adapterFavoriteHistoryList = null; callOrderList();
    }

    private void callOrderList(){
        Logger.log(Log.DEBUG, "callOrderList() ");

        showProgress();
        Call<ApiResult<List<OrderInfoAndStore>>> call = null;
        if(tabIndex == 0) {
            call = orderInfoService.findAppOrders();
        }else{
            call = orderInfoService.findCallOrders();
        }
        call.enqueue(new Callback<ApiResult<List<OrderInfoAndStore>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderInfoAndStore>>> call, Response<ApiResult<List<OrderInfoAndStore>>> response) {
                // A detached fragment has no host for getString.
                if(!isAdded()) return;
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallOrderList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity,getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<List<OrderInfoAndStore>>> call, Throwable t) {
                if(!isAdded()) return;
                dismissProgress();
                SimpleAlertDialog.singleClick(activity,getString(R.string.app_connect_error_message));
            }
        });

        // Runs right after enqueueing rather than in the callback, so the swipe spinner stops at
        // once and only the showProgress indicator covers the request.
        swipeLayer.setRefreshing(false);
    }
    /**
     * A null list returns with no view change and leaves the adapter null. An empty list hides the
     * RecyclerView and shows nestedScrollView, and the adapter stays null so the next loadList
     * refetches. A non-empty list gets a fresh adapter every time.
     */
    private void resultCallOrderList(List<OrderInfoAndStore> list){
        if(list == null) return;
        if(list.size() > 0){
            adapterFavoriteHistoryList = new AdapterFavoriteHistoryList(activity, context, list,recyclerView);
            recyclerView.setAdapter(adapterFavoriteHistoryList);
            recyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
        }
    }
}
