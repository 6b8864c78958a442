/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: the in-memory state, seeded from data.json, and the
 * helpers every area uses. Tests read what the server holds through the public fields.
 */
package com.mivolia.chulgabang.stubserver;

import com.mivolia.chulgabang.entity.appinfo.Agreement;
import com.mivolia.chulgabang.entity.appinfo.Version;
import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.interaction.Help;
import com.mivolia.chulgabang.entity.interaction.Inquiry;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.OrderInfo;
import com.mivolia.chulgabang.entity.order.OrderState;
import com.mivolia.chulgabang.entity.order.PaymentType;
import com.mivolia.chulgabang.entity.order.Receiptor;
import com.mivolia.chulgabang.entity.order.RefundState;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.entity.store.StoreState;
import com.mivolia.chulgabang.entity.store.complaint.StoreComplaint;
import com.mivolia.chulgabang.entity.store.menu.MenuCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.user.Email;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.entity.value.Post;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    // ------------------------------------------------------------ the data file's shape

    static class Data {
        Version version;
        List<Agreement> agreements = new ArrayList<>();
        double pointSaveRate;
        /** Minutes after the order at which it is ACCEPT, DELIVERY, COMPLETE. */
        int[] orderMinutes = {3, 15, 40};
        int cancelSeconds = 120, refundMinutes = 30;
        int codeSeconds = 180, codeDailyLimit = 5, codeMaxTries = 5;
        double geocodeKm = 2.0;
        int addressPageSize = 10;
        List<Area> areas = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        List<AddressRow> addresses = new ArrayList<>();
        List<CouponRule> coupons = new ArrayList<>();
        List<EventSeed> events = new ArrayList<>();
        List<NoticeSeed> notices = new ArrayList<>();
        List<Help> faq = new ArrayList<>();
        List<UserSeed> users = new ArrayList<>();
        List<OrderSeed> orders = new ArrayList<>();
        List<ReviewSeed> reviews = new ArrayList<>();
        List<IssuedSeed> issued = new ArrayList<>();
        List<PointSeed> points = new ArrayList<>();
        List<PostSeed> favoritePosts = new ArrayList<>();
        List<long[]> shortcuts = new ArrayList<>();
        List<InquirySeed> inquiries = new ArrayList<>();
    }

    /** A service area: its centre, its radius (km) and the delivery distance (km) it answers. */
    public static class Area {
        public String name;
        public double lat, lng, radius, distance;
    }

    public static class Shop {
        public Store store;
        public int categoryVersion;
        public List<MenuCategory> categories = new ArrayList<>();
        public List<Long> recommended = new ArrayList<>();
    }

    public static class AddressRow {
        public String zonecode, bcode, bname, buildingName, road, jibun;
        public double lat, lng;
    }

    /** A coupon: what the app shows (description) and the rules of its issue. */
    public static class CouponRule {
        public CouponDescription description;
        public String code, area;
        public Long storeSeq, expDays;
        public boolean visible = true;
        public int fromDays, toDays, quantity, perUser = 1;
        public long from, to;

        /** Whether it can be downloaded now: no code, visible and within its dates. */
        boolean offered(long now) {
            return code == null && visible && from <= now && now <= to;
        }
    }

    public static class EventSeed {
        public long seq;
        public String subject, area, banner, popup, content;
        public int fromDays, toDays;
        public long from, to;
    }

    static class NoticeSeed {
        String title, content;
        int daysAgo;
    }

    static class UserSeed {
        long seq, facebookSeq;
        JoinType joinType;
        String nickName, email, password, googleAddress, cellphone;
        boolean certified;
    }

    static class OrderSeed {
        long seq, user, store;
        int minutesAgo, usePoint, takeoutAfterMinute;
        PaymentType payType;
        boolean takeout, call;
        List<OrderBasket> items = new ArrayList<>();
        Long coupon;
        Integer extraDelvPrice;
        OrderState state;
        String rejectMessage;
        Receiptor receiptor;
    }

    static class ReviewSeed {
        long user, store;
        Long order;
        String writer, message, reply;
        int point, minutesAgo, replyMinutesAgo;
        List<String> images = new ArrayList<>();
    }

    static class IssuedSeed {
        long seq, user, coupon;
        int minutesAgo;
    }

    static class PointSeed {
        long user;
        Point.Type type;
        int value, minutesAgo;
        String message;
    }

    static class PostSeed {
        long user;
        boolean represent;
        Post post;
    }

    static class InquirySeed {
        long user;
        Inquiry.From from;
        String message;
        int minutesAgo;
    }

    // ------------------------------------------------------------ what the server holds

    /** An order (app or call order) of a user. */
    public static class Order {
        public long user;
        public OrderInfo info;
        public long time, refundTime;
        public boolean call;
    }

    public static class Review {
        public long user;
        public OrderReview review;
        public long time;
        public int reports;
        /** The photos' names under /images/ (data images or uploads). */
        public List<String> images = new ArrayList<>();
    }

    /** A coupon a user holds. */
    public static class Issued {
        public long user;
        public String device;
        public long rule;
        public Coupon coupon;
        public long time;
    }

    public static class Code {
        public String code;
        public long time;
        public int tries;
    }

    public final Data data;
    /** When the state was seeded: the data file's relative times count from here. */
    public final long start = StubServer.now();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, String> passwords = new HashMap<>();
    public final Map<Long, List<OrderBasket>> baskets = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<Issued> issued = new ArrayList<>();
    public final Map<Long, List<Point>> points = new HashMap<>();
    public final Map<Long, List<FavoritePost>> favoritePosts = new HashMap<>();
    /** Per user: store seq -> the time it became a favourite. */
    public final Map<Long, Map<Long, Long>> shortcuts = new HashMap<>();
    public final Map<Long, List<Inquiry>> inquiries = new HashMap<>();
    public final List<StoreComplaint> complaints = new ArrayList<>();
    /** The phone code last "sent" to each phone (digits only). */
    public final Map<String, Code> codes = new HashMap<>();
    /** The times codes were sent to each phone, for the daily limit. */
    public final Map<String, List<Long>> codesSent = new HashMap<>();
    /** The last mail "sent" to each address. */
    public final Map<String, String> mails = new HashMap<>();
    /** Uploaded review photos by name. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private long nextSeq = 1000;

    private State(Data data) {
        this.data = data;
    }

    static State load(String file) throws IOException {
        Data data = StubServer.GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
        State st = new State(data);
        st.seed();
        return st;
    }

    private void seed() {
        long now = start;
        for (EventSeed e : data.events) {
            e.from = now + e.fromDays * 86_400_000L;
            e.to = now + e.toDays * 86_400_000L;
        }
        for (CouponRule rule : data.coupons) {
            rule.from = now + rule.fromDays * 86_400_000L;
            rule.to = now + rule.toDays * 86_400_000L;
            rule.description.setExptime(rule.expDays == null ? "" : fmt(now + rule.expDays * 86_400_000L));
        }
        for (UserSeed s : data.users) {
            User user = new User();
            user.setSeq(s.seq);
            user.setJoinType(s.joinType);
            user.setNickName(s.nickName == null ? "" : s.nickName);
            if (s.email != null) user.setEmail(new Email(s.email));
            if (s.googleAddress != null) user.getGoogleId().setAddress(s.googleAddress);
            user.setFacebookSeq(s.facebookSeq);
            if (s.cellphone != null) user.setCellphone(new Cellphone(s.cellphone));
            user.setCertified(s.certified);
            add(user);
            if (s.password != null) passwords.put(s.seq, s.password);
        }
        for (IssuedSeed s : data.issued) {
            Coupons.issue(this, users.get(s.user), rule(s.coupon), null, now - s.minutesAgo * 60_000L).coupon.setSeq(s.seq);
        }
        for (OrderSeed s : data.orders) Orders.seed(this, s, now - s.minutesAgo * 60_000L);
        for (ReviewSeed s : data.reviews) Interaction.seed(this, s, now);
        for (PointSeed s : data.points) addPoint(s.user, s.type, s.value, s.message, now - s.minutesAgo * 60_000L);
        for (PostSeed s : data.favoritePosts) {
            FavoritePost post = new FavoritePost();
            post.setSeq(seq());
            post.setPost(s.post);
            post.setRepresent(s.represent);
            favoritePosts.computeIfAbsent(s.user, k -> new ArrayList<>()).add(post);
        }
        for (long[] s : data.shortcuts) shortcuts.computeIfAbsent(s[0], k -> new LinkedHashMap<>()).put(s[1], now - s[2] * 60_000L);
        for (InquirySeed s : data.inquiries) {
            Inquiry inquiry = new Inquiry(s.message);
            inquiry.setSeq(seq());
            inquiry.setFrom(s.from);
            inquiry.setRegtime(fmt(now - s.minutesAgo * 60_000L));
            inquiries.computeIfAbsent(s.user, k -> new ArrayList<>()).add(inquiry);
        }
        tick(false);
    }

    // ------------------------------------------------------------ time

    void tick() {
        tick(true);
    }

    /** Moves orders on by time (NEW, ACCEPT, DELIVERY, COMPLETE) and asked refunds to COMPLETE. */
    private void tick(boolean count) {
        long now = StubServer.now();
        OrderState[] steps = {OrderState.ACCEPT, OrderState.DELIVERY, OrderState.COMPLETE};
        for (Order order : orders) {
            OrderInfo info = order.info;
            OrderState state = info.getState();
            if (!order.call && (state == OrderState.NEW || state == OrderState.ACCEPT || state == OrderState.DELIVERY)) {
                long at = 0;
                for (int i = 0; i < steps.length; i++) {
                    at = order.time + data.orderMinutes[i] * 60_000L;
                    if (now >= at && state.ordinal() < steps[i].ordinal()) {
                        state = steps[i];
                        info.setUpttime(fmt(at));
                    }
                }
                if (state != info.getState()) {
                    info.setState(state);
                    if (state == OrderState.COMPLETE) {
                        Store store = shop(info.getStoreId().getSeq()).store;
                        if (count) store.setOrderCompleteCount(store.getOrderCompleteCount() + 1);
                        int save = info.getPaymentInfo().getSavePoint();
                        if (save > 0) addPoint(order.user, Point.Type.PLUS, save, "주문 적립 (" + info.getStoreName() + ")", at);
                    }
                }
            }
            if (info.getRefundInfo().getState() == RefundState.ACCEPT && now - order.refundTime >= data.refundMinutes * 60_000L) {
                info.getRefundInfo().setState(RefundState.COMPLETE);
                info.getRefundInfo().setRestime(fmt(order.refundTime + data.refundMinutes * 60_000L));
            }
        }
    }

    /** The date format every adapter of the app parses. */
    static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    long seq() {
        return nextSeq++;
    }

    /** The app version the server announces as the latest (a test may change it). */
    public Version version() {
        return data.version;
    }

    // ------------------------------------------------------------ users

    void add(User user) {
        user.setApiToken(UUID.randomUUID().toString());
        users.put(user.getSeq(), user);
        nextSeq = Math.max(nextSeq, user.getSeq() + 1);
    }

    User byToken(String token) {
        for (User user : users.values()) if (user.getApiToken().equals(token)) return user;
        return null;
    }

    /** The last phone code "sent" to a number (the SMS gateway's stand-in), or null. */
    public String lastCode(String phone) {
        Code code = codes.get(phone.replaceAll("\\D", ""));
        return code == null ? null : code.code;
    }

    // ------------------------------------------------------------ shops and places

    /** Every shop, in the order the lists take them. */
    public List<Shop> shops() {
        return data.shops;
    }

    public Shop shop(long seq) {
        for (Shop shop : data.shops) if (shop.store.getSeq() == seq) return shop;
        return null;
    }

    /** The order of that seq (app or call order), or null. */
    public Order order(long seq) {
        for (Order order : orders) if (order.info.getSeq() == seq) return order;
        return null;
    }

    MenuItem item(Shop shop, Long itemSeq) {
        for (MenuCategory category : shop.categories) {
            for (MenuItem item : category.getItems()) if (item.getSeq().equals(itemSeq)) return item;
        }
        return null;
    }

    static boolean open(Shop shop) {
        return shop.store.getState() == StoreState.OPEN;
    }

    /** Kilometres between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The area that holds the point, or whose name the address names; null when none. */
    Area area(double lat, double lng, String address) {
        for (Area area : data.areas) if (km(lat, lng, area.lat, area.lng) <= area.radius) return area;
        if (address != null) for (Area area : data.areas) if (address.contains(area.name)) return area;
        return null;
    }

    /** Whether a thing limited to the named area (null: everywhere) is offered at the point. */
    boolean inArea(String name, double lat, double lng, String address) {
        if (name == null) return true;
        Area area = area(lat, lng, address);
        return area != null && area.name.equals(name);
    }

    static String image(String origin, String name) {
        return name == null || name.isEmpty() ? "" : origin + "/images/" + name;
    }

    // ------------------------------------------------------------ coupons and points

    CouponRule rule(long seq) {
        for (CouponRule rule : data.coupons) if (rule.description.getSeq() == seq) return rule;
        return null;
    }

    void addPoint(long user, Point.Type type, int value, String message, long time) {
        Point point = new Point();
        point.setSeq(seq());
        point.setType(type);
        point.setValue(value);
        point.setMessage(message);
        point.setRegtime(fmt(time));
        points.computeIfAbsent(user, k -> new ArrayList<>()).add(point);
    }

    public int balance(long user) {
        int sum = 0;
        for (Point p : points.getOrDefault(user, new ArrayList<>())) sum += p.getType() == Point.Type.PLUS ? p.getValue() : -p.getValue();
        return sum;
    }
}
