/*
 * Fetches every help entry from InteractionService.findAllHelp as soon as the screen is created
 * and shows them in recyclerView. When the list comes back empty, the textView placeholder is
 * shown instead of the list. Unlike the other screens, which use the app's shared Retrofit, it
 * builds its own Retrofit through RetrofitCreator with a fixed base address.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterHelpList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.interaction.Help;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.InteractionService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HelpList extends BaseAppCompatActivity {

    private RecyclerView recyclerView;

    private InteractionService interactionService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_list);

        init();
    }

    @Override
    public void init() {
        // A new Retrofit instance is built on every init for this screen alone, instead of reusing
        // the app's shared instance.
        Retrofit retrofit = RetrofitCreator.provideRetrofit(getApplicationContext(), "https://api.service.example");
        interactionService = retrofit.create(InteractionService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.help_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The request starts last, after recyclerView has its layout manager, so the result
        // handler can attach an adapter directly.
        callHelpList();
    }

    private void callHelpList() {
        showProgress();
        Call<ApiResult<List<Help>>> resultCall = interactionService.findAllHelp();
        resultCall.enqueue(new Callback<ApiResult<List<Help>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Help>>> call, Response<ApiResult<List<Help>>> response) {
                // Progress is dismissed in both callbacks; a non-2xx reply shows the server-error
                // dialog, and no reply at all shows the connection-error dialog.
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallHelpList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(HelpList.this, getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<List<Help>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(HelpList.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * A null list leaves both views as the layout defines them. A non-empty list is shown and the
     * placeholder hidden, while an empty list hides recyclerView and shows the placeholder.
     */
    private void resultCallHelpList(List<Help> helps) {
        if (helps != null) {
            if (helps.size() > 0) {
                recyclerView.setAdapter(new AdapterHelpList(helps));
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }
        }
    }

}
