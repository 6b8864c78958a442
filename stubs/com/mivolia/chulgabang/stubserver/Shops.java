/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: shops around a point (distance filter, sorting, paging),
 * search by name, a shop with its menu (old and new formats), favourite shops and complaints.
 */
package com.mivolia.chulgabang.stubserver;

import com.google.gson.reflect.TypeToken;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.Sort;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreCategory;
import com.mivolia.chulgabang.entity.store.complaint.StoreComplaint;
import com.mivolia.chulgabang.entity.store.menu.MenuCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.store.menu.MenuItemSelect;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcut;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcutId;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.stubserver.StubServer.Fail;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Shops {

    static void routes(StubServer s) {
        s.on("GET", "api/store/list/*/*/*", r -> {
            StoreCategory category = StoreCategory.valueOf(r.p(0));
            return list(r, 1, shop -> shop.store.getCategory() == category);
        });
        s.on("GET", "api/store/takeout/*/*", r -> list(r, 0, shop -> shop.store.getTakeoutInfo().isOn()));
        s.on("GET", "api/store/search/*/*/*", r -> {
            String value = r.p(0).trim().toLowerCase();
            if (value.isEmpty()) throw new Fail(400, "검색어가 없습니다.");
            return list(r, 1, shop -> shop.store.getName().toLowerCase().contains(value));
        });
        s.on("GET", "api/store/shortcut/list", Shops::shortcuts);
        s.on("POST", "api/store/shortcut", r -> {
            long seq = r.body(StoreShortcut.class).getId().getStoreSeq();
            return r.st.shop(seq) != null && r.st.shortcuts.computeIfAbsent(r.user().getSeq(), k -> new LinkedHashMap<>())
                    .putIfAbsent(seq, StubServer.now()) == null;
        });
        s.on("DELETE", "api/store/shortcut/*", r -> r.st.shortcuts.getOrDefault(r.user().getSeq(), new LinkedHashMap<>()).remove(r.pl(0)) != null);
        s.on("POST", "api/store/complaint", Shops::complaint);
        s.on("GET", "api/store/*", r -> view(r, shop(r, r.pl(0)), null, null));
        s.on("GET", "api/store/*/*/withMSC", Shops::withMenu);
    }

    static State.Shop shop(Req r, long seq) {
        State.Shop shop = r.st.shop(seq);
        if (shop == null) throw new Fail(404, "없는 가게입니다.");
        return shop;
    }

    /** The shop as the app sees it: image URLs on this server, distance, review counts; a closed shop ranks 1. */
    static Store view(Req r, State.Shop shop, Double lat, Double lng) {
        Store s = StubServer.copy(shop.store, Store.class);
        s.setLogoImage(State.image(r.origin(), s.getLogoImage()));
        s.setPaperImage(State.image(r.origin(), s.getPaperImage()));
        if (lat != null) s.setDistance(Math.round(distance(shop, lat, lng) * 100) / 100.0);
        if (!State.open(shop)) s.setDporder(1);
        int count = 0, total = 0, replies = 0;
        for (State.Review review : r.st.reviews) {
            if (!review.review.getStoreId().getSeq().equals(shop.store.getSeq())) continue;
            count++;
            total += review.review.getPoint();
            if (review.review.getReplyMessage() != null) replies++;
        }
        s.setReviewCount(count);
        s.setTotalReviewPoint(total);
        s.setReviewReplyCount(replies);
        return s;
    }

    static double distance(State.Shop shop, double lat, double lng) {
        return State.km(lat, lng, Double.parseDouble(shop.store.getAddress().getGpsLat()), Double.parseDouble(shop.store.getAddress().getGpsLng()));
    }

    /** Shops that pass the filter within the distance of the point, sorted and paged. */
    private static Object list(Req r, int firstCoordinate, Predicate<State.Shop> filter) {
        double lat = r.pd(firstCoordinate), lng = r.pd(firstCoordinate + 1);
        double within = r.q("distance") == null ? 3.0 : Double.parseDouble(r.q("distance"));
        List<Store> stores = new ArrayList<>();
        for (State.Shop shop : r.st.data.shops) {
            if (filter.test(shop) && distance(shop, lat, lng) <= within) stores.add(view(r, shop, lat, lng));
        }
        Sort sort = r.q("sort") == null ? Sort.DEFAULT : Sort.valueOf(r.q("sort"));
        Comparator<Store> order = Comparator.comparingDouble(Store::getDistance);
        if (sort == Sort.DP_ORDER) {
            // Advertised shops (above 1) first, then the others, closed shops (1) last.
            order = Comparator.<Store>comparingInt(st -> st.getDporder() == 1 ? 1 : -st.getDporder()).thenComparing(order);
        } else if (sort == Sort.EST_AVG) {
            order = Comparator.<Store>comparingDouble(st -> st.getReviewCount() == 0 ? 0 : -(double) st.getTotalReviewPoint() / st.getReviewCount()).thenComparing(order);
        } else if (sort == Sort.ORDER_COUNT) {
            order = Comparator.<Store>comparingLong(st -> -(st.getOrderCompleteCount() + st.getCallCount() + st.getVcallCount())).thenComparing(order);
        }
        stores.sort(order);
        return page(stores, r.qi("offset", 0), r.qi("length", 20));
    }

    static <T> List<T> page(List<T> list, int offset, int length) {
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size())));
    }

    private static Object withMenu(Req r) {
        State.Shop shop = shop(r, r.pl(0));
        User user = r.userOrNull();
        StoreAndMenuCategoriesAndShortcutAndCoupon answer = new StoreAndMenuCategoriesAndShortcutAndCoupon();
        answer.setStore(view(r, shop, null, null));
        answer.setCategoryVersion(shop.categoryVersion);
        List<MenuCategory> categories = StubServer.copy(shop.categories, new TypeToken<List<MenuCategory>>() {}.getType());
        List<MenuItem> recommended = new ArrayList<>();
        for (MenuCategory category : categories) {
            category.setItemCount(category.getItems().size());
            category.setMinPrice(Integer.MAX_VALUE);
            for (MenuItem item : category.getItems()) {
                item.setCategoryId(category.getSeq());
                item.setImagePath(State.image(r.origin(), item.getImagePath()));
                item.setMinPrice(item.getPrice());
                item.setMaxPrice(item.getPrice());
                if (item.getMenuItemSelects().getSelects() != null) {
                    for (MenuItemSelect select : item.getMenuItemSelects().getSelects()) {
                        item.setMinPrice(Math.min(item.getMinPrice(), select.getPrice()));
                        item.setMaxPrice(Math.max(item.getMaxPrice(), select.getPrice()));
                    }
                }
                category.setMinPrice(Math.min(category.getMinPrice(), item.getMinPrice()));
                category.setMaxPrice(Math.max(category.getMaxPrice(), item.getMaxPrice()));
                if (shop.recommended.contains(item.getSeq())) recommended.add(item);
            }
            if (category.getItems().isEmpty()) category.setMinPrice(0);
            category.setRepresentPrice(category.getMinPrice());
        }
        if (shop.categoryVersion != 1 && !recommended.isEmpty()) {
            MenuCategory recd = new MenuCategory();
            recd.setSeq(0L);
            recd.setName("추천 메뉴");
            recd.setCode("RECMD");
            recd.setItems(recommended);
            recd.setItemCount(recommended.size());
            categories.add(0, recd);
        }
        answer.setCategories(categories);
        answer.setShortcut(user != null && r.st.shortcuts.getOrDefault(user.getSeq(), new LinkedHashMap<>()).containsKey(shop.store.getSeq()));
        // The banner shows when a coupon of this shop can be downloaded now.
        long now = StubServer.now();
        for (State.CouponRule rule : r.st.data.coupons) {
            if (rule.offered(now) && shop.store.getSeq().equals(rule.storeSeq)) answer.setCoupon(true);
        }
        return answer;
    }

    private static Object shortcuts(Req r) {
        List<StoreShortcut> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : r.st.shortcuts.getOrDefault(r.user().getSeq(), new LinkedHashMap<>()).entrySet()) {
            StoreShortcut shortcut = new StoreShortcut();
            shortcut.setId(new StoreShortcutId(e.getKey()));
            shortcut.setStore(view(r, shop(r, e.getKey()), null, null));
            shortcut.setRegtime(State.fmt(e.getValue()));
            list.add(shortcut);
        }
        list.sort(Comparator.comparing(StoreShortcut::getRegtime).reversed());
        return list;
    }

    private static Object complaint(Req r) {
        StoreComplaint complaint = r.body(StoreComplaint.class);
        if (ObjectUtils.isEmpty(complaint.getMessage())) throw new Fail(400, "내용이 없습니다.");
        shop(r, complaint.getStoreId().getSeq());
        complaint.setSeq(r.st.seq());
        complaint.setRegtime(State.fmt(StubServer.now()));
        r.st.complaints.add(complaint);
        return true;
    }
}
