/*
 * Shows the user's favourite shops, fetched through Retrofit from StoreShortcutService.list() into
 * an AdapterStoreShortcutList. Unlike the history pages, init ends by calling loadList, so the
 * list is fetched as soon as the fragment is first created. loadList refetches lazily according to
 * the REFRESH_FAVORITE preference flag, while refreshList forces a fetch. A non-null response also
 * clears the parent Favorite's load field, so this fragment must be hosted as a child of Favorite.
 */
package com.mivolia.chulgabang.main.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterStoreShortcutList;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcut;
import com.mivolia.chulgabang.network.service.StoreShortcutService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteShopListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeLayer;
    private RecyclerView recyclerView;
    /**
     * Non-null only after a non-empty list was shown; while null, the next loadList fetches
     * unconditionally.
     */
    private AdapterStoreShortcutList adapterStoreShortcutList;

    private StoreShortcutService storeShortcutService;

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
        storeShortcutService = app.getRetrofit().create(StoreShortcutService.class);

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

        loadList();
    }

    /**
     * With a list already shown and REFRESH_FAVORITE true, the flag is written false and the list
     * refetched; with the flag false, nothing happens. Without an adapter, the flag is cleared
     * anyway and a fetch always follows.
     */
    public void loadList() {
        if(adapterStoreShortcutList != null) {
            if(sharedPreferences.getBoolean("REFRESH_FAVORITE",false)){
                editor.putBoolean("REFRESH_FAVORITE",false); editor.apply();
                refreshList();
            }
        }else{
            editor.putBoolean("REFRESH_FAVORITE",false); editor.apply();
            refreshList();
        }
    }

    public void refreshList(){
        // A detached fragment returns here, so swipe or parent calls made then send no request.
        if(!isAdded()) return;
        TextView emptyText = view.findViewById(R.id.textView); emptyText.setText(R.string.favorite_empty_msg);
        // Nulling the adapter first makes any loadList during the request, or after an empty
        // result, fetch again.
        adapterStoreShortcutList = null; callStoreShortcutList();
    }

    private void callStoreShortcutList(){
        showProgress();
        Call<ApiResult<List<StoreShortcut>>> call = storeShortcutService.list();
        call.enqueue(new Callback<ApiResult<List<StoreShortcut>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<StoreShortcut>>> call, Response<ApiResult<List<StoreShortcut>>> response) {
                // A detached fragment has no host for getString and no parent Favorite.
                if(!isAdded()) return;
                dismissProgress();
                if (response.isSuccessful()) {
                    resultStoreShortcutList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity,getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<List<StoreShortcut>>  > call, Throwable t) {
                if(!isAdded()) return;
                dismissProgress();
                SimpleAlertDialog.singleClick(activity,getString(R.string.app_connect_error_message));
            }
        });

        // Called right after enqueue, so the swipe indicator ends immediately and the showProgress
        // indicator covers the request.
        swipeLayer.setRefreshing(false);
    }
    private void resultStoreShortcutList(List<StoreShortcut> list){
        // A null list returns before the parent cast, leaving Favorite's load unchanged. Otherwise
        // getParentFragment must be a Favorite, or the cast throws ClassCastException. An empty
        // list shows nestedScrollView and keeps the adapter null.
        if(list == null) return;
        ((Favorite)getParentFragment()).setLoad(false);
        if(list.size() > 0){
            adapterStoreShortcutList = new AdapterStoreShortcutList(activity, context, list,recyclerView);
            recyclerView.setAdapter(adapterStoreShortcutList);
            recyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
        }
    }
}
