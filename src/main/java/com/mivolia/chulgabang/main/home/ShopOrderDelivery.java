/*
 * Runs the delivery-order checkout screen. It lists the basket lines, works out the amount to pay
 * from the basket total, the extra delivery fee, the store's instant discount, a chosen coupon and
 * used points, and then places the order. The amounts live in int fields that the setters update
 * one at a time, and setPaymentPrice combines them, so each change is followed by a
 * setPaymentPrice call. init binds the views and reads the host ShopOrder, and setView fills the
 * menu table and resets payment to in-app card, either at once or after a login or join result.
 * Card and mobile payments open a web payment screen with the request as URL-encoded JSON, while
 * cash and card-on-delivery orders are posted directly and open the order detail screen on
 * success.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.request.order.payment.CardMobilePaymentRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CashPointPlaceCardPaymentRequest;
import com.mivolia.chulgabang.entity.response.ApiError;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.entity.store.DiscountUnit;
import com.mivolia.chulgabang.entity.store.ExtraDelvPricePolicy;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.UserId;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.pay.ShopOrderCard;
import com.mivolia.chulgabang.main.home.pay.ShopOrderPhone;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.main.mycgb.OrderInfomationTakeout;
import com.mivolia.chulgabang.network.service.CouponService;
import com.mivolia.chulgabang.network.service.FavoritePostService;
import com.mivolia.chulgabang.network.service.PaymentService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Hosted by ShopOrder: init casts getActivity() to ShopOrder, so attaching this fragment to any
 * other activity fails with a ClassCastException.
 */
public class ShopOrderDelivery extends BaseFragment{

    /**
     * Source of the store, the basket lines, the basket total and the save rate, all read in init.
     */
    private ShopOrder shopOrder;
    private TableLayout tableMenuList;
    private CheckBox cbUseTotalPoint,cbAgreeTerm;
    private Button btCouponChoose,btDeatilTerm,btPayment,btBaseAddress;
    private ImageButton ibCard,ibPhone,ibDeliveryCard,ibDeliveryCash;
    private RelativeLayout rlCard,rlPhone, rlDeliveryCard, rlDeliveryCash, rlDirectDiscountPrice, rlPointAndCoupon, rlDeliveryPrice;
    private RelativeLayout rlUser,rlMemo;
    private LinearLayout llRoot,llGuest,llAddress,llContact;
    private EditText etPoint;
    private TextView tvCard,tvPhone,tvOrderPrice,tvUserPoint,tvUserDiscountPrice,tvCouponDiscountPrice;
    private TextView tvPhoneNumber, tvLegacyPostAddress, tvMemo;
    private TextView tvTotalOrderPrice,tvNecessary, tvDeliveryFinalPrice, tvDeliveryCard, tvDeliveryCash;
    /**
     * basketTotalPrice is the basket sum without any delivery fee. point is the member's point
     * balance, read from the "USER_POINT" preference.
     */
    private int basketTotalPrice = 0,point = 0;
    /**
     * Percentage of the paid amount earned back as points. setPaymentPrice shows paymentPrice *
     * saveRate / 100, so 15,000 at 2.0 earns 300. initPayment sets it to 0 for pay-on-delivery.
     */
    private double saveRate = 0.0;
    /**
     * Replaced in init by the store's immediate discount unit. setDiscountPrice applies it only to
     * in-app card and mobile payments.
     */
    private DiscountUnit discountUnit = new DiscountUnit();
    /**
     * Last comma-formatted text written to etPoint. The text watcher compares against it to stop
     * its own setText from reformatting forever.
     */
    private String etText = "";

    private List<OrderBasket> orderBaskets;
    private CouponService couponService;
    private FavoritePostService favoritePostService;
    private JoinType joinType;
    private Store store;
    private TextView tvDirectDiscountPrice, tvDeliveryPrice;
    /**
     * Amounts in won. paymentPrice always equals totalPrice - discountPrice - couponDiscountPrice
     * - usePoint as of the last setPaymentPrice call, and no other method recomputes it.
     * totalPrice already includes extraDelvPrice.
     */
    private int discountPrice, couponDiscountPrice, usePoint, paymentPrice , totalPrice, extraDelvPrice;

    /**
     * The first format parses coupon issue and expiry timestamps. The second prints an expiry as
     * month/day in the coupon list.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd", Locale.getDefault());

    /**
     * Set only when DeliveryPriceList returns a fee. Under the free-form delivery policy, check
     * refuses payment until it is true.
     */
    private boolean isChoiceDeliveryPay=false;
    /**
     * Delivery address. It stays null until the guest info, member info or favorite-address result
     * sets it, and check blocks payment while it is null.
     */
    private Post post = null;

    private RelativeLayout rlDeliveryPayRoot;
    private LinearLayout llPointSaveText, ll_delivery_price_select;
    private TextView tv_delivery_base_hint,tvSavePoint;

    //결제
    private PaymentType paymentType = Constants.PAYMENT_TYPE_CARD;
    private PaymentService paymentService;
    /**
     * In-flight guard for the cash and card-on-delivery request. It is set before the call and
     * cleared in both callbacks, so extra taps on pay during the request send nothing.
     */
    private boolean bgFlag;
    /**
     * Id of the applied coupon, or null when none is applied. goPayment sends it only while
     * couponDiscountPrice is above zero.
     */
    private com.mivolia.chulgabang.entity.coupon.CouponId couponId;
    /**
     * initStart set to true makes init call setView at once. Otherwise setView runs after result code 1
     * or 2.
     */
    public static ShopOrderDelivery newInstance(boolean initStart){
        // Stores the flag under "flag" in the fragment arguments so it survives fragment
        // re-creation. init reads it back to decide whether to call setView.
        ShopOrderDelivery shopOrderDelivery = new ShopOrderDelivery();
        Bundle args = new Bundle();
        args.putBoolean("flag", initStart);
        shopOrderDelivery.setArguments(args);
        return shopOrderDelivery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the base-class view field, which init uses for every findViewById.
        view = inflater.inflate(R.layout.shop_order_delivery, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app.writeFirebaseScreen(activity,"배달주문화면",null);
        // Runs init only on first creation, not when the fragment is restored from saved state.
        if(savedInstanceState==null){
            init();
        }
    }

    /**
     * Highlights exactly one of the four payment boxes to match paymentType and dims the other
     * three. A type outside these four leaves all boxes as they are.
     */
    private void setPaymentUi(){
        if(paymentType == Constants.PAYMENT_TYPE_CARD){
            togglePaymentResource(rlCard ,tvCard,ibCard,true);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, false);
            togglePaymentResource(rlDeliveryCard, tvDeliveryCard, ibDeliveryCard, false);
            togglePaymentResource(rlDeliveryCash, tvDeliveryCash, ibDeliveryCash, false);
        }else if(paymentType == Constants.PAYMENT_TYPE_MOBILE){
            togglePaymentResource(rlCard ,tvCard,ibCard,false);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, true);
            togglePaymentResource(rlDeliveryCard, tvDeliveryCard, ibDeliveryCard, false);
            togglePaymentResource(rlDeliveryCash, tvDeliveryCash, ibDeliveryCash, false);
        }else if(paymentType == PaymentType.PLACE_CARD){
            togglePaymentResource(rlCard ,tvCard,ibCard,false);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, false);
            togglePaymentResource(rlDeliveryCard, tvDeliveryCard, ibDeliveryCard, true);
            togglePaymentResource(rlDeliveryCash, tvDeliveryCash, ibDeliveryCash, false);
        }else if(paymentType == PaymentType.CASH){
            togglePaymentResource(rlCard ,tvCard,ibCard,false);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, false);
            togglePaymentResource(rlDeliveryCard, tvDeliveryCard, ibDeliveryCard, false);
            togglePaymentResource(rlDeliveryCash, tvDeliveryCash, ibDeliveryCash, true);
        }
    }

    /**
     * Selected boxes get the selection border and accent text, the rest a plain border and
     * secondary text color. The icon's selected state follows the same flag.
     */
    private void togglePaymentResource(RelativeLayout relativeLayout, TextView textView, ImageButton imageButton, boolean isSelect){
        if(isSelect){
            relativeLayout.setBackgroundResource(R.drawable.select_line_bg);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }else{
            relativeLayout.setBackgroundResource(R.drawable.white_line_bg);
            textView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_sub));
        }
        imageButton.setSelected(isSelect);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btCouponChoose:
                // Loads the coupons this store accepts. The chooser dialog opens when the response
                // arrives.
                callCouponApplicables(store.getSeq());
                break;
            case R.id.btDeatilTerm:
                // The button's tag must hold an integer string, which is parsed and passed to the
                // agreement screen as TYPE.
                startActivity(new Intent(context, AgreementView.class)
                        .putExtra("TYPE",Integer.parseInt(view.getTag().toString())));
                break;
            case R.id.btPayment:
                 // check shows an alert for the first unmet requirement and returns false, so
                 // goPayment runs only when all of them pass.
                 if(check()) {
                     goPayment();
                 }
                break;
            case R.id.cbUseTotalPoint:
                // Points can be used only while something is left to pay. Otherwise the box is
                // unticked and usage reset to zero, and useTotalPoint(false) recomputes the price
                // itself.
                if(paymentPrice>0) {
                    useTotalPoint(cbUseTotalPoint.isChecked());
                    setPaymentPrice();
                }else{
                    useTotalPoint(false);
                }
                break;
            case R.id.rlCard:{
                // Moving from a pay-on-delivery option to in-app card clears points and coupon and
                // re-applies the instant discount, which only in-app payment gets. Moving between
                // card and mobile keeps the current points and coupon.
                if(paymentType == PaymentType.PLACE_CARD || paymentType == PaymentType.CASH){
                    paymentType = Constants.PAYMENT_TYPE_CARD;
                    initDiscount();
                }else{
                    paymentType = Constants.PAYMENT_TYPE_CARD;
                }

                // true shows the point and coupon block for members and restores the store's save
                // rate.
                initPayment(true);
                break;
            }
            case R.id.rlPhone:{
                if(paymentType == PaymentType.PLACE_CARD || paymentType == PaymentType.CASH){
                    paymentType = Constants.PAYMENT_TYPE_MOBILE;
                    initDiscount();
                }else{
                    paymentType = Constants.PAYMENT_TYPE_MOBILE;
                }
                initPayment(true);
                break;
            }
            case R.id.rlDeliveryCard:{
                // Pay-on-delivery shows a notice, drops points, coupon and instant discount, and
                // initPayment(false) hides the point block and sets the save rate to zero.
                SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_payment_after));
                paymentType = PaymentType.PLACE_CARD;
                initDiscount();
                initPayment(false);
                break;
            }
            case R.id.rlDeliveryCash:{
                SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_payment_after));
                paymentType = PaymentType.CASH;
                initDiscount();
                initPayment(false);
                break;
            }
            case R.id.rlUser:
                // JoinType.NONE is treated as a guest, who fills in contact and address on the
                // guest form instead of the member form.
                if(joinType==JoinType.NONE){
                    startActivityForResult(new Intent(context, OrderGuestInfo.class), Constants.REQUEST_CODE_ORDER_GUEST_INFO);
                }else{
                    startActivityForResult(new Intent(context, OrderUserInfo.class), Constants.REQUEST_CODE_ORDER_USER_INFO);
                }
                break;
            case R.id.rlMemo:
                startActivityForResult(new Intent(context, MemoRequest.class), Constants.REQUEST_CODE_MEMO);
                break;
            case R.id.rl_delivery_pay_root: {
                // The store is handed to DeliveryPriceList through the application object. The
                // chosen fee comes back as the "price" extra in onActivityResult.
                app.setStore(store);
                startActivityForResult(new Intent(context, DeliveryPriceList.class), Constants.REQUEST_CODE_DELIVERY_PAY);

                break;
            }
        }
    }
    /**
     * Clears points and coupon, then recomputes the instant discount for the current paymentType.
     * It does not update paymentPrice, so callers follow it with setPaymentPrice, directly or
     * through initPayment.
     */
    private void initDiscount(){
        setUsePoint(0);
        setCouponPrice(0, null);
        setDiscountPrice();
    }
    /**
     * Shows or hides the point and coupon block and the earned-points line. Guests never see them,
     * members only when isPaymentApp is true. It then recomputes the price and redraws the payment
     * boxes.
     */
    private void initPayment(boolean isPaymentApp){

        if(joinType==JoinType.NONE){
            rlPointAndCoupon.setVisibility(View.GONE);
            llPointSaveText.setVisibility(View.GONE);
        }else{
            rlPointAndCoupon.setVisibility(isPaymentApp ? View.VISIBLE : View.GONE);
            llPointSaveText.setVisibility(isPaymentApp ? View.VISIBLE : View.GONE);
            btCouponChoose.setEnabled(isPaymentApp);
            // With a zero save rate, setPaymentPrice shows 0 earned points for pay-on-delivery
            // orders.
            saveRate = isPaymentApp ? shopOrder.getSaveRate() : 0.0;
            tvUserPoint.setText(String.format(getString(R.string.point), NumberFormat.getNumberFormat(String.valueOf(point))));
        }
        // Must come after the saveRate update above, because the earned-points label is computed
        // from saveRate here.
        setPaymentPrice();
        setPaymentUi();
    }

    private void useTotalPoint(boolean isChecked){

        if(isChecked){
            // Uses the smaller of the payable amount and the balance, both rounded down to a
            // thousand. As in calculateUsePoint, points already typed are cleared first, so the
            // payable amount is the whole one.
            setUsePoint(0);
            setPaymentPrice();
            // Example: payable 12,500 and balance 8,700 round down to 12,000 and 8,000, so 8,000
            // points are used.
            int maxPaymentPoint = getMaxUsePoint(paymentPrice);
            int myPoint = getMaxUsePoint(point);
            // When both caps are equal, either branch uses the same amount.
            if(myPoint>maxPaymentPoint) {
                setUsePoint(maxPaymentPoint);
            }else{
                setUsePoint(myPoint);
            }
        }else{
            // Unticking drops all used points. The checkbox itself is re-evaluated inside
            // setUsePoint.
            setUsePoint(0);
        }

        setPaymentPrice();
    }

    @Override
    public void init() {
        couponService = app.getRetrofit().create(CouponService.class);
        paymentService = app.getRetrofit().create(PaymentService.class);
        favoritePostService = app.getRetrofit().create(FavoritePostService.class);
        // Arguments are set only by newInstance, so the fragment is expected to be created through
        // it.
        boolean initStart = getArguments().getBoolean("flag");

        shopOrder = (ShopOrder) getActivity();
        tableMenuList = (TableLayout) view.findViewById(R.id.table_menu_list);
        btCouponChoose = (Button) view.findViewById(R.id.btCouponChoose);
        btDeatilTerm = (Button) view.findViewById(R.id.btDeatilTerm);
        btPayment = (Button) view.findViewById(R.id.btPayment);
        btBaseAddress = (Button) view.findViewById(R.id.btBaseAddress);
        ibCard = (ImageButton) view.findViewById(R.id.ibCard);
        ibPhone = (ImageButton) view.findViewById(R.id.ibPhone);
        ibDeliveryCard = (ImageButton) view.findViewById(R.id.ibDeliveryCard);
        ibDeliveryCash = (ImageButton) view.findViewById(R.id.ibDeliveryCash);
        cbUseTotalPoint = (CheckBox) view.findViewById(R.id.cbUseTotalPoint);
        cbAgreeTerm =  (CheckBox)view.findViewById(R.id.cbAgreeTerm);
        rlCard = (RelativeLayout) view.findViewById(R.id.rlCard);
        rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
        rlDeliveryCard = (RelativeLayout) view.findViewById(R.id.rlDeliveryCard);
        rlDeliveryCash = (RelativeLayout) view.findViewById(R.id.rlDeliveryCash);
        rlDirectDiscountPrice = (RelativeLayout)view.findViewById(R.id.rlDirectDiscountPrice);
        rlDeliveryPrice = (RelativeLayout)view.findViewById(R.id.rlDeliveryPrice);
        rlPointAndCoupon = (RelativeLayout)view.findViewById(R.id.rlPointAndCoupon);
        rlUser = (RelativeLayout) view.findViewById(R.id.rlUser);
        rlMemo = (RelativeLayout)view.findViewById(R.id.rlMemo);
        rlDeliveryPayRoot = (RelativeLayout)view.findViewById(R.id.rl_delivery_pay_root);
        llPointSaveText = (LinearLayout)view.findViewById(R.id.llPointSaveText);
        llRoot = (LinearLayout)view.findViewById(R.id.llRoot);
        llGuest = (LinearLayout)view.findViewById(R.id.llGuest);
        llAddress = (LinearLayout)view.findViewById(R.id.llAddress);
        llContact = (LinearLayout)view.findViewById(R.id.llContact);
        ll_delivery_price_select = (LinearLayout) view.findViewById(R.id.ll_delivery_price_select);
        etPoint = (EditText)view.findViewById(R.id.etPoint);
        tvCard = (TextView) view.findViewById(R.id.tvCard);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvDeliveryCard = (TextView) view.findViewById(R.id.tvDeliveryCard);
        tvDeliveryCash = (TextView) view.findViewById(R.id.tvDeliveryCash);

        tvCouponDiscountPrice = (TextView) view.findViewById(R.id.tvCouponDiscountPrice);
        tvUserPoint = (TextView) view.findViewById(R.id.tvUserPoint);
        tvOrderPrice = (TextView) view.findViewById(R.id.tvOrderPrice);
        tvUserDiscountPrice = (TextView) view.findViewById(R.id.tvUserDiscountPrice);
        tvDirectDiscountPrice = (TextView) view.findViewById(R.id.tvDirectDiscountPrice);
        tvTotalOrderPrice = (TextView) view.findViewById(R.id.tvTotalOrderPrice);
        tvDeliveryFinalPrice = (TextView) view.findViewById(R.id.tv_delivery_final_price);
        tvMemo = (TextView) view.findViewById(R.id.tvMemo);

        tvSavePoint= (TextView) view.findViewById(R.id.tvSavePoint);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        tvLegacyPostAddress = (TextView) view.findViewById(R.id.tvLegacyPostAddress);
        tvNecessary = (TextView) view.findViewById(R.id.tvNecessary);
        tv_delivery_base_hint = (TextView)view.findViewById(R.id.tv_delivery_base_hint);
        tvDeliveryPrice = (TextView) view.findViewById(R.id.tv_delivery_price);
        btCouponChoose.setOnClickListener(this);
        btDeatilTerm.setOnClickListener(this);
        btPayment.setOnClickListener(this);

        cbUseTotalPoint.setOnClickListener(this);
        cbAgreeTerm.setOnClickListener(this);
        rlCard.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlDeliveryCard.setOnClickListener(this);
        rlDeliveryCash.setOnClickListener(this);
        rlUser.setOnClickListener(this);
        rlMemo.setOnClickListener(this);
        rlDeliveryPayRoot.setOnClickListener(this);

        // The store, basket and totals below are read once here. Only the delivery fee changes
        // them later, through selectDeliveryPrice.
        store = shopOrder.getStore();
        orderBaskets = shopOrder.getOrderBaskets();
        // Casting to int drops any fractional part of the host's total.
        basketTotalPrice = (int) shopOrder.getTotalPrice();
        // The preference default is the current field value, so a missing key leaves point at 0.
        point = sharedPreferences.getInt("USER_POINT", point);
        discountUnit = store.getImmediateDiscountUnit();
        // Also sets the visibility of the delivery-fee picker, so it must run after
        // rlDeliveryPayRoot is bound above.
        extraDelvPrice = getExtraDelvPrice();
        // Example: a 18,000 basket with a 2,000 fee gives a totalPrice of 20,000. Under the
        // free-form policy the fee is 0 here until the user picks one.
        totalPrice = basketTotalPrice + extraDelvPrice;
        saveRate = shopOrder.getSaveRate();
        // Rewrites the point field with thousands separators as the user types.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below fires onTextChanged again. Because the new text then equals
                // etText, that second pass does nothing and the loop ends. Example: typing "12345"
                // stores "12,345", and the re-entry sees the same string and stops.
                if (!s.toString().equals(etText)) {
                    etText = makeStringComma(s.toString().replace(",", ""));
                    etPoint.setText(etText);
                    // Moves the cursor to the end, since setText would otherwise reset it.
                    etPoint.setSelection(etText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etPoint.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter applies the typed points and updates the total. Returning false lets the
                // key event continue to the field.
                if(keyCode== KeyEvent.KEYCODE_ENTER) {
                    calculateUsePoint();
                    setPaymentPrice();
                }
                return false;
            }
        });

        etPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The field can take focus only after a touch. clearPointEditText turns this off
                // again once the input is applied.
                etPoint.setFocusableInTouchMode(true);
                etPoint.setSelection(etPoint.getText().toString().length());
                return false;
            }
        });
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching anywhere in the root layout while the point field has focus applies the
                // typed amount, the same as pressing Enter.
                if(etPoint.isFocused()) {
                    calculateUsePoint();
                    setPaymentPrice();
                }

                return false;
            }
        });
        // When false, setView waits for a successful login or join result in onActivityResult.
        if(initStart) {
            setView();
        }
    }

    /**
     * Under the minimum-price policy the store computes the fee from the basket total and the
     * picker is hidden. Under any other policy the fee starts at 0 and the picker is shown so the
     * user chooses it.
     */
    private int getExtraDelvPrice(){

        int extraDelvPrice = 0;
        if( ExtraDelvPricePolicy.MINIMUM_PRICE_POLICY == store.getDeliveryInfo().getExtraDelvPricePolicy() ){
            initDeliveryPriceView(ExtraDelvPricePolicy.MINIMUM_PRICE_POLICY);
            extraDelvPrice = store.getDeliveryInfo().calculateExtraDelvPrice(basketTotalPrice);
        }else{
            initDeliveryPriceView(ExtraDelvPricePolicy.FREE_FORM_POLICY);
        }

        return extraDelvPrice;
    }

    /**
     * Shows the delivery-fee picker row only when the policy is not the minimum-price one.
     */
    private void initDeliveryPriceView(ExtraDelvPricePolicy extraDelvPricePolicy){

        if( ExtraDelvPricePolicy.MINIMUM_PRICE_POLICY == extraDelvPricePolicy ){
            rlDeliveryPayRoot.setVisibility(View.GONE);
        }else{
            rlDeliveryPayRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a fee picked in DeliveryPriceList. It shows the fee in place of the hint and
     * rebuilds totalPrice, then clears points and coupon and recomputes the discount and the
     * payment.
     */
    private void selectDeliveryPrice(){
        tv_delivery_base_hint.setVisibility(View.GONE);
        ll_delivery_price_select.setVisibility(View.VISIBLE);
        tvDeliveryPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(extraDelvPrice))));
        totalPrice = basketTotalPrice + extraDelvPrice;
        setDeliveryPrice();
        setUsePoint(0);
        setCouponPrice(0, null);
        setDiscountPrice();
        setPaymentPrice();
    }

    /**
     * Usage is reset and the price recomputed first, so paymentPrice is the full payable amount.
     * The typed value is then capped at the balance and at the payable amount rounded down to a
     * thousand, and amounts under 1,000 use nothing. Example: typed "5,700", balance 4,200 and
     * payable 30,000 give 4,200, which rounds to 4,000 used. Typed "800" leaves zero.
     */
    private void calculateUsePoint(){

        String inpText = etPoint.getText().toString();
        setUsePoint(0);
        setPaymentPrice();
        // An empty field leaves usage at zero and just closes the keypad.
        if("".equals(inpText)){
            clearPointEditText();
        }else{
            // The separators added by the text watcher are stripped before parsing.
            int inpPoint = Integer.parseInt(inpText.replace(",",""));
            if(inpPoint>point)
                inpPoint = point;
            if(inpPoint>getMaxUsePoint(paymentPrice))
                inpPoint=getMaxUsePoint(paymentPrice);
            // The value is rounded down to whole thousands, so 4,200 becomes 4,000.
            if( inpPoint>=1000 )
                setUsePoint(getMaxUsePoint(inpPoint));

            clearPointEditText();
        }
    }

    /**
     * Rounds down to a multiple of 1,000 by integer division, so 12,999 gives 12,000. Java
     * division truncates toward zero, so -1,500 gives -1,000.
     */
    private int getMaxUsePoint(int point){

        return (point/1000)*1000;
    }
    /**
     * Hides the keypad and drops focus. Focus stays disabled until the next touch on the field.
     */
    private void clearPointEditText(){
        hideKeypad();
        etPoint.setFocusableInTouchMode(false);
        etPoint.clearFocus();
    }
    /**
     * Expects digits only, because the comma-stripped text goes straight into Long.parseLong. An
     * empty string returns "" so the field can be cleared. Example: "1234567" becomes "1,234,567".
     */
    private String makeStringComma(String s) {
        if (s.length() == 0)
            return "";
        long lng = Long.parseLong(s);
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(lng);
    }
    private void hideKeypad(){
        // Uses the window token of this fragment's root view to close the soft keyboard.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fragment request codes are masked to the low 16 bits because the support
        // FragmentActivity stores the fragment's index in the upper bits. The codes match the ones
        // started from onClick.
        if( (requestCode & 0xFFFF) == Constants.REQUEST_CODE_ORDER_GUEST_INFO && resultCode == Activity.RESULT_OK){
            // The guest form leaves the phone on the current user and the address on the
            // application object. They are shown here, and the guest prompt, required marker and
            // default-address button are hidden.
            if (app != null) {
                setCellPhone(getUser().getCellphone());
                post = app.getPost();
                tvLegacyPostAddress.setText(post.getFullLegacyAddress());
                llContact.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.VISIBLE);
                llGuest.setVisibility(View.GONE);
                tvNecessary.setVisibility(View.GONE);
                btBaseAddress.setVisibility(View.GONE);
            }
        }else if( (requestCode & 0xFFFF) == Constants.REQUEST_CODE_ORDER_USER_INFO && resultCode == Activity.RESULT_OK){
            // Same handling for the member info form as for the guest form.
            if (app != null) {
                setCellPhone(getUser().getCellphone());
                post = app.getPost();
                tvLegacyPostAddress.setText(post.getFullLegacyAddress());
                llContact.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.VISIBLE);
                llGuest.setVisibility(View.GONE);
                tvNecessary.setVisibility(View.GONE);
                btBaseAddress.setVisibility(View.GONE);
            }
        }else if((requestCode & 0xFFFF) == Constants.REQUEST_CODE_MEMO && resultCode == Activity.RESULT_OK){
            // The memo screen stores its text on the application object, and goPayment sends it as
            // the receiver memo.
            Logger.log(Log.DEBUG,"onActivityResult REQUEST_CODE_MEMO memo = "+app.getMemo());
            tvMemo.setText(app.getMemo());
        }else if( ((requestCode & 0xFFFF) == Constants.REQUEST_CODE_LOGIN_EMAIL && resultCode == Activity.RESULT_OK) || (requestCode == Constants.REQUEST_CODE_JOIN && resultCode == Activity.RESULT_OK)){
            // After login or join the user is known, so the screen is filled and payment reset,
            // and the host is asked to refresh the point balance.
            setView();
            shopOrder.getPoint();

        }else if( (requestCode & 0xFFFF) == Constants.REQUEST_CODE_DELIVERY_PAY && resultCode == Activity.RESULT_OK ){

            // Marks the fee as chosen so check accepts the free-form policy. A missing "price"
            // extra falls back to 0.
            isChoiceDeliveryPay = true;
            extraDelvPrice = data.getIntExtra("price", 0);
            selectDeliveryPrice();
        }
    }

    /**
     * Reads the member type and the latest point balance, builds the menu rows once, then resets
     * payment to in-app card with no points or coupon. Members also load their default address.
     */
    public void setView(){
        joinType = getUser().getJoinType();
        point = sharedPreferences.getInt("USER_POINT", point);

        // True only when every basket line is old-style, and an empty basket also stays true. A
        // single new-style line switches all rows to the required and optional option format.
        boolean isOldMenu = true;
        for(OrderBasket orderBasket : orderBaskets){
            if(!orderBasket.isOldMenu()){
                isOldMenu = false;
                break;
            }
        }

        // The table is filled only while it is empty, so calling setView again after login does
        // not add the rows twice.
        if( tableMenuList.getChildCount() == 0 ){

            if(isOldMenu){
                for(OrderBasket orderBasket : orderBaskets){

                    String select = orderBasket.getSelect();
                    String option = orderBasket.getOption();
                    String optionName;

                    // Old-style option text. select "Large" and option "Hot" give "Large / Hot",
                    // either one alone is used as is, and the result is appended straight after
                    // the menu name.
                    if (!ObjectUtils.isEmpty(select)) {
                        if (!ObjectUtils.isEmpty(option)) {
                            optionName = select + " / " + option;
                        } else {
                            optionName = select;
                        }
                    } else if (!ObjectUtils.isEmpty(option)) {
                        optionName = option;
                    } else {
                        optionName = "";
                    }

                    int count = orderBasket.getUnitCount();

                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.shop_order_menu_row, null);
                    TextView tvOrderMenu = (TextView) tableRow.findViewById(R.id.tv_order_menu);
                    // A row reads name, options, " | ", then the count text. The span below colors
                    // only the count part black.
                    String menu = orderBasket.getName() + optionName + " | ";
                    String ea = String.format(getString(R.string.shop_order_text7), String.valueOf(count));
                    SpannableStringBuilder sp = new SpannableStringBuilder(menu + ea);

                    sp.setSpan(new ForegroundColorSpan(Color.BLACK), menu.length(), menu.length() + ea.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvOrderMenu.append(sp);
                    tableMenuList.addView(tableRow);

                    // A divider is added after every row, including the last.
                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    tableMenuList.addView(view);
                }
            }else{
                for(OrderBasket orderBasket : orderBaskets) {
                    String menu = orderBasket.getName();
                    StringBuffer optionName = new StringBuffer();

                    // New-style options. Each required choice is appended after the minus-sign
                    // string and each optional one after "+", in the iteration order of the pair
                    // maps.
                    if (!ObjectUtils.isEmpty(orderBasket.getRequired())) {
                        for (Map<String, List<MenuItemOptionPair>> map : orderBasket.getRequired().getPairs()) {
                            for (String name : map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair : map.get(name)) {
                                    optionName.append(getString(R.string.minus) + menuItemOptionPair.getName());
                                }
                            }
                        }
                    }
                    if (!ObjectUtils.isEmpty(orderBasket.getOptional())) {
                        for (Map<String, List<MenuItemOptionPair>> map : orderBasket.getOptional().getPairs()) {
                            for (String name : map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair : map.get(name)) {
                                    optionName.append("+" + menuItemOptionPair.getName());
                                }
                            }
                        }
                    }

                    menu = menu + optionName + " | ";

                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.shop_order_menu_row, null);
                    TextView tvOrderMenu = (TextView) tableRow.findViewById(R.id.tv_order_menu);

                    int count = orderBasket.getUnitCount();
                    String ea = String.format(getString(R.string.shop_order_text7), String.valueOf(count));
                    SpannableStringBuilder sp = new SpannableStringBuilder(menu + ea);

                    sp.setSpan(new ForegroundColorSpan(Color.BLACK), menu.length(), menu.length() + ea.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvOrderMenu.append(sp);
                    tableMenuList.addView(tableRow);

                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    tableMenuList.addView(view);

                }
            }
        }


        tvOrderPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(basketTotalPrice))));
        setDeliveryPrice();
        // paymentType is set before initDiscount because setDiscountPrice reads it to decide
        // whether the instant discount applies.
        paymentType = Constants.PAYMENT_TYPE_CARD;
        initDiscount();
        initPayment(true);


        // Members get their default address from the server. Guests must enter one through the
        // guest form.
        if(joinType!=JoinType.NONE){
            callFavoritePost();
        }
    }

    private void setCellPhone(Cellphone cellphone){
        // Only a valid number is shown. Otherwise the label keeps its old text, and check treats
        // an empty label as missing contact info.
        if(cellphone.verifyValidCellphone())
            tvPhoneNumber.setText(cellphone.getCn());
    }

    private void setDiscountPrice(){
        // The instant discount applies only to in-app card or mobile payment and is computed on
        // the basket total, not including the delivery fee. Otherwise discountPrice is zero and
        // its row is hidden.
        if(discountUnit.canDiscount() && (paymentType ==  Constants.PAYMENT_TYPE_CARD || paymentType == Constants.PAYMENT_TYPE_MOBILE)){
            rlDirectDiscountPrice.setVisibility(View.VISIBLE);
            discountPrice = discountUnit.calculateDiscountPrice(basketTotalPrice);
            tvDirectDiscountPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
        }else{
            rlDirectDiscountPrice.setVisibility(View.GONE);
            discountPrice = 0;
            tvDirectDiscountPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
        }
    }

    /**
     * Ticks the use-all box when the used points equal either cap: the payable amount or the
     * balance, each rounded down to a thousand. paymentPrice here is the value last stored.
     * useTotalPoint and calculateUsePoint compute it with usage at zero first, so it is the full
     * payable amount. Example: balance 8,700 and payable 12,500 with 8,000 used match the balance
     * cap, so the box is ticked.
     */
    private void setUseTotalPointCheckbox(){

        int maxPaymentPoint = getMaxUsePoint(paymentPrice);
        int maxPoint = getMaxUsePoint(point);
        boolean isChecked=false;
        Logger.log(Log.DEBUG,"setUseTotalPointCheckbox() maxPaymentPoint = "+maxPaymentPoint+" usePoint = "+usePoint);
        if(usePoint == 0) {
            isChecked = false;
        }else{
            if(maxPaymentPoint == usePoint || maxPoint == usePoint){
                isChecked = true;
            }
        }

        cbUseTotalPoint.setChecked(isChecked);
    }

    /**
     * Writes the plain number into the field, which the text watcher then reformats with
     * separators. It refreshes the discount label and checkbox but not paymentPrice.
     */
    private void setUsePoint(int usePoint){
        this.usePoint = usePoint;
        etPoint.setText(String.valueOf(usePoint));
        setUserDiscountPrice();
        setUseTotalPointCheckbox();
    }

    /**
     * The point-earning line is shown only when no coupon is applied and the point block shows
     * (members paying in the app). The pay amount is not recomputed here.
     */
    private void setCouponPrice(int couponDiscountPrice, com.mivolia.chulgabang.entity.coupon.CouponId couponId){
        this.couponId = couponId;
        this.couponDiscountPrice = couponDiscountPrice;
        if(this.couponDiscountPrice == 0) {
            tvCouponDiscountPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
            // Copies the visibility of the point block, so the earned-points line stays hidden for
            // guests and pay-on-delivery even without a coupon.
            llPointSaveText.setVisibility(rlPointAndCoupon.getVisibility());
        }else{
            tvCouponDiscountPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
            llPointSaveText.setVisibility(View.GONE);
        }

        setUserDiscountPrice();
    }

    private void setUserDiscountPrice(){

        // Points and coupon together form the member discount line. Example: 3,000 points and a
        // 2,000 coupon show minus 5,000, and zero shows without the minus sign.
        int userDisCountPrice = usePoint + couponDiscountPrice;
        if(userDisCountPrice == 0)
            tvUserDiscountPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(userDisCountPrice))));
        else
            tvUserDiscountPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(userDisCountPrice))));

    }

    private void setDeliveryPrice(){

        // The fee row is shown only for a positive fee, so a zero fee hides it entirely.
        if(extraDelvPrice > 0) {

            tvDeliveryFinalPrice.setText(String.format(getString(R.string.plus_won), NumberFormat.getNumberFormat(String.valueOf(extraDelvPrice))));
            rlDeliveryPrice.setVisibility(View.VISIBLE);
        }else{

            rlDeliveryPrice.setVisibility(View.GONE);
        }

    }

    private void setPaymentPrice(){
        // Example: total 20,000 minus an instant 1,000, a coupon 2,000 and 3,000 points gives
        // 14,000. At a 2.0 save rate it earns 280 points, and the int cast drops fractions, so
        // 14,550 at 1.5 earns 218.
        paymentPrice = totalPrice - discountPrice - couponDiscountPrice - usePoint;

        if(paymentPrice>=0) {
            tvTotalOrderPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(paymentPrice))));
            tvSavePoint.setText(String.format(getString(R.string.point), NumberFormat.getNumberFormat(String.valueOf((int) (paymentPrice * saveRate / 100.0d)))));
        }else{
            tvTotalOrderPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(Math.abs(paymentPrice)))));
            tvSavePoint.setText(String.format(getString(R.string.point), "0"));
        }
    }

    private boolean check(){

        // Checked in order: contact and address, the delivery fee under free-form policy, a
        // non-negative amount, then agreement to the terms. Only the first failure is reported.
        if( ObjectUtils.isEmpty(tvPhoneNumber.getText().toString())  || post == null ){
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_empty_info_msg));
        }else if( ExtraDelvPricePolicy.FREE_FORM_POLICY == store.getDeliveryInfo().getExtraDelvPricePolicy() && !isChoiceDeliveryPay ){
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_delivery_pay_select_msg));
        }else if(paymentPrice<0){
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_payment_price_minus_alert));
        }else if(!cbAgreeTerm.isChecked()){
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_not_agreement_message));
        }else {
            return true;
        }
        return false;
    }

    private void goPayment(){


        // An empty basket shows an alert whose button closes the host activity.
        if (orderBaskets.size() == 0) {
            SimpleAlertDialog.singleClick(activity, getString(R.string.alert_empty_basket_menu),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }
            );
        } else {

            // Pay-on-delivery requests carry the store, receiver, pay type, totalPrice (which
            // includes the fee) and delivery fee details. They carry no points, coupon or instant
            // discount, since those are cleared for these types.
            if(paymentType == PaymentType.CASH || paymentType == PaymentType.PLACE_CARD){

                CashPointPlaceCardPaymentRequest cashPointPlaceCardPaymentRequest = new CashPointPlaceCardPaymentRequest();

                cashPointPlaceCardPaymentRequest.setStoreId(new StoreId(store.getSeq()));
                Receiptor receiptor = new Receiptor();
                receiptor.setPost(post);
                receiptor.setCellphone(getUser().getCellphone()); // 여기에는 예전에 세팅한 핸드폰번호 사용
                receiptor.setMemo(tvMemo.getText().toString());

                cashPointPlaceCardPaymentRequest.setReceiptor(receiptor);
                cashPointPlaceCardPaymentRequest.setPayType(paymentType);
                cashPointPlaceCardPaymentRequest.setTotalPrice(totalPrice);
                cashPointPlaceCardPaymentRequest.setExtraDelvPricePolicy(store.getDeliveryInfo().getExtraDelvPricePolicy());
                cashPointPlaceCardPaymentRequest.setExtraDelvPrice(extraDelvPrice);


                // Sends only when no such request is already in flight. The callbacks clear the
                // flag.
                if (!bgFlag) {
                    bgFlag = true;
                    callCashPointPlaceCard(cashPointPlaceCardPaymentRequest);
                }

            }else{

                // In-app payments carry the full breakdown, including user, discounts, points and
                // the final amount, for the web payment screen.
                CardMobilePaymentRequest cardMobilePaymentRequest = new CardMobilePaymentRequest();
                cardMobilePaymentRequest.setUserId(new UserId(getUser().getSeq()));
                cardMobilePaymentRequest.setStoreId(new StoreId(store.getSeq()));
                Receiptor receiptor = new Receiptor();
                receiptor.setPost(post);
                receiptor.setCellphone(getUser().getCellphone()); // 여기에는 예전에 세팅한 핸드폰번호 사용
                receiptor.setMemo(tvMemo.getText().toString());
                cardMobilePaymentRequest.setReceiptor(receiptor);

                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setPayType(paymentType);
                paymentInfo.setTotalPrice(totalPrice);
                paymentInfo.setDiscountPrice(discountPrice);
                // The coupon fields are left unset when no coupon is applied.
                if(couponDiscountPrice > 0) {
                    paymentInfo.setCouponDiscountPrice(couponDiscountPrice);
                    paymentInfo.setCouponId(couponId);
                }
                paymentInfo.setUsePoint(usePoint);
                paymentInfo.setPaymentPrice(paymentPrice);
                paymentInfo.setExtraDelvPricePolicy(store.getDeliveryInfo().getExtraDelvPricePolicy());
                paymentInfo.setExtraDelvPrice(extraDelvPrice);

                cardMobilePaymentRequest.setPaymentInfo(paymentInfo);
                String encPostData ;

                try{
                    // The JSON goes into a form parameter, so it is URL-encoded as UTF-8. If
                    // encoding throws, the raw JSON is sent and the exception class is logged.
                    encPostData = URLEncoder.encode(new Gson().toJson(cardMobilePaymentRequest), "UTF-8");
                }catch (Exception e){
                    encPostData = new Gson().toJson(cardMobilePaymentRequest);
                    Logger.log(Log.ERROR,e.getClass().toString());
                }
                // Mobile payment opens ShopOrderPhone and every other in-app type opens
                // ShopOrderCard, each with its own ready path.
                Intent intent = new Intent(context, paymentType == Constants.PAYMENT_TYPE_MOBILE ? ShopOrderPhone.class : ShopOrderCard.class);
                intent.putExtra("URL", "https://payments.example" + (paymentType == Constants.PAYMENT_TYPE_MOBILE ? "/web/payment/smartro/SMARTRO_MOBILE/ready" : "/web/payment/smartro/SMARTRO_CARD/ready"));

                // Form body for the web page: the single parameter jsonValue holding the encoded
                // request.
                intent.putExtra("PARAM", "jsonValue="+encPostData);
                intent.putExtra("TYPE",paymentInfo.isTakeout());
                // Both the card and the mobile screen are started with the same request code.
                startActivityForResult(intent, Constants.REQUEST_CODE_PAYMENT_MOBILE);
            }

        }
    }

    //쿠폰 리스트 가져오기
    private void callCouponApplicables(Long storeSeq){

        // The progress indicator is dismissed in both callbacks, on success and on failure.
        showProgress();

        Call<ApiResult<List<Coupon>>> call = couponService.applicables(storeSeq);
        call.enqueue(new Callback<ApiResult<List<Coupon>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Coupon>>> call, Response<ApiResult<List<Coupon>>> response) {
                dismissProgress();
                if(response.isSuccessful()){
                    // A null list in the body is ignored by resultCouponApplicables.
                    resultCouponApplicables(response.body().getResponse());
                }else{
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<List<Coupon>>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * An empty list shows a toast. Otherwise a choice dialog lists a "no coupon" entry at index 0
     * followed by the coupons, so coupon i sits at index i + 1.
     */
    private void resultCouponApplicables(final List<Coupon> coupons){
        if(coupons!=null){
            if(coupons.size()==0){
                Toast.makeText(context, getString(R.string.shop_order_text48), Toast.LENGTH_SHORT).show();
            }else{
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.shop_order_text47));
                Calendar cal = Calendar.getInstance();
                for(Coupon coupon : coupons){
                    CouponDescription couponDescription = coupon.getDescription();
                    // The listed discount is computed on the basket total, which does not include
                    // the delivery fee.
                    int price = couponDescription.getDiscountUnit().calculateDiscountPrice(basketTotalPrice);
                    String title = couponDescription.getSubject();
                    String date;

                    try {
                        // Without an explicit expiry time, the expiry is the issue time plus the
                        // coupon's valid days. Otherwise the explicit expiry is used.
                        if(ObjectUtils.isEmpty(couponDescription.getExptime())){
                            Date issDate = simpleDateFormat1.parse(coupon.getIsstime());
                            cal.setTime(issDate);
                            cal.add(Calendar.DATE, couponDescription.getValidDays());

                        }else{
                            Date expDate = simpleDateFormat1.parse(couponDescription.getExptime());
                            cal.setTime(expDate);
                        }
                        Date expDate = cal.getTime();
                        long diffDays =  (expDate.getTime()-System.currentTimeMillis()) / ( 24 * 60 * 60 * 1000);
                        date = String.format(context.getString(R.string.coupon_list_text4), simpleDateFormat2.format(expDate));
                    } catch (ParseException e) {
                        date = "";
                        Logger.log(Log.ERROR,e.getClass().toString());
                    }

                    list.add(String.format(getString(R.string.shop_order_text46),price, title, date));
                }

                // The dialog opens with the "no coupon" entry preselected.
                SimpleAlertDialog.choice(activity, getString(R.string.shop_order_button_text3), list.toArray(new String[list.size()]), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        // Choosing index 0 removes any applied coupon.
                        if(which == 0){
                            setCouponPrice(0, null);
                            setPaymentPrice();
                        }else{
                            Coupon coupon = coupons.get(which-1);
                            CouponDescription couponDescription = coupon.getDescription();
                            int discountPrice = couponDescription.getDiscountUnit().calculateDiscountPrice(basketTotalPrice);
                            // A coupon worth more than the current paymentPrice is rejected and
                            // any coupon cleared. paymentPrice already has the instant discount,
                            // any earlier coupon and points taken off. Example: 4,000 left to pay
                            // and a 5,000 coupon is refused.
                            if(discountPrice > paymentPrice){
                                SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_coupon_greater_payment));
                                setCouponPrice(0, null);
                                setPaymentPrice();
                            }else {
                                // Applies the coupon's discount and keeps its id from the coupon's
                                // seq for goPayment.
                                setCouponPrice(coupons.get(which-1).getDescription().getDiscountUnit().calculateDiscountPrice(basketTotalPrice), new com.mivolia.chulgabang.entity.coupon.CouponId(coupons.get(which-1).getSeq()));
                                setPaymentPrice();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts a cash or card-on-delivery order. A 400 reply is parsed into ApiError and its message
     * shown, and any other failure shows a generic server or connection alert.
     */
    private void callCashPointPlaceCard(CashPointPlaceCardPaymentRequest request) {

        showProgress();

        Call<ApiResult<OrderInfo>> call = paymentService.payCashPointPlaceCard(
                request
        );

        call.enqueue(new Callback<ApiResult<OrderInfo>>() {

            @Override
            public void onResponse(Call<ApiResult<OrderInfo>> call, Response<ApiResult<OrderInfo>> response) {

                // Cleared before anything else so the user can retry whatever the outcome.
                bgFlag = false;
                dismissProgress();

                if (response.isSuccessful()) {
                    resultCashPointPlaceCard(response.body().getResponse());
                } else {
                    if(response.code()==400) {
                        Converter<ResponseBody, ApiError> apiErrorConverter
                                = app.getRetrofit().responseBodyConverter(ApiError.class, new Annotation[0]);
                        try {
                            ApiError apiError = apiErrorConverter.convert(response.errorBody());
                            SimpleAlertDialog.singleClick(activity, apiError.getError().getMessage());
                        } catch(IOException e) {
                            SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                        }
                    }else{
                        SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResult<OrderInfo>> call, Throwable t) {

                bgFlag = false;
                dismissProgress();

                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }

        });
    }
    /**
     * On a returned order it clears the stored cart store and count, flags the other screens to
     * refresh, opens the order detail by order number and closes this screen. A null order leaves
     * the screen unchanged.
     */
    private void resultCashPointPlaceCard(OrderInfo orderInfo) {

        if (orderInfo != null) {
            editor.remove("STORE_SEQ");
            editor.remove("CART_COUNT");
            editor.putBoolean("REFRESH_MYCGB", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
            editor.putBoolean("REFRESH_HISTORY_APP", true);
            editor.apply();

            OrderInfoAndStore orderInfoAndStore = new OrderInfoAndStore();
            orderInfoAndStore.setStore(store);
            orderInfoAndStore.setOrderInfo(orderInfo);
            // Takeout orders open the takeout detail screen and others open the delivery one.
            // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack.
            startActivity(new Intent(context, orderInfo.getPaymentInfo().isTakeout() ? OrderInfomationTakeout.class : OrderInfomation.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("NUMBER", orderInfoAndStore.getOrderInfo().getOrderNumber()));
            activity.finish();
        }

    }

    private void callFavoritePost(){
        showProgress();
        // Fetches the member's representative saved address. It is called from setView only for
        // members.
        Call<ApiResult<FavoritePost>> call = favoritePostService.findByRepresent();
        call.enqueue(new Callback<ApiResult<FavoritePost>>() {
            @Override
            public void onResponse(Call<ApiResult<FavoritePost>> call, Response<ApiResult<FavoritePost>> response) {
                dismissProgress();
                if(response.isSuccessful()){
                    resultFavoritePost(response.body().getResponse());
                }else{
                    SimpleAlertDialog.singleClick(activity, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<FavoritePost>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(activity, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultFavoritePost(FavoritePost favoritePost){
        // A null response leaves the guest prompt showing. Otherwise the address is stored on the
        // application object, where the info forms also read it, before it is shown.
        if(favoritePost!=null){
            setCellPhone(getUser().getCellphone());
            app.setPost(favoritePost.getPost());
            post = app.getPost();
            tvLegacyPostAddress.setText(post.getFullLegacyAddress());
            llContact.setVisibility(View.VISIBLE);
            llAddress.setVisibility(View.VISIBLE);
            llGuest.setVisibility(View.GONE);
            tvNecessary.setVisibility(View.GONE);
            btBaseAddress.setVisibility(View.GONE);
        }
    }

}
