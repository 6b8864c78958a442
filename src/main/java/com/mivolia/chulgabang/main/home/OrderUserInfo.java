/*
 * Collects the phone number and delivery address for an order and returns the chosen address to
 * the calling screen in a RESULT_OK Intent with "legacyPostAddress" and "detailPostAddress"
 * extras. Picking a saved favorite returns at once. Otherwise a new address from LocationSearch
 * plus a typed detail line is geocoded, saved as a favorite, and returned once the save succeeds.
 * Geocoding tries the Kakao service first, then the platform Geocoder if one is present or else
 * the Google web API. The Geocoder path also falls back to Google on any exception. The current
 * address is the Post held by app.getPost(), which each geocoding step reads and updates, so it
 * must be set before Confirm is pressed.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterFavoritePostList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.google.Location;
import com.mivolia.chulgabang.entity.location.google.Result;
import com.mivolia.chulgabang.entity.location.kakao.geocode.Documents;
import com.mivolia.chulgabang.entity.location.kakao.geocode.KakaoGeocode;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;
import com.mivolia.chulgabang.network.KaKaoRetrofitCreator;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.FavoritePostService;
import com.mivolia.chulgabang.network.service.LocationService;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderUserInfo extends BaseAppCompatActivity {
    private Button btPhoneVerification;
    private Button btLocationSearch;
    private Button btConfirm;
    private Button btAddAddress;
    private TextView tvPhoneNumber;
    private TextView tvLegacyPostAddress;
    private EditText etDetailPostAddress;
    private TableRow trAddress;
    private TableRow trDetailAddress;
    private TableRow trBaseCheck;
    private AppCompatCheckBox cbRepresent;
    private RecyclerView recyclerView;
    private FavoritePostService favoritePostService;
    /**
     * Both geocoding fields use the same LocationService interface but are built on separate
     * Retrofit instances with different base URLs, so each should serve only its own method:
     * addrToGeocodeKakao here, addrToGeocodeGoogle on the Google one.
     */
    private LocationService kakaoLocationService;
    private LocationService googleLocationService;
    private AdapterFavoritePostList adapterFavoritePostList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_user_info);
        init();
    }

    @Override
    public void init() {
        // The services are created before the views are wired because the listeners and the
        // callFavoritePostList call at the end of init use them.
        favoritePostService = app.getRetrofit().create(FavoritePostService.class);

        Retrofit kakaoRetrofit = KaKaoRetrofitCreator.provideRetrofit(context, "https://dapi.kakao.com");
        kakaoLocationService = kakaoRetrofit.create(LocationService.class);

        Retrofit googleRetrofit = RetrofitCreator.provideRetrofit(context, "http://maps.google.co.kr/maps/api");
        googleLocationService = googleRetrofit.create(LocationService.class);

        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so the toolbar
        // must be installed before the title and up button are set.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.shop_order_text8);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerAddress);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvLegacyPostAddress = (TextView) findViewById(R.id.tvLegacyPostAddress);
        etDetailPostAddress = (EditText) findViewById(R.id.etDetailPostAddress);
        btPhoneVerification = (Button) findViewById(R.id.btPhoneVerification);
        btLocationSearch = (Button) findViewById(R.id.btLocationSearch);
        btConfirm = (Button) findViewById(R.id.btConfirm);
        btAddAddress = (Button) findViewById(R.id.btAddAddress);

        trAddress = (TableRow) findViewById(R.id.trAddress);
        trDetailAddress = (TableRow) findViewById(R.id.trDetailAddress);
        trBaseCheck = (TableRow) findViewById(R.id.trBaseCheck);
        cbRepresent = (AppCompatCheckBox) findViewById(R.id.cbRepresent);

        // The request code must match the phone-verification branch in onActivityResult.
        btPhoneVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(OrderUserInfo.this.context, PhoneVerification.class).putExtra("FROM_ORDER", true);
                OrderUserInfo.this.startActivityForResult(intent, Constants.REQUEST_CODE_VERIFY);
            }
        });

        // The request code must match the address branch in onActivityResult.
        btLocationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                OrderUserInfo.this.startActivityForResult(new Intent(OrderUserInfo.this.context, LocationSearch.class), Constants.REQUEST_CODE_SEARCH_LOCATION);
            }
        });

        // Confirm follows only the detail field: typing "1" enables it and deleting that character
        // disables it again. The phone and base address are checked separately in the click
        // handler.
        etDetailPostAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (charSequence.length() > 0) {
                    btConfirm.setEnabled(true);
                } else {
                    btConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {}
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The checks run phone first, then address. The first one that fails shows a
                // single alert and returns, so no network call starts.
                if (ObjectUtils.isEmpty(tvPhoneNumber.getText().toString())) {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.shop_order_verify_phone_message));
                    return;
                }

                // app.getPost() must be non-null here because every geocoding step and
                // resultGeocode dereference it without checking.
                if (ObjectUtils.isEmpty(tvLegacyPostAddress.getText().toString()) || (app.getPost() == null) || ObjectUtils.isEmpty(etDetailPostAddress.getText().toString())) {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.shop_order_empty_post_message));
                    return;
                }

                hideKeypad();

                // Starts the chain Kakao geocode, then resultGeocode, then
                // callFavoritePostRegister, then finishAndSendData. The screen closes only if the
                // favorite save succeeds.
                callAddrToGeocodeKakao();
            }
        });

        btAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Reveals the new-address rows and the Confirm button and hides this button
                // itself, so it takes effect once per screen instance.
                trAddress.setVisibility(View.VISIBLE);
                trDetailAddress.setVisibility(View.VISIBLE);
                trBaseCheck.setVisibility(View.VISIBLE);
                btAddAddress.setVisibility(View.GONE);
                btConfirm.setVisibility(View.VISIBLE);
            }
        });

        // getStoredUser().getCellphone() must be non-null, because setCellPhone calls methods on
        // it directly.
        setCellPhone(getStoredUser().getCellphone());
        // Loads the saved favorites immediately; the list is filled asynchronously by
        // resultFavoritePostList.
        callFavoritePostList();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used, so a cancelled search or verification leaves the fields
        // unchanged. An empty or missing "legacyPostAddress" extra also keeps the old text, and
        // the Confirm check then still sees the previous value.
        if (requestCode == Constants.REQUEST_CODE_SEARCH_LOCATION && resultCode == Activity.RESULT_OK) {
            if (app != null) {
                String legacyPostAddress = data.getStringExtra("legacyPostAddress");
                if (!ObjectUtils.isEmpty(legacyPostAddress)) {
                    tvLegacyPostAddress.setText(legacyPostAddress);
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_VERIFY && resultCode == Activity.RESULT_OK) {
            // The phone number is read back from the stored user, not from the result Intent; any
            // extras the verification screen returns are ignored.
            setCellPhone(getStoredUser().getCellphone());
        }
    }

    /**
     * If verifyValidCellphone is true, the number is shown and the button gets the modify label.
     * Otherwise the button is made visible with the other label and tvPhoneNumber keeps its
     * current text, which the Confirm check then treats as missing if it is empty.
     */
    private void setCellPhone(final Cellphone cellphone) {
        if (cellphone.verifyValidCellphone()) {
            tvPhoneNumber.setText(cellphone.getCn());
            btPhoneVerification.setText(getString(R.string.modify_info_button_text2));
        } else {
            btPhoneVerification.setVisibility(View.VISIBLE);
            btPhoneVerification.setText(getString(R.string.modify_info_button_text4));
        }
    }

    /**
     * Writes the detail text into the shared Post once more, so app.getPost() matches the returned
     * extras, then closes with RESULT_OK.
     */
    private void finishAndSendData() {
        app.getPost().setDetailPostAddress(etDetailPostAddress.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("legacyPostAddress", tvLegacyPostAddress.getText().toString());
        intent.putExtra("detailPostAddress", etDetailPostAddress.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * getCurrentFocus() returns null when no view has focus. The exception that follows is caught
     * and only logged, so a failure to hide the keypad does not stop the Confirm flow.
     */
    private void hideKeypad() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "hideKeypad() e = " + e.getCause());
        }
    }

    /**
     * Public because the favorites adapter is constructed with this activity. Choosing a favorite
     * skips geocoding and saving: it replaces app's Post with the chosen one and returns that
     * Post's addresses directly.
     */
    public void selectFavoritePost(final Post post) {
        app.setPost(post);
        Intent intent = new Intent();
        intent.putExtra("legacyPostAddress", post.getSelectedLegacyPostAddress());
        intent.putExtra("detailPostAddress", post.getDetailPostAddress());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the seq to the service's chageRepresent call. On success it reloads the whole list so
     * the adapter reflects the server's state.
     */
    public void editFavoritePost(final Long seq) {
        callFavoritePostEdit(seq);
    }

    /**
     * Reloads the list only after a successful delete. An error response or a network failure just
     * shows an alert and leaves the list unchanged.
     */
    public void removeFavoritePost(final Long seq) {
        callFavoritePostDelete(seq);
    }

    /**
     * Progress stays visible until the callback runs. A 2xx response passes the body's
     * getResponse() list on, a non-2xx response shows the server-error alert, and a network
     * failure shows the connection alert.
     */
    private void callFavoritePostList() {
        showProgress();
        final Call<ApiResult<List<FavoritePost>>> resultCall = favoritePostService.findAll();
        resultCall.enqueue(new Callback<ApiResult<List<FavoritePost>>>() {
            @Override
            public void onResponse(final Call<ApiResult<List<FavoritePost>>> call, final Response<ApiResult<List<FavoritePost>>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultFavoritePostList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(final Call<ApiResult<List<FavoritePost>>> call, final Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * A new adapter is built on every load instead of updating the old one, so after a delete or
     * chageRepresent the list is rebuilt from the fresh server data.
     */
    private void resultFavoritePostList(final List<FavoritePost> favoritePosts) {
        adapterFavoritePostList = new AdapterFavoritePostList(this, context, favoritePosts);
        recyclerView.setAdapter(adapterFavoritePostList);
    }

    private void callFavoritePostDelete(final Long seq) {
        showProgress();
        final Call<ApiResult<Boolean>> resultCall = favoritePostService.delete(seq);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(final Call<ApiResult<Boolean>> call, final Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    callFavoritePostList();
                } else {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(final Call<ApiResult<Boolean>> call, final Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Only a successful save closes the screen. On error the user stays here with the entered
     * address, and pressing Confirm again repeats the whole geocoding chain.
     */
    private void callFavoritePostRegister(final FavoritePost favoritePost) {
        showProgress();
        final Call<ApiResult<FavoritePost>> resultCall = favoritePostService.save(favoritePost);
        resultCall.enqueue(new Callback<ApiResult<FavoritePost>>() {
            @Override
            public void onResponse(final Call<ApiResult<FavoritePost>> call, final Response<ApiResult<FavoritePost>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    finishAndSendData();
                } else {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(final Call<ApiResult<FavoritePost>> call, final Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void callFavoritePostEdit(final Long seq) {
        showProgress();
        final Call<ApiResult<Boolean>> resultCall = favoritePostService.chageRepresent(seq);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(final Call<ApiResult<Boolean>> call, final Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    callFavoritePostList();
                } else {
                    SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(final Call<ApiResult<Boolean>> call, final Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderUserInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Coordinates arrive as strings. The Google and native paths convert doubles with
     * String.valueOf, and failed Google calls pass empty strings, so the favorite is still saved
     * without coordinates. The represent flag is read from cbRepresent at the moment of saving.
     */
    private void resultGeocode(String lat, String lng) {
        app.getPost().setGpsLat(String.valueOf(lat));
        app.getPost().setGpsLng(String.valueOf(lng));
        app.getPost().setDetailPostAddress(etDetailPostAddress.getText().toString());

        FavoritePost favoritePost = new FavoritePost();
        favoritePost.setPost(app.getPost());
        favoritePost.setRepresent(cbRepresent.isChecked());
        callFavoritePostRegister(favoritePost);
    }

    private void callAddrToGeocodeKakao() {
        showProgress();
        // availableAddress() is the query here and in the first native attempt. The Google web
        // call and the second native attempt use getSelectedLegacyPostAddress() instead.
        final Call<KakaoGeocode> resultCall = kakaoLocationService.addrToGeocodeKakao(app.getPost().availableAddress());
        resultCall.enqueue(new Callback<KakaoGeocode>() {
            @Override
            public void onResponse(final Call<KakaoGeocode> call, final Response<KakaoGeocode> response) {
                // A non-2xx response or a network failure moves on to chooseGoogleApi instead of
                // alerting the user.
                if (response.isSuccessful()) {
                    resultAddrToGeocodeKakao(response.body());
                } else {
                    chooseGoogleApi();
                }
            }

            @Override
            public void onFailure(final Call<KakaoGeocode> call, final Throwable t) {
                chooseGoogleApi();
            }
        });
    }

    /**
     * Only the first document is used, with Kakao's y passed as latitude and x as longitude. For
     * example, y "37.5" and x "127.0" become lat "37.5" and lng "127.0". A null body, null or
     * empty documents, or a null first entry all fall through to chooseGoogleApi.
     */
    private void resultAddrToGeocodeKakao(final KakaoGeocode kakaoGeocode) {
        if (kakaoGeocode != null && kakaoGeocode.getDocuments() != null && kakaoGeocode.getDocuments().length > 0) {

            Documents documents = kakaoGeocode.getDocuments()[0];
            if (documents != null) {
                resultGeocode(documents.getY(), documents.getX());
            } else {
                chooseGoogleApi();
            }
        } else {
            chooseGoogleApi();
        }
    }

    /**
     * Geocoder.isPresent() reports whether the device has a geocoding backend. Without one, the
     * Google web API is called directly.
     */
    private void chooseGoogleApi() {
        if (Geocoder.isPresent()) {
            callAddrToGeocodeNative();
        } else {
            callAddrToGeocodeGoogle();
        }
    }

    private void callAddrToGeocodeGoogle() {
        showProgress();
        final Call<GoogleLocation> resultCall = googleLocationService.addrToGeocodeGoogle(app.getPost().getSelectedLegacyPostAddress(), false);
        resultCall.enqueue(new Callback<GoogleLocation>() {
            @Override
            public void onResponse(final Call<GoogleLocation> call, final Response<GoogleLocation> response) {
                dismissProgress();
                // Both a failed response and a network failure still call resultGeocode with empty
                // coordinates, so this last fallback carries on to the save instead of alerting.
                if (response.isSuccessful()) {
                    resultAddrToGeocodeGoogle(response.body());
                } else {
                    resultGeocode("", "");
                }
            }

            @Override
            public void onFailure(final Call<GoogleLocation> call, final Throwable t) {
                dismissProgress();
                resultGeocode("", "");
            }
        });
    }

    /**
     * Only the first result's geometry location is used. If googleLocation is null or its results
     * are empty, resultGeocode is not called, so nothing is saved and the screen stays open.
     */
    private void resultAddrToGeocodeGoogle(final GoogleLocation googleLocation) {
        if (googleLocation != null) {
            List<Result> results = googleLocation.getResults();
            if (!ObjectUtils.isEmpty(results)) {
                Location location = results.get(0).getGeometry().getLocation();
                resultGeocode(String.valueOf(location.getLat()), String.valueOf(location.getLng()));
                Logger.log(Log.DEBUG, "resultAddrToGeocodeGoogle() getLat = " + location.getLat() + " getLng = " + location.getLng());
            }
        }
    }

    /**
     * getFromLocationName runs synchronously on the calling thread, may throw IOException, and is
     * asked for at most one match. If the full address finds nothing, the legacy address is tried
     * next. If that is also empty, get(size - 1) becomes get(-1) and throws, which sends control
     * to the Google fallback.
     */
    private void callAddrToGeocodeNative() {
        // Clears the progress left showing by the Kakao call; this lookup is synchronous and shows
        // no progress of its own.
        dismissProgress();
        List<Address> addresses;
        Geocoder geocoder = new Geocoder(this.context, Locale.KOREA);
        try {
            addresses = geocoder.getFromLocationName(app.getPost().availableAddress(), 1);
            if (addresses.size() == 0) {
                addresses = geocoder.getFromLocationName(app.getPost().getSelectedLegacyPostAddress(), 1);
            }
            Logger.log(Log.DEBUG, "callAddrToGeocodeNative() size = " + addresses.size());

            Address addr = addresses.get(addresses.size() - 1);
            Logger.log(Log.DEBUG, "callAddrToGeocodeNative() getLatitude = " + addr.getLatitude() + " getLongitude = " + addr.getLongitude());
            resultGeocode(String.valueOf(addr.getLatitude()), String.valueOf(addr.getLongitude()));
        } catch (Exception e) {
            // no native result (or lookup failed): fall back to the web API
            callAddrToGeocodeGoogle();
        }
    }

}
