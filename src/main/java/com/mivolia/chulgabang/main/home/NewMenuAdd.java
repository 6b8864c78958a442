/*
 * Builds a screen for adding one menu item to the server-side basket: the price, option rows,
 * quantity and running total are set up, then the chosen options are sent as an order basket. On
 * start it reads the store, menu item and retrofit client from app and asks the server for the
 * basket total; only a successful answer calls setView, which inflates a radio-button row set for
 * each required option category and a checkbox row set for each optional one. The click listeners
 * and the plus/minus buttons recalculate price, count and displayed name through
 * calculateOptionPriceAndMenuName and setCountAndPrice. Adding to the basket may first delete
 * another store's basket, then posts the basket and either closes the screen or opens ShopOrder.
 * The basket's store number and item count are kept in shared preferences under STORE_SEQ and
 * CART_COUNT.
 */
package com.mivolia.chulgabang.main.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.MenuRadioGroup;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.menu.MenuCategoryId;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.store.menu.MenuItemId;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionDetail;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.BasketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is kept in fields shared by the listeners, setView and the API callbacks, so it is
 * only valid after setView has run.
 */
public class NewMenuAdd extends BaseAppCompatActivity {
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon; //가게상세정보

    /**
     * Quantity of this menu in the range 1 to 99; each option click resets it to 1.
     */
    private int count = 1;
    /**
     * Unit price: the menu price plus every selected radio and checked checkbox option, rebuilt by
     * calculateOptionPriceAndMenuName.
     */
    private int price = 0;
    /**
     * Display name made of the menu name followed by the selected option names.
     */
    private String menuName;
    /**
     * One MenuRadioGroup per required option category, in the order the categories were shown.
     */
    private List<MenuRadioGroup> radioGroups;
    private MenuRadioGroup menuRadioGroup;
    private List<AppCompatCheckBox> checkBoxes;
    /**
     * One checkbox list per optional category; the group count stored on each checkbox's
     * MenuItemOptionDetail is its index in this list.
     */
    private List<List<AppCompatCheckBox>> checkBoxGroups;

    private MenuItem menuItem;

    private TextView tvCount;
    private TextView tvTotalPrice;
    private TextView tvMenuName;

    private BasketService basketService;

    /**
     * Basket total for this store from the server, increased locally after each successful add and
     * compared with delvMinPrice.
     */
    private long totalPrice = 0;
    /**
     * Minimum delivery order amount, read from the store once the basket total has arrived.
     */
    private int delvMinPrice = 0;

    /**
     * 옵션 타입이 RadioButton 일때 옵션 가격 계산용
     */
    private View.OnClickListener optionClick = new View.OnClickListener() {
        // Radio rows carry only their price as a tag, so the listener just rebuilds price and name
        // from all groups and shows quantity 1.
        @Override
        public void onClick(View v) {
            // 개수 초기화
            count = 1;
            // 가격 및 메뉴이름 표시
            calculateOptionPriceAndMenuName();
            setCountAndPrice();
        }
    };

    /**
     * 옵션 타입이 CheckBox 일때 옵션 가격 계산용
     */
    private View.OnClickListener checkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the MenuItemOptionDetail set in setView, which carries this checkbox's
            // group index and selectable number.
            MenuItemOptionDetail option = (MenuItemOptionDetail) v.getTag();

            int selectCount = 0;
            // Counts the checked boxes of this box's own category only, including the box just
            // clicked, whose state has already toggled.
            List<AppCompatCheckBox> checkBoxes = checkBoxGroups.get(option.getGroupCount());

            for (AppCompatCheckBox appCompatCheckBox : checkBoxes) {
                // 체크 된 갯수만 체크
                if (appCompatCheckBox.isChecked()) {
                    selectCount++;
                }
            }

            // Example: selectable number 2 with three boxes now checked gives 3 > 2, so the alert
            // shows and the click is undone. Unchecking can only lower the count, so it always
            // falls to the else branch.
            if (selectCount > option.getSelectableNumber()) {
                // 알럿창 선택가능 하다고
                SimpleAlertDialog.singleClick(NewMenuAdd.this, String.format(getString(R.string.selectable_number_alert),
                        String.valueOf(option.getSelectableNumber())));

                // Unchecks the box that pushed the count over the limit, so price and name are not
                // recalculated for it.
                AppCompatCheckBox checkbox = (AppCompatCheckBox) v;
                checkbox.setChecked(false);
            } else {
                // 개수 초기화 후 가격 및 메뉴이름 표시
                count = 1;

                // The price is rebuilt from scratch from all groups rather than adding this
                // option's price, so checking and unchecking need no separate handling.
                calculateOptionPriceAndMenuName();

                setCountAndPrice();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_menu_add);

        init();
    }

    @Override
    public void init() {
        // The service, store details and menu item must be read before the check below, which
        // closes the screen when either object is missing.
        basketService = app.getRetrofit().create(BasketService.class);
        storeAndMenuCategoriesAndShortcutAndCoupon = app.getStoreAndMenuCategoriesAndShortcutAndCoupon();
        menuItem = app.getMenuItem();

        if (app == null || menuItem == null || storeAndMenuCategoriesAndShortcutAndCoupon == null) {
            finish();
        } else {
            // The toolbar is set as action bar before any getSupportActionBar call, otherwise
            // those calls would get no action bar.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            // 메뉴 이름 제목으로
            getSupportActionBar().setTitle(menuItem.getName());

            // 메뉴 상세 부제목으로
            if (!ObjectUtils.isEmpty(menuItem.getContent())) {
                getSupportActionBar().setSubtitle(menuItem.getContent());
            }

            // 액션바에 버튼 생성
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // 장바구니 합계 구해오기
            callBasketTotalPrice(storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq());

            // 매장 포장매장일경우
            if (app.getStore().getTakeoutInfo().isOnlyTakeout()) {
                // For a takeout-only store the payment button is hidden; the option rows are built
                // later by setView once the basket total returns.
                findViewById(R.id.bt_payment).setVisibility(View.GONE);
            }


        }
    }

    /**
     * 수량 감소
     *
     * @param view
     */
    public void goMinus(View view) {
        // Quantity never goes below 1.
        if (count > 1) {
            count--;

            setCountAndPrice();
        }
    }

    /**
     * 수량 증가
     *
     * @param view
     */
    public void goPlus(View view) {
        // Quantity never goes above 99.
        if (count < 99) {
            count++;

            setCountAndPrice();
        }
    }

    /**
     * 장바구니추가
     *
     * @param view
     */
    public void goAddCart(View view) {

        /*
        사용자가 장바구니 담기를 시도할 시 이전에 장바구니가 다른 매장의 음식이 있는 경우 장바구니에 담기 전에 알림을 보내는 것과 같이
        장바구니에 담길 상품의 가게 ID와 장바구니에 들어있던 상품의 가게 ID가 다른 경우 장바구니의 모든 상품 삭제
        장바구니를 비우고 다시 담으시겠습니까? (확인) (취소)

         */

        final long currentStoreSeq = storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq(); //가게seq
        // With no stored store number the default is the current store, so an empty basket never
        // triggers the replace prompt.
        final long olderStoreSeq = this.sharedPreferences.getLong("STORE_SEQ", currentStoreSeq); //장바구니에 있는 가게 seq
        // The button's tag is a number: 0 only adds to the basket, a greater value adds and then
        // goes to ordering (see goAdd and resultBasketAdd).
        final int type = Integer.parseInt(view.getTag().toString());//바로주문하는 부분 위해서 type 받아오기


        // A basket holds one store's items, so adding from a different store first asks to empty
        // the old basket.
        if (olderStoreSeq != currentStoreSeq) {
            SimpleAlertDialog.doubleClick(this,
                    getString(R.string.menu_add_cart_title),
                    getString(R.string.menu_add_cart_message),
                    getString(R.string.menu_add_positive),
                    getString(R.string.alert_cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After the confirmation the old store's basket is deleted on the
                            // server; its callback goes on with goAdd. Cancel does nothing.
                            DialogDismisser.dismiss(dialogInterface);
                            //db는 한개의 장바구니에 해당하는 상품만 담아둘 수 있음
                            //다른 매장 장바구니를 삭제하는 부분 매장번호
                            //기존의 장바구니를 지우고 새로운 이 메뉴를 담는 동작
                            callBasketDeleteAll(olderStoreSeq, type);
                        }
                    },
                    null
            );
        } else {
            // Same store: the item is added without a prompt.
            goAdd(type);
        }

    }

    /**
     * 신규로 진입했을때 메뉴옵션 확인뷰 등록<br>
     */
    private void setView() {
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvMenuName = (TextView) findViewById(R.id.tv_menu_name);

        // Starts the unit price at the bare menu price before any option is applied.
        price = menuItem.getPrice();

        // 메뉴가격 표시
        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setText(String.format(getString(R.string.won),
                NumberFormat.getNumberFormat(String.valueOf(menuItem.getPrice()))));

        // 옵션 카테고리명 여기서만들기
        LinearLayout llOptionCategory = (LinearLayout) findViewById(R.id.ll_option_category);

        // May be null or empty; then no option rows are built and both group lists stay empty, so
        // the price stays the menu price.
        List<MenuItemOptionCategory> optionCategories = menuItem.getMenuItemOptionCategories().getOptionCategories();
        radioGroups = new ArrayList<MenuRadioGroup>();
        checkBoxGroups = new ArrayList<List<AppCompatCheckBox>>();

        Logger.log(Log.DEBUG, "optionCategories() size = " + (optionCategories != null ? optionCategories.size() : 0));

        // 옵션카테고리 없는게 있는데 그럴일은없을거라서 .. 참고
        if (optionCategories != null && optionCategories.size() > 0) {
            // 체크박스 카운트
            int groupCount = 0;
            // Each category adds a header, its option rows and a bottom line to the same layout,
            // so the screen order follows the category order.
            for (MenuItemOptionCategory menuItemOptionCategory : optionCategories) {
                // 헤더 처리
                LinearLayout llHeader = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.menu_add_header, null);

                // 옵션 카테고리명과 선택가능여부 설정
                ((TextView) llHeader.findViewById(R.id.tv_option_category_name))
                        .setText(menuItemOptionCategory.getName());

                // 선택사항 개수표시
                if (!menuItemOptionCategory.isRequired()) {
                    ((TextView) llHeader.findViewById(R.id.tv_selectable_number))
                            .setText(String.format(getString(R.string.selectable_number),
                                    String.valueOf(menuItemOptionCategory.getSelectableNumber())));
                }
                // 헤더 등록
                llOptionCategory.addView(llHeader);

                // 라디오뷰 사용시 여기서 라디오그룹 객체 생성
                menuRadioGroup = new MenuRadioGroup(optionClick);

                // 체크박스 사용 할때 체크박스 객체 리셋
                checkBoxes = new ArrayList<AppCompatCheckBox>();

                // Required categories get radio rows and optional ones get checkbox rows; the
                // check is repeated below because the row layout and its wiring differ.
                for (MenuItemOptionDetail menuItemOptionDetail : menuItemOptionCategory.getOptionDetails()) {
                    RelativeLayout llrow;
                    if (menuItemOptionCategory.isRequired()) {
                        // 옵션행 //필수 선택이 레디오버튼
                        llrow = (RelativeLayout) LayoutInflater.from(context)
                                .inflate(R.layout.menu_add_row, null);

                    } else {
                        // 체크박스가 적용된 렐러티브 레이아웃
                        llrow = (RelativeLayout) LayoutInflater.from(this)
                                .inflate(R.layout.menu_add_row_checkbox, null);
                    }

                    // The radio tag is the option price as an Integer, which goAdd and
                    // calculateOptionPriceAndMenuName cast back to int.
                    if (menuItemOptionCategory.isRequired()) {
                        // 지우지 말것. 레디오버튼 사용시 필요
                        RadioButton radioButton = (RadioButton) llrow.findViewById(R.id.rb_option_name);
                        // 세트내용
                        radioButton.setText(menuItemOptionDetail.getName());

                        // 가격설정
                        ((TextView) llrow.findViewById(R.id.tv_option_price))
                                .setText(String.format(getString(R.string.plus_won),
                                        NumberFormat.getNumberFormat(String.valueOf(menuItemOptionDetail.getPrice()))));

                        // 라디오버튼에 가격 태그
                        radioButton.setTag(menuItemOptionDetail.getPrice());

                        // 라디오 버튼 행 완성후 라디오 그룹에 추가
                        menuRadioGroup.addRadio(radioButton);

                    } else {
                        // 선택옵션 렐러티브에 정보를 태그에 담기.

                        //현재 카테고리
                        menuItemOptionDetail.setGroupCount(groupCount);
                        //이 카테고리에 선택 가능 갯수 정보
                        menuItemOptionDetail.setSelectableNumber(menuItemOptionCategory.getSelectableNumber());
                        //이 옵션카테고리의 정보
                        menuItemOptionDetail.setCategoryName(menuItemOptionCategory.getName());

                        // 체크박스
                        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) llrow.findViewById(R.id.cb_option_name);
                        // 세트내용 채우기
                        appCompatCheckBox.setText(menuItemOptionDetail.getName());
                        // tag 에 가격 등 정보 담기
                        appCompatCheckBox.setTag(menuItemOptionDetail);
                        // 체크박스 체크됬을때 가격 변동을 위한 click 이벤트 설정
                        appCompatCheckBox.setOnClickListener(checkClick);

                        // 가격설정
                        ((TextView) llrow.findViewById(R.id.tv_option_price))
                                .setText(String.format(getString(R.string.plus_won),
                                        NumberFormat.getNumberFormat(String.valueOf(menuItemOptionDetail.getPrice()))));

                        // 옵션카테고리(단위) 안의 체크박스 그룹에 등록
                        checkBoxes.add(appCompatCheckBox);
                    }

                    // 옵션 {행} 추가
                    llOptionCategory.addView(llrow);
                }

                // initGroup sets the group's starting selection before
                // calculateOptionPriceAndMenuName reads the selected button at the end of setView.
                if (menuItemOptionCategory.isRequired()) {
                    // 라디오 그룹의 초기설정.
                    menuRadioGroup.initGroup();

                    // 라디오 그룹 추가
                    radioGroups.add(menuRadioGroup);

                    // 옵션 카테고리 명 설정.
                    menuRadioGroup.setCategoryName(menuItemOptionCategory.getName());
                } else {
                    // groupCount is increased only for optional categories, so it matches the
                    // index of this list in checkBoxGroups even when required categories are mixed
                    // in.
                    checkBoxGroups.add(checkBoxes);
                    groupCount++;
                }

                // 하단라인 추가
                llOptionCategory.addView(LayoutInflater.from(context).inflate(R.layout.menu_add_bottom, null));
            }

            // 처음 메뉴이름과 가격 설정.
            calculateOptionPriceAndMenuName();
        }

        // The takeout button is shown only when the store's takeout info is on.
        findViewById(R.id.bt_takeout).setVisibility(storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getTakeoutInfo().isOn() ? View.VISIBLE : View.GONE);

        // Shows quantity, total and name; the layout root becomes visible only after all rows
        // exist.
        setCountAndPrice();

        findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
    }

    /**
     * 총 가격 및 개수 설정
     */
    private void setCountAndPrice() {
        // Uses the text views assigned in setView, so it must not run before setView.
        tvCount.setText(String.valueOf(count));

        // Example: unit price 9,500 and quantity 2 shows 19,000 in the won format.
        tvTotalPrice.setText(String.format(getString(R.string.won),
                NumberFormat.getNumberFormat(String.valueOf(price * count))));

        //이 부분은 옵션에 따라서 이름이 바뀌는 부분
        tvMenuName.setText(menuName);

    }

    /**
     * 장바구니 담기 <br>
     *
     * type 0:장바구니에만 담기 / 그 외:담은 후 주문화면으로 이동<br>
     *
     * @param type
     */
    private void goAdd(int type) {
        // 결제가 안되는 매장이면 더이상 진행 불가능.
        if (storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getState() != StoreState.OPEN) {
            // Only an OPEN store accepts basket additions; otherwise only the closed message
            // shows.
            SimpleAlertDialog.singleClick(this, getString(R.string.order_info_store_closed_msg));
        } else {
            // The basket records the bare menu price as the unit price; option prices travel with
            // each option pair.
            OrderBasket orderBasket = new OrderBasket();

            // 카테고리 ID 설정
            orderBasket.setCategoryId(new MenuCategoryId(menuItem.getCategoryId()));

            // 메뉴 ID 설정
            orderBasket.setItemId(new MenuItemId(menuItem.getSeq()));
            // 메뉴 이름 설정
            orderBasket.setName(menuItem.getName());
            //단가
            orderBasket.setMenuPrice(menuItem.getPrice());

            // 필수옵션 설정 =============================================================
            List<Map<String, List<MenuItemOptionPair>>> pairs = new ArrayList();
            // Each required category becomes its own single-entry map from category name to a
            // one-item list of the selected option.
            Map<String, List<MenuItemOptionPair>> optionPairMap = new HashMap<>();
            // Assumes each radio group has a selected button; its tag is cast to int for the
            // option price.
            for (MenuRadioGroup menuRadioGroup : radioGroups) {
                // 옵션의 이름, 옵션의 가격 설정
                Logger.log(Log.DEBUG, "menuRadioGroup cate = " + menuRadioGroup.getCategoryName() + " name = " + menuRadioGroup.getSelectedName() + " price = " + (int) menuRadioGroup.getSelectRadioButton().getTag());

                MenuItemOptionPair menuItemOptionPair = new MenuItemOptionPair();
                menuItemOptionPair.setName(menuRadioGroup.getSelectedName());
                menuItemOptionPair.setPrice((int) menuRadioGroup.getSelectRadioButton().getTag());
                ArrayList<MenuItemOptionPair> menuItemOptionPairs = new ArrayList<>();
                menuItemOptionPairs.add(menuItemOptionPair);
                // A new map is made for each category so entries already added to pairs are not
                // changed.
                optionPairMap = new HashMap<>();
                optionPairMap.put(menuRadioGroup.getCategoryName(), menuItemOptionPairs);
                pairs.add(optionPairMap);
            }

            // 필수옵션 설정
            orderBasket.setRequired(new MenuItemOptionPairs(pairs));

            // 선택옵션 설정 =============================================================
            List<Map<String, List<MenuItemOptionPair>>> pairs1 = new ArrayList<>();
            // Each optional category with at least one checked box becomes a single-entry map from
            // category name to the checked options.
            for (List<AppCompatCheckBox> checkBoxes : checkBoxGroups) {
                List<MenuItemOptionPair> menuItemOptionPairs = new ArrayList<>();
                String categoryName = "";
                // Reset per category; categoryName stays empty until a checked box supplies it
                // from its tag.
                optionPairMap = new HashMap<>();

                for (AppCompatCheckBox appCompatCheckBox : checkBoxes) {
                    // 선택된 옵션만 추가
                    if (appCompatCheckBox.isChecked()) {
                        // 태그에 넣어 놓은 옵션정보를 받아오고
                        MenuItemOptionDetail option = (MenuItemOptionDetail) appCompatCheckBox.getTag();

                        // 새로운 옵션 객체에 정보 담기
                        MenuItemOptionPair menuItemOptionPair = new MenuItemOptionPair();
                        menuItemOptionPair.setName(option.getName());
                        menuItemOptionPair.setPrice(option.getPrice());

                        // 리스트에 추가
                        menuItemOptionPairs.add(menuItemOptionPair);
                        // All boxes in one group carry the same category name, so the last checked
                        // box gives the map key.
                        categoryName = option.getCategoryName();
                        Logger.log(Log.DEBUG, "appCompatCheckBox cate = " + option.getCategoryName() + " name = " + option.getName() + " price = " + option.getPrice());
                    }
                }

                // Categories with nothing checked are left out of the optional list.
                if (menuItemOptionPairs.size() > 0) {

                    optionPairMap.put(categoryName, menuItemOptionPairs);
                    pairs1.add(optionPairMap);
                }
            }

            // The optional set is only attached when at least one checkbox is checked anywhere.
            if (!ObjectUtils.isEmpty(pairs1)) {
                // 선택옵션 설정
                orderBasket.setOptional(new MenuItemOptionPairs(pairs1));
            }

            // 가게 ID 설정
            orderBasket.setStoreId(new StoreId(storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getSeq()));

            // 수량 설정
            orderBasket.setUnitCount(count);



            // type 0 이 아닐때 장바구니 합계와 이 메뉴 가격의 합이 최소주문금액보다 작은 경우
            if (type > 0 && (delvMinPrice > totalPrice + (count * price))) {
                // Only for ordering (type > 0): example, minimum 15,000, basket 5,000 and 1 ×
                // 9,500 gives 14,500, below the minimum, so the alert shows and nothing is sent.
                SimpleAlertDialog.singleClick(this, String.format(getString(R.string.menu_add_min_price_message), NumberFormat.getNumberFormat(String.valueOf(delvMinPrice))));
            } else {
                Logger.log(Log.DEBUG, "goAdd() orderBasket = " + orderBasket.toString());
                // Plain basket adds (type 0) are sent whatever the total.
                callBasketAdd(orderBasket, type);
            }
        }
    }

    /**
     * 메뉴 이름과 메뉴 가격 계산<br>
     */
    private void calculateOptionPriceAndMenuName() {
        // Name and price are rebuilt from the bare menu values each time, so repeated calls never
        // add an option twice.
        menuName = menuItem.getName();
        this.price = menuItem.getPrice();

        // 라디오그룹 돌면서 체크된 라디오 계산
        if (radioGroups.size() > 0) {
            // Example: menu 8,000, radio tagged 500 and a checked 1,000 option give a price of
            // 9,500 and a name of menu name, minus sign, radio text, then "+" and the option name.
            for (MenuRadioGroup menuRadioGroup : radioGroups) {
                // 체크된 라디오 받아오기
                RadioButton selectRb = menuRadioGroup.getSelectRadioButton();

                // When a group has no selected button the loop stops, so groups after it are not
                // added to name or price.
                if (ObjectUtils.isEmpty(selectRb)) {
                    break;
                }

                // 옵션 메뉴이름에 추가
                menuName += getString(R.string.minus) + selectRb.getText().toString();

                // 옵션 가격 추가
                this.price += ObjectUtils.isEmpty(selectRb.getTag()) ? 0 : (int) selectRb.getTag();
            }
        }

        // 체크리스트 계산
        if (checkBoxGroups.size() > 0) {
            // 그룹 체크박스 리스트
            for (List<AppCompatCheckBox> checkBoxes : checkBoxGroups) {
                // 해당 걸린 체크박스 비어있으면 나가.
                if (checkBoxes.size() == 0) {
                    // An empty checkbox group adds nothing; checked options in later groups are
                    // still counted.
                    continue;
                }

                // Only checked boxes add their name and price; their tag holds the full option
                // detail.
                for (AppCompatCheckBox appCompatCheckBox : checkBoxes) {
                    // 체크 되있는 친구만 가동.
                    if (appCompatCheckBox.isChecked()) {
                        MenuItemOptionDetail option = (MenuItemOptionDetail) appCompatCheckBox.getTag();
                        menuName += "+" + option.getName();
                        this.price += option.getPrice();
                    }
                }
            }
        }
    }


    /**
     * 장바구니 담기 API 호출
     */
    private void callBasketAdd(final OrderBasket orderBasket, final int type) {
        // The progress indicator is closed in both callbacks before any result is handled.
        showProgress();

        Call<ApiResult<OrderBasket>> resultCall = basketService.save(orderBasket);
        resultCall.enqueue(new Callback<ApiResult<OrderBasket>>() {
            @Override
            public void onResponse(Call<ApiResult<OrderBasket>> call, Response<ApiResult<OrderBasket>> response) {
                dismissProgress();

                // Only a successful HTTP status reaches the result handler; other statuses show
                // the server error alert.
                if (response.isSuccessful()) {
                    // Passes the saved basket returned by the server, which can be null.
                    resultBasketAdd(response.body().getResponse(), type);
                } else {
                    SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<OrderBasket>> call, Throwable t) {
                dismissProgress();

                SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 장바구니 담기 결과 초기화 분기
     *
     * @param orderBasket
     * @param type
     */
    private void resultBasketAdd(OrderBasket orderBasket, int type) {
        // 0보다 클때는 결제 바로하러 넘기고 작을때는 장바구니 담고만 끝낸다.
        if (orderBasket != null) {
            // 장바구니 가게 번호 변경 sharedPreference 저장
            this.editor.putLong("STORE_SEQ", orderBasket.getStoreId().getSeq());
            // 장바구니 수 변경
            this.editor.putInt("CART_COUNT", this.sharedPreferences.getInt("CART_COUNT", 0) + 1);

            this.editor.apply();

            // Adds this line to the local basket total so the minimum check below includes it
            // without asking the server again.
            totalPrice += count * price;

            // Type 0 only adds: a centered success toast shows and the screen closes. A null
            // basket from the server leaves the screen as it is.
            if (type == 0) {
                // Toast 띄우기
                Toast toast = new Toast(context); // Context 필요합니다.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(getLayoutInflater().inflate(R.layout.menu_add_success, (ViewGroup) findViewById(R.id.root)));
                toast.show();

                // Closes the screen after the toast; the toast is not tied to this activity's
                // life.
                finish();
            } else {
                // 포장,배달 주문 합계보다 작을때 나오는 다이얼로그 표시
                if (delvMinPrice > totalPrice) {
                    SimpleAlertDialog.singleClick(this, String.format(getString(R.string.menu_add_min_price_message), NumberFormat.getNumberFormat(String.valueOf(delvMinPrice))));
                } else {
                    // The minimum is met, so the screen closes and ShopOrder opens with TYPE set
                    // to type minus 1, for example 0 when the button tag is 1.
                    finish();

                    startActivity(new Intent(this, ShopOrder.class)
                            .putExtra("TYPE", type - 1));
                }
            }

        }
    }

    /**
     * 장바구니 전체 삭제 API 호출
     *
     * @param storeSeq
     */
    private void callBasketDeleteAll(final Long storeSeq, final int type) {
        showProgress();

        // Deletes the basket of the store stored in preferences, not of the store shown here.
        Call<ApiResult<Integer>> resultCall = basketService.deleteAll(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // Clearing both keys makes the next check treat the basket as empty, with no
                    // store and a count of 0.
                    NewMenuAdd.this.editor.remove("STORE_SEQ");
                    NewMenuAdd.this.editor.remove("CART_COUNT");

                    NewMenuAdd.this.editor.apply();

                    // Adds the item only after the deletion succeeded; a failed deletion shows an
                    // alert and adds nothing.
                    goAdd(type);
                } else {
                    SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();

                SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 카트 금액 총합 구하기 API 호출
     *
     * @param storeSeq
     */
    private void callBasketTotalPrice(final Long storeSeq) {
        showProgress();

        // The screen's option rows depend on this call; on failure only an alert shows and setView
        // never runs.
        Call<ApiResult<Integer>> resultCall = basketService.getTotalPrice(storeSeq);
        resultCall.enqueue(new Callback<ApiResult<Integer>>() {
            @Override
            public void onResponse(Call<ApiResult<Integer>> call, Response<ApiResult<Integer>> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // The server's total for this store becomes the starting value of totalPrice.
                    totalPrice = response.body().getResponse();

                    Logger.log(Log.DEBUG, "callBasketTotalPrice() totalPrice = " + totalPrice);

                    // Read only here, so it is still 0 if this call fails.
                    delvMinPrice = storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getDeliveryInfo().getMinPrice();

                    // Builds the option rows and prices only after totalPrice and delvMinPrice are
                    // set, since the add flow compares them.
                    setView();
                } else {
                    SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Integer>> call, Throwable t) {
                dismissProgress();

                SimpleAlertDialog.singleClick(NewMenuAdd.this, getString(R.string.app_connect_error_message));
            }
        });
    }
}
