/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: coupons (those an area offers, issue and code
 * registration by their rules, a user's coupons and those a shop accepts) and points.
 */
package com.mivolia.chulgabang.stubserver;

import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.coupon.CouponIssRequest;
import com.mivolia.chulgabang.entity.coupon.CouponIssResult;
import com.mivolia.chulgabang.entity.coupon.CouponRegistrationRequest;
import com.mivolia.chulgabang.entity.coupon.CouponTarget;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Coupons {

    static void routes(StubServer s) {
        s.on("GET", "api/coupon/mylist", r -> {
            List<Coupon> list = new ArrayList<>();
            for (State.Issued i : mine(r.st, r.user().getSeq())) list.add(i.coupon);
            return list;
        });
        s.on("GET", "api/coupon/issables/*/*/*", r -> {
            // Those the user, or this device, has taken as often as a user may are left out.
            List<CouponDescription> list = new ArrayList<>();
            long now = StubServer.now();
            User user = r.userOrNull();
            for (State.CouponRule rule : r.st.data.coupons) {
                if (rule.offered(now) && r.st.inArea(rule.area, r.pd(1), r.pd(2), r.q("address"))
                        && taken(r.st, rule, user, r.p(0)) < rule.perUser) {
                    list.add(rule.description);
                }
            }
            return list;
        });
        s.on("GET", "api/coupon/applicables/*", r -> {
            List<Coupon> list = new ArrayList<>();
            for (State.Issued i : usable(r.st, r.user().getSeq(), r.pl(0))) list.add(i.coupon);
            return list;
        });
        s.on("POST", "api/coupon/iss", r -> {
            CouponIssRequest req = r.body(CouponIssRequest.class);
            State.CouponRule rule = req.getCouponDescriptionId() == null ? null : r.st.rule(req.getCouponDescriptionId().getSeq());
            // A rule with a code is passed on as null, so taking it by its id answers NOUUID, the
            // same as an unknown id; such rules are taken only through registration.
            return take(r.st, r.user(), rule == null || rule.code != null ? null : rule, req.getUserUUID());
        });
        s.on("POST", "api/coupon/registration", r -> {
            CouponRegistrationRequest req = r.body(CouponRegistrationRequest.class);
            State.CouponRule found = null;
            for (State.CouponRule rule : r.st.data.coupons) {
                // Codes match ignoring case and the request's surrounding spaces; with several
                // matching rules the last one in the list wins, as the loop does not stop.
                if (rule.code != null && req.getUuid() != null && rule.code.equalsIgnoreCase(req.getUuid().trim())) found = rule;
            }
            return take(r.st, r.user(), found, req.getDeviceId());
        });
        s.on("GET", "api/point", r -> r.st.balance(r.user().getSeq()));
        s.on("GET", "api/point/list", r -> {
            List<Point> list = new ArrayList<>(r.st.points.getOrDefault(r.user().getSeq(), new ArrayList<>()));
            list.sort(Comparator.comparing(Point::getRegtime).reversed());
            return Shops.page(list, r.qi("offset", 0), r.qi("length", 20));
        });
        s.on("GET", "api/point/saveRate", r -> r.st.data.pointSaveRate);
    }

    static State.Issued issue(State st, User user, State.CouponRule rule, String device, long time) {
        Coupon coupon = new Coupon();
        coupon.setSeq(st.seq());
        coupon.setDescription(rule.description);
        if (rule.storeSeq != null) {
            coupon.setTarget(new CouponTarget());
            coupon.getTarget().setStoreId(new StoreId(rule.storeSeq));
        }
        coupon.setIsstime(State.fmt(time));
        State.Issued i = new State.Issued();
        i.user = user.getSeq();
        i.device = device;
        i.rule = rule.description.getSeq();
        i.coupon = coupon;
        i.time = time;
        st.issued.add(i);
        return i;
    }

    /** When a coupon stops: its description's date, or validDays after its issue. */
    static long expiry(State.Issued i) {
        String exptime = i.coupon.getDescription().getExptime();
        // With no date, validDays 7 gives the issue time plus 604,800,000 ms; a date that does not
        // parse gives 0, so the coupon counts as expired.
        if (exptime == null || exptime.isEmpty()) return i.time + i.coupon.getDescription().getValidDays() * 86_400_000L;
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(exptime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A user's coupons, newest first, each marked expired when its time has passed. */
    static List<State.Issued> mine(State st, long user) {
        List<State.Issued> list = new ArrayList<>();
        for (State.Issued i : st.issued) {
            if (i.user != user) continue;
            i.coupon.setExpired(StubServer.now() > expiry(i));
            list.add(i);
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** A user's unused, unexpired coupons; with a shop, those valid there. */
    static List<State.Issued> usable(State st, long user, Long storeSeq) {
        List<State.Issued> list = new ArrayList<>();
        for (State.Issued i : mine(st, user)) {
            CouponTarget target = i.coupon.getTarget();
            if (!i.coupon.isUsed() && !i.coupon.isExpired()
                    && (storeSeq == null || target == null || target.getStoreId() == null || storeSeq.equals(target.getStoreId().getSeq()))) list.add(i);
        }
        return list;
    }

    /** Issues a coupon by its rules, or answers the code of the rule that refuses it. */
    private static CouponIssResult take(State st, User user, State.CouponRule rule, String device) {
        CouponIssResult result = new CouponIssResult();
        result.setCode(check(st, user, rule, device));
        if (result.getCode() == CouponIssResult.Code.OK) issue(st, user, rule, device, StubServer.now());
        return result;
    }

    private static CouponIssResult.Code check(State st, User user, State.CouponRule rule, String device) {
        long now = StubServer.now();
        if (rule == null) return CouponIssResult.Code.NOUUID;
        if (user.getJoinType() == JoinType.NONE || !user.isCertified()) return CouponIssResult.Code.NOTALLOWD;
        if (!rule.visible || now < rule.from) return CouponIssResult.Code.INVISIBLE;
        if (now > rule.to) return CouponIssResult.Code.EXPIRED;
        int all = 0;
        for (State.Issued i : st.issued) if (i.rule == rule.description.getSeq()) all++;
        if (all >= rule.quantity) return CouponIssResult.Code.EXCEED;
        // EXIST comes before OVER: a user still holding an unused, unexpired coupon of this rule
        // is refused even when perUser would allow another.
        for (State.Issued i : usable(st, user.getSeq(), null)) if (i.rule == rule.description.getSeq()) return CouponIssResult.Code.EXIST;
        if (taken(st, rule, user, device) >= rule.perUser) return CouponIssResult.Code.OVER;
        return CouponIssResult.Code.OK;
    }

    /** How many of a rule's coupons the user, or the device, has taken. */
    private static int taken(State st, State.CouponRule rule, User user, String device) {
        int mine = 0;
        for (State.Issued i : st.issued) {
            if (i.rule == rule.description.getSeq() && ((user != null && i.user == user.getSeq()) || (device != null && device.equals(i.device)))) mine++;
        }
        return mine;
    }
}
