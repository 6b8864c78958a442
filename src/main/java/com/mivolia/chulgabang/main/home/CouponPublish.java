/*
 * Lists the coupons that can be issued for the device's stored location and lets the user issue
 * one. init sets up the toolbar, the coupon service and the list, then calls callIssables.
 * callIssables sends the device's ANDROID_ID with the stored latitude, longitude and address.
 * resultCallIssables shows the returned coupons or an empty-state text. callIss is public and the
 * list adapter is given this activity; it issues a coupon only for a certified user, and
 * resultCallIss either reloads the list after success or maps the server's result code to a
 * message.
 */
package com.mivolia.chulgabang.main.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterIssableCouponList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.coupon.CouponIssRequest;
import com.mivolia.chulgabang.entity.coupon.CouponIssResult;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;
import com.mivolia.chulgabang.network.service.CouponService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponPublish extends BaseAppCompatActivity {

    /**
     * Created in init from the app's Retrofit instance; callIssables and callIss both depend on it
     * being set first.
     */
    private CouponService couponService;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_publish);

        init();
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.coupon_publish_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before callIssables at the end of init, because that call uses the service
        // straight away.
        couponService = app.getRetrofit().create(CouponService.class);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        callIssables();
    }

    private void callIssables() {

        // Missing keys fall back to "0.0" and the address to an empty string.
        String latitude = sharedPreferences.getString("LAT" , "0.0");
        String longitude = sharedPreferences.getString("LNG" , "0.0");
        String address = sharedPreferences.getString("ADDRESS", "");

        // If either coordinate is stored as an empty string, both are reset. For example, LAT ""
        // with LNG "127.0" sends "0.0" and "0.0", so a half-valid pair is never sent.
        if(latitude.equals("") || longitude.equals("")){
            latitude = "0.0";
            longitude ="0.0";
        }

        // Every path out of this request dismisses the progress again, in both onResponse and
        // onFailure.
        showProgress();

        //uuid, latitude, longitude, address
        Call<ApiResult<List<CouponDescription>>> call
                = couponService.issables(
                        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                        latitude,
                        longitude,
                        address);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they may touch views directly.
        call.enqueue(new Callback<ApiResult<List<CouponDescription>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<CouponDescription>>> call, Response<ApiResult<List<CouponDescription>>> response) {

                dismissProgress();

                // Only HTTP 2xx counts as success, and the inner response list is passed on. Other
                // status codes show the server-error message, while transport failures reach
                // onFailure and show the connection-error message instead.
                if(response.isSuccessful()) {
                    resultCallIssables(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(CouponPublish.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<CouponDescription>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(CouponPublish.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultCallIssables(List<CouponDescription> couponDescriptions) {

        // An empty or missing list clears the adapter, so stale coupons are not shown, and shows
        // the empty-state textView.
        if(couponDescriptions != null && couponDescriptions.size() > 0) {
            // A new adapter is built on each fetch and replaces the previous one. It receives this
            // activity so that the list can call back into callIss.
            recyclerView.setAdapter(new AdapterIssableCouponList(this, context, couponDescriptions));
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.textView).setVisibility(View.GONE);
        } else {
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends no request at all for an uncertified stored user. That user gets a two-button dialog
     * instead: the first button closes it and opens PhoneVerification, and the second only closes
     * it.
     */
    public void callIss(CouponIssRequest couponIssRequest) {

        if(!getStoredUser().isCertified()) {
            SimpleAlertDialog.doubleClick(CouponPublish.this, getString(R.string.no_certified),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            startActivity(new Intent(CouponPublish.this, PhoneVerification.class));
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                        }
                    });
        } else {
            // Shown here and dismissed in both callbacks. On success, callIssables shows it again
            // for the reload.
            showProgress();

            Call<ApiResult<CouponIssResult>> call = couponService.iss(couponIssRequest);
            call.enqueue(new Callback<ApiResult<CouponIssResult>>() {
                @Override
                public void onResponse(Call<ApiResult<CouponIssResult>> call, Response<ApiResult<CouponIssResult>> response) {

                    dismissProgress();

                    if(response.isSuccessful()) {
                        resultCallIss(response.body().getResponse());
                    } else {
                        SimpleAlertDialog.singleClick(CouponPublish.this, getString(R.string.app_server_error_message));
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<CouponIssResult>> call, Throwable t) {
                    dismissProgress();
                    SimpleAlertDialog.singleClick(CouponPublish.this, getString(R.string.app_connect_error_message));
                }
            });
        }
    }

    /**
     * A null result is ignored without any message. Code OK reloads the issuable list so the
     * screen reflects the new issue. Each other known code shows its own message, and any code not
     * listed falls to the generic coupon error.
     */
    private void resultCallIss(CouponIssResult result) {

        if(result != null) {
            CouponIssResult.Code code = result.getCode();
            if(code == CouponIssResult.Code.OK) {
                callIssables();
            } else {
                dismissProgress();
                if(code == CouponIssResult.Code.NOUUID) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_nouuid_msg));
                } else if (code == CouponIssResult.Code.INVISIBLE) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, getString(R.string.coupon_list_invisible_msg));
                } else if (code == CouponIssResult.Code.EXPIRED) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_expired_msg));
                } else if (code == CouponIssResult.Code.EXCEED) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_exceed_msg));
                } else if (code == CouponIssResult.Code.OVER) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_over_msg));
                } else if (code == CouponIssResult.Code.EXIST) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_exist_msg));
                } else if (code == CouponIssResult.Code.NOTALLOWD) {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_notallowd_msg));
                } else {
                    SimpleAlertDialog.singleClick(CouponPublish.this, context.getString(R.string.coupon_list_error_msg));
                }
            }
        }
    }
}
