/*
 * Runs the home screen: it resolves the user's location, either from the device or by letting the
 * user pick an address, and saves it in shared preferences under LAT, LNG and ADDRESS. Once a
 * location arrives, successLocation shows the address and starts three network calls: one for a
 * delivery distance, one for the event banner list and one for the event popup. init must run
 * first, because it creates both Retrofit services and looks up the views that every later
 * callback uses. Clicks route to the category shop lists, shop search, agreement pages or an
 * external business-info page.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.base.BaseLocationFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.dialog.custom.DialogEventPopup;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.imageloader.GlideImageLoader;
import com.mivolia.chulgabang.location.LocationFinder;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.mycgb.EventViewer;
import com.mivolia.chulgabang.network.service.ConfigService;
import com.mivolia.chulgabang.network.service.EventService;
import com.yyydjk.library.BannerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends BaseLocationFragment {

    private Main main;
    private View view;
    private ConfigService configService;
    private EventService eventService;
    private LinearLayout hLinearLayout1;
    private TextView hTextView1;
    /**
     * Default coordinates compared against the saved ones in onHiddenChanged; the parameters of
     * successLocation shadow these names, so that method leaves them unchanged.
     */
    private String lat = "0.0", lng = "0.0";
    private LocationManager locationManager;
    /**
     * Guards callEventPopup so the popup request is sent at most once per fragment instance,
     * however many times a location is delivered.
     */
    private boolean callPopup = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app.writeFirebaseScreen(activity, "홈뷰", null);
        // init, which ends by requesting a location, runs only on a fresh creation and not when
        // state is being restored.
        if (savedInstanceState == null) init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hLinearLayout1: {
                // 위치 수정 팝업
                startActivityForResult(new Intent(context, LocationDirectSearch.class).putExtra("TYPE", true), Constants.REQUEST_CODE_SEARCH_LOCATION);
                break;
            }
            case R.id.hFrameLayout1:
            case R.id.hFrameLayout2:
            case R.id.hFrameLayout3:
            case R.id.hFrameLayout4:
            case R.id.hFrameLayout5:
            case R.id.hFrameLayout6:
            case R.id.hFrameLayout7:
            case R.id.hFrameLayout8:
            case R.id.hFrameLayout9: {
                // 카테고리별 가게 목록
                int tag = Integer.parseInt(view.getTag().toString());
                final String[] categoryName = this.getResources().getStringArray(R.array.categoryName);
                main.pushFragment(R.id.tab_home, ShopList.newInstance(tag), true, false);
                Logger.log(Log.DEBUG, "onClick() categoryName = " + categoryName[tag]);
                app.writeFirebaseScreen(activity, "shop_list_view", categoryName[tag]);
                break;
            }
            case R.id.hLinearLayout2: {
                // 가게명 검색
                startActivity(new Intent(context, ShopSearch.class));
                break;
            }
            case R.id.hButton1:
            case R.id.hButton2: {
                // 이용약관, 개인정보 처리방침
                startActivity(new Intent(context, AgreementView.class).putExtra("TYPE", Integer.parseInt(view.getTag().toString())));
                break;
            }
            case R.id.hButton3: {
                // 사업자정보 확인
                final String URL = "http://www.ftc.go.kr/info/bizinfo/communicationView.jsp?apv_perm_no=2014322016230200298&area1=&area2=&currpage=1&searchKey=01&searchVal=%C7%EF%B7%CE%BF%F9%B5%E5&stdate=&enddate=";
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(URL)));
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking keeps only the low 16 bits, where the fragment's own request code sits when
        // results pass through a support FragmentActivity.
        if ((requestCode & 0xffff) == Constants.REQUEST_CODE_LOCATION_SETTING) connectLocation();
        if ((requestCode & 0xffff) == Constants.REQUEST_CODE_SEARCH_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, the search screen's choice is read from the application object. If
                // nothing was stored, the search screen is reopened instead of saving empty
                // coordinates.
                final Post post = app.getPost();
                if (app == null || post == null) hLinearLayout1.performClick();
                else successLocation(post.getGpsLat(), post.getGpsLng(), post.getAddress());
            } else if (resultCode == Constants.RESULT_CODE_CONNECT_LOCATION) {
                connectLocation();
            } else if (ObjectUtils.isEmpty(sharedPreferences.getString("ADDRESS", ""))) {
                connectLocation();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                // The address is refreshed and the distance re-fetched only when both saved
                // coordinates differ from the field values. Any exception here is logged instead
                // of being thrown while the tab is shown.
                if (!lat.equals(sharedPreferences.getString("LAT", "0.0")) && !lng.equals(sharedPreferences.getString("LNG", "0.0"))) {
                    hTextView1.setText(sharedPreferences.getString("ADDRESS", ""));
                    callDistance();
                }
            } catch (Exception e) {
                Logger.log(Log.ERROR, e.getMessage());
            }
        }
    }

    @Override
    public void init() {
        configService = app.getRetrofit().create(ConfigService.class);
        eventService = app.getRetrofit().create(EventService.class);
        main = (Main) getActivity();
        hLinearLayout1 = (LinearLayout) view.findViewById(R.id.hLinearLayout1);
        hTextView1 = (TextView) view.findViewById(R.id.hTextView1);
        hLinearLayout1.setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout1).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout2).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout3).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout4).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout5).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout6).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout7).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout8).setOnClickListener(this);
        view.findViewById(R.id.hFrameLayout9).setOnClickListener(this);
        view.findViewById(R.id.hButton1).setOnClickListener(this);
        view.findViewById(R.id.hButton2).setOnClickListener(this);
        view.findViewById(R.id.hButton3).setOnClickListener(this);
        view.findViewById(R.id.hLinearLayout2).setOnClickListener(this);

        TextView helloDesc = (TextView) view.findViewById(R.id.tv_helloworld_desc);
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.home_text20));
        // Bolds characters 0 to 6 of home_text20; the string must be at least 7 characters long,
        // or setSpan throws IndexOutOfBoundsException.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helloDesc.setText(sb);

        // Requested last so that the views and services above exist before any location callback
        // touches them.
        connectLocation();
    }

    public void connectLocation() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // A missing or outdated Play Services install stops the lookup here. Only errors the user
        // can resolve get a dialog, and other errors leave the screen without a location.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode, 0, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the Play Services dialog calls connectLocation again, so the
                        // check repeats until the user resolves the error or leaves.
                        DialogDismisser.dismiss(dialog);
                        connectLocation();
                    }
                }).show();
            }
        } else {
            // check() returns false after showing its own settings dialog, so LocationFinder is
            // created only when both providers are on; this fragment is passed in as the receiver
            // of the result.
            if (check()) new LocationFinder(activity, context, this).connectLocation();
        }
    }

    @Override
    public void successLocation(String lat, String lng, String address) {
        // 값 저장
        if (lat.equals("") || lng.equals("")) {
            lat = "0.0";
            lng = "0.0";
        }
        editor.putString("LAT", lat);
        editor.putString("LNG", lng);
        editor.putString("ADDRESS", address);
        // apply writes to disk in the background, but the in-memory values are updated at once, so
        // the reads on the next line and in the API calls already see the new location.
        editor.apply();
        // Reads the address back from preferences rather than using the parameter, so a null
        // address shows as an empty string.
        hTextView1.setText(sharedPreferences.getString("ADDRESS", ""));
        // 실제거리 측정 API 호출
        callDistance();
        // 이벤트 배너 API 호출
        callEventList();
        // 이벤트 팝업 API 호출
        if (!callPopup) {
            callPopup = true;
            callEventPopup();
        }
    }

    @Override
    public void failedLocation() {
        // Opens the manual location search as the fallback whenever device location is refused or
        // unavailable.
        hLinearLayout1.performClick();
    }

    private boolean check() {
        if (locationManager == null) locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider must be enabled; either one alone counts as
        // unavailable.
        boolean isAvailable = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!isAvailable) {
            SimpleAlertDialog.doubleClick(activity,
                    getString(R.string.location_setting_title),
                    getString(R.string.location_setting_message),
                    getString(R.string.location_setting_positive),
                    getString(R.string.location_setting_negative),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            // The settings screen's result comes back under
                            // REQUEST_CODE_LOCATION_SETTING, and onActivityResult then retries
                            // connectLocation.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CODE_LOCATION_SETTING);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            failedLocation();
                        }
                    }
            );
        }
        return isAvailable;
    }

    private void callDistance() {
        String lat = sharedPreferences.getString("LAT", "0.0");
        String lng = sharedPreferences.getString("LNG", "0.0");
        // Uses the same empty-value rule as successLocation, so the server always receives two
        // parseable coordinates.
        if (lat.equals("") || lng.equals("")) {
            lat = "0.0";
            lng = "0.0";
        }

        final Call<ApiResult<Double>> resultCall = configService.distance(lat, lng);

        // 응답 전까지 기본 거리 3.0 사용
        editor.putString("DISTANCE", "3.0");
        editor.apply();
        resultCall.enqueue(new Callback<ApiResult<Double>>() {
            @Override
            public void onResponse(Call<ApiResult<Double>> call, Response<ApiResult<Double>> response) {
                dismissProgress();
                // A successful value is stored as its String form, so a response of 2.5 becomes
                // "2.5" under DISTANCE.
                if (response.isSuccessful() && response.body().getResponse() != null) {
                    editor.putString("DISTANCE", String.valueOf(response.body().getResponse()));
                    editor.apply();
                }
            }
            @Override
            public void onFailure(Call<ApiResult<Double>> call, Throwable t) {
                // The progress indicator is dismissed on both paths, so a failed request does not
                // leave it showing.
                dismissProgress();
            }
        });
    }

    private void callEventList() {
        String lat = sharedPreferences.getString("LAT", "0.0");
        String lng = sharedPreferences.getString("LNG", "0.0");
        if (lat.equals("") || lng.equals("")) {
            lat = "0.0";
            lng = "0.0";
        }
        // The saved address is sent along with the coordinates, and an empty string is sent when
        // none has been saved.
        Call<ApiResult<List<Event>>> resultCall = eventService.list(lat, lng, sharedPreferences.getString("ADDRESS", ""));
        resultCall.enqueue(new Callback<ApiResult<List<Event>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Event>>> call, Response<ApiResult<List<Event>>> response) {
                // isAdded is checked because resultEventList looks up views, which are unavailable
                // once the fragment is detached. Failures are ignored and leave the banner
                // unchanged.
                if (response.isSuccessful() && isAdded()) resultEventList(response.body().getResponse());
            }
            @Override
            public void onFailure(Call<ApiResult<List<Event>>> call, Throwable t) {
            }
        });
    }

    private void resultEventList(final List<Event> events) {
        // A null or empty list leaves the banner untouched, so it is never made visible by this
        // call.
        if (events != null && events.size() > 0) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (Event event : events) {
                // URLs are added in the same order as the events, so a banner position indexes
                // straight into events in the click listener below.
                arrayList.add(event.getRollingBannerImageUrl());
            }
            BannerLayout bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
            bannerLayout.setImageLoader(new GlideImageLoader());
            bannerLayout.setViewUrls(arrayList);
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    final Event event = events.get(position);

                    // 파이어베이스 이벤트 추가
                    Bundle bundle = new Bundle();
                    // The event's sequence number is logged as item_id before the detail page
                    // opens.
                    bundle.putString("item_id", String.valueOf(event.getSeq()));
                    app.writeFirebaseLog("banner_event", bundle);

                    startActivity(new Intent(context, EventViewer.class)
                            .putExtra("TITLE", String.valueOf(event.getSubject()))
                            .putExtra("CONTENT", event.getDetailPageUrl()));
                }
            });
            bannerLayout.setVisibility(View.VISIBLE);
            // With a single banner, autoplay is turned off because there is nothing to rotate to.
            if (events.size() <= 1) {
                bannerLayout.setAutoPlay(false);
            }
        }
    }

    private void callEventPopup() {
        String lat = sharedPreferences.getString("LAT", "0.0");
        String lng = sharedPreferences.getString("LNG", "0.0");
        if (lat.equals("") || lng.equals("")) {
            lat = "0.0";
            lng = "0.0";
        }
        Call<ApiResult<Event>> resultCall = eventService.popup(lat, lng, sharedPreferences.getString("ADDRESS", ""));
        resultCall.enqueue(new Callback<ApiResult<Event>>() {
            @Override
            public void onResponse(Call<ApiResult<Event>> call, Response<ApiResult<Event>> response) {
                // The callback has no isAdded check of its own; resultEventPopup does that check
                // before creating the dialog.
                if (response.isSuccessful()) resultEventPopup(response.body().getResponse());
            }
            @Override
            public void onFailure(Call<ApiResult<Event>> call, Throwable t) {
            }
        });
    }

    private void resultEventPopup(final Event event) {
        // A popup needs an event with a sequence number, because that number is the preferences
        // key holding the date on which it was suppressed.
        if (event != null && event.getSeq() != null) {
            // The date is formatted as yyyy-MM-dd with the default locale, and it must match the
            // stored value exactly; a value equal to today hides the popup for the rest of the
            // day.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
            String saveDay = sharedPreferences.getString(String.valueOf(event.getSeq()), "");
            // The popup also requires a non-empty popup image URL, so events without an image
            // never open a dialog.
            if (!saveDay.equals(today) && !ObjectUtils.isEmpty(event.getPopupImageUrl())) {
                // The dialog is built only while the fragment is attached to an activity, since
                // the network reply can arrive after the user has left the screen.
                if (getActivity() != null && isAdded()) {
                    if (isAdded()) {
                        DialogEventPopup dialogEventPopup = new DialogEventPopup(activity, event);
                        dialogEventPopup.show();
                    }
                }
            }
        }
    }
}
