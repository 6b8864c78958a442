/*
 * Checks the coupon download screen against the server's coupon rules and issued list. One test
 * downloads a coupon from a shop's banner, then finds it gone from the list and present in the
 * user's own coupons. Another sends a member without a verified phone to verification. The last
 * calls callIss directly with coupon ids the shown list no longer matches, to reach each refusal
 * message. held counts a user's issued copies of a rule and checks that refusals issued nothing.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.main.mycgb.Screen.alert;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.coupon.CouponDescriptionId;
import com.mivolia.chulgabang.entity.coupon.CouponIssRequest;
import com.mivolia.chulgabang.main.mycgb.CouponList;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;
import com.mivolia.chulgabang.stubserver.State;
import com.mivolia.chulgabang.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponPublishTest extends AppTest {

    /**
     * Device value expected on issued records. The first test expects the screen itself to send
     * it, and iss passes it directly.
     */
    private static final String DEVICE = "0123456789abcdef";

    private static long held(long user, long rule) {
        // Counts the issued records for one user and rule pair. 0 means none was issued.
        return server.state().issued.stream().filter(i -> i.user == user && i.rule == rule).count();
    }

    @Test
    public void aMemberDownloadsACouponWhichLeavesTheListForMyCoupons() throws Exception {
        signIn(4);
        // From the shop's coupon banner, shown while the shop has a coupon to give.
        ShopInfo shop = Screens.openShop(1);
        View banner = shop.findViewById(R.id.iv_coupon_banner);
        // The banner is waited for, since it becomes visible only after the screen has loaded the
        // shop's coupon data.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        CouponPublish publish = Robolectric.buildActivity(CouponPublish.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        RecyclerView list = publish.findViewById(R.id.recyclerView);
        View first = row(list, 0);
        assertEquals("마포구 신규 고객 3,000원 할인", text(first, R.id.icrTextView1));
        assertEquals("3,000원", text(first, R.id.icrTextView2));
        assertEquals("10%", text(row(list, 1), R.id.icrTextView2));
        // Item count before the tap. A successful download must remove exactly one row.
        int before = list.getAdapter().getItemCount();

        first.findViewById(R.id.icrLinearLayout).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == before - 1);

        // The 10% coupon, second before, moves up to row 0.
        assertEquals("홍대 바삭치킨 10% 할인", text(row(list, 0), R.id.icrTextView1));
        State.Issued issued = server.state().issued.get(server.state().issued.size() - 1);
        assertEquals(4, issued.user);
        assertEquals(1, issued.rule);
        assertEquals(DEVICE, issued.device);
        CouponList mine = Robolectric.buildActivity(CouponList.class).setup().get();
        assertEquals("마포구 신규 고객 3,000원 할인", text(row(mine.findViewById(R.id.recyclerView), 0), R.id.tv_coupon_subject));
    }

    @Test
    public void aMemberWithoutAVerifiedPhoneIsSentToVerification() throws Exception {
        signIn(3);
        // As the coupon push and the event page open it: no extras.
        CouponPublish publish = Robolectric.buildActivity(CouponPublish.class).setup().get();
        // Issued count before the tap, used to show the refusal issued nothing.
        int before = server.state().issued.size();

        // alert performs the click and returns the dialog's message. For user 3 it is the
        // not-certified text.
        assertEquals(publish.getString(R.string.no_certified), alert(() -> row0(publish).performClick()));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(PhoneVerification.class.getName(), started(publish));
        assertEquals(before, server.state().issued.size());
    }

    private static View row0(CouponPublish publish) throws Exception {
        return row(publish.findViewById(R.id.recyclerView), 0).findViewById(R.id.icrLinearLayout);
    }

    @Test
    public void eachRefusalShowsItsMessage() throws Exception {
        // User 1 holds coupon 1 (used) and coupon 2, so only coupon 3, already given out, is listed.
        signIn(1);
        CouponPublish publish = Robolectric.buildActivity(CouponPublish.class).setup().get();
        // The refusal leaves the single row in the list.
        assertEquals(publish.getString(R.string.coupon_list_exceed_msg), alert(() -> row0(publish).performClick()));
        assertEquals(1, publish.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        press(DialogInterface.BUTTON_POSITIVE);

        // A list shown before the server changed: each answer the server may give.
        assertEquals(publish.getString(R.string.coupon_list_exist_msg), alert(() -> iss(publish, 2)));
        assertEquals(publish.getString(R.string.coupon_list_over_msg), alert(() -> iss(publish, 1)));
        assertEquals(publish.getString(R.string.coupon_list_invisible_msg), alert(() -> iss(publish, 8)));
        assertEquals(publish.getString(R.string.coupon_list_nouuid_msg), alert(() -> iss(publish, 99)));
        try {
            // Moves the server clock 31 days ahead (31 × 86,400,000 ms) so coupon 7 is refused as
            // expired. The offset is reset before the next check.
            StubServer.setClockOffset(31 * 86_400_000L);
            assertEquals(publish.getString(R.string.coupon_list_expired_msg), alert(() -> iss(publish, 7)));
            StubServer.setClockOffset(0);
            // With the clock back, coupon 7 is refused only because user 1 is now uncertified.
            // finally restores certification.
            server.state().users.get(1L).setCertified(false);
            assertEquals(publish.getString(R.string.coupon_list_notallowd_msg), alert(() -> iss(publish, 7)));
        } finally {
            server.state().users.get(1L).setCertified(true);
        }
        // None of the refused coupons 7, 8 and 3 may have been issued to user 1.
        assertEquals(0, held(1, 7) + held(1, 8) + held(1, 3));
    }

    private static void iss(CouponPublish publish, long coupon) {
        // Calls the screen's issue method directly with a coupon id, whatever the list currently
        // shows.
        publish.callIss(new CouponIssRequest(DEVICE, new CouponDescriptionId(coupon)));
    }
}
