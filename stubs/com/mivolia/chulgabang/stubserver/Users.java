/*
 * Server replacement: a stand-in for the app's API server, Kakao's local API, Google's geocoding
 * and the address-search host. This file: app information, users, login by join type, phone codes
 * (the SMS gateway's stand-in logs each code), e-mail and password search, unsubscribe, summary
 * counts, and the delivery distance of an area.
 */
package com.mivolia.chulgabang.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivolia.chulgabang.entity.appinfo.MarketType;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.request.user.SearchEmailRequest;
import com.mivolia.chulgabang.entity.user.Email;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.SearchEmailsResult;
import com.mivolia.chulgabang.entity.user.SummaryCount;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.user.certify.UserCertify;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.stubserver.StubServer.Fail;
import com.mivolia.chulgabang.stubserver.StubServer.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Users and login run against the shared in-memory State: accounts are matched by join type and
 * key, and passwords are kept only for e-mail accounts. No mail is sent. A password search stores
 * the new temporary password in the state's mails under the account's address and prints it to
 * standard output, where a test or a person reads it, as with the phone codes.
 */
final class Users {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void routes(StubServer s) {
        s.on("GET", "api/appinfo/agreement", r -> r.st.data.agreements);
        s.on("GET", "api/appinfo/android/*/lastest", Users::version);
        s.on("POST", "api/auth", Users::auth);
        s.on("POST", "api/user/newerWithDeviceToken", Users::newer);
        s.on("POST", "api/user/push/token", Users::pushToken);
        s.on("GET", "api/user/exists/*/*", r -> find(r.st, joinType(r.p(0)), r.p(1)) != null);
        s.on("POST", "api/user/join", Users::join);
        s.on("POST", "api/user/certify/create", Users::createCode);
        s.on("POST", "api/user/certify/confirm", Users::confirmCode);
        s.on("POST", "api/user/searchEmails", Users::searchEmails);
        s.on("PUT", "api/user/searchPassword", Users::searchPassword);
        s.on("PUT", "api/user/resetPassword", Users::resetPassword);
        s.on("PUT", "api/user/unsubscribe", r -> r.st.users.remove(r.user().getSeq()) != null);
        s.on("GET", "api/user/summaryCount", Users::summaryCount);
        s.on("GET", "api/config/distance/*/*", Users::distance);
    }

    private static Object version(Req r) {
        try {
            MarketType.valueOf(r.p(0));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "없는 마켓입니다: " + r.p(0));
        }
        return r.st.data.version;
    }

    static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JoinType joinType(String name) {
        try {
            return JoinType.valueOf(name);
        } catch (RuntimeException e) {
            throw new Fail(400, "없는 가입 유형입니다: " + name);
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The account a join type and its key (guest seq, e-mail, Facebook id, Google address) name. */
    static User find(State st, JoinType type, String key) {
        for (User u : st.users.values()) {
            if (u.getJoinType() != type) continue;
            if (type == JoinType.NONE && u.getSeq() == number(key)) return u;
            if (type == JoinType.EMAIL && u.getEmail().getAddress().equalsIgnoreCase(key)) return u;
            if (type == JoinType.FACEBOOK && u.getFacebookSeq() == number(key)) return u;
            if (type == JoinType.GOOGLE && u.getGoogleId().getAddress().equalsIgnoreCase(key)) return u;
        }
        return null;
    }

    private static void pushToken(User user, JsonObject body) {
        UserPushToken token = StubServer.GSON.fromJson(body.get("userPushToken"), UserPushToken.class);
        if (token != null && token.getToken() != null) user.setUserPushToken(token);
    }

    private static Object auth(Req r) {
        JsonObject body = r.json();
        JoinType type = joinType(str(body, "joinType"));
        User user = find(r.st, type, str(body, "principal"));
        if (user == null || (type == JoinType.EMAIL && !str(body, "credentials").equals(r.st.passwords.get(user.getSeq())))) {
            throw new Fail(401, "계정 정보가 맞지 않습니다.");
        }
        user.setLoginCount(user.getLoginCount() + 1);
        pushToken(user, body);
        // A guest's basket of one store moves to the account it logs in to.
        JsonObject sync = body.has("orderBasketSyncRequest") ? body.getAsJsonObject("orderBasketSyncRequest") : null;
        User guest = r.userOrNull();
        if (sync != null && sync.has("sync") && sync.get("sync").getAsBoolean() && guest != null && guest != user
                && sync.has("sourceUserId") && sync.getAsJsonObject("sourceUserId").get("seq").getAsLong() == guest.getSeq()
                && sync.has("sourceStoreId")) {
            long store = sync.getAsJsonObject("sourceStoreId").get("seq").getAsLong();
            List<OrderBasket> from = r.st.baskets.getOrDefault(guest.getSeq(), new ArrayList<>());
            List<OrderBasket> to = r.st.baskets.computeIfAbsent(user.getSeq(), k -> new ArrayList<>());
            to.removeIf(b -> b.getStoreId().getSeq() != store);
            for (OrderBasket b : new ArrayList<>(from)) {
                if (b.getStoreId().getSeq() == store) {
                    from.remove(b);
                    to.add(b);
                }
            }
        }
        return user;
    }

    private static Object newer(Req r) {
        User user = new User();
        user.setSeq(r.st.seq());
        user.setLoginCount(1);
        pushToken(user, r.json());
        r.st.add(user);
        return user;
    }

    private static Object pushToken(Req r) {
        User user = r.user();
        UserPushToken token = r.body(UserPushToken.class);
        user.setUserPushToken(token);
        return token;
    }

    private static Object join(Req r) {
        JsonObject body = r.json();
        JoinType type = joinType(str(body, "joinType"));
        String key = str(body, "principal");
        User user = new User();
        if (type == JoinType.EMAIL) {
            if (!new Email(key).verifyValidAddress()) throw new Fail(400, "이메일 형식이 맞지 않습니다.");
            if (str(body, "credentials").isEmpty()) throw new Fail(400, "비밀번호가 없습니다.");
            user.setEmail(new Email(key));
            user.setNickName(key.substring(0, key.indexOf('@')));
        } else if (type == JoinType.FACEBOOK) {
            if (number(key) < 0) throw new Fail(400, "페이스북 번호가 맞지 않습니다.");
            user.setFacebookSeq(number(key));
            String params = str(body, "params");
            JsonObject profile = params.startsWith("{") ? StubServer.GSON.fromJson(params, JsonObject.class) : new JsonObject();
            user.setNickName(str(profile, "name"));
        } else if (type == JoinType.GOOGLE) {
            if (!new Email(key).verifyValidAddress()) throw new Fail(400, "구글 계정이 맞지 않습니다.");
            user.getGoogleId().setAddress(key);
            user.setNickName(key.substring(0, key.indexOf('@')));
        } else {
            throw new Fail(400, "가입할 수 없는 유형입니다.");
        }
        if (find(r.st, type, key) != null) throw new Fail(409, "이미 가입된 계정입니다.");
        user.setSeq(r.st.seq());
        user.setJoinType(type);
        user.setLoginCount(1);
        pushToken(user, body);
        r.st.add(user);
        if (type == JoinType.EMAIL) r.st.passwords.put(user.getSeq(), str(body, "credentials"));
        // A guest's basket passes to the account it joins as.
        User guest = r.userOrNull();
        if (guest != null && guest.getJoinType() == JoinType.NONE && r.st.baskets.containsKey(guest.getSeq()))
            r.st.baskets.put(user.getSeq(), r.st.baskets.remove(guest.getSeq()));
        return user;
    }

    // ------------------------------------------------------------ phone codes

    private static Object createCode(Req r) {
        Cellphone phone = r.body(Cellphone.class);
        if (!phone.verifyValidCellphone()) return UserCertify.RequestState.ERROR.name();
        String digits = phone.toString().replaceAll("\\D", "");
        long now = StubServer.now();
        List<Long> sent = r.st.codesSent.computeIfAbsent(digits, k -> new ArrayList<>());
        sent.removeIf(t -> now - t >= 86_400_000L);
        if (sent.size() >= r.st.data.codeDailyLimit) return UserCertify.RequestState.EXCEED.name();
        sent.add(now);
        State.Code code = new State.Code();
        code.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        code.time = now;
        r.st.codes.put(digits, code);
        System.out.println("[SMS to " + digits + "] 인증번호 [" + code.code + "]");
        return UserCertify.RequestState.OK.name();
    }

    /** Checks a phone code: NOTFOUND, EXCEED after too many wrong tries, EXPIRED, INVALID or OK. */
    static UserCertify.ConfirmState confirm(State st, Cellphone phone, long authNum) {
        String digits = phone == null ? "" : phone.toString().replaceAll("\\D", "");
        State.Code code = st.codes.get(digits);
        if (code == null) return UserCertify.ConfirmState.NOTFOUND;
        if (code.tries >= st.data.codeMaxTries) return UserCertify.ConfirmState.EXCEED;
        if (StubServer.now() - code.time > st.data.codeSeconds * 1000L) return UserCertify.ConfirmState.EXPIRED;
        if (Long.parseLong(code.code) != authNum) {
            code.tries++;
            return UserCertify.ConfirmState.INVALID;
        }
        st.codes.remove(digits);
        return UserCertify.ConfirmState.OK;
    }

    private static Object confirmCode(Req r) {
        User user = r.user();
        UserCertify certify = r.body(UserCertify.class);
        UserCertify.ConfirmState state = confirm(r.st, certify.getCellphone(), certify.getAuthNum());
        if (state == UserCertify.ConfirmState.OK) {
            user.setCellphone(certify.getCellphone());
            user.setCertified(true);
        }
        return state.name();
    }

    private static Object searchEmails(Req r) {
        SearchEmailRequest request = r.body(SearchEmailRequest.class);
        SearchEmailsResult result = new SearchEmailsResult();
        result.setConfirmState(confirm(r.st, request.getCellphone(), request.getAuthNum()));
        if (result.getConfirmState() == UserCertify.ConfirmState.OK) {
            for (User u : r.st.users.values()) {
                if (u.getJoinType() == JoinType.EMAIL && u.isCertified() && u.getCellphone().equals(request.getCellphone())) {
                    result.getEmails().add(u.getEmail());
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------ passwords

    private static Object searchPassword(Req r) {
        JsonObject email = r.json().getAsJsonObject("email");
        User user = find(r.st, JoinType.EMAIL, email == null ? "" : str(email, "address"));
        if (user == null) throw new Fail(404, "가입되지 않은 이메일입니다.");
        String password = Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36);
        r.st.passwords.put(user.getSeq(), password);
        String mail = "임시 비밀번호: " + password + " (로그인 후 내 정보에서 바꿔주세요)";
        r.st.mails.put(user.getEmail().getAddress(), mail);
        System.out.println("[MAIL to " + user.getEmail().getAddress() + "] " + mail);
        return true;
    }

    private static Object resetPassword(Req r) {
        User user = r.user();
        String password = str(r.json(), "passwd");
        if (password.isEmpty()) throw new Fail(400, "비밀번호가 없습니다.");
        if (user.getJoinType() != JoinType.EMAIL) return false;
        r.st.passwords.put(user.getSeq(), password);
        return true;
    }

    private static Object summaryCount(Req r) {
        User user = r.user();
        SummaryCount count = new SummaryCount();
        count.setCouponCount(Coupons.usable(r.st, user.getSeq(), null).size());
        count.setOrderCount(Orders.of(r.st, user.getSeq(), false).size());
        count.setOrderReviewCount(Interaction.reviewsOf(r.st, user.getSeq()).size());
        count.setPointSum(r.st.balance(user.getSeq()));
        return count;
    }

    private static Object distance(Req r) {
        State.Area area = r.st.area(r.pd(0), r.pd(1), null);
        return area == null ? null : area.distance;
    }
}
