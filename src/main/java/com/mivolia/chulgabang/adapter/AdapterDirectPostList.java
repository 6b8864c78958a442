/*
 * Lists address search results under a header row and turns a chosen address into map coordinates.
 * Each data row shows a legacy and a current address, can expand an embedded map page in a
 * WebView, and has a button that starts geocoding. Geocoding tries the Kakao service first; on an
 * HTTP error, an empty or null result or a network failure it moves to the platform Geocoder when
 * present, and from there to the Google service, each step starting the next only on failure. The
 * step that succeeds writes latitude, longitude and address into the Post and hands it to the
 * owning LocationDirectSearch screen. All steps share one progress dialog through the loading
 * field.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.google.Location;
import com.mivolia.chulgabang.entity.location.google.Result;
import com.mivolia.chulgabang.entity.location.kakao.geocode.Documents;
import com.mivolia.chulgabang.entity.location.kakao.geocode.KakaoGeocode;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.LocationDirectSearch;
import com.mivolia.chulgabang.network.KaKaoRetrofitCreator;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.LocationService;
import com.mivolia.chulgabang.progress.Loading;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdapterDirectPostList extends BaseAdapterLoadMore {

    /**
     * Owning screen: hosts the dialogs, receives geocoded posts and opens the full map viewer.
     */
    private LocationDirectSearch locationDirectSearch;
    /**
     * Progress dialog currently shown, or null; showProgress only creates one while this is null,
     * so the chained lookups reuse a single dialog.
     */
    private Loading loading;
    private Context context;
    private List<Post> items;
    /**
     * Map container of the row whose map is expanded, so opening another row's map first hides
     * this one and at most one map is open at a time.
     */
    private RelativeLayout currentMapLayer;

    /**
     * One holder type serves both the header and the data rows; any view missing from the inflated
     * layout is left null by findViewById, and only type 1 rows read these views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlMap;
        public WebView webViewDaum;
        public ImageView ivMapCover;
        public LinearLayout llPost;
        public TextView rplrTextView1;
        public TextView rplrTextView2;
        public Button rplrButton;

        public ViewHolder(View v) {
            super(v);
            rlMap = (RelativeLayout) v.findViewById(R.id.rl_map);
            webViewDaum = (WebView) v.findViewById(R.id.webView_daum);
            ivMapCover = (ImageView) v.findViewById(R.id.iv_map_cover);
            llPost = (LinearLayout) v.findViewById(R.id.ll_post);
            rplrTextView1 = (TextView) v.findViewById(R.id.rplrTextView1);
            rplrTextView2 = (TextView) v.findViewById(R.id.rplrTextView2);
            rplrButton = (Button) v.findViewById(R.id.rplrButton);
        }
    }

    /**
     * Two Retrofit clients for the same LocationService interface, one built for the Kakao API
     * host and one for the Google Maps API host; each lookup method calls only the client for its
     * host.
     */
    private LocationService kakaoLocationService;
    private LocationService googleLocationService;

    public AdapterDirectPostList(LocationDirectSearch locationDirectSearch, Context context, List<Post> items, RecyclerView recyclerView) {
        super(recyclerView);
        this.locationDirectSearch = locationDirectSearch;
        this.context = context;
        this.items = items;

        Retrofit kakaoRetrofit = KaKaoRetrofitCreator.provideRetrofit(context, "https://dapi.kakao.com");
        kakaoLocationService = kakaoRetrofit.create(LocationService.class);

        Retrofit googleRetrofit = RetrofitCreator.provideRetrofit(context, "http://maps.google.co.kr/maps/api");
        googleLocationService = googleRetrofit.create(LocationService.class);
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header at position 0, so 3 posts give a count of 4 and the post
        // at index i sits at position i + 1. A null list yields no rows, not even the header.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Type 2 is the header, 1 a non-null post and 0 a null list entry, which
        // onBindBasicItemView leaves unbound.
        if (position == 0) {
            result = 2;
        } else {
            Post item = items.get(position - 1);
            if (item != null) {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the header type gets its own layout; every other type is inflated with the row
        // layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.direct_post_list_header, parent, false);
            viewHolder = new AdapterDirectPostList.ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.direct_post_list_row, parent, false);
            viewHolder = new AdapterDirectPostList.ViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder rh, int position) {
        if (rh.getItemViewType() == 1) {
            ViewHolder holder = (ViewHolder) rh;
            // Shift by one because position 0 is the header.
            Post post = items.get(position - 1);
            String buildingName = post.getBuildingName();

            // The first related legacy address wins over the selected one, the same rule
            // mapAddress applies when choosing what the map shows.
            List<String> addrs = post.getRelatiedLegacyPostAddressList();
            if (addrs != null && addrs.size() > 0) {
                holder.rplrTextView1.setText(addrs.get(0));
            } else {
                holder.rplrTextView1.setText(post.getSelectedLegacyPostAddress());
            }
            // Settings are applied on every bind, so a recycled holder's WebView is configured
            // before any map is loaded into it.
            makeWebViewDaum(holder.webViewDaum);
            // Current address, followed by the building name after a space only when a non-empty
            // one exists.
            holder.rplrTextView2.setText(post.getPostAddress() + (!ObjectUtils.isEmpty(buildingName) ? " " + buildingName : ""));
            // The post travels in the tag and is read back on click, so the listener acts on
            // whichever post is bound to the row at that moment.
            holder.rplrButton.setTag(post);
            holder.rplrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Post post = (Post) v.getTag();
                    // The selected legacy address is reset to the representative one before
                    // geocoding, because the Google and native steps and success all read the
                    // selected address.
                    post.setSelectedLegacyPostAddress(post.representLagacyPostAddress());
                    callAddrToGeocodeKakao(post);
                }
            });

            holder.llPost.setTag(post);
            holder.llPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: a hidden map is loaded and shown with a fade-in, a visible one is
                    // simply hidden without reloading.
                    if (holder.rlMap.getVisibility() == View.GONE) {
                        if (currentMapLayer != null) {
                            currentMapLayer.setVisibility(View.GONE);
                        }

                        currentMapLayer = holder.rlMap;

                        // The map page is requested fresh on each open, with the address from
                        // mapAddress as its address parameter.
                        String url = "http://map-server.example:40001/map?address=" + mapAddress(post);
                        holder.webViewDaum.loadUrl(url);
                        currentMapLayer.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.map_fade_in);
                        currentMapLayer.setAnimation(anim);
                    } else {
                        holder.rlMap.setVisibility(View.GONE);
                    }
                }
            });

            // Tapping the cover over the map opens the owning screen's full map viewer for the
            // same address.
            holder.ivMapCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String address = mapAddress(post);
                    locationDirectSearch.landingDaumMapViewer(address);
                }
            });
        }
    }

    // Address shown on the map: the first related legacy address, or the selected one if there is none
    private String mapAddress(Post post) {
        List<String> addrs = post.getRelatiedLegacyPostAddressList();
        if (addrs != null && addrs.size() > 0) {
            return addrs.get(0);
        }
        return post.getSelectedLegacyPostAddress();
    }

    /**
     * Enables JavaScript, fits the page to the view width and allows pinch zoom without on-screen
     * zoom buttons.
     */
    private void makeWebViewDaum(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setVerticalScrollbarOverlay(true);
    }

    /**
     * Common end of every successful lookup: stores the coordinates as strings on the post and
     * hands it to the screen; it does not close the progress dialog itself.
     */
    private void success(Post post, String lat, String lng, String address) {
        post.setGpsLat(String.valueOf(lat));
        post.setGpsLng(String.valueOf(lng));
        post.setAddress(address);

        locationDirectSearch.setPost(post);
    }

    /**
     * Failures while showing are only logged, so a lookup goes ahead even without a dialog;
     * nothing is shown once the screen is finishing.
     */
    private void showProgress() {
        try {
            if (locationDirectSearch != null && !locationDirectSearch.isFinishing() && loading == null) {
                loading = Loading.show(locationDirectSearch);
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * The field is cleared after dismissing so a later showProgress can create a new dialog.
     */
    private void dismissProgress() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
                loading = null;
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * First step of the chain. A non-success HTTP status or a transport failure goes to
     * chooseGoogleApi with the progress dialog still open for the next step.
     */
    private void callAddrToGeocodeKakao(final Post post) {
        showProgress();

        // Kakao is queried with availableAddress, while the Google step uses the selected legacy
        // address.
        Call<KakaoGeocode> result = kakaoLocationService.addrToGeocodeKakao(post.availableAddress());
        result.enqueue(new Callback<KakaoGeocode>() {
            @Override
            public void onResponse(Call<KakaoGeocode> call, Response<KakaoGeocode> response) {
                if (response.isSuccessful()) {
                    resultAddrToGeocodeKakao(response.body(), post);
                } else {
                    chooseGoogleApi(post);
                }
            }

            @Override
            public void onFailure(Call<KakaoGeocode> call, Throwable t) {
                chooseGoogleApi(post);
            }
        });
    }

    private void resultAddrToGeocodeKakao(KakaoGeocode kakaoGeocode, final Post post) {
        // Only the first document is used; a null body, a missing or empty document array, or a
        // null first entry all fall through to the next step.
        if (kakaoGeocode != null && kakaoGeocode.getDocuments() != null && kakaoGeocode.getDocuments().length > 0) {
            Documents documents = kakaoGeocode.getDocuments()[0];
            if (documents != null) {
                dismissProgress();
                // Kakao's y is passed as latitude and its x as longitude.
                success(post, documents.getY(), documents.getX(), post.getSelectedLegacyPostAddress());
            } else {
                chooseGoogleApi(post);
            }
        } else {
            chooseGoogleApi(post);
        }
    }

    /**
     * The platform Geocoder is preferred when the device has a backend for it; otherwise the
     * Google web service is called directly.
     */
    private void chooseGoogleApi(final Post post) {
        if (Geocoder.isPresent()) {
            callAddrToGeocodeNative(post);
        } else {
            callAddrToGeocodeGoogle(post);
        }
    }

    private void callAddrToGeocodeGoogle(final Post post) {
        // Reopens the dialog when arriving from the native step, which closed it; coming straight
        // from the Kakao step the dialog is still open and kept.
        showProgress();

        Call<GoogleLocation> result = googleLocationService.addrToGeocodeGoogle(post.getSelectedLegacyPostAddress(), false);
        result.enqueue(new Callback<GoogleLocation>() {
            @Override
            public void onResponse(Call<GoogleLocation> call, Response<GoogleLocation> response) {
                // Last step of the chain: the dialog closes on every outcome, and errors end in an
                // alert instead of another fallback.
                dismissProgress();
                if (response.isSuccessful()) {
                    resultAddrToGeocodeGoogle(response.body(), post);
                } else {
                    String message = context.getString(R.string.app_server_error_message);
                    SimpleAlertDialog.singleClick(locationDirectSearch, message);
                }
            }

            @Override
            public void onFailure(Call<GoogleLocation> call, Throwable t) {
                dismissProgress();
                String message = context.getString(R.string.app_connect_error_message);
                SimpleAlertDialog.singleClick(locationDirectSearch, message);
            }
        });
    }

    private void resultAddrToGeocodeGoogle(GoogleLocation googleLocation, final Post post) {
        if (googleLocation != null) {
            List<Result> results = googleLocation.getResults();
            // An empty result list ends quietly: no post is handed to the screen and no alert is
            // shown.
            if (!ObjectUtils.isEmpty(results)) {
                // Only the first result's geometry location is used.
                Location location = results.get(0).getGeometry().getLocation();
                success(post, String.valueOf(location.getLat()), String.valueOf(location.getLng()), post.getSelectedLegacyPostAddress());
                Logger.log(Log.DEBUG, "resultAddrToGeocodeGoogle() getLat = " + location.getLat() + " getLng = " + location.getLng());
            }
        }
    }

    private void callAddrToGeocodeNative(final Post post) {
        // The progress dialog is closed before the lookup. getFromLocationName blocks the calling
        // thread until it returns, so the lookup runs on its own thread and its outcome is handed
        // back to the main thread.
        dismissProgress();
        final Geocoder geocoder = new Geocoder(context, Locale.KOREA);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // At most one match is requested; if availableAddress finds none, the selected
                    // legacy address is tried instead.
                    List<Address> list = geocoder.getFromLocationName(post.availableAddress(), 1);
                    if (list.size() == 0) {
                        list = geocoder.getFromLocationName(post.getSelectedLegacyPostAddress(), 1);
                    }
                    Logger.log(Log.DEBUG, "callAddrToGeocodeNative() size = " + list.size());
                    // With at most one result this is that match; if both lookups came back empty,
                    // the index is -1, and the exception sends the post on to the Google step.
                    final Address addr = list.get(list.size() - 1);
                    Logger.log(Log.DEBUG, "callAddrToGeocodeNative() getLatitude = " + addr.getLatitude() + " getLongitude = " + addr.getLongitude());
                    // success updates the post and the screen, so it runs on the main looper
                    // rather than on this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            success(post, String.valueOf(addr.getLatitude()), String.valueOf(addr.getLongitude()), post.getSelectedLegacyPostAddress());
                        }
                    });
                } catch (Exception e) {
                    // Any failure, an I/O error or no match alike, falls back to the Google
                    // service, posted to the main thread because that step shows dialogs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callAddrToGeocodeGoogle(post);
                        }
                    });
                }
            }
        }).start();
    }
}
