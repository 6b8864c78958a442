/*
 * Exercises Main's bottom bar of four tabs under Robolectric. The tests check: the tab labels, and
 * that Home starts selected; that the cart badge is recounted from the server's basket and stored
 * in CART_COUNT; that each tab keeps its own fragment stack, which back pops; that back on a tab
 * root asks before finishing; and that an INDEX extra in a new intent selects a tab.
 */
package com.mivolia.chulgabang.main;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.home.Screens.openCategory;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.main.cart.Cart;
import com.mivolia.chulgabang.main.home.Home;
import com.mivolia.chulgabang.main.home.ShopList;
import com.mivolia.chulgabang.main.mycgb.MyCGB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

    @Test
    public void mainShowsTheFourTabsAndHomeInTheFirst() {
        // Started as Splash and Agreement start it.
        Main main = startMain();

        int[] tabs = {R.id.tab_home, R.id.tab_cart, R.id.tab_favorite, R.id.tab_mycgb};
        String[] words = {"홈", "장바구니", "즐겨찾기", "마이출가방"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.getBottomBar().getTabWithId(tabs[i]);
            assertEquals(words[i], tab.getText().toString());
            // Only the first tab, Home, starts selected.
            assertEquals(i == 0, tab.isSelected());
        }
        assertTrue(main.topFragment() instanceof Home);
        assertTrue(main.topFragment().isVisible());
    }

    @Test
    public void eachTabKeepsItsBackStackAndTheCartBadgeCountsTheBasketRows() throws Exception {
        signIn(2);
        // Two rows of shop 1 and one of shop 3 in the server's basket; the app last counted one row of shop 1.
        List<OrderBasket> basket = server.state().baskets.computeIfAbsent(2L, k -> new ArrayList<>());
        for (long shop : new long[]{1, 1, 3}) {
            OrderBasket row = new OrderBasket();
            row.setStoreId(new StoreId(shop));
            basket.add(row);
        }
        // There are three server rows and a stale stored count of 1. The wait below passes only
        // once Main has stored 2, the value the test expects from those rows.
        prefs().edit().putLong("STORE_SEQ", 1L).putInt("CART_COUNT", 1).commit();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup();
        Main main = controller.get();
        idleUntil(() -> prefs().getInt("CART_COUNT", 0) == 2);
        TextView cart = main.getBottomBar().getTabWithId(R.id.tab_cart);
        // The badge is the second child of the tab's parent view, beside the tab's label.
        assertEquals("2", ((TextView) ((ViewGroup) cart.getParent()).getChildAt(1)).getText().toString());

        // A category tile pushes the shop list on Home's stack; the cart tab has its own.
        Fragment list = openCategory(main, R.id.hFrameLayout1);
        assertTrue(list instanceof ShopList);
        cart.performClick();
        // Tab switches post fragment transactions, so the main looper is idled before the top
        // fragment is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.topFragment() instanceof Cart);
        assertFalse(list.isVisible());
        // Back on a root asks before leaving.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_finish_message), message());
        // The negative button must leave the activity running.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        // Home comes back with its shop list on top; back pops it.
        main.getBottomBar().getTabWithId(R.id.tab_home).performClick();
        shadowOf(getMainLooper()).idle();
        // It must be the same fragment instance as before the switch, which shows Home's stack
        // kept it rather than building a new one.
        assertEquals(list, main.topFragment());
        assertTrue(list.isVisible());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.topFragment() instanceof Home);
        assertTrue(main.topFragment().isVisible());
        // isAdded being false shows that back removed the shop list, not just hid it.
        assertFalse(list.isAdded());

        // INDEX, as the shop and the order pages send it, selects a tab.
        controller.newIntent(new Intent(main, Main.class).putExtra("INDEX", 3));
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getBottomBar().getTabWithId(R.id.tab_mycgb).isSelected());
        assertTrue(main.topFragment() instanceof MyCGB);
        main.onBackPressed();
        // This time the positive button of the same prompt must finish Main.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
