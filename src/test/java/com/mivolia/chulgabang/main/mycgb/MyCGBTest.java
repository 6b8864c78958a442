/*
 * Tests the My page tab in Main. A guest sees the join and login block, and the coupon, point and
 * review tiles send a guest to LoginEmail. A member sees the account block with email, points,
 * order count, review count and coupon count. The order and review counts are checked against the
 * stub server's data, and each tile must open its own screen. opens() taps a view and checks the
 * class of the activity it started.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.Main;

import org.junit.Test;

public class MyCGBTest extends AccountScreens {

    private static void opens(Main main, int tile, Class<?> screen) {
        main.findViewById(tile).performClick();
        assertEquals(screen.getName(), started(main));
    }

    @Test
    public void guestSeesJoinAndLoginInTheFourthTab() throws Exception {
        guest();
        Main main = myPage();

        assertEquals(View.VISIBLE, main.findViewById(R.id.mLinearLayout1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mLinearLayout2).getVisibility());
        // The expected text reads USER_COUPON with -1 as default, so the test needs only the shown
        // count and the saved value to agree.
        assertEquals(String.valueOf(prefs().getInt("USER_COUPON", -1)), text(main, R.id.mTextView2));

        opens(main, R.id.mButton1, Join.class);
        opens(main, R.id.mButton2, LoginEmail.class);
        // A guest's coupons, points and reviews ask for a login first; the orders open.
        opens(main, R.id.mLinearLayout4, LoginEmail.class);
        opens(main, R.id.mLinearLayout5, LoginEmail.class);
        opens(main, R.id.mLinearLayout6, OrderHistory.class);
        opens(main, R.id.mLinearLayout7, LoginEmail.class);
    }

    @Test
    public void aMemberSeesTheAccountAndItsCountsAndEachTileOpensItsScreen() throws Exception {
        signIn(1);
        Main main = myPage();

        assertEquals(View.GONE, main.findViewById(R.id.mLinearLayout1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mLinearLayout2).getVisibility());
        assertEquals("kim.minji@example.com", text(main, R.id.mTextView1));
        // Points appear with a thousands separator: user 1's 2313 shows as "2,313".
        assertEquals("2,313", text(main, R.id.mTextView3));
        // The order count includes only app orders; call orders are left out.
        assertEquals(String.valueOf(server.state().orders.stream().filter(o -> o.user == 1 && !o.call).count()), text(main, R.id.mTextView4));
        assertEquals(String.valueOf(server.state().reviews.stream().filter(r -> r.user == 1).count()), text(main, R.id.mTextView5));
        assertEquals(String.valueOf(prefs().getInt("USER_COUPON", -1)), text(main, R.id.mTextView2));

        opens(main, R.id.mLinearLayout3, ModifyInfo.class);
        opens(main, R.id.mLinearLayout4, CouponList.class);
        opens(main, R.id.mLinearLayout5, PointList.class);
        opens(main, R.id.mLinearLayout6, OrderHistory.class);
        opens(main, R.id.mLinearLayout7, ReviewList.class);
        opens(main, R.id.mTextView6, EventAndNotice.class);
        opens(main, R.id.mTextView7, CustomerCenter.class);
        opens(main, R.id.mTextView8, Setting.class);
    }
}
