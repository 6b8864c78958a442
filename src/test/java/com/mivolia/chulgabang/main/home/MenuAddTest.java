/*
 * Robolectric tests of the screen that adds a menu item to the basket or orders it at once. They
 * cover required and optional choices, the price and the count limits, the rows saved on the test
 * server, and refusals for another shop's basket, a closed shop and the minimum price. Before each
 * test, Screens signs in with an empty basket. openMenuItem then drives ShopInfo until it starts
 * the add activity and builds that activity from the started intent. click finds a view by its
 * exact text anywhere in the window, so tests press buttons by their labels. Results are read back
 * from server.state().baskets under key 1L and from the STORE_SEQ and CART_COUNT preferences.
 */
package com.mivolia.chulgabang.main.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuAddTest extends AppTest {

    @Before
    public void emptyBasket() {
        Screens.signInWithEmptyBasket();
    }

    @Test
    public void newMenuAddPutsTheItemWithItsOptionsInTheBasket() throws Exception {
        Activity add = openMenuItem(1, "후라이드", "후라이드치킨");
        // The first choice of a required group is taken; an optional group shows its limit.
        assertEquals("후라이드치킨-한마리", text(add, R.id.tv_menu_name));
        // 18,000원 is the price with only the first required choice taken.
        assertEquals("18,000원", text(add, R.id.tv_total_price));
        assertTrue(find(add.getWindow().getDecorView(), withText("(최대 2개 선택)")) != null);

        click(add, "순살");
        click(add, "치즈볼 5개");
        click(add, "콜라 1.25L");
        assertEquals("후라이드치킨-순살+치즈볼 5개+콜라 1.25L", text(add, R.id.tv_menu_name));
        // 26,000 is 18,000 + 2,000 for 순살 + 4,000 for 치즈볼 5개 + 2,000 for 콜라 1.25L, the prices that
        // show up in the saved pairs below.
        assertEquals("26,000원", text(add, R.id.tv_total_price));
        // A third choice of two is refused.
        click(add, "치킨무 추가");
        // message() reads the refusal that was shown, and the box stays unticked.
        assertEquals("최대 2개까지 선택할 수 있습니다.", message());
        assertFalse(((CheckBox) find(add.getWindow().getDecorView(), withText("치킨무 추가"))).isChecked());
        assertEquals("26,000원", text(add, R.id.tv_total_price));

        // The count stays within 1 to 99.
        click(add, "-");
        // "-" at 1 leaves the count at 1.
        assertEquals("1", text(add, R.id.tv_count));
        for (int i = 0; i < 100; i++) click(add, "+");
        // 100 presses from 1 stop at 99.
        assertEquals("99", text(add, R.id.tv_count));
        for (int i = 0; i < 97; i++) click(add, "-");
        assertEquals("2", text(add, R.id.tv_count));
        // Two items at 26,000 each make 52,000.
        assertEquals("52,000원", text(add, R.id.tv_total_price));

        click(add, "장바구니 담기");
        idleUntil(add::isFinishing);
        OrderBasket row = server.state().baskets.get(1L).get(0);
        assertEquals("{\"부위 선택\":[{\"name\":\"순살\",\"price\":2000,\"required\":false}]}",
                new Gson().toJson(row.getRequired().getPairs().get(0)));
        assertEquals("{\"추가 선택\":[{\"name\":\"치즈볼 5개\",\"price\":4000,\"required\":false},{\"name\":\"콜라 1.25L\",\"price\":2000,\"required\":false}]}",
                new Gson().toJson(row.getOptional().getPairs().get(0)));
        assertEquals(2, row.getUnitCount());
        // The unit price is one item's 26,000, and the count of 2 is stored apart from it.
        assertEquals(26000, row.getUnitPrice());
        assertEquals(1L, prefs().getLong("STORE_SEQ", 0));
        // STORE_SEQ is the shop whose items are in the basket, and CART_COUNT is its one row.
        assertEquals(1, prefs().getInt("CART_COUNT", 0));
    }

    @Test
    public void oldMenuAddOrdersAtOnceForDelivery() throws Exception {
        Activity add = openMenuItem(2, "피자", "페퍼로니 피자");
        assertEquals("15,900원", text(add, R.id.tv_total_price));
        click(add, "L");
        click(add, "씬 도우");
        // L and 씬 도우 together add 4,000 to 15,900.
        assertEquals("19,900원", text(add, R.id.tv_total_price));

        click(add, "배달 주문");
        idleUntil(add::isFinishing);
        OrderBasket row = server.state().baskets.get(1L).get(0);
        assertEquals("L", row.getSelect());
        assertEquals("씬 도우", row.getOption());
        assertEquals(19900, row.getUnitPrice());
        Intent order = shadowOf(add).getNextStartedActivity();
        assertEquals(ShopOrder.class.getName(), order.getComponent().getClassName());
        // TYPE 0 is the delivery order, and TYPE 1 in the next test comes from 포장 주문.
        assertEquals(0, order.getIntExtra("TYPE", -1));
    }

    @Test
    public void aBasketOfAnotherShopIsEmptiedAfterAsking() throws Exception {
        ShopOrderTest.basket(1, 1, 105, 1, null, null);

        Activity add = openMenuItem(2, "피자", "마르게리타");
        click(add, "장바구니 담기");
        assertEquals(add.getString(R.string.menu_add_cart_message), message());
        // The negative answer keeps the earlier row and saves nothing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, server.state().baskets.get(1L).size());

        click(add, "장바구니 담기");
        // The positive answer empties the basket, saves 마르게리타 as its only row and moves STORE_SEQ
        // to 2.
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(add::isFinishing);
        List<OrderBasket> rows = server.state().baskets.get(1L);
        assertEquals(1, rows.size());
        assertEquals("마르게리타", rows.get(0).getName());
        assertEquals(2L, prefs().getLong("STORE_SEQ", 0));
        assertEquals(1, prefs().getInt("CART_COUNT", 0));
    }

    @Test
    public void aClosedShopAndTheMinimumPriceStopTheOrder() throws Exception {
        Activity closed = openMenuItem(4, "찌개", "김치찌개");
        click(closed, "장바구니 담기");
        // Shop 4 is closed, so adding is refused with this message.
        assertEquals(closed.getString(R.string.order_info_store_closed_msg), message());

        Activity add = openMenuItem(1, "사이드", "감자튀김");
        // 4,000 is below the shop's 15,000: nothing is saved.
        click(add, "배달 주문");
        assertEquals("이 가게의 최소 주문금액은 15,000원입니다. 메뉴를 더 담아주세요.", message());
        assertEquals(0, server.state().baskets.get(1L).size());
        // Three presses make 4 items, and 4 × 4,000 = 16,000 is above the 15,000 minimum.
        for (int i = 0; i < 3; i++) click(add, "+");
        click(add, "포장 주문");
        idleUntil(add::isFinishing);
        assertEquals(1, server.state().baskets.get(1L).size());
        assertEquals(4, server.state().baskets.get(1L).get(0).getUnitCount());
        assertEquals(1, shadowOf(add).getNextStartedActivity().getIntExtra("TYPE", -1));
    }

    /** Opens the shop as its list does, expands the item's category and taps the item's row. */
    static Activity openMenuItem(long shopSeq, String category, String item) throws Exception {
        ShopInfo shopInfo = Screens.openShop(shopSeq);
        // The menu list fragment and its category headers show up only after the shop's data is
        // loaded.
        idleUntil(() -> menu(shopInfo) != null && find(menu(shopInfo), withText(category)) != null);
        tap(find(menu(shopInfo), withText(category)));
        // Item rows carry their MenuItem as the tag, and the row is matched by the item's name.
        Predicate<View> row = v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).getName().equals(item);
        idleUntil(() -> find(menu(shopInfo), row) != null);
        find(menu(shopInfo), row).performClick();
        Intent started = shadowOf(shopInfo).getNextStartedActivity();
        // The class is taken from the intent, so one helper builds whichever add screen the shop
        // opens.
        Activity add = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // ll_root turns visible once the item's options have loaded.
        idleUntil(() -> add.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        return add;
    }

    /**
     * Returns the view of the first MenuListFragment, or null while none is attached.
     */
    private static View menu(ShopInfo shopInfo) {
        for (Fragment f : shopInfo.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuListFragment) return f.getView();
        }
        return null;
    }

    public static Predicate<View> withText(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /**
     * Depth-first and root first, so the first match in child order wins. Returns null when
     * nothing matches.
     */
    public static View find(View root, Predicate<View> p) {
        if (p.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that listens for taps. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling runs the work the click posted before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    static void click(Activity a, String text) {
        // The first view whose text equals the label exactly is tapped.
        tap(find(a.getWindow().getDecorView(), withText(text)));
    }
}
