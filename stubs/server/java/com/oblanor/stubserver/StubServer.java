package com.oblanor.stubserver;

// Stand-in for the loan company's backend server, which can't be had. A small working
// replacement written from the app's own calls: it keeps users, sessions, SMS and image codes,
// application steps, loans and repayments in memory, on the JDK's HttpServer bound to 127.0.0.1.
// The SMS gateway is a device: each "sent" SMS is a line on this server's stdout. Back-office
// review is a fixed rule (see Lending.tick).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class StubServer {
    static final long DAY = 24L * 60 * 60 * 1000;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    final Accounts accounts = new Accounts(this);
    final Lending lending = new Lending(this);
    private HttpServer http;
    private ExecutorService executor;
    private long clockOffset;
    long reviewDelayMillis = 30 * 1000;
    /** "METHOD path" → the parameters of each request received there, for the tests. */
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

    interface Route {
        /** Returns the envelope's data, or a Raw reply; throws Fail for a fail envelope. */
        Object handle(Call call) throws Fail;
    }

    /** A "fail" envelope (HTTP 200) or, with http set, an error status with the same body. */
    static final class Fail extends Exception {
        final int http;
        final String error;
        final String field;

        Fail(String msg, String error, String field) {
            this(200, msg, error, field);
        }

        Fail(int http, String msg, String error, String field) {
            super(msg);
            this.http = http;
            this.error = error;
            this.field = field;
        }
    }

    /** A reply outside the {status,msg,data} envelope. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its parameters (query, form or multipart), cookies and session. */
    static final class Call {
        String method;
        String path;
        String host;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> cookies = new HashMap<String, String>();
        final List<String> setCookies = new ArrayList<String>();
        String body = "";
        User user;

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The value of a required parameter; a fail naming the field when it is empty. */
        String need(String name, String label) throws Fail {
            String v = param(name);
            if (v.isEmpty()) throw new Fail("请填写" + label, "missing", name);
            return v;
        }

        int intParam(String name, String label) throws Fail {
            try {
                return Integer.parseInt(need(name, label));
            } catch (NumberFormatException e) {
                throw new Fail(label + "格式不正确", "invalid", name);
            }
        }

        long longParam(String name, String label) throws Fail {
            try {
                return Long.parseLong(need(name, label));
            } catch (NumberFormatException e) {
                throw new Fail(label + "格式不正确", "invalid", name);
            }
        }

        /** The logged-in user; HTTP 401 without a valid login_sess cookie. */
        User user() throws Fail {
            if (user == null) throw new Fail(401, "请先登录", "not_logged_in", "");
            return user;
        }

        /** This server's address as the client reached it, ending in "/". */
        String base() {
            return "http://" + host + "/";
        }
    }

    private StubServer() {
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer();
        server.accounts.routes(server.routes);
        server.lending.routes(server.routes);
        Regions.routes(server.routes);
        server.executor = Executors.newSingleThreadExecutor();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Standalone run: port argument (default 8080), prints the base URL, runs until killed. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend listening at " + server.baseUrl());
    }

    // ---- test hooks ----

    /** The last SMS code "sent" to the phone (from the SMS log), or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    /** The text of the image captcha last issued for the phone, or null. */
    public synchronized String captchaText(String phone) {
        return accounts.captchas.get(phone);
    }

    /** The push ids registered for the phone's user (jpush/register, less jpush/unregister). */
    public synchronized java.util.Set<String> pushChannels(String phone) {
        return new java.util.HashSet<String>(accounts.usersByPhone.get(phone).pushChannels);
    }

    /** The parameters of each request received for "METHOD path" (such as "POST log/upload"), oldest first. */
    public synchronized List<Map<String, String>> received(String route) {
        List<Map<String, String>> calls = received.get(route);
        return calls == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(calls);
    }

    /**
     * How long review (REVIEWING to AUTH_CARD), payout (PASSED to LENT) and the bank's confirmation
     * of a repayment take.
     */
    public synchronized void setReviewDelayMillis(long millis) {
        reviewDelayMillis = millis;
    }

    /** Moves the server's clock forward, for due dates and overdue days. */
    public synchronized void advanceClockDays(int days) {
        clockOffset += days * DAY;
    }

    /** The app version that check_update and appconfig/version offer (default 140, "1.4.0"). */
    public synchronized void setLatestVersion(int versionCode, String versionName, boolean force) {
        accounts.latestVersionCode = versionCode;
        accounts.latestVersionName = versionName;
        accounts.forceUpdate = force;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        Object result;
        try {
            read(ex, call);
            synchronized (this) {
                call.user = accounts.sessionUser(call.cookies.get("login_sess"));
                received.computeIfAbsent(call.method + " " + call.path, k -> new ArrayList<Map<String, String>>()).add(call.params);
                Route route = routes.get(call.method + " " + call.path);
                if (route == null) route = routes.get("* " + call.path);
                // then the routes for a path prefix ending in "/", such as "files/"
                for (int i = call.path.indexOf('/'); route == null && i > 0; i = call.path.indexOf('/', i + 1)) {
                    route = routes.get(call.method + " " + call.path.substring(0, i + 1));
                }
                if (route == null) throw new Fail(404, "接口不存在", "not_found", "");
                result = route.handle(call);
            }
        } catch (Fail f) {
            result = f;
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new Fail(500, "服务器错误", "internal", "");
        }
        for (String c : call.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        Raw raw;
        if (result instanceof Raw) {
            raw = (Raw) result;
        } else if (result instanceof Fail) {
            Fail f = (Fail) result;
            raw = json(f.http, Json.obj("status", "fail", "msg", f.getMessage(),
                    "data", Json.obj("error", f.error, "field", f.field)));
        } else {
            // no data key at all when there is nothing to say: the client reads a JSON null as
            // an object of the wrong type
            Map<String, Object> envelope = Json.obj("status", "ok", "msg", "ok");
            if (result != null) envelope.put("data", result);
            raw = json(200, envelope);
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(raw.body);
        out.close();
    }

    static Raw json(int status, Object body) {
        return new Raw(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void read(HttpExchange ex, Call call) throws IOException {
        call.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        call.path = path.startsWith("/") ? path.substring(1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        call.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) call.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String header = ex.getRequestHeaders().getFirst("Content-Type");
        String type = header == null ? "" : header.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            String boundary = header.substring(type.indexOf("boundary=") + 9).split(";")[0];
            parseMultipart(body, boundary.trim().replace("\"", ""), call);
        } else {
            call.body = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(call.body, call.params);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body at the boundary; file parts go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart > body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) call.files.put(name, content);
                else call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
