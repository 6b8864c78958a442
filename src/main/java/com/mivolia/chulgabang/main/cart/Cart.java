/*
 * A screen fragment showing the basket for a single store, with its total price and order buttons.
 * Each time it resumes it reads the saved store seq from shared preferences. A zero seq shows the
 * empty state; any other seq starts a chain of asynchronous calls: store, then basket list, then
 * total price, and only then setView fills the screen. The fields storeSeq, store, orderBaskets
 * and totalPrice hold the state this chain builds, and the saved CART_COUNT drives the main
 * activity's cart badge. Public methods change counts, delete items or adjust the total, then
 * reload the list.
 */
package com.mivolia.chulgabang.main.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterBasketList;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.main.home.ShopOrder;
import com.mivolia.chulgabang.network.service.BasketService;
import com.mivolia.chulgabang.network.service.StoreService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cart extends BaseFragment {
    private StoreService storeService;
    private BasketService basketService;
    private Main main;
    private RecyclerView recyclerCart;

    private TextView tvStoreName;
    private TextView tvTotalPrice;
    private TextView tvEmptyCart;
    private LinearLayout llRoot;
    private Button btTakeout;

    private List<OrderBasket> orderBaskets;
    /**
     * Zero means no basket store is loaded. It is copied from the saved STORE_SEQ in loadCart and
     * reset by emptyList, and delete-all only runs when it is nonzero.
     */
    private long storeSeq = 0L;
    /**
     * Starts as the server total from callBasketTotalPrice, and updateTotalPrice shifts it by
     * deltas. onClick compares it against the store's minimum order price.
     */
    private long totalPrice = 0L;
    /**
     * Null until the first successful store response. The order buttons, setView and goShopInfo
     * all dereference it.
     */
    private Store store;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cart, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound and listeners set only on a fresh start, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cart_delete_all:
                SimpleAlertDialog.doubleClick(getActivity(), getString(R.string.alert_delete_cart), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        // A zero seq means nothing is loaded, so the dialog just closes without a
                        // server call.
                        if (storeSeq != 0L) {
                            callBasketDeleteAll(storeSeq);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                    }
                });
                break;
            case R.id.bt_payment:
            case R.id.bt_takeout:
                // A store that is not OPEN only gets a message, so no order screen is started.
                if (store.getState() != StoreState.OPEN) {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.order_info_store_closed_msg));
                } else {
                    // 최소 주문금액 체크
                    int delvMinPrice = store.getDeliveryInfo().getMinPrice();
                    // Example: with a minimum of 12000 and a total of 9000, the message shows the
                    // formatted minimum; with a total of 15000 the order screen opens.
                    if (delvMinPrice > totalPrice) {
                        SimpleAlertDialog.singleClick(activity, String.format(getString(R.string.menu_add_min_price_message), NumberFormat.getNumberFormat(String.valueOf(delvMinPrice))));
                    } else {
                        // Firebase 로그 쌓기
                        if (Integer.parseInt(v.getTag().toString()) == 1) {
                            app.writeFirebaseLog("basket_payment", null);
                        } else {
                            app.writeFirebaseLog("basket_reserve", null);
                        }

                        // The order type passed on is the tag minus one, so tag "1" gives TYPE 0
                        // and tag "2" gives TYPE 1.
                        startActivity(new Intent(context, ShopOrder.class).putExtra("TYPE", Integer.parseInt(v.getTag().toString()) - 1));
                    }
                }
                break;
        }
    }

    @Override
    public void init() {
        Logger.log(Log.DEBUG, "init()");
        main = (Main) getActivity();
        storeService = app.getRetrofit().create(StoreService.class);
        basketService = app.getRetrofit().create(BasketService.class);
        tvStoreName = (TextView) view.findViewById(R.id.tv_name);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        tvEmptyCart = (TextView) view.findViewById(R.id.tv_empty_cart);
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        btTakeout = (Button) view.findViewById(R.id.bt_takeout);
        recyclerCart = (RecyclerView) view.findViewById(R.id.recycler_cart);
        recyclerCart.setLayoutManager(new LinearLayoutManager(context));
        btTakeout.setOnClickListener(this);
        view.findViewById(R.id.bt_payment).setOnClickListener(this);
        view.findViewById(R.id.ib_cart_delete_all).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up basket changes made on other screens since the
        // fragment was last shown.
        loadCart();
    }

    private void loadCart() {
        long savedSeq = sharedPreferences.getLong("STORE_SEQ", 0L);

        if (savedSeq == 0L) {
            // 담은 메뉴 없음
            emptyList();
        } else {
            // 담은 메뉴 있음
            if (savedSeq != storeSeq) {
                storeSeq = savedSeq;
            }

            // Only the store request is made here; the basket list and total price follow from its
            // callbacks in that order.
            callStore(storeSeq);
        }
    }

    private void setView() {
        // An empty or null list goes to the empty state before the null entry below is appended.
        if (!ObjectUtils.isEmpty(orderBaskets)) {
            tvStoreName.setText(store.getName());
            tvTotalPrice.setText(String.format(getString(R.string.cart_text2), NumberFormat.getNumberFormat(String.valueOf(totalPrice))));
            btTakeout.setVisibility(store.getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);
            // One null entry is appended after the real items, so the adapter receives one more
            // element than the basket holds. Each reload replaces orderBaskets with a fresh server
            // list, so null entries do not build up.
            orderBaskets.add(null);
            recyclerCart.setAdapter(new AdapterBasketList(activity, this, context, orderBaskets));
            tvEmptyCart.setVisibility(View.GONE);
            llRoot.setVisibility(View.VISIBLE);
        } else {
            // 장바구니 비어있음
            emptyList();
        }
    }

    public void goShopInfo() {
        Intent intent = new Intent(context, ShopInfo.class);
        intent.putExtra("SEQ", store.getSeq());
        intent.putExtra("NAME", store.getName());
        startActivity(intent);
    }

    public void updateTotalPrice(int updatePrice) {
        // updatePrice is a signed delta. For example, a total of 20000 and an update of -5000
        // gives 15000.
        totalPrice += updatePrice;
        tvTotalPrice.setText(String.format(getString(R.string.cart_text2), NumberFormat.getNumberFormat(String.valueOf(totalPrice))));
        // The badge reads the CART_COUNT value that resultCallBasketList last saved.
        main.setCartBadge(sharedPreferences.getInt("CART_COUNT", 0));
    }

    /**
     * Resets the in-memory state and the badge to zero, but leaves STORE_SEQ and CART_COUNT in
     * shared preferences as they are.
     */
    public void emptyList() {
        llRoot.setVisibility(View.GONE);
        tvEmptyCart.setVisibility(View.VISIBLE);
        orderBaskets = null;
        storeSeq = 0L;
        totalPrice = 0L;
        main.setCartBadge(0);
    }

    /**
     * The parameter shadows the storeSeq field; loadCart passes the field's current value.
     */
    private void callStore(final long storeSeq) {
        showProgress();

        Call<ApiResult<Store>> resultCall = storeService.findOne(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Store>>() {
            @Override
            public void onResponse(Call<ApiResult<Store>> call, Response<ApiResult<Store>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // A successful response is assumed to have a body; its null payload is ignored
                    // by resultCallStore.
                    resultCallStore(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Store>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultCallStore(Store store) {
        if (store != null) {
            this.store = store;

            // Takeout-only stores hide the payment button. The takeout button's visibility is set
            // later, in setView.
            if (store.getTakeoutInfo().isOnlyTakeout()) {
                // 포장전용매장일 경우 주문/결제 버튼 가림
                view.findViewById(R.id.bt_payment).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.bt_payment).setVisibility(View.VISIBLE);
            }

            // The list is requested with the seq from the returned store rather than the storeSeq
            // field.
            callBasketList(store.getSeq());
        }
    }

    private void callBasketList(final Long seq) {
        showProgress();

        Call<ApiResult<List<OrderBasket>>> resultCall = basketService.findAll(seq);
        resultCall.enqueue(new Callback<ApiResult<List<OrderBasket>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<OrderBasket>>> call, Response<ApiResult<List<OrderBasket>>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    resultCallBasketList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<OrderBasket>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * With a null list, the count stays 0 and no total is requested, so setView is not reached and
     * the screen's visibility is not changed here.
     */
    private void resultCallBasketList(List<OrderBasket> baskets) {
        int basketSize = 0;

        orderBaskets = baskets;

        if (baskets != null) {
            basketSize = baskets.size();
            // setView runs only after this total arrives, so the list and total are shown
            // together.
            callBasketTotalPrice(store.getSeq());
        }

        // The count is saved before the total comes back, so updateTotalPrice can read it for the
        // badge.
        editor.putInt("CART_COUNT", basketSize);
        editor.apply();
        main.setCartBadge(basketSize);
    }

    private void callBasketTotalPrice(final Long seq) {
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.getTotalPrice(seq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // The server total replaces the running total, dropping any deltas added by
                    // updateTotalPrice.
                    totalPrice = response.body().getResponse();
                    setView();
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void callBasketDeleteAll(final Long seq) {
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.deleteAll(seq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // Any non-null result counts as success and clears the screen; a null result
                    // leaves the screen unchanged.
                    Integer body = response.body().getResponse();
                    if (body != null) {
                        emptyList();
                    }
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * A non-null server result reloads the list and total through resetList; a null result changes
     * nothing.
     */
    public void callBasketUpdateCount(final Long seq, final Integer count) {
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.updateUnitCount(seq, count);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    resetList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * This follows the same path as the count update: a non-null result refreshes the basket list
     * and total, and a null result does nothing.
     */
    public void callBasketDelete(final Long seq) {
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.delete(seq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    resetList(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * The argument is only checked for null. The reload uses the storeSeq field and refetches the
     * list and total, but not the store.
     */
    private void resetList(Integer seq) {
        if (seq != null) {
            callBasketList(storeSeq);
        }
    }
}
