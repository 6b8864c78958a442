/*
 * Lets the user report a review, either by choosing a preset reason or by typing one when
 * radioButton6 is checked. On confirm it builds a request from the parsed review seq and the
 * message, dismisses itself, and sends the request asynchronously through ReviewService. A Loading
 * progress dialog is shown while the request runs. The outcome is reported with a simple alert on
 * the stored context: success, server error or connection error.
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
import com.mivolia.chulgabang.entity.order.review.OrderReviewReportRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.ReviewService;
import com.mivolia.chulgabang.progress.Loading;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 리뷰 신고 다이얼로그
 */
public class DialogReviewReport extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;

    private Loading loading;

    private String reviewSeq;

    private RadioGroup radioGroup;
    private EditText editText;

    private ReviewService reviewService;

    /**
     * reviewSeq must be a decimal string, because it is parsed with Long.parseLong at submit time;
     * a value such as "12a" throws NumberFormatException there.
     */
    public DialogReviewReport(final Context context, final String reviewSeq) {
        super(context, R.style.AppCompatAlertDialogStyle);
        this.context = context;
        this.reviewSeq = reviewSeq;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_report_complaint);

        setting();
        init();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button2) {
            // The checked radio button decides where the message comes from: radioButton6 means
            // typed text, and any other button supplies its own label.
            final int checkId = radioGroup.getCheckedRadioButtonId();

            final OrderReviewReportRequest orderReviewReportRequest = new OrderReviewReportRequest();
            orderReviewReportRequest.setSeq(Long.parseLong(reviewSeq));

            // For a preset reason, the dialog closes first and the label of the checked button
            // becomes the report message.
            if (checkId != R.id.radioButton6) {
                DialogDismisser.dismiss(this);

                orderReviewReportRequest.setMessage(((RadioButton) radioGroup.findViewById(checkId)).getText().toString());
                callReviewReport(orderReviewReportRequest);
            } else {
                final String message = editText.getText().toString();
                // Typed text is sent only when non-empty. Otherwise an alert asks for input and
                // this dialog stays open so the user can type.
                if (!ObjectUtils.isEmpty(message)) {
                    DialogDismisser.dismiss(this);

                    orderReviewReportRequest.setMessage(message);
                    callReviewReport(orderReviewReportRequest);
                } else {
                    SimpleAlertDialog.singleClick(context, context.getString(R.string.review_report_complaint_empty_message));
                }
            }
        } else {
            // Any other click, such as button1, closes the dialog without sending a report.
            DialogDismisser.dismiss(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The text field is editable only while radioButton6 is checked. Choosing another reason
        // disables it but keeps any typed text.
        editText.setCursorVisible(i == R.id.radioButton6);
        editText.setEnabled(i == R.id.radioButton6);
    }

    /**
     * Dialog 설정을 하다.
     */
    private void setting() {
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);
    }

    /**
     * Dialog 을 초기화하다.
     */
    private void init() {
        // The Retrofit service is created each time the dialog is created, from the
        // application-wide Retrofit instance.
        reviewService = MainApplication.getInstance().getRetrofit().create(ReviewService.class);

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
            // The null check on loading keeps a second progress dialog from opening while one is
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
            // Resetting loading to null lets a later showProgress open a new progress dialog.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
                loading = null;
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * This runs after the dialog has already been dismissed, so progress and alerts are shown on
     * the stored context rather than on this dialog.
     */
    private void callReviewReport(final OrderReviewReportRequest orderReviewReportRequest) {
        showProgress();
        final Call<ApiResult<Integer>> resultCall = reviewService.report(orderReviewReportRequest);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();
                // A 2xx response passes the body's result on. Any other HTTP status shows the
                // server error alert.
                if (response.isSuccessful()) {
                    resultReviewReport(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(context, context.getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                // Network failures and request exceptions end here with the connection error
                // alert.
                SimpleAlertDialog.singleClick(context, context.getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultReviewReport(final Integer seq) {
        // Only a non-null result shows the success alert; a null result shows nothing.
        if (seq != null) {
            SimpleAlertDialog.singleClick(context, context.getString(R.string.review_report_complaint_success_message));
        }
    }

}
