/*
 * Gets one device location fix through Google Play services and turns it into an address string,
 * which it hands to the BaseLocationFragment. connectLocation shows a progress dialog and connects
 * a GoogleApiClient; onConnected requests high-accuracy updates and posts a 10-second timeout. The
 * first onLocationChanged stops updates, disconnects and starts reverse geocoding: Kakao's web API
 * first, then the platform Geocoder if one is present, otherwise the Google geocode web API. A
 * timeout with no fix, or a failed connection, opens a retry dialog that calls connectLocation
 * again or reports failure. The shared fields progressDialog, googleApiClient, locationRequest and
 * location carry state between these callbacks.
 */
package com.mivolia.chulgabang.location;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseLocationFragment;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.kakao.address.KakaoAddress;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.KaKaoRetrofitCreator;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.LocationService;
import com.mivolia.chulgabang.progress.Loading;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Registers itself as the client's connection and failure listener and as the location listener,
 * so every Play services callback lands in this object.
 */
public class LocationFinder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Serves both as the update interval and as the timeout delay for one attempt.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * Half the update interval, so 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private Activity activity;
    private Context context;

    /**
     * Set by onLocationChanged and cleared by connectLocation; the timeout reads it to decide
     * whether to offer a retry.
     */
    private Location location;

    /**
     * Null means this class has no dialog showing, which lets showProgress avoid stacking a second
     * one.
     */
    private ProgressDialog progressDialog;

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, which is where the
     * timeout runnable will run.
     */
    private Handler handler = new Handler();

    /**
     * Both services use the same Retrofit interface but different base URLs, so each is only used
     * for its own call.
     */
    private LocationService kakaoLocationService;
    private LocationService googleLocationService;

    private BaseLocationFragment baseLocationFragment;

    public LocationFinder(Activity activity, Context context, BaseLocationFragment baseLocationFragment) {
        this.activity = activity;
        this.context = context;
        this.baseLocationFragment = baseLocationFragment;

        Retrofit kakaoRetrofit = KaKaoRetrofitCreator.provideRetrofit(context, "https://dapi.kakao.com");
        kakaoLocationService = kakaoRetrofit.create(LocationService.class);

        Retrofit googleRetrofit = RetrofitCreator.provideRetrofit(context, "https://maps.google.co.kr/maps/api");
        googleLocationService = googleRetrofit.create(LocationService.class);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // stopLocationUpdate resets this to null, so each new connection builds a fresh request.
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        startLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client; onConnected will start updates again once it succeeds.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection never reaches onConnected, so no timeout is pending and the retry
        // dialog is offered right away.
        dismissProgress();
        showReTryDialog();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Removes updates, disconnects and cancels the timeout, so geocoding starts once per
        // attempt even if more fixes were queued.
        stopLocationUpdate();

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        callGeoCodeToAddrKakao(lat, lng);
    }

    /**
     * Entry point and retry target; safe to call again after stopLocationUpdate because the client
     * is then null and rebuilt.
     */
    public void connectLocation() {
        showProgress();
        // A fix of an earlier attempt does not count for this one, so its timeout can ask to retry.
        location = null;
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // If the client is already connected, no new connect happens, so onConnected does not run
        // again for this call.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    private void startLocationUpdate() {

        // Either fine or coarse permission is enough to request updates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            // The timeout is posted only after updates are requested, so it runs 10 s after this
            // point unless a fix cancels it.
            handler.postDelayed(runnable, UPDATE_INTERVAL_IN_MILLISECONDS);
        }
    }


    private void stopLocationUpdate() {
        // Only a connected client is torn down; a second call after disconnecting does nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
            // Nulling both fields forces connectLocation and onConnected to build new ones on the
            // next attempt.
            googleApiClient = null;
            locationRequest = null;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Timeout for one attempt. The retry dialog appears only if this attempt has stored no location.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Stops the updates of this attempt before dismissing the dialog.
            stopLocationUpdate();
            dismissProgress();
            if (location == null) {
                showReTryDialog();
            }
        }
    };


    /**
     * Coordinates are passed as decimal strings, e.g. 37.5 becomes "37.5".
     */
    public void successLocation(double lat, double lng, String address) {
        if (baseLocationFragment != null) {
            baseLocationFragment.successLocation(String.valueOf(lat), String.valueOf(lng), address);
        }
    }

    public void failedLocation() {
        if (baseLocationFragment != null) {
            baseLocationFragment.failedLocation();
        }
    }

    /**
     * Any exception while showing the dialog is only logged, so location lookup continues without
     * it.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = Loading.show(activity, context.getString(R.string.location_loading_message));
            }

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * 다이얼로그 제거
     */
    private void dismissProgress() {
        try {
            // Resetting the field lets a later showProgress create a new dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    private void showReTryDialog() {
        // The first listener dismisses and retries through connectLocation; the second dismisses
        // and reports failure to the fragment.
        SimpleAlertDialog.doubleClick(activity,
                context.getString(R.string.location_receive_error_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        connectLocation();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        failedLocation();
                    }
                });
    }

    /***********************************************************
     *  카카오 연동
     ************************************************************/

    /**
     * 카카오 Geocode to Address
     * @param lat
     * @param lng
     */
    private void callGeoCodeToAddrKakao(final Double lat, final Double lng) {
        // The dialog from connectLocation is still showing here, so this normally does nothing.
        showProgress();

        Call<KakaoAddress> call = kakaoLocationService.geocodeToAddrKakao(String.valueOf(lat), String.valueOf(lng));
        call.enqueue(new Callback<KakaoAddress>() {
            @Override
            public void onResponse(Call<KakaoAddress> call, Response<KakaoAddress> response) {

                // An unsuccessful status or a network failure both fall back to the other
                // geocoders, keeping the progress dialog up.
                if (response.isSuccessful()) {
                    resultGeocodeToAddrKakao(response.body(), lat, lng);
                } else {
                    chooseGoogleApi(lat, lng);
                }
            }

            @Override
            public void onFailure(Call<KakaoAddress> call, Throwable throwable) {
                chooseGoogleApi(lat, lng);
            }
        });
    }

    private void resultGeocodeToAddrKakao(KakaoAddress kakaoAddress, Double lat, Double lng) {
        if (kakaoAddress != null) {
            // Stays null when there are no documents or the first has no address, which sends the
            // lookup on to the fallback.
            String address = null;
            // Kakao may return no documents for the coordinates
            if (kakaoAddress.getDocuments() != null && kakaoAddress.getDocuments().length > 0
                    && kakaoAddress.getDocuments()[0].getAddress() != null) {
                address = kakaoAddress.getDocuments()[0].getAddress().getAddress_name();
            }
            Logger.log(Log.DEBUG, "resultGeocodeToAddrKakao address = " + address);
            // Null or empty names fall back; a non-empty name ends the chain with success.
            if (ObjectUtils.isEmpty(address)) {
                chooseGoogleApi(lat, lng);
            } else {
                dismissProgress();
                successLocation(lat, lng, address);
            }
        }

    }

    private void chooseGoogleApi(Double lat, Double lng) {
        Logger.log(Log.DEBUG, "chooseGoogleApi() ");
        // Geocoder.isPresent reports whether the platform has a geocoding backend; only then is
        // the native lookup tried.
        if (Geocoder.isPresent()) {
            callGeocoderToAddrNative(lat, lng);
        } else {
            callGeocodeToAddrGoogle(lat, lng, false);
        }
    }

    /***********************************************************
     *  구글 연동
     ************************************************************/
    /**
     * 구글 api geocode to address
     * @param lat
     * @param lng
     * @param sensor
     */
    private void callGeocodeToAddrGoogle(final Double lat, final Double lng, final Boolean sensor) {
        Logger.log(Log.DEBUG, "callGeocodeToAddrGoogle() ");
        showProgress();

        // Coordinates go as one "lat,lng" string, e.g. 37.5 and 127.0 give "37.5,127.0".
        Call<GoogleLocation> call = googleLocationService.geocodeToAddrGoogle(lat + "," + lng, sensor);
        call.enqueue(new Callback<GoogleLocation>() {
            @Override
            public void onResponse(Call<GoogleLocation> call, Response<GoogleLocation> response) {
                // This is the last step of the chain, so the dialog is dismissed in every outcome.
                dismissProgress();
                if (response.isSuccessful()) {
                    resultGeoCodeGoogle(response.body(), lat, lng);
                } else {
                    // An unsuccessful status reports failure to the fragment without a retry
                    // dialog; a network failure shows a connection error alert only.
                    failedLocation();
                }
            }

            @Override
            public void onFailure(Call<GoogleLocation> call, Throwable throwable) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, context.getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultGeoCodeGoogle(GoogleLocation googleLocation, Double lat, Double lng) {
        if (googleLocation != null) {
            try {

                // An empty results list makes get(0) throw, which the catch turns into
                // failedLocation.
                String address = googleLocation.getResults().get(0).getFormattedAddress();
                if (address != null) {
                    // When the address contains the korea1 string, its first 5 characters are cut,
                    // e.g. "abcdefgh" becomes "fgh"; for korea2, the first 3.
                    if (address.contains(context.getString(R.string.korea1))) {
                        address = address.substring(5, address.length());
                    } else if (address.contains(context.getString(R.string.korea2))) {
                        address = address.substring(3, address.length());
                    }
                }

                Logger.log(Log.DEBUG, "resultGeoCodeGoogle() address = " + address);

                // An address that is blank after trimming the prefix counts as failure.
                if (StringUtils.isNotBlank(address)) {
                    successLocation(lat, lng, address);
                } else {
                    failedLocation();
                }

            } catch (Exception e) {
                failedLocation();
            }
        }
    }

    /**
     * native
     *
     * @param lat
     * @param lng
     */
    private void callGeocoderToAddrNative(final Double lat, final Double lng) {

        // Locale.KOREA asks the geocoder for results in Korean.
        final Geocoder geocoder = new Geocoder(context, Locale.KOREA);
        // getFromLocation can block on I/O, so it runs on a new thread instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    // This call blocks this background thread until the lookup finishes. It asks
                    // for at most one result.
                    found = geocoder.getFromLocation(lat, lng, 1);
                } catch (Exception e) {
                    // A failed lookup leaves no list.
                }
                // Copied into a final local so the main-thread runnable can read it.
                final List<Address> list = found;
                // The rest runs back on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String address = "";
                        try {
                            if (list != null && list.size() > 0) {
                                // Uses only the first address line of the first result, then trims
                                // the same prefixes as the Google path.
                                address = list.get(0).getAddressLine(0).toString();
                                if (address.contains(context.getString(R.string.korea1))) {
                                    address = address.substring(5, address.length());
                                } else if (address.contains(context.getString(R.string.korea2))) {
                                    address = address.substring(3, address.length());
                                }
                            }

                            Logger.log(Log.DEBUG, "callGeocoderToAddrNative() address = " + address);

                            if (StringUtils.isNotBlank(address)) {
                                // Success here ends the chain, so the dialog is dismissed before
                                // reporting.
                                dismissProgress();
                                successLocation(lat, lng, address);
                            } else {
                                // A blank address, no list or any exception here falls through to
                                // the Google web API.
                                callGeocodeToAddrGoogle(lat, lng, false);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the result also falls back to the web
                            // API.
                            callGeocodeToAddrGoogle(lat, lng, false);
                        }
                    }
                });
            }
        }).start();
    }
}
