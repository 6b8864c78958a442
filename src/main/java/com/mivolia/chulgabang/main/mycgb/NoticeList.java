/*
 * Lists notices in an activity. It builds its own Retrofit client for a fixed base address, sets
 * up a toolbar with up navigation, and requests all notices once on creation. The result fills a
 * RecyclerView, or shows an empty-message text view when the list comes back empty. Nothing here
 * fetches the list again after creation.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterNoticeList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.interaction.Notice;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.InteractionService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NoticeList extends BaseAppCompatActivity {
    private InteractionService interactionService;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);

        init();
    }

    @Override
    public void init() {
        // Unlike the fragments, which use the application's shared Retrofit instance, this screen
        // builds a separate client through RetrofitCreator.
        Retrofit retrofit = RetrofitCreator.provideRetrofit(getApplicationContext(), "https://api.service.example");
        interactionService = retrofit.create(InteractionService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.notice_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set before the request so an adapter can be attached as soon as
        // results arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        callNoticeList();
    }

    private void callNoticeList() {
        showProgress();
        Call<ApiResult<List<Notice>>> resultCall = interactionService.findAllNotice();
        resultCall.enqueue(new Callback<ApiResult<List<Notice>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Notice>>> call, Response<ApiResult<List<Notice>>> response) {
                dismissProgress();

                // A non-2xx response shows the server error dialog, and a transport failure shows
                // the connection error dialog. There is no attachment check, since the dialog uses
                // this activity.
                if (response.isSuccessful()) {
                    resultNoticeList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(NoticeList.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Notice>>> call, Throwable t) {
                dismissProgress();

                SimpleAlertDialog.singleClick(NoticeList.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultNoticeList(List<Notice> noticeList) {
        // A null list leaves both views as the layout defines them. For example, three notices
        // yield an adapter with three items, a visible list and a hidden message, while zero
        // notices hide the list and show the message.
        if (noticeList != null) {
            if (noticeList.size() > 0) {
                recyclerView.setAdapter(new AdapterNoticeList(this, context, noticeList, recyclerView));
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }
        }
    }
}
