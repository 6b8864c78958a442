/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: reviews with uploaded photos, events and their pages,
 * notices, FAQ, 1:1 inquiries, saved delivery addresses, and the images this server serves (plain
 * placeholder PNGs for the data file's images, uploads as they came).
 */
package com.mivolia.chulgabang.stubserver;

import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.entity.interaction.Inquiry;
import com.mivolia.chulgabang.entity.interaction.Notice;
import com.mivolia.chulgabang.entity.order.OrderInfoId;
import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.order.review.OrderReviewId;
import com.mivolia.chulgabang.entity.order.review.OrderReviewReportRequest;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.FavoritePost;
import com.mivolia.chulgabang.stubserver.StubServer.Fail;
import com.mivolia.chulgabang.stubserver.StubServer.Part;
import com.mivolia.chulgabang.stubserver.StubServer.Reply;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Interaction {

    private static final Map<String, byte[]> PNGS = new HashMap<>();

    static void routes(StubServer s) {
        s.on("GET", "api/orderInfo/review/list/me", r -> reviews(r, reviewsOf(r.st, r.user().getSeq())));
        s.on("GET", "api/orderInfo/review/list/*", r -> {
            List<State.Review> list = new ArrayList<>();
            for (State.Review rv : r.st.reviews) if (rv.review.getStoreId().getSeq() == r.pl(0)) list.add(rv);
            return reviews(r, list);
        });
        s.on("PUT", "api/orderInfo/review/report", r -> {
            OrderReviewReportRequest req = r.body(OrderReviewReportRequest.class);
            for (State.Review rv : r.st.reviews) if (rv.review.getSeq() == req.getSeq()) return ++rv.reports;
            throw new Fail(404, "없는 리뷰입니다.");
        });
        s.on("POST", "api/orderInfo/review", Interaction::saveReview);
        s.on("DELETE", "api/orderInfo/review/delete/*", r -> {
            long user = r.user().getSeq();
            return r.st.reviews.removeIf(rv -> rv.user == user && rv.review.getSeq() == r.pl(0));
        });

        s.on("GET", "api/event/popup/*/*", r -> {
            for (State.EventSeed e : running(r, r.pd(0), r.pd(1))) if (e.popup != null) return event(r, e);
            return null;
        });
        s.on("GET", "api/event/*/*", r -> {
            List<Event> list = new ArrayList<>();
            for (State.EventSeed e : running(r, r.pd(0), r.pd(1))) list.add(event(r, e));
            return list;
        });
        s.on("GET", "api/event/*", r -> event(r, eventSeed(r, r.pl(0))));
        s.on("GET", "web/event/*", r -> {
            State.EventSeed e = eventSeed(r, r.pl(0));
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + e.subject + "</title></head><body><h1>"
                    + e.subject + "</h1><p>" + State.fmt(e.from).substring(0, 10) + " ~ " + State.fmt(e.to).substring(0, 10) + "</p>"
                    + (e.banner == null ? "" : "<img src=\"" + State.image(r.origin(), e.banner) + "\" width=\"100%\">") + e.content + "</body></html>");
        });

        s.on("GET", "interaction/notice/list", Interaction::notices);
        s.on("GET", "interaction/help/list", r -> r.st.data.faq);
        s.on("GET", "interaction/inquiry/list", r -> r.st.inquiries.getOrDefault(r.user().getSeq(), new ArrayList<>()));
        s.on("POST", "interaction/inquiry", r -> {
            User user = r.user();
            Inquiry inquiry = r.body(Inquiry.class);
            if (ObjectUtils.isEmpty(inquiry.getMessage())) throw new Fail(400, "문의 내용이 없습니다.");
            inquiry.setSeq(r.st.seq());
            inquiry.setFrom(Inquiry.From.USER);
            inquiry.setRegtime(State.fmt(StubServer.now()));
            r.st.inquiries.computeIfAbsent(user.getSeq(), k -> new ArrayList<>()).add(inquiry);
            return inquiry;
        });

        s.on("GET", "api/user/favorite/post/represent", r -> {
            for (FavoritePost post : posts(r)) if (post.isRepresent()) return post;
            return null;
        });
        s.on("GET", "api/user/favorite/post", Interaction::posts);
        s.on("POST", "api/user/favorite/post", r -> {
            List<FavoritePost> posts = posts(r);
            FavoritePost post = r.body(FavoritePost.class);
            if (post.getPost() == null) throw new Fail(400, "주소가 없습니다.");
            post.setSeq(r.st.seq());
            post.setRepresent(post.isRepresent() || posts.isEmpty());
            if (post.isRepresent()) for (FavoritePost other : posts) other.setRepresent(false);
            posts.add(post);
            return post;
        });
        s.on("PUT", "api/user/favorite/post/*", r -> {
            List<FavoritePost> posts = posts(r);
            boolean found = false;
            for (FavoritePost post : posts) found |= post.getSeq() == r.pl(0);
            if (found) for (FavoritePost post : posts) post.setRepresent(post.getSeq() == r.pl(0));
            return found;
        });
        s.on("DELETE", "api/user/favorite/post/*", r -> {
            List<FavoritePost> posts = posts(r);
            boolean removed = posts.removeIf(post -> post.getSeq() == r.pl(0));
            boolean represent = false;
            for (FavoritePost post : posts) represent |= post.isRepresent();
            if (!represent && !posts.isEmpty()) posts.get(0).setRepresent(true);
            return removed;
        });

        s.on("GET", "images/upload/*", r -> {
            String name = "upload/" + r.p(0);
            if (!r.st.uploads.containsKey(name)) throw new Fail(404, "없는 사진입니다.");
            return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", r.st.uploads.get(name));
        });
        s.on("GET", "images/*", r -> {
            if (!r.p(0).endsWith(".png")) throw new Fail(404, "없는 이미지입니다.");
            return new Reply(200, "image/png", png(r.p(0)));
        });
    }

    // ------------------------------------------------------------ reviews

    static List<State.Review> reviewsOf(State st, long user) {
        List<State.Review> list = new ArrayList<>();
        for (State.Review rv : st.reviews) if (rv.user == user) list.add(rv);
        return list;
    }

    /** Reviews newest first, paged, each with its photos' URLs on this server. */
    private static List<OrderReview> reviews(Req r, List<State.Review> list) {
        list.sort((a, b) -> Long.compare(b.time, a.time));
        List<OrderReview> answer = new ArrayList<>();
        for (State.Review rv : Shops.page(list, r.qi("offset", 0), r.qi("length", 10))) answer.add(view(r, rv));
        return answer;
    }

    private static OrderReview view(Req r, State.Review rv) {
        OrderReview review = StubServer.copy(rv.review, OrderReview.class);
        if (!rv.images.isEmpty()) {
            review.setAttachImages(new OrderReview.AttachImages());
            review.getAttachImages().setImages(new ArrayList<>());
            for (String name : rv.images) review.getAttachImages().getImages().add(State.image(r.origin(), name));
        }
        return review;
    }

    private static String writer(User user) {
        if (!user.getNickName().trim().isEmpty()) return user.getNickName();
        String email = user.getEmail().getAddress();
        return email.isEmpty() ? "손님" : email.substring(0, Math.min(3, email.indexOf('@'))) + "***";
    }

    private static State.Review review(State st, long user, long storeSeq, String writer, long time) {
        State.Review rv = new State.Review();
        rv.user = user;
        rv.time = time;
        rv.review = new OrderReview();
        rv.review.setSeq(st.seq());
        rv.review.setStoreId(new StoreId(storeSeq));
        rv.review.setStoreName(st.shop(storeSeq).store.getName());
        rv.review.setWriter(writer);
        rv.review.setRegtime(State.fmt(time));
        st.reviews.add(rv);
        return rv;
    }

    private static void link(State.Order order, State.Review rv) {
        rv.review.setOrderInfoId(new OrderInfoId(order.info.getSeq()));
        OrderReviewId id = new OrderReviewId();
        id.setSeq(rv.review.getSeq());
        order.info.setOrderReviewId(id);
    }

    static void seed(State st, State.ReviewSeed s, long now) {
        User user = st.users.get(s.user);
        State.Review rv = review(st, s.user, s.store, s.writer != null ? s.writer : writer(user), now - s.minutesAgo * 60_000L);
        rv.review.setPoint(s.point);
        rv.review.setMessage(s.message);
        rv.images.addAll(s.images);
        if (s.reply != null) {
            rv.review.setReplyMessage(s.reply);
            rv.review.setReplytime(State.fmt(now - s.replyMinutesAgo * 60_000L));
        }
        for (State.Order o : st.orders) if (s.order != null && o.info.getSeq().equals(s.order)) link(o, rv);
    }

    private static long number(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        try {
            return Long.parseLong(part.text().replace("\"", "").trim());
        } catch (RuntimeException e) {
            throw new Fail(400, name + " 값이 없습니다.");
        }
    }

    /** Writes a review of a completed order (or, with seq, edits one's own), with up to three photos. */
    private static Object saveReview(Req r) {
        User user = r.user();
        Map<String, Part> parts = r.multipart();
        long storeSeq = number(parts, "storeSeq"), orderSeq = number(parts, "orderInfoSeq"), point = number(parts, "point");
        String message = parts.containsKey("message") ? parts.get("message").text().trim() : "";
        if (point < 1 || point > 5) throw new Fail(400, "별점은 1점부터 5점까지입니다.");
        if (message.isEmpty()) throw new Fail(400, "리뷰 내용이 없습니다.");
        State.Review rv = null;
        if (parts.containsKey("seq")) {
            long seq = number(parts, "seq");
            for (State.Review mine : reviewsOf(r.st, user.getSeq())) if (mine.review.getSeq() == seq) rv = mine;
            if (rv == null) throw new Fail(404, "없는 리뷰입니다.");
        } else {
            State.Order order = null;
            for (State.Order o : Orders.of(r.st, user.getSeq(), false)) {
                if (o.info.getSeq() == orderSeq && Orders.reviewable(o, storeSeq)) order = o;
            }
            if (order == null) throw new Fail(400, "리뷰를 쓸 수 있는 주문이 아닙니다.");
            rv = review(r.st, user.getSeq(), storeSeq, writer(user), StubServer.now());
            link(order, rv);
        }
        rv.review.setPoint((int) point);
        rv.review.setMessage(message);
        rv.images.clear();
        for (int i = 1; i <= 3; i++) {
            Part photo = parts.get("attachImage" + i);
            if (photo == null || photo.bytes.length == 0) continue;
            String name = "upload/" + rv.review.getSeq() + "-" + i + (photo.filename != null && photo.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            r.st.uploads.put(name, photo.bytes);
            rv.images.add(name);
        }
        return view(r, rv);
    }

    // ------------------------------------------------------------ events, notices, addresses

    private static List<State.EventSeed> running(Req r, double lat, double lng) {
        long now = StubServer.now();
        List<State.EventSeed> list = new ArrayList<>();
        for (State.EventSeed e : r.st.data.events) {
            if (e.from <= now && now <= e.to && r.st.inArea(e.area, lat, lng, r.q("address"))) list.add(e);
        }
        list.sort((a, b) -> Long.compare(b.from, a.from));
        return list;
    }

    private static State.EventSeed eventSeed(Req r, long seq) {
        for (State.EventSeed e : r.st.data.events) if (e.seq == seq) return e;
        throw new Fail(404, "없는 이벤트입니다.");
    }

    private static Event event(Req r, State.EventSeed e) {
        Event event = new Event();
        event.setSeq(e.seq);
        event.setSubject(e.subject);
        event.setDetailPageUrl(r.origin() + "/web/event/" + e.seq);
        if (e.popup != null) event.setPopupImageUrl(State.image(r.origin(), e.popup));
        event.setRollingBannerImageUrl(State.image(r.origin(), e.banner));
        event.setSttime(State.fmt(e.from));
        event.setEdtime(State.fmt(e.to));
        return event;
    }

    private static Object notices(Req r) {
        List<Notice> list = new ArrayList<>();
        for (State.NoticeSeed s : r.st.data.notices) {
            Notice notice = new Notice();
            notice.setSeq((long) r.st.data.notices.indexOf(s) + 1);
            notice.setTitle(s.title);
            notice.setContent(s.content);
            notice.setRegtime(State.fmt(r.st.start - s.daysAgo * 86_400_000L));
            list.add(notice);
        }
        list.sort((a, b) -> b.getRegtime().compareTo(a.getRegtime()));
        return list;
    }

    private static List<FavoritePost> posts(Req r) {
        return r.st.favoritePosts.computeIfAbsent(r.user().getSeq(), k -> new ArrayList<>());
    }

    /** A plain placeholder PNG of one colour, chosen by the name; banners and popups get their shape. */
    static synchronized byte[] png(String name) throws IOException {
        byte[] bytes = PNGS.get(name);
        if (bytes != null) return bytes;
        int w = name.startsWith("banner") ? 320 : name.startsWith("popup") ? 300 : 120;
        int h = name.startsWith("banner") ? 120 : name.startsWith("popup") ? 360 : 120;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        PNGS.put(name, out.toByteArray());
        return out.toByteArray();
    }
}
