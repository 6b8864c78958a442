/*
 * Shows the four agreement texts from the server as tabs in a pager. The tab to open, type, comes
 * from the TYPE intent extra on first creation, or from saved state after recreation. init creates
 * the Retrofit service, sets up the toolbar and starts callAgreement. On a successful response,
 * resultAgreement builds one fragment per text and selects the tab at type. HTTP errors and
 * connection failures show an alert dialog instead.
 */
package com.mivolia.chulgabang.agreement;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.appinfo.Agreement;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.network.service.AppinfoService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgreementView extends BaseAppCompatActivity {
	private int type = 0;
	private AppinfoService appinfoService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_view);

		// A null bundle means first creation, so the caller's TYPE extra applies, defaulting to 0.
		// Otherwise the index saved in onSaveInstanceState is used.
		if(savedInstanceState == null) {
			type = getIntent().getIntExtra("TYPE",type);
		}else{
			type = savedInstanceState.getInt("type");
		}

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab shown now is saved, once the pager has its pages.
		ViewPager viewPager = findViewById(R.id.viewPager);
		// Before the pager has an adapter, type keeps its value from the intent, so a recreation
		// during loading still opens the requested tab.
		if(viewPager.getAdapter() != null) type = viewPager.getCurrentItem();
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void init() {
		appinfoService = app.getRetrofit().create(AppinfoService.class);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(R.string.agreement_view_title);
		// The up arrow is routed to onBackPressed by BaseAppCompatActivity.onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		callAgreement();
	}

	private void callAgreement() {
		// The progress dialog opened here is closed in both onResponse and onFailure, so it is
		// dismissed whichever way the call ends.
		showProgress();
		Call<ApiResult<List<Agreement>>> resultCall = appinfoService.agreement();
		resultCall.enqueue(new Callback<ApiResult<List<Agreement>>>(){

			@Override
			public void onResponse(Call<ApiResult<List<Agreement>>> call, Response<ApiResult<List<Agreement>>> response) {
				dismissProgress();
				// Only a 2xx response reaches resultAgreement. Other HTTP codes get the
				// server-error message, while onFailure covers network errors with the
				// connection-error message.
				if(response.isSuccessful()) {
					resultAgreement(response.body().getResponse());
				}else{
					SimpleAlertDialog.singleClick(AgreementView.this,getString(R.string.app_server_error_message));
				}
			}

			@Override
			public void onFailure(Call<ApiResult<List<Agreement>>> call, Throwable t) {
				dismissProgress();
				SimpleAlertDialog.singleClick(AgreementView.this,getString(R.string.app_connect_error_message));
			}
		});
	}

	private void resultAgreement(List<Agreement> agreementList) {
		// A null list leaves the pager without an adapter. Otherwise, entries 0 to 3 become the
		// four tabs in that order.
		if(agreementList!=null) {
			CustomFragmentPagerAdapter customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());
			customFragmentPagerAdapter.addFragment(AgreementViewFragment.newInstance(agreementList.get(0).getContent()),getString(R.string.agreement_view_text1));
			customFragmentPagerAdapter.addFragment(AgreementViewFragment.newInstance(agreementList.get(1).getContent()),getString(R.string.agreement_view_text2));
			customFragmentPagerAdapter.addFragment(AgreementViewFragment.newInstance(agreementList.get(2).getContent()),getString(R.string.agreement_view_text3));
			customFragmentPagerAdapter.addFragment(AgreementViewFragment.newInstance(agreementList.get(3).getContent()),getString(R.string.agreement_view_text4));

			ViewPager viewPager = findViewById(R.id.viewPager);
			viewPager.setAdapter(customFragmentPagerAdapter);
			// A limit of 3 keeps all four pages alive, so switching tabs does not recreate
			// fragments.
			viewPager.setOffscreenPageLimit(3);

			TabLayout tabLayout = findViewById(R.id.tabLayout);
			tabLayout.setupWithViewPager(viewPager);
			// type is used directly as the tab index, so it must be between 0 and 3.
			tabLayout.getTabAt(type).select();
		}
	}
}
