/*
 * Drives the take-out checkout screen. It lists the basket items, lets the user pick a pickup wait
 * time, a payment method, a coupon and points, and then opens a payment activity with the order
 * serialized as JSON. init() binds the views and reads the store, basket, price and points from
 * the hosting ShopOrder activity; setView() then builds the menu rows and resets every discount.
 * Discounts, coupon and points sit in separate fields. Their setters only update labels, so each
 * caller must follow them with setPaymentPrice(), which recomputes paymentPrice from all of them.
 * The coupon list comes from CouponService through Retrofit, and the chosen coupon is fed back
 * into the same price fields.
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
import com.mivolia.chulgabang.entity.coupon.CouponId;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.request.order.payment.CardMobilePaymentRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.DiscountUnit;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.UserId;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.pay.ShopOrderCard;
import com.mivolia.chulgabang.main.home.pay.ShopOrderPhone;
import com.mivolia.chulgabang.network.service.CouponService;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be attached to a ShopOrder activity, because init() casts getActivity() to it; every view
 * field stays null until init() has run.
 */
public class ShopOrderTakeOut extends BaseFragment {

    private Button btPayment;
    private Button btCouponChoose;
    private Button btDeatilTerm;
    private Button btTime0;
    private Button btTime10;
    private Button btTime20;
    private Button btTime30;

    private ImageButton ibCard;
    private ImageButton ibPhone;

    private CheckBox cbUseTotalPoint;
    private CheckBox cbAgreeTerm;

    private RelativeLayout rlCard;
    private RelativeLayout rlPhone;
    private RelativeLayout rlDirectDiscountPrice;
    private RelativeLayout rlTakeoutDiscount;
    private RelativeLayout rlPointAndCoupon;
    private RelativeLayout rlTakeout;
    private RelativeLayout rlMemo;

    /**
     * Set in setView() from the current user; JoinType.NONE makes initPayment() hide the point and
     * coupon area and leave saveRate unchanged.
     */
    private JoinType joinType;
    private LinearLayout llUser; // 회원
    private LinearLayout llPointSaveText; // 적립 문구
    private LinearLayout llRoot;
    private LinearLayout llGuest; // 비회원

    private EditText etPoint;

    private TextView tvCard;
    private TextView tvPhone;

    private TextView tvCouponDiscountPrice;
    private TextView tvUserPoint; // 보유 포인트
    private TextView tvOrderPrice; // 메뉴 금액
    private TextView tvUserDiscountPrice; // 멤버 할인
    private TextView tvDirectDiscountPrice; // 바로결제할인
    private TextView tvTotalOrderPrice; // 총 결제 금액
    private TextView tvTakeoutDiscount;

    private TextView tvMemo;
    private TextView tvSavePoint;

    private TextView tvNecessary;
    private TextView tvPhoneNumber;

    private TextView tvDate;

    private TableLayout tableMenuList;

    /**
     * Basket total taken from the host activity; both discount units and every coupon compute
     * their amount from this full value, not from a partly discounted price.
     */
    private int basketTotalPrice = 0;
    private int point = 0;
    private DiscountUnit discountUnit = new DiscountUnit();
    private DiscountUnit takeoutDiscountUnit = new DiscountUnit();
    /**
     * Starting amount that setPaymentPrice() subtracts all discounts from; init() copies
     * basketTotalPrice into it.
     */
    private int totalPrice = 0;
    /**
     * Percentage of paymentPrice shown as points to be earned, e.g. 12,000 at a rate of 1.5 gives
     * 180.
     */
    private double saveRate = 0.0;
    private int discountPrice = 0;
    private int takeoutDiscountPrice = 0;
    private int couponDiscountPrice = 0;
    /**
     * Each call to setUsePoint() in this class passes 0 or a multiple of 1000, either directly or
     * through getMaxUsePoint().
     */
    private int usePoint = 0;
    private CouponId couponId;
    /**
     * Can become negative when discounts exceed the total; check() then refuses to proceed.
     */
    private int paymentPrice = 0;

    /**
     * Parses coupon issue and expiry timestamps in resultCouponApplicables().
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Formats a coupon expiry as month/day for the coupon choice list.
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd", Locale.getDefault());

    // 기본 카드 결제
    private PaymentType paymentType = Constants.PAYMENT_TYPE_CARD;

    private Store store;
    private List<OrderBasket> orderBaskets;
    private ShopOrder shopOrder;
    private CouponService couponService;

    /**
     * Last comma-formatted text written by the point watcher; comparing against it stops the
     * watcher from reacting again to its own setText().
     */
    private String etText = "";
    /**
     * Store minimum wait plus the extra minutes the user picked; sent as the take-out delay in
     * goPayment().
     */
    private int minWaitMinute = 0;

    /**
     * When initStart is false, init() does not call setView(); the screen fills only after result code
     * 1 or 2 arrives in onActivityResult.
     */
    public static ShopOrderTakeOut newInstance(boolean initStart) {
        ShopOrderTakeOut fragment = new ShopOrderTakeOut();
        Bundle args = new Bundle();
        // Read back under the same key in init() to decide whether setView() runs immediately.
        args.putBoolean("flag", initStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited view field, which init() uses for every findViewById call.
        view = inflater.inflate(R.layout.shop_order_takeout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app.writeFirebaseScreen(activity, "포장예약화면", null);

        // init() runs only when there is no saved state, so a recreated fragment does not bind its
        // views here.
        if(savedInstanceState == null) {
            init();
        }
    }

    /**
     * Highlights the row of the current paymentType; a type other than card or mobile leaves both
     * rows unchanged.
     */
    private void setPaymentUi() {
        if(paymentType == Constants.PAYMENT_TYPE_CARD) {
            togglePaymentResource(rlCard, tvCard, ibCard, true);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, false);
        } else if(paymentType == Constants.PAYMENT_TYPE_MOBILE) {
            togglePaymentResource(rlCard, tvCard, ibCard, false);
            togglePaymentResource(rlPhone, tvPhone, ibPhone, true);
        }
    }

    /**
     * Selected rows get the accent border and text colour, unselected rows the white border and
     * secondary text colour.
     */
    private void togglePaymentResource(RelativeLayout relativeLayout, TextView textView, ImageButton imageButton, boolean isSelect) {
        if(isSelect) {
            relativeLayout.setBackgroundResource(R.drawable.select_line_bg);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            relativeLayout.setBackgroundResource(R.drawable.white_line_bg);
            textView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_sub));
        }

        imageButton.setSelected(isSelect);
    }

    /**
     * Shared listener for every view registered in init(); cbAgreeTerm has no case, so a click
     * only toggles it and check() later reads its state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The request codes used here must match the checks in
            // onActivityResult.
            case R.id.rlTakeout:
                // 회원정보입력
                startActivityForResult(new Intent(context, OrderTakeoutInfo.class), Constants.REQUEST_CODE_ORDER_TAKEOUT_INFO);
                break;
            case R.id.rlMemo:
                startActivityForResult(new Intent(context, MemoRequest.class), Constants.REQUEST_CODE_MEMO);
                break;
            case R.id.btCouponChoose:
                callCouponApplicables(store.getSeq());
                break;
            case R.id.btDeatilTerm:
                // The button's tag must hold a numeric string, which becomes the agreement type
                // passed to AgreementView.
                startActivity(new Intent(context, AgreementView.class).putExtra("TYPE", Integer.parseInt(view.getTag().toString())));
                break;
            case R.id.btPayment:
                if(check()) {
                    goPayment();
                }
                break;
            case R.id.rlCard:
                // Switching the method keeps the chosen coupon and points; initPayment(true) only
                // refreshes visibility, the price and the highlight.
                paymentType = Constants.PAYMENT_TYPE_CARD;
                initPayment(true);
                break;
            case R.id.rlPhone:
                paymentType = Constants.PAYMENT_TYPE_MOBILE;
                initPayment(true);
                break;
            case R.id.btTime0:
                setWaitMinute(0);
                break;
            case R.id.btTime10:
                setWaitMinute(10);
                break;
            case R.id.btTime20:
                setWaitMinute(20);
                break;
            case R.id.btTime30:
                setWaitMinute(30);
                break;
            case R.id.cbUseTotalPoint:
                // With nothing left to pay, useTotalPoint(false) sets usePoint to 0, and
                // setUsePoint() then unchecks the box through setUseTotalPointCheckbox().
                if(paymentPrice > 0) {
                    useTotalPoint(cbUseTotalPoint.isChecked());
                    // 결제 예상 금액
                    setPaymentPrice();
                } else {
                    // 결제 금액이 없으면 전액 사용 체크 해제
                    // true 인 상태를 false 값으로 변경
                    useTotalPoint(false);
                }
                break;
        }
    }

    // 할인, 쿠폰 및 포인트 초기화
    private void initDiscount() {
        setUsePoint(0);
        setCouponPrice(0, null);
        setDiscountPrice();
        setTakeoutDiscountPrice();
    }

    /**
     * Every call in this class passes true; false would hide the point and coupon area, disable
     * the coupon button and zero saveRate for members.
     */
    private void initPayment(boolean isPaymentApp) {
        if(joinType == JoinType.NONE) {
            rlPointAndCoupon.setVisibility(View.GONE);
            llPointSaveText.setVisibility(View.GONE);
        } else {
            rlPointAndCoupon.setVisibility(isPaymentApp ? View.VISIBLE : View.GONE);
            llPointSaveText.setVisibility(isPaymentApp ? View.VISIBLE : View.GONE);
            btCouponChoose.setEnabled(isPaymentApp);
            // Re-reads the host's rate so it is restored whenever payment by app is selected.
            saveRate = isPaymentApp ? shopOrder.getSaveRate() : 0;
            tvUserPoint.setText(String.format(getString(R.string.point), NumberFormat.getNumberFormat(String.valueOf(point))));
        }

        // User
        if(getUser().getCellphone() == null || !getUser().getCellphone().verifyValidCellphone()) {
            llUser.setVisibility(View.GONE);
            llGuest.setVisibility(View.VISIBLE);
            tvNecessary.setVisibility(View.VISIBLE);
        } else {
            llUser.setVisibility(View.VISIBLE);
            llGuest.setVisibility(View.GONE);
            tvNecessary.setVisibility(View.GONE);
        }

        setPaymentPrice();
        setPaymentUi();
    }

    /**
     * Only 0, 10, 20 and 30 change the button highlight; any other value still updates
     * minWaitMinute but leaves the buttons as they were.
     */
    private void setWaitMinute(int addWaitMinute) {
        Logger.log(Log.DEBUG, "setWaitMinute() addWaitMinute = " + addWaitMinute);

        // Always based on the store minimum, so repeated clicks do not accumulate, e.g. a minimum
        // of 15 plus 20 gives 35.
        minWaitMinute = store.getTakeoutInfo().getMinWaitMinute() + addWaitMinute;

        if(addWaitMinute == 0) {
            toggleWaitMinute(btTime0, true);
            toggleWaitMinute(btTime10, false);
            toggleWaitMinute(btTime20, false);
            toggleWaitMinute(btTime30, false);
        } else if(addWaitMinute == 10) {
            toggleWaitMinute(btTime0, false);
            toggleWaitMinute(btTime10, true);
            toggleWaitMinute(btTime20, false);
            toggleWaitMinute(btTime30, false);
        } else if(addWaitMinute == 20) {
            toggleWaitMinute(btTime0, false);
            toggleWaitMinute(btTime10, false);
            toggleWaitMinute(btTime20, true);
            toggleWaitMinute(btTime30, false);
        } else if(addWaitMinute == 30) {
            toggleWaitMinute(btTime0, false);
            toggleWaitMinute(btTime10, false);
            toggleWaitMinute(btTime20, false);
            toggleWaitMinute(btTime30, true);
        }

    }

    /**
     * The chosen button gets the red rectangle and accent text, the others the white rectangle and
     * stroke-coloured text.
     */
    private void toggleWaitMinute(Button button, boolean isSelect) {
        if(isSelect) {
            button.setBackgroundResource(R.drawable.btn_red_rect);
            button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            button.setBackgroundResource(R.drawable.btn_white_rect);
            button.setTextColor(ContextCompat.getColor(context, R.color.btn_white_stroke));
        }
    }

    // 포인트 전액 사용
    private void useTotalPoint(boolean isChecked) {
        if(isChecked) {
            // 잔액 계산을 위한 기존 포인트 사용 초기화
            setUsePoint(0);
            setPaymentPrice();
            // 사용 가능한 금액이 보유 포인트보다 많은 경우 보유 포인트로 초기화
            int maxPaymentPoint = getMaxUsePoint(paymentPrice);
            int myPoint = getMaxUsePoint(point);
            if (myPoint > maxPaymentPoint) {
                setUsePoint(maxPaymentPoint);
            } else {
                setUsePoint(myPoint);
            }
        } else {
            setUsePoint(0);
        }
        setPaymentPrice();
    }

    @Override
    public void init() {
        couponService = app.getRetrofit().create(CouponService.class);
        // The arguments come from newInstance(); a fragment created without them would fail on
        // this line.
        boolean initStart = getArguments().getBoolean("flag");

        shopOrder = (ShopOrder) getActivity();

        tableMenuList = (TableLayout) view.findViewById(R.id.table_menu_list);

        btCouponChoose = (Button) view.findViewById(R.id.btCouponChoose);
        btDeatilTerm = (Button) view.findViewById(R.id.btDeatilTerm);
        btPayment = (Button) view.findViewById(R.id.btPayment); // 결제하기 버튼
        btTime0 = (Button) view.findViewById(R.id.btTime0);
        btTime10 = (Button) view.findViewById(R.id.btTime10);
        btTime20 = (Button) view.findViewById(R.id.btTime20);
        btTime30 = (Button) view.findViewById(R.id.btTime30);

        // 결제 수단 아이콘 버튼 리스트
        ibCard = (ImageButton) view.findViewById(R.id.ibCard);
        ibPhone = (ImageButton) view.findViewById(R.id.ibPhone);

        // 전액 포인트 사용
        cbUseTotalPoint = (CheckBox) view.findViewById(R.id.cbUseTotalPoint);

        // 약관
        cbAgreeTerm = (CheckBox) view.findViewById(R.id.cbAgreeTerm);

        // 결제 리스트 클릭 레이아웃
        rlCard = (RelativeLayout) view.findViewById(R.id.rlCard);
        rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
        rlDirectDiscountPrice = (RelativeLayout) view.findViewById(R.id.rlDirectDiscountPrice);
        rlTakeoutDiscount = (RelativeLayout) view.findViewById(R.id.rlTakeoutDiscount);
        rlPointAndCoupon = (RelativeLayout) view.findViewById(R.id.rlPointAndCoupon);
        rlTakeout = (RelativeLayout) view.findViewById(R.id.rlTakeout);
        rlMemo = (RelativeLayout) view.findViewById(R.id.rlMemo);

        llUser = (LinearLayout) view.findViewById(R.id.llUser); // 적립
        llPointSaveText = (LinearLayout) view.findViewById(R.id.llPointSaveText); // 적립
        // 포인트 입력 중 바깥 터치 처리를 위한 뷰
        llRoot = (LinearLayout) view.findViewById(R.id.llRoot);

        llGuest = (LinearLayout) view.findViewById(R.id.llGuest); // 비적립

        // 포인트 텍스트
        etPoint = (EditText) view.findViewById(R.id.etPoint);

        // 결제 수단 텍스트
        tvCard = (TextView) view.findViewById(R.id.tvCard);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvCouponDiscountPrice = (TextView) view.findViewById(R.id.tvCouponDiscountPrice);

        // 보유 포인트, 적립 포인트
        tvUserPoint = (TextView) view.findViewById(R.id.tvUserPoint);
        tvOrderPrice = (TextView) view.findViewById(R.id.tvOrderPrice);
        tvUserDiscountPrice = (TextView) view.findViewById(R.id.tvUserDiscountPrice);
        tvDirectDiscountPrice = (TextView) view.findViewById(R.id.tvDirectDiscountPrice);
        tvTotalOrderPrice = (TextView) view.findViewById(R.id.tvTotalOrderPrice);
        tvTakeoutDiscount = (TextView) view.findViewById(R.id.tvTakeoutDiscount);

        tvMemo = (TextView) view.findViewById(R.id.tvMemo);
        tvSavePoint = (TextView) view.findViewById(R.id.tvSavePoint);

        // 핸드폰 번호 관련
        tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        tvNecessary = (TextView) view.findViewById(R.id.tvNecessary);

        tvDate = (TextView) view.findViewById(R.id.tvDate);

        btCouponChoose.setOnClickListener(this);
        btDeatilTerm.setOnClickListener(this);
        btPayment.setOnClickListener(this);
        cbUseTotalPoint.setOnClickListener(this);
        cbAgreeTerm.setOnClickListener(this);
        rlCard.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlMemo.setOnClickListener(this);
        rlTakeout.setOnClickListener(this);
        btTime0.setOnClickListener(this);
        btTime10.setOnClickListener(this);
        btTime20.setOnClickListener(this);
        btTime30.setOnClickListener(this);

        // 보유 포인트
        store = shopOrder.getStore();
        orderBaskets = shopOrder.getOrderBaskets();
        basketTotalPrice = (int) shopOrder.getTotalPrice();
        // Cached point balance from shared preferences; the current field value (0 at first) is
        // the default.
        point = sharedPreferences.getInt("USER_POINT", point);

        // 즉시 할인
        discountUnit = store.getImmediateDiscountUnit();

        // 포장 할인
        takeoutDiscountUnit = store.getTakeoutInfo().getDiscountUnit();

        minWaitMinute = store.getTakeoutInfo().getMinWaitMinute();

        // The labels show total minutes, e.g. with a minimum of 15 the buttons read 15, 25, 35 and
        // 45.
        btTime0.setText(String.format(getString(R.string.shop_order_takeout_sum_time), String.valueOf(0 + minWaitMinute) ));
        btTime10.setText(String.format(getString(R.string.shop_order_takeout_sum_time), String.valueOf(10 + minWaitMinute) ));
        btTime20.setText(String.format(getString(R.string.shop_order_takeout_sum_time), String.valueOf(20 + minWaitMinute) ));
        btTime30.setText(String.format(getString(R.string.shop_order_takeout_sum_time), String.valueOf(30 + minWaitMinute) ));

        setWaitMinute(0);

        Logger.log(Log.DEBUG, "init() minWaitMinute = " + minWaitMinute);

        // 총 금액
        totalPrice = basketTotalPrice;
        // 적립 비율
        saveRate = shopOrder.getSaveRate();

        // 포인트 텍스트박스 천단위 콤마 처리
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!charSequence.toString().equals(etText)) {
                    etText = makeStringComma(charSequence.toString().replace(",", ""));
                    etPoint.setText(etText);
                    // Keeps the cursor at the end, because replacing the text would otherwise move
                    // it.
                    etPoint.setSelection(etText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 포인트 텍스트 박스 이벤트
        etPoint.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter commits the typed amount; returning false lets the key event continue to
                // the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    calculateUsePoint();

                    // 결제 예상 금액
                    setPaymentPrice();
                }
                return false;
            }
        });

        etPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // clearPointEditText() turns touch focus off, so it is turned back on here before
                // the field can be edited again.
                etPoint.setFocusableInTouchMode(true);
                etPoint.setSelection(etPoint.getText().toString().length());

                return false;
            }
        });

        // Touching outside the field while it is focused commits the typed points the same way as
        // Enter; returning false lets the touch reach other views.
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(etPoint.isFocused()){
                    calculateUsePoint();
                    setPaymentPrice();
                }
                // can be redirect another event
                return false;
            }
        });

        if (initStart) {
            // 기본 화면 처리
            setView();
        }
    }

    /**
     * 사용자 포인트 사용금액 계산
     */
    private void calculateUsePoint() {
        // 포인트 사용
        String inpText = etPoint.getText().toString();
        // 잔액 계산을 위한 기존 포인트 사용 초기화
        setUsePoint(0);
        // 결제 예상 금액
        setPaymentPrice();

        if("".equals(inpText)) {
            clearPointEditText();
        } else {
            // Strips the separators the text watcher inserted before parsing.
            int inpPoint = Integer.parseInt(inpText.replace(",", ""));
            Logger.log(Log.DEBUG, "calculateUsePoint inpPoint = " + inpPoint);

            // 사용자 포인트에서 큰 경우
            if (inpPoint > point) {
                inpPoint = point;
            }

            // 결제 예상 금액보다 큰 경우
            if (inpPoint > getMaxUsePoint(paymentPrice)) {
                inpPoint = getMaxUsePoint(paymentPrice);
            }

            // 사용자 포인트 1000원이상 1000단위만 입력 가능 처리
            if (inpPoint >= 1000) {
                setUsePoint(getMaxUsePoint(inpPoint));
            }

            clearPointEditText();
        }
    }

    /**
     * 포인트 사용 가능 계산 처리
     */
    private int getMaxUsePoint(int point) {
        return ( point / 1000 ) * 1000;
    }

    /**
     * Turning off touch focus keeps the field from grabbing focus again until its touch listener
     * turns it back on.
     */
    private void clearPointEditText() {
        hideKeypad();
        etPoint.setFocusableInTouchMode(false);
        etPoint.clearFocus();
    }

    /**
     * Empty input gives an empty string; otherwise "###,###" groups the digits, e.g. 1234567 gives
     * "1,234,567".
     */
    private String makeStringComma(String str) {
        if (str.length() == 0) {
            return "";
        }
        long value = Long.parseLong(str);

        Logger.log(Log.DEBUG, "makeStringComma value = " + value);

        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    private void hideKeypad() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After member details are entered, the stored cellphone is shown and the member layout
        // replaces the guest layout.
        if ((requestCode & 0xffff) == Constants.REQUEST_CODE_ORDER_TAKEOUT_INFO && resultCode == Activity.RESULT_OK) {
            // 회원 정보 설정
            if (app != null) {
                // 앱에서 전화번호 정보를 저장하고 있는 Cellphone 에서 가져온다
                setCellPhone(getUser().getCellphone());

                llUser.setVisibility(View.VISIBLE);
                llGuest.setVisibility(View.GONE);
                tvNecessary.setVisibility(View.GONE);
            }
        } else if ((requestCode & 0xffff) == Constants.REQUEST_CODE_MEMO && resultCode == Activity.RESULT_OK) {
            // 메모 설정
            Logger.log(Log.DEBUG, "onActivityResult REQUEST_CODE_MEMO memo = " + app.getMemo());
            tvMemo.setText(app.getMemo());
        } else if (((requestCode & 0xffff) == Constants.REQUEST_CODE_LOGIN_EMAIL && resultCode == Activity.RESULT_OK) || (requestCode == Constants.REQUEST_CODE_JOIN && resultCode == Activity.RESULT_OK)) {
            setView();
            shopOrder.getPoint();
        }
    }

    /**
     * Can run more than once; it rebuilds the menu rows only if the table is empty, and on every
     * call resets the wait time, payment method, discounts, coupon and points.
     */
    public void setView() {
        joinType = getUser().getJoinType();
        point = sharedPreferences.getInt("USER_POINT", point);

        if(tableMenuList.getChildCount() == 0) {
            // True only if every basket item is old-format; a single new-format item renders the
            // whole list the new way. An empty basket stays true and adds no rows.
            boolean isOldMenu = true;
            for (OrderBasket orderBasket:orderBaskets ) {
                if(!orderBasket.isOldMenu()) {
                    isOldMenu = false;
                    break;
                }
            }

            String menu = "";

            if(isOldMenu) {
                for (OrderBasket orderBasket:orderBaskets ) {
                    String select = orderBasket.getSelect();
                    String option = orderBasket.getOption();
                    String optionLabel = "";

                    // Joins select and option with " / ", e.g. "Large" and "Ice" give "Large /
                    // Ice"; if only one is set, that one is used. The label follows the name with
                    // no separator.
                    if(!ObjectUtils.isEmpty(select)) {
                        optionLabel = select;
                        if(!ObjectUtils.isEmpty(option)) {
                            optionLabel += " / " + option;
                        }
                    } else if(!ObjectUtils.isEmpty(option)){
                        optionLabel = option;
                    }

                    int count = orderBasket.getUnitCount();

                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.shop_order_menu_row, null);
                    TextView tvOrderMenu = (TextView) tableRow.findViewById(R.id.tv_order_menu);

                    menu = orderBasket.getName() + optionLabel + " | ";

                    String ea = String.format(getString(R.string.shop_order_text7), String.valueOf(count));
                    SpannableStringBuilder sp = new SpannableStringBuilder(menu + ea);
                    // Only the count part, from the end of the menu text to the end of the string,
                    // is coloured black.
                    sp.setSpan(new ForegroundColorSpan(Color.BLACK), menu.length(), menu.length() + ea.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvOrderMenu.append(sp);

                    tableMenuList.addView(tableRow);
                    // A divider follows every row, including the last one.
                    View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
                    tableMenuList.addView(view);
                }
            } else {
                for (OrderBasket orderBasket:orderBaskets ) {
                    menu = orderBasket.getName();
                    StringBuffer optionName = new StringBuffer();

                    // Required option names are each prefixed with the minus string resource, and
                    // optional ones with "+", in map iteration order.
                    if (!ObjectUtils.isEmpty(orderBasket.getRequired())) {
                        for (Map<String, List<MenuItemOptionPair>> map : orderBasket.getRequired().getPairs()) {
                            for (String name:map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair:map.get(name)) {
                                    optionName.append(getString(R.string.minus) + menuItemOptionPair.getName());
                                }
                            }
                        }
                    }

                    if (!ObjectUtils.isEmpty(orderBasket.getOptional())) {
                        for (Map<String, List<MenuItemOptionPair>> map : orderBasket.getOptional().getPairs()) {
                            for (String name:map.keySet()) {
                                for (MenuItemOptionPair menuItemOptionPair:map.get(name)) {
                                    optionName.append("+"+ menuItemOptionPair.getName());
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

        // A rebuilt screen goes back to the store minimum wait time.
        setWaitMinute(0);

        // 결제 수단 ( 기본값 카드 ) 처리
        paymentType = Constants.PAYMENT_TYPE_CARD;
        // Discounts are set before initPayment(), because initPayment() computes paymentPrice from
        // them.
        initDiscount();
        initPayment(true);


        // Shows today's date using a formatter with the default locale.
        tvDate.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));

        // 번호 설정
        if (getUser().getCellphone() != null ) {
            setCellPhone(getUser().getCellphone());
        }
    }

    /**
     * An invalid number leaves the previous text in place; check() treats empty text as a missing
     * phone number.
     */
    private void setCellPhone(Cellphone cellphone) {
        if(cellphone.verifyValidCellphone()) {
            tvPhoneNumber.setText(cellphone.getCn());
        }
    }

    /**
     * 즉석 할인 처리
     */
    private void setDiscountPrice() {
        if (discountUnit.canDiscount()) {
            rlDirectDiscountPrice.setVisibility(View.VISIBLE);
            discountPrice = discountUnit.calculateDiscountPrice(basketTotalPrice);
            tvDirectDiscountPrice
                    .setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
        } else {
            rlDirectDiscountPrice.setVisibility(View.GONE);
            discountPrice = 0;
            tvDirectDiscountPrice
                    .setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(discountPrice))));
        }
    }

    /**
     * Please refer this method use of setDiscountPrice() method.
     */
    private void setTakeoutDiscountPrice() {
        if (takeoutDiscountUnit.canDiscount()) {
            rlTakeoutDiscount.setVisibility(View.VISIBLE);
            takeoutDiscountPrice = takeoutDiscountUnit.calculateDiscountPrice(basketTotalPrice);
            tvTakeoutDiscount
                    .setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(takeoutDiscountPrice))));
        } else {
            rlTakeoutDiscount.setVisibility(View.GONE);
            takeoutDiscountPrice = 0;
            tvTakeoutDiscount
                    .setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(takeoutDiscountPrice))));
        }
    }

    // 포인트 전액 사용 CheckBox 구성
    private void setUseTotalPointCheckbox() {
        boolean isChecked = false;

        // 온전한 페이먼트 금액
        int maxPaymentPoint = getMaxUsePoint(paymentPrice);

        // 사용자 보유 최대 포인트
        int maxPoint = getMaxUsePoint(point);

        Logger.log(Log.DEBUG, "setUseTotalPointCheckbox() maxPaymentPoint = " + maxPaymentPoint + " usePoint = " + usePoint);

        if(usePoint == 0) {
            isChecked = false;
        } else if(maxPaymentPoint == usePoint) {
            isChecked = true;
        } else if(maxPoint == usePoint) {
            isChecked = true;
        }

        cbUseTotalPoint.setChecked(isChecked);
    }

    /**
     * Writing the raw number into etPoint fires the comma watcher. This method does not recompute
     * paymentPrice, so callers must call setPaymentPrice() afterwards.
     */
    private void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
        etPoint.setText(String.valueOf(usePoint));

        setUserDiscountPrice();

        setUseTotalPointCheckbox();
    }

    /**
     * Pass 0 and null to clear the coupon; like setUsePoint(), it leaves paymentPrice for the
     * caller to recompute.
     */
    private void setCouponPrice(int couponDiscountPrice, CouponId couponId) {
        this.couponId = couponId;
        this.couponDiscountPrice = couponDiscountPrice;

        if(this.couponDiscountPrice == 0) {
            tvCouponDiscountPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
        } else {
            tvCouponDiscountPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(couponDiscountPrice))));
        }
        setUserDiscountPrice();
    }

    // 회원 할인 계산
    private void setUserDiscountPrice() {
        int userDisCountPrice = usePoint + couponDiscountPrice;

        if(userDisCountPrice == 0) {
            tvUserDiscountPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(userDisCountPrice))));
        } else {
            tvUserDiscountPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(userDisCountPrice))));
        }

    }

    /**
     * Example: a total of 20,000 minus 1,000 immediate, 2,000 take-out, a 3,000 coupon and 5,000
     * points gives 9,000; at a save rate of 2 that earns 180.
     */
    private void setPaymentPrice() {
        paymentPrice = totalPrice - discountPrice - couponDiscountPrice - usePoint - takeoutDiscountPrice;

        if(paymentPrice >= 0) {
            tvTotalOrderPrice.setText(String.format(getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(paymentPrice))));
            // The cast truncates fractional points, e.g. 9,050 at 1.5 gives 135.
            tvSavePoint.setText(String.format(getString(R.string.point), NumberFormat.getNumberFormat(String.valueOf((int)(paymentPrice * saveRate / 100)))));
        } else {
            // A negative amount is shown as a minus of its absolute value, and no points are
            // earned.
            tvTotalOrderPrice.setText(String.format(getString(R.string.minus_won), NumberFormat.getNumberFormat(String.valueOf(Math.abs(paymentPrice)))));
            tvSavePoint.setText(String.format(getString(R.string.point), "0"));
        }
    }

    /**
     *
     * 주문 전 사용자가 정보 체크를 한다.
     */
    private boolean check() {
        // 전화번호가 없는 경우
        if (ObjectUtils.isEmpty(tvPhoneNumber.getText().toString())) {
            SimpleAlertDialog.singleClick(activity, getString(R.string.order_guest_info_phone_hint));
            return false;
        }

        if(paymentPrice < 0) {
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_payment_price_minus_alert));
            return false;
        }

        // 동의 체크
        if (!cbAgreeTerm.isChecked()) {
            SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_not_agreement_message));
            return false;
        }

        return true;
    }

    // 결제 진행
    private void goPayment() {
        if ( orderBaskets.size() == 0 ) {
            SimpleAlertDialog.singleClick(activity, getString(R.string.alert_empty_basket_menu), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    activity.finish();
                }
            });
        } else {
            CardMobilePaymentRequest request = new CardMobilePaymentRequest();
            request.setUserId(new UserId(getUser().getSeq()));
            request.setStoreId(new StoreId(store.getSeq()));

            Receiptor receiptor = new Receiptor();
            receiptor.setCellphone(getUser().getCellphone());
            receiptor.setMemo(tvMemo.getText().toString());
            request.setReceiptor(receiptor);

            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setPayType(paymentType);
            paymentInfo.setTotalPrice(totalPrice);
            paymentInfo.setDiscountPrice(discountPrice);

            // Coupon fields are sent only when a coupon reduces the price; otherwise they are left
            // unset on PaymentInfo.
            if (couponDiscountPrice > 0) {
                paymentInfo.setCouponDiscountPrice(couponDiscountPrice);
                paymentInfo.setCouponId(couponId);
            }
            paymentInfo.setUsePoint(usePoint);
            paymentInfo.setPaymentPrice(paymentPrice);

            // 포장 정보 체크
            paymentInfo.setTakeout(true);
            // 포장정보 - 기본 대기시간 + 설정 시간 분
            paymentInfo.setTakeoutAfterMinute(minWaitMinute);
            paymentInfo.setTakeoutDiscountPrice(takeoutDiscountPrice);

            request.setPaymentInfo(paymentInfo);

            // The JSON is URL-encoded as UTF-8; if encoding throws, the raw JSON is sent instead
            // and only the exception class is logged.
            String postData = "";
            try {
                postData = URLEncoder.encode(new Gson().toJson(request), "UTF-8");
            } catch (Exception e) {
                postData = new Gson().toJson(request);
                Logger.log(Log.ERROR, e.getClass().toString());
            }

            // Mobile selects the phone activity and path; any other type falls back to the card
            // ones.
            Intent intent = new Intent(context, paymentType == Constants.PAYMENT_TYPE_MOBILE ? ShopOrderPhone.class : ShopOrderCard.class);
            intent.putExtra("URL", "https://api.order-service.example" + (paymentType == Constants.PAYMENT_TYPE_MOBILE ? "/web/payment/smartro/SMARTRO_MOBILE/ready" : "/web/payment/smartro/SMARTRO_CARD/ready"));
            // The order travels as one form-style parameter named jsonValue.
            intent.putExtra("PARAM", "jsonValue=" + postData);
            intent.putExtra("TYPE", paymentInfo.isTakeout());

            // Both payment activities are started with the same request code.
            startActivityForResult(intent, Constants.REQUEST_CODE_PAYMENT_MOBILE);
        }
    }

    /**
     * The progress indicator is dismissed in both callbacks; a non-success HTTP status shows the
     * server error, and a transport failure shows the connection error.
     */
    private void callCouponApplicables(Long storeSeq) {
        showProgress();
        Call<ApiResult<List<Coupon>>> resultCall = couponService.applicables(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<List<Coupon>>>() {
            @Override
            public void onResponse(Call<ApiResult<List<Coupon>>> call, Response<ApiResult<List<Coupon>>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // A successful response is assumed to carry a body; its response list goes to
                    // resultCouponApplicables().
                    resultCouponApplicables(response.body().getResponse());
                } else {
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
     * A null list is ignored and an empty list shows a toast. Otherwise index 0 of the choice list
     * is the "no coupon" entry, so coupon i appears at index i + 1.
     */
    private void resultCouponApplicables(List<Coupon> couponList) {
        if (couponList != null) {
            if (couponList.size() == 0) {
                Toast.makeText(context, getString(R.string.shop_order_text48), Toast.LENGTH_SHORT).show();
            } else {

                ArrayList<String> coupons = new ArrayList<>();
                coupons.add(getString(R.string.shop_order_text47));

                // One Calendar is reused for every coupon; each branch sets its time before it is
                // read.
                Calendar calendar = Calendar.getInstance();
                for (final Coupon coupon : couponList) {
                    final CouponDescription description = coupon.getDescription();

                    // A preview of the coupon's value, computed on the full basket total.
                    int discountPrice = description.getDiscountUnit().calculateDiscountPrice(basketTotalPrice);

                    String subject = description.getSubject();

                    String exptime = "";
                    long day = 0;

                    try {
                        // Without an explicit expiry time, the expiry is the issue time plus
                        // validDays, e.g. issued with 30 valid days gives issue time plus 30 days.
                        if (ObjectUtils.isEmpty(description.getExptime())) {
                            Date date = simpleDateFormat1.parse(coupon.getIsstime());
                            calendar.setTime(date);
                            calendar.add(Calendar.DATE, description.getValidDays());
                        } else {
                            Date date = simpleDateFormat1.parse(description.getExptime());
                            calendar.setTime(date);
                        }

                        Date date = calendar.getTime();
                        long now = System.currentTimeMillis();
                        long endDay = date.getTime();

                        day = (endDay - now) / (24 * 60 * 60 * 1000);

                        exptime = String.format(context.getString(R.string.coupon_list_text4), simpleDateFormat2.format(date));
                    } catch (ParseException e) {
                        Logger.log(Log.ERROR, e.getClass().toString());
                    }

                    coupons.add(String.format(getString(R.string.shop_order_text46), discountPrice, subject, exptime));
                }

                // The dialog opens with the "no coupon" entry preselected.
                SimpleAlertDialog.choice(activity, getString(R.string.shop_order_button_text3), coupons.toArray(new String[coupons.size()]), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        DialogDismisser.dismiss(dialogInterface);

                        // Choosing the first entry removes any applied coupon.
                        if (which == 0) {
                            setCouponPrice(0, null);
                            setPaymentPrice();
                        } else {
                            Coupon coupon = couponList.get(which - 1);
                            CouponDescription description = coupon.getDescription();

                            int discountPrice = description.getDiscountUnit().calculateDiscountPrice(basketTotalPrice);

                            // paymentPrice here still includes the deduction of any coupon and
                            // points already applied, and the choice is rejected if the new
                            // coupon's value exceeds it.
                            if(discountPrice > ShopOrderTakeOut.this.paymentPrice) {
                                SimpleAlertDialog.singleClick(activity, getString(R.string.shop_order_coupon_greater_payment));
                                setCouponPrice(0, null);
                                setPaymentPrice();
                            } else {
                                // Applies the coupon's value and id together, so goPayment() sends
                                // both.
                                setCouponPrice(coupon.getDescription().getDiscountUnit().calculateDiscountPrice(basketTotalPrice), new CouponId(coupon.getSeq()));
                                setPaymentPrice();
                            }
                        }
                    }
                });
            }
        }
    }

}
