/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: baskets per user and shop with their prices, the check of
 * a basket against the shop's menu, orders paid at the door and call orders, order lookups, cancel
 * and refund. The card and phone payment pages are a billing stand-in: they answer unpaid and make
 * no order.
 */
package com.mivolia.chulgabang.stubserver;

import com.mivolia.chulgabang.entity.order.Code;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.OrderBasketVerifyResult;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.OrderInfoItem;
import com.mivolia.chulgabang.entity.order.OrderState;
import com.mivolia.chulgabang.entity.order.PaymentInfo;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.RefundInfo;
import com.mivolia.chulgabang.entity.order.RefundState;
import com.mivolia.chulgabang.entity.coupon.CouponId;
import com.mivolia.chulgabang.entity.request.order.OrderCancelRequest;
import com.mivolia.chulgabang.entity.request.order.OrderRefundRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CallPaymentRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CardMobilePaymentRequest;
import com.mivolia.chulgabang.entity.request.order.payment.CashPointPlaceCardPaymentRequest;
import com.mivolia.chulgabang.entity.response.order.OrderInfoAndStore;
import com.mivolia.chulgabang.entity.store.DeliveryInfo;
import com.mivolia.chulgabang.entity.store.ExtraDelvPricePolicy;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionDetail;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPairs;
import com.mivolia.chulgabang.entity.store.menu.MenuItemSelect;
import com.mivolia.chulgabang.stubserver.StubServer.Fail;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Orders {

    private static final List<PaymentType> ONLINE = Arrays.asList(PaymentType.SMARTRO_CARD, PaymentType.SMARTRO_MOBILE,
            PaymentType.MCASH_CARD, PaymentType.MCASH_MOBILE, PaymentType.U_CARD, PaymentType.U_MOBILE, PaymentType.POINT);

    static void routes(StubServer s) {
        s.on("GET", "api/orderInfo/basket/list/*", r -> rows(r, r.pl(0)));
        s.on("GET", "api/orderInfo/basket/totalPrice/*", r -> total(rows(r, r.pl(0))));
        s.on("GET", "api/orderInfo/basket/rowCount/*", r -> rows(r, r.pl(0)).size());
        s.on("POST", "api/orderInfo/basket", Orders::save);
        s.on("PUT", "api/orderInfo/basket/updateCount/*/*", Orders::updateCount);
        s.on("PATCH", "api/orderInfo/basket/rectify/*", r -> {
            State.Shop shop = Shops.shop(r, r.pl(0));
            List<OrderBasketVerifyResult> results = new ArrayList<>();
            for (OrderBasket row : rows(r, r.pl(0))) {
                OrderBasketVerifyResult result = new OrderBasketVerifyResult();
                result.code = verify(r.st, shop, row);
                result.setBasket(row);
                results.add(result);
            }
            return results;
        });
        s.on("DELETE", "api/orderInfo/basket/all/*", r -> {
            List<OrderBasket> rows = basket(r);
            int before = rows.size();
            rows.removeIf(b -> b.getStoreId().getSeq() == r.pl(0));
            return before - rows.size();
        });
        s.on("DELETE", "api/orderInfo/basket/*", r -> basket(r).removeIf(b -> b.getSeq() == r.pl(0)) ? 1 : 0);
        s.on("GET", "api/orderInfo/appOrders", r -> withStores(r, of(r.st, r.user().getSeq(), false)));
        s.on("GET", "api/orderInfo/callOrders", r -> withStores(r, of(r.st, r.user().getSeq(), true)));
        s.on("GET", "api/orderInfo/orderNumber/*", r -> withStore(r, find(r, o -> o.info.getOrderNumber() == r.pl(0))));
        s.on("GET", "api/orderInfo/*/reviewWriteable", r -> {
            for (State.Order o : of(r.st, r.user().getSeq(), false)) {
                if (reviewable(o, r.pl(0))) return o.info.getSeq();
            }
            return 0L;
        });
        s.on("PUT", "api/orderInfo/cancel", Orders::cancel);
        s.on("PUT", "api/orderInfo/refund", Orders::refund);
        s.on("POST", "api/orderInfo/payment/cashPointPlaceCard", Orders::pay);
        s.on("POST", "api/orderInfo/payment/call", Orders::call);
        s.on("POST", "web/payment/smartro/*/ready", Orders::paymentPage);
        s.on("GET", "api/orderInfo/*", r -> withStore(r, find(r, o -> o.info.getSeq() == r.pl(0))));
    }

    // ------------------------------------------------------------ baskets

    private static List<OrderBasket> basket(Req r) {
        return r.st.baskets.computeIfAbsent(r.user().getSeq(), k -> new ArrayList<>());
    }

    private static List<OrderBasket> rows(Req r, long storeSeq) {
        List<OrderBasket> rows = new ArrayList<>();
        for (OrderBasket b : basket(r)) if (b.getStoreId().getSeq() == storeSeq) rows.add(b);
        return rows;
    }

    static int total(List<OrderBasket> rows) {
        int total = 0;
        for (OrderBasket b : rows) total += b.getUnitPrice() * b.getUnitCount();
        return total;
    }

    /**
     * Prices a row from the shop's menu: an old-format row costs its select (or the item's price);
     * a new-format row costs the item's price plus each chosen option. Sets name and prices.
     */
    static void price(State st, State.Shop shop, OrderBasket b) {
        MenuItem item = st.item(shop, b.getItemId() == null ? null : b.getItemId().getSeq());
        if (item == null) throw new Fail(400, "없는 메뉴입니다.");
        int base = item.getPrice(), unit = base;
        if (b.isOldMenu()) {
            if (b.getSelect() != null) {
                base = -1;
                if (item.getMenuItemSelects().getSelects() != null) {
                    for (MenuItemSelect select : item.getMenuItemSelects().getSelects()) {
                        if (select.getSelectName().equals(b.getSelect())) base = select.getPrice();
                    }
                }
                if (base < 0) throw new Fail(400, "없는 선택입니다: " + b.getSelect());
            }
            unit = base;
        } else {
            for (MenuItemOptionPairs pairs : new MenuItemOptionPairs[]{b.getRequired(), b.getOptional()}) {
                if (pairs == null || pairs.getPairs() == null) continue;
                for (Map<String, List<MenuItemOptionPair>> group : pairs.getPairs()) {
                    for (Map.Entry<String, List<MenuItemOptionPair>> e : group.entrySet()) {
                        for (MenuItemOptionPair pair : e.getValue()) {
                            pair.setPrice(optionPrice(item, e.getKey(), pair.getName()));
                            unit += pair.getPrice();
                        }
                    }
                }
            }
        }
        b.setName(item.getName());
        b.setMenuPrice(base);
        b.setUnitPrice(unit);
    }

    private static int optionPrice(MenuItem item, String category, String name) {
        for (MenuItemOptionCategory c : item.getMenuItemOptionCategories().getOptionCategories()) {
            if (!c.getName().equals(category)) continue;
            for (MenuItemOptionDetail d : c.getOptionDetails()) if (d.getName().equals(name)) return d.getPrice();
        }
        throw new Fail(400, "없는 옵션입니다: " + category + " " + name);
    }

    /** A basket row checked against the shop as it is now. */
    static Code verify(State st, State.Shop shop, OrderBasket row) {
        if (!State.open(shop)) return Code.INVALID_STATE;
        MenuItem item = st.item(shop, row.getItemId().getSeq());
        if (item == null) return Code.NOT_FOUND;
        if (!item.getName().equals(row.getName())) return Code.OLD_NAME;
        if (row.isOldMenu() && shop.categoryVersion != 1) return Code.LEGACY_MENU;
        OrderBasket now = StubServer.copy(row, OrderBasket.class);
        try {
            price(st, shop, now);
        } catch (Fail f) {
            return Code.OLD_PRICE;
        }
        return now.getUnitPrice() == row.getUnitPrice() ? Code.OK : Code.OLD_PRICE;
    }

    private static Object save(Req r) {
        List<OrderBasket> rows = basket(r);
        OrderBasket b = r.body(OrderBasket.class);
        if (b.getStoreId() == null) throw new Fail(400, "가게가 없습니다.");
        State.Shop shop = Shops.shop(r, b.getStoreId().getSeq());
        if (!State.open(shop)) throw new Fail(400, "지금은 주문할 수 없는 가게입니다.");
        if (b.getUnitCount() < 1 || b.getUnitCount() > 99) throw new Fail(400, "수량은 1개부터 99개까지입니다.");
        price(r.st, shop, b);
        b.setSeq(r.st.seq());
        rows.add(b);
        return b;
    }

    private static Object updateCount(Req r) {
        long count = r.pl(1);
        for (OrderBasket b : basket(r)) {
            if (b.getSeq() == r.pl(0) && count >= 1 && count <= 99) {
                b.setUnitCount((int) count);
                return 1;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------ orders

    static List<State.Order> of(State st, long user, boolean call) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : st.orders) if (o.user == user && o.call == call) list.add(o);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** Whether an order of the shop can get a review: it is complete and has none yet. */
    static boolean reviewable(State.Order o, long storeSeq) {
        return o.info.getStoreId().getSeq() == storeSeq && o.info.getState() == OrderState.COMPLETE && o.info.getOrderReviewId() == null;
    }

    private static State.Order find(Req r, Predicate<State.Order> which) {
        long user = r.user().getSeq();
        for (State.Order o : r.st.orders) if (o.user == user && which.test(o)) return o;
        throw new Fail(404, "없는 주문입니다.");
    }

    private static OrderInfoAndStore withStore(Req r, State.Order o) {
        OrderInfoAndStore answer = new OrderInfoAndStore();
        answer.setOrderInfo(o.info);
        answer.setStore(Shops.view(r, Shops.shop(r, o.info.getStoreId().getSeq()), null, null));
        return answer;
    }

    private static List<OrderInfoAndStore> withStores(Req r, List<State.Order> orders) {
        List<OrderInfoAndStore> list = new ArrayList<>();
        for (State.Order o : orders) list.add(withStore(r, o));
        return list;
    }

    /** A new order of a shop, numbered by its date and seq (e.g. 2405170123). */
    private static State.Order order(State st, long user, State.Shop shop, long time, boolean call) {
        Store store = shop.store;
        OrderInfo info = new OrderInfo();
        info.setSeq(st.seq());
        info.setOrderNumber(Long.parseLong(new SimpleDateFormat("yyMMdd").format(new Date(time)) + String.format("%04d", info.getSeq() % 10000)));
        if (!call) info.setState(OrderState.NEW);
        info.setStoreId(new StoreId(store.getSeq()));
        info.setStoreName(store.getName());
        info.setTelephone(store.getTelephone());
        info.setVtelephone(store.getVtelephone());
        info.setPaymentInfo(new PaymentInfo());
        info.setRefundInfo(new RefundInfo());
        info.setRegtime(State.fmt(time));
        info.setUpttime(info.getRegtime());
        State.Order o = new State.Order();
        o.user = user;
        o.info = info;
        o.time = time;
        o.call = call;
        st.orders.add(o);
        return o;
    }

    private static void items(OrderInfo info, List<OrderBasket> rows) {
        for (OrderBasket b : rows) {
            OrderInfoItem item = new OrderInfoItem();
            item.setSeq(b.getSeq());
            String choice = b.getSelect() == null ? b.getOption() : b.getOption() == null ? b.getSelect() : b.getSelect() + ", " + b.getOption();
            item.setName(choice == null ? b.getName() : b.getName() + " (" + choice + ")");
            item.setPlainName(b.getName());
            item.setMenuPrice(b.getMenuPrice());
            item.setUnitPrice(b.getUnitPrice());
            item.setUnitCount(b.getUnitCount());
            item.setTotalPrice(b.getUnitPrice() * b.getUnitCount());
            item.setRequired(b.getRequired());
            item.setOptional(b.getOptional());
            info.getItems().add(item);
        }
    }

    /** The extra delivery fee of a basket total, or -1 when the free-form policy's list lacks it. */
    private static int extraFee(DeliveryInfo delivery, int basketTotal, int asked) {
        if (delivery.getExtraDelvPricePolicy() == ExtraDelvPricePolicy.MINIMUM_PRICE_POLICY) return delivery.calculateExtraDelvPrice(basketTotal);
        if (delivery.getExtraDelvPricePolicy() == ExtraDelvPricePolicy.FREE_FORM_POLICY) {
            return delivery.getExtraDelvPriceFreeForm().getPairs().containsKey(asked) ? asked : -1;
        }
        return 0;
    }

    /** An order paid at the door (cash or card), made from the user's basket of the shop. */
    private static Object pay(Req r) {
        long user = r.user().getSeq();
        CashPointPlaceCardPaymentRequest req = r.body(CashPointPlaceCardPaymentRequest.class);
        if (req.getStoreId() == null) throw new Fail(400, "가게가 없습니다.");
        State.Shop shop = Shops.shop(r, req.getStoreId().getSeq());
        List<OrderBasket> rows = rows(r, shop.store.getSeq());
        DeliveryInfo delivery = shop.store.getDeliveryInfo();
        if (rows.isEmpty()) throw new Fail(400, "장바구니가 비어 있습니다.");
        if (!State.open(shop)) throw new Fail(400, "지금은 주문할 수 없는 가게입니다.");
        if (req.getPayType() != PaymentType.CASH && req.getPayType() != PaymentType.PLACE_CARD) throw new Fail(400, "만나서 결제하는 주문만 받습니다.");
        for (OrderBasket row : rows) if (verify(r.st, shop, row) != Code.OK) throw new Fail(400, "메뉴 정보가 바뀌었습니다. 장바구니를 확인해주세요.");
        int basketTotal = total(rows);
        if (basketTotal < delivery.getMinPrice()) throw new Fail(400, String.format("최소 주문 금액은 %,d원입니다.", delivery.getMinPrice()));
        int extra = extraFee(delivery, basketTotal, req.getExtraDelvPrice());
        if (extra < 0) throw new Fail(400, "추가 배달비를 골라주세요.");
        if (req.getExtraDelvPrice() != extra || req.getTotalPrice() != basketTotal + extra) throw new Fail(400, "주문 금액이 맞지 않습니다. 다시 확인해주세요.");
        if (req.getReceiptor() == null || req.getReceiptor().getPost() == null) throw new Fail(400, "배달 받을 주소가 없습니다.");
        State.Order o = order(r.st, user, shop, StubServer.now(), false);
        items(o.info, rows);
        o.info.setReceiptor(req.getReceiptor());
        PaymentInfo payment = o.info.getPaymentInfo();
        payment.setPayType(req.getPayType());
        payment.setTotalPrice(basketTotal + extra);
        payment.setPaymentPrice(basketTotal + extra);
        payment.setExtraDelvPricePolicy(delivery.getExtraDelvPricePolicy());
        payment.setExtraDelvPrice(extra);
        basket(r).removeAll(rows);
        return o.info;
    }

    private static Object call(Req r) {
        CallPaymentRequest req = r.body(CallPaymentRequest.class);
        State.Shop shop = Shops.shop(r, req.getStoreId().getSeq());
        State.Order o = order(r.st, r.user().getSeq(), shop, StubServer.now(), true);
        o.info.getPaymentInfo().setPayType(PaymentType.NOHANDLE);
        Store store = shop.store;
        if (req.getTelephone() != null && req.getTelephone().equals(store.getVtelephone())) store.setVcallCount(store.getVcallCount() + 1);
        else store.setCallCount(store.getCallCount() + 1);
        return true;
    }

    private static Object cancel(Req r) {
        OrderCancelRequest req = r.body(OrderCancelRequest.class);
        State.Order o = find(r, x -> x.info.getSeq().equals(req.getOrderInfoId().getSeq()));
        if (o.info.getState() != OrderState.NEW || StubServer.now() - o.time >= r.st.data.cancelSeconds * 1000L) return false;
        o.info.setState(OrderState.CANCEL);
        o.info.setUpttime(State.fmt(StubServer.now()));
        return true;
    }

    /** A refund of an order paid online, asked for within 24 hours once the shop took it. */
    private static Object refund(Req r) {
        OrderRefundRequest req = r.body(OrderRefundRequest.class);
        State.Order o = find(r, x -> x.info.getSeq().equals(req.getOrderInfoId().getSeq()));
        long now = StubServer.now();
        OrderState state = o.info.getState();
        if (!ONLINE.contains(o.info.getPaymentInfo().getPayType()) || state == OrderState.NEW || state == OrderState.TEMPORARY
                || now - o.time >= 86_400_000L || o.info.getRefundInfo().getState() != RefundState.NONE) return false;
        o.refundTime = now;
        o.info.getRefundInfo().setState(RefundState.ACCEPT);
        o.info.getRefundInfo().setRefundRequestMessage(req.getMessage());
        o.info.getRefundInfo().setReqtime(State.fmt(now));
        return true;
    }

    private static Object paymentPage(Req r) {
        if (!r.p(0).equals("SMARTRO_CARD") && !r.p(0).equals("SMARTRO_MOBILE")) throw new Fail(404, "없는 결제 수단입니다.");
        String json = StubServer.form(r.text()).get("jsonValue");
        CardMobilePaymentRequest req = json == null ? null : StubServer.GSON.fromJson(json, CardMobilePaymentRequest.class);
        int amount = req == null || req.getPaymentInfo() == null ? 0 : req.getPaymentInfo().getPaymentPrice();
        String back = "helloworld://payment?success=false";
        return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>결제</title></head><body>"
                + String.format("<p>결제 대행사에 연결되어 있지 않아 %,d원을 결제하지 않았습니다.</p>", amount)
                + "<p><a href=\"" + back + "\">돌아가기</a></p><script>location.href='" + back + "';</script></body></html>");
    }

    // ------------------------------------------------------------ seed

    /** An order of the data file, priced and paid as the data says. */
    static void seed(State st, State.OrderSeed s, long time) {
        State.Shop shop = st.shop(s.store);
        State.Order o = order(st, s.user, shop, time, s.call);
        o.info.setSeq(s.seq);
        PaymentInfo payment = o.info.getPaymentInfo();
        payment.setPayType(s.call ? PaymentType.NOHANDLE : s.payType);
        o.info.setReceiptor(s.receiptor);
        if (s.call) return;
        for (OrderBasket b : s.items) {
            price(st, shop, b);
            b.setSeq(st.seq());
            b.setStoreId(new StoreId(s.store));
        }
        items(o.info, s.items);
        int basketTotal = total(s.items);
        int extra = s.takeout ? 0 : s.extraDelvPrice != null ? s.extraDelvPrice : extraFee(shop.store.getDeliveryInfo(), basketTotal, 0);
        boolean online = ONLINE.contains(s.payType);
        payment.setTakeout(s.takeout);
        payment.setTakeoutAfterMinute(s.takeoutAfterMinute);
        payment.setTotalPrice(basketTotal + extra);
        payment.setExtraDelvPricePolicy(shop.store.getDeliveryInfo().getExtraDelvPricePolicy());
        payment.setExtraDelvPrice(extra);
        if (online) payment.setDiscountPrice(shop.store.getImmediateDiscountUnit().calculateDiscountPrice(basketTotal));
        if (s.takeout) payment.setTakeoutDiscountPrice(shop.store.getTakeoutInfo().calculateDiscountPrice(basketTotal));
        for (State.Issued i : st.issued) {
            if (s.coupon != null && i.coupon.getSeq().equals(s.coupon)) {
                i.coupon.setUsed(true);
                i.coupon.setCommtime(State.fmt(time));
                payment.setCouponId(new CouponId(s.coupon));
                payment.setCouponDiscountPrice(i.coupon.getDescription().getDiscountUnit().calculateDiscountPrice(basketTotal));
            }
        }
        payment.setUsePoint(s.usePoint);
        payment.setPaymentPrice(payment.getTotalPrice() - payment.getDiscountPrice() - payment.getTakeoutDiscountPrice()
                - payment.getCouponDiscountPrice() - payment.getUsePoint());
        if (online) payment.setSavePoint((int) (payment.getPaymentPrice() * st.data.pointSaveRate / 100.0));
        if (s.state != null) o.info.setState(s.state);
        o.info.setRejectMessage(s.rejectMessage);
    }
}
