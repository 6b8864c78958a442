/*
 * Searches stores by keyword near the location saved in preferences and lists them with paged
 * loading. The keyboard search action or goSearch requests the first page. When a full page comes
 * back, the list adapter gets a load-more listener, which appends a null placeholder row and
 * requests the next page at offsetMore. The reply replaces that placeholder with the new rows, and
 * a failure only removes it.
 */
package com.mivolia.chulgabang.main.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterStoreList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.Sort;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.network.service.StoreService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopSearch extends BaseAppCompatActivity implements TextView.OnEditorActionListener {

    private EditText editText;
    private RecyclerView recyclerView;
    private AdapterStoreList adapterStoreList;
    private List<Store> rowList;
    private String keyword;
    private StoreService storeService;

    /**
     * Defaults used when preferences lack DISTANCE, LAT or LNG. init overwrites them, and all
     * three are sent as strings.
     */
    private String distance = "3.0";
    private String lat = "0.0";
    private String lng = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_search);
        init();
    }

    @Override
    public void init() {
        storeService = app.getRetrofit().create(StoreService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.shop_search_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);

        distance = sharedPreferences.getString("DISTANCE", "3.0");
        lat = sharedPreferences.getString("LAT", lat);
        lng = sharedPreferences.getString("LNG", lng);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes every editor action, though only the search action starts a
        // search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return true;
    }


    /**
     * Takes a View so that it can serve as a click handler. It follows the same path as the
     * keyboard search.
     */
    public void goSearch(View view) {
        search();
    }

    private void search() {
        keyword = editText.getText().toString();
        // An empty keyword shows a message and sends no request.
        if (!ObjectUtils.isEmpty(keyword)) {
            callStoreSearch(true);
        } else {
            SimpleAlertDialog.singleClick(ShopSearch.this, getString(R.string.shop_search_keyword_empty_msg));
        }
    }

    private void callStoreSearch(final boolean isFirst) {
        showProgress();
        // The keyword is trimmed here. The first page uses the inherited offset and later pages
        // use offsetMore, with page size length and sort order Sort.DP_ORDER.
        Call<ApiResult<List<Store>>> resultCall = storeService.search(keyword.trim(), lat, lng, distance, Sort.DP_ORDER, isFirst ? offset : offsetMore, length);
        resultCall.enqueue(new Callback<ApiResult<List<Store>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Store>>> call, Response<ApiResult<List<Store>>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultStoreSearch(response.body().getResponse(), isFirst);
                } else {
                    SimpleAlertDialog.singleClick(ShopSearch.this, getString(R.string.app_server_error_message));
                    resultFailStoreSearch(isFirst);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Store>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopSearch.this, getString(R.string.app_connect_error_message));
                resultFailStoreSearch(isFirst);
            }
        });
    }

    private void resultFailStoreSearch(boolean isFirst) {
        // Only a failed load-more needs cleanup: the trailing null placeholder is dropped so that
        // no loading row stays in the list. A failed first search leaves the list as it was.
        if (!isFirst) {
            if (rowList.get(rowList.size() - 1) == null) {
                rowList.remove(rowList.size() - 1);
                adapterStoreList.notifyDataSetChanged();
            }

        }
    }

    private void resultStoreSearch(List<Store> result, boolean isFirst) {
        if (isFirst) {
            // A new search replaces the list and, when there are results, the adapter.
            rowList = result;
            if (result.size() > 0) {
                adapterStoreList = new AdapterStoreList(this, context, rowList, recyclerView);
                // A full page means there may be more rows; for example, with offset 0 and length
                // 20, offsetMore becomes 20.
                if (result.size() == length) {
                    offsetMore = offset + length;
                    adapterStoreList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // The null row is the loading placeholder that the reply or a failure
                            // removes.
                            rowList.add(null);
                            adapterStoreList.notifyDataSetChanged();
                            callStoreSearch(false);
                        }
                    });
                }
                recyclerView.setAdapter(adapterStoreList);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                // With no results the list is hidden and the empty-result text is shown.
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }
        } else {
            // Removes the placeholder added in onLoadMore before the new page is appended.
            rowList.remove(rowList.size() - 1);
            rowList.addAll(result);
            adapterStoreList.notifyDataSetChanged();

            // Another full page moves offsetMore on by length, from 20 to 40 in the example above,
            // and calls setLoaded. A short page does neither.
            if (result.size() == length) {
                offsetMore += length;
                adapterStoreList.setLoaded();
            }
            adapterStoreList.notifyDataSetChanged();
        }
    }


}
