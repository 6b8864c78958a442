/*
 * Robolectric tests of the order screen ShopOrder and its payment pages, run against the shared
 * test server. Each test fills the user's basket with basket(), opens the screen with open(type)
 * and waits for a page fragment with page(). It then taps that page's views and walks child
 * screens through Screens.run, before checking the server's orders and baskets, the preferences
 * and the intents that were started. The payment pages are driven by posting their form to the
 * server over HTTP and handing the redirect that comes back to the WebView client. The alert
 * helper reads each dialog and confirms it so the flow can go on, and tests that change shared
 * server data restore it in finally.
 */
package com.mivolia.chulgabang.main.home;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.main.home.Screens.row;
import static com.mivolia.chulgabang.main.home.Screens.run;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.Dialogs;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.db.ChulSQLiteOpenHelper;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.entity.request.order.payment.CardMobilePaymentRequest;
import com.mivolia.chulgabang.entity.store.DiscountUnit;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.home.pay.ShopOrderCard;
import com.mivolia.chulgabang.main.home.pay.ShopOrderPhone;
import com.mivolia.chulgabang.main.mycgb.Join;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.main.mycgb.PhoneVerification;
import com.mivolia.chulgabang.network.service.BasketService;
import com.mivolia.chulgabang.stubserver.State;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

public class ShopOrderTest extends AppTest {

    private static final String PHONE = "010-5555-0101", MEMO = "문 앞에 놓아주세요";

    @Test
    public void guestOrdersForDeliveryAndPaysCashAtTheDoorThenJoinsFromTheOrderPage() throws Exception {
        // The guest's seq keys the basket and is matched against the order the server records.
        User guest = guest();
        // Store 2, item 201, one unit, with the old-format select "L".
        basket(guest.getSeq(), 2, 201, 1, null, "L"); // 19,900 won, free-form extra fees
        // TYPE 0 opens the delivery page.
        ShopOrder order = open(0);
        View v = page(order, ShopOrderDelivery.class).getView();

        // Contact and address: the guest verifies a phone and finds an address.
        v.findViewById(R.id.rlUser).performClick();
        // The block runs inside the OrderGuestInfo screen that the tap started.
        run(order, OrderGuestInfo.class, info -> {
            info.findViewById(R.id.btPhoneVerification).performClick();
            run(info, PhoneVerification.class, ShopOrderTest::verify);
            assertEquals(PHONE, text(info, R.id.tvPhoneNumber));
            info.findViewById(R.id.btLocationSearch).performClick();
            searchAddress(info, "잔다리로 30");
            type(info, R.id.etDetailPostAddress, "2층");
            info.findViewById(R.id.btConfirm).performClick();
            // Confirming finishes the guest screen, which hands the contact and address back to
            // the order page.
            idleUntil(info::isFinishing);
        });
        assertEquals(PHONE, text(v, R.id.tvPhoneNumber));
        // The found place's legacy address is joined with the detail that was typed.
        assertEquals("서울 마포구 서교동 346-12 2층", text(v, R.id.tvLegacyPostAddress));

        v.findViewById(R.id.rlMemo).performClick();
        run(order, MemoRequest.class, memo -> {
            type(memo, R.id.et_memo, MEMO);
            memo.findViewById(R.id.bt_confirm).performClick();
        });
        assertEquals(MEMO, text(v, R.id.tvMemo));

        v.findViewById(R.id.rl_delivery_pay_root).performClick();
        run(order, DeliveryPriceList.class, fees -> {
            View row = row(fees.findViewById(R.id.recycler_delivery), 0);
            assertEquals("서교동·동교동", text(row, R.id.tv_place));
            row.performClick();
        });
        // The first fee row is 1,000 won, and that becomes the delivery fee.
        assertEquals(won(order, 1000), text(v, R.id.tv_delivery_price));

        v.findViewById(R.id.rlDeliveryCash).performClick();
        // Choosing cash at the door first shows this notice, which alert confirms.
        assertEquals(order.getString(R.string.shop_order_payment_after), alert());
        // 19,900 for the basket plus the 1,000 fee gives 20,900.
        assertEquals(won(order, 20900), text(v, R.id.tvTotalOrderPrice));
        v.findViewById(R.id.btDeatilTerm).performClick(); // the terms, then their box
        Intent terms = shadowOf(order).getNextStartedActivity();
        assertEquals(AgreementView.class.getName(), terms.getComponent().getClassName());
        assertEquals(0, terms.getIntExtra("TYPE", -1));
        v.findViewById(R.id.cbAgreeTerm).performClick();
        v.findViewById(R.id.btPayment).performClick();
        idleUntil(order::isFinishing);

        // The order just placed is the last one in the server's list.
        State.Order made = server.state().orders.get(server.state().orders.size() - 1);
        assertEquals((long) guest.getSeq(), made.user);
        PaymentInfo paid = made.info.getPaymentInfo();
        assertEquals(PaymentType.CASH, paid.getPayType());
        assertEquals(20900, paid.getTotalPrice());
        assertEquals(1000, paid.getExtraDelvPrice());
        Receiptor receiptor = made.info.getReceiptor();
        assertEquals(new Cellphone(PHONE), receiptor.getCellphone());
        assertEquals(MEMO, receiptor.getMemo());
        assertEquals("2층", receiptor.getPost().getDetailPostAddress());
        // The latitude comes from the geocoded address search, not from anything typed.
        assertEquals("37.554", receiptor.getPost().getGpsLat());
        // A placed order clears the basket on the server and the cart entries in the preferences.
        assertTrue(server.state().baskets.get(guest.getSeq()).isEmpty());
        assertFalse(prefs().contains("STORE_SEQ") || prefs().contains("CART_COUNT"));
        Intent details = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderInfomation.class.getName(), details.getComponent().getClassName());
        assertEquals(made.info.getOrderNumber(), details.getLongExtra("NUMBER", 0));
        // The memo is also kept in the local database; moveToLast reads the newest row.
        try (Cursor memos = new ChulSQLiteOpenHelper(order, "cgb.db", null, 1).getReadableDatabase()
                .query("memo", new String[]{"memo"}, null, null, null, null, null)) {
            assertTrue(memos.moveToLast());
            assertEquals(MEMO, memos.getString(0));
        }

        // Next time the guest signs up from the order page's popup; the basket passes to the new member, who pays.
        basket(guest.getSeq(), 2, 201, 1, null, "L");
        // A second order screen opens on the same refilled basket, still as the guest.
        ShopOrder again = open(0);
        View page = page(again, ShopOrderDelivery.class).getView();
        // The guest's order page shows a popup whose sign-up button starts Join.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btSignUp).performClick();
        run(again, Join.class, join -> {
            ((EditText) join.findViewById(R.id.editText1)).setText("new.member@example.com");
            ((EditText) join.findViewById(R.id.editText2)).setText("pass12");
            ((EditText) join.findViewById(R.id.editText3)).setText("pass12");
            join.goJoin(null);
            // Join's email sign-up is done once the stored user's join type is EMAIL; phone
            // verification follows inside Join.
            idleUntil(() -> prefsUser().getJoinType() == JoinType.EMAIL);
            run(join, PhoneVerification.class, ShopOrderTest::verify);
        });
        page.findViewById(R.id.rlUser).performClick();
        // As a member the contact tap now opens OrderUserInfo, where an address is added instead
        // of typed.
        run(again, OrderUserInfo.class, info -> {
            info.findViewById(R.id.btAddAddress).performClick();
            info.findViewById(R.id.btLocationSearch).performClick();
            searchAddress(info, "잔다리로 30");
            type(info, R.id.etDetailPostAddress, "2층");
            info.findViewById(R.id.btConfirm).performClick();
            idleUntil(info::isFinishing);
        });
        page.findViewById(R.id.rl_delivery_pay_root).performClick();
        run(again, DeliveryPriceList.class, fees -> row(fees.findViewById(R.id.recycler_delivery), 0).performClick());
        page.findViewById(R.id.rlDeliveryCash).performClick();
        alert();
        page.findViewById(R.id.cbAgreeTerm).performClick();
        page.findViewById(R.id.btPayment).performClick();
        idleUntil(again::isFinishing);
        // The order is recorded under the new member's seq, which shows the basket moved with the
        // account.
        assertEquals((long) prefsUser().getSeq(), server.state().orders.get(server.state().orders.size() - 1).user);
    }

    @Test
    public void memberPaysByCardInTheAppAndTheUnpaidAnswerSaysThePaymentFailed() throws Exception {
        signIn(1);
        // Store 1, item 101, with the new-format required option given as category and choice.
        basket(1, 1, 101, 1, "부위 선택", "한마리"); // 18,000 won + a 2,000 extra fee, 1,000 off in the app
        ShopOrder order = open(0);
        View v = page(order, ShopOrderDelivery.class).getView();
        // Waits for the member's default address to fill the page.
        idleUntil(() -> !text(v, R.id.tvLegacyPostAddress).isEmpty()); // the default address

        v.findViewById(R.id.btCouponChoose).performClick();
        // 10% of 18,000 is 1,800.
        choose("홍대 바삭치킨 10% 할인"); // 1,800 won
        v.findViewById(R.id.cbUseTotalPoint).performClick(); // 2,000 of the 2,313 points
        // 18,000 plus the 2,000 fee, less 1,000 in-app, 1,800 coupon and 2,000 points, leaves
        // 15,200.
        assertEquals(won(order, 15200), text(v, R.id.tvTotalOrderPrice));
        v.findViewById(R.id.cbAgreeTerm).performClick();
        v.findViewById(R.id.btPayment).performClick();

        // In-app card payment starts ShopOrderCard for a result, carrying the request in the
        // intent.
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(ShopOrderCard.class.getName(), started.getComponent().getClassName());
        // The request carries the undiscounted total (20,000) along with each reduction and the
        // final amount.
        PaymentInfo asked = request(started).getPaymentInfo();
        assertEquals(PaymentType.SMARTRO_CARD, asked.getPayType());
        assertEquals(20000, asked.getTotalPrice());
        assertEquals(1800, asked.getCouponDiscountPrice());
        assertEquals(2000, asked.getUsePoint());
        assertEquals(15200, asked.getPaymentPrice());

        // The payment page is posted the request; the billing stand-in answers unpaid.
        int orders = server.state().orders.size();
        // The card screen is built from the very intent the order screen started.
        ShopOrderCard card = Robolectric.buildActivity(ShopOrderCard.class, started).setup().get();
        // An unpaid answer closes the page with the failure toast, records no order and leaves the
        // basket's one row.
        answer(card, pageAnswer(started));
        assertTrue(card.isFinishing());
        assertEquals(card.getString(R.string.shop_order_failed_message), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.state().orders.size());
        assertEquals(1, server.state().baskets.get(1L).size());

        // A paid answer (made here: the stand-in never pays) opens the order's details.
        ShopOrderCard paid = Robolectric.buildActivity(ShopOrderCard.class, started).setup().get();
        // The address carries success=true and the order number that the details screen receives.
        answer(paid, "helloworld://payment?success=true&orderNumber=1234");
        Intent details = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderInfomation.class.getName(), details.getComponent().getClassName());
        assertEquals(1234L, details.getLongExtra("NUMBER", 0));
        // A paid answer sets the success flag and clears the cart's store.
        assertTrue(prefs().getBoolean("MOBILE_PAYMENT_SUCCESS", false));
        assertFalse(prefs().contains("STORE_SEQ"));
    }

    @Test
    public void usingAllPointsAfterTypingSomeCoversTheWholeAmount() throws Exception {
        signIn(1);
        // 18,000 plus the 2,000 fee, less the 1,000 in-app discount, gives 19,000.
        basket(1, 1, 101, 1, "부위 선택", "한마리"); // 19,000 won to pay by card
        Point gift = new Point();
        gift.setType(Point.Type.PLUS);
        gift.setValue(50000);
        // A 50,000 gift makes the balance larger than the amount due; finally removes it again.
        server.state().points.get(1L).add(gift);
        try {
            ShopOrder order = open(0);
            View v = page(order, ShopOrderDelivery.class).getView();
            ((EditText) v.findViewById(R.id.etPoint)).setText("5000");
            // Enter applies the typed points: 19,000 less 5,000 gives 14,000.
            v.findViewById(R.id.etPoint).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(won(order, 14000), text(v, R.id.tvTotalOrderPrice));
            // Using all points is capped at the amount due (19,000), not the 50,000-plus balance,
            // so nothing is left to pay.
            v.findViewById(R.id.cbUseTotalPoint).performClick();
            assertEquals("19,000", text(v, R.id.etPoint));
            assertEquals(won(order, 0), text(v, R.id.tvTotalOrderPrice));
        } finally {
            server.state().points.get(1L).remove(gift);
        }
    }

    @Test
    public void theOrderPagesStillWorkAfterTheScreenIsRecreated() throws Exception {
        signIn(1);
        basket(1, 1, 101, 1, "부위 선택", "한마리");
        // A controller is kept so the screen can be recreated later.
        ActivityController<ShopOrder> screen = Robolectric.buildActivity(ShopOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopOrder.class).putExtra("TYPE", 0)).setup();
        // Waits for the first instance to build its pages before it is recreated.
        page(screen.get(), ShopOrderDelivery.class);
        // recreate destroys and rebuilds the activity; screen.get() then returns the new instance.
        screen.recreate(); // a rotation
        ShopOrder order = screen.get();
        View v = page(order, ShopOrderDelivery.class).getView();
        assertEquals(won(order, 19000), text(v, R.id.tvTotalOrderPrice));
        v.findViewById(R.id.rlDeliveryCash).performClick();
        alert();
        // Cash at the door raises the total by 1,000, from 19,000 to 20,000.
        assertEquals(won(order, 20000), text(v, R.id.tvTotalOrderPrice));
        ((ViewPager) order.findViewById(R.id.viewPager)).setCurrentItem(1); // the takeout tab
        // The takeout page shows 16,000 for the same basket, with no delivery fee and with its own
        // discount.
        assertEquals(won(order, 16000), text(page(order, ShopOrderTakeOut.class).getView(), R.id.tvTotalOrderPrice));
    }

    @Test
    public void aGuestAddressThatNoGeocoderFindsStillReturnsToTheOrder() throws Exception {
        // With Geocoder.isPresent() false the screen cannot rely on the platform geocoder.
        ShadowGeocoder.setIsPresent(false); // a phone without a geocoder: Kakao, then Google
        guest();
        OrderGuestInfo info = Robolectric.buildActivity(OrderGuestInfo.class).setup().get();
        info.findViewById(R.id.btPhoneVerification).performClick();
        run(info, PhoneVerification.class, ShopOrderTest::verify);
        info.findViewById(R.id.btLocationSearch).performClick();
        searchAddress(info, "잔다리로 30");
        // The picked address is replaced after the search with one the lookup cannot place.
        MainApplication.getInstance().getPost().setSelectedLegacyPostAddress("서울 마포구 서교동 999-9"); // too new for the geocoders
        type(info, R.id.etDetailPostAddress, "2층");
        info.findViewById(R.id.btConfirm).performClick();
        idleUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The screen still returns RESULT_OK, leaving the latitude empty.
        assertEquals("", MainApplication.getInstance().getPost().getGpsLat());
    }

    @Test
    public void memberReservesATakeoutAndPaysByPhone() throws Exception {
        signIn(1);
        basket(1, 1, 101, 1, "부위 선택", "한마리"); // 18,000 won, 1,000 off in the app and 1,000 for takeout
        // TYPE 1 opens the takeout page.
        ShopOrder order = open(1);
        View v = page(order, ShopOrderTakeOut.class).getView();
        assertEquals(minusWon(order, 1000), text(v, R.id.tvTakeoutDiscount));

        v.findViewById(R.id.rlTakeout).performClick();
        run(order, OrderTakeoutInfo.class, info -> {
            // The member's phone number is filled in already.
            assertEquals("010-1234-5678", text(info, R.id.tvPhoneNumber));
            info.findViewById(R.id.btConfirm).performClick();
        });
        assertEquals("010-1234-5678", text(v, R.id.tvPhoneNumber));
        // 15 plus 20 gives the 35 minutes the request asks for.
        v.findViewById(R.id.btTime20).performClick(); // 15 + 20 minutes
        v.findViewById(R.id.btCouponChoose).performClick();
        choose("홍대 바삭치킨 10% 할인");
        v.findViewById(R.id.cbUseTotalPoint).performClick();
        v.findViewById(R.id.rlPhone).performClick();
        // 18,000 less 1,000 in-app, 1,000 takeout, 1,800 coupon and 2,000 points leaves 12,200.
        assertEquals(won(order, 12200), text(v, R.id.tvTotalOrderPrice));
        v.findViewById(R.id.btPayment).performClick();
        // Paying before ticking the terms box is stopped with this alert.
        assertEquals(order.getString(R.string.shop_order_not_agreement_message), alert());
        v.findViewById(R.id.cbAgreeTerm).performClick();
        v.findViewById(R.id.btPayment).performClick();

        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(ShopOrderPhone.class.getName(), started.getComponent().getClassName());
        // The phone page is started with TYPE true for this takeout order.
        assertTrue(started.getBooleanExtra("TYPE", false));
        PaymentInfo asked = request(started).getPaymentInfo();
        assertEquals(PaymentType.SMARTRO_MOBILE, asked.getPayType());
        assertTrue(asked.isTakeout());
        assertEquals(35, asked.getTakeoutAfterMinute());
        assertEquals(1000, asked.getTakeoutDiscountPrice());
        assertEquals(1800, asked.getCouponDiscountPrice());
        assertEquals(2000, asked.getUsePoint());
        assertEquals(12200, asked.getPaymentPrice());

        ShopOrderPhone phone = Robolectric.buildActivity(ShopOrderPhone.class, started).setup().get();
        answer(phone, pageAnswer(started));
        assertTrue(phone.isFinishing());
        assertEquals(phone.getString(R.string.shop_order_failed_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePaymentPagesLoadNothingWhoseCertificateFails() {
        // Both payment pages are checked with the same intent extras.
        for (Class<? extends Activity> kind : Arrays.asList(ShopOrderCard.class, ShopOrderPhone.class)) {
            Activity payment = Robolectric.buildActivity(kind, new Intent(RuntimeEnvironment.getApplication(), kind)
                    .putExtra("URL", "https://payments.example/web/payment/smartro/SMARTRO_CARD/ready").putExtra("PARAM", "")).setup().get();
            // Each page's WebView client answers a certificate error with cancel rather than
            // proceed.
            assertEquals("cancel", sslAnswer(payment.findViewById(R.id.webView)));
        }
    }

    @Test
    public void deliveryIsCheckedBeforePaying() throws Exception {
        // No contact or address: an account with neither.
        signIn(3);
        // User 3 has neither a contact nor an address, so paying stops at the first check.
        basket(3, 2, 201, 1, null, "L");
        ShopOrder order = open(0);
        View v = page(order, ShopOrderDelivery.class).getView();
        v.findViewById(R.id.btPayment).performClick();
        assertEquals(order.getString(R.string.shop_order_empty_info_msg), alert());

        // The default address fills them. Then: no fee chosen, an amount below zero (the shop's
        // discount is made larger than the basket here), the terms not agreed.
        signIn(1);
        basket(1, 2, 201, 1, null, "L");
        // The immediate discount is raised to 30,000, above the basket, so the amount goes below
        // zero; finally restores it.
        DiscountUnit discount = server.state().shop(2).store.getImmediateDiscountUnit();
        int was = discount.getPrice();
        discount.setPrice(30000);
        try {
            order = open(0);
            View page = page(order, ShopOrderDelivery.class).getView();
            idleUntil(() -> !text(page, R.id.tvLegacyPostAddress).isEmpty());
            page.findViewById(R.id.btPayment).performClick();
            // With the address filled, the next thing checked is the fee choice.
            assertEquals(order.getString(R.string.shop_order_delivery_pay_select_msg), alert());
            page.findViewById(R.id.rl_delivery_pay_root).performClick();
            run(order, DeliveryPriceList.class, fees -> row(fees.findViewById(R.id.recycler_delivery), 0).performClick());
            page.findViewById(R.id.btPayment).performClick();
            // Once a fee is chosen, the amount below zero is caught.
            assertEquals(order.getString(R.string.shop_order_payment_price_minus_alert), alert());
            // Card in the app shows its notice, which is confirmed before the terms check.
            page.findViewById(R.id.rlDeliveryCard).performClick();
            alert();
            page.findViewById(R.id.btPayment).performClick();
            assertEquals(order.getString(R.string.shop_order_not_agreement_message), alert());
        } finally {
            discount.setPrice(was);
        }

        // An empty basket: confirming the alert closes the order.
        basket(1, 1, 0, 0, null, null);
        // basket(1, 1, 0, 0, ...) has left the server basket empty and CART_COUNT at 0.
        order = open(0);
        View empty = page(order, ShopOrderDelivery.class).getView();
        idleUntil(() -> !text(empty, R.id.tvLegacyPostAddress).isEmpty());
        empty.findViewById(R.id.cbAgreeTerm).performClick();
        empty.findViewById(R.id.btPayment).performClick();
        assertEquals(order.getString(R.string.alert_empty_basket_menu), alert());
        // Confirming the empty-basket alert finishes the order screen.
        assertTrue(order.isFinishing());
    }

    @Test
    public void takeoutIsCheckedBeforePaying() throws Exception {
        // No phone number.
        signIn(3);
        basket(3, 3, 301, 1, "밥 양", "보통");
        ShopOrder order = open(1);
        View v = page(order, ShopOrderTakeOut.class).getView();
        v.findViewById(R.id.btPayment).performClick();
        // Takeout's first check is the phone number, which user 3 lacks.
        assertEquals(order.getString(R.string.order_guest_info_phone_hint), alert());

        // An amount below zero: an empty basket less the shop's two discounts.
        signIn(1);
        basket(1, 1, 0, 0, null, null);
        order = open(1);
        v = page(order, ShopOrderTakeOut.class).getView();
        // The empty basket less the two 1,000 discounts shows as minus 2,000.
        assertEquals(minusWon(order, 2000), text(v, R.id.tvTotalOrderPrice));
        v.findViewById(R.id.btPayment).performClick();
        assertEquals(order.getString(R.string.shop_order_payment_price_minus_alert), alert());
    }

    @Test
    public void aBasketTheShopNoLongerMatchesGoesBackToTheCart() throws Exception {
        signIn(2);
        // Each case pairs the expected message with a change made to the saved basket row on the
        // server; a null change uses a new-format row without its options.
        Object[][] cases = {
                {R.string.shop_order_rectify_not_found, (Consumer<OrderBasket>) row -> row.setItemId(new MenuItemId(999L))},
                {R.string.shop_order_rectify_old_name, (Consumer<OrderBasket>) row -> row.setName("옛 이름")},
                {R.string.shop_order_rectify_old_price, (Consumer<OrderBasket>) row -> row.setUnitPrice(row.getUnitPrice() - 1000)},
                {R.string.shop_order_rectify_legacy_menu, null},
                {R.string.shop_order_rectify_invalid_state, (Consumer<OrderBasket>) row -> row.setStoreId(new StoreId(4))},
        };
        for (Object[] c : cases) {
            if (c[1] == null) {
                basket(2, 1, 104, 1, null, null); // a new-format shop's row without its options
            } else {
                basket(2, 2, 201, 1, null, "R");
                // The one row that basket() saved for user 2.
                OrderBasket row = server.state().baskets.get(2L).get(0);
                ((Consumer<OrderBasket>) c[1]).accept(row);
                // STORE_SEQ follows the row's store, which the store case changes to 4.
                prefs().edit().putLong("STORE_SEQ", row.getStoreId().getSeq()).commit();
            }
            ShopOrder order = open(0);
            assertEquals(order.getString((Integer) c[0]), alert());
            assertTrue(order.isFinishing());
            Intent cart = shadowOf(order).getNextStartedActivity();
            assertEquals(Main.class.getName(), cart.getComponent().getClassName());
            // The order screen sends the user back to Main at index 1.
            assertEquals(1, cart.getIntExtra("INDEX", -1));
        }
    }

    // ------------------------------------------------------------ helpers

    /**
     * Empties the signed-in user's basket and, when item is given, adds one row through the server as
     * the menu screens do (an old-format menu's select, or a new-format one's required option); the
     * cart is left as they leave it.
     */
    static void basket(long user, long store, long item, int count, String category, String choice) throws Exception {
        // Removing the user's entry clears every row already there.
        server.state().baskets.remove(user);
        // An item of 0 leaves the basket empty.
        if (item > 0) {
            OrderBasket row = new OrderBasket();
            row.setStoreId(new StoreId(store));
            row.setItemId(new MenuItemId(item));
            row.setUnitCount(count);
            // With no category the choice is an old-format select; otherwise it becomes one
            // required option under that category.
            if (category == null) {
                row.setSelect(choice);
            } else {
                MenuItemOptionPair pair = new MenuItemOptionPair();
                pair.setName(choice);
                row.setRequired(new MenuItemOptionPairs(Collections.singletonList(
                        Collections.singletonMap(category, Collections.singletonList(pair)))));
            }
            // Saving through the app's own BasketService stores the row on the server the way the
            // app does.
            assertTrue(MainApplication.getInstance().getRetrofit().create(BasketService.class).save(row).execute().isSuccessful());
        }
        // The preferences mirror the cart: its store, and a count of 1 or 0.
        prefs().edit().putLong("STORE_SEQ", store).putInt("CART_COUNT", item > 0 ? 1 : 0).commit();
    }

    /** The order screen as the cart and the menu screens start it (TYPE 0 delivery, 1 takeout). */
    static ShopOrder open(int type) {
        return Robolectric.buildActivity(ShopOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopOrder.class).putExtra("TYPE", type)).setup().get();
    }

    /** The order screen's page of that kind, once the screen has loaded and built it. */
    static <T extends Fragment> T page(ShopOrder order, Class<T> kind) throws Exception {
        // Both the fragment and its view must exist; the extra idle then runs what the page posted
        // on creation.
        idleUntil(() -> find(order, kind) != null && find(order, kind).getView() != null);
        shadowOf(getMainLooper()).idle();
        return find(order, kind);
    }

    private static <T extends Fragment> T find(ShopOrder order, Class<T> kind) {
        // Returns the first attached fragment of that class, or null.
        for (Fragment f : order.getSupportFragmentManager().getFragments()) if (kind.isInstance(f)) return kind.cast(f);
        return null;
    }

    /** Verifies PHONE in the order flow's phone screen, which offers no skip. */
    private static void verify(PhoneVerification verification) throws Exception {
        // button3 must be hidden.
        assertEquals(View.GONE, verification.findViewById(R.id.button3).getVisibility());
        ((EditText) verification.findViewById(R.id.editText1)).setText(PHONE);
        verification.findViewById(R.id.button1).performClick();
        // The code row shows once the server has sent a code.
        idleUntil(() -> verification.findViewById(R.id.tableRow).getVisibility() == View.VISIBLE);
        ((EditText) verification.findViewById(R.id.editText2)).setText(server.state().lastCode(PHONE));
        verification.findViewById(R.id.button2).performClick();
        idleUntil(verification::isFinishing);
    }

    /** Finds an address in the LocationSearch that parent started and takes the first found. */
    static void searchAddress(Activity parent, String keyword) throws Exception {
        run(parent, LocationSearch.class, search -> {
            ((EditText) search.findViewById(R.id.editText)).setText(keyword);
            search.findViewById(R.id.button).performClick();
            RecyclerView list = search.findViewById(R.id.recyclerView);
            // More than one row must show before row 1, the first found address, can be taken.
            idleUntil(() -> list.getAdapter().getItemCount() > 1);
            row(list, 1).findViewById(R.id.rplrButton).performClick();
        });
    }

    /** Taps into a screen's field and types (Robolectric keeps the screen's focus apart). */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        // The shadow is told about the focus as well, since Robolectric's activity keeps its own
        // record of the focused view.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    static String won(Activity screen, int amount) {
        // "%,d" groups the digits, so 20900 becomes "20,900", which is placed into the won
        // pattern.
        return String.format(screen.getString(R.string.won), String.format("%,d", amount));
    }

    static String minusWon(Activity screen, int amount) {
        return String.format(screen.getString(R.string.minus_won), String.format("%,d", amount));
    }

    /** The message of the alert that shows, which is then confirmed. */
    static String alert() throws Exception {
        // Waits until Dialogs reports a message, then presses the positive button to go on.
        idleUntil(() -> Dialogs.message() != null);
        String message = Dialogs.message();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /** Picks the entry of the choice list that shows (the coupons) that holds the text. */
    private static void choose(String text) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the entry's toString, so the text only needs to be part of it.
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails when no entry holds the text, instead of going on without a pick.
        fail("no entry " + text);
    }

    /** The order request that the payment screen posts as its form field jsonValue. */
    private static CardMobilePaymentRequest request(Intent started) throws Exception {
        String param = started.getStringExtra("PARAM");
        assertTrue(param.startsWith("jsonValue="));
        // "jsonValue=" is 10 characters; the rest is URL-decoded and parsed into the request.
        return new Gson().fromJson(URLDecoder.decode(param.substring(10), "UTF-8"), CardMobilePaymentRequest.class);
    }

    /**
     * The host's part (its WebView): posts the payment screen's form to the page's path on this
     * machine's server, and gives the address the page sends the app to.
     */
    private static String pageAnswer(Intent started) throws Exception {
        // The page's path is kept but sent to the test server's host.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + URI.create(started.getStringExtra("URL")).getPath()).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(started.getStringExtra("PARAM").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(page);
        }
        // The redirect is the target of location.href in the page's script; the test fails if none
        // is found.
        Matcher to = Pattern.compile("location.href='([^']*)'").matcher(page.toString("UTF-8"));
        assertTrue(to.find());
        return to.group(1);
    }

    /** The host's part: the page's WebView hands the address it is sent to to the screen's client. */
    private static void answer(Activity payment, String url) {
        WebView web = payment.findViewById(R.id.webView);
        // The client's URL handling is called directly, as the WebView would call it when sent to
        // that address; the idle runs the work it posts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(getMainLooper()).idle();
    }
}
