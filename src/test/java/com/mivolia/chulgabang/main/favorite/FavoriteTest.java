/*
 * Checks the Favourite tab's three pages against the server's data for user 1: favourite shops,
 * shops ordered in the app, and shops ordered by phone. page switches Main to the tab, selects a
 * page and returns that page's list. favouriteButton toggles a shop's favourite on the shop's own
 * page. The tests cover a favourite added and removed while Main is paused, the order pages with a
 * row tap, the ad badge's tooltip, and requests still pending when Main is destroyed.
 */
package com.mivolia.chulgabang.main.favorite;

import static com.mivolia.chulgabang.main.home.Screens.openShop;
import static com.mivolia.chulgabang.main.home.Screens.rows;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static com.mivolia.chulgabang.main.home.Screens.tap;
import static com.mivolia.chulgabang.main.home.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.home.ShopInfo;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FavoriteTest extends AppTest {

    @Test
    public void aShopMadeFavouriteOnItsPageJoinsTheFavouriteTabAndLeavesIt() throws Exception {
        signIn(1);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        RecyclerView shops = page(controller.get(), 0);
        // The user's favourites, the latest first.
        idleUntil(() -> rows(shops).equals(Arrays.asList("합정 돈까스 공방", "홍대 바삭치킨")));

        // On shop 2's page the user makes it a favourite, and comes back.
        controller.pause();
        // Main stays paused while ShopInfo is in front. After resume, the list must show shop 2
        // first as the latest favourite.
        favouriteButton(2);
        // The server records the change in user 1's shortcuts, keyed by the shop's seq.
        assertTrue(server.state().shortcuts.get(1L).containsKey(2L));
        controller.resume();
        idleUntil(() -> rows(shops).equals(Arrays.asList("연남 화덕피자", "합정 돈까스 공방", "홍대 바삭치킨")));

        // A second tap there takes it off again.
        controller.pause();
        favouriteButton(2);
        assertFalse(server.state().shortcuts.get(1L).containsKey(2L));
        controller.resume();
        idleUntil(() -> rows(shops).equals(Arrays.asList("합정 돈까스 공방", "홍대 바삭치킨")));
    }

    @Test
    public void theOrderPagesListTheShopsOrderedFromInTheAppAndByPhone() throws Exception {
        signIn(1);
        Main main = startMain();
        RecyclerView appOrders = page(main, 1);
        idleUntil(() -> rows(appOrders).equals(Arrays.asList("합정 돈까스 공방", "연남 화덕피자", "상수 야식포차", "홍대 바삭치킨")));
        RecyclerView callOrders = page(main, 2);
        idleUntil(() -> rows(callOrders).equals(Arrays.asList("동교 중화반점")));

        // Tapping the one phone-order row must open that shop's page, shop 5, with its seq as SEQ.
        callOrders.getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), started.getComponent().getClassName());
        assertEquals(5L, started.getLongExtra("SEQ", 0));
    }

    @Test
    public void aTapOnARowsAdBadgeShowsWhatTheAdIs() throws Exception {
        // The server has shop 1 as a premium advertiser.
        server.state().shop(1).store.setSection("프리미엄 슈퍼");
        try {
            signIn(1);
            Main main = startMain();
            for (int page : new int[] {0, 1}) {
                RecyclerView list = page(main, page);
                // A shop with a section reads as the section and the name joined by a slash. The
                // wait matches that text on both list pages.
                idleUntil(() -> rows(list).contains("프리미엄 슈퍼/홍대 바삭치킨"));
                View row = list.getChildAt(rows(list).indexOf("프리미엄 슈퍼/홍대 바삭치킨"));
                row.findViewById(R.id.tv_ad).performClick();
                // Runs the looper 300 ms forward so that delayed work posted by the tap, such as
                // showing the popup, has run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                View tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                assertEquals(Arrays.asList(main.getString(R.string.shop_list_text11)), texts(tooltip));
                // The badge opens no shop.
                assertNull(shadowOf(main).getNextStartedActivity());
                // Dismissed so the next page's check reads a popup of its own.
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            }
        } finally {
            // An empty section restores shop 1 for later tests, since server is a static field
            // shared between them.
            server.state().shop(1).store.setSection("");
        }
    }

    @Test
    public void listsAnsweredAfterTheUserLeftAreLetGo() throws Exception {
        signIn(1);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Waits for the first loads to finish, so every call counted later comes from the page
        // requests below.
        idleUntil(() -> apiCalls() == 0);
        // Holding the server state's lock is meant to keep the lists' requests unanswered while
        // the activity is destroyed and the calls are cancelled.
        synchronized (server.state()) {
            for (int position : new int[] {0, 1, 2}) page(controller.get(), position);
            // The user leaves the app, and the connection drops before the lists' answers.
            controller.pause().stop().destroy();
            ((OkHttpClient) MainApplication.getInstance().getRetrofit().callFactory()).dispatcher().cancelAll();
        }
        // Passes once no API call is counted, so none may still be outstanding after Main is gone.
        idleUntil(() -> apiCalls() == 0);
    }

    /** The Favourite tab's page (0 shops, 1 app orders, 2 call orders), as the user picks it. */
    private static RecyclerView page(Main main, int position) {
        // Clicks the tab only when Favorite is not on top already, so repeated calls keep the same
        // fragment.
        if (!(main.topFragment() instanceof Favorite)) {
            main.findViewById(R.id.tab_favorite).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View favorite = main.topFragment().getView();
        ((TabLayout) favorite.findViewById(R.id.fTabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = favorite.findViewById(R.id.fViewPager);
        // Reaches the page fragment through the pager's adapter. getItem must return the shown
        // instance, or getView would be null.
        return ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerView);
    }

    /** Shop seq's page, opened as a list row opens it, and a tap on its favourite button. */
    private static void favouriteButton(long seq) throws Exception {
        ShopInfo shopInfo = openShop(seq);
        View button = shopInfo.findViewById(R.id.bt_favorite);
        boolean was = button.isSelected();
        tap(shopInfo.getWindow().getDecorView(), "즐겨찾기");
        // The button's selection flipping marks that the tap took effect.
        idleUntil(() -> button.isSelected() != was);
        // ShopInfo is finished, so the next call opens a new page.
        shopInfo.finish();
    }
}
