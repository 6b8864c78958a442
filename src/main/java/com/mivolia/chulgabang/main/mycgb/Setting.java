/*
 * Settings screen: init fetches the latest Android version for Constants.MARKET_TYPE. When the
 * server returns a non-null version, resultVersion reveals the frameLayout section, shows the
 * installed version from Device beside the latest major, update and minor numbers, and binds the
 * push checkbox to the PUSH_AGREEMENT preference. A null version or a failed request leaves that
 * section untouched. The agreement button opens AgreementView.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.appinfo.Version;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.network.service.AppinfoService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 환경설정 페이지
 *
 */
public class Setting extends BaseAppCompatActivity {

    /**
     * View Field
     */
    private AppCompatCheckBox checkBox;

    /**
     * Service Field
     */
    private AppinfoService appinfoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        init();
    }

    @Override
    public void init() {
        appinfoService = app.getRetrofit().create(AppinfoService.class);

        // 1. Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.setting_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 2. 데이터 가져오기
        callVersion();
    }

    /**
     * 0. 약관 화면 이동 Click Listener
     */
    public void goAgreementView(View v) {
        // Opens the agreement screen on top of this one; no result is expected back.
        startActivity(new Intent(this, AgreementView.class));
    }

    /*****************************************************************
     Network Request / Response
     *****************************************************************/
    /**
     * 마지막 버전 정보 가져오기 API 호출
     */
    private void callVersion() {
        showProgress();
        // The market type decides which store's latest version the server returns.
        Call<ApiResult<Version>> resultCall = appinfoService.lastestByAndroid(Constants.MARKET_TYPE);
        resultCall.enqueue(new Callback<ApiResult<Version>>() {
            @Override
            public void onResponse(Call<ApiResult<Version>> call, Response<ApiResult<Version>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // A null version here shows nothing, and there is no error message for it.
                    resultVersion(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(Setting.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Version>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Setting.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 마지막 버전 정보 가져오기 API 처리
     */
    private void resultVersion(Version version) {
        // Views are only looked up and filled once a version exists, so the checkbox field stays
        // null until then.
        if (version != null) {
            Device device = new Device(context);
            findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
            checkBox = (AppCompatCheckBox) findViewById(R.id.checkBox);
            // Push defaults to on when the preference was never saved. The stored state is applied
            // before the listener is attached, so setting it here triggers no alert and no write.
            checkBox.setChecked(sharedPreferences.getBoolean("PUSH_AGREEMENT", true));      // 알림 동의 여부
            ((TextView) findViewById(R.id.textView1)).setText(String.format(getString(R.string.setting_text4), device.getVer()));         // 현재 버전
            ((TextView) findViewById(R.id.textView2)).setText(String.format(getString(R.string.setting_text5), version.getMajor(), version.getUpdate(), version.getMinor()));       // 최신 버전

            // Push 알림 ON / OFF
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SimpleAlertDialog.singleClick(Setting.this, getString(R.string.setting_text1), getString(
                            (isChecked) ? R.string.setting_push_on_msg : R.string.setting_push_off_msg
                    ));
                    // Each toggle shows the on or off message and saves the new state under
                    // PUSH_AGREEMENT; apply writes the preference in the background.
                    editor.putBoolean("PUSH_AGREEMENT", isChecked);     // 알림 Data 수정
                    editor.apply();
                }
            });
        }
    }
}
