/*
 * Robolectric tests of My coupons, where a code is typed into the edit text and sent with the
 * button beside it, passing through a ready-to-register confirmation before the server's answer.
 * The helpers chain: open() signs in and waits for the list area, register() types and taps, and
 * confirmed() returns the message shown once the confirmation is accepted. The tests check the
 * held coupons' rows, the stamps on used and expired coupons, and each refusal message.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.alert;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class CouponListTest extends AppTest {

    /** Opens My coupons as MyCGB, the coupon push and the event page do: no extras. */
    private static CouponList open(long user) throws Exception {
        signIn(user);
        CouponList coupons = Robolectric.buildActivity(CouponList.class).setup().get();
        // Waits for this layout to become visible, which marks the first load as finished.
        idleUntil(() -> coupons.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        return coupons;
    }

    /** Types a code and taps the register button. */
    private static void register(CouponList coupons, String code) {
        EditText editText = coupons.findViewById(R.id.editText);
        // The button is found as the second child of the edit text's parent, so it relies on that
        // layout order.
        editText.setText(code);
        ((ViewGroup) editText.getParent()).getChildAt(1).performClick();
    }

    /** Registers a code through the confirmation and gives the answer's message. */
    private static String confirmed(CouponList coupons, String code) throws Exception {
        // Two dialogs in turn: the ready message when the button is tapped, then the server's
        // answer after the positive button is pressed.
        assertEquals(coupons.getString(R.string.coupon_list_ready_msg), alert(() -> register(coupons, code)));
        return alert(() -> press(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void myCouponsListAndACodeRegistersIntoIt() throws Exception {
        CouponList coupons = open(2);
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        View held = row(list, 0);
        assertEquals("선착순 2,000원 할인", text(held, R.id.tv_coupon_subject));
        assertEquals("2,000원", text(held, R.id.tv_coupon_price));
        assertEquals("6일 남음", text(held, R.id.tv_exp_time));

        assertEquals(coupons.getString(R.string.coupon_list_ready_msg), alert(() -> register(coupons, "HELLO5000")));
        press(DialogInterface.BUTTON_POSITIVE);
        // User 2 starts with one coupon, so a count of 2 means the registered coupon arrived.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // The new coupon is at row 0, ahead of the one already held.
        View added = row(list, 0);
        assertEquals("가입 축하 5,000원 쿠폰", text(added, R.id.tv_coupon_subject));
        assertEquals("5,000원", text(added, R.id.tv_coupon_price));
        assertEquals("29일 남음", text(added, R.id.tv_exp_time));
        // The latest issue record on the server must belong to user 2 and follow rule 4.
        State.Issued issued = server.state().issued.get(server.state().issued.size() - 1);
        assertEquals(2, issued.user);
        assertEquals(4, issued.rule);
    }

    /**
     * Native graphics mode gives the rows real measured heights, which the height check below
     * relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRateAnExpiryAndTheUsedAndExpiredStamps() throws Exception {
        // User 1: coupon 12 (10 %, usable), 11 (used on an order), 13 (past its 30 days).
        RecyclerView list = open(1).findViewById(R.id.recyclerView);
        View usable = row(list, 0);
        assertEquals("10%", text(usable, R.id.tv_coupon_price));
        assertEquals("사용 가능", text(usable, R.id.tv_coupon_text));
        assertEquals(View.GONE, usable.findViewById(R.id.tv_coupon_state).getVisibility());
        assertEquals(View.GONE, usable.findViewById(R.id.iv_dim).getVisibility());
        String expiry = server.state().issued.stream().filter(i -> i.coupon.getSeq() == 12).findFirst().get()
                .coupon.getDescription().getExptime();
        // The expiry "yyyy-MM-dd HH:mm…" is shown as "yyyy.MM.dd HH:mm" followed by "까지": the
        // first ten characters with dashes turned to dots, then characters 11 to 15.
        assertEquals(expiry.substring(0, 10).replace('-', '.') + " " + expiry.substring(11, 16) + "까지", text(usable, R.id.tv_exp_day));

        // Row 1 (used) must carry the complete stamp and row 2 (expired) the expire stamp, in that
        // order.
        int[] stamps = {R.drawable.complete_stamp, R.drawable.expire_stamp};
        for (int i = 0; i < 2; i++) {
            View stamped = row(list, i + 1);
            assertEquals(View.GONE, stamped.findViewById(R.id.tv_coupon_text).getVisibility());
            assertEquals(View.VISIBLE, stamped.findViewById(R.id.iv_dim).getVisibility());
            assertEquals(stamps[i], shadowOf(stamped.findViewById(R.id.tv_coupon_state).getBackground()).getCreatedFromResId());
            assertTrue(stamped.getHeight() <= 2 * usable.getHeight()); // the dim takes the row's own height
        }
    }

    @Test
    public void registeringChecksTheCodeAndThePhoneAndShowsEachAnswer() throws Exception {
        CouponList coupons = open(3);
        int before = server.state().issued.size();
        // An empty code is refused before the phone check, since user 3, who is uncertified, gets
        // this message and not no_certified.
        assertEquals(coupons.getString(R.string.coupon_list_input_msg), alert(() -> register(coupons, "")));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(coupons.getString(R.string.no_certified), alert(() -> register(coupons, "HELLO5000")));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the uncertified message starts phone verification.
        assertEquals(PhoneVerification.class.getName(), started(coupons));

        // User 1 has had HELLO5000 already (it expired).
        signIn(1);
        assertEquals(coupons.getString(R.string.coupon_list_expired_msg), confirmed(coupons, "SPRING1000"));
        assertEquals(coupons.getString(R.string.coupon_list_invisible_msg), confirmed(coupons, "SOON2000"));
        assertEquals(coupons.getString(R.string.coupon_list_nouuid_msg), confirmed(coupons, "NOSUCHCODE"));
        assertEquals(coupons.getString(R.string.coupon_list_over_msg), confirmed(coupons, "HELLO5000"));
        // The finally block restores user 1's certification even if the assertion fails, so the
        // change stays within this check.
        try {
            server.state().users.get(1L).setCertified(false);
            assertEquals(coupons.getString(R.string.coupon_list_notallowd_msg), confirmed(coupons, "HELLO5000"));
        } finally {
            server.state().users.get(1L).setCertified(true);
        }
        // No attempt in this test issued a coupon.
        assertEquals(before, server.state().issued.size());
    }
}
