/*
 * Shows store lists as tabs, one ShopListFragment per category in a ViewPager, with toolbar
 * actions for choosing a location and a sort order. init runs on first creation only. It reads the
 * starting category from the arguments and the last saved coordinates from shared preferences,
 * then builds nine tabs in a fixed order and selects the tab for that category. The sort and
 * lat/lng fields are passed to the visible tab's loadList when the tab changes, when the sort
 * changes and when a new distance arrives. New coordinates come from the location finder or from
 * the LocationDirectSearch result. Both paths save LAT, LNG and ADDRESS, then call callDistance,
 * which stores the server's distance as DISTANCE and reloads the current tab. init must run first
 * because callDistance and resultDistance use configService, the adapter and the pager.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseLocationFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.Sort;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.location.LocationFinder;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.service.ConfigService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopList extends BaseLocationFragment {
    private AppBarLayout slAppBarLayout;
    private TabLayout slTabLayout;
    private Toolbar slToolbar;
    private ViewPager slViewPager;
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;
    private ConfigService configService;
    /**
     * The host activity; it owns the bottom bar and the fragment back stack that the navigation
     * icon pops.
     */
    private Main main;
    private Sort sort;

    private int category;
    /**
     * The last selected page, used so that selecting the same page again does not reload its list.
     */
    private int currentTab = 0;
    private String[] categoryName = null;

    /**
     * Coordinates are kept as strings; "0.0" stands in whenever nothing usable was saved or found.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    private LocationManager locationManager;

    /**
     * The category travels in the arguments bundle so that init can read it.
     */
    public static ShopList newInstance(int category){
        Logger.log(Log.DEBUG, "newInstance() category = " + category);
        ShopList fragment = new ShopList();

        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited view field so that init can find child views later.
        view = inflater.inflate(R.layout.shop_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log(Log.DEBUG, "onActivityCreated() savedInstanceState = " + ObjectUtils.isEmpty(savedInstanceState));

        // When the fragment is restored from saved state, init is skipped and the fields it sets
        // keep their defaults.
        if (savedInstanceState == null)
            init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Turns off the bottom-bar translation behaviour that init turned on.
        if(main != null && main.getBottomBar() != null)
            main.getBottomBar().setBehaviorTranslationEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Resets the bottom bar's vertical offset to 0, undoing any translation left from
        // scrolling this screen.
        if(main != null && main.getBottomBar() != null)
            main.getBottomBar().animate().translationY(0);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void init(){
        // callDistance uses this service.
        configService = app.getRetrofit().create(ConfigService.class);

        category = getArguments().getInt("category");

        categoryName = getResources().getStringArray(R.array.categoryName);

        main = (Main)getActivity();

        if(main != null && main.getBottomBar() != null)
            main.getBottomBar().setBehaviorTranslationEnabled(true);

        sort = Sort.DP_ORDER;

        // Falls back to the current "0.0" values when nothing has been saved yet.
        lat = sharedPreferences.getString("LAT", lat);
        lng = sharedPreferences.getString("LNG", lng);

        slAppBarLayout = (AppBarLayout)view.findViewById(R.id.slAppBarLayout);
        slToolbar = (Toolbar) view.findViewById(R.id.slToolbar);

        // This first title is replaced with the page title whenever a page is selected.
        slToolbar.setTitle(categoryName[0]);
        slToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        slToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.popFragment(null);
            }
        });

        slToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_location:
                        // The result comes back to onActivityResult under
                        // REQUEST_CODE_SEARCH_LOCATION.
                        startActivityForResult(new Intent(context, LocationDirectSearch.class).putExtra("TYPE", true), Constants.REQUEST_CODE_SEARCH_LOCATION);
                        break;

                    case R.id.action_sort:
                        // Maps the current sort to the preselected choice: DP_ORDER 0, EST_AVG 1,
                        // anything else 2. The dialog maps its choice back in the same order, so
                        // the sort array has to list the options that way.
                        int rbSortId = 0;
                        if (sort == Sort.DP_ORDER)
                            rbSortId = 0;
                        else if (sort == Sort.EST_AVG)
                            rbSortId = 1;
                        else
                            rbSortId = 2;

                        SimpleAlertDialog.choice(activity, getString(R.string.shop_list_sort_title), getResources().getStringArray(R.array.sort), rbSortId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogDismisser.dismiss(dialog);

                                // Only the visible tab reloads at once; other tabs get the new
                                // sort when they are selected, through onPageSelected.
                                sort = which == 0 ? Sort.DP_ORDER : which == 1 ? Sort.EST_AVG : Sort.ORDER_COUNT;
                                ((ShopListFragment)customFragmentPagerAdapter.getItem(slViewPager.getCurrentItem())).loadList(sort, lat, lng);
                            }
                        }, null);
                        break;
                }

                // Returning true consumes every menu click, including ids that neither case
                // handles.
                return true;
            }
        });

        slToolbar.inflateMenu(R.menu.shop_list_menu);

        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        // Tabs follow the fixed order 0, 3, 5, 1, 2, 7, 6, 4, 8, each titled by its own
        // categoryName entry; the flag is true only for the tab matching the starting category.
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(0,  category == 0), categoryName[0]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(3,  category == 3), categoryName[3]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(5,  category == 5), categoryName[5]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(1,  category == 1), categoryName[1]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(2,  category == 2), categoryName[2]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(7,  category == 7), categoryName[7]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(6,  category == 6), categoryName[6]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(4,  category == 4), categoryName[4]);
        customFragmentPagerAdapter.addFragment(ShopListFragment.newInstance(8,  category == 8), categoryName[8]);

        slViewPager = (ViewPager) view.findViewById(R.id.slViewPager);
        slViewPager.setAdapter(customFragmentPagerAdapter);
        // With nine pages and a limit of 8, every page stays retained whichever one is shown.
        slViewPager.setOffscreenPageLimit(8);

        slTabLayout = (TabLayout) view.findViewById(R.id.slTabLayout);
        slTabLayout.setupWithViewPager(slViewPager);

        slViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                slAppBarLayout.setExpanded(true, true);
                slToolbar.setTitle(customFragmentPagerAdapter.getPageTitle(position));

                // Because init sets currentTab to the target position before selecting it, the
                // initial selection does not call loadList.
                if (currentTab != position)
                    ((ShopListFragment)customFragmentPagerAdapter.getItem(position)).loadList(sort, lat, lng);

                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // categoryPosition maps a category id to its tab index as a string; with the tab order
        // above, category 1 sits at index 3.
        int categoryPos = Integer.parseInt(getResources().getStringArray(R.array.categoryPosition)[category]);
        currentTab = categoryPos;

        slTabLayout.getTabAt(categoryPos).select();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(Log.DEBUG, "onActivityResult() requestCode = " + requestCode + " resultCode = " + resultCode);

        // Only the lower 16 bits are compared, because requests routed through the activity for a
        // fragment carry extra bits above them. Returning from location settings retries the
        // lookup whatever the result code was.
        if((requestCode & 0xffff) == Constants.REQUEST_CODE_LOCATION_SETTING) connectLocation();
        if((requestCode & 0xffff) == Constants.REQUEST_CODE_SEARCH_LOCATION){
            // On OK the chosen post supplies the coordinates; RESULT_CODE_CONNECT_LOCATION starts
            // device location lookup instead.
            if(resultCode == Activity.RESULT_OK){
                Post post = app.getPost();
                if(app != null && post != null) {
                    lat = post.getGpsLat();
                    lng = post.getGpsLng();

                    // Empty coordinates become "0.0" so that what is saved and sent stays numeric.
                    if (lat.equals("") || lng.equals("")) {
                        lat = "0.0";
                        lng = "0.0";
                    }

                    editor.putString("LAT", lat);
                    editor.putString("LNG", lng);
                    editor.putString("ADDRESS", post.getAddress());

                    editor.apply();

                    callDistance();
                }
            }else if(resultCode == Constants.RESULT_CODE_CONNECT_LOCATION) connectLocation();
        }
    }

    /**
     * If Play services is unavailable but the error can be resolved, the error dialog is shown,
     * and cancelling it calls this method again. An error that cannot be resolved does nothing.
     * When the service is available and check passes, LocationFinder reports back through
     * successLocation or failedLocation.
     */
    public void connectLocation(){
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int code = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if(code != ConnectionResult.SUCCESS){
            if(googleApiAvailability.isUserResolvableError(code)){
                Dialog dialog = googleApiAvailability.getErrorDialog(activity, code, 0, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        DialogDismisser.dismiss(dialogInterface);
                        connectLocation();
                    }
                });

                dialog.show();
            }
        }else{
            if(check())
                new LocationFinder(activity, context, ShopList.this).connectLocation();
        }
    }

    /**
     * Both the GPS and network providers must be enabled. Otherwise the user is offered settings,
     * which retries through onActivityResult, or manual search, and false is returned so that no
     * lookup starts now.
     */
    private boolean check() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isSuccess = false;
        String provider1 = LocationManager.GPS_PROVIDER;
        String provider2 = LocationManager.NETWORK_PROVIDER;

        if (!locationManager.isProviderEnabled(provider1) || !locationManager.isProviderEnabled(provider2)) {
            SimpleAlertDialog.doubleClick(activity, getString(R.string.location_setting_title), getString(R.string.location_setting_message), getString(R.string.location_setting_positive), getString(R.string.location_setting_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DialogDismisser.dismiss(dialogInterface);
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.REQUEST_CODE_LOCATION_SETTING);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DialogDismisser.dismiss(dialogInterface);
                    startActivityForResult(new Intent(context, LocationDirectSearch.class).putExtra("TYPE", true), Constants.REQUEST_CODE_SEARCH_LOCATION);
                }
            });
        }else
            isSuccess = true;

        return isSuccess;
    }

    @Override
    public void successLocation(String lat, String lng, String address) {
        // Normalised the same way as a search result, then saved and kept in the fields that later
        // loadList calls use.
        if(lat.equals("") || lng.equals("")){
            lat = "0.0";
            lng = "0.0";
        }

        this.lat = lat;
        this.lng = lng;

        editor.putString("LAT", lat);
        editor.putString("LNG", lng);
        editor.putString("ADDRESS", address);

        editor.apply();

        callDistance();
    }

    @Override
    public void failedLocation() {
        // A failed lookup falls back to choosing a location by hand.
        startActivityForResult(new Intent(context, LocationDirectSearch.class).putExtra("TYPE", true), Constants.REQUEST_CODE_SEARCH_LOCATION);
    }

    private void callDistance(){
        // Read back from preferences, which both callers wrote just before calling this.
        String lat = sharedPreferences.getString("LAT", "0.0");
        String lng = sharedPreferences.getString("LNG", "0.0");

        if(lat.equals("") || lng.equals("")){
            lat = "0.0";
            lng = "0.0";
        }

        Call<ApiResult<Double>> call = configService.distance(lat, lng);

        // "3.0" is written before the request, so a failed call, an unsuccessful response or a
        // null distance leaves this default in place.
        editor.putString("DISTANCE", "3.0");
        editor.apply();

        call.enqueue(new Callback<ApiResult<Double>>() {
            @Override
            public void onResponse(Call<ApiResult<Double>> call, Response<ApiResult<Double>> response) {
                // The progress indicator is dismissed whether the call succeeds or fails.
                dismissProgress();

                if(response.isSuccessful())
                    resultDistance(response.body().getResponse());
            }

            @Override
            public void onFailure(Call<ApiResult<Double>> call, Throwable t) {
                dismissProgress();
            }
        });
    }

    private void resultDistance(@Nullable Double distance){
        // A null distance keeps the default and skips the reload; e.g. 2.5 is saved as "2.5" and
        // the visible tab reloads with the current sort and coordinates.
        if(distance != null){
            editor.putString("DISTANCE", String.valueOf(distance));
            editor.apply();

            ((ShopListFragment)customFragmentPagerAdapter.getItem(slViewPager.getCurrentItem())).loadList(sort, lat, lng);
        }
    }
}
