/*
 * Robolectric tests of the category shop list. Each test signs in, starts Main and opens a
 * category frame with Screens.openCategory, then drives the pager, the toolbar's sort dialog, the
 * RecyclerView and its swipe layout while the shared test server's state supplies the shops. Tests
 * that change that shared state (an order count, a takeout flag, extra shops) put it back in
 * finally blocks so later tests see the seeded data. The private helpers find the current page's
 * list, pick a sort from the dialog and build drag gestures.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.main.home.Screens.openCategory;
import static com.mivolia.chulgabang.main.home.Screens.rows;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.stubserver.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ShopListTest extends AppTest {

    @Test
    public void browsesTheTakeoutCategoryWithItsSortsPullToRefreshAndOtherTabs() throws Exception {
        signIn(1);
        Main main = startMain();
        ShopList shopList = openCategory(main, R.id.hFrameLayout9); // takeout, tag 8
        ViewPager pager = shopList.getView().findViewById(R.id.slViewPager);
        Toolbar toolbar = shopList.getView().findViewById(R.id.slToolbar);
        // Opening a category selects its own page in the pager, not the first page.
        assertEquals(8, pager.getCurrentItem());
        assertEquals("포장", toolbar.getTitle().toString());
        RecyclerView list = list(shopList);
        // The takeout shops within 3 km, each dporder band headed by its section.
        idleUntil(() -> rows(list).equals(Arrays.asList("프리미엄 슈퍼/홍대 바삭치킨", "일반 가게/합정 돈까스 공방")));

        // The list's scrolls reach Main's bottom bar, which slides out while ShopList shows.
        drag(list, 900, 500);
        // Dragging from 900 to 500 moves the finger up, so the list scrolls forward; a translation
        // equal to the bar's own height means the bar has slid fully out of view.
        assertEquals(main.getBottomBar().getHeight(), main.getBottomBar().getTranslationY(), 0f);

        // The three sorts: by order count, then by rating; neither has sections.
        Store hapjeong = server.state().shop(3).store;
        // The count is saved so the finally block can restore the shared server state.
        long orderCount = hapjeong.getOrderCompleteCount();
        // With 5000 orders, shop 3 sorts ahead of shop 1 in the order-count sort.
        hapjeong.setOrderCompleteCount(5000);
        try {
            // chooseSort returns the position that was checked before the pick, so 0 is the sort
            // the list opens with, and 2 is the order-count sort chosen here.
            assertEquals(0, chooseSort(toolbar, 2));
            idleUntil(() -> rows(list).equals(Arrays.asList("합정 돈까스 공방", "홍대 바삭치킨")));
            // The dialog now shows 2 checked, so it remembers the last pick; choosing 1 switches
            // to the rating sort.
            assertEquals(2, chooseSort(toolbar, 1));
            idleUntil(() -> rows(list).equals(Arrays.asList("홍대 바삭치킨", "합정 돈까스 공방")));

            // Pulled down, the list reloads: shop 1 no longer takes takeout orders.
            server.state().shop(1).store.getTakeoutInfo().setOn(false);
            // A downward drag from near the top of the list starts the pull-to-refresh.
            drag(list, 300, 1000);
            SwipeRefreshLayout swipeLayer = (SwipeRefreshLayout) list.getParent();
            assertTrue(swipeLayer.isRefreshing());
            // The spinner calls its listener once its animation has been drawn to the end;
            // Robolectric draws no frames, so the listener is called as that frame would.
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeLayer, "mListener")).onRefresh();
            // After the reload only shop 3 is left, because shop 1 no longer has takeout turned
            // on.
            idleUntil(() -> rows(list).equals(Arrays.asList("합정 돈까스 공방")));
            assertFalse(swipeLayer.isRefreshing());
        } finally {
            // Both changes are undone even if an assertion above fails.
            hapjeong.setOrderCompleteCount(orderCount);
            server.state().shop(1).store.getTakeoutInfo().setOn(true);
        }
        // The downward drag has slid the bottom bar back to its resting place.
        assertEquals(0f, main.getBottomBar().getTranslationY(), 0f);

        // The bossam tab: its one shop is 12 km away, so the empty text shows.
        ((TabLayout) shopList.getView().findViewById(R.id.slTabLayout)).getTabAt(4).select();
        RecyclerView bossam = list(shopList);
        // The nested scroll view holds the empty text; it becomes visible once the load finds no
        // shop in range.
        idleUntil(() -> page(shopList).findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
        assertEquals("족발·보쌈", toolbar.getTitle().toString());
        assertEquals(View.GONE, bossam.getVisibility());
    }

    @Test
    public void aListAnsweredAfterTheUserWentBackIsLetGo() throws Exception {
        signIn(1);
        Main main = startMain();
        // Waits until the calls made at startup are done, so the count below reflects only the
        // list's own call.
        idleUntil(() -> apiCalls() == 0);
        // The back press and the cancel both run while holding the lock on the shared server
        // state, so any server code that takes the same lock cannot move on until both are done.
        synchronized (server.state()) {
            // Going back leaves ShopList before its list request has been answered.
            HomeTest.back(openCategory(main, R.id.hFrameLayout9));
            // The connection drops before the list's answer.
            ((OkHttpClient) MainApplication.getInstance().getRetrofit().callFactory()).dispatcher().cancelAll();
        }
        // The test passes only when no API call stays counted as open after the cancellation.
        idleUntil(() -> apiCalls() == 0);
    }

    @Test
    public void loadsTheNextPageAtTheEndOfAFullOne() throws Exception {
        // 100 more late-night shops beside 상수 야식포차: 101, one more than a page of 100.
        Gson gson = new Gson();
        // Shop 6 is used as the model that each added shop copies.
        State.Shop model = server.state().shop(6);
        List<State.Shop> added = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            // A Gson round trip builds a separate copy, so changing it leaves the model untouched.
            State.Shop copy = gson.fromJson(gson.toJson(model), State.Shop.class);
            // The seqs 601 to 700 stay apart from each other and from the seeded shops.
            copy.store.setSeq(600L + i);
            copy.store.setName("야식 " + i);
            added.add(copy);
        }
        server.state().shops().addAll(added);
        try {
            signIn(1);
            Main main = startMain();
            RecyclerView list = list(openCategory(main, R.id.hFrameLayout8)); // late night, tag 7
            // The first answer fills one full page of 100 rows.
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 100);
            // Scrolling to the last row of a full page asks for the next page.
            list.scrollToPosition(99);
            // The adapter has grown to 101 rows, with the row at position 100 of view type 1.
            idleUntil(() -> list.getAdapter().getItemCount() == 101 && list.getAdapter().getItemViewType(100) == 1);
            list.scrollToPosition(100);
            idleUntil(() -> rows(list).contains("야식 100"));
        } finally {
            // The added shops are removed even if the test fails, so other tests see the seeded
            // list.
            server.state().shops().removeAll(added);
        }
    }

    private static View page(ShopList shopList) {
        ViewPager pager = shopList.getView().findViewById(R.id.slViewPager);
        // The page is the fragment the adapter holds at the pager's current position, so this
        // follows tab changes.
        return ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static RecyclerView list(ShopList shopList) {
        return page(shopList).findViewById(R.id.recyclerView);
    }

    /** The toolbar's sort dialog: the choice it showed checked, after the user picks another. */
    private static int chooseSort(Toolbar toolbar, int choice) {
        // Taps the toolbar's sort item; idling the main looper lets the dialog show.
        toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The checked position is read before the click changes it.
        int checked = dialog.getListView().getCheckedItemPosition();
        // Clicking a row with a null view is enough to pick it, and picking closes the dialog.
        dialog.getListView().performItemClick(null, choice, choice);
        assertFalse(dialog.isShowing());
        return checked;
    }

    /** A finger drawn over the list from one height to another, in steps. */
    private static void drag(View view, float fromY, float toY) {
        // Every event shares one down time, as the events of a single gesture do.
        long down = SystemClock.uptimeMillis();
        // Events go to the parent, which for the list is the SwipeRefreshLayout, so it can take
        // over pull-downs; a view with no parent view gets them itself.
        View target = view.getParent() instanceof View ? (View) view.getParent() : view;
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        // Ten moves 10 ms apart step evenly between the heights; from 900 to 500 they land at 860,
        // 820 and so on down to 500.
        for (int i = 1; i <= 10; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at 120 ms, at the last move's height.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 200, toY, 0));
        // Idling runs the scroll and animation work the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
