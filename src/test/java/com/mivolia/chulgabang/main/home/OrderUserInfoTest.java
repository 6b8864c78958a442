/*
 * Robolectric tests of the address and phone-check screens that the order flow opens for a
 * signed-in user. The saved addresses are user 1's list in the stub server's state. The tests
 * change that list directly and read it again after a screen acts, so each check covers both the
 * server list and the delivery page's text. Screens.run drives the screens started for result: it
 * builds the child from the parent's intent, runs the block, asserts the child is finishing and
 * hands its result back. Each block must therefore end with the child finishing.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.main.home.Screens.row;
import static com.mivolia.chulgabang.main.home.Screens.run;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static com.mivolia.chulgabang.main.home.ShopOrderTest.basket;
import static com.mivolia.chulgabang.main.home.ShopOrderTest.open;
import static com.mivolia.chulgabang.main.home.ShopOrderTest.page;
import static com.mivolia.chulgabang.main.home.ShopOrderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderUserInfoTest extends AppTest {

    @Test
    public void memberAddsDeletesAndChoosesSavedAddressesAndTheDefaultFillsTheOrder() throws Exception {
        signIn(1);
        // The size and default checks below read this same list object after the screens act, so
        // they see what the server added or removed.
        List<FavoritePost> saved = server.state().favoritePosts.get(1L);
        int before = saved.size();
        basket(1, 1, 101, 1, "부위 선택", "한마리");
        ShopOrder order = open(0);
        View v = page(order, ShopOrderDelivery.class).getView();
        String address = represent(saved).getPost().getFullLegacyAddress();
        // The delivery page loads the default address asynchronously. This wait fixes the baseline
        // text that the later steps change.
        idleUntil(() -> text(v, R.id.tvLegacyPostAddress).equals(address));

        // Add one, made the default; its place is looked up from its address.
        v.findViewById(R.id.rlUser).performClick();
        run(order, OrderUserInfo.class, info -> {
            idleUntil(() -> list(info).getAdapter() != null);
            // Before any change, the list shows exactly the saved addresses the server started
            // with.
            assertEquals(before, list(info).getAdapter().getItemCount());
            info.findViewById(R.id.btAddAddress).performClick();
            info.findViewById(R.id.btLocationSearch).performClick();
            ShopOrderTest.searchAddress(info, "양화로 160");
            type(info, R.id.etDetailPostAddress, "5번 출구");
            // The default checkbox sits inside the trBaseCheck row. Checking it is why
            // represent(saved) returns the new entry afterwards.
            info.findViewById(R.id.trBaseCheck).findViewById(R.id.cbRepresent).performClick();
            info.findViewById(R.id.btConfirm).performClick();
            // run asserts the screen is finishing, so the block waits for confirm to close it.
            idleUntil(info::isFinishing);
        });
        // The page now shows the new default: the searched address in legacy form, followed by the
        // typed detail text.
        assertEquals("서울 마포구 동교동 165 홍대입구역 5번 출구", text(v, R.id.tvLegacyPostAddress));
        assertEquals(before + 1, saved.size());
        FavoritePost added = represent(saved);
        assertEquals("5번 출구", added.getPost().getDetailPostAddress());
        // The latitude is held as a string and came from the address lookup, not from typing.
        assertEquals("37.5572", added.getPost().getGpsLat());

        // Delete it, make another the default, and take that one.
        v.findViewById(R.id.rlUser).performClick();
        run(order, OrderUserInfo.class, info -> {
            // The list reloads on each opening, so the wait covers both the adapter and the count
            // that includes the added address.
            idleUntil(() -> list(info).getAdapter() != null && list(info).getAdapter().getItemCount() == before + 1);
            // rowOf matches a substring of the row's legacy address text.
            rowOf(info, "홍대입구역").findViewById(R.id.ibDelete).performClick();
            // The delete is done only once the server list and the adapter are both back to the
            // original count.
            idleUntil(() -> saved.size() == before && list(info).getAdapter().getItemCount() == before);
            rowOf(info, "홍익대학교").findViewById(R.id.cbRepresent).performClick();
            // Both conditions are needed: the server records the new default, and its row shows
            // btBaseAddress. Only then is the row tapped.
            idleUntil(() -> represent(saved).getPost().getBuildingName().equals("홍익대학교")
                    && rowOf(info, "홍익대학교").findViewById(R.id.btBaseAddress).getVisibility() == View.VISIBLE);
            // Tapping the row root picks this address for the order and closes the screen, which
            // run requires.
            rowOf(info, "홍익대학교").findViewById(R.id.layerRoot).performClick();
        });
        assertEquals("서울 마포구 서교동 358-120 홍익대학교 학생회관 2층", text(v, R.id.tvLegacyPostAddress));
    }

    /**
     * Places the default 30 rows further down, so its row is bound only after scrolling, and
     * checks that binding does not move the default.
     */
    @Test
    public void scrollingDownToTheDefaultAddressLeavesItTheDefault() throws Exception {
        signIn(1);
        List<FavoritePost> saved = server.state().favoritePosts.get(1L);
        List<FavoritePost> seeded = new ArrayList<>(saved);
        // 30 more saved addresses; the last one is the default.
        for (long seq = 1001; seq <= 1030; seq++) {
            // Every extra entry shares the second seeded entry's post object, so only seq tells
            // them apart.
            FavoritePost more = new FavoritePost();
            more.setSeq(seq);
            more.setPost(seeded.get(1).getPost());
            saved.add(more);
        }
        // With seq running 1001 to 1030, this is seq 1030.
        FavoritePost last = saved.get(saved.size() - 1);
        // Unmarking the first seeded entry matters because represent returns the first marked
        // entry it finds.
        seeded.get(0).setRepresent(false);
        last.setRepresent(true);
        // The server state outlives this test, so the finally block puts back the seeded list and
        // its default flags.
        try {
            OrderUserInfo info = Robolectric.buildActivity(OrderUserInfo.class).setup().get();
            idleUntil(() -> list(info).getAdapter() != null);
            // Scrolling to position 15 first binds the rows on the way down before the last row is
            // reached.
            row(list(info), 15);
            CheckBox box = row(list(info), saved.size() - 1).findViewById(R.id.cbRepresent);
            // Waits until apiCalls() reaches zero, so any request made while rows were bound is
            // done before the checks.
            idleUntil(() -> apiCalls() == 0);
            assertTrue(box.isChecked());
            // assertSame: the default must still be the very same entry object.
            assertSame(last, represent(saved));
        } finally {
            saved.clear();
            saved.addAll(seeded);
            // The flags go back to the first seeded entry being the default and the second not.
            seeded.get(0).setRepresent(true);
            seeded.get(1).setRepresent(false);
        }
    }

    @Test
    public void theOrderScreensAskForAPhoneCodeWithoutOfferingToSkip() throws Exception {
        signIn(1);
        // Each of the three order-info screens is checked the same way.
        for (Class<? extends Activity> kind : new Class[]{OrderGuestInfo.class, OrderUserInfo.class, OrderTakeoutInfo.class}) {
            Activity screen = Robolectric.buildActivity(kind).setup().get();
            screen.findViewById(R.id.btPhoneVerification).performClick();
            run(screen, PhoneVerification.class, verification -> {
                // Neither view may show when the check is opened from an order screen.
                assertEquals(View.GONE, verification.findViewById(R.id.textView1).getVisibility());
                assertEquals(View.GONE, verification.findViewById(R.id.button3).getVisibility());
                verification.onBackPressed();
                // Backing out of the check still returns RESULT_OK to the order screen.
                assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
            });
        }
    }

    /**
     * Returns the first entry marked as default, or null when none is. The callers dereference the
     * result, so a list with no default fails with a NullPointerException.
     */
    private static FavoritePost represent(List<FavoritePost> posts) {
        for (FavoritePost post : posts) if (post.isRepresent()) return post;
        return null;
    }

    private static RecyclerView list(Activity info) {
        return info.findViewById(R.id.recyclerAddress);
    }

    /** The saved address's row that names the text. */
    private static View rowOf(Activity info, String text) {
        RecyclerView list = list(info);
        // Each position goes through row, which scrolls and lays out the list, so rows off screen
        // are bound too. A miss fails the test, so the final return is never reached.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row, R.id.tvFullLegacyAddress).contains(text)) return row;
        }
        fail("no row " + text);
        return null;
    }
}
