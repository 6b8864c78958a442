/*
 * Drives the order detail screens for delivery and takeout orders through Robolectric against the
 * stub server. Each test signs in and builds an Intent carrying the number of an order, which it
 * picks by seq in the server's state. It then opens the screen and waits for its root view to show
 * before reading any text. Buttons raise dialogs whose messages the tests read and answer, and the
 * effects are checked on the server's own order, shop and review objects. The closed-shop case
 * puts the shop back to OPEN in a finally block so that a failed assertion does not leave it
 * closed.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.OrderState;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.RefundState;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.main.home.ReviewWrite;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.stubserver.State;
import com.mivolia.chulgabang.stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * AppTest supplies the server, signIn, idleUntil and prefs that are used unqualified throughout.
 */
public class OrderInfomationTest extends AppTest {

    /**
     * The seq only finds the order in the stub state, while the screen receives its order number,
     * so an order must be in the state before its Intent is built.
     */
    private static Intent intent(Class<? extends Activity> screen, long seq) {
        // As a history row (and Main, for a push) starts it: the order's number.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("NUMBER", server.state().order(seq).info.getOrderNumber());
    }

    /** Starts the screen and waits until the order shows. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; ll_root is looked up once
        // and then polled for VISIBLE rather than waiting a fixed time.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        View root = controller.get().findViewById(R.id.ll_root);
        idleUntil(() -> root.getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Groups digits with commas before filling the resource's placeholder: 17000 becomes "17,000"
     * and is passed as the argument of format, so the expected text matches however the resource
     * wraps the number.
     */
    private static String won(Activity screen, int format, int value) {
        return screen.getString(format, String.format("%,d", value));
    }

    @Test
    public void showsADeliveryOrderAndAsksARefund() throws Exception {
        signIn(1);
        // info is the object the server holds, so the refund's effect on it is read back directly
        // further down.
        OrderInfo info = server.state().order(2).info;
        PaymentInfo paid = info.getPaymentInfo();
        OrderInfomation screen = open(OrderInfomation.class, intent(OrderInfomation.class, 2)).get();

        // The number is shown as plain decimal, without grouping.
        assertEquals(String.valueOf(info.getOrderNumber()), text(screen, R.id.tv_order_number));
        assertEquals(screen.getString(R.string.order_history_text7), text(screen, R.id.tv_order_state));
        assertEquals(info.getStoreName(), text(screen, R.id.tv_name));
        // The old-format menu: two header rows, then a row and a divider per item.
        TableLayout menu = screen.findViewById(R.id.tl_old_menu);
        // For example, three items give 2 + 3 × 2 = 8 children, and the first item's row sits at
        // index 2, just after the headers.
        assertEquals(2 + 2 * info.getItems().size(), menu.getChildCount());
        assertEquals(info.getItems().get(0).getName(), ((TextView) menu.getChildAt(2).findViewById(R.id.tv_menu_name)).getText().toString());
        // The food total leaves out the extra delivery fee: a total of 20000 with 3000 for
        // delivery must show the won text for 17,000.
        assertEquals(won(screen, R.string.won, paid.getTotalPrice() - paid.getExtraDelvPrice()), text(screen, R.id.tv_total_price));
        assertEquals(won(screen, R.string.won, paid.getExtraDelvPrice()), text(screen, R.id.tv_delivery_price));
        // Discount and used points share order_info_text37, while saved points use text38.
        assertEquals(won(screen, R.string.order_info_text37, paid.getCouponDiscountPrice()), text(screen, R.id.tv_coupon_discount_price));
        assertEquals(won(screen, R.string.order_info_text37, paid.getUsePoint()), text(screen, R.id.tv_use_point));
        assertEquals(screen.getString(R.string.order_info_text31), text(screen, R.id.tv_payment_type));
        assertEquals(won(screen, R.string.won, paid.getPaymentPrice()), text(screen, R.id.tv_payment_price));
        assertEquals(won(screen, R.string.order_info_text38, paid.getSavePoint()), text(screen, R.id.tv_save_point));
        // The refund state stays hidden until a refund is asked.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_refund_state).getVisibility());

        // The first click only asks; POSITIVE sends the request, and the test waits for the
        // server's answer before reading its state.
        screen.findViewById(R.id.bt_refund).performClick();
        assertEquals(screen.getString(R.string.order_info_refund_ready_msg), message());
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen.getString(R.string.order_info_refund_success_msg).equals(message()));
        assertEquals(RefundState.ACCEPT, info.getRefundInfo().getState());
        // Closing the success dialog with NEGATIVE is followed by the refund state showing and
        // REFRESH_HISTORY_APP being set in the preferences.
        press(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> screen.findViewById(R.id.tv_refund_state).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.order_info_text49), text(screen, R.id.tv_refund_state));
        assertTrue(prefs().getBoolean("REFRESH_HISTORY_APP", false));
        // Once a refund is accepted, another click reports its status instead of asking again.
        screen.findViewById(R.id.bt_refund).performClick();
        assertEquals(screen.getString(R.string.order_info_refund_status1_msg), message());
    }

    @Test
    public void cancelsANewOrderWithinItsWindowAndKeepsItsMenuRowsOnReload() throws Exception {
        signIn(1);
        // A new-format order placed just now (a copy of order 1 of shop 1).
        State.Order placed = new State.Order();
        placed.user = 1;
        placed.time = StubServer.now();
        // The Gson round trip makes a deep copy, so setting the fields below leaves order 1
        // untouched.
        placed.info = new Gson().fromJson(new Gson().toJson(server.state().order(1).info), OrderInfo.class);
        // intent() looks the copy up by this seq, and the screen receives this number.
        placed.info.setSeq(9001L);
        placed.info.setOrderNumber(9990001L);
        placed.info.setState(OrderState.NEW);
        // The time is written in the pattern the screen parses, with no zone, so it reads back as
        // the moment just placed.
        placed.info.setRegtime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(placed.time)));
        // Added before intent(), which looks the order up by seq.
        server.state().orders.add(placed);
        OrderInfomation screen = open(OrderInfomation.class, intent(OrderInfomation.class, 9001)).get();
        TableLayout menu = screen.findViewById(R.id.tl_new_menu);
        // Counted before the cancel so that the reload can be checked against it.
        int rows = menu.getChildCount();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_refund_msg).getVisibility());

        // For a NEW order, bt_reorder cancels after asking for confirmation.
        screen.findViewById(R.id.bt_reorder).performClick();
        assertEquals(screen.getString(R.string.order_info_cancel_ready_msg), message());
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen.getString(R.string.order_info_order_cancel_msg).equals(message()));
        assertEquals(OrderState.CANCEL, placed.info.getState());
        // NEGATIVE closes the cancel message; the reload then shows the order_history_text9 state
        // and leaves the button disabled.
        press(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> text(screen, R.id.tv_order_state).equals(screen.getString(R.string.order_history_text9)));
        assertFalse(screen.findViewById(R.id.bt_reorder).isEnabled());
        // The reload draws the menu afresh instead of adding its rows again.
        assertEquals(rows, menu.getChildCount());
    }

    @Test
    public void reordersOrCallsTheShopUnlessItIsClosed() throws Exception {
        signIn(1);
        // Granting CALL_PHONE up front lets the tap on the shop's number start an ACTION_CALL
        // Intent, which the test reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Order 4 is from shop 6, so reorder must open ShopInfo with SEQ 6 and the call must raise
        // this shop's counters.
        Store shop = server.state().shop(6).store;
        OrderInfomation screen = open(OrderInfomation.class, intent(OrderInfomation.class, 4)).get();
        assertEquals(screen.getString(R.string.order_history_text8), text(screen, R.id.tv_order_state));
        // The refund button is hidden for this order's state.
        assertEquals(View.GONE, screen.findViewById(R.id.bt_refund).getVisibility());

        screen.findViewById(R.id.bt_reorder).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), started.getComponent().getClassName());
        assertEquals(6L, started.getLongExtra("SEQ", 0));

        // Both call counters are summed, so the check holds whichever of the two the call raises.
        long calls = shop.getCallCount() + shop.getVcallCount();
        screen.findViewById(R.id.tv_store_tel).performClick();
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:" + text(screen, R.id.tv_store_tel), started.getDataString());
        // The test waits for the REFRESH_HISTORY_CALL flag before comparing the count, since the
        // count is changed on the server.
        idleUntil(() -> prefs().getBoolean("REFRESH_HISTORY_CALL", false));
        assertEquals(calls + 1, shop.getCallCount() + shop.getVcallCount());

        // A fresh screen is opened after the shop is closed; finally restores OPEN even if an
        // assertion fails.
        shop.setState(StoreState.CLOSE);
        try {
            OrderInfomation again = open(OrderInfomation.class, intent(OrderInfomation.class, 4)).get();
            again.findViewById(R.id.bt_reorder).performClick();
            assertEquals(again.getString(R.string.order_info_store_closed_msg), message());
            press(DialogInterface.BUTTON_POSITIVE);
            again.findViewById(R.id.tv_store_tel).performClick();
            assertEquals(again.getString(R.string.order_info_store_closed_msg), message());
            // Neither the reorder nor the call started an activity while the shop was closed.
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            shop.setState(StoreState.OPEN);
        }
    }

    @Test
    public void writesAReviewOfACompletedOrder() throws Exception {
        signIn(1);
        OrderInfomation screen = open(OrderInfomation.class, intent(OrderInfomation.class, 2)).get();
        // ll_review is shown for this completed order, and its second child starts the review
        // form.
        ViewGroup review = screen.findViewById(R.id.ll_review);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.getChildAt(1).performClick();
        // Started for a result, which is handed back at the end to make the screen reload.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ReviewWrite.class.getName(), started.getComponent().getClassName());
        // The form gets SEQ and ORDER_SEQ, both 2 for order 2.
        assertEquals(2L, started.getLongExtra("SEQ", 0));
        assertEquals(2L, started.getLongExtra("ORDER_SEQ", 0));

        ReviewWrite write = Robolectric.buildActivity(ReviewWrite.class, started).setup().get();
        int reviews = server.state().reviews.size();
        // Confirming before any rating or text is set is refused with the empty message.
        write.findViewById(R.id.reviewConfirmBt).performClick();
        assertEquals(write.getString(R.string.review_write_empty_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) write.findViewById(R.id.editText)).setText("도우가 쫄깃했어요");
        write.findViewById(R.id.reviewConfirmBt).performClick();
        // POSITIVE answers the confirmation dialog, and the test then waits for the server's
        // success message.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> write.getString(R.string.review_write_success_message).equals(message()));
        assertEquals(reviews + 1, server.state().reviews.size());
        State.Review saved = server.state().reviews.get(reviews);
        assertEquals(4, saved.review.getPoint());
        assertEquals("도우가 쫄깃했어요", saved.review.getMessage());
        // The order now points at the new review by its seq.
        assertEquals(saved.review.getSeq(), server.state().order(2).info.getOrderReviewId().getSeq());
        // Closing the success message finishes the form with RESULT_OK.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(write.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        // Handing RESULT_OK back to the order screen makes it hide the review panel for the order
        // now reviewed.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        idleUntil(() -> review.getVisibility() == View.GONE);
    }

    @Test
    public void showsATakeoutOrderFromAPushWithItsPickupTimeAndMap() throws Exception {
        signIn(1);
        // order is the server's object, so the refund states set on it below are what the reloads
        // fetch.
        State.Order order = server.state().order(3);
        // As Main opens it for an order's push: the number and the push's message.
        Intent push = intent(OrderInfomationTakeout.class, 3).putExtra("MESSAGE", "포장 주문이 접수되었습니다");
        // Whole minutes to the pickup, from the order's time as the screen reads it, before and after it opens.
        long pickup = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(order.info.getRegtime()).getTime()
                + order.info.getPaymentInfo().getTakeoutAfterMinute() * 60_000L;
        // Integer division truncates toward zero: 90 seconds past the pickup gives 1 and 30
        // seconds before it gives 0, and Math.abs below makes the text the same on either side of
        // the pickup; either reading is accepted because a minute may turn while the screen loads.
        long before = (System.currentTimeMillis() - pickup) / 60_000;
        ActivityController<OrderInfomationTakeout> controller = open(OrderInfomationTakeout.class, push);
        OrderInfomationTakeout screen = controller.get();
        long after = (System.currentTimeMillis() - pickup) / 60_000;
        assertEquals(screen.getString(R.string.order_history_text10), text(screen, R.id.tv_order_state));
        String shown = text(screen, R.id.tv_passing_time);
        assertTrue(shown, shown.equals(screen.getString(R.string.order_info_text47, screen.getString(R.string.order_info_text46, Math.abs(before))))
                || shown.equals(screen.getString(R.string.order_info_text47, screen.getString(R.string.order_info_text46, Math.abs(after)))));
        // A one-slot array carries the map out of the callback, because the lambda may only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        Store store = server.state().shop(3).store;
        // The map holds exactly one marker, at the shop's stored coordinates, which are strings
        // parsed to double and compared within 1e-9.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(Double.parseDouble(store.getAddress().getGpsLat()), map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(store.getAddress().getGpsLng()), map[0].getMarkers().get(0).getPosition().longitude, 1e-9);

        // A new intent reloads the order: the new-format menu is drawn afresh, and each refund
        // state has its message.
        TableLayout menu = screen.findViewById(R.id.tl_new_menu);
        // Counted before the reloads so that each one can be checked against it.
        int rows = menu.getChildCount();
        RefundState[] states = {RefundState.COMPLETE, RefundState.REJECT};
        int[] messages = {R.string.order_info_refund_status2_msg, R.string.order_info_refund_status3_msg};
        // COMPLETE must answer with status2 and REJECT with status3; each pass sets the state on
        // the server's refund info, sends a new Intent and waits for the root again.
        for (int i = 0; i < states.length; i++) {
            order.info.getRefundInfo().setState(states[i]);
            controller.newIntent(intent(OrderInfomationTakeout.class, 3));
            idleUntil(() -> screen.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
            // An unchanged count shows the rows were replaced, not appended.
            assertEquals(rows, menu.getChildCount());
            screen.findViewById(R.id.bt_refund).performClick();
            assertEquals(screen.getString(messages[i]), message());
            press(DialogInterface.BUTTON_POSITIVE);
        }

        // Without a number, the push's message is shown.
        Robolectric.buildActivity(OrderInfomationTakeout.class, new Intent().putExtra("MESSAGE", "주문이 취소되었습니다")).setup();
        // The message dialog is already up right after setup, with no wait.
        assertEquals("주문이 취소되었습니다", message());
    }
}
