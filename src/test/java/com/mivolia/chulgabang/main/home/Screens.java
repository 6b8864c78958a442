package com.mivolia.chulgabang.main.home;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.AppTest.idleUntil;
import static com.mivolia.chulgabang.AppTest.server;
import static com.mivolia.chulgabang.AppTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.stubserver.State;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the shop screens' tests start, read and tap on a screen.
 */
public final class Screens {
    private Screens() {
    }

    /** Main as Splash and Agreement start it; Home is its first tab. */
    public static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Home's category button, as the user taps it: ShopList opens on that category's tab. */
    public static ShopList openCategory(Main main, int button) {
        main.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        return (ShopList) main.topFragment();
    }

    /** ShopInfo as every list starts it (the shop's seq and name), loaded. */
    public static ShopInfo openShop(long seq) throws Exception {
        ShopInfo shopInfo = startShop(seq);
        idleUntil(() -> shopInfo.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        return shopInfo;
    }

    /** ShopInfo as every list starts it, not waited for (a shop the server lacks never loads). */
    static ShopInfo startShop(long seq) {
        State.Shop shop = server.state().shop(seq);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfo.class)
                .putExtra("SEQ", seq).putExtra("NAME", shop == null ? "" : shop.store.getName());
        return Robolectric.buildActivity(ShopInfo.class, intent).setup().get();
    }

    /** User 1 signed in with an empty basket on the server. */
    public static void signInWithEmptyBasket() {
        signIn(1);
        server.state().baskets.remove(1L);
    }

    interface Act<T> {
        void on(T screen) throws Exception;
    }

    /** Runs the screen that parent started for result, then hands its result back to parent. */
    static <T extends Activity> void run(Activity parent, Class<T> kind, Act<T> act) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(kind.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(kind, started.intent).setup().get();
        act.on(screen);
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** A list's row at an adapter position, scrolled to and laid out as the screen draws it. */
    static View row(RecyclerView list, int position) {
        scrollTo(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Each shop row shown: its section (when shown) and the shop's name. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String section = row.findViewById(R.id.ll_paid_root).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.tv_paid)).getText() + "/" : "";
            rows.add(section + ((TextView) row.findViewById(R.id.tv_store_name)).getText());
        }
        return rows;
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the text shown under root: the tap goes to the first clickable view holding it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
