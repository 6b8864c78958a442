/*
 * Lets the user report wrong shop information, either by choosing a preset reason or by typing one
 * when radioButton5 is checked. On confirm it wraps the store seq in a StoreId, dismisses itself,
 * and sends the complaint asynchronously through StoreService. A Loading progress dialog is shown
 * while the request runs. The result is reported with a simple alert on the stored context:
 * success, server error or connection error.
 */
package com.mivolia.chulgabang.dialog.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gun0912.tedpermission.util.ObjectUtils;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.complaint.StoreComplaint;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.StoreService;
import com.mivolia.chulgabang.progress.Loading;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 가게 정보 신고 다이얼로그
 */
public class DialogShopComplaint extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;

    private Loading loading;

    private long storeSeq = 0;

    private RadioGroup radioGroup;
    private EditText editText;

    private StoreService storeService;

    /**
     * The Long parameter is unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public DialogShopComplaint(final Context context, final Long storeSeq) {
        super(context, R.style.AppCompatAlertDialogStyle);
        this.context = context;
        this.storeSeq = storeSeq;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_info_complaint);

        setting();
        init();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button2) {
            // The checked radio button decides where the message comes from: radioButton5 means
            // typed text, and any other button supplies its own label.
            final int checkId = radioGroup.getCheckedRadioButtonId();

            final StoreComplaint storeComplaint = new StoreComplaint();
            storeComplaint.setStoreId(new StoreId(storeSeq));

            // For a preset reason, the dialog closes first and the label of the checked button
            // becomes the complaint message.
            if (checkId != R.id.radioButton5) {
                DialogDismisser.dismiss(this);

                storeComplaint.setMessage(((RadioButton) radioGroup.findViewById(checkId)).getText().toString());
                callComplaint(storeComplaint);
            } else {
                final String message = editText.getText().toString();
                // Typed text is sent only when non-empty. Otherwise an alert asks for input and
                // this dialog stays open.
                if (!ObjectUtils.isEmpty(message)) {
                    DialogDismisser.dismiss(this);

                    storeComplaint.setMessage(message);
                    callComplaint(storeComplaint);
                } else {
                    SimpleAlertDialog.singleClick(context, context.getString(R.string.shop_info_complaint_empty_message));
                }
            }
        } else {
            // Any other click, such as button1, closes the dialog without sending anything.
            DialogDismisser.dismiss(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The text field is editable only while radioButton5 is checked. Switching to another
        // reason disables it but keeps its text.
        editText.setCursorVisible(i == R.id.radioButton5);
        editText.setEnabled(i == R.id.radioButton5);
    }

    /**
     * Dialog 설정을 하다.
     */
    private void setting() {
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        // Outside taps do not close the dialog; the back key still can.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Dialog 을 초기화하다.
     */
    private void init() {
        // The service is created from the application-wide Retrofit instance each time the dialog
        // is created.
        storeService = MainApplication.getInstance().getRetrofit().create(StoreService.class);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        editText = (EditText) findViewById(R.id.editText);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    /**
     * 프로그레스 다이얼로그를 보여주다.
     */
    private void showProgress() {
        try {
            // The null check on loading prevents stacking a second progress dialog over one
            // already tracked.
            if (context != null && loading == null) {
                loading = Loading.show(context);
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * 프로그레스 다이얼로그를 종료하다.
     */
    private void dismissProgress() {
        try {
            // Clearing loading after dismissing allows showProgress to open a fresh progress
            // dialog next time.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
                loading = null;
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * By the time this runs the dialog is already dismissed, so all feedback goes through the
     * stored context.
     */
    private void callComplaint(final StoreComplaint storeComplaint) {
        showProgress();
        final Call<ApiResult<Boolean>> resultCall = storeService.complaint(storeComplaint);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // A 2xx response hands the body's Boolean on. Any other HTTP status shows the
                // server error alert.
                if (response.isSuccessful()) {
                    resultComplaint(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(context, context.getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                // Network failures and request exceptions end here with the connection error
                // alert.
                dismissProgress();
                SimpleAlertDialog.singleClick(context, context.getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultComplaint(final Boolean isSuccess) {
        // Only null suppresses the message: both true and false show the success alert.
        if (isSuccess != null) {
            SimpleAlertDialog.singleClick(context, context.getString(R.string.shop_info_complaint_success_message));
        }
    }

}
