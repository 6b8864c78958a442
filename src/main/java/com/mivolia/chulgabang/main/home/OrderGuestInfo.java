/*
 * Gathers a guest's verified phone number and delivery address for an order, looks up coordinates
 * for that address and hands the address back to the calling screen. Phone verification and
 * address search run in other activities started for a result, and onActivityResult refreshes the
 * matching fields when they return. Confirm triggers a geocoding fallback chain: Kakao first; then
 * the device Geocoder if present, otherwise the Google web API; a Geocoder exception also falls
 * through to Google. The chain ends in resultGeocode, which writes onto the shared app.getPost()
 * object and finishes with RESULT_OK.
 */
package com.mivolia.chulgabang.main.home;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.google.Location;
import com.mivolia.chulgabang.entity.location.google.Result;
import com.mivolia.chulgabang.entity.location.kakao.geocode.Documents;
import com.mivolia.chulgabang.entity.location.kakao.geocode.KakaoGeocode;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;
import com.mivolia.chulgabang.network.KaKaoRetrofitCreator;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.LocationService;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderGuestInfo extends BaseAppCompatActivity {

	/**
	 * Both services come from the same LocationService interface but are bound to different hosts,
	 * so only addrToGeocodeKakao is called on this one and only addrToGeocodeGoogle on the other.
	 */
	private LocationService kakaoLocationService;
	private LocationService googleLocationService;

	private TextView tvPhoneNumber;
	private Button btPhoneVerification;
	private TextView tvLegacyPostAddress;
	private EditText etDetailPostAddress;
	private Button btLocationSearch;
	private Button btConfirm;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_guest_info);
		init();
	}

	@Override public void init() {
		Retrofit kakaoRetrofit = KaKaoRetrofitCreator.provideRetrofit(context, "https://dapi.kakao.com");
		kakaoLocationService = kakaoRetrofit.create(LocationService.class);
		Retrofit googleRetrofit = RetrofitCreator.provideRetrofit(context, "http://maps.google.co.kr/maps/api");
		googleLocationService = googleRetrofit.create(LocationService.class);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.shop_order_text8);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		tvLegacyPostAddress = (TextView) findViewById(R.id.tvLegacyPostAddress);
		etDetailPostAddress = (EditText) findViewById(R.id.etDetailPostAddress);
		btPhoneVerification = (Button) findViewById(R.id.btPhoneVerification);
		btLocationSearch = (Button) findViewById(R.id.btLocationSearch);
		btConfirm = (Button) findViewById(R.id.btConfirm);

		btPhoneVerification.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The request code is matched in onActivityResult to reload the phone number after
				// verification.
				startActivityForResult(new Intent(context, PhoneVerification.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_VERIFY);
			}
		});

		btLocationSearch.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The request code is matched in onActivityResult to take the chosen address back.
				startActivityForResult(new Intent(context, LocationSearch.class), Constants.REQUEST_CODE_SEARCH_LOCATION);
			}
		});

		etDetailPostAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Confirm is enabled only while the detail address has at least one character; the
				// click handler still re-checks it alongside the other fields.
				if (s.length() > 0) {
					btConfirm.setEnabled(true);
				} else {
					btConfirm.setEnabled(false);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				// Checks run in order, phone before address, so only the first missing item is
				// reported. The null check on app.getPost() matters because every geocoding step
				// dereferences it.
				if (ObjectUtils.isEmpty(tvPhoneNumber.getText().toString())) {
					SimpleAlertDialog.singleClick(OrderGuestInfo.this, getString(R.string.shop_order_verify_phone_message));
				} else if (ObjectUtils.isEmpty(tvLegacyPostAddress.getText().toString()) || app.getPost() == null
						|| ObjectUtils.isEmpty(etDetailPostAddress.getText().toString())) {
					SimpleAlertDialog.singleClick(OrderGuestInfo.this, getString(R.string.shop_order_empty_post_message));
				} else {
					hideKeypad();
					callAddrToGeocodeKakao();
				}
			}
		});

		// Fills the phone field from the stored user at start; if that number is not valid the
		// field stays empty and confirm is refused.
		setCellPhone(getStoredUser().getCellphone());
	}

	/**
	 * Stores the coordinates and detail address on app.getPost(), then closes with RESULT_OK. The
	 * Google path passes empty strings when it fails or finds nothing, so the screen still
	 * finishes, with blank coordinates.
	 */
	private void resultGeocode(String lat, String lng) {
		app.getPost().setGpsLat(String.valueOf(lat));
		app.getPost().setGpsLng(String.valueOf(lng));
		// The detail address goes both onto the shared post object and into the result intent
		// below, so the caller can read it either way.
		app.getPost().setDetailPostAddress(etDetailPostAddress.getText().toString());

		Intent intent = new Intent();
		intent.putExtra("legacyPostAddress", tvLegacyPostAddress.getText().toString());
		intent.putExtra("detailPostAddress", etDetailPostAddress.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A blank address from the search screen is ignored, keeping whatever was shown before.
		if (requestCode == Constants.REQUEST_CODE_SEARCH_LOCATION && resultCode == RESULT_OK) {
			if (app != null) {
				String legacyPostAddress = data.getStringExtra("legacyPostAddress");
				if (!ObjectUtils.isEmpty(legacyPostAddress)) {
					tvLegacyPostAddress.setText(legacyPostAddress);
				}
			}
		} else if (requestCode == Constants.REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
			// Re-reads the stored user rather than the returned intent, so the number shown is the
			// one saved by verification.
			setCellPhone(getStoredUser().getCellphone());
		}
	}

	private void setCellPhone(Cellphone cellphone) {
		// With a valid number the field is filled and the button relabelled; otherwise the button
		// is made visible and given the other label, and tvPhoneNumber is left as it was.
		if (cellphone.verifyValidCellphone()) {
			tvPhoneNumber.setText(cellphone.getCn());
			btPhoneVerification.setText(getString(R.string.modify_info_button_text2));
		} else {
			btPhoneVerification.setVisibility(View.VISIBLE);
			btPhoneVerification.setText(getString(R.string.modify_info_button_text4));
		}
	}

	private void hideKeypad() { //키패드 숨기기
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	private void callAddrToGeocodeKakao() {
		showProgress();
		// Kakao is queried with availableAddress(), while the Google call uses
		// getSelectedLegacyPostAddress().
		Call<KakaoGeocode> resultCall = kakaoLocationService.addrToGeocodeKakao(app.getPost().availableAddress());
		resultCall.enqueue(new Callback<KakaoGeocode>() {
			@Override public void onResponse(Call<KakaoGeocode> call, Response<KakaoGeocode> response) {
				// Both a non-2xx response and a transport failure drop to chooseGoogleApi, so
				// Kakao errors never stop the screen from finishing.
				if (response.isSuccessful()) {
					resultAddrToGeocodeKakao(response.body());
				} else {
					chooseGoogleApi();
				}
			}

			@Override public void onFailure(Call<KakaoGeocode> call, Throwable t) {
				chooseGoogleApi();
			}
		});
	}

	private void resultAddrToGeocodeKakao(KakaoGeocode kakaoGeocode) {
		// A null body, a null documents array or an empty one each fall back; otherwise only the
		// first document is used.
		if (kakaoGeocode != null && kakaoGeocode.getDocuments() != null && kakaoGeocode.getDocuments().length > 0) {
			Documents documents = kakaoGeocode.getDocuments()[0];

			if (documents != null) {
				// The document's y is passed as latitude and x as longitude, matching
				// resultGeocode's (lat, lng) order.
				resultGeocode(documents.getY(), documents.getX());
			} else {
				chooseGoogleApi();
			}
		} else {
			chooseGoogleApi();
		}
	}

	private void chooseGoogleApi() { // Fallback when the Kakao geocoding gives no result
		if (Geocoder.isPresent()) { // Case :: Check device's default API capacity whether it can convert address to latitude and longitude or not.
			callAddrToGeocodeNative();
		} else {
			callAddrToGeocodeGoogle();
		}
	}

	private void callAddrToGeocodeGoogle() {
		showProgress();
		Call<GoogleLocation> resultCall = googleLocationService.addrToGeocodeGoogle(app.getPost().getSelectedLegacyPostAddress(), false);
		resultCall.enqueue(new Callback<GoogleLocation>() {
			@Override public void onResponse(Call<GoogleLocation> call, Response<GoogleLocation> response) {
				dismissProgress();
				// Unlike the Kakao path, a failed Google response ends the chain with blank
				// coordinates instead of trying another source.
				if (response.isSuccessful()) {
					resultAddrToGeocodeGoogle(response.body());
				} else {
					resultGeocode("", "");
				}
			}
			@Override public void onFailure(Call<GoogleLocation> call, Throwable t) {
				dismissProgress();
				resultGeocode("", "");
			}
		});
	}

	private void resultAddrToGeocodeGoogle(GoogleLocation googleLocation) {
		if (googleLocation != null) {
			List<Result> results = googleLocation.getResults();
			if (!ObjectUtils.isEmpty(results)) {
				// Only the first result's geometry is used; an empty or missing list leads to the
				// blank-coordinate call below.
				Result result = results.get(0);
				Location location = result.getGeometry().getLocation();
				resultGeocode(String.valueOf(location.getLat()), String.valueOf(location.getLng()));
				Logger.log(Log.DEBUG, "resultAddrToGeocodeGoogle() getLat = " + location.getLat() + " getLng = " + location.getLng());
				return;
			}
		}
		resultGeocode("", "");
	}

	private void callAddrToGeocodeNative() { // Base on device's default API.
		// Geocoder.getFromLocationName returns synchronously, so the progress shown by the Kakao
		// call is dismissed before the lookup.
		dismissProgress();
		Geocoder geocoder = new Geocoder(context, Locale.KOREA);
		List<Address> addresses = null;
		try {
			// At most one match is requested. If the full address finds nothing, the legacy
			// address is tried instead.
			addresses = geocoder.getFromLocationName(app.getPost().availableAddress(), 1);
			if (addresses.size() == 0) {
				addresses = geocoder.getFromLocationName(app.getPost().getSelectedLegacyPostAddress(), 1);
			}
			Logger.log(Log.DEBUG, "callAddrToGeocodeNative() size = " + addresses.size());
			// With maxResults 1 this picks the single match; if both lookups came back empty,
			// index -1 throws and the catch below passes control to Google.
			Address addr = addresses.get(addresses.size()-1);
			Logger.log(Log.DEBUG, "callAddrToGeocodeNative() getLatitude = " + addr.getLatitude() + " getLongitude = " + addr.getLongitude());
			resultGeocode(String.valueOf(addr.getLatitude()), String.valueOf(addr.getLongitude()));
		} catch (Exception e) {
			// Any exception here, such as an IOException from the lookup or the index error above,
			// hands over to the Google web API.
			callAddrToGeocodeGoogle();
		}
	}
}
