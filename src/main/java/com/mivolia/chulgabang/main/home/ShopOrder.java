/*
 * Runs the checkout screen for the store saved in preferences. A chain of asynchronous calls first
 * checks the basket, then loads the store, the basket rows, the total price, the user's points and
 * the save rate. Each success callback starts the next call, and only the last one builds the
 * delivery and takeout pages. A server or connection error at any step shows a dialog and stops
 * the chain, so the pages are never built from a partial load. The pages read the loaded data back
 * through the public getters and can ask for a point refresh through getPoint. Results from child
 * activities are passed on to the page now shown, and guests are offered a login popup.
 */
package com.mivolia.chulgabang.main.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.order.Code;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.OrderBasketVerifyResult;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.mycgb.Join;
import com.mivolia.chulgabang.main.mycgb.LoginEmail;
import com.mivolia.chulgabang.network.service.BasketService;
import com.mivolia.chulgabang.network.service.PointService;
import com.mivolia.chulgabang.network.service.StoreService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopOrder extends BaseAppCompatActivity {

    private Store store;
    private List<OrderBasket> orderBaskets;
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;
    /**
     * Set from the server's integer total. It stays 0 until callBasketTotalPrice succeeds.
     */
    private long totalPrice = 0;
    /**
     * Stays 0 until callPointSaveRate succeeds, which happens just before the pages are built.
     */
    private double saveRate = 0;
    /**
     * Read from preferences in init. A value of 0 means no store was saved, and then loading stops
     * after the basket check.
     */
    private long storeSeq;
    /**
     * Index of the selected page. When both pages exist, 0 is delivery and 1 is takeout. It comes
     * from the TYPE extra or the saved state, and the page listener keeps it current.
     */
    private int tab = 0;
    private ViewPager viewPager;
    private StoreService storeService;
    private BasketService basketService;
    private PointService pointService;

    /**
     * Modes for callPoint. POINT_AFTER_SAVERATE continues the first load with the save rate, and
     * POINT_ONLY only redraws the page now shown.
     */
    private final int POINT_AFTER_SAVERATE = 0;
    private final int POINT_ONLY = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew once the store and the points have loaded, so the manager
        // restores none: a restored page would show none of that data and take no input.
        super.onCreate(null);
        setContentView(R.layout.shop_order);
        // A fresh start takes the page from the TYPE extra, defaulting to 0. A recreated activity
        // takes the page saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            tab = getIntent().getIntExtra("TYPE", tab);
        } else {
            tab = savedInstanceState.getInt("tab");
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a mobile payment has succeeded, returning to this screen closes it.
        if (sharedPreferences.getBoolean("MOBILE_PAYMENT_SUCCESS", false)) {
            finish();
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity reopens on the same page, since onCreate drops the
        // fragment state.
        outState.putInt("tab", tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.shop_order_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing key gives 0L, which resultCheckBasket treats as having no store to load.
        storeSeq = sharedPreferences.getLong("STORE_SEQ", 0L);
        basketService = app.getRetrofit().create(BasketService.class);
        storeService = app.getRetrofit().create(StoreService.class);
        pointService = app.getRetrofit().create(PointService.class);
        // Starts the load chain. Everything else waits on its callbacks.
        callRectifyBasket();

    }

    private void callRectifyBasket() {
        showProgress();
        Call<ApiResult<List<OrderBasketVerifyResult>>> resultCall = basketService.rectify(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<List<OrderBasketVerifyResult>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderBasketVerifyResult>>> call, Response<ApiResult<List<OrderBasketVerifyResult>>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // On an unsuccessful HTTP response the chain stops here after the dialog.
                    resultCheckBasket(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderBasketVerifyResult>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultCheckBasket(List<OrderBasketVerifyResult> orderBasketVerifyResults) {
        // Stops at the first entry whose code isn't OK and reports only that one. An empty list
        // counts as all OK.
        for (OrderBasketVerifyResult orderBasketVerifyResult : orderBasketVerifyResults) {
            if (orderBasketVerifyResult.getCode() != Code.OK) {
                rectifyBasket(orderBasketVerifyResult.getCode());
                return;
            }
        }

        // With storeSeq at 0 nothing more is requested, so no pages are built.
        if (storeSeq != 0L) {
            callStore(storeSeq);
        }
    }

    private void rectifyBasket(Code code) {
        Logger.log(Log.DEBUG, "rectifyBasket() code = " + code.name());
        String msg;
        // Each known code gets its own message. Any other non-OK code gets the invalid-state
        // message.
        if (Code.NOT_FOUND == code) {
            msg = getResources().getString(R.string.shop_order_rectify_not_found);
        } else if (Code.OLD_NAME == code) {
            msg = getResources().getString(R.string.shop_order_rectify_old_name);
        } else if (Code.OLD_PRICE == code) {
            msg = getResources().getString(R.string.shop_order_rectify_old_price);
        } else if (Code.LEGACY_MENU == code) {
            msg = getResources().getString(R.string.shop_order_rectify_legacy_menu);
        } else {
            // invalid state
            msg = getResources().getString(R.string.shop_order_rectify_invalid_state);
        }

        // Confirming the dialog closes this screen and opens Main, so no order starts from a
        // basket that failed the check.
        SimpleAlertDialog.singleClick(ShopOrder.this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                goCart();
            }
        });
    }

    private void goCart() {
        // CLEAR_TOP together with SINGLE_TOP brings an existing Main to the front and closes the
        // activities above it, rather than stacking a new one. INDEX 1 is passed to it.
        startActivity(new Intent(ShopOrder.this, Main.class)
                .putExtra("INDEX", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the login popup so that its window isn't left showing after the activity is
        // destroyed.
        dismissLoginPopup();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Before setView has run the adapter is null. The exception that follows is caught
            // below and only logged.
            Fragment fragment = customFragmentPagerAdapter.getItem(viewPager.getCurrentItem());
            Logger.log(Log.DEBUG, "onActivityResult() requestCode = " + requestCode);
            // Requests started from a fragment carry extra bits above the low 16, so masking with
            // 0xffff recovers the plain code; for example, 0x10005 becomes 5. Only the listed
            // codes are passed on, and only to the page now shown.
            if ((requestCode & 0xffff) == Constants.REQUEST_CODE_SEARCH_LOCATION || (requestCode & 0xffff) == Constants.REQUEST_CODE_VERIFY || (requestCode & 0xffff) == Constants.REQUEST_CODE_LOGIN_EMAIL || (requestCode & 0xffff) == Constants.REQUEST_CODE_JOIN || (requestCode & 0xffff) == Constants.REQUEST_CODE_MEMO
                    || (requestCode & 0xffff) == Constants.REQUEST_CODE_ORDER_TAKEOUT_INFO || (requestCode & 0xffff) == Constants.REQUEST_CODE_ORDER_USER_INFO || (requestCode & 0xffff) == Constants.REQUEST_CODE_ORDER_GUEST_INFO || (requestCode & 0xffff) == Constants.REQUEST_CODE_DELIVERY_PAY) {
                if (fragment instanceof ShopOrderDelivery) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else if (fragment instanceof ShopOrderTakeOut) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "onActivityResult() e = " + e.getCause());
        }
    }

    /**
     * Read by the pages. Store, baskets, total and save rate are all set before setView creates
     * those pages.
     */
    public Store getStore() {
        return store;
    }

    public List<OrderBasket> getOrderBaskets() {
        return orderBaskets;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public double getSaveRate() {
        return saveRate;
    }

    /**
     * Builds the pages from the loaded store. It is called only at the end of the load chain.
     */
    private void setView() {
        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());

        // Takeout-only stores get no delivery page. The flag passed to newInstance marks this page
        // as the first choice when tab is 0.
        if (!store.getTakeoutInfo().isOnlyTakeout()) {
            customFragmentPagerAdapter.addFragment(ShopOrderDelivery.newInstance(tab == 0), getString(R.string.shop_order_text1));
        }
        // The takeout page exists only when takeout is on. A store that is takeout-only with
        // takeout off therefore gets no pages.
        if (store.getTakeoutInfo().isOn()) {
            customFragmentPagerAdapter.addFragment(ShopOrderTakeOut.newInstance(tab == 1), getString(R.string.shop_order_text2));
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(customFragmentPagerAdapter);
        // Keeps one neighbouring page alive, which with at most two pages keeps both in memory.
        viewPager.setOffscreenPageLimit(1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        Logger.log(Log.DEBUG, "customFragmentPagerAdapter.getCount() = " + customFragmentPagerAdapter.getCount());
        // With a single page the tab bar is hidden, and the title names the mode taken from tab.
        if (customFragmentPagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
            if (tab == 0) {
                getSupportActionBar().setTitle(getString(R.string.shop_order_text1));
            } else if (tab == 1) {
                getSupportActionBar().setTitle(getString(R.string.shop_order_text2));
            }

        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = customFragmentPagerAdapter.getItem(position);
                // Only a switch to a different page redraws that page through its setView. A
                // selection equal to tab redraws nothing.
                if (tab != position) {
                    if (fragment instanceof ShopOrderDelivery) {
                        ((ShopOrderDelivery) customFragmentPagerAdapter.getItem(position)).setView();
                    } else if (fragment instanceof ShopOrderTakeOut) {
                        ((ShopOrderTakeOut) customFragmentPagerAdapter.getItem(position)).setView();
                    }
                }
                // Updated after the check, so that the comparison above sees the previous page.
                tab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (customFragmentPagerAdapter.getCount() > 1) {
            // Selects the page from tab. Because tab already equals that index, the page listener
            // redraws nothing here.
            tabLayout.getTabAt(tab).select();
        }

        // Guests, whose join type is NONE, get the login popup over the loaded pages.
        if (getStoredUser().getJoinType() == JoinType.NONE) {
            showLoginPopup();
        }
    }

    private PopupWindow loginPopupWindow;
    private Button btSignUp, btLogin;
    private ImageButton ibDelete;

    private void showLoginPopup() {
        // Builds a new popup only when none is showing, so repeated calls don't stack popups.
        if (loginPopupWindow == null || !loginPopupWindow.isShowing()) {
            View loginPopup = getLayoutInflater().inflate(R.layout.order_login_popup, null);
            // Full width, with its height taken from app.getHeightSize(580).
            loginPopupWindow = new PopupWindow(loginPopup, WindowManager.LayoutParams.MATCH_PARENT, app.getHeightSize(580));
            loginPopupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            // Shown in the window of the llRoot view, at offset 0,0.
            loginPopupWindow.showAtLocation((View) findViewById(R.id.llRoot), Gravity.NO_GRAVITY, 0, 0);

            btSignUp = (Button) loginPopup.findViewById(R.id.btSignUp);
            btLogin = (Button) loginPopup.findViewById(R.id.btLogin);
            ibDelete = (ImageButton) loginPopup.findViewById(R.id.ibDelete);

            btSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoginPopup();
                    // This request code must stay in the onActivityResult filter for the result to
                    // reach the page.
                    startActivityForResult(new Intent(context, Join.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_JOIN);
                }
            });
            btLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoginPopup();
                    // This request code is likewise filtered in onActivityResult.
                    startActivityForResult(new Intent(context, LoginEmail.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_LOGIN_EMAIL);
                }
            });
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoginPopup();
                }
            });
        }
    }

    private void dismissLoginPopup() {
        // The checks make this do nothing when the popup was never built or is already closed, so
        // onDestroy can call it unconditionally.
        if (loginPopupWindow != null && loginPopupWindow.isShowing()) {
            loginPopupWindow.dismiss();
        }
    }


    /**
     * Lets a page refresh the stored point balance. setView must have run first, because
     * resultCallPoint reads viewPager and the adapter.
     */
    public void getPoint() {
        callPoint(POINT_ONLY);
    }

    private void callStore(long storeSeq) {
        showProgress();
        Call<ApiResult<Store>> resultCall = storeService.findOne(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Store>>() {
            @Override
            public void onResponse(Call<ApiResult<Store>> call, Response<ApiResult<Store>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    store = response.body().getResponse();
                    // The basket list is fetched with the sequence of the loaded store, not with
                    // storeSeq.
                    callBasketList(store.getSeq());
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Store>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void callBasketList(Long seq) {
        showProgress();
        Call<ApiResult<List<OrderBasket>>> resultCall = basketService.findAll(seq);
        resultCall.enqueue(new Callback<ApiResult<List<OrderBasket>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderBasket>>> call, Response<ApiResult<List<OrderBasket>>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    orderBaskets = response.body().getResponse();
                    // The total is asked for with the same store sequence as the basket rows.
                    callBasketTotalPrice(store.getSeq());
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderBasket>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void callBasketTotalPrice(Long seq) {
        showProgress();
        Call<ApiResult<Integer>> resultCall = basketService.getTotalPrice(seq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // The Integer response is widened into the long field before the point call
                    // starts.
                    totalPrice = response.body().getResponse();
                    callPoint(POINT_AFTER_SAVERATE);
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * type decides what happens once the balance arrives; see resultCallPoint.
     */
    private void callPoint(final int type) {
        showProgress();
        Call<ApiResult<Integer>> resultCall = pointService.currentPoint();
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallPoint(type, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));
            }
        });

    }

    private void resultCallPoint(int type, int currentPoint) {
        // The balance is saved in preferences as USER_POINT in both modes, before the branch.
        editor.putInt("USER_POINT", currentPoint);
        editor.apply();
        if (type == POINT_AFTER_SAVERATE) {
            callPointSaveRate();
        } else if (type == POINT_ONLY) {
            dismissProgress();
            // Only the page now shown is redrawn. The other page is redrawn by the page listener
            // when it is next selected.
            int position = viewPager.getCurrentItem();
            Fragment fragment = customFragmentPagerAdapter.getItem(position);
            if (fragment instanceof ShopOrderDelivery) {
                ((ShopOrderDelivery) customFragmentPagerAdapter.getItem(position)).setView();
            } else if (fragment instanceof ShopOrderTakeOut) {
                ((ShopOrderTakeOut) customFragmentPagerAdapter.getItem(position)).setView();
            }
        }
    }

    private void callPointSaveRate() {
        showProgress();
        Call<ApiResult<Double>> resultCall = pointService.saveRate();
        resultCall.enqueue(new Callback<ApiResult<Double>>() {
            @Override
            public void onResponse(Call<ApiResult<Double>> call, Response<ApiResult<Double>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // The pages are built only after this value is set, so every getter already
                    // has its value when the pages read it.
                    saveRate = response.body().getResponse();
                    setView();
                } else {
                    SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Double>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ShopOrder.this, getString(R.string.app_connect_error_message));

            }
        });
    }


}
