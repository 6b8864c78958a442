/*
 * Robolectric tests of the Home screen inside Main. They cover the address Home works out from the
 * phone's position, what happens when no address or no position is found, the area's event banners
 * and popups, and the screens its tiles, search bar and footer open. Most tests call position
 * before startMain and then use idleUntil to wait until the background work shows up in a view or
 * in the preferences. The tests read back the preference keys LAT, LNG, ADDRESS and DISTANCE.
 * PhoneGeocoder stands in for Android's Geocoder only in a test whose Config names it, and that
 * test sets its static answer before Main starts. dialogSaying and popups search every dialog
 * shown so far and match by message or by owning activity, not by order.
 */
package com.mivolia.chulgabang.main.home;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.main.home.Screens.openCategory;
import static com.mivolia.chulgabang.main.home.Screens.run;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.dialog.custom.DialogEventPopup;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.mycgb.EventViewer;
import com.yyydjk.library.BannerLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void homeFindsTheAddressOfThePhonesPosition() throws Exception {
        position(37.5, 127.0364);
        Main main = startMain();
        // The wait is on DISTANCE, which is stored as "2.0" for this position, so the LAT, LNG and
        // ADDRESS asserts below only run once Home has reached that key.
        idleUntil(() -> "2.0".equals(prefs().getString("DISTANCE", "")));

        assertEquals("서울 강남구 역삼동 737", text(main, R.id.hTextView1));
        // LAT and LNG are stored as the decimal text of the doubles passed to position, so 37.5
        // reads back as "37.5".
        assertEquals("37.5", prefs().getString("LAT", ""));
        assertEquals("127.0364", prefs().getString("LNG", ""));
        assertEquals("서울 강남구 역삼동 737", prefs().getString("ADDRESS", ""));
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void addressFallsBackFromKakaoToTheGeocoderThenGoogleThenToTheAddressSearch() throws Exception {
        // Busan: no address of the server's table is near, so Kakao and Google find none.
        position(35.1631, 129.1636);
        Address known = new Address(Locale.KOREA);
        known.setAddressLine(0, "대한민국 부산광역시 해운대구 우동 1408");
        // answer is static and getFromLocation returns it for any coordinates, so it has to be set
        // before startMain, when the lookup begins.
        PhoneGeocoder.answer = Collections.singletonList(known);
        Main main = startMain();
        TextView shown = main.findViewById(R.id.hTextView1);
        idleUntil(() -> shown.length() > 0);
        // Both the view and ADDRESS show the Geocoder's address line without its leading country
        // word.
        assertEquals("부산광역시 해운대구 우동 1408", shown.getText().toString());
        assertEquals("부산광역시 해운대구 우동 1408", prefs().getString("ADDRESS", ""));
        // The Geocoder, which blocks until it has an answer, is asked off the main thread.
        assertFalse(PhoneGeocoder.onMain);

        // The Geocoder knows nothing either: "current location" from the address search ends in
        // the address search again.
        PhoneGeocoder.answer = Collections.emptyList();
        // The address bar opens LocationDirectSearch, and run then clicks its current-location
        // row.
        main.findViewById(R.id.hLinearLayout1).performClick();
        run(main, LocationDirectSearch.class, directSearch -> directSearch.findViewById(R.id.ll_location).performClick());
        // The Geocoder is asked off the main thread, so the test waits until Main has started the
        // next activity for a result.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationDirectSearch.class.getName(), again.getComponent().getClassName());
        // TYPE true is the extra that Home's address bar also sets when it opens the search.
        assertTrue(again.getBooleanExtra("TYPE", false));
        // The failed lookup leaves the stored Busan address as it was.
        assertEquals("부산광역시 해운대구 우동 1408", prefs().getString("ADDRESS", ""));
    }

    @Test
    public void withoutAPositionHomeOffersTheAddressSearchAndToTryAgain() throws Exception {
        // GPS off: the settings dialog, and "직접 입력" opens the address search.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before Main starts, so the settings dialog shows while it starts up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Main main = startMain();
        Dialog settings = dialogSaying(main.getString(R.string.location_setting_message));
        // button2 is the dialog's negative button, here "직접 입력".
        settings.findViewById(android.R.id.button2).performClick();
        // Idling runs the work the click posted, so the started intent has been recorded before it
        // is read.
        shadowOf(getMainLooper()).idle();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationDirectSearch.class.getName(), search.getComponent().getClassName());

        // Location on, back without an address: Home looks again, and no position comes.
        position(Double.NaN, 0);
        // The search's cancel is delivered to Main as its activity result, which starts a new
        // lookup.
        shadowOf(main).receiveResult(search, Activity.RESULT_CANCELED, null);
        // The finder gives up ten seconds after its connection.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        Dialog retry = dialogSaying(main.getString(R.string.location_receive_error_message));

        // The phone finds its position now, and the user tries again.
        position(37.5555, 126.9205);
        // button1 is the dialog's positive button, which retries the lookup now that a fix exists.
        retry.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        TextView shown = main.findViewById(R.id.hTextView1);
        idleUntil(() -> shown.length() > 0);
        assertEquals(ADDRESS, shown.getText().toString());
        assertFalse(retry.isShowing());
    }

    @Test
    public void homeShowsTheAreasBannersAndItsEventPopupUntilTodayIsTicked() throws Exception {
        position(37.5555, 126.9205);
        Main main = startMain();
        BannerLayout banner = main.findViewById(R.id.banner);
        // The banners and the popup arrive separately, so the wait covers both. It asks for
        // exactly one popup, which belongs to this Main.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE && popups(main).size() == 1);
        // 마포구's running events: 1 and 2 (3 has ended, 4 is 강남구's).
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // A tap on the first page opens EventViewer for event 1, with its title and its page on
        // the test server.
        pages.getChildAt(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(EventViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("마포구 첫 주문 3,000원 쿠폰", viewer.getStringExtra("TITLE"));
        assertEquals(server.url() + "/web/event/1", viewer.getStringExtra("CONTENT"));

        // Event 1's popup, closed with "don't show again today" ticked.
        DialogEventPopup popup = popups(main).get(0);
        // checkBox is the "don't show again today" tick, and button1 closes the popup.
        popup.findViewById(R.id.checkBox).performClick();
        popup.findViewById(R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The preference key is the event's id, "1", and its value is today's date as yyyy-MM-dd
        // in the default locale. The test formats today the same way so the two can be compared.
        assertEquals(today, prefs().getString("1", ""));

        // Home anew today: the banners, no popup; on another day the popup again.
        Main again = startMain();
        BannerLayout bannerAgain = again.findViewById(R.id.banner);
        idleUntil(() -> bannerAgain.getVisibility() == View.VISIBLE && apiCalls() == 0);
        // The extra idle gives a popup posted after the banners a chance to show before the count
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, popups(again).size());
        // A past date no longer matches today, so the next Main shows event 1's popup again.
        prefs().edit().putString("1", "2000-01-01").commit();
        Main nextDay = startMain();
        idleUntil(() -> popups(nextDay).size() == 1);
    }

    @Test
    public void homesTilesSearchBarAndFooterOpenTheirScreens() throws Exception {
        position(37.5555, 126.9205);
        Main main = startMain();
        TextView shown = main.findViewById(R.id.hTextView1);
        idleUntil(() -> shown.length() > 0);

        // The pizza tile: ShopList at its tab (the fourth of its tab order).
        ShopList shopList = openCategory(main, R.id.hFrameLayout2);
        // The pizza tile passes category 1, and ShopList shows it at tab index 3.
        assertEquals(1, shopList.getArguments().getInt("category"));
        assertEquals(3, ((TabLayout) shopList.getView().findViewById(R.id.slTabLayout)).getSelectedTabPosition());
        assertEquals("피자", ((Toolbar) shopList.getView().findViewById(R.id.slToolbar)).getTitle().toString());
        back(shopList);
        // The back arrow pops ShopList, so Home is on top again.
        assertTrue(main.topFragment() instanceof Home);

        main.findViewById(R.id.hLinearLayout2).performClick();
        assertEquals(ShopSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The footer: the privacy policy opens the terms at its tab, with the server's text.
        main.findViewById(R.id.hButton2).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        // TYPE 1 selects the privacy policy, which is page 1 of AgreementView's pager.
        assertEquals(1, terms.getIntExtra("TYPE", 0));
        AgreementView agreementView = Robolectric.buildActivity(AgreementView.class, terms).setup().get();
        ViewPager pages = agreementView.findViewById(R.id.viewPager);
        // The pager gets its adapter only after the terms arrive from the server.
        idleUntil(() -> pages.getAdapter() != null);
        assertEquals(1, pages.getCurrentItem());
        // The fragment's view has the policy text as its first child.
        View policy = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        assertEquals("회사는 주문과 배달을 위해 휴대폰 번호, 배달 주소, 이메일을 모으며, 회원 탈퇴 시 지체 없이 파기합니다.",
                ((TextView) ((ViewGroup) policy).getChildAt(0)).getText().toString());
        main.findViewById(R.id.hButton3).performClick();
        Intent business = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, business.getAction());
        // Only the start of the address is compared.
        assertTrue(business.getDataString().startsWith("http://www.ftc.go.kr/info/bizinfo/communicationView.jsp?apv_perm_no=2014322016230200298"));
    }

    /** ShopList's back arrow. */
    static void back(ShopList shopList) {
        // The toolbar's navigation arrow is an ImageButton child, so every ImageButton in it is
        // clicked. The idle afterwards lets the fragment pop run before the method returns.
        Toolbar toolbar = shopList.getView().findViewById(R.id.slToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The dialog showing the message (answers of an earlier test may still show theirs). */
    static Dialog dialogSaying(String message) {
        // Dialogs are checked in the order they were shown. The first one still showing with
        // exactly this message is returned, and a miss fails the test with the message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) return dialog;
        }
        throw new AssertionError("no dialog shows " + message);
    }

    private static List<DialogEventPopup> popups(Main main) {
        List<DialogEventPopup> popups = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity it was created with, so comparing the base
            // context to main leaves out popups of an earlier Main in the same test.
            if (dialog instanceof DialogEventPopup && ((ContextWrapper) dialog.getContext()).getBaseContext() == main) popups.add((DialogEventPopup) dialog);
        }
        return popups;
    }

    /** Android's Geocoder of a phone that gives one answer to every position. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * This list is shared by every instance and returned as it is, and it may be empty.
         */
        static List<Address> answer;
        /**
         * Records whether the latest getFromLocation call ran on the main looper's thread.
         */
        static boolean onMain;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            return answer;
        }
    }

    /** The phone's location on, with a fix at lat/lng unless lat is NaN. */
    static void position(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so Home can ask for updates without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both providers are enabled, including the network one, even when no fix is given.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (!Double.isNaN(lat)) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // The time is set to now, so the fix is as fresh as a live reading.
            fix.setTime(System.currentTimeMillis());
            // The shadow keeps the fix as the last known location and passes it to any registered
            // listeners.
            shadowOf(locationManager).simulateLocation(fix);
        }
    }
}
