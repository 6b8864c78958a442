/*
 * Fetches events for the user's stored location and shows them in a list, or an empty-state text
 * when there are none. init creates the event service, sets up the toolbar and list, then calls
 * callEventList. callEventList reads latitude, longitude and address from sharedPreferences and
 * queries the service asynchronously. A 2xx response passes its unwrapped payload to
 * resultCallEventList; other statuses and transport failures show an error dialog.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterEventList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.service.EventService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Class EventList.
 * @Brief 이벤트 리스트 클래스
 * @Brief 이벤트 리스트 요청/출력
 */
public class EventList extends BaseAppCompatActivity {

    /**
     * Built in init from the app's Retrofit instance; callEventList depends on it being set first.
     */
    private EventService eventService;

    /**
     * Target of both the adapter and the visibility toggle in resultCallEventList.
     */
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);
        init();
    }

    /**
     * @Method init()
     * @Brief activity 구성요소 초기화
     */
    @Override
    public void init() {
        eventService = app.getRetrofit().create(EventService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.event_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list needs its layout manager before resultCallEventList attaches an adapter,
        // otherwise no rows are laid out.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Runs on every creation, so recreating the activity requests the events again.
        callEventList();
    }

    // ====================================================
    // API Call Method
    // ====================================================

    /**
     * @Method callEventList
     * @Brief 이벤트 리스트 요청 API
     * @see EventService#list(String, String, String)
     */
    private void callEventList() {
        // Coordinates are stored as strings; "0.0" is used when a key is missing.
        String lat = sharedPreferences.getString("LAT", "0.0");
        String lng = sharedPreferences.getString("LNG", "0.0");
        // If either value is an empty string, both are reset, so a stored pair of "37.5" and "" is
        // sent as "0.0" and "0.0" rather than as one real coordinate.
        if (lat.equals("") || lng.equals("")) {
            lat = "0.0";
            lng = "0.0";
        }

        // The stored address goes with the coordinates as the third argument.
        Call<ApiResult<List<Event>>> resultCall = eventService.list(lat, lng, sharedPreferences.getString("ADDRESS",""));
        resultCall.enqueue(new Callback<ApiResult<List<Event>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Event>>> call, Response<ApiResult<List<Event>>> response) {
                // Cleared in both branches of each callback so the indicator never outlives the
                // request.
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallEventList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(EventList.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Event>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(EventList.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * @Method resultCallEventList
     * @Brief 이벤트 리스트 요청 API result
     * @param events
     *
     *  이벤트 리스트 결과 처리
     *  1. 빈값비교
     *  2. 이벤트 등록 유무 분기 처리
     */
    private void resultCallEventList(List<Event> events) {
        // A null payload changes nothing on screen; an empty list hides the list and shows the
        // empty-state text.
        if (events != null) {
            if (events.size() > 0) {
                // The adapter receives this activity as well as the context and the list view.
                AdapterEventList adapterEventList = new AdapterEventList(this, context, events, recyclerView);
                recyclerView.setAdapter(adapterEventList);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }
        }
    }

}
