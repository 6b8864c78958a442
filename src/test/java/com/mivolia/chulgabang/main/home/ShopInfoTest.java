/*
 * Tests of the shop screen against the stub server's shops: a new-format menu with a menu board
 * (1), an old-format menu (2), complaints (3), a closed shop (4), a phone order (5) and a seq the
 * server lacks (99). User 1 is signed in before each test. The page and fragmentArgument helpers
 * reach the pager's fragments by position through the adapter's getItem. Several checks compare
 * the screen with values computed from the server state, such as the review count and the average
 * rating.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.main.home.ReviewListFragmentTest.reviewsOf;
import static com.mivolia.chulgabang.main.home.Screens.openShop;
import static com.mivolia.chulgabang.main.home.Screens.startShop;
import static com.mivolia.chulgabang.main.home.Screens.tap;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static com.mivolia.chulgabang.main.home.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.Dialogs;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.custom.CustomViewPager;
import com.mivolia.chulgabang.dialog.custom.DialogShopComplaint;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.complaint.StoreComplaint;
import com.mivolia.chulgabang.stubserver.State;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShopInfoTest extends AppTest {

    /** User 1 looks at the shops. */
    @Before
    public void signedIn() {
        signIn(1);
    }

    @Test
    public void opensAShopWithItsMenuMenuBoardReviewsAndDetails() throws Exception {
        Store store = server.state().shop(1).store;
        ShopInfo shopInfo = openShop(1);
        TabLayout tabLayout = shopInfo.findViewById(R.id.tabLayout);

        assertEquals(store.getName(), ((Toolbar) shopInfo.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, shopInfo.findViewById(R.id.relativeLayout1).getVisibility());
        int reviews = reviewsOf(1).size();
        // The header rating is the mean point shown with one decimal: three reviews whose points
        // sum to 13 show "4.3".
        int points = reviewsOf(1).stream().mapToInt(review -> review.review.getPoint()).sum();
        // The header: rating, order count bucket, hours and minimum order.
        assertEquals(String.format("%.1f", (float) points / reviews), text(shopInfo, R.id.tv_rate));
        // The header shows a bucket of the order count, while the details screen shows the raw
        // count 2310.
        assertEquals("2,300+", text(shopInfo, R.id.tv_order_count));
        assertEquals("매일 11:00 ~ 새벽 2:00", text(shopInfo, R.id.tv_shop_open_time));
        assertEquals(String.format("%,d원", store.getDeliveryInfo().getMinPrice()), text(shopInfo, R.id.tv_order_min_price));

        // Shop 1 has three tabs: menu, menu board and reviews. The review tab has a custom view
        // that holds its count.
        assertEquals(3, tabLayout.getTabCount());
        assertEquals(shopInfo.getString(R.string.shop_info_text10), tabLayout.getTabAt(0).getText().toString());
        assertEquals(shopInfo.getString(R.string.shop_info_text11), tabLayout.getTabAt(1).getText().toString());
        TextView reviewCount = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tv_review_count);
        assertEquals(String.format(shopInfo.getString(R.string.shop_info_text25), reviews), reviewCount.getText().toString());

        // The new-format menu: the notice, the recommended items, the categories closed until tapped.
        RecyclerView menu = page(shopInfo, 0).findViewById(R.id.recyclerView);
        List<String> shown = texts(menu);
        // Before any tap, the menu shows the notice, the recommended items and the category
        // headers with their counts.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(store.getNotice(), "추천 메뉴", "후라이드치킨", "치킨 감튀 세트", "후라이드", "(2)")));
        // An item inside a closed category is not shown until its header is tapped.
        assertFalse(shown.contains("양념치킨"));
        tap(menu, "후라이드");
        idleUntil(() -> texts(menu).contains("양념치킨"));
        assertTrue(texts(menu).contains("국내산 냉장 닭만 씁니다."));

        // The menu board is the shop's picture on this server.
        String board = fragmentArgument(shopInfo, 1);
        assertTrue(board.startsWith(server.url() + "/"));
        assertTrue(board.endsWith("menu_board_1.png"));

        // The review tab lists the shop's reviews once chosen.
        tabLayout.getTabAt(2).select();
        RecyclerView reviewList = page(shopInfo, 2).findViewById(R.id.recyclerView);
        final int count = reviews;
        // The review list fills only after its tab is chosen, so the wait covers both the adapter
        // and the count.
        idleUntil(() -> reviewList.getAdapter() != null && reviewList.getAdapter().getItemCount() == count);

        // The details, with the shop marked on the map.
        tap(shopInfo.getWindow().getDecorView(), "가게정보");
        Intent details = shadowOf(shopInfo).getNextStartedActivity();
        ShopInfoDetail detail = Robolectric.buildActivity(ShopInfoDetail.class, details).setup().get();
        assertEquals(store.getAddress().getFullAddress(), text(detail, R.id.textView1));
        assertEquals("0505-123-4567", text(detail, R.id.textView4));
        assertEquals(detail.getString(R.string.shop_info_detail_text13), text(detail, R.id.textView3));
        assertEquals("서교동, 동교동, 합정동, 연남동, 상수동", text(detail, R.id.textView5));
        assertEquals("2310", text(detail, R.id.tvOrderCount));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        LatLng place = map[0].getMarkers().get(0).getPosition();
        assertEquals(37.554, place.latitude, 1e-9);
        assertEquals(126.9196, place.longitude, 1e-9);
        // The map camera is centred on the shop's only marker.
        assertEquals(place, map[0].getCameraTarget());
    }

    @Test
    public void aTapOnACategorysDescriptionOpensNoMenuItem() throws Exception {
        ShopInfo shopInfo = openShop(1);
        RecyclerView menu = page(shopInfo, 0).findViewById(R.id.recyclerView);
        tap(menu, "후라이드");
        idleUntil(() -> texts(menu).contains("국내산 냉장 닭만 씁니다."));
        // Tapping the category's description text must start no menu item screen.
        tap(menu, "국내산 냉장 닭만 씁니다.");
        assertNull(shadowOf(shopInfo).getNextStartedActivity());
    }

    @Test
    public void aRecreatedShopComesBackOnItsTabWithItsMenuAndReviews() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfo.class).putExtra("SEQ", 1L).putExtra("NAME", "");
        ActivityController<ShopInfo> controller = Robolectric.buildActivity(ShopInfo.class, intent).setup();
        idleUntil(() -> controller.get().findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShopInfo shopInfo = controller.recreate().get();
        idleUntil(() -> shopInfo.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        assertEquals(2, ((CustomViewPager) shopInfo.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView reviewList = page(shopInfo, 2).findViewById(R.id.recyclerView);
        idleUntil(() -> reviewList.getAdapter() != null && reviewList.getAdapter().getItemCount() == reviewsOf(1).size());
        // After recreation, the menu page loads again alongside the reviews.
        assertTrue(texts(page(shopInfo, 0).findViewById(R.id.recyclerView)).contains("후라이드"));
    }

    @Test
    public void showsAnOldFormatMenuWithItsNoticeAndCategories() throws Exception {
        ShopInfo shopInfo = openShop(2);
        TabLayout tabLayout = shopInfo.findViewById(R.id.tabLayout);
        // No menu board: the menu and the reviews.
        assertEquals(2, tabLayout.getTabCount());
        RecyclerView menu = page(shopInfo, 0).findViewById(R.id.recyclerView);
        // The old format lists the notice and its categories, and the items stay hidden until
        // their category is tapped.
        assertTrue(texts(menu).containsAll(Arrays.asList(server.state().shop(2).store.getNotice(), "피자", "사이드·음료")));
        assertFalse(texts(menu).contains("마르게리타"));
        tap(menu, "피자");
        idleUntil(() -> texts(menu).contains("마르게리타"));
    }

    @Test
    public void aClosedShopTakesNoOrdersAndAMissingShopIsNotFound() throws Exception {
        ShopInfo closed = openShop(4);
        // A closed shop shows its off overlay and hides the ordering controls.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.rl_shop_off).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.ll_store_function).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.ll_bottom_root).getVisibility());

        // startShop is used because openShop would wait forever for a shop the server lacks.
        ShopInfo missing = startShop(99);
        idleUntil(() -> missing.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        // Only the not-found text shows, never the shop header.
        assertEquals(View.GONE, missing.findViewById(R.id.relativeLayout1).getVisibility());
    }

    @Test
    public void aPhoneOrderDialsTheShopAndIsRecorded() throws Exception {
        Store store = server.state().shop(5).store;
        // The counters are read first, so the checks below look for exactly one new order and one
        // more call.
        long vcalls = store.getVcallCount();
        int orders = server.state().orders.size();
        ShopInfo shopInfo = openShop(5);
        assertEquals(View.VISIBLE, shopInfo.findViewById(R.id.bt_call_order).getVisibility());
        // A phone-order shop offers the call button instead of a cart.
        assertEquals(View.GONE, shopInfo.findViewById(R.id.rl_cart_root).getVisibility());

        shopInfo.findViewById(R.id.bt_call_order).performClick();
        Intent dial = shadowOf(shopInfo).getNextStartedActivity();
        // The tap dials the shop's virtual number directly with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0505-234-5678", dial.getDataString());
        // The call through the shop's virtual number is recorded as the user's phone order.
        idleUntil(() -> prefs().getBoolean("REFRESH_HISTORY_CALL", false));
        assertEquals(orders + 1, server.state().orders.size());
        // The new order is appended, so it sits at the old size's index.
        State.Order order = server.state().orders.get(orders);
        assertTrue(order.call);
        assertEquals(1L, order.user);
        assertEquals(5L, (long) order.info.getStoreId().getSeq());
        assertEquals(vcalls + 1, store.getVcallCount());
        assertTrue(prefs().getBoolean("REFRESH_FAVORITE_HISTORY_CALL", false));
    }

    @Test
    public void reportsWrongShopInformationByAReason() throws Exception {
        int complaints = server.state().complaints.size();
        DialogShopComplaint dialog = complaintDialog(openShop(3));
        // Choosing a reason and submitting closes the dialog at once, while the complaint reaches
        // the server later.
        tap(dialog.getWindow().getDecorView(), "메뉴나 가격이 다릅니다");
        tap(dialog.getWindow().getDecorView(), "신고하기");
        assertFalse(dialog.isShowing());
        idleUntil(() -> server.state().complaints.size() == complaints + 1);
        StoreComplaint sent = server.state().complaints.get(complaints);
        assertEquals("메뉴나 가격이 다릅니다", sent.getMessage());
        assertEquals(3L, (long) sent.getStoreId().getSeq());
        // The success message comes only after the server has taken the complaint.
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.shop_info_complaint_success_message).equals(Dialogs.message()));
    }

    @Test
    public void refusesAnEmptyFreeTextComplaint() throws Exception {
        int complaints = server.state().complaints.size();
        ShopInfo shopInfo = openShop(3);
        DialogShopComplaint dialog = complaintDialog(shopInfo);
        View window = dialog.getWindow().getDecorView();
        EditText editText = dialog.findViewById(R.id.editText);
        // The free-text field stays disabled until the free-text reason is chosen.
        assertFalse(editText.isEnabled());
        tap(window, "기타 (직접 입력)");
        assertTrue(editText.isEnabled());
        tap(window, "신고하기");
        // Idling lets the refusal message show before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shopInfo.getString(R.string.shop_info_complaint_empty_message), Dialogs.message());
        // An empty free text keeps the dialog open and sends nothing.
        assertTrue(dialog.isShowing());
        assertEquals(complaints, server.state().complaints.size());

        editText.setText("배달 지역이 바뀌었어요");
        tap(window, "신고하기");
        idleUntil(() -> server.state().complaints.size() == complaints + 1);
        assertEquals("배달 지역이 바뀌었어요", server.state().complaints.get(complaints).getMessage());
    }

    private static DialogShopComplaint complaintDialog(ShopInfo shopInfo) {
        // The complaint dialog opens from its label on the shop screen and is picked up as the
        // latest dialog.
        tap(shopInfo.getWindow().getDecorView(), "정보수정요청");
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogShopComplaint) ShadowDialog.getLatestDialog();
    }

    private static View page(ShopInfo shopInfo, int position) {
        CustomViewPager pager = shopInfo.findViewById(R.id.viewPager);
        // Returns the view of the page's fragment, taken through the adapter's getItem.
        return ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String fragmentArgument(ShopInfo shopInfo, int position) {
        CustomViewPager pager = shopInfo.findViewById(R.id.viewPager);
        // Reads the fragment's "imageUrl" argument, which the board page is created with.
        return ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(position).getArguments().getString("imageUrl");
    }
}
