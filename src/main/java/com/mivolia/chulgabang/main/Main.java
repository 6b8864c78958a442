/*
 * Hosts the app's bottom-bar screens, keeping a separate fragment back stack for each of four tabs
 * in one shared container, and routes launch and push-notification data to other activities. On
 * init, network services are created, pending deep-link and notification data is handled, and any
 * fragments the manager still holds are removed before the tab listener is installed. Selecting a
 * tab creates its root fragment on the first visit and re-shows its top fragment after that.
 * pushFragment, popFragment and topFragment all work on the stack of currentTab, and the cart
 * badge is kept in sync with the CART_COUNT and STORE_SEQ preferences.
 */
package com.mivolia.chulgabang.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.bottombar.BottomBar;
import com.mivolia.chulgabang.custom.bottombar.BottomBarTab;
import com.mivolia.chulgabang.custom.bottombar.OnTabSelectListener;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.entity.gcm.NotiData;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.cart.Cart;
import com.mivolia.chulgabang.main.favorite.Favorite;
import com.mivolia.chulgabang.main.home.CouponPublish;
import com.mivolia.chulgabang.main.home.Home;
import com.mivolia.chulgabang.main.home.ShopList;
import com.mivolia.chulgabang.main.mycgb.CouponList;
import com.mivolia.chulgabang.main.mycgb.EventViewer;
import com.mivolia.chulgabang.main.mycgb.InquiryList;
import com.mivolia.chulgabang.main.mycgb.MyCGB;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.main.mycgb.OrderInfomationTakeout;
import com.mivolia.chulgabang.network.service.BasketService;
import com.mivolia.chulgabang.network.service.EventService;
import com.mivolia.chulgabang.network.service.OrderInfoService;

import java.util.HashMap;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Main extends BaseAppCompatActivity {

    private OrderInfoService orderInfoService;
    private EventService eventService;
    private BasketService basketService;
    private FragmentManager fragmentManager;
    private BottomBar bottomBar;
    /**
     * The fragment shown last; the next pushFragment hides it first, so only one fragment is
     * visible in the container at a time.
     */
    private Fragment before;
    /**
     * One stack per tab, keyed by the four tab ids registered in init; the top element is the
     * fragment visible for that tab and the bottom element is its root.
     */
    private HashMap<Integer, Stack<Fragment>> stacks;
    private BottomBarTab bottomBarTabCart;

    /**
     * Set by the tab listener; topFragment, popFragment, onBackPressed and onActivityResult all
     * use it to choose which stack to read.
     */
    @IdRes
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Logger.log(Log.DEBUG, "Main onCreate() savedInstanceState = " + ObjectUtils.isEmpty(savedInstanceState));
        init();
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.log(Log.DEBUG, "onRestoreInstanceState() outState = " + ObjectUtils.isEmpty(savedInstanceState));
        if(savedInstanceState == null) {
            init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // INDEX is a tab position, not a tab id, and defaults to 0 when the intent does not
            // carry it.
            int index = intent.getIntExtra("INDEX", 0);
            bottomBar.selectTabAtPosition(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset once read, so a single successful payment is seen by only one resume.
        boolean mobilePaymentSuccess = sharedPreferences.getBoolean("MOBILE_PAYMENT_SUCCESS", false);
        if(mobilePaymentSuccess) {
            editor.putBoolean("MOBILE_PAYMENT_SUCCESS", false);
            editor.apply();
        }
        // The badge is refreshed on every resume from the stored count; a stored 0, or no stored
        // value, also clears the store preferences through setCartBadge.
        int cartCount = sharedPreferences.getInt("CART_COUNT", 0);
        setCartBadge(cartCount);
    }

    @Override
    public void init() {
        // The services must exist before the two check calls below, because both can start
        // requests through eventService or orderInfoService.
        basketService = app.getRetrofit().create(BasketService.class);
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);
        eventService = app.getRetrofit().create(EventService.class);

        checkKakaoLinkData();
        checkNotiData(app.getNotiData());

        // The stacks are rebuilt empty on every init, so any tab's history is lost when init runs
        // again.
        stacks = new HashMap<>();
        stacks.put(R.id.tab_home, new Stack<Fragment>());
        stacks.put(R.id.tab_cart, new Stack<Fragment>());
        stacks.put(R.id.tab_favorite, new Stack<Fragment>());
        stacks.put(R.id.tab_mycgb, new Stack<Fragment>());
        fragmentManager = getSupportFragmentManager();
        // Fragments the manager still holds, for example after the activity is recreated, are not
        // in the new empty stacks, so each one is removed in its own transaction; an exception
        // while removing one is logged with its tag and the loop goes on.
        if(fragmentManager.getFragments() != null) {
            Logger.log(Log.DEBUG, "init() fragment size = " + fragmentManager.getFragments().size());
            for (Fragment fragment : fragmentManager.getFragments()) {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if(fragment != null) {
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    Logger.log(Log.DEBUG, "init() tabId = " + fragment.getTag());
                }
            }
        }
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBarTabCart = bottomBar.getTabWithId(R.id.tab_cart);
        bottomBarTabCart.setBadgeBackgroundColor(Color.parseColor("#ea5504"));
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // This must be set before topFragment() below, which reads the stack of
                // currentTab.
                currentTab = tabId;
                if (stacks.get(tabId).size() == 0) {
                    if(R.id.tab_home == tabId) {
                        pushFragment(tabId, new Home(), true, false);
                    } else if(R.id.tab_cart == tabId) {
                        pushFragment(tabId, new Cart(), true, false);
                    } else if(R.id.tab_favorite == tabId) {
                        pushFragment(tabId, new Favorite(), true, false);
                    } else {
                        pushFragment(tabId, new MyCGB(), true, false);
                    }
                } else {
                    // With isAdd false, the existing top fragment is only shown and the stack is
                    // left unchanged.
                    pushFragment(tabId, topFragment(), false, false);
                }
                // Translation is enabled only on the home tab when its stack holds exactly two
                // fragments: home root plus one pushed screen gives 2 and turns it on, while the
                // root alone or three fragments turn it off.
                if(R.id.tab_home == tabId) {
                    if(stacks.get(tabId).size() == 2) {
                        bottomBar.setBehaviorTranslationEnabled(true);
                    } else {
                        bottomBar.setBehaviorTranslationEnabled(false);
                    }
                } else {
                    bottomBar.setBehaviorTranslationEnabled(false);
                }
            }
        });
        // A stored STORE_SEQ of 0, which is also the default, means there is no store to count
        // basket rows for, so no request is made.
        final long storeSeq = sharedPreferences.getLong("STORE_SEQ", 0L);
        if(storeSeq != 0L) {
            callBasketCount(storeSeq);
        }
    }

    private void checkKakaoLinkData() {
        // The launch intent's eventSeq extra is logged to Firebase and then parsed; a value that
        // is not numeric makes Long.parseLong throw NumberFormatException.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String eventSeq = bundle.getString("eventSeq");
            if(eventSeq != null) {
                Bundle fireBundle = new Bundle();
                fireBundle.putString("item_id", eventSeq);
                app.writeFirebaseLog("이벤트공유", fireBundle);
                callEvent(Long.parseLong(eventSeq));
            }
        }
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    private void checkNotiData(NotiData notiData) {
        // Once handled, whatever its type, the notification is cleared on the app object so that a
        // later init does not handle it again.
        if(!ObjectUtils.isEmpty(notiData)) {
            int type = notiData.getGcmType();
            Logger.log(Log.DEBUG, "checkNotiData() type = " + type);
            switch (type) {
                /**
                 * 주문
                 */
                case Constants.GCM_TYPE_ORDER_INFO :
                    Logger.log(Log.DEBUG, "checkNotiData() notiData.getOrderInfoSeq() = " + notiData.getOrderInfoSeq());
                    // An order sequence of 0 is treated as absent, and no request is made for it.
                    if(notiData.getOrderInfoSeq() != 0L) {
                        callOrderInfoAndStore(notiData);
                    }
                    break;
                /**
                 * 문의 목록
                 */
                case Constants.GCM_TYPE_INQUIRY :
                    startActivity(new Intent(Main.this, InquiryList.class));
                    break;
                /**
                 * 이벤트
                 */
                case Constants.GCM_TYPE_CUSTOM :
                    customLanding(notiData, notiData.getGcmActType());
                    break;
                default:
            }
            app.setNotiData(null);
        }
    }

    /**
     * Event view opens a screen only after the asynchronous event lookup, the two coupon actions
     * start their activity at once, and any other action type does nothing.
     */
    private void customLanding(NotiData notiData, int gcmActType) {
        Logger.log(Log.DEBUG, "customLanding() gcmActType = " + gcmActType);
        Logger.log(Log.DEBUG, "customLanding() notiData.getEventId() = " + notiData.getEventId());
        Intent intent = null;
        switch (gcmActType) {
            case Constants.GCM_ACTION_TYPE_EVENT_VIEW :
                callEvent(notiData.getEventId());
                break;
            /**
             * 쿠폰 보유목록
             */
            case Constants.GCM_ACTION_TYPE_MY_COUPON :
                intent = new Intent(Main.this, CouponList.class);
                break;
            /**
             * 쿠폰 다운로드
             */
            case Constants.GCM_ACTION_TYPE_DOWN_COUPON :
                intent = new Intent(Main.this, CouponPublish.class);
                break;
            default:
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * An EventViewer opens only for a successful response with a non-null event, getting its
     * subject as TITLE and its detail page URL as CONTENT; unsuccessful responses and failures
     * show nothing.
     */
    private void callEvent(long eventId) {
        Call<ApiResult<Event>> resultCall = eventService.find(eventId);
        resultCall.enqueue(new Callback<ApiResult<Event>>() {
            @Override
            public void onResponse(Call<ApiResult<Event>> call, final Response<ApiResult<Event>> response) {
                if(response.isSuccessful()) {
                    Event event = response.body().getResponse();
                    if(event != null) {
                        Intent intent = new Intent(Main.this, EventViewer.class);
                        intent.putExtra("TITLE", event.getSubject());
                        intent.putExtra("CONTENT", event.getDetailPageUrl());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Event>> call, Throwable t) {

            }
        });
    }

    /**
     * When isAdd is true, the fragment is pushed on the tab's stack and added to the container;
     * otherwise it must already be added and is only shown. commitAllowingStateLoss lets this run
     * even after state has been saved, and before then tracks the fragment just shown.
     */
    public void pushFragment(int tabId, Fragment fragment, boolean isAdd, boolean isAnimate) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (before != null) {
            fragmentTransaction.hide(before);
        }
        if (isAdd) {
            stacks.get(tabId).push(fragment);
            fragmentTransaction.add(R.id.fragment, fragment);
        } else {
            fragmentTransaction.show(fragment);
        }

        fragmentTransaction.commitAllowingStateLoss();
        before = fragment;
    }

    public void popFragment(Fragment result) {
        try {
            // This picks the fragment just below the top. With stack [Home, ShopList] of size 2,
            // index 0 gives Home, which is shown while ShopList is removed. A stack of one gives
            // index -1, which throws; the catch logs it, and nothing changes.
            Fragment fragment = stacks.get(currentTab).elementAt(stacks.get(currentTab).size() - 2);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(topFragment());
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            stacks.get(currentTab).pop();
            before = fragment;
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "popFragment() e = " + e.getCause());
        }
    }

    /**
     * This returns the last pushed fragment of the current tab; Stack.lastElement throws
     * NoSuchElementException on an empty stack.
     */
    public Fragment topFragment() {
        return stacks.get(currentTab).lastElement();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered only to the visible fragment of the current tab, not to fragments
        // lower in the stack or on other tabs.
        Fragment fragment = topFragment();

        // the lower 16 bits hold the request code the fragment started the activity with
        int request = requestCode & 0xffff;
        // Location results reach the fragment only when it is Home or ShopList, and login, join
        // and modify-info results only when it is MyCGB; every other result, or a different
        // fragment type, is dropped.
        if (request == Constants.REQUEST_CODE_LOCATION_SETTING || request == Constants.REQUEST_CODE_SEARCH_LOCATION) {
            if(fragment instanceof Home || fragment instanceof ShopList) {
                fragment.onActivityResult(request, resultCode, data);
            }
        } else if ((request == Constants.REQUEST_CODE_LOGIN_EMAIL || request == Constants.REQUEST_CODE_JOIN || request == Constants.REQUEST_CODE_MODIFY_INFO) && fragment instanceof MyCGB) {
            fragment.onActivityResult(request, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // At the root of a tab, back asks for confirmation and finishes the activity; deeper in
        // the stack it returns to the previous fragment of the same tab.
        if (stacks.get(currentTab).size() == 1) {
            SimpleAlertDialog.doubleClick(Main.this, getString(R.string.app_finish_message),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DialogDismisser.dismiss(dialogInterface);
                            finish();
                        }
                    }, null);
        } else {
            popFragment(null);
        }
    }

    public void setCartBadge(int cartCount) {
        if(bottomBarTabCart != null) {
            bottomBarTabCart.setBadgeCount(cartCount);
        }
        // An empty cart clears both stored keys, so the next init skips the basket-count request
        // and the next resume shows 0.
        if(cartCount == 0) {
            editor.remove("STORE_SEQ");
            editor.remove("CART_COUNT");
            editor.apply();
        }

    }

    /**
     * An unsuccessful response shows the server-error dialog, and a network failure shows the
     * connection-error dialog; the progress indicator is dismissed in both cases.
     */
    private void callBasketCount(long storeSeq) {
        Call<ApiResult<Integer>> resultCall = basketService.getRowCount(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call,
                                   final Response<ApiResult<Integer>> response) {
                dismissProgress();
                if(response.isSuccessful()) {
                    resultBasketCount(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(Main.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Main.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * The count is stored and then shown: 3 stores CART_COUNT 3 and sets the badge to 3, while 0
     * is stored and then removed again by setCartBadge along with STORE_SEQ.
     */
    private void resultBasketCount(Integer count) {
        editor.putInt("CART_COUNT", count);
        editor.apply();
        setCartBadge(count);
    }

    /**
     * Progress stays visible until the response or the failure arrives; a failure and an
     * unsuccessful response only dismiss it.
     */
    private void callOrderInfoAndStore(final NotiData notiData) {
        showProgress();
        Call<ApiResult<OrderInfoAndStore>> resultCall = orderInfoService.find(notiData.getOrderInfoSeq());
        resultCall.enqueue(new Callback<ApiResult<OrderInfoAndStore>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderInfoAndStore>> call, final Response<ApiResult<OrderInfoAndStore>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallOrderInfoAndStore(response.body().getResponse(), notiData);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderInfoAndStore>> call, Throwable t) {
                dismissProgress();
            }
        });
    }

    /**
     * The takeout flag on the order's payment info chooses the detail activity, which gets the
     * order number and the notification message as extras; a null result opens nothing.
     */
    private void resultCallOrderInfoAndStore(OrderInfoAndStore orderInfoAndStore, NotiData notiData) {
        if(orderInfoAndStore != null) {
            PaymentInfo paymentInfo = orderInfoAndStore.getOrderInfo().getPaymentInfo();
            Class activityClass = paymentInfo.isTakeout() ?
                    OrderInfomationTakeout.class : OrderInfomation.class;
            Intent intent = new Intent(Main.this, activityClass);
            intent.putExtra("NUMBER", orderInfoAndStore.getOrderInfo().getOrderNumber());
            intent.putExtra("MESSAGE", notiData.getMsg());
            startActivity(intent);
        }
    }
}
