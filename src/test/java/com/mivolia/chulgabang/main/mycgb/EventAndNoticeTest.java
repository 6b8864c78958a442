/*
 * Drives the event-and-notice screen on its two tabs against the stub server. Each test signs in
 * user 1, opens the list on one tab, and checks the first row's title and date text. It then
 * clicks that row and builds the viewer activity from the intent the click started. The notice
 * viewer must show the body as HTML, while the event viewer must load the event's web page by URL
 * and send the page's coupon link to the coupon screen. Expected dates come from the stub server's
 * start time, so they follow whatever clock the server started with.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.open;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.home.CouponPublish;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class EventAndNoticeTest extends AppTest {

    @Test
    public void aNoticeOpensWithItsBody() throws Exception {
        signIn(1);
        // The 1 and NoticeList.class given to Screen.open pick the notice page; the event test
        // passes 2 and EventList.class for the event page.
        RecyclerView list = open(EventAndNotice.class, 1, NoticeList.class).findViewById(R.id.recyclerView);
        View first = row(list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("개인정보 처리방침 개정 안내", text(first, R.id.nlrTextView1));
        // The stub notice is dated two days (2 × 86,400,000 ms) before the server start, so a
        // start on the 10th expects the 8th. Both sides use the same pattern and default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(server.state().start - 2 * 86_400_000L)), text(first, R.id.nlrTextView2));

        first.performClick();
        // The click starts a separate activity instead of showing the notice in place, so the
        // intent comes from the list's hosting activity and carries whatever extras the list put
        // in.
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        NoticeViewer viewer = Robolectric.buildActivity(NoticeViewer.class, intent).setup().get();

        assertEquals("개인정보 처리방침 개정 안내", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
        // The body goes to the WebView through loadDataWithBaseURL, not a URL, so the shadow's
        // last such call holds both the text and its mime type.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.startsWith("개인정보 처리방침이 바뀝니다."));
        assertEquals("text/html", page.mimeType);
    }

    @Test
    public void anEventOpensItsPageWhoseCouponLinkLeadsToTheCoupons() throws Exception {
        signIn(1);
        RecyclerView list = open(EventAndNotice.class, 2, EventList.class).findViewById(R.id.recyclerView);
        View first = row(list, 0);
        // The area's running events: 1 (마포구) and 2 (everywhere); 3 has ended, 4 is 강남구's.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("마포구 첫 주문 3,000원 쿠폰", text(first, R.id.nlrTextView1));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long start = server.state().start;
        // An event row shows its period as "start ~ end", here five days before the server start
        // to 25 days after, both in the same day format.
        assertEquals(day.format(new Date(start - 5 * 86_400_000L)) + " ~ " + day.format(new Date(start + 25 * 86_400_000L)), text(first, R.id.nlrTextView2));

        first.performClick();
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        EventViewer viewer = Robolectric.buildActivity(EventViewer.class, intent).setup().get();
        WebView webView = viewer.findViewById(R.id.webView);

        assertEquals("마포구 첫 주문 3,000원 쿠폰", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
        // The viewer loads the event by URL, built from the server address and the first row's
        // event number, 1.
        assertEquals(server.url() + "/web/event/1", webView.getUrl());
        // The page holds the link; the page follows it.
        String page = new String(new URL(webView.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("href=\"helloworld://coupon\""));
        // True means the app's client took the custom-scheme link itself instead of letting the
        // WebView load it; started() then reports the activity that the link launched.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "helloworld://coupon"));
        assertEquals(CouponPublish.class.getName(), started(viewer));
    }
}
