/*
 * Checks Main's cart tab against the server's basket held under key 1, which each test starts
 * empty. add saves rows through BasketService as the menu screen would and raises the stored
 * STORE_SEQ and CART_COUNT. openCart starts Main and switches to the cart tab, and rows reads the
 * server's basket back to see what the cart's buttons changed. The tests cover totals with option
 * prices, count changes and deletion, the delivery and takeout buttons, the refusals for minimum
 * price and a closed shop, and emptying the cart.
 */
package com.mivolia.chulgabang.main.cart;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.home.MenuAddTest.find;
import static com.mivolia.chulgabang.main.home.MenuAddTest.withText;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.menu.MenuItemId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.home.Screens;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.main.home.ShopOrder;
import com.mivolia.chulgabang.network.service.BasketService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CartTest extends AppTest {
    /**
     * Set by openCart and read by badge and the started-activity checks. It is null until a test
     * opens the cart.
     */
    private Main main;

    @Before
    public void emptyBasket() {
        Screens.signInWithEmptyBasket();
    }

    @Test
    public void cartShowsTheRowsAndChangesCountsAndDeletesOne() throws Exception {
        add(101, 1, "순살", "치즈볼 5개");
        add(105, 2, null);
        Cart cart = openCart();
        assertEquals("홍대 바삭치킨", text(cart.getView(), R.id.tv_name));
        // 32,000 is row 0's 24,000 (item 101 with its options) plus row 1's 8,000 (two of item 105
        // at 4,000 each).
        assertEquals("32,000원", text(cart.getView(), R.id.tv_total_price));
        // 2 is the CART_COUNT that two calls of add left behind.
        assertEquals("2", badge().getText().toString());
        assertEquals("후라이드치킨", text(row(cart, 0), R.id.tv_menu_name));
        assertEquals("24,000원", text(row(cart, 0), R.id.tv_menu_total_price));
        View options = row(cart, 0).findViewById(R.id.recycler_option);
        // Option rows may appear after the cart row, so the test waits for them. The optional
        // price shows with a plus sign and the required one without.
        idleUntil(() -> find(options, withText("+4,000원")) != null);
        assertEquals("치즈볼 5개", text((View) find(options, withText("+4,000원")).getParent(), R.id.option_name));
        assertEquals("순살", text((View) find(options, withText("2,000원")).getParent(), R.id.option_name));
        assertEquals("2", text(row(cart, 1), R.id.tv_count));
        assertEquals("8,000원", text(row(cart, 1), R.id.tv_menu_total_price));

        row(cart, 0).findViewById(R.id.ib_plus).performClick();
        // Plus on row 0 gives 2 × 24,000 + 8,000 = 56,000, and the server row's count must become
        // 2.
        idleUntil(() -> "56,000원".equals(text(cart.getView(), R.id.tv_total_price)));
        assertEquals(2, rows().get(0).getUnitCount());
        row(cart, 1).findViewById(R.id.ib_minus).performClick();
        // Minus on row 1 gives 48,000 + 4,000 = 52,000.
        idleUntil(() -> "52,000원".equals(text(cart.getView(), R.id.tv_total_price)));
        assertEquals(1, rows().get(1).getUnitCount());

        row(cart, 1).findViewById(R.id.ib_delete).performClick();
        // Deleting row 1 leaves 48,000, one server row and a badge of 1.
        idleUntil(() -> "48,000원".equals(text(cart.getView(), R.id.tv_total_price)));
        assertEquals(1, rows().size());
        assertEquals("1", badge().getText().toString());
    }

    @Test
    public void cartOrdersForDeliveryOrTakeoutOnTheirTabs() throws Exception {
        add(101, 1, "순살");
        Cart cart = openCart();
        int[] buttons = {R.id.bt_payment, R.id.bt_takeout};
        // Index 0 is delivery from bt_payment and index 1 is takeout from bt_takeout. The TYPE
        // extra and ShopOrder's selected tab must both equal the index.
        for (int tab = 0; tab < 2; tab++) {
            cart.getView().findViewById(buttons[tab]).performClick();
            Intent order = shadowOf(main).getNextStartedActivity();
            assertEquals(tab, order.getIntExtra("TYPE", -1));
            TabLayout tabs = Robolectric.buildActivity(ShopOrder.class, order).setup().get().findViewById(R.id.tabLayout);
            // ShopOrder may add its two tabs after setup, so the test waits for them before
            // reading the selection.
            idleUntil(() -> tabs.getTabCount() == 2);
            assertEquals(tab, tabs.getSelectedTabPosition());
        }
    }

    @Test
    public void cartChecksTheMinimumPriceAndThatTheShopIsOpen() throws Exception {
        add(105, 1, null);
        Cart cart = openCart();
        cart.getView().findViewById(R.id.bt_payment).performClick();
        // One of item 105 costs 4,000, below the shop's 15,000 minimum, so the message shows and
        // no order screen is started.
        assertEquals("이 가게의 최소 주문금액은 15,000원입니다. 메뉴를 더 담아주세요.", message());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A shop closed on the server must make Cart refuse even takeout. finally reopens it,
        // since server is a static field shared by later tests.
        server.state().shop(1).store.setState(StoreState.CLOSE);
        try {
            cart = openCart();
            cart.getView().findViewById(R.id.bt_takeout).performClick();
            assertEquals(main.getString(R.string.order_info_store_closed_msg), message());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.state().shop(1).store.setState(StoreState.OPEN);
        }
    }

    @Test
    public void cartIsEmptiedAfterAskingAndAddMoreGoesBackToTheShop() throws Exception {
        add(105, 4, null);
        Cart cart = openCart();
        // With one basket row, position 1 is the entry after it. Its tap must open shop 1's page
        // with SEQ 1.
        row(cart, 1).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), shop.getComponent().getClassName());
        assertEquals(1L, shop.getLongExtra("SEQ", 0));

        cart.getView().findViewById(R.id.ib_cart_delete_all).performClick();
        assertEquals(main.getString(R.string.alert_delete_cart), message());
        // Cancelling the prompt must leave the server row in place.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, rows().size());
        cart.getView().findViewById(R.id.ib_cart_delete_all).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // An emptied cart must hide its content and the badge, and drop STORE_SEQ from the
        // preferences.
        idleUntil(() -> cart.getView().findViewById(R.id.tv_empty_cart).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.getView().findViewById(R.id.ll_root).getVisibility());
        assertEquals(0, rows().size());
        assertEquals(View.GONE, badge().getVisibility());
        assertFalse(prefs().contains("STORE_SEQ"));
    }

    /** Puts a row of shop 1 in the basket as the menu screen does, and keeps its shop and count. */
    private static void add(long item, int count, String required, String... optional) throws Exception {
        OrderBasket basket = new OrderBasket();
        basket.setStoreId(new StoreId(1L));
        basket.setItemId(new MenuItemId(item));
        basket.setUnitCount(count);
        // Optional names are saved only together with a required one. When required is null, any
        // optional names are dropped.
        if (required != null) {
            basket.setRequired(pairs("부위 선택", required));
            if (optional.length > 0) basket.setOptional(pairs("추가 선택", optional));
        }
        // execute runs the Retrofit call synchronously, so the row exists on the server before the
        // cart opens.
        MainApplication.getInstance().getRetrofit().create(BasketService.class).save(basket).execute();
        // CART_COUNT grows by one on each call, so two calls leave 2. STORE_SEQ is always shop 1.
        prefs().edit().putLong("STORE_SEQ", 1L).putInt("CART_COUNT", prefs().getInt("CART_COUNT", 0) + 1).commit();
    }

    private static MenuItemOptionPairs pairs(String category, String... names) {
        List<MenuItemOptionPair> list = new ArrayList<>();
        for (String name : names) {
            MenuItemOptionPair pair = new MenuItemOptionPair();
            pair.setName(name);
            list.add(pair);
        }
        // Wraps the pairs as a single-element list holding one map from the category to its names.
        return new MenuItemOptionPairs(Collections.singletonList(Collections.singletonMap(category, list)));
    }

    /** Main as Splash starts it, then its second tab. */
    private Cart openCart() throws Exception {
        main = startMain();
        main.findViewById(R.id.tab_cart).performClick();
        Cart cart = (Cart) main.topFragment();
        // Waiting for the content root to be shown keeps tests from reading the cart before its
        // basket is displayed.
        idleUntil(() -> cart.getView().findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        return cart;
    }

    private static List<OrderBasket> rows() {
        // Map.get gives null when nothing is stored under key 1.
        return server.state().baskets.get(1L);
    }

    private static View row(Cart cart, int position) throws Exception {
        RecyclerView list = cart.getView().findViewById(R.id.recycler_cart);
        // Waits until the RecyclerView has a child at the position; only laid-out children are
        // counted.
        idleUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The count on the cart tab of the bottom bar. */
    private TextView badge() {
        // The badge is the second child of the cart tab's parent, as in the Main tests.
        return (TextView) ((ViewGroup) main.getBottomBar().getTabWithId(R.id.tab_cart).getParent()).getChildAt(1);
    }
}
