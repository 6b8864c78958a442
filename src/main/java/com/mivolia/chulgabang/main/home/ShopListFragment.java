/*
 * Shows a paged list of stores for one StoreCategory, fetched through StoreService with a saved
 * location, distance and sort. init wires the views and, when the arguments' flag is set, calls
 * loadList; loadList and swipe-to-refresh both go to callStoreList, whose Retrofit callback hands
 * the page to resultCallStoreList or resultFailStoreList. rowList, the adapter, offsetMore and the
 * four section flags are shared across pages: a first page rebuilds them and a later page appends
 * to them. A floating button slides in while the list scrolls down and out otherwise, through
 * hideView and showView.
 */
package com.mivolia.chulgabang.main.home;

import android.animation.Animator;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterStoreList;
import com.mivolia.chulgabang.adapter.BaseAdapterLoadMore;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.custom.LinearLayoutManagerWithSmoothScroller;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.Sort;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreCategory;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.service.StoreService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopListFragment extends BaseFragment {

    /**
     * One interpolator instance is shared by every hideView and showView animation.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private StoreService storeService;
    private SwipeRefreshLayout swipeLayer;
    /**
     * While a later page is loading, the last element is a null placeholder added by the load-more
     * listener.
     */
    private List<Store> rowList;
    private RecyclerView recyclerView;
    private AdapterStoreList adapterStoreList;

    /**
     * Each flag records whether that section's header text has already been given to a store in
     * the current list, so each header appears once across all pages.
     */
    private boolean isSection1 = false;
    private boolean isSection2 = false;
    private boolean isSection3 = false;
    private boolean isSection4 = false;

    private Sort sort;
    private StoreCategory category;

    private FloatingActionButton fab;
    /**
     * mIsHiding and mIsShowing are set while the matching animation runs, so a cancelled hide or
     * show can tell whether the other one has taken over.
     */
    private boolean mIsHiding;
    private boolean mIsShowing;

    private Main main;

    /**
     * Start at "0.0" and "3.0" until init reads the saved values from sharedPreferences.
     */
    private String lat = "0.0";
    private String lng = "0.0";
    private String distance = "3.0";

    /**
     * category is an index into StoreCategory.values(), and initStart decides whether init loads
     * the first page itself or waits for loadList.
     */
    public static ShopListFragment newInstance(int category, boolean initStart) {

        ShopListFragment shopListFragment = new ShopListFragment();

        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putBoolean("flag", initStart);
        shopListFragment.setArguments(args);

        return shopListFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_list_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs only on a fresh creation, not when the fragment is restored from saved state.
        if (savedInstanceState == null) init();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        //fab 숨기기
        if (fab != null && fab.isShown()) hideView(fab);
    }

    @Override
    public void init() {

        // Returns before touching arguments, views or the activity when the fragment is not
        // attached.
        if(!isAdded()) return;

        Bundle bundle = getArguments();

        // An index outside StoreCategory.values() throws here.
        category = StoreCategory.values()[bundle.getInt("category")];

        boolean initStart = bundle.getBoolean("flag");

        sort = Sort.DP_ORDER;

        // The cast needs the hosting activity to be Main; the button uses its bottom bar.
        main = (Main)getActivity();

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The button starts pushed 350 pixels down and is brought back by showView on the first
        // downward scroll.
        fab.animate().translationY(350).setInterpolator(new LinearInterpolator()).start();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //dy > 0 이면 fab 표시, 그 외에는 숨김
                if (dy > 0) showView(fab);
                else hideView(fab);
            }
        });

        //swipeLayer
        swipeLayer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layer);
        swipeLayer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                Logger.log(Log.DEBUG, "onRefresh() sort = " + String.valueOf(sort) + " lat = " + lat + " lng = " + lng);

                Bundle bundle = getArguments();
                if (bundle != null) {
                    // Category index 8 uses takeoutStores and ignores the category; every other
                    // index goes to findAll with it.
                    if (bundle.getInt("category") == 8) callStoreList(true, true);
                    else callStoreList(true, false);
                }
            }
        });
        swipeLayer.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the button scrolls to the top, slides the button down by its own height
                // and returns the bottom bar to translationY 0.
                recyclerView.smoothScrollToPosition(0);

                fab.animate()
                        .translationY(fab.getHeight())
                        .setInterpolator(new LinearInterpolator())
                        .start();

                main.getBottomBar().animate().translationY(0);
            }
        });


        // distance is read on each init, defaulting to "3.0" when nothing is saved.
        distance = sharedPreferences.getString("DISTANCE", "3.0");

        storeService = app.getRetrofit().create(StoreService.class);

        //저장된 위치로 첫 목록 불러오기
        if(initStart) {

            // The current "0.0" values serve as defaults when no location is saved.
            lat = sharedPreferences.getString("LAT", lat);
            lng = sharedPreferences.getString("LNG", lng);

            loadList(this.sort, lat, lng);
        }

    }

    /**
     * isFirst selects a fresh list at offset, or a later page at offsetMore; isTakeout selects
     * takeoutStores over findAll.
     */
    private void callStoreList(final Boolean isFirst, final Boolean isTakeout) {

        if (isFirst) {

            rowList = new ArrayList<>();

            // Clearing the flags lets the new first page take section headers again.
            isSection4 = isSection3 = isSection2 = isSection1 = false;
        }

        showProgress();

        Call<ApiResult<List<Store>>> call;

        if (isTakeout)
            call = storeService.takeoutStores(lat, lng, distance, sort, (isFirst) ? offset : offsetMore, length);
        else {
            call = storeService.findAll(category, lat, lng, distance, sort, (isFirst) ? offset : offsetMore, length);
        }

        call.enqueue(new Callback<ApiResult<List<Store>>>() {

            @Override
            public void onResponse(Call<ApiResult<List<Store>>> call, Response<ApiResult<List<Store>>> response) {

                // The answer can arrive after the fragment is detached, and both branches call
                // getString, so it is handled only while added.
                if (!isAdded()) return;
                // Both callbacks clear the progress shown above before handling the answer.
                dismissProgress();
                if (response.isSuccessful()) {

                    // A later page from the load-more listener arrives here with isFirst false and
                    // the same isTakeout as the first page.
                    resultCallStoreList(response.body().getResponse(), isFirst, isTakeout);

                } else {

                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                    resultFailStoreList(isFirst);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Store>>> call, Throwable t) {

                if (!isAdded()) return;
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
                resultFailStoreList(isFirst);
            }
        });

        // The swipe spinner is stopped as soon as the request is queued; showProgress covers the
        // wait instead.
        swipeLayer.setRefreshing(false);


    }

    private void resultCallStoreList(List<Store> response, Boolean isFirst, final Boolean isTakeout) {

        if (response != null) {

            // Section headers are set only for DP_ORDER. A store gets a header text only if it is
            // the first of its band: text1 for dporder 101 to 200, text2 for 2 to 100, text3 for
            // exactly 1, text4 for 0; others, including values above 200 or below 0, get "".
            // Example: dporder 150, 120, 50, 1 give text1, "", text2, text3.
            if (sort == Sort.DP_ORDER) {

                for (Store store : response) {

                    String section = "";
                    int dporder = store.getDporder();

                    if (dporder > 100 && dporder <= 200) {
                        if (!isSection1) {
                            section = getString(R.string.shop_list_section_text1);
                            isSection1 = true;
                        }
                    } else if (dporder > 1 && dporder <= 100) {
                        if (!isSection2) {
                            section = getString(R.string.shop_list_section_text2);
                            isSection2 = true;
                        }
                    } else if (dporder == 1) {
                        if (!isSection3) {
                            section = getString(R.string.shop_list_section_text3);
                            isSection3 = true;
                        }
                    } else if (dporder == 0) {
                        if (!isSection4) {
                            section = getString(R.string.shop_list_section_text4);
                            isSection4 = true;
                        }
                    }
                    store.setSection(section);
                }
            }

            if (isFirst) {

                // The response list itself becomes rowList, so later pages and placeholders are
                // added to it.
                rowList = response;

                if (response.size() > 0) {

                    adapterStoreList = new AdapterStoreList(activity, context, rowList, recyclerView);

                    // A load-more listener is installed only when the first page is full. For
                    // example, with length 20, offset 0 and 20 stores returned, offsetMore becomes
                    // 20.
                    if (response.size() == length) {

                        offsetMore = offset + length;

                        adapterStoreList.setOnLoadMoreListener(new BaseAdapterLoadMore.OnLoadMoreListener() {

                            @Override
                            public void onLoadMore() {

                                // The null placeholder is added before the request so
                                // callStoreList's result can remove it as the last element.
                                rowList.add(null);
                                adapterStoreList.notifyDataSetChanged();

                                callStoreList(false, isTakeout);
                            }
                        });
                    }

                    recyclerView.setAdapter(adapterStoreList);
                    recyclerView.setVisibility(View.VISIBLE);

                    // An empty first page hides the list and shows nestedScrollView instead.
                    view.findViewById(R.id.nestedScrollView).setVisibility(View.GONE);

                } else {

                    recyclerView.setVisibility(View.GONE);
                    view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
                }

            } else {

                //로딩 아이템 지우기
                rowList.remove(rowList.size() - 1);

                // The placeholder is removed first so the new stores follow the earlier ones
                // directly.
                rowList.addAll(response);
                adapterStoreList.notifyDataSetChanged();

                // Only a full page advances offsetMore and calls setLoaded; with length 20,
                // offsetMore goes 20, 40, 60. A shorter page leaves both untouched.
                if (response.size() == length) {
                    offsetMore += length;
                    adapterStoreList.setLoaded();
                }

                adapterStoreList.notifyDataSetChanged();
            }
        }
    }

    private void resultFailStoreList(boolean isFirst) {

        //로딩 아이템 지우기
        if (!isFirst) {

            // Only a trailing null placeholder is removed, so a failed later page leaves the
            // loaded stores in place.
            if (rowList.get(rowList.size() - 1) == null) {

                rowList.remove(rowList.size() - 1);
                adapterStoreList.notifyDataSetChanged();
            }
        }
    }

    public void loadList(Sort sort, String lat, String lng) {

        try {

            // Once a list is shown, a call with the same sort, lat and lng does nothing. Any
            // exception here, such as getActivity() returning null, also skips the load.
            if (!getActivity().isFinishing() && adapterStoreList != null)
                if (sort == this.sort && lat.equals(this.lat) && lng.equals(this.lng)) return;
        }catch (Exception e) { return; }

        // The new values are stored before the request because callStoreList reads the fields, not
        // its arguments.
        this.sort = sort;
        this.lat = lat;
        this.lng = lng;

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getInt("category") == 8) callStoreList(true, true);
            else callStoreList(true, false);
        }
    }

    /**
     * Slides the view down by its height over 300 ms and makes it INVISIBLE when done.
     */
    private void hideView(final View view) {

        mIsHiding = true;

        ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR)
                .setDuration(300);

        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsHiding = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                mIsHiding = false;
                // If the hide is cancelled and no show is under way, the view is shown again.
                if (!mIsShowing) showView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * Slides the view back to translationY 0 over 300 ms, making it visible as the animation
     * starts.
     */
    private void showView(final View view) {

        mIsShowing = true;
        ViewPropertyAnimator animator = view.animate().translationY(0)
                .setInterpolator(INTERPOLATOR)
                .setDuration(300);

        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                mIsShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                mIsShowing = false;
                // If the show is cancelled and no hide is under way, the view is hidden again.
                if (!mIsHiding) hideView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }
}
