/*
 * Shows one menu item so the user can pick a price variant, an extra option and a quantity, then
 * adds it to the server-side basket or goes straight on to ordering. init reads the store bundle
 * and item from app and asks the server for the current basket total. Only when that call succeeds
 * does setView build the rows and reveal the root layout. goAddCart, goAdd, callBasketAdd and
 * resultBasketAdd then run in order, sharing count, price, totalPrice and delvMinPrice. Shared
 * preferences keep the basket's store seq and an item counter. When the stored store differs from
 * this one, the old basket is deleted first.
 */
package com.mivolia.chulgabang.main.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.MenuRadioGroup;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.menu.MenuCategoryId;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.store.menu.MenuItemId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOption;
import com.mivolia.chulgabang.entity.store.menu.MenuItemSelect;
import com.mivolia.chulgabang.network.service.BasketService;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OldMenuAdd extends BaseAppCompatActivity {

    /**
     * Store bundle cached by app; its store supplies the seq, open state, takeout info and
     * delivery minimum used below.
     */
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;
    private MenuItem menuItem;
    private MenuRadioGroup selectRadioGroup;
    private MenuRadioGroup optionRadioGroup;
    private TextView tvCount;
    private TextView tvTotalPrice;
    /**
     * Quantity in the basket entry; goMinus and goPlus keep it within 1 to 99, and picking a
     * variant resets it to 1.
     */
    private int count = 1;
    /**
     * Unit price: the tag of the clicked variant row, or the item's own price when it has no
     * variants.
     */
    private int price = 0;
    /**
     * Basket total from the server, increased locally after each successful add so later minimum
     * checks on this screen include it.
     */
    private long totalPrice = 0;
    /**
     * Store delivery minimum, set only when the basket total call succeeds; 0 until then.
     */
    private int delvMinPrice = 0;

    private BasketService basketService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_menu_add);

        init();

    }

    @Override
    public void init() {
        basketService = app.getRetrofit().create(BasketService.class);
        storeAndMenuCategoriesAndShortcutAndCoupon = app.getStoreAndMenuCategoriesAndShortcutAndCoupon();
        menuItem = app.getMenuItem();

        // Without the item or the store bundle there is nothing to show, so the screen closes
        // without setting up the toolbar or calling the server.
        if (app == null || menuItem == null || storeAndMenuCategoriesAndShortcutAndCoupon == null) {
            finish();
        } else {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setTitle(menuItem.getName());
            if (!ObjectUtils.isEmpty(menuItem.getContent())) {
                getSupportActionBar().setSubtitle(menuItem.getContent());
            }
            // 뒤로가기 버튼, 디폴트로 true만 해도 백버튼이 생성됩니다.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // 장바구니 총합을 가져옵니다.
            this.callBasketTotalPrice(storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq());

            // 픽업 주문만 받는 점포는 바로결제 버튼을 숨깁니다.
            if (app.getStore().getTakeoutInfo().isOnlyTakeout())
                findViewById(R.id.bt_payment).setVisibility(View.GONE);
        }
    }

    /**
     * The lower bound is 1, so a tap at 1 changes nothing.
     */
    public void goMinus(View view) {
        if (count > 1) {
            count--;
            setCountAndPrice();
        }
    }

    /**
     * The upper bound is 99; a tap at 99 is ignored.
     */
    public void goPlus(View view) {
        if (count < 99) {
            count++;
            setCountAndPrice();
        }
    }

    // 장바구니에 담거나 바로 주문합니다.
    public void goAddCart(View view) {
        final long currentStoreSeq = storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq();

        // 장바구니에 등록되어있는 상점 일련번호 번호를 읽어옵니다.
        // 첫번째 등록되는 상품은 그 자체를 읽어옵니다. (중복 방지)
        final long olderStoreSeq = sharedPreferences.getLong("STORE_SEQ", currentStoreSeq);

        // The button's tag must hold an integer: 0 means add and close; other values go through
        // the minimum check and on to ShopOrder.
        final int type = Integer.parseInt(view.getTag().toString());

        // Only after the user confirms is the other store's basket deleted and the add retried.
        // Cancel has no listener, so nothing is added.
        if (olderStoreSeq != currentStoreSeq) {
            // 기존 장바구니를 삭제합니다.
            SimpleAlertDialog.doubleClick(this, getString(R.string.menu_add_cart_title), getString(R.string.menu_add_cart_message),
                    getString(R.string.menu_add_positive), getString(R.string.alert_cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            DialogDismisser.dismiss(dialog);
                            callBasketDeleteAll(olderStoreSeq, type);

                        }
                    }, null);
        } else {
            goAdd(type);
        }
    }

    private void setView() {
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);

        LinearLayout llSelectOption = (LinearLayout) findViewById(R.id.ll_select_option);
        LinearLayout llRequiredOption = (LinearLayout) findViewById(R.id.ll_required_option);
        Set<MenuItemSelect> selects = menuItem.getMenuItemSelects().getSelects();
        Set<MenuItemOption> options = menuItem.getMenuItemOptions().getOptions();

        // Each variant row stores its price in the button tag, and selectClick reads it from
        // there. Without variants, the fixed item price is shown instead.
        if (selects != null) {
            selectRadioGroup = new MenuRadioGroup(selectClick);
            for (MenuItemSelect menuItemSelect : selects) {
                RelativeLayout selectLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.menu_add_row, null);
                final RadioButton radioButton = (RadioButton) selectLayout.findViewById(R.id.rb_option_name);
                final TextView textView = (TextView) selectLayout.findViewById(R.id.tv_option_price);
                radioButton.setText(menuItemSelect.getSelectName());
                // 선택 시 가격으로 쓰도록 태그에 저장합니다.
                radioButton.setTag(menuItemSelect.getPrice());
                textView.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItemSelect.getPrice()))));
                selectRadioGroup.addRadio(radioButton);
                llSelectOption.addView(selectLayout);
            }
            selectRadioGroup.initGroup();
        } else {
            price = menuItem.getPrice();
            TextView priceTextView = (TextView) findViewById(R.id.tv_price);
            priceTextView.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(price))));
        }

        // Option rows carry no price tag, so choosing one never changes price; only its name is
        // sent with the basket entry.
        if (options != null) {
            optionRadioGroup = new MenuRadioGroup();
            for (MenuItemOption menuItemOption : options) {
                RelativeLayout optionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.menu_add_row, null);
                final RadioButton radioButton = (RadioButton) optionLayout.findViewById(R.id.rb_option_name);
                final TextView textView = (TextView) optionLayout.findViewById(R.id.tv_option_price);
                radioButton.setText(menuItemOption.getOptionName());
                textView.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItemOption.getPrice()))));
                optionRadioGroup.addRadio(radioButton);
                llRequiredOption.addView(optionLayout);
            }
            optionRadioGroup.initGroup();
        } else {
            llRequiredOption.setVisibility(View.GONE);
        }

        // 포장 주문도 가능하면 포장 주문 버튼을 보여줍니다.
        findViewById(R.id.bt_takeout).setVisibility(
                storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);

        // Fills in the count and total before the root layout is made visible.
        setCountAndPrice();

        findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
    }

    /**
     * The total shown is price times count, e.g. 4500 × 3 = 13500; the basket total already held
     * is not added.
     */
    private void setCountAndPrice() {
        tvCount.setText(String.valueOf(count));
        tvTotalPrice.setText(String.format(getString(R.string.won),
                NumberFormat.getNumberFormat(String.valueOf(price * count))));
    }

    /**
     * Picking another variant starts the quantity over at 1 and takes the unit price from the
     * row's tag.
     */
    private View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            count = 1;
            price = Integer.parseInt(v.getTag().toString());
            setCountAndPrice();
        }
    };

    private void goAdd(int type) {

        // A store that is not OPEN gets an alert, and nothing is sent to the server.
        if (storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getState() != StoreState.OPEN) {
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_store_closed_msg));
        } else {

            OrderBasket orderBasket = new OrderBasket();
            orderBasket.setCategoryId(new MenuCategoryId(menuItem.getCategoryId()));
            orderBasket.setItemId(new MenuItemId(menuItem.getSeq()));
            orderBasket.setName(menuItem.getName());
            // Variant and option names are set only when their groups were built in setView.
            if (selectRadioGroup != null)
                orderBasket.setSelect(selectRadioGroup.getSelectedName());
            if (optionRadioGroup != null)
                orderBasket.setOption(optionRadioGroup.getSelectedName());
            orderBasket.setStoreId(new StoreId(storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq()));
            orderBasket.setUnitCount(count);

            // 총합이 최소주문금액 보다 낮은 경우
            if (type > 0 && delvMinPrice > totalPrice + (count * price)) {
                SimpleAlertDialog.singleClick(OldMenuAdd.this, String.format(getString(R.string.menu_add_min_price_message), NumberFormat.getNumberFormat(String.valueOf(delvMinPrice))));
            } else {
                callBasketAdd(orderBasket, type);
            }
        }
    }

    /**
     * The progress indicator is dismissed on both callbacks before any result is handled.
     */
    private void callBasketAdd(OrderBasket orderBasket, final int type) {
        showProgress();

        Call<ApiResult<OrderBasket>> resultCall = basketService.save(orderBasket);
        resultCall.enqueue(new Callback<ApiResult<OrderBasket>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderBasket>> call, Response<ApiResult<OrderBasket>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // A successful HTTP response hands the returned basket entry on; a null entry
                    // is ignored in resultBasketAdd.
                    resultBasketAdd(response.body().getResponse(), type);
                } else {
                    SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderBasket>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultBasketAdd(OrderBasket orderBasket, int type) {
        // A null entry from the server leaves preferences, totals and the screen untouched, with
        // no message.
        if (orderBasket != null) {

            // 상점 일련번호를 업데이트 합니다.
            editor.putLong("STORE_SEQ", orderBasket.getStoreId().getSeq());
            // CART_COUNT goes up by one per add, whatever the quantity.
            editor.putInt("CART_COUNT", sharedPreferences.getInt("CART_COUNT", 0) + 1);
            editor.apply();

            // Mirrors the server-side add, so repeated adds on this screen keep the minimum check
            // current.
            totalPrice = totalPrice + (count * price);

            // Type 0 confirms with a centred toast and returns to the previous screen.
            if (type == 0) {
                Toast st = new Toast(context);
                st.setGravity(Gravity.CENTER, 0, 0);
                st.setDuration(Toast.LENGTH_SHORT);
                st.setView(getLayoutInflater().inflate(R.layout.menu_add_success, (ViewGroup) findViewById(R.id.root)));
                st.show();
                finish();
            } else {
                // The minimum is checked again after the add, with totalPrice now including this
                // entry.
                if (delvMinPrice > totalPrice) {
                    SimpleAlertDialog.singleClick(OldMenuAdd.this, String.format(getString(R.string.menu_add_min_price_message), NumberFormat.getNumberFormat(String.valueOf(delvMinPrice))));
                } else {
                    finish();
                    // ShopOrder receives the tag value minus one, e.g. tag 1 gives TYPE 0 and tag
                    // 2 gives TYPE 1.
                    startActivity(new Intent(OldMenuAdd.this, ShopOrder.class).putExtra("TYPE", type - 1));
                }
            }
        }
    }

    /**
     * 다른 상점에 등록된 장바구니를 삭제합니다.
     *
     * @param storeSeq 삭제할 상점 일련번호
     */
    private void callBasketDeleteAll(Long storeSeq, final int type) {
        // After a successful delete, the stored seq and count are removed, so the next getLong
        // falls back to the current store. The add then resumes through goAdd with the same type.
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.deleteAll(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    editor.remove("STORE_SEQ");
                    editor.remove("CART_COUNT");
                    editor.apply();
                    goAdd(type);
                } else {
                    SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 장바구니에 등록된 상품 전체 금액을 가져옵니다.
     */
    private void callBasketTotalPrice(Long seq) {
        // On success, stores the basket total and the delivery minimum, then builds the view.
        // Server and connection errors only show an alert.
        showProgress();

        Call<ApiResult<Integer>> resultCall = basketService.getTotalPrice(seq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    totalPrice = response.body().getResponse();
                    delvMinPrice = storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getDeliveryInfo().getMinPrice();
                    setView();
                } else {
                    SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OldMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

}
