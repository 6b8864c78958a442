/*
 * Tests OrderHistory, which has one tab of app orders and one of call orders. Expected row counts
 * come from the stub server's order list through count(). The tests check that app order rows open
 * takeout or delivery details, that the call tab loads when chosen and its rows open the shop, and
 * that the empty text gives way to the list after a pull. They also check that a recreated screen
 * lists again, and that an answer arriving after the screen is destroyed is handled without
 * failing.
 */
package com.mivolia.chulgabang.main.mycgb;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.request.order.payment.CallPaymentRequest;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.network.service.PaymentService;
import com.mivolia.chulgabang.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class OrderHistoryTest extends AppTest {

    private OrderHistory open() {
        return controller().get();
    }

    private static ActivityController<OrderHistory> controller() {
        // As MyCGB starts it.
        return Robolectric.buildActivity(OrderHistory.class, new Intent(RuntimeEnvironment.getApplication(), OrderHistory.class)).setup();
    }

    private static View page(OrderHistory history, int tab) {
        // The tests rely on the fragments being held in tab order: 0 for app orders, 1 for call
        // orders.
        return history.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /**
     * Counts the stub server's orders for one user and one kind, to give the expected number of
     * rows.
     */
    private static int count(long user, boolean call) {
        int count = 0;
        for (State.Order o : server.state().orders) if (o.user == user && o.call == call) count++;
        return count;
    }

    @Test
    public void listsAppAndCallOrdersAndOpensEach() throws Exception {
        signIn(1);
        OrderHistory history = open();
        RecyclerView apps = page(history, 0).findViewById(R.id.recyclerView);

        // Newest first: the takeout order 3 (preparing), then the delivery order 2.
        View takeout = row(apps, 0);
        assertEquals(count(1, false), apps.getAdapter().getItemCount());
        assertEquals(server.state().shop(3).store.getName(), ((TextView) takeout.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals(history.getString(R.string.order_history_text10), ((TextView) takeout.findViewById(R.id.tv_order_state)).getText().toString());
        takeout.performClick();
        Intent started = shadowOf(history).getNextStartedActivity();
        // A takeout order opens the takeout details and passes its order number in the NUMBER
        // extra.
        assertEquals(OrderInfomationTakeout.class.getName(), started.getComponent().getClassName());
        assertEquals(server.state().order(3).info.getOrderNumber(), started.getLongExtra("NUMBER", 0));
        row(apps, 1).performClick();
        started = shadowOf(history).getNextStartedActivity();
        // A delivery order opens the ordinary details screen.
        assertEquals(OrderInfomation.class.getName(), started.getComponent().getClassName());
        assertEquals(server.state().order(2).info.getOrderNumber(), started.getLongExtra("NUMBER", 0));

        // The call orders tab loads when chosen; a call order's row opens its shop.
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView calls = page(history, 1).findViewById(R.id.recyclerView);
        View call = row(calls, 0);
        assertEquals(count(1, true), calls.getAdapter().getItemCount());
        call.performClick();
        started = shadowOf(history).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), started.getComponent().getClassName());
        // A call order opens the shop it called, here shop 5, passed in SEQ.
        assertEquals(5L, started.getLongExtra("SEQ", 0));
    }

    @Test
    public void showsTheEmptyTextAndAPullShowsANewOrder() throws Exception {
        signIn(2);
        OrderHistory history = open();
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View calls = page(history, 1);
        // User 2 has no call orders, so the scroll view holding the empty text is shown and the
        // list is hidden.
        idleUntil(() -> calls.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
        assertEquals(history.getString(R.string.order_history_empty_msg), ((TextView) calls.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, calls.findViewById(R.id.recyclerView).getVisibility());

        // The user calls a shop from the app (as a shop's call button does), then pulls the list.
        CallPaymentRequest request = new CallPaymentRequest();
        request.setStoreId(new StoreId(5L));
        request.setTelephone(server.state().shop(5).store.getTelephone());
        // The call is run synchronously through the app's own Retrofit, so the stub records a call
        // order for user 2 before the refresh.
        MainApplication.getInstance().getRetrofit().create(PaymentService.class).payCall(request).execute();
        SwipeRefreshLayout swipe = calls.findViewById(R.id.swipe_layer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        RecyclerView list = calls.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, calls.findViewById(R.id.nestedScrollView).getVisibility());
    }

    @Test
    public void aRecreatedScreenListsTheOrdersAgain() throws Exception {
        signIn(1);
        ActivityController<OrderHistory> controller = controller();
        // Waiting for the first load to finish means the recreated screen starts its own request
        // from scratch.
        idleUntil(() -> apiCalls() == 0);
        controller.recreate();
        RecyclerView apps = page(controller.get(), 0).findViewById(R.id.recyclerView);
        // The adapter is set only when the new load answers.
        idleUntil(() -> apps.getAdapter() != null);
        assertEquals(count(1, false), apps.getAdapter().getItemCount());
    }

    @Test
    public void aListRefusedAfterTheScreenIsLeftShowsNothing() throws Exception {
        signIn(1);
        // With this key the server refuses the list request.
        prefs().edit().putString("API_KEY", "expired").commit();
        // The server answers only once the user has left.
        synchronized (server.state()) {
            controller().pause().stop().destroy();
        }
        // Once the refusal arrives, idling the main looper runs its callback against the destroyed
        // screen, and the test passes as long as that throws nothing.
        idleUntil(() -> apiCalls() == 0);
        shadowOf(getMainLooper()).idle();
    }
}
