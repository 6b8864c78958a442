/*
 * Tests LoginEmail: logging in by email, logging in or joining through the two third-party
 * buttons, and a cancelled sign-in. The email login checks that a wrong password changes nothing.
 * It then checks that the right password switches the stored user, token and password and moves
 * the guest's basket to the member. The social tests show an existing account finishing the screen
 * and a new account joining and going on to phone verification. A cancelled sign-in leaves the
 * guest signed in, with no dialog.
 */
package com.mivolia.chulgabang.main.mycgb;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.Dialogs.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoginEmailTest extends AccountScreens {

    @Test
    public void aGuestLogsInWithEmailAndTheBasketGoesAlong() throws Exception {
        User guest = guest();
        OrderBasket row = new OrderBasket();
        row.setStoreId(new StoreId(2L));
        row.setName("마르게리타");
        row.setUnitCount(1);
        // The guest's basket gets one row from store 2, and STORE_SEQ is set to 2, so there is a
        // basket for the login to carry over.
        server.state().baskets.put(guest.getSeq(), new ArrayList<>(List.of(row)));
        prefs().edit().putLong("STORE_SEQ", 2L).commit();
        // As My page starts it.
        LoginEmail login = start(LoginEmail.class);
        ((EditText) login.findViewById(R.id.editText1)).setText("minji.kim@example.com");
        ((EditText) login.findViewById(R.id.editText2)).setText("kim1234");

        tap(login, "로그인");
        // A wrong password shows the error and keeps the guest signed in.
        confirm(login.getString(R.string.login_email_error_msg));
        assertEquals(guest.getSeq(), prefsUser().getSeq());

        ((EditText) login.findViewById(R.id.editText2)).setText("kim5678");
        tap(login, "로그인");
        idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The right password signs in user 2 and saves that user's token and password.
        assertEquals(Long.valueOf(2), prefsUser().getSeq());
        assertEquals(server.state().users.get(2L).getApiToken(), prefs().getString("API_KEY", ""));
        assertEquals("kim5678", prefs().getString("USER_PASSWORD", ""));
        // The guest's row now sits in user 2's basket, and the guest's basket is empty.
        assertEquals(List.of(row.getName()), server.state().baskets.get(2L).stream().map(OrderBasket::getName).toList());
        assertTrue(server.state().baskets.get(guest.getSeq()).isEmpty());
    }

    @Test
    public void facebookLogsInAnExistingAccountAndGoogleJoinsANewOne() throws Exception {
        guest();
        // This id belongs to user 3, so the sign-in logs in, and the name given after the comma is
        // saved under USER_FACEBOOK_NAME.
        System.setProperty("chulgabang.facebook.account", "100004321987654,박지훈");
        LoginEmail login = start(LoginEmail.class);
        tap(login, "페이스북으로 계속하기");
        answer(login);
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Long.valueOf(3), prefsUser().getSeq());
        assertEquals("박지훈", prefs().getString("USER_FACEBOOK_NAME", ""));

        System.setProperty("chulgabang.google.account", "new.google@example.com");
        login = start(LoginEmail.class);
        tap(login, "구글로 계속하기");
        answer(login);
        // An address no user has creates a new account with join type GOOGLE.
        idleUntil(() -> prefsUser().getJoinType() == JoinType.GOOGLE);
        User joined = server.state().users.get(prefsUser().getSeq());
        assertEquals("new.google@example.com", joined.getGoogleId().getAddress());
        assertEquals(joined.getApiToken(), prefs().getString("API_KEY", ""));
        // A new member verifies the phone next.
        assertEquals(PhoneVerification.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aCancelledSignInLeavesTheUserAGuest() throws Exception {
        User guest = guest();
        LoginEmail login = start(LoginEmail.class);
        tap(login, "페이스북으로 계속하기");
        // Here each sign-in is answered as cancelled.
        answer(login);
        tap(login, "구글로 계속하기");
        answer(login);
        // Running the main looper lets any late callback act before the checks.
        shadowOf(getMainLooper()).idle();

        assertFalse(login.isFinishing());
        assertEquals(guest.getSeq(), prefsUser().getSeq());
        // A cancelled sign-in shows no dialog.
        assertEquals(null, message());
    }
}
