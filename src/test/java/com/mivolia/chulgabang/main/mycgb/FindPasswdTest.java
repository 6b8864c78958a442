/*
 * Tests FindPasswd, reached from LoginEmail's forgotten-password button. A known email gets a new
 * password mailed and the screen closes. An empty, malformed or unknown email each gets its own
 * message, the screen stays open and no mail is sent. find() types an address and taps the
 * screen's button, whose label matches the one used on LoginEmail.
 */
package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.mivolia.chulgabang.R;

import org.junit.Test;

public class FindPasswdTest extends AccountScreens {

    private FindPasswd startFromLogin() throws Exception {
        guest();
        LoginEmail login = start(LoginEmail.class);
        tap(login, "비밀번호 찾기");
        // Here LoginEmail uses a plain start, not a start for a result, so the intent is read with
        // getNextStartedActivity.
        return start(FindPasswd.class, shadowOf(login).getNextStartedActivity());
    }

    private static void find(FindPasswd screen, String email) {
        ((EditText) screen.findViewById(R.id.editText)).setText(email);
        tap(screen, "비밀번호 찾기");
    }

    @Test
    public void aForgottenPasswordIsMailedAnew() throws Exception {
        FindPasswd screen = startFromLogin();
        find(screen, "kim.minji@example.com");
        confirm(screen.getString(R.string.find_passwd_success_msg));

        assertTrue(screen.isFinishing());
        // The stub stores the password it reset for user 1, and the mail sent to that address must
        // contain it.
        String password = server.state().passwords.get(1L);
        assertTrue(server.state().mails.get("kim.minji@example.com").contains(password));
    }

    @Test
    public void emptyMalformedAndUnknownEmailsAreRefused() throws Exception {
        FindPasswd screen = startFromLogin();
        // The mail count is taken first so the test can show that none of the refusals sent mail.
        int mails = server.state().mails.size();
        find(screen, "");
        confirm(screen.getString(R.string.find_passwd_empty_email_msg));
        // An address with no dot after the @ counts as malformed.
        find(screen, "kim.minji@example");
        confirm(screen.getString(R.string.find_passwd_incorrect_email_msg));
        find(screen, "nobody@example.com");
        confirm(screen.getString(R.string.find_passwd_notfound_email_msg));

        assertFalse(screen.isFinishing());
        assertEquals(mails, server.state().mails.size());
    }
}
