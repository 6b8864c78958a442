/*
 * Shows one takeout order and lets the user act on it. The order number arrives by intent or from
 * saved state, callOrderInfoAndStore fetches the order and its store over Retrofit, and setView
 * fills the status label, menu table, payment summary, pickup countdown, map and refund controls.
 * setView also stores store, orderInfo, orderSeq and refundState in fields that the click handlers
 * and onMapReady read, so those handlers only work after a load has succeeded. Cancel, refund and
 * call-payment requests each pass through a call method, which shows progress, and a result
 * method, which reacts to the server's Boolean. A successful cancel or refund raises refresh flags
 * and reloads the order.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.OrderInfoId;
import com.mivolia.chulgabang.entity.order.OrderInfoItem;
import com.mivolia.chulgabang.entity.order.OrderState;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.RefundState;
import com.mivolia.chulgabang.entity.request.order.OrderCancelRequest;
import com.mivolia.chulgabang.entity.request.order.OrderRefundRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CallPaymentRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.ReviewWrite;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.network.service.OrderInfoService;
import com.mivolia.chulgabang.network.service.PaymentService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that setView can pass itself to the map fragment and receive
 * the map once it is ready.
 */
public class OrderInfomationTakeout extends BaseAppCompatActivity implements OnMapReadyCallback {

    /**
     * Set by each successful load in setView and null until then; the click handlers, getStoreTn's
     * callers and onMapReady all read it.
     */
    private Store store;
    private OrderInfo orderInfo;
    private GoogleMap map;
    private Button btReorder, btRefund;
    /**
     * orderNumber comes from the intent or saved state and is the key for the lookup request.
     * orderSeq is the order's server id, taken from the loaded order and used by the cancel,
     * refund and review requests.
     */
    private Long orderNumber, orderSeq;
    /**
     * Text from the intent, shown in a dialog when no order number was given.
     */
    private String message;
    /**
     * Built on the thread that creates the activity, so its posted runnables touch views on that
     * thread; it carries the delayed reset that ends the cancel window.
     */
    private Handler handler = new Handler();
    private OrderInfoService orderInfoService;
    private PaymentService paymentService;
    /**
     * Refund state of the loaded order; goRefund sends a refund request only while this is NONE.
     */
    private RefundState refundState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info_takeout);
        // On a fresh start both values come from the intent, with 0 as the number when the extra
        // is missing. On recreation only the number is restored, so message stays null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            orderNumber = intent.getLongExtra("NUMBER", 0);
            message = intent.getStringExtra("MESSAGE");
        } else {
            orderNumber = savedInstanceState.getLong("orderNumber");
        }
        // Must run after orderNumber is set, because init uses it to decide whether to load the
        // order.
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hides the root view so the previous order's details are not shown while the new one
        // loads; setView makes it visible again only when the load returns an order.
        if (intent != null) {
            findViewById(R.id.ll_root).setVisibility(View.GONE);
            orderNumber = intent.getLongExtra("NUMBER", 0);
            message = intent.getStringExtra("MESSAGE");
            init();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the order number is kept; everything else is fetched again after recreation.
        outState.putLong("orderNumber", orderNumber);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the toolbar, the services and the button references, then either loads the order or
     * shows the passed message. Both onCreate and onNewIntent call it.
     */
    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.order_info_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The services are created again from the shared Retrofit instance on every init,
        // including the one run from onNewIntent.
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);
        paymentService = app.getRetrofit().create(PaymentService.class);

        btReorder = (Button) findViewById(R.id.bt_reorder);
        btRefund = (Button) findViewById(R.id.bt_refund);

        // orderNumber is unboxed for this test. When it is 0 and the message is blank, nothing is
        // loaded and no dialog appears.
        if (orderNumber != 0L) {
            callOrderInfoAndStore();
        } else if (StringUtils.isNotBlank(message)) {//주문번호가 없는 경우 전달받은 메시지 표시
            SimpleAlertDialog.singleClick(this, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading after a saved review returns an order whose review id is set, which hides the
        // review prompt.
        if (requestCode == Constants.REQUEST_CODE_REVIEW && resultCode == Activity.RESULT_OK) {
            callOrderInfoAndStore();
        }
    }

    /**
     * Places one labelled marker on the store and centres the camera on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Coordinates are stored as strings and parsed here; a value that is not a number throws
        // NumberFormatException. store is already set, because getMapAsync is only called from
        // setView after store is assigned.
        LatLng storeLoc = new LatLng(Double.parseDouble(store.getAddress().getGpsLat()), Double.parseDouble(store.getAddress().getGpsLng()));

        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setBackground(getResources().getDrawable(R.drawable.marker));
        iconFactory.setTextAppearance(R.style.mapMarkerText);
        iconFactory.setContentPadding(0, 0, 0, 0);

        // The icon is a bitmap of the store name drawn on the marker background, anchored at the
        // generator's anchor point so that point sits on the store position.
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(store.getName()))).position(storeLoc).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        map.addMarker(markerOptions);

        // Zoom level 15, centred on the store.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLoc, 15));
        // 맵 클릭 시 외부 지도 앱으로 해당 위치 열기
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The geo URI is built from the tapped coordinates, not from the store's.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude)));
            }
        });
    }

    /**
     * Opens the review screen for the loaded store and order; the result comes back through
     * onActivityResult under REQUEST_CODE_REVIEW.
     */
    public void goReview(View view) {
        app.writeFirebaseLog("review_write", null);
        startActivityForResult(new Intent(context, ReviewWrite.class).
                putExtra("SEQ", store.getSeq()).putExtra("ORDER_SEQ", orderSeq), Constants.REQUEST_CODE_REVIEW);
    }

    /**
     * Calls the store and tells the server about the call, but only while the store is open.
     */
    public void goCallOrder(View view) {

        // A closed store only gets a message: no call and no payment-call request.
        if (store.getState() != StoreState.OPEN) {
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_store_closed_msg));
        } else {
            app.writeFirebaseLog("call_order", null);
            // The call is attempted first, but the payment-call request below is sent whether or
            // not the CALL_PHONE permission is granted.
            callStore();

            CallPaymentRequest callPaymentRequest = new CallPaymentRequest();

            callPaymentRequest.setStoreId(new StoreId(store.getSeq()));
            // Uses the virtual telephone when it is not empty and the plain telephone otherwise,
            // the same preference getStoreTn applies to the numbers' tn values.
            callPaymentRequest.setTelephone(store.getVtelephone().isEmpty()?store.getTelephone():store.getVtelephone());
            callPaymentCall(callPaymentRequest);
        }
    }

    /**
     * 다시 주문하기 || 주문 접수 취소 하기
     *
     * @param view
     */
    public void goReorderOrCancel(View view) {

        // The button's current text picks the mode. setView shows order_info_button_text4 during
        // the cancel window and the delayed reset restores order_info_button_text3, so any text
        // other than text3 takes the cancel branch.
        if (((Button) view).getText().equals(getString(R.string.order_info_button_text3))) {//다시주문하기*******

            // Reordering opens the store's menu screen, and only while the store is open.
            if (store.getState() == StoreState.OPEN) {

                app.writeFirebaseLog("reorder", null);

                Intent intent = new Intent(this, ShopInfo.class);
                intent.putExtra("SEQ", store.getSeq());
                intent.putExtra("NAME", store.getName());
                startActivity(intent);

            } else {
                SimpleAlertDialog.singleClick(this, getString(R.string.order_info_store_closed_msg));
            }

        } else {//주문접수 취소하기, 2분 이내***********************************************************************

            // Cancelling needs a confirmation, and the request is skipped if the activity is
            // finishing by the time the user confirms.
            SimpleAlertDialog.doubleClick(this, getString(R.string.order_info_cancel_ready_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            if (!isFinishing()) {
                                callCancelOrder();
                            }
                        }
                    }, null);
        }
    }

    /**
     * 주문 취소하기
     *
     * @param view
     */
    public void goRefund(View view) {
        // A new refund request is offered only when none exists. ACCEPT, COMPLETE and REJECT each
        // show their own status message, and any other state does nothing.
        if (refundState == RefundState.NONE) {
            SimpleAlertDialog.doubleClick(this, getString(R.string.order_info_refund_ready_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            if (!isFinishing()) {
                                OrderRefundRequest orderRefundRequest = new OrderRefundRequest();
                                // The request targets the loaded order by orderSeq and carries a
                                // fixed message from the resources.
                                orderRefundRequest.setOrderInfoId(new OrderInfoId(orderSeq));
                                orderRefundRequest.setMessage(getString(R.string.order_info_refund_msg));
                                callRefund(orderRefundRequest);
                            }
                        }
                    }, null);
        } else {
            //상태 값에 따라 다른 메시지
            if (refundState == RefundState.ACCEPT) {
                SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status1_msg));
            } else if (refundState == RefundState.COMPLETE) {
                SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status2_msg));
            } else if (refundState == RefundState.REJECT) {
                SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status3_msg));
            }
        }
    }

    /**
     * 화면 뷰 셋팅
     *
     * @param orderInfoAndStore
     */
    private void setView(OrderInfoAndStore orderInfoAndStore) {
        //가게 정보
        if (orderInfoAndStore != null) {

            // The fields that the handlers and onMapReady read are assigned first; orderNumber is
            // overwritten with the server's value.
            store = orderInfoAndStore.getStore();
            orderInfo = orderInfoAndStore.getOrderInfo();
            orderSeq = orderInfo.getSeq();
            orderNumber = orderInfo.getOrderNumber();

            ((TextView) findViewById(R.id.tv_order_number)).setText(String.valueOf(orderNumber));

            // ACCEPT and DELIVERY share one label. A state outside these five leaves the label as
            // it was.
            OrderState state = orderInfo.getState();
            TextView tvOrderState = (TextView) findViewById(R.id.tv_order_state);

            if (state == OrderState.NEW) {
                tvOrderState.setText(R.string.order_history_text4);
                tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                tvOrderState.setBackgroundResource(R.drawable.label_red_filled);

            } else if (state == OrderState.ACCEPT || state == OrderState.DELIVERY) {
                tvOrderState.setText(R.string.order_history_text10);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                tvOrderState.setBackgroundResource(R.drawable.label_blue);

            } else if (state == OrderState.COMPLETE) {
                tvOrderState.setText(R.string.order_history_text11);
                tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                tvOrderState.setBackgroundResource(R.drawable.label_hint_filled);

            } else if (state == OrderState.REJECT) {
                tvOrderState.setText(R.string.order_history_text8);

                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                tvOrderState.setBackgroundResource(R.drawable.label_error);

            } else if (state == OrderState.CANCEL) {
                tvOrderState.setText(R.string.order_history_text9);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                tvOrderState.setBackgroundResource(R.drawable.label_error);
            }

            ((TextView) findViewById(R.id.tv_name)).setText(orderInfo.getStoreName());
            ((TextView) findViewById(R.id.tv_store_tel)).setText(getStoreTn(orderInfoAndStore.getStore()));
            // A tap on the phone number goes through goCallOrder, so it also checks whether the
            // store is open and sends the payment-call request.
            findViewById(R.id.tv_store_tel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goCallOrder(v);
                }
            });

            String regtime = orderInfo.getRegtime();
            // Server times are parsed in the device's default time zone and locale, then
            // reformatted without seconds.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            Date regDate = null;
            try {
                regDate = sdf1.parse(regtime);
                regtime = sdf2.format(regDate);

            } catch (ParseException e) {
                // On a bad timestamp the time text is blank and regDate falls back to now, so the
                // cancel-window and pickup math below treat the order as just placed.
                regDate = new Date();
                regtime = "";
                Logger.log(Log.ERROR, e.getClass().toString());
            }
            ((TextView) findViewById(R.id.tv_order_time)).setText(regtime);
            ((TextView) findViewById(R.id.tv_memo)).setText(orderInfo.getReceiptor().getMemo());
            ((TextView) findViewById(R.id.tv_address)).setText(store.getAddress().getFullAddress());

            // Whole seconds since registration, truncated by the integer division and then cast to
            // int.
            int elapseSec = (int) ((System.currentTimeMillis() - regDate.getTime()) / 1000);

            // The review prompt shows only for a completed order that has no review yet.
            if (state == OrderState.COMPLETE && orderInfo.getOrderReviewId() == null) {//리뷰 작성하지 않은 경우
                findViewById(R.id.ll_review).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_review).setVisibility(View.GONE);
            }

            // Cancel mode lasts until 120 seconds after regtime. For example, elapseSec 45 shows
            // text4 now and schedules the reset 75 seconds (75000 ms) later. Each load while the
            // window is open posts its reset in place of any reset still pending.
            if (OrderState.NEW == orderInfo.getState() && elapseSec < 120) {//신규 주문 주문 직후 2분 이내일때 주문 취소 가능

                findViewById(R.id.ll_refund_msg).setVisibility(View.VISIBLE);

                btReorder.setText(R.string.order_info_button_text4);

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.ll_refund_msg).setVisibility(View.GONE);
                        btReorder.setText(R.string.order_info_button_text3);
                        btReorder.setEnabled(true);
                    }
                }, (120 - elapseSec) * 1000);
            }
            // Re-enabled on every load, so a disable from an earlier load does not stick.
            btReorder.setEnabled(true);
            // After a successful cancel, refresh reloads the order as CANCEL while the button can
            // still show the cancel text. It stays disabled until the scheduled reset restores the
            // reorder text and enables it.
            if ((state == OrderState.REJECT || state == OrderState.CANCEL) && btReorder.getText().toString().equals(getString(R.string.order_info_button_text4))) {
                btReorder.setEnabled(false);
            }

            // 메뉴
            boolean isOldMenu = true;
            List<OrderInfoItem> items = orderInfo.getItems();

            // The old layout is used only when every item is an old-menu item. One new-style item
            // switches the whole order to the new table, and an empty list keeps the old one.
            for (OrderInfoItem item : items) {
                if (!item.isOldMenu()) {
                    isOldMenu = false;
                    break;
                }
            }

            TableLayout tlOldMenu = (TableLayout) findViewById(R.id.tl_old_menu);
            TableLayout tlNewMenu = (TableLayout) findViewById(R.id.tl_new_menu);

            if (isOldMenu) {//구형 주문 메뉴판

                // Every child past the first two is removed, working from the end so the indices
                // stay valid; this keeps a reload from appending a second copy of the items.
                int tableCount = tlOldMenu.getChildCount();
                if (tableCount > 2) {
                    for (int i = tableCount - 1; i >= 2; --i) {
                        tlOldMenu.removeViewAt(i);
                    }
                }

                // Each item adds a row with its name, count and total price, then a divider.
                for (OrderInfoItem item : items) {
                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.order_info_old_menu_row, null);

                    TextView tvName = (TextView) tableRow.findViewById(R.id.tv_menu_name);
                    TextView tvMenuCount = (TextView) tableRow.findViewById(R.id.tv_menu_count);
                    TextView tvValue = (TextView) tableRow.findViewById(R.id.tv_menu_price);

                    tvName.setText(item.getName());
                    tvMenuCount.setText(String.format(getString(R.string.order_info_text39), String.valueOf(item.getUnitCount())));
                    tvValue.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(item.getTotalPrice()))));

                    tlOldMenu.addView(tableRow);

                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    tlOldMenu.addView(view);
                }

                tlOldMenu.setVisibility(View.VISIBLE);
                tlNewMenu.setVisibility(View.GONE);
            } else {//신규 주문 메뉴판
                // The new table holds only rows built here, so it is cleared completely before
                // rebuilding.
                tlNewMenu.removeAllViews();
                for (OrderInfoItem item : items) {

                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_title, null);

                    TextView tvName = (TextView) tableRow.findViewById(R.id.tv_name);

                    tvName.setText(item.getPlainName());

                    tlNewMenu.addView(tableRow);

                    // Required and optional pairs are flattened into one list, required first, and
                    // each is tagged so its price can be formatted differently below.
                    List<MenuItemOptionPair> menuItemOptionPairs = new ArrayList<>();

                    if (!ObjectUtils.isEmpty(item.getRequired())) {
                        // Each map groups pairs by key; every key of every map is walked in the
                        // maps' own iteration order.
                        for (Map<String, List<MenuItemOptionPair>> map : item.getRequired().getPairs()) {

                            for (String key : map.keySet()) {

                                for (MenuItemOptionPair menuItemOptionPair : map.get(key)) {
                                    menuItemOptionPair.setRequired(true);
                                    menuItemOptionPairs.add(menuItemOptionPair);
                                }
                            }
                        }
                    }

                    if (!ObjectUtils.isEmpty(item.getOptional())) {
                        for (Map<String, List<MenuItemOptionPair>> map : item.getOptional().getPairs()) {

                            for (String key : map.keySet()) {

                                for (MenuItemOptionPair menuItemOptionPair : map.get(key)) {
                                    menuItemOptionPair.setRequired(false);
                                    menuItemOptionPairs.add(menuItemOptionPair);
                                }
                            }
                        }
                    }

                    // The first detail row under the title shows the item's menu price.
                    TableRow tableRow1 = (TableRow) LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                    TextView tvName1 = (TextView) tableRow1.findViewById(R.id.tv_name);
                    TextView tvValue1 = (TextView) tableRow1.findViewById(R.id.tv_value);

                    tvName1.setText(getString(R.string.menu_add_price));
                    tvValue1.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(item.getMenuPrice()))));

                    tlNewMenu.addView(tableRow1);

                    for (MenuItemOptionPair menuItemOptionPair : menuItemOptionPairs) {
                        TableRow tableRow2 = (TableRow) LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                        TextView tvName2 = (TextView) tableRow2.findViewById(R.id.tv_name);
                        TextView tvValue2 = (TextView) tableRow2.findViewById(R.id.tv_value);

                        tvName2.setText(menuItemOptionPair.getName());
                        tvValue2.setText(String.valueOf(menuItemOptionPair.getPrice()));

                        // A required option shows a plain won amount and an optional one uses the
                        // plus_won form.
                        tvValue2.setText(menuItemOptionPair.isRequired() ? String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice()))) : String.format(context.getString(R.string.plus_won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice()))));

                        tlNewMenu.addView(tableRow2);
                    }

                    // The last detail row shows the unit count and is followed by a padded
                    // divider.
                    TableRow tableRow2 = (TableRow) LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                    TextView tvName2 = (TextView) tableRow2.findViewById(R.id.tv_name);
                    TextView tvValue2 = (TextView) tableRow2.findViewById(R.id.tv_value);

                    tvName2.setText(getString(R.string.menu_add_amount));
                    tvValue2.setText(String.format(context.getString(R.string.order_info_unit_count), NumberFormat.getNumberFormat(String.valueOf(item.getUnitCount()))));

                    tlNewMenu.addView(tableRow2);

                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    view.setPadding(0, 20, 0, 0);
                    tlNewMenu.addView(view);

                }
                tlOldMenu.setVisibility(View.GONE);
                tlNewMenu.setVisibility(View.VISIBLE);
            }
            // 결제
            PaymentInfo paymentInfo = orderInfo.getPaymentInfo();

            int discountPrice = paymentInfo.getDiscountPrice();
            int takeoutDiscountPrice = paymentInfo.getTakeoutDiscountPrice();
            int couponDiscountPrice = paymentInfo.getCouponDiscountPrice();
            int usePoint = paymentInfo.getUsePoint();

            // Pickup time is registration time plus takeoutAfterMinute, and passingTime is the
            // whole minutes from pickup to now, negative before pickup. For example, registered at
            // 12:00 with 20 minutes and now 12:05 gives -15, shown as 15 with text47, while 12:30
            // gives 10 with text48. The division truncates toward zero, so 30 seconds before
            // pickup gives 0 and still picks text47.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(regDate);
            calendar.add(Calendar.MINUTE, paymentInfo.getTakeoutAfterMinute());
            Date pickupDate = calendar.getTime();
            long passingTime = (System.currentTimeMillis() - pickupDate.getTime()) / (60 * 1000);
            String passingTimeString = String.format(getString(R.string.order_info_text46), Math.abs(passingTime));
            String passingString = String.format(getString((passingTime <= 0) ? R.string.order_info_text47 : R.string.order_info_text48), passingTimeString);

            // Finished states replace the countdown: COMPLETE shows the pickup time, and REJECT
            // and CANCEL each show a fixed text.
            if (state == OrderState.COMPLETE) {
                passingString = sdf2.format(pickupDate);
            } else if (state == OrderState.REJECT) {
                passingString = getString(R.string.order_info_text9);
            } else if (state == OrderState.CANCEL) {
                passingString = getString(R.string.order_info_text10);
            }

            ((TextView) findViewById(R.id.tv_passing_time)).setText(passingString);

            ((TextView) findViewById(R.id.tv_total_price)).setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getTotalPrice()))));

            // Each discount row is made visible only when its amount is positive.
            if (discountPrice > 0) {
                findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_discount_price)).setText(String.format(getString(R.string.order_info_text37), NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
            }
            if (takeoutDiscountPrice > 0) {
                findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_takeout_discount)).setText(String.format(getString(R.string.order_info_text37), NumberFormat.getNumberFormat(String.valueOf(takeoutDiscountPrice))));

            }
            if (couponDiscountPrice > 0) {
                findViewById(R.id.tableRow3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_coupon_discount_price)).setText(String.format(getString(R.string.order_info_text37), NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
            }
            // Point usage and saved points hide their rows when the amount is zero or less.
            if (usePoint > 0) {
                ((TextView) findViewById(R.id.tv_use_point)).setText(String.format(getString(R.string.order_info_text37), NumberFormat.getNumberFormat(String.valueOf(usePoint))));
            } else {
                findViewById(R.id.tr_use_point).setVisibility(View.GONE);
            }

            PaymentType paymentType = paymentInfo.getPayType();
            // Payment types are grouped into cash, card, mobile, point and on-site card labels;
            // any other type leaves the text empty.
            String paymentTypeString = "";
            if (paymentType == PaymentType.CASH) {
                paymentTypeString = getString(R.string.order_info_text32);
            } else if (paymentType == PaymentType.SMARTRO_CARD || paymentType == PaymentType.MCASH_CARD || paymentType == PaymentType.U_CARD) {
                paymentTypeString = getString(R.string.order_info_text31);
            } else if (paymentType == PaymentType.SMARTRO_MOBILE || paymentType == PaymentType.MCASH_MOBILE || paymentType == PaymentType.U_MOBILE) {
                paymentTypeString = getString(R.string.order_info_text30);
            } else if (paymentType == PaymentType.POINT) {
                paymentTypeString = getString(R.string.order_info_text34);
            } else if (paymentType == PaymentType.PLACE_CARD || paymentType == PaymentType.PAYNOW_CARD) {
                paymentTypeString = getString(R.string.order_info_text33);
            }
            ((TextView) findViewById(R.id.tv_payment_type)).setText(paymentTypeString);
            ((TextView) findViewById(R.id.tv_payment_price)).setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getPaymentPrice()))));

            if (paymentInfo.getSavePoint() > 0) {
                ((TextView) findViewById(R.id.tv_save_point)).setText(String.format(getString(R.string.order_info_text38), NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getSavePoint()))));
            } else {
                findViewById(R.id.tr_save_point).setVisibility(View.GONE);
            }

            // 구글 맵
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // The map is requested on every load, and onMapReady then reads the store assigned
            // above.
            mapFragment.getMapAsync(this);

            // Kept in a field for goRefund as well as for the label below.
            refundState = orderInfo.getRefundInfo().getState();

            TextView tvRefundState = (TextView) findViewById(R.id.tv_refund_state);

            // The refund button appears only for the online card, mobile and point payment types,
            // only once the order has left NEW, and only within 24 hours of registration as
            // isRefund checks.
            if (paymentType == PaymentType.SMARTRO_CARD || paymentType == PaymentType.SMARTRO_MOBILE || paymentType == PaymentType.MCASH_CARD || paymentType == PaymentType.U_CARD || paymentType == PaymentType.MCASH_MOBILE || paymentType == PaymentType.U_MOBILE || paymentType == PaymentType.POINT) {
                if ((state == OrderState.ACCEPT || state == OrderState.DELIVERY || state == OrderState.COMPLETE || state == OrderState.REJECT || state == OrderState.CANCEL) && isRefund()) {
                    btRefund.setVisibility(View.VISIBLE);
                } else {
                    btRefund.setVisibility(View.GONE);
                }
            } else {
                btRefund.setVisibility(View.GONE);
            }

            // NONE hides the refund label; ACCEPT, COMPLETE and REJECT each get their own text,
            // colour and background.
            if (refundState == RefundState.NONE) {
                tvRefundState.setVisibility(View.GONE);
            } else {
                if (refundState == RefundState.ACCEPT) {

                    tvRefundState.setText(R.string.order_info_text49);

                    tvRefundState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                    tvRefundState.setBackgroundResource(R.drawable.label_blue);
                    tvRefundState.setVisibility(View.VISIBLE);

                } else if (refundState == RefundState.COMPLETE) {

                    tvRefundState.setText(R.string.order_info_text50);

                    tvRefundState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    tvRefundState.setBackgroundResource(R.drawable.label_hint_filled);
                    tvRefundState.setVisibility(View.VISIBLE);

                } else if (refundState == RefundState.REJECT) {

                    tvRefundState.setText(R.string.order_info_text51);

                    tvRefundState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                    tvRefundState.setBackgroundResource(R.drawable.label_error);
                    tvRefundState.setVisibility(View.VISIBLE);

                }
            }
            // The root view is shown only after every part has been filled.
            findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
        }
    }

    //주문 후 24시간 이내인지 확인
    private boolean isRefund() {
        // Parses regtime again and returns true while now is before registration plus 86,400,000
        // ms, a product that fits in an int.
        boolean ret = false;
        String regtime = orderInfo.getRegtime();

        Date regDate = null;
        Date limitDate = new Date();
        Date nowDate = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        try {
            regDate = sdf.parse(regtime);
            limitDate.setTime(regDate.getTime() + (1000 * 60 * 60 * 24));
            if (limitDate.after(nowDate)) {
                ret = true;
            }
        } catch (ParseException e) {
            // 날짜 파싱 실패 시 환불 불가
        }
        return ret;
    }

    /**
     * Dials the store directly, and does nothing when the activity is finishing.
     */
    private void callStore() {
        if (!isFinishing()) {
            // Without the CALL_PHONE permission nothing happens here, and no permission request is
            // made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                //전화 걸기
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getStoreTn(store))));
            }
        }
    }

    private String getStoreTn(Store store) {
        // Picks the virtual number's tn unless it is empty, otherwise the store telephone's tn;
        // both the phone label and callStore use it.
        return ObjectUtils.isEmpty(store.getVtelephone().getTn()) ? store.getTelephone().getTn() : store.getVtelephone().getTn();
    }

    //해당 주문을 취소 (단 접수대기 상태에서 2분 이내일경우만 가능)
    private void callCancelOrder() {
        // Progress is dismissed in both callbacks, whether the request fails with an HTTP error or
        // on the network.
        showProgress();

        OrderCancelRequest orderCancelRequest = new OrderCancelRequest(new OrderInfoId(orderSeq));

        Call<ApiResult<Boolean>> resultCall = orderInfoService.cancel(orderCancelRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // A successful HTTP response passes the server's Boolean on, and
                    // resultCancelOrder ignores a null result.
                    resultCancelOrder(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_connect_error_message));
            }
        });

    }

    private void resultCancelOrder(Boolean success) {
        // A null result shows nothing and changes nothing.
        if (success != null) {
            if (success) {
                app.writeFirebaseLog("order_cancel", null);

                // Both buttons refresh the order, and the first also places a call to the store.
                SimpleAlertDialog.doubleClick(OrderInfomationTakeout.this, getString(R.string.order_info_order_cancel_title), getString(R.string.order_info_order_cancel_msg), getString(R.string.order_info_order_cancel_btn), getString(R.string.event_popup_btn1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                DialogDismisser.dismiss(dialog);
                                refresh();
                                callStore();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                DialogDismisser.dismiss(dialog);
                                refresh();
                            }
                        });
            } else {
                // On a refused cancel the order is reloaded so the screen matches the server
                // state, and then the failure is shown.
                callOrderInfoAndStore();
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.order_info_cancel_fail));
            }
        }
    }

    /**
     * Loads the order and its store, and is the only path into setView.
     */
    private void callOrderInfoAndStore() {
        showProgress();

        // Looks the order up by order number, not by orderSeq; the reply carries both the order
        // and its store.
        Call<ApiResult<OrderInfoAndStore>> resultCall = orderInfoService.findOneByOrderNumber(orderNumber);

        resultCall.enqueue(new Callback<ApiResult<OrderInfoAndStore>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderInfoAndStore>> call, Response<ApiResult<OrderInfoAndStore>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // setView ignores a null payload, so in that case the screen stays as it was.
                    setView(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderInfoAndStore>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_connect_error_message));
            }
        });

    }

    /**
     * Reports the store call to the server with the store id and the chosen telephone.
     */
    private void callPaymentCall(CallPaymentRequest callPaymentRequest) {
        showProgress();

        Call<ApiResult<Boolean>> resultCall = paymentService.payCall(callPaymentRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultPaymentCall(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultPaymentCall(Boolean isSuccess) {
        if (isSuccess != null) {
            if (isSuccess) {
                // Only a true result raises the three refresh flags; false or null changes nothing
                // and shows no message.
                editor.putBoolean("REFRESH_MYCGB", true);
                editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
                editor.putBoolean("REFRESH_HISTORY_CALL", true);
                editor.apply();
            }
        }
    }

    /**
     * Sends the refund request with the same progress and error handling as the cancel call.
     */
    private void callRefund(OrderRefundRequest orderRefundRequest) {
        showProgress();

        Call<ApiResult<Boolean>> resultCall = orderInfoService.refund(orderRefundRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultRefund(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultRefund(Boolean refundSuccess) {
        if (refundSuccess != null) {
            if (refundSuccess) {
                // Success offers the same two choices as a cancel: refresh and call the store, or
                // just refresh.
                SimpleAlertDialog.doubleClickTimeOver(OrderInfomationTakeout.this, getString(R.string.order_info_refund_success_msg), getString(R.string.order_info_time_over_msg), getString(R.string.order_info_order_cancel_btn), getString(R.string.event_popup_btn1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                DialogDismisser.dismiss(dialog);
                                refresh();
                                callStore();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                DialogDismisser.dismiss(dialog);
                                refresh();
                            }
                        });

            } else {
                // A false result shows the failure, and null shows nothing.
                SimpleAlertDialog.singleClick(OrderInfomationTakeout.this, getString(R.string.order_info_refund_failed_msg));
            }
        }
    }

    private void refresh() {
        // Raises two refresh flags with apply() before reloading this order, so the flags are
        // written even if the reload fails.
        editor.putBoolean("REFRESH_HISTORY_APP", true);
        editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
        editor.apply();

        callOrderInfoAndStore();
    }
}
