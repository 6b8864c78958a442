/*
 * Shows the details of one order and lets the user act on it: cancel, reorder, refund, review or
 * phone the store. onCreate and onNewIntent set orderNumber and call init, which builds the
 * network services and starts callOrderInfoAndStore. Its successful response goes to setView,
 * which fills every view and stores store, orderInfo, orderSeq and refundState; the button
 * handlers read those fields later, so they need a finished load first. Cancel and refund
 * successes end in refresh, which sets preference flags and loads the order again. A Handler timer
 * switches the cancel button back to reorder when the 120 second window ends.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.Manifest;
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
import com.mivolia.chulgabang.entity.order.Receiptor;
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
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.ReviewWrite;
import com.mivolia.chulgabang.main.home.ShopInfo;
import com.mivolia.chulgabang.network.service.OrderInfoService;
import com.mivolia.chulgabang.network.service.PaymentService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for a single order. Its public go* methods take a View, the shape of a click handler;
 * setView wires tv_store_tel to goCallOrder. Server calls run through Retrofit enqueue, and each
 * call shows a progress indicator that both callbacks dismiss.
 */
public class OrderInfomation extends BaseAppCompatActivity {

    /**
     * Text from the launching intent, shown in a dialog only when no order number is given. It is
     * not written to the saved state, so after recreation it stays null.
     */
    private String message;
    /**
     * Key used to load the order; 0 means no order was given. setView replaces it with the number
     * the server returns.
     */
    private long orderNumber;
    /**
     * Server sequence id of the loaded order, set by setView and sent with review, cancel and
     * refund requests. It is 0 until the first load completes.
     */
    private long orderSeq;
    /**
     * Store of the loaded order, set by setView. goReview, goCallOrder, goReorderOrCancel and
     * callStore dereference it, so they need a finished load.
     */
    private Store store;

    private OrderInfoService orderInfoService;
    private PaymentService paymentService;


    /**
     * Latest loaded order; isRefund reads its registration time.
     */
    private OrderInfo orderInfo;
    /**
     * Serves as both the reorder and the cancel button; goReorderOrCancel picks its action by
     * comparing the button's current text.
     */
    private Button btReorder;


    private Button refundButton;

    /**
     * Refund state from the last load, used by goRefund to choose its dialog. It is null before
     * the first load, and then goRefund matches no branch and does nothing.
     */
    private RefundState refundState;

    /**
     * Created with the activity, so it posts to that thread's looper; setView uses it to end the
     * cancel window on time.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);

        // Restored state holds only the order number, so message is read only on a fresh start.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            // Falls back to 0 when the extra is missing, which init treats as "no order to load".
            orderNumber = intent.getLongExtra("NUMBER", 0);
            message = intent.getStringExtra("MESSAGE");
        } else {
            orderNumber = savedInstanceState.getLong("orderNumber");
        }

        init();
    }

    /**
     * Handles a new intent delivered to the running instance. The root is hidden so the previous
     * order is not visible; only setView shows it again, at the end of a successful load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // If the new intent carries no order number, no load follows and the root stays
            // hidden.
            findViewById(R.id.ll_root).setVisibility(View.GONE);
            orderNumber = intent.getLongExtra("NUMBER", 0);
            message = intent.getStringExtra("MESSAGE");
            init();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the order number survives recreation; everything else is loaded again from the
        // server.
        outState.putLong("orderNumber", orderNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.order_info_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both services come from the app's shared Retrofit instance; each init call creates them
        // again.
        orderInfoService = app.getRetrofit().create(OrderInfoService.class);
        paymentService = app.getRetrofit().create(PaymentService.class);

        btReorder = findViewById(R.id.bt_reorder);

        refundButton = findViewById(R.id.bt_refund);


        // A nonzero number wins; the message dialog appears only when there is no order to load.
        if(orderNumber != 0) {
            callOrderInfoAndStore();
        } else if(StringUtils.isNotBlank(message)) {
             SimpleAlertDialog.singleClick(OrderInfomation.this, message, new DialogInterface.OnClickListener() {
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

        // A review saved with RESULT_OK triggers a reload, so orderReviewId is filled and setView
        // hides the review section.
        if(requestCode == Constants.REQUEST_CODE_REVIEW && resultCode == RESULT_OK) {
            callOrderInfoAndStore();
        }
    }

    public void goReview(View v) {
        // Opens the review screen with the store seq and the order seq; the result returns to
        // onActivityResult under REQUEST_CODE_REVIEW.
        app.writeFirebaseLog("review_write", null);

        Intent intent = new Intent(context, ReviewWrite.class);
        intent.putExtra("SEQ", store.getSeq());
        intent.putExtra("ORDER_SEQ", orderSeq);

        startActivityForResult(intent, Constants.REQUEST_CODE_REVIEW);
    }

    public void goCallOrder(View v) {
        // Only an OPEN store can be called; any other state shows the closed message and does
        // nothing else.
        if(store.getState() != StoreState.OPEN) {
            SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.order_info_store_closed_msg));
        } else {
            app.writeFirebaseLog("call_order", null);

            // The phone call starts before the server request and does not depend on its result.
            // If CALL_PHONE is not granted, callStore does nothing, but the request below is still
            // sent.
            callStore();

            CallPaymentRequest callPaymentRequest = new CallPaymentRequest();
            callPaymentRequest.setStoreId(new StoreId(store.getSeq()));
            // Sends the virtual telephone unless its isEmpty reports empty, in which case the
            // regular telephone object is sent instead.
            callPaymentRequest.setTelephone(store.getVtelephone().isEmpty() ? store.getTelephone() : store.getVtelephone());

            callPaymentCall(callPaymentRequest);
        }
    }


    public void goReorderOrCancel(View v) {
        // Text equal to the reorder label means reorder; any other text, such as the cancel label
        // set by setView, leads to the cancel confirmation.
        if(((Button)v).getText().equals(getString(R.string.order_info_button_text3))) {
            app.writeFirebaseLog("reorder", null);
            // Reordering opens the store's shop screen with its seq and name, but only while the
            // store is OPEN.
            if(store.getState() == StoreState.OPEN) {
                Intent intent = new Intent(this, ShopInfo.class);
                intent.putExtra("SEQ", store.getSeq());
                intent.putExtra("NAME", store.getName());
                startActivity(intent);
            } else {
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.order_info_store_closed_msg));
            }
        } else {
            SimpleAlertDialog.doubleClick(OrderInfomation.this, getString(R.string.order_info_cancel_ready_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            // Skips the request when the activity is already closing, so no
                            // network call or dialog starts after the user has left.
                            if(!isFinishing()) {
                                // The cancel request carries only the order seq from the last
                                // load.
                                callCancelOrder(new OrderCancelRequest(new OrderInfoId(orderSeq)));
                            }
                        }
                    }, null);
        }
    }

    public void goRefund(View v) {
        // With no refund yet, the user confirms and a request is sent with a fixed message.
        // ACCEPT, COMPLETE and REJECT each show a status message instead, so a second request
        // can't be made once the server has recorded one.
        if(refundState == RefundState.NONE) {
            SimpleAlertDialog.doubleClick(OrderInfomation.this, getString(R.string.order_info_refund_ready_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                            if(!isFinishing()) {
                                OrderRefundRequest orderRefundRequest = new OrderRefundRequest();
                                orderRefundRequest.setOrderInfoId(new OrderInfoId(orderSeq));
                                orderRefundRequest.setMessage(getString(R.string.order_info_refund_msg));
                                callRefund(orderRefundRequest);
                            }
                        }
                    }, null);
        } else if (refundState == RefundState.ACCEPT) {
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status1_msg));
        } else if (refundState == RefundState.COMPLETE) {
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status2_msg));
        } else if (refundState == RefundState.REJECT) {
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_refund_status3_msg));
        }
    }

    /**
     * Fills the screen from one server response. A null response changes nothing, and the root
     * keeps whatever visibility it had. Sections are filled in order: header and state label,
     * store, order time, review, cancel window, receiver, items, payment, then refund.
     */
    private void setView(OrderInfoAndStore orderInfoAndStore) {

        if(orderInfoAndStore != null) {

            store = orderInfoAndStore.getStore();
            orderInfo = orderInfoAndStore.getOrderInfo();

            // These server values replace the ones from the intent, so later requests and saved
            // state use them.
            orderSeq = orderInfo.getSeq();
            orderNumber = orderInfo.getOrderNumber();

            ((TextView)findViewById(R.id.tv_order_number)).setText(String.valueOf(orderNumber));

            OrderState state = orderInfo.getState();
            TextView tvOrderState = findViewById(R.id.tv_order_state);

            // Each order state maps to a label text, colour and background; a state outside these
            // six leaves the label as it was.
            if(state == OrderState.NEW) {
                tvOrderState.setText(R.string.order_history_text4);
                tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                tvOrderState.setBackgroundResource(R.drawable.label_red_filled);
            } else if(state == OrderState.ACCEPT) {
                tvOrderState.setText(R.string.order_history_text5);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                tvOrderState.setBackgroundResource(R.drawable.label_blue);
            } else if(state == OrderState.DELIVERY) {
                tvOrderState.setText(R.string.order_history_text6);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.colorAccentBlue));
                tvOrderState.setBackgroundResource(R.drawable.label_blue);
            } else if(state == OrderState.COMPLETE) {
                tvOrderState.setText(R.string.order_history_text7);
                tvOrderState.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                tvOrderState.setBackgroundResource(R.drawable.label_hint_filled);
            } else if(state == OrderState.REJECT) {
                tvOrderState.setText(R.string.order_history_text8);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                tvOrderState.setBackgroundResource(R.drawable.label_error);
            } else if(state == OrderState.CANCEL) {
                tvOrderState.setText(R.string.order_history_text9);
                tvOrderState.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                tvOrderState.setBackgroundResource(R.drawable.label_error);
            }

            ((TextView)findViewById(R.id.tv_name)).setText(orderInfo.getStoreName());
            ((TextView)findViewById(R.id.tv_store_tel)).setText(getStoreTn(orderInfoAndStore.getStore()));
            // Tapping the store number runs the same open check, call and server request as
            // goCallOrder.
            findViewById(R.id.tv_store_tel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   goCallOrder(v);
                }
            });

            String regtime = orderInfo.getRegtime();
            // The order time is read as local time in the form yyyy-MM-dd'T'HH:mm:ss and shown in
            // the form yyyy-MM-dd HH:mm, so the seconds are dropped.
            SimpleDateFormat iso = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat timeYmd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // If parsing fails, regDate stays at the current time, the shown time is blank, and
            // the elapsed time below comes out as about zero.
            Date regDate = new Date();
            try {
                regDate = iso.parse(regtime);
                regtime = timeYmd.format(regDate);
            } catch (ParseException e) {
                regtime = "";
                Logger.log(Log.ERROR, e.getClass().toString());
            }

            ((TextView)findViewById(R.id.tv_order_time)).setText(regtime);

            Date currentDate = new Date(System.currentTimeMillis());

            // Elapsed whole seconds since the order; for example, 150500 ms gives 150, which is
            // past the 120 second window.
            long diffTime = (currentDate.getTime() - regDate.getTime()) / 1000;

            int elapseSec = (int) diffTime;

            // Review entry appears only for a completed order that has no review yet.
            if(state == OrderState.COMPLETE && orderInfo.getOrderReviewId() == null) {
                findViewById(R.id.ll_review).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_review).setVisibility(View.GONE);
            }

            // A new order can be cancelled within 120 seconds; afterwards the button switches to reorder
            if(OrderState.NEW == orderInfo.getState() && elapseSec < 120) {
                // The refund notice and the cancel label are shown together and hidden together by
                // the timer.
                findViewById(R.id.ll_refund_msg).setVisibility(View.VISIBLE);
                btReorder.setText(R.string.order_info_button_text4);

                // Switches the button back to reorder when the window ends, in place of any switch
                // an earlier load left pending. Example: 90 s elapsed gives a delay of
                // (120 - 90) * 1000 = 30000 ms.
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

            // The button is enabled on every load, then disabled again below in one case.
            btReorder.setEnabled(true);

            // For a rejected or cancelled order still showing the cancel label, the button is
            // disabled. For example, after a cancel and refresh the state is CANCEL, but the label
            // from the earlier load remains, so the button stays disabled until the timer switches
            // it to reorder and enables it.
            if(state == OrderState.REJECT || state == OrderState.CANCEL) {
                if(btReorder.getText().toString().equals(getString(R.string.order_info_button_text4))) {
                    btReorder.setEnabled(false);
                }
            }


            Receiptor receiptor = orderInfo.getReceiptor();
            // A missing post leaves the address view unchanged; the cellphone is written
            // unconditionally.
            Post post = receiptor.getPost();

            ((TextView)findViewById(R.id.tv_cell_phone)).setText(receiptor.getCellphone().toString());

            if(post != null) {
                ((TextView)findViewById(R.id.tv_address)).setText(post.getFullLegacyAddress());
            }
            ((TextView)findViewById(R.id.tv_memo)).setText(receiptor.getMemo());


            List<OrderInfoItem> items = orderInfo.getItems();

            // The old table is used only when every item is an old menu item; an empty item list
            // also counts as old.
            boolean isOldMenu = true;

            for(OrderInfoItem item : items) {
                if(!item.isOldMenu()) {
                    isOldMenu = false;
                    break;
                }
            }

            TableLayout tlOldMenu = findViewById(R.id.tl_old_menu);

            TableLayout tlNewMenu = findViewById(R.id.tl_new_menu);


            if(isOldMenu) {
                TableRow tableRow;
                // The first two children of the old table are fixed rows; only rows added after
                // them are removed. For example, 8 children removes indices 7 down to 2, leaving
                // 2.
                int tableCount = tlOldMenu.getChildCount();

                // Keep the first two header rows, drop rows from a previous load
                if(tableCount > 2) {
                    // Removal runs from the end so the remaining indices don't shift during the
                    // loop.
                    for(int i=tableCount-1; i>=2; i--) {
                        tlOldMenu.removeViewAt(i);
                    }
                }

                for(OrderInfoItem item : items) {

                    // Each item adds one row, with name, unit count and total price, followed by a
                    // divider.
                    tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.order_info_old_menu_row, null);
                    TextView tvName = tableRow.findViewById(R.id.tv_menu_name);
                    TextView tvMenuCount = tableRow.findViewById(R.id.tv_menu_count);
                    TextView tvValue = tableRow.findViewById(R.id.tv_menu_price);

                    tvName.setText(item.getName());
                    tvMenuCount.setText(String.format(getString(R.string.order_info_text39), String.valueOf(item.getUnitCount())));
                    tvValue.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(item.getTotalPrice()))));

                    tlOldMenu.addView(tableRow);
                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    tlOldMenu.addView(view);
                }
                tlOldMenu.setVisibility(View.VISIBLE);
                tlNewMenu.setVisibility(View.GONE);

            } else {

                TableRow tableRow;
                // The new table has no fixed rows, so it is cleared completely before it is
                // rebuilt.
                tlNewMenu.removeAllViews();

                for(OrderInfoItem item : items) {
                    View view;

                    // Each item adds a title row, a base price row, one row per option, a quantity
                    // row and a divider, in that order.
                    tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_title, null);

                    TextView tvName = tableRow.findViewById(R.id.tv_name);
                    tvName.setText(item.getPlainName());

                    tlNewMenu.addView(tableRow);


                    List<MenuItemOptionPair> menuItemOptionPairs = new ArrayList<>();

                    // Collect required and optional options, marking each with its kind
                    if(!ObjectUtils.isEmpty(item.getRequired())) {
                        for (Map<String, List<MenuItemOptionPair>> map : item.getRequired().getPairs()) {
                            for (String key : map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair : map.get(key)) {
                                    // setRequired changes the item's own option objects; the flag
                                    // decides the price format used below.
                                    menuItemOptionPair.setRequired(true);
                                    menuItemOptionPairs.add(menuItemOptionPair);
                                }
                            }
                        }
                    }
                    if(!ObjectUtils.isEmpty(item.getOptional())) {
                        for (Map<String, List<MenuItemOptionPair>> map : item.getOptional().getPairs()) {
                            for (String key : map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair : map.get(key)) {
                                    menuItemOptionPair.setRequired(false);
                                    menuItemOptionPairs.add(menuItemOptionPair);
                                }
                            }
                        }
                    }

                    tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                    TextView priceName = tableRow.findViewById(R.id.tv_name);
                    TextView tvValue = tableRow.findViewById(R.id.tv_value);

                    priceName.setText(getString(R.string.menu_add_price));
                    tvValue.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(item.getMenuPrice()))));

                    tlNewMenu.addView(tableRow);

                    for (MenuItemOptionPair menuItemOptionPair : menuItemOptionPairs) {
                        tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                        TextView optionName = tableRow.findViewById(R.id.tv_name);
                        TextView optionValue = tableRow.findViewById(R.id.tv_value);

                        optionName.setText(menuItemOptionPair.getName());
                        // The plain price set here is replaced at once by the formatted price on
                        // the next statement.
                        optionValue.setText(String.valueOf(menuItemOptionPair.getPrice()));
                        // Required options are shown with the won format, optional ones with
                        // plus_won, as an added price.
                        optionValue.setText(menuItemOptionPair.isRequired() ?
                                String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice()))) :
                                String.format(context.getString(R.string.plus_won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice())))
                        );

                        tlNewMenu.addView(tableRow);
                    }

                    tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.order_info_new_menu_row, null);

                    TextView amountName = tableRow.findViewById(R.id.tv_name);
                    TextView amountValue = tableRow.findViewById(R.id.tv_value);

                    amountName.setText(getString(R.string.menu_add_amount));
                    amountValue.setText(String.format(context.getString(R.string.order_info_unit_count), NumberFormat.getNumberFormat(String.valueOf(item.getUnitCount()))));

                    tlNewMenu.addView(tableRow);

                    view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    // The divider gets 20 px of top padding to separate one item block from the
                    // next.
                    view.setPadding(0, 20, 0, 0);
                    tlNewMenu.addView(view);
                }

                tlOldMenu.setVisibility(View.GONE);
                tlNewMenu.setVisibility(View.VISIBLE);
            }



            // Payment figures for the summary. The total shown excludes the extra delivery price,
            // which has its own row; for example, a total of 15000 with 2000 extra shows 13000 and
            // a delivery row of 2000.
            PaymentInfo paymentInfo = orderInfo.getPaymentInfo();

            int extraDelvPrice = paymentInfo.getExtraDelvPrice();
            int discountPrice = paymentInfo.getDiscountPrice();
            int couponDiscountPrice = paymentInfo.getCouponDiscountPrice();
            int usePoint = paymentInfo.getUsePoint();


            ((TextView)findViewById(R.id.tv_total_price)).setText(String.format(getString(R.string.won),
                    NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getTotalPrice() - extraDelvPrice))));

            // The delivery, discount and coupon rows are only ever made visible here, never
            // hidden.
            if(extraDelvPrice > 0) {
                findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_delivery_price)).setText(String.format(getString(R.string.won),
                        NumberFormat.getNumberFormat(String.valueOf(extraDelvPrice))));
            }

            if(discountPrice > 0) {
                findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_discount_price)).setText(String.format(getString(R.string.order_info_text37),
                        NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
            }

            if(couponDiscountPrice > 0) {
                findViewById(R.id.tableRow3).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_coupon_discount_price)).setText(String.format(getString(R.string.order_info_text37),
                        NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
            }

            // The point row is hidden when no points were used.
            if(usePoint > 0) {
                ((TextView)findViewById(R.id.tv_use_point)).setText(String.format(getString(R.string.order_info_text37),
                        NumberFormat.getNumberFormat(String.valueOf(usePoint))));
            } else {
                findViewById(R.id.tr_use_point).setVisibility(View.GONE);
            }

            // Payment types fall into five groups, each with its own label; a type outside them
            // shows an empty string.
            PaymentType paymentType = paymentInfo.getPayType();

            String paymentTypeString = "";

            if(paymentType == PaymentType.CASH) {
                paymentTypeString = getString(R.string.order_info_text32);
            } else if(paymentType == PaymentType.SMARTRO_CARD || paymentType == PaymentType.MCASH_CARD || paymentType == PaymentType.U_CARD) {
                paymentTypeString = getString(R.string.order_info_text31);
            } else if(paymentType == PaymentType.SMARTRO_MOBILE || paymentType == PaymentType.MCASH_MOBILE || paymentType == PaymentType.U_MOBILE) {
                paymentTypeString = getString(R.string.order_info_text30);
            } else if(paymentType == PaymentType.POINT) {
                paymentTypeString = getString(R.string.order_info_text34);
            } else if(paymentType == PaymentType.PLACE_CARD || paymentType == PaymentType.PAYNOW_CARD) {
                paymentTypeString = getString(R.string.order_info_text33);
            }

            ((TextView)findViewById(R.id.tv_payment_type)).setText(paymentTypeString);
            ((TextView)findViewById(R.id.tv_payment_price)).setText(String.format(getString(R.string.won),
                    NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getPaymentPrice()))));
            // The saved points row is hidden when no points were earned.
            if(paymentInfo.getSavePoint() > 0) {
                ((TextView)findViewById(R.id.tv_save_point)).setText(String.format(getString(R.string.order_info_text38),
                        NumberFormat.getNumberFormat(String.valueOf(paymentInfo.getSavePoint()))));
            } else {
                findViewById(R.id.tr_save_point).setVisibility(View.GONE);
            }

            refundState = orderInfo.getRefundInfo().getState();

            TextView tvRefundState = findViewById(R.id.tv_refund_state);
            // Refund is offered only for online payments and points
            if(paymentType != PaymentType.SMARTRO_CARD && paymentType != PaymentType.SMARTRO_MOBILE
                    && paymentType != PaymentType.MCASH_CARD && paymentType != PaymentType.U_CARD && paymentType != PaymentType.MCASH_MOBILE && paymentType != PaymentType.U_MOBILE && paymentType != PaymentType.POINT) {
                // Cash and pay-at-place types never show a refund button.
                refundButton.setVisibility(View.GONE);
            } else {
                // For an online or point payment, the button shows only after the order has left
                // NEW and while isRefund reports it is within 24 hours; a NEW order is handled by
                // the cancel button instead.
                if ((state == OrderState.ACCEPT || state == OrderState.DELIVERY || state == OrderState.COMPLETE || state == OrderState.REJECT || state == OrderState.CANCEL) && isRefund()) {
                    refundButton.setVisibility(View.VISIBLE);
                } else {
                    refundButton.setVisibility(View.GONE);
                }
            }

            // Each refund state sets its own label; NONE hides it, and any other value leaves it
            // unchanged.
            if(refundState == RefundState.NONE) {
                tvRefundState.setVisibility(View.GONE);
            } else if (refundState == RefundState.ACCEPT) {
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

            // The root is shown only after every section is filled, which undoes the hiding done
            // in onNewIntent.
            findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
        }
    }

    /**
     Refund is possible within 24 hours of the order time.
     **/
    private boolean isRefund() {
        // Starts as false, so a time that can't be parsed counts as not refundable.
        boolean result = false;

        String regtime = orderInfo.getRegtime();
        Date paymentDate = new Date();
        Date limitDate = new Date();
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat iso = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        try {
            paymentDate = iso.parse(regtime);

            // The limit adds 60 * 1000 * 60 * 24 = 86400000 ms, which is 24 hours, to the order
            // time; refund is allowed while that limit is still after now.
            limitDate = new Date(paymentDate.getTime() + 60 * 1000 * 60 * 24);
            if(limitDate.after(currentDate)) {
                result = true;
            }
        } catch (ParseException e) {
            // unparseable order time: not refundable
        }

        return result;
    }

    /**
     Calls the store by phone if the permission is granted.
     **/
    private void callStore() {
        // Dials directly only if CALL_PHONE is already granted; it never asks for the permission,
        // so without it nothing happens.
        if(!isFinishing() && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The tel: URI uses the same number choice as getStoreTn.
            intent.setData(Uri.parse("tel:"+ getStoreTn(store)));
            startActivity(intent);
		}
    }

    private String getStoreTn(Store store) {
        // Uses the virtual number's tn unless it is empty, otherwise the regular telephone's tn;
        // both telephone objects must be non-null.
        return ObjectUtils.isEmpty(store.getVtelephone().getTn()) ? store.getTelephone().getTn() : store.getVtelephone().getTn();
    }


    /**
     Loads the order and its store.
     **/
    private void callOrderInfoAndStore() {
        // Fetches the order and its store in one request; the result feeds setView.
        showProgress();
        Call<ApiResult<OrderInfoAndStore>> resultCall = orderInfoService.findOneByOrderNumber(orderNumber);
        resultCall.enqueue(new Callback<ApiResult<OrderInfoAndStore>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderInfoAndStore>> call, Response<ApiResult<OrderInfoAndStore>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // The body's inner response goes to setView, which ignores null.
                    setView(response.body().getResponse());
                } else {
                    // A non-2xx reply shows the server error message; a network failure shows the
                    // connection error instead.
                    SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderInfoAndStore>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_connect_error_message));
            }
        });

	}

    /**
     Requests cancellation of the order.
     **/
    private void callCancelOrder(OrderCancelRequest orderCancelRequest) {
        // Sends the cancel request; the Boolean result goes to resultCancelOrder.
        showProgress();
        Call<ApiResult<Boolean>> resultCall = orderInfoService.cancel(orderCancelRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCancelOrder(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_connect_error_message));
            }
        });
	}

    /**
     Handles the cancellation result.
     **/
    private void resultCancelOrder(Boolean success) {
        // A null result does nothing. True logs the cancel and offers to call the store; both
        // dialog buttons refresh, and one also calls. False reloads the order so it shows its
        // current state, then shows the failure message.
        if(success != null) {
            if (success) {
                app.writeFirebaseLog("order_cancel", null);

                SimpleAlertDialog.doubleClick(OrderInfomation.this, getString(R.string.order_info_order_cancel_title),
                        getString(R.string.order_info_order_cancel_msg), getString(R.string.order_info_order_cancel_btn),
                        getString(R.string.event_popup_btn1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        refresh();
                        // refresh starts an asynchronous reload, so the call starts before the new
                        // data arrives; callStore uses the store from the previous load.
                        callStore();
                    }
                } , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        refresh();
                    }
                });
            } else {
                callOrderInfoAndStore();
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.order_info_cancel_fail));
            }
        }
	}

    /**
     Registers a phone order with the store.
     **/
    private void callPaymentCall(CallPaymentRequest callPaymentRequest) {
        // Registers the phone order with the server; the result only sets refresh flags and is not
        // shown to the user.
        showProgress();
        Call<ApiResult<Boolean>> resultCall = paymentService.payCall(callPaymentRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultPaymentCall(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_connect_error_message));
            }
        });
    }


    /**
     Marks the call history lists for refresh on success.
     **/
    private void resultPaymentCall(Boolean result) {
        // On a true result, sets three flags in the shared editor and applies them; a null or
        // false result writes nothing.
        if(result != null && result) {
            editor.putBoolean("REFRESH_MYCGB", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
            editor.putBoolean("REFRESH_HISTORY_CALL", true);
            editor.apply();
        }
    }

    /**
     Requests a refund for the order.
     **/
    private void callRefund(OrderRefundRequest orderRefundRequest) {
        // Sends the refund request; the Boolean result goes to resultRefund.
        showProgress();
        Call<ApiResult<Boolean>> resultCall = orderInfoService.refund(orderRefundRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultRefund(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     Handles the refund result.
     **/
    private void resultRefund(Boolean refund) {
        // A null result does nothing. True shows a two-button dialog with a time-over note, where
        // both buttons refresh and one also calls the store; false shows the refund failure
        // message.
        if(refund != null) {
            if(refund) {
                SimpleAlertDialog.doubleClickTimeOver(OrderInfomation.this, getString(R.string.order_info_refund_success_msg),
                        getString(R.string.order_info_time_over_msg), getString(R.string.order_info_order_cancel_btn),
                        getString(R.string.event_popup_btn1), new DialogInterface.OnClickListener() {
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
                SimpleAlertDialog.singleClick(OrderInfomation.this, getString(R.string.order_info_refund_failed_msg));
            }
        }
    }

    private void refresh() {
        // Marks the app order lists for refresh through the shared editor, then reloads this order
        // so the new state and refund state appear.
        editor.putBoolean("REFRESH_HISTORY_APP", true);
        editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
        editor.apply();

        callOrderInfoAndStore();
    }

}
