/*
 * Tests Join: sign-up by email, the checks on its inputs, and the two third-party sign-in buttons.
 * A successful email join must save the new user, token and password on both the stub server and
 * the phone, then start phone verification. A refused case must show its message and leave both
 * the user count and the signed-in guest unchanged. A third-party sign-in logs into an existing
 * account and finishes, or joins a new account and moves on to phone verification.
 */
package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;

import org.junit.Test;

public class JoinTest extends AccountScreens {

    /**
     * Fills the email, password and confirmation fields in order, then taps the join button.
     */
    private static void type(Join join, String email, String passwd, String confirm) {
        ((EditText) join.findViewById(R.id.editText1)).setText(email);
        ((EditText) join.findViewById(R.id.editText2)).setText(passwd);
        ((EditText) join.findViewById(R.id.editText3)).setText(confirm);
        tap(join, "가입하기");
    }

    @Test
    public void aGuestJoinsWithEmailThenVerifiesThePhone() throws Exception {
        guest();
        // As My page starts it.
        Join join = start(Join.class);
        type(join, "new.member@example.com", "pass12", "pass12");
        // The stored user's join type turns to EMAIL only once the join has been saved, so the
        // test waits on that.
        idleUntil(() -> prefsUser().getJoinType() == JoinType.EMAIL);

        User joined = server.state().users.get(prefsUser().getSeq());
        assertEquals("new.member@example.com", joined.getEmail().getAddress());
        // The stub server keeps plain passwords keyed by user sequence number.
        assertEquals("pass12", server.state().passwords.get(joined.getSeq()));
        assertEquals(joined.getApiToken(), prefs().getString("API_KEY", ""));
        assertEquals("pass12", prefs().getString("USER_PASSWORD", ""));
        // After a join, phone verification is started for a result.
        assertEquals(PhoneVerification.class.getName(),
                shadowOf(join).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theEmailAndPasswordsAreCheckedAndAJoinedEmailIsRefused() throws Exception {
        User guest = guest();
        Join join = start(Join.class);
        int users = server.state().users.size();
        // Each row is email, password, confirmation and expected message. Three and eleven
        // characters are refused while six pass, and a mismatched confirmation gets the same
        // message as a bad length.
        String[][] cases = {
                {"", "pass12", "pass12", join.getString(R.string.join_empty_email_msg)},
                {"new.member@", "pass12", "pass12", join.getString(R.string.join_incorrect_email_msg)},
                {"new@example.com", "", "pass12", join.getString(R.string.join_empty_passwd_msg)},
                {"new@example.com", "abc", "abc", join.getString(R.string.join_incorrect_passwd_msg)},
                {"new@example.com", "abcdefghijk", "abcdefghijk", join.getString(R.string.join_incorrect_passwd_msg)},
                {"new@example.com", "pass12", "pass13", join.getString(R.string.join_incorrect_passwd_msg)},
                {"kim.minji@example.com", "pass12", "pass12", join.getString(R.string.join_exist_email_msg)},
        };
        for (String[] c : cases) {
            type(join, c[0], c[1], c[2]);
            confirm(c[3]);
        }

        assertEquals(users, server.state().users.size());
        assertEquals(guest.getSeq(), prefsUser().getSeq());
        assertFalse(join.isFinishing());
    }

    @Test
    public void googleLogsInAnExistingAccountAndFacebookJoinsANewOne() throws Exception {
        guest();
        // The property sets the account the sign-in returns; here it is user 4's address, so the
        // sign-in logs in rather than joins.
        System.setProperty("chulgabang.google.account", "park.sora@example.com");
        Join join = start(Join.class);
        tap(join, "구글로 계속하기");
        // answer completes the sign-in that the tap began.
        answer(join);
        idleUntil(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        // An existing account finishes the screen with RESULT_OK and goes straight to being user
        // 4, with no phone verification.
        assertEquals(Long.valueOf(4), prefsUser().getSeq());

        // The value is "id,name"; an unknown id makes this sign-in create a new account.
        System.setProperty("chulgabang.facebook.account", "100009999,최유진");
        join = start(Join.class);
        tap(join, "페이스북으로 계속하기");
        answer(join);
        idleUntil(() -> prefsUser().getJoinType() == JoinType.FACEBOOK);
        User joined = server.state().users.get(prefsUser().getSeq());
        // The profile the tracker hands on names the member.
        assertEquals(100009999L, joined.getFacebookSeq());
        assertEquals("최유진", joined.getNickName());
        // Like an email join, a new social member is sent on to phone verification.
        assertEquals(PhoneVerification.class.getName(),
                shadowOf(join).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
