/*
 * Tests the phone verification screen against the stub server as user 3, whose certification is
 * reset before each start. A test types a number, sends it, and reads with lastCode the code the
 * server stored for it. It then confirms, lets the timer run or delivers an SMS. sms() wraps text
 * in a 3GPP PDU, broadcasts it as the platform's SMS_RECEIVED and idles the main looper so the
 * screen's receiver runs, and send() waits until either the code row or a dialog appears.
 */
package com.mivolia.chulgabang.main.mycgb;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.Dialogs.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * AccountScreens supplies the start, tap, confirm and prefsUser used below.
 */
public class PhoneVerificationTest extends AccountScreens {

    /** As Join starts it for a member who has not verified a phone (user 3), or with FROM_ORDER from an order. */
    private PhoneVerification start(boolean fromOrder) {
        server.state().users.get(3L).setCertified(false); // as seeded, whatever another test did
        signIn(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerification.class);
        // FROM_ORDER is added only for the order flow, which hides the skip choice.
        return start(PhoneVerification.class, fromOrder ? intent.putExtra("FROM_ORDER", true) : intent);
    }

    private static void send(PhoneVerification screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.editText1)).setText(phone);
        screen.findViewById(R.id.button1).performClick();
        // Either outcome ends the wait, the code row on success or any dialog on error, and the
        // caller checks which one came.
        idleUntil(() -> screen.findViewById(R.id.tableRow).getVisibility() == View.VISIBLE || message() != null);
    }

    private static String timer(PhoneVerification screen) {
        // Reads the countdown, shown as mm:ss, such as 03:00 right after a send.
        return ((TextView) screen.findViewById(R.id.textView2)).getText().toString();
    }

    private static void verify(PhoneVerification screen, String code) {
        ((EditText) screen.findViewById(R.id.editText2)).setText(code);
        // The confirm button is found by its label.
        tap(screen, "확인");
    }

    /** An SMS-DELIVER PDU (GSM, UCS-2) from 1234 holding text. */
    private static byte[] pdu(String text) {
        // UTF-16BE gives two bytes per character, the body's UCS-2 form.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header byte is the body length in bytes cast to byte, so text must stay within
        // 127 characters.
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x52, 0x40, 0x11, 0x21, 0x43, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** The host delivers an SMS holding text, and the screens' receivers have it. */
    static void sms(String text) {
        // format 3gpp matches the GSM PDU, and pdus holds a single PDU.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(text)}).putExtra("format", "3gpp"));
        // Idling the looper runs the receivers before this returns.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aMemberVerifiesThePhoneByTheSmsThatArrives() throws Exception {
        PhoneVerification screen = start(false);
        send(screen, "010-5555-1234");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tableRow).getVisibility());
        // The timer starts at three minutes.
        assertEquals("03:00", timer(screen));

        // The host delivers the code's SMS; the screen fills the code in and confirms it.
        String code = server.state().lastCode("010-5555-1234");
        // Sent without sms(), since the wait for finishing idles the looper instead.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("[출가방] 인증번호 [" + code + "]")}).putExtra("format", "3gpp"));
        idleUntil(screen::isFinishing);

        // The code was taken from the SMS and written into the field before the screen confirmed
        // it and finished.
        assertEquals(code, ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(prefsUser().isCertified());
        assertEquals(new Cellphone("010-5555-1234"), prefsUser().getCellphone());
        // Both the user saved in preferences and the server's user are certified with the new
        // number.
        assertTrue(server.state().users.get(3L).isCertified());
        assertEquals(new Cellphone("010-5555-1234"), server.state().users.get(3L).getCellphone());
    }

    @Test
    public void anSmsWithTheMarkerButNoCodeAfterItIsLeftAlone() {
        PhoneVerification screen = start(false);
        // Neither message has a closing bracket after the marker, so no code is taken.
        sms("[출가방] 인증번호");
        sms("[출가방] 인증번호 [123456");
        assertEquals("", ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sendingChecksTheNumberAndTheTimerRunsOut() throws Exception {
        PhoneVerification screen = start(false);
        Button sendButton = screen.findViewById(R.id.button1);
        ((EditText) screen.findViewById(R.id.editText1)).setText("010-123");
        // A partial number keeps the send button disabled.
        assertFalse(sendButton.isEnabled());

        // Sent anyway, the server's check answers ERROR.
        sendButton.performClick();
        confirm(screen.getString(R.string.phone_verification_create_error_msg));

        // Five sends recorded just now under the digits-only number make the next send be refused.
        server.state().codesSent.put("01055550002", new ArrayList<>(Collections.nCopies(5, StubServer.now())));
        send(screen, "010-5555-0002");
        // A refused send leaves the button enabled for another try.
        assertTrue(sendButton.isEnabled());
        confirm(screen.getString(R.string.phone_verification_create_exceed_msg));

        send(screen, "010-5555-0003");
        assertFalse(sendButton.isEnabled());
        assertEquals(screen.getString(R.string.phone_verification_button_text2), sendButton.getText().toString());
        // idleFor advances the looper clock: 180 − 179 seconds leaves 00:01, and two more seconds
        // pass the end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals("00:01", timer(screen));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(screen.getString(R.string.phone_verification_text7), timer(screen));
        assertTrue(sendButton.isEnabled());
    }

    @Test
    public void eachConfirmStateSaysSo() throws Exception {
        PhoneVerification screen = start(false);
        send(screen, "010-5555-0004");
        verify(screen, "");
        confirm(screen.getString(R.string.phone_verification_empty_auth_num_msg));

        // Any code different from the real one serves as the wrong one.
        String wrong = server.state().lastCode("010-5555-0004").equals("000000") ? "111111" : "000000";
        // Five wrong tries each report invalid; after them the field is cleared and sending stays
        // possible.
        for (int i = 0; i < 5; i++) {
            verify(screen, wrong);
            confirm(screen.getString(R.string.phone_verification_confirm_invalid_msg));
        }
        assertEquals("", ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
        assertTrue(screen.findViewById(R.id.button1).isEnabled());
        // The sixth wrong try reports the limit.
        verify(screen, wrong);
        confirm(screen.getString(R.string.phone_verification_confirm_exceed_msg));

        // Resending gives a new code, whose try count on the server starts at zero.
        tap(screen, screen.getString(R.string.phone_verification_button_text2));
        idleUntil(() -> server.state().codes.get("01055550004").tries == 0);
        // Shifting the server clock by 181 seconds puts the new code past its three minutes.
        StubServer.setClockOffset(181_000);
        verify(screen, server.state().lastCode("010-5555-0004"));
        confirm(screen.getString(R.string.phone_verification_confirm_expired_msg));

        ((EditText) screen.findViewById(R.id.editText1)).setText("010-5555-0005");
        verify(screen, "123456");
        confirm(screen.getString(R.string.phone_verification_confirm_notfound_msg));
        assertFalse(server.state().users.get(3L).isCertified());
    }

    @Test
    public void skipLeavesThePhoneUnverifiedAndTheOrderFlowHasNoSkip() throws Exception {
        PhoneVerification screen = start(false);
        // Skip is found by its label.
        tap(screen, "다음에 하기");
        confirm(screen.getString(R.string.phone_verification_later_msg));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(prefsUser().isCertified());

        // In the order flow, textView1 and button3 are hidden, and back finishes with RESULT_OK.
        screen = start(true);
        assertEquals(View.GONE, screen.findViewById(R.id.textView1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button3).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
