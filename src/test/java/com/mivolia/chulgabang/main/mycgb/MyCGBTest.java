package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyCGBTest extends AppTest {

    @Test
    public void guestSeesJoinAndLoginInTheFourthTab() throws Exception {
        // A guest as Splash leaves one: the user the server makes for a new device, terms agreed,
        // the area chosen.
        UserNewerRequest request = new UserNewerRequest();
        request.setDevice(new Device(RuntimeEnvironment.getApplication()));
        User guest = MainApplication.getInstance().getRetrofit().create(UserService.class)
                .newerWithDeviceToken(request).execute().body().getResponse();
        prefs().edit()
                .putString("USER_INFO", new Gson().toJson(guest))
                .putString("API_KEY", guest.getApiToken())
                .putBoolean("AUTH_PERMIT", true)
                .putBoolean("USER_AGREEMENT", true)
                .putString("LAT", LAT).putString("LNG", LNG).putString("ADDRESS", ADDRESS)
                .putString("DISTANCE", "3.0")
                .commit();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_mycgb).performClick();
        // The guest's counts have come back from the server.
        idleUntil(() -> prefs().contains("USER_COUPON"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.mLinearLayout1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mLinearLayout2).getVisibility());
        assertEquals(String.valueOf(prefs().getInt("USER_COUPON", -1)),
                ((TextView) main.findViewById(R.id.mTextView2)).getText().toString());

        main.findViewById(R.id.mButton1).performClick();
        assertEquals(Join.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mButton2).performClick();
        assertEquals(LoginEmail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
