/*
 * Robolectric tests of LocationDirectSearch, the address search. They cover how a chosen address
 * becomes Home's and ShopList's location, the refusal of an empty keyword, results loaded page by
 * page, the history of recent keywords, the map preview and viewer, and the Geocoder used when
 * Kakao can't be reached. A test reaches the search either from Main through run or on its own
 * through open. search types a keyword and presses Enter, and tap sends real touch events, because
 * focus and touch mode decide whether the history list shows. Row 0 of the result list is a
 * header, so found addresses start at row 1 and every count includes the header.
 */
package com.mivolia.chulgabang.main.home;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.main.home.HomeTest.position;
import static com.mivolia.chulgabang.main.home.Screens.openCategory;
import static com.mivolia.chulgabang.main.home.Screens.row;
import static com.mivolia.chulgabang.main.home.Screens.run;
import static com.mivolia.chulgabang.main.home.Screens.scrollTo;
import static com.mivolia.chulgabang.main.home.Screens.startMain;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.RetrofitCreator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class LocationDirectSearchTest extends AppTest {

    @Test
    public void anAddressFoundByItsRoadBecomesHomesLocation() throws Exception {
        position(37.5555, 126.9205);
        Main main = startMain();
        TextView shown = main.findViewById(R.id.hTextView1);
        idleUntil(() -> shown.length() > 0);

        // The address bar opens the search.
        main.findViewById(R.id.hLinearLayout1).performClick();
        run(main, LocationDirectSearch.class, search -> {
            RecyclerView found = search(search, "와우산로");
            // The count of 3 is the header plus two addresses found for "와우산로".
            idleUntil(() -> found.getAdapter().getItemCount() == 3);

            // Row 1 (under the header): 와우산로 94, 홍익대학교; chosen.
            View row = row(found, 1);
            assertEquals("서울 마포구 서교동 358-120", text(row, R.id.rplrTextView1));
            assertEquals("서울 마포구 와우산로 94 홍익대학교", text(row, R.id.rplrTextView2));
            row.findViewById(R.id.rplrButton).performClick();
            idleUntil(search::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            // The loading shown while Kakao looked the address up is gone.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // DISTANCE is written as "3.0" for this address, and the wait on it comes before the
        // remaining asserts.
        idleUntil(() -> "3.0".equals(prefs().getString("DISTANCE", "")));
        assertEquals("서울 마포구 서교동 358-120", shown.getText().toString());
        assertEquals("서울 마포구 서교동 358-120", prefs().getString("ADDRESS", ""));
        // LAT and LNG are the chosen address's coordinates, not the phone's fix at 37.5555,
        // 126.9205.
        assertEquals("37.5509", prefs().getString("LAT", ""));
        assertEquals("126.925", prefs().getString("LNG", ""));
    }

    @Test
    public void anEmptyKeywordIsRefusedResultsComeByPagesAndTheLastThreeKeywordsShowOnFocus() throws Exception {
        LocationDirectSearch search = open();
        RecyclerView found = search(search, "");
        shadowOf(getMainLooper()).idle();
        // dialogSaying fails the test if the refusal message isn't showing.
        HomeTest.dialogSaying(search.getString(R.string.location_search_empty_msg));
        // Only the header row remains.
        assertEquals(1, found.getAdapter().getItemCount());

        // The header and the rows found: 동교로 2, 합정동 1, 서교동 3, then 서울's first page of 10 (11 in all).
        String[] keywords = {"동교로", "합정동", "서교동", "서울"};
        // Each count is the rows found plus the header: 2+1, 1+1, 3+1 and 10+1.
        int[] rows = {3, 2, 4, 11};
        for (int i = 0; i < keywords.length; i++) {
            search(search, keywords[i]);
            int shown = rows[i];
            // The lambda needs an effectively final copy of the loop's count.
            idleUntil(() -> found.getAdapter().getItemCount() == shown);
        }
        // Scrolling to row 10, the last one, loads the next page, and the count grows from 11 to
        // 12.
        scrollTo(found, 10);
        idleUntil(() -> found.getAdapter().getItemCount() == 12);
        assertEquals("서울 성동구 성수동2가 289-10", text(row(found, 11), R.id.rplrTextView1));

        // Focus leaves the field (a touch on the list's header) and comes back: the last three
        // keywords, the newest first.
        scrollTo(found, 0);
        // The tap takes focus away from the field, which hides the history.
        tap(found);
        RecyclerView history = search.findViewById(R.id.recycler_history);
        assertEquals(View.GONE, history.getVisibility());
        tap(search.findViewById(R.id.et_address));
        assertEquals(View.VISIBLE, history.getVisibility());
        // Four keywords were searched, but only three are kept, newest first, so "동교로" is gone.
        assertEquals(3, history.getAdapter().getItemCount());
        String[] latest = {"서울", "서교동", "합정동"};
        for (int i = 0; i < 3; i++) {
            assertEquals(latest[i], text(row(history, i), R.id.tv_address));
        }
        // A keyword of the history searches again.
        row(history, 1).findViewById(R.id.layerRoot).performClick();
        assertEquals(View.GONE, history.getVisibility());
        idleUntil(() -> found.getAdapter().getItemCount() == 4);
    }

    @Test
    public void anAddressShowsItsMapAndOpensTheMapViewer() throws Exception {
        LocationDirectSearch search = open();
        RecyclerView found = search(search, "홍익대학교");
        idleUntil(() -> found.getAdapter().getItemCount() == 2);
        View row = row(found, 1);
        // ll_post shows or hides the row's map, here showing it.
        row.findViewById(R.id.ll_post).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_map).getVisibility());
        WebView map = row.findViewById(R.id.webView_daum);
        // The row's preview loads the address as it is, while the viewer below loads it through
        // Uri.encode.
        assertTrue(shadowOf(map).getLastLoadedUrl().endsWith("/map?address=서울 마포구 서교동 358-120"));

        // The cover over the preview opens DaumMapViewer with the address in ADDRESS.
        row.findViewById(R.id.iv_map_cover).performClick();
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertEquals("서울 마포구 서교동 358-120", viewer.getStringExtra("ADDRESS"));
        DaumMapViewer daumMapViewer = Robolectric.buildActivity(DaumMapViewer.class, viewer).setup().get();
        assertEquals("서울 마포구 서교동 358-120", daumMapViewer.getSupportActionBar().getTitle().toString());
        assertTrue(shadowOf((WebView) daumMapViewer.findViewById(R.id.webView_daum)).getLastLoadedUrl()
                .endsWith("/map?address=" + Uri.encode("서울 마포구 서교동 358-120")));

        // A second click on ll_post hides the map again.
        row.findViewById(R.id.ll_post).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.rl_map).getVisibility());
    }

    @Test
    public void shopListTakesTheChosenAddress() throws Exception {
        position(37.5555, 126.9205);
        Main main = startMain();
        TextView shown = main.findViewById(R.id.hTextView1);
        idleUntil(() -> shown.length() > 0);
        ShopList shopList = openCategory(main, R.id.hFrameLayout1);
        Toolbar toolbar = shopList.getView().findViewById(R.id.slToolbar);
        // This runs the toolbar's location item the way a tap on it would, which starts the search
        // from Main.
        toolbar.getMenu().performIdentifierAction(R.id.action_location, 0);
        run(main, LocationDirectSearch.class, search -> {
            RecyclerView found = search(search, "테헤란로");
            idleUntil(() -> found.getAdapter().getItemCount() == 2);
            row(found, 1).findViewById(R.id.rplrButton).performClick();
            idleUntil(search::isFinishing);
        });
        // DISTANCE "2.0" and the coordinates below match what HomeTest expects for 37.5, 127.0364.
        idleUntil(() -> "2.0".equals(prefs().getString("DISTANCE", "")));
        assertEquals("서울 강남구 역삼동 737", prefs().getString("ADDRESS", ""));
        assertEquals("37.5", prefs().getString("LAT", ""));
        assertEquals("127.0364", prefs().getString("LNG", ""));
        // Back on Home, its address bar shows it.
        HomeTest.back(shopList);
        // The address chosen from ShopList is already in Home's bar when Home comes back.
        assertEquals("서울 강남구 역삼동 737", shown.getText().toString());
    }

    @Test
    @Config(shadows = NameGeocoder.class)
    public void withKakaoOutOfReachThePhonesGeocoderFindsTheAddressOffTheMainThread() throws Exception {
        LocationDirectSearch search = open();
        RecyclerView found = search(search, "홍익대학교");
        idleUntil(() -> found.getAdapter().getItemCount() == 2);
        // Kakao's host is out of reach, so the phone's Geocoder is asked.
        System.setProperty(RetrofitCreator.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            row(found, 1).findViewById(R.id.rplrButton).performClick();
            idleUntil(search::isFinishing);
        } finally {
            System.setProperty(RetrofitCreator.SERVER_PROPERTY, server.url());
        }
        // askedOn is set inside getFromLocationName, so this shows the lookup ran off the main
        // thread.
        assertNotSame(getMainLooper().getThread(), NameGeocoder.askedOn);
        // The latitude from NameGeocoder is the one stored in the application's post.
        assertEquals("37.5509", MainApplication.getInstance().getPost().getGpsLat());
    }

    /** The search as Home's address bar opens it. */
    private static LocationDirectSearch open() {
        // A phone used by touch is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // TYPE true is the extra Home's address bar passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDirectSearch.class).putExtra("TYPE", true);
        // setup creates, starts and resumes the activity, so its views exist when it is returned.
        return Robolectric.buildActivity(LocationDirectSearch.class, intent).setup().get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment at (1, 1), which the view takes as a tap. The idle
        // then runs the focus and click work it posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Types the keyword into the search field and presses Enter; gives the list of addresses. */
    private static RecyclerView search(LocationDirectSearch search, String keyword) {
        EditText field = search.findViewById(R.id.et_address);
        // In touch mode the tap gives the field its focus.
        tap(field);
        // Robolectric's activity reports the window's focus only as a test sets it.
        shadowOf(search).setCurrentFocus(field.isFocused() ? field : null);
        field.setText(keyword);
        // Only a key-down Enter is sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The same RecyclerView is returned on every call, so a caller can keep it across
        // searches.
        return search.findViewById(R.id.recycler_address);
    }

    /** A phone's Geocoder that finds every address at one place, and notes the thread that asks. */
    @Implements(Geocoder.class)
    public static class NameGeocoder {
        /**
         * The thread of the latest getFromLocationName call, shared by all instances.
         */
        static Thread askedOn;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            askedOn = Thread.currentThread();
            Address address = new Address(Locale.KOREA);
            // Every name resolves to 37.5509, 126.925, the same point Kakao gives for "와우산로 94".
            address.setLatitude(37.5509);
            address.setLongitude(126.925);
            return Collections.singletonList(address);
        }
    }
}
