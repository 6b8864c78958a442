/*
 * Server replacement: a stand-in for the app's API server (/api/..., /interaction/...), Kakao's
 * local API (/v2/local/...), Google's geocoding (/maps/api/geocode/json) and the address-search
 * host (/address/Check), serving them on this machine from an in-memory state seeded from data.json
 * beside this file. This file: the program, its start and stop, the routing and the request
 * helpers.
 */
package com.mivolia.chulgabang.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivolia.chulgabang.entity.response.ApiError;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The data file, relative to the working directory (the project root under Maven). */
    public static final String DATA_FILE = "stubs/com/mivolia/chulgabang/stubserver/data.json";

    static final Gson GSON = new Gson();

    /** A deep copy of a value, through JSON. */
    static <T> T copy(Object value, Type type) {
        return GSON.fromJson(GSON.toJson(value), type);
    }

    private static volatile long clockOffset = 0;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final State state;
    private final List<Route> routes = new ArrayList<>();

    /** The server's clock: the system clock moved by the offset a test sets. */
    public static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock by millis from the system clock (0 puts it back). */
    public static void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, State.load(dataFile));
    }

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        Users.routes(this);
        Shops.routes(this);
        Orders.routes(this);
        Coupons.routes(this);
        Interaction.routes(this);
        Locations.routes(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port, default 8080; 0 takes a free one] [data file, default DATA_FILE]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Server replacement at " + server.url() + " (run the app with -Dchulgabang.server=" + server.url() + ")");
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    /** Registers a handler; "*" in the pattern takes one path segment. The first match wins. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, state);
            Reply reply = null;
            synchronized (state) {
                state.tick();
                for (Route route : routes) {
                    if (route.method.equals(r.method) && r.match(route.pattern)) {
                        reply = reply(r, route.handler.handle(r));
                        break;
                    }
                }
            }
            if (reply == null) throw new Fail(404, "없는 주소입니다: " + r.method + " " + ex.getRequestURI().getPath());
            send(ex, reply);
        } catch (Fail f) {
            refuse(ex, f.code, f.getMessage());
        } catch (IllegalArgumentException | com.google.gson.JsonParseException e) {
            // A value the app's enums or numbers do not know, or a body that is not JSON.
            refuse(ex, 400, String.valueOf(e));
        } catch (Exception e) {
            e.printStackTrace();
            refuse(ex, 500, String.valueOf(e));
        }
    }

    /** A handler's answer: sent as it is, or as JSON; /api and /interaction wrap it in {"response": ...}. */
    private static Reply reply(Req r, Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (r.path[0].equals("api") || r.path[0].equals("interaction")) {
            ApiResult<Object> wrapped = new ApiResult<>();
            wrapped.setResponse(result);
            result = wrapped;
        }
        return Reply.json(200, result);
    }

    private static void refuse(HttpExchange ex, int code, String message) throws IOException {
        ApiError error = new ApiError();
        error.setError(new ApiError.Error());
        error.getError().setMessage(message);
        send(ex, Reply.json(code, error));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---------------------------------------------------------------- request helpers

    /** A refused request: the HTTP code the app checks, and {"error":{"message":...}}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer sent as it is (HTML, an image, an outside API's own JSON). */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A part of a multipart body. */
    static class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static class Req {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final HttpExchange ex;
        final State st;
        final List<String> params = new ArrayList<>();

        Req(HttpExchange ex, State st) throws IOException {
            this.ex = ex;
            this.st = st;
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String raw = uri.getRawPath().replaceAll("^/+|/+$", "");
            path = raw.split("/");
            for (int i = 0; i < path.length; i++) path[i] = decode(path[i].replace("+", "%2B"));
            query.putAll(form(uri.getRawQuery()));
            body = ex.getRequestBody().readAllBytes();
        }

        boolean match(String[] pattern) {
            if (pattern.length != path.length) return false;
            params.clear();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("*")) params.add(path[i]);
                else if (!pattern[i].equals(path[i])) return false;
            }
            return true;
        }

        String p(int i) {
            return params.get(i);
        }

        long pl(int i) {
            try {
                return Long.parseLong(params.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "잘못된 번호입니다: " + params.get(i));
            }
        }

        double pd(int i) {
            try {
                return Double.parseDouble(params.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "잘못된 좌표입니다: " + params.get(i));
            }
        }

        String q(String name) {
            return query.get(name);
        }

        int qi(String name, int otherwise) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        <T> T body(Class<T> type) {
            T value = GSON.fromJson(text(), type);
            if (value == null) throw new Fail(400, "요청 내용이 없습니다.");
            return value;
        }

        JsonObject json() {
            return body(JsonObject.class);
        }

        /** The user the Bearer token names, or null. */
        User userOrNull() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            return st.byToken(auth.substring(7).trim());
        }

        /** The user the Bearer token names; 401 without one. */
        User user() {
            User user = userOrNull();
            if (user == null) throw new Fail(401, "로그인이 필요합니다.");
            return user;
        }

        /** This server's origin as the client reached it, for the URLs of images and pages. */
        String origin() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        Map<String, Part> multipart() {
            Map<String, Part> parts = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (!b.find()) throw new Fail(400, "multipart 요청이 아닙니다.");
            // ISO-8859-1 maps each byte to one char, so files come back byte for byte.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split(Pattern.quote("--" + b.group(1)))) {
                if (chunk.startsWith("\r\n")) chunk = chunk.substring(2);
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = chunk.substring(0, split);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                Part part = new Part();
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                part.filename = file.find() ? file.group(1) : null;
                String data = chunk.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                part.bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), part);
            }
            return parts;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Parses a query string or an urlencoded form. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(decode(pair), "");
            else map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return map;
    }
}
