/*
 * Shows the user's coupons and registers a new coupon code typed into the text field. init builds
 * the coupon service from the app's Retrofit instance, sets up the toolbar and list, then requests
 * the list right away. goRegister takes the clicked View, checks the input and the stored user's
 * certification, and asks for confirmation before calling callRegisterCoupon. Both network calls
 * run asynchronously, keep a progress indicator up until their callback arrives, and hand the
 * unwrapped payload to a result method. A registration answered with OK runs callCouponList again
 * so the list shows the new coupon.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterCouponList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponIssResult;
import com.mivolia.chulgabang.entity.coupon.CouponRegistrationRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.CouponService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Class CouponList.
 * @Brief 쿠폰함 & 쿠폰 등록 클래스
 * @Brief 등록할 쿠폰번호를 입력 받아 쿠폰등록,
 * @Brief 등록된 쿠폰 리스트 보여주기
 */
public class CouponList extends BaseAppCompatActivity {

    /**
     * Created in init; it must be set before callCouponList or callRegisterCoupon runs.
     */
    private CouponService couponService;

    /**
     * Replaced with a new instance each time a non-empty coupon list arrives, including the reload
     * after a successful registration.
     */
    private AdapterCouponList adapterCouponList;
    /**
     * Source of the coupon code that goRegister reads.
     */
    private EditText editText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_list);
        // init runs after setContentView because it looks up the toolbar, text field and list by
        // id in this layout.
        init();
    }

    /**
     * @Method init()
     * @Brief activity 구성요소 초기화
     */
    @Override
    public void init() {
        couponService = app.getRetrofit().create(CouponService.class);

        // Installing the toolbar first gives getSupportActionBar an action bar to return for the
        // title and up-arrow settings below.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.coupon_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText = findViewById(R.id.editText);
        recyclerView = findViewById(R.id.recyclerView);
        // A RecyclerView lays out no items without a layout manager, so this must be set before an
        // adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The list is requested on every creation of the activity, including recreation.
        callCouponList();
    }

    /**
     * @Method goRegister
     * @Brief 쿠폰등록 API 호출
     * @param view
     *
     *     * 쿠폰등록 프로세스
     *      1. 빈값비교
     *      2. 휴대폰인증 유무
     *      3. 쿠폰등록 API call
     */
    public void goRegister(View view) {

        // Kept final so the confirm listener can capture it; the text is not trimmed.
        final String uuid = editText.getText().toString();

        // StringUtils.isEmpty is true only for null or "", so a code of only spaces passes this
        // check and goes on to the server.
        if (StringUtils.isEmpty(uuid)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_input_msg));
        } else {

            Logger.log(Log.DEBUG, "goRegister() me.isCertified() = " + getStoredUser().isCertified());

            // 휴대폰인증 유무 확인
            if ( ! getStoredUser().isCertified() ) {
                // For an uncertified user, the positive button opens PhoneVerification and the
                // negative one only closes the dialog; no registration happens in this branch.
                SimpleAlertDialog.doubleClick(this, getString(R.string.no_certified), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogDismisser.dismiss(dialogInterface);
                        startActivity(new Intent(CouponList.this, PhoneVerification.class));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogDismisser.dismiss(dialogInterface);
                    }
                });
            } else {
                // Only the positive button registers; passing null as the second listener leaves
                // that button with no extra action.
                SimpleAlertDialog.doubleClick(this, getString(R.string.coupon_list_ready_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogDismisser.dismiss(dialogInterface);
                        callRegisterCoupon(uuid);
                    }
                }, null);
            }

        }
    }

    // =============================================================================
    // API Call Method
    // =============================================================================

    /**
     * @Method callCouponList
     * @Brief 쿠폰리스트 API 호출(get)
     * @see CouponService#mylist()
     */
    private void callCouponList() {
        // Each callback branch below calls dismissProgress, so the indicator is cleared on
        // success, HTTP error and transport failure alike.
        showProgress();
        Call<ApiResult<List<Coupon>>> resultCall = couponService.mylist();
        // enqueue returns at once; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views and show dialogs.
        resultCall.enqueue(new Callback<ApiResult<List<Coupon>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Coupon>>> call, Response<ApiResult<List<Coupon>>> response) {
                dismissProgress();
                // isSuccessful is true only for HTTP 2xx; only then is the body unwrapped through
                // getResponse, and any other status shows the server error message.
                if (response.isSuccessful()) {
                    resultCouponList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(CouponList.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Coupon>>> call, Throwable t) {
                // Reached when the request could not complete or its body could not be converted,
                // and shown as a connection error instead.
                dismissProgress();
                SimpleAlertDialog.singleClick(CouponList.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * @Method resultCouponList
     * @Brief 쿠폰리스트 API call result
     * @param coupons
     *
     *  쿠폰리스트 API 결과 처리
     *  1. 빈값비교
     *  2. 쿠폰리스트 유무 분기 처리
     */
    private void resultCouponList(List<Coupon> coupons) {

        // A null payload leaves the screen as it is, with no dialog.
        if (coupons != null) {
            // The container is revealed once any payload arrives, even an empty one.
            findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);

            Logger.log(Log.DEBUG, "resultCouponList() coupons.size() = " + coupons.size());

            // With 3 coupons a new adapter is attached and the empty-state text hidden; with 0 the
            // list is hidden and the text shown.
            if (coupons.size() > 0) {
                adapterCouponList = new AdapterCouponList(context, coupons, recyclerView);
                recyclerView.setAdapter(adapterCouponList);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.textView).setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * @Method callRegisterCoupon
     * @Brief 쿠폰등록 API 호출
     * @param uuid
     * @see CouponService#registration(CouponRegistrationRequest)
     * @see CouponRegistrationRequest
     *
     *  쿠폰등록 API 호출
     *  1. 등록할 쿠폰번호 값 셋팅
     *  2. 쿠폰등록 API call
     */
    private void callRegisterCoupon(String uuid) {
        showProgress();

        // The device's ANDROID_ID is sent with the code; the request constructor takes the device
        // id first and the coupon code second.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Call<ApiResult<CouponIssResult>> resultCall = couponService.registration(new CouponRegistrationRequest(deviceId, uuid));
        resultCall.enqueue(new Callback<ApiResult<CouponIssResult>>() {
            @Override
            public void onResponse(Call<ApiResult<CouponIssResult>> call, Response<ApiResult<CouponIssResult>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // As in callCouponList, only a 2xx response is unwrapped and passed on.
                    resultRegisterCoupon(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(CouponList.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<CouponIssResult>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(CouponList.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * @Method resultRegisterCoupon
     * @Brief 쿠폰등록 API call result
     * @param couponIssResult
     * @see com.mivolia.chulgabang.entity.coupon.CouponIssResult.Code
     *
     *  쿠폰등록 API call result 처리
     *  1. 빈값비교
     *  2. 쿠폰등록 결과값 분기 처리
     */
    private void resultRegisterCoupon(CouponIssResult couponIssResult) {
        // A null result shows nothing, so the user gets no feedback in that case.
        if (couponIssResult != null) {
            // Each code maps to its own message, and only OK triggers a reload. A code matching
            // none of the branches, null included since every == test fails, falls to the generic
            // error message.
            CouponIssResult.Code code = couponIssResult.getCode();
            // Reloading shows the progress indicator again and rebuilds the adapter from the new
            // response.
            if (code == CouponIssResult.Code.OK) {
                callCouponList();
            } else if (code == CouponIssResult.Code.NOUUID) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_nouuid_msg));
            } else if (code == CouponIssResult.Code.INVISIBLE) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_invisible_msg));
            } else if (code == CouponIssResult.Code.EXPIRED) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_expired_msg));
            } else if (code == CouponIssResult.Code.EXCEED) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_exceed_msg));
            } else if (code == CouponIssResult.Code.OVER) {
                SimpleAlertDialog.singleClick(this, context.getString(R.string.coupon_list_over_msg));
            } else if (code == CouponIssResult.Code.EXIST) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_exist_msg));
            } else if (code == CouponIssResult.Code.NOTALLOWD) {
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_notallowd_msg));
            } else {
                // Catches any code not listed above.
                SimpleAlertDialog.singleClick(this, getString(R.string.coupon_list_error_msg));
            }
        }
    }

}
