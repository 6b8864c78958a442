/*
 * Shows the user's account screen. It displays either a signed-out panel or a signed-in panel with
 * a display name, plus four counters for points, coupons, orders and reviews. The counters are
 * first filled from values cached in shared preferences, then refreshed from the summary-count
 * endpoint, whose result is written back to that cache and redrawn. The profile is redrawn on
 * init, when the join, login or modify screens return RESULT_OK, and when the fragment is unhidden
 * with the REFRESH_MYCGB flag set. init must run first, because it creates userService and looks
 * up every view the other methods touch.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.SummaryCount;
import com.mivolia.chulgabang.network.service.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCGB extends BaseFragment {
    /**
     * Created in init. Every summary-count request goes through it.
     */
    private UserService userService;

    /**
     * setProfile shows mLinearLayout1 for the NONE join type and mLinearLayout2 otherwise, so
     * exactly one of the two is visible after it runs.
     */
    private LinearLayout mLinearLayout1;
    private LinearLayout mLinearLayout2;

    /**
     * mTextView1 holds the display name. setSummaryCount fills mTextView3 with points, mTextView2
     * with coupons, mTextView4 with orders and mTextView5 with reviews.
     */
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;
    private TextView mTextView4;
    private TextView mTextView5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the shared view field so that init and later methods can look up child views.
        view = inflater.inflate(R.layout.mycgb, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs only on a fresh creation. When the fragment is restored from a saved state,
        // this method sets up no views or service.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the fragment is hidden, onResume hands off to onPause instead of requesting
        // counts, so a hidden fragment makes no network call here.
        if (isHidden()) {
            onPause();
        } else {
            // Each visible resume fetches the counts again, so changes made on other screens
            // appear on return.
            callSummaryCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The flag is read only when the fragment becomes visible. It is cleared before the redraw
        // so that one request causes one redraw.
        if (!hidden) {
            if (sharedPreferences.getBoolean("REFRESH_MYCGB", false)) {
                editor.putBoolean("REFRESH_MYCGB", false);
                editor.apply();

                setProfile();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mButton1:
                // The request codes must match the check in onActivityResult.
                startActivityForResult(new Intent(context, Join.class), Constants.REQUEST_CODE_JOIN);
                break;

            case R.id.mButton2:
                startActivityForResult(new Intent(context, LoginEmail.class), Constants.REQUEST_CODE_LOGIN_EMAIL);
                break;

            case R.id.mLinearLayout3:
                startActivityForResult(new Intent(context, ModifyInfo.class), Constants.REQUEST_CODE_MODIFY_INFO);
                break;

            case R.id.mLinearLayout4:
                // Coupons, points and reviews require a signed-in user. With the NONE join type
                // they open email login under its request code instead, and a successful login
                // redraws the profile through onActivityResult.
                if (getUser().getJoinType() == JoinType.NONE) {
                    startActivityForResult(new Intent(context, LoginEmail.class), Constants.REQUEST_CODE_LOGIN_EMAIL);
                } else {
                    startActivity(new Intent(context, CouponList.class));
                }
                break;

            case R.id.mLinearLayout5:
                if (getUser().getJoinType() == JoinType.NONE) {
                    startActivityForResult(new Intent(context, LoginEmail.class), Constants.REQUEST_CODE_LOGIN_EMAIL);
                } else {
                    startActivity(new Intent(context, PointList.class));
                }
                break;

            case R.id.mLinearLayout6:
                // Order history opens without the sign-in check that the neighbouring entries use.
                startActivity(new Intent(context, OrderHistory.class));
                break;

            case R.id.mLinearLayout7:
                if (getUser().getJoinType() == JoinType.NONE) {
                    startActivityForResult(new Intent(context, LoginEmail.class), Constants.REQUEST_CODE_LOGIN_EMAIL);
                } else {
                    startActivity(new Intent(context, ReviewList.class));
                }
                break;

            case R.id.mTextView6:
                startActivity(new Intent(context, EventAndNotice.class));
                break;

            case R.id.mTextView7:
                startActivity(new Intent(context, CustomerCenter.class));
                break;

            case R.id.mTextView8:
                startActivity(new Intent(context, Setting.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void init() {
        userService = app.getRetrofit().create(UserService.class);

        // Any pending refresh request is dropped, because setProfile at the end of init already
        // draws the current state.
        editor.putBoolean("REFRESH_MYCGB", false);
        editor.apply();

        mLinearLayout1 = view.findViewById(R.id.mLinearLayout1);
        mLinearLayout2 = view.findViewById(R.id.mLinearLayout2);

        mTextView1 = view.findViewById(R.id.mTextView1);
        mTextView2 = view.findViewById(R.id.mTextView2);
        mTextView3 = view.findViewById(R.id.mTextView3);
        mTextView4 = view.findViewById(R.id.mTextView4);
        mTextView5 = view.findViewById(R.id.mTextView5);

        // Every listener routes to onClick, which dispatches on the view id.
        view.findViewById(R.id.mButton1).setOnClickListener(this);
        view.findViewById(R.id.mButton2).setOnClickListener(this);
        view.findViewById(R.id.mLinearLayout3).setOnClickListener(this);
        view.findViewById(R.id.mLinearLayout4).setOnClickListener(this);
        view.findViewById(R.id.mLinearLayout5).setOnClickListener(this);
        view.findViewById(R.id.mLinearLayout6).setOnClickListener(this);
        view.findViewById(R.id.mLinearLayout7).setOnClickListener(this);
        view.findViewById(R.id.mTextView6).setOnClickListener(this);
        view.findViewById(R.id.mTextView7).setOnClickListener(this);
        view.findViewById(R.id.mTextView8).setOnClickListener(this);

        setProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from login, join or modify triggers a redraw, and a cancelled screen
        // leaves the display as it was. The isAdded check keeps view access off a detached
        // fragment.
        if ((requestCode == Constants.REQUEST_CODE_LOGIN_EMAIL || requestCode == Constants.REQUEST_CODE_JOIN || requestCode == Constants.REQUEST_CODE_MODIFY_INFO) && resultCode == Activity.RESULT_OK) {
            if (isAdded()) {
                setProfile();
            }
        }
    }

    /**
     * Picks the panel by join type, sets the name, shows the cached counts, then starts a fresh
     * count request. For example, with FACEBOOK the name comes from the USER_FACEBOOK_NAME
     * preference and is "" when that key is missing.
     */
    private void setProfile() {
        JoinType joinType = getUser().getJoinType();

        if (joinType == JoinType.NONE) {
            mLinearLayout1.setVisibility(View.VISIBLE);
            mLinearLayout2.setVisibility(View.GONE);
        } else {
            // A join type other than NONE, EMAIL, FACEBOOK or GOOGLE leaves mTextView1 unchanged
            // but still shows the signed-in panel.
            if (joinType == JoinType.EMAIL) {
                mTextView1.setText(getUser().getEmail().getAddress());
            } else if (joinType == JoinType.FACEBOOK) {
                mTextView1.setText(sharedPreferences.getString("USER_FACEBOOK_NAME", ""));
            } else if (joinType == JoinType.GOOGLE) {
                mTextView1.setText(getUser().getGoogleId().getAddress());
            }

            mLinearLayout1.setVisibility(View.GONE);
            mLinearLayout2.setVisibility(View.VISIBLE);
        }

        // Cached values are shown first so the counters are filled while the request is in flight.
        // A missing key shows as 0.
        setSummaryCount();

        callSummaryCount();
    }

    private void setSummaryCount() {
        // Each cached int is turned into a string before formatting, so a stored 12345 is passed
        // to NumberFormat as "12345".
        mTextView3.setText(NumberFormat.getNumberFormat(String.valueOf(sharedPreferences.getInt("USER_POINT", 0))));
        mTextView2.setText(NumberFormat.getNumberFormat(String.valueOf(sharedPreferences.getInt("USER_COUPON", 0))));
        mTextView4.setText(NumberFormat.getNumberFormat(String.valueOf(sharedPreferences.getInt("USER_ORDER", 0))));
        mTextView5.setText(NumberFormat.getNumberFormat(String.valueOf(sharedPreferences.getInt("USER_REVIEW", 0))));
    }

    private void callSummaryCount() {
        // The progress indicator is shown before the request is queued, and both callbacks dismiss
        // it.
        showProgress();
        Call<ApiResult<SummaryCount>> resultCall = userService.summaryCount();
        resultCall.enqueue(new Callback<ApiResult<SummaryCount>>() {
            @Override
            public void onResponse(Call<ApiResult<SummaryCount>> call, Response<ApiResult<SummaryCount>> response) {
                dismissProgress();

                // Any 2xx response passes its inner response object on, which may be null and is
                // handled in resultSummaryCount. A non-2xx response shows the server error dialog,
                // and only while the fragment is attached.
                if (response.isSuccessful()) {
                    resultSummaryCount(response.body().getResponse());
                } else if (isAdded()) {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<SummaryCount>> call, Throwable t) {
                dismissProgress();

                if (isAdded()) {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
                }
            }
        });
    }

    private void resultSummaryCount(SummaryCount summaryCount) {
        // A null summary changes neither the cache nor the display.
        if (summaryCount != null) {
            // The cache is what setSummaryCount reads, so it is updated even when the fragment is
            // detached. The on-screen counters are redrawn only while attached.
            editor.putInt("USER_POINT", summaryCount.getPointSum());
            editor.putInt("USER_COUPON", summaryCount.getCouponCount());
            editor.putInt("USER_ORDER", summaryCount.getOrderCount());
            editor.putInt("USER_REVIEW", summaryCount.getOrderReviewCount());
            editor.apply();

            if (isAdded()) {
                setSummaryCount();
            }
        }
    }
}
