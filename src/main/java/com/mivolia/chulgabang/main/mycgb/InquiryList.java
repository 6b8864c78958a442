/*
 * Shows the user's customer inquiries as a list anchored to the bottom and lets them send a new
 * one. onCreate calls init, which builds the Retrofit service, toolbar and RecyclerView, then
 * starts the first list fetch. A send comes from the keyboard's send action or from goSend, passes
 * a blank check, and is posted to the server. A successful post appends the returned inquiry
 * locally, clears the input, then fetches the whole list again. Each request shows a progress
 * indicator that both callbacks dismiss, and failures show an alert dialog.
 */
package com.mivolia.chulgabang.main.mycgb;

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
import com.mivolia.chulgabang.adapter.AdapterInquiryList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.interaction.Inquiry;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.InteractionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 고객문의 목록
 * */
public class InquiryList extends BaseAppCompatActivity implements TextView.OnEditorActionListener {

    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this activity is
     * resumed; holders of the field can reach this instance, for example to call reset.
     */
    public static InquiryList inquiryList;
    private InteractionService interactionService;
    /**
     * Starts empty, is replaced by a non-empty server list in resultInquiryList, and is appended
     * to in resultRegisterInquiry; this same list object is what gets passed to the adapter.
     */
    private List<Inquiry> inquiries = new ArrayList<Inquiry>();
    /**
     * Used only to stamp inquiries whose server reply has no regtime, producing text such as
     * year-month-day, a literal T, then hours:minutes:seconds, with no zone and no fraction.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private EditText editText;
    private RecyclerView recyclerView;
    private AdapterInquiryList adapterInquiryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_list);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inquiryList = this;
        // The adapter is null until a first non-empty list or a first registration has arrived, so
        // the refresh on return is skipped before then.
        if(adapterInquiryList != null)
            adapterInquiryList.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inquiryList = null;
    }

    @Override
    public void init() {

        //초기화
        Retrofit retrofit = RetrofitCreator.provideRetrofit(getApplicationContext(), "https://api.service.example");
        interactionService = retrofit.create(InteractionService.class);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.inquiry_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps rows pinned to the bottom, so the last item in the list
        // appears at the bottom of the screen.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        //목록 조회
        callInquiryList();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND)
            send();
        // Returns true for every action, so the event counts as handled even when the action was
        // not send.
        return true;
    }

    /**발송*/
    public void goSend(View view){
        send();
    }

    private void send(){
        String message = editText.getText().toString();
        // Null-safe check: empty or whitespace-only text shows an alert and sends no request.
        if(StringUtils.isNotBlank(message))
            callRegisterInquiry(message);
        else
            SimpleAlertDialog.singleClick(this, getString(R.string.inquiry_list_text1));
    }

    /**목록 재조회*/
    public void reset(){
        callInquiryList();
    }

    /**
     * api에 목록 요청
     * */
    private void callInquiryList(){

        showProgress();
        Call<ApiResult<List<Inquiry>>> resultCall = interactionService.findAllInquiry();
        resultCall.enqueue(new Callback<ApiResult<List<Inquiry>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Inquiry>>> call, Response<ApiResult<List<Inquiry>>> response) {
                dismissProgress();
                // isSuccessful means an HTTP 2xx code; other codes show the server error, while
                // network or conversion failures reach onFailure and show the connection error.
                if (response.isSuccessful())
                    resultInquiryList(response.body().getResponse());
                else
                    SimpleAlertDialog.singleClick(InquiryList.this, getString(R.string.app_server_error_message));
            }

            @Override
            public void onFailure(Call<ApiResult<List<Inquiry>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(InquiryList.this, getString(R.string.app_connect_error_message));
            }
        });

    }

    /**
     * api 목록 요청 결과
     * */
    private void resultInquiryList(List<Inquiry> inquiries) {

        // A null result leaves the views unchanged; an empty list hides the RecyclerView and shows
        // the empty-state text; a non-empty list replaces the field and gets a fresh adapter.
        if(inquiries != null){
            if(inquiries.size() > 0){
                this.inquiries = inquiries;
                adapterInquiryList = new AdapterInquiryList(this, context, inquiries, recyclerView);
                recyclerView.setAdapter(adapterInquiryList);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * api에 고객문의 접수 요청
     * */
    private void callRegisterInquiry(String message){

        showProgress();
        Call<ApiResult<Inquiry>> resultCall = interactionService.register(new Inquiry(message));
        resultCall.enqueue(new Callback<ApiResult<Inquiry>>() {
            @Override
            public void onResponse(Call<ApiResult<Inquiry>> call, Response<ApiResult<Inquiry>> response) {
                dismissProgress();
                if (response.isSuccessful())
                    resultRegisterInquiry(response.body().getResponse());
                else
                    SimpleAlertDialog.singleClick(InquiryList.this, getString(R.string.app_server_error_message));
            }

            @Override
            public void onFailure(Call<ApiResult<Inquiry>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(InquiryList.this, getString(R.string.app_connect_error_message));
            }
        });

    }

    /**
     * api 고객문의 접수 결과
     * */
    private void resultRegisterInquiry(Inquiry inquiry) {

        // A null reply changes nothing; otherwise the inquiry is shown at once and the list is
        // then re-fetched so the server's version replaces the local one.
        if(inquiry != null) {

            // The current device time is used as a fallback so the new row has a time to show
            // before the re-fetch returns.
            if(StringUtils.isBlank(inquiry.getRegtime()))
                inquiry.setRegtime(simpleDateFormat1.format(new Date(System.currentTimeMillis())));

            inquiries.add(inquiry);
            editText.setText("");
            if(adapterInquiryList != null) {
                adapterInquiryList.notifyDataSetChanged();
                // Scrolls to the end of the list so the new inquiry comes into view.
                recyclerView.smoothScrollToPosition(inquiries.size());
            } else {
                // Reached when no adapter exists yet, such as when the earlier fetch returned an
                // empty list, so the empty-state text is swapped for the list.
                adapterInquiryList = new AdapterInquiryList(this, context, inquiries, recyclerView);
                recyclerView.setAdapter(adapterInquiryList);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            }

            //목록 재조회
            callInquiryList();

        }

    }

}
