// Stand-in for the company's attendance server, not the real one. A small HTTP server (the JDK's
// com.sun.net.httpserver) on 127.0.0.1 that serves the app: company info,
// sign-in (native and the web page), sessions by token, every endpoint the app calls, the work
// calendar page and attached files. It keeps what the app sends (punches, leave, Wi-Fi points,
// places, passwords, photos) and answers from that and from attendance-data.json (classpath).
package attendanceserver;

import attendanceserver.AttendanceData.AttendanceDay;
import attendanceserver.AttendanceData.Company;
import attendanceserver.AttendanceData.Holiday;
import attendanceserver.AttendanceData.Leave;
import attendanceserver.AttendanceData.LeaveType;
import attendanceserver.AttendanceData.Place;
import attendanceserver.AttendanceData.Punch;
import attendanceserver.AttendanceData.ScanPoint;
import attendanceserver.AttendanceData.Session;
import attendanceserver.AttendanceData.Staff;
import attendanceserver.AttendanceData.StoredFile;
import attendanceserver.AttendanceData.WifiPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in attendance server. {@link #start(int)} binds 127.0.0.1, {@link #reset()} reloads the
 * data file and forgets sessions and everything the app sent, {@link #stop()} ends it.
 *
 * <p>Every API answer is HTTP 200 with {@code {"code": <int>, "data": <object>}}; code 0 is success.
 * Business codes: 1000 unknown company, 5003 token missing/unknown/ended, 5004 staff or company no
 * longer valid, 5006 company not active, 6001 bad request data, 7001 bad leave dates, 7002 unknown
 * leave type, 7005 rejection without a reason, 7009 leave not found or no longer SUBMITTED, 8001
 * Wi-Fi not a company point, 8002 not within a company place, 8003 unknown scan code, 8004 photo
 * check-in without photo or position, 9001 unknown staff, 9002 staff disabled, 9003 not allowed,
 * 9004 wrong password.
 */
public final class AttendanceServer {

    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter INSTANT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Upper-case words the app replaces in URLs; a value left as one of them means "not supplied". */
    private static final Set<String> PLACEHOLDERS =
            Set.of("API_KEY", "API_NAME", "DEVICE_ID", "COMPANY_ID", "LANG", "TYPE", "TOKEN", "YEAR", "MONTH");

    /** A business outcome other than success: answered as 200 {"code": code, "data": {}}. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** One API request: its parameters (query, then JSON body) and, once authenticated, who sent it. */
    private static final class Call {
        JsonObject p;
        boolean badBody;
        String lang;
        String deviceId;
        String companyHeader;
        String token;
        Session session;
        Staff staff;
        Company company;
    }

    private interface Handler {
        JsonElement handle(Call c) throws Fail;
    }

    private static final class Endpoint {
        final boolean needsToken;
        final Handler handler;

        Endpoint(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Gson json = new GsonBuilder().disableHtmlEscaping().create();
    /** Escapes <, >, & and quotes as \\uXXXX, so its output can sit inside an HTML script element. */
    private final Gson scriptJson = new Gson();
    private final Object lock = new Object();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private AttendanceData data;
    private volatile boolean verbose;

    private AttendanceServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.data = AttendanceData.load();
        registerEndpoints();
    }

    // ================================================================ public API

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static AttendanceServer start(int port) {
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "attendance-server");
                t.setDaemon(true);
                return t;
            });
            AttendanceServer server = new AttendanceServer(http, executor);
            http.setExecutor(executor);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The company look-up URL; the app replaces DEVICE_ID and COMPANY_ID. */
    public String companyInfoUrl() {
        return baseUrl() + "/api/companyinfo?apikey=API_KEY&deviceid=DEVICE_ID&companyid=COMPANY_ID";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the data file and forgets sessions and everything the app sent. */
    public void reset() {
        AttendanceData fresh = AttendanceData.load();
        synchronized (lock) {
            data = fresh;
        }
    }

    /** Test helper: ends every session, so the next call with any token gets 5003. */
    public void endAllSessions() {
        synchronized (lock) {
            data.sessions.clear();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AttendanceServer server = start(port);
        server.verbose = true;
        System.out.println(server.companyInfoUrl());
    }

    // ================================================================ HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else if (path.equals("/websignin")) {
                webSignIn(ex);
            } else if (path.equals("/calendar")) {
                calendar(ex);
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "Server error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer was already (partly) sent
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                out.put(k, v);
            }
        }
        return out;
    }

    private static String given(String v) {
        if (v == null) {
            return null;
        }
        String t = v.trim();
        return t.isEmpty() || PLACEHOLDERS.contains(t) ? null : t;
    }

    private static String normaliseLang(String v) {
        String t = given(v);
        if (t == null || t.length() < 2) {
            return "EN";
        }
        String l = t.substring(0, 2).toUpperCase(Locale.ROOT);
        return l.equals("ZH") || l.equals("PT") ? l : "EN";
    }

    private static Locale locale(String lang) {
        switch (lang) {
            case "ZH": return Locale.TRADITIONAL_CHINESE;
            case "PT": return Locale.forLanguageTag("pt-PT");
            default: return Locale.ENGLISH;
        }
    }

    // ================================================================ API dispatch

    private void api(HttpExchange ex, String name) throws IOException {
        Endpoint ep = endpoints.get(name);
        if (ep == null) {
            sendJson(ex, 404, envelope(404, new JsonObject()));
            return;
        }
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Call c = new Call();
        c.p = new JsonObject();
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (given(q.getValue()) != null) {
                c.p.addProperty(q.getKey(), q.getValue());
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(body);
            } catch (JsonParseException bad) {
                parsed = null;
            }
            if (parsed != null && parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                    c.p.add(e.getKey(), e.getValue());
                }
            } else {
                c.badBody = true;
            }
        }
        c.lang = normaliseLang(first(ex.getRequestHeaders().getFirst("X-Lang"), query.get("lang")));
        c.deviceId = given(first(ex.getRequestHeaders().getFirst("X-Device-Id"), query.get("deviceid")));
        c.companyHeader = given(ex.getRequestHeaders().getFirst("X-Company-Id"));
        c.token = given(ex.getRequestHeaders().getFirst("X-Token"));

        JsonObject reply;
        synchronized (lock) {
            try {
                if (ep.needsToken) {
                    authenticate(c);
                }
                if (c.badBody) {
                    throw new Fail(6001);
                }
                JsonElement d = ep.handler.handle(c);
                reply = envelope(0, d == null ? new JsonObject() : d);
            } catch (Fail f) {
                reply = envelope(f.code, new JsonObject());
            }
        }
        if (verbose) {
            System.out.println("  " + name + " -> " + reply.get("code"));
        }
        sendJson(ex, 200, reply);
    }

    private static String first(String a, String b) {
        return given(a) != null ? a : b;
    }

    private void authenticate(Call c) throws Fail {
        Session se = c.token == null ? null : data.sessions.get(c.token);
        if (se == null) {
            throw new Fail(5003);
        }
        if (se.validUntil.isBefore(ZonedDateTime.now())) {
            data.sessions.remove(se.token);
            throw new Fail(5003);
        }
        Staff st = data.staff.get(se.staffId);
        Company co = data.companyById(se.companyId);
        if (st == null || !st.enable || co == null || !co.active) {
            throw new Fail(5004);
        }
        if (c.companyHeader != null && !c.companyHeader.equals(String.valueOf(co.id))
                && !c.companyHeader.equalsIgnoreCase(co.code)) {
            throw new Fail(5004);
        }
        c.session = se;
        c.staff = st;
        c.company = co;
    }

    // ---------------------------------------------------------------- parameters

    private static String str(Call c, String key) {
        JsonElement e = c.p.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String text(Call c, String key) {
        String s = str(c, key);
        return s == null ? "" : s.trim();
    }

    private static Long number(Call c, String key) {
        String s = str(c, key);
        if (s == null) {
            return null;
        }
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException bad) {
            return null;
        }
    }

    private static Double coordinate(Call c, String key) {
        String s = str(c, key);
        if (s == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException bad) {
            return null;
        }
    }

    private static int year(Call c) {
        Long y = number(c, "year");
        return y == null || y < 1 || y > 9999 ? LocalDate.now().getYear() : y.intValue();
    }

    private static int month(Call c) {
        Long m = number(c, "month");
        return m == null || m < 1 || m > 12 ? LocalDate.now().getMonthValue() : m.intValue();
    }

    // ================================================================ endpoints

    private void on(String name, boolean needsToken, Handler h) {
        endpoints.put(name, new Endpoint(needsToken, h));
    }

    private void registerEndpoints() {
        on("companyinfo", false, this::companyInfo);
        on("login", false, this::login);
        on("findStaffProfile", true, c -> userDto(c.staff, c.session));
        on("logout", true, c -> {
            data.sessions.remove(c.session.token);
            return null;
        });
        on("changePassword", true, this::changePassword);
        on("listDailyPunchCard", true, this::listDailyPunchCard);
        on("listAttendance", true, this::listAttendance);
        on("findDailyCheckInOut", true, this::findDailyCheckInOut);
        on("listHoliday", true, this::listHoliday);
        on("listLeave", true, this::listLeave);
        on("saveOrUpdateWifiPoint", true, this::saveOrUpdateWifiPoint);
        on("saveOrUpdateGeoLocation", true, this::saveOrUpdateGeoLocation);
        on("removeWifiPoint", true, this::removeWifiPoint);
        on("wifiCheckInOut", true, this::wifiCheckInOut);
        on("geoCheckInOut", true, this::geoCheckInOut);
        on("removeGeoLocation", true, this::removeGeoLocation);
        on("listWifiPoint", true, this::listWifiPoint);
        on("listGeoLocation", true, this::listGeoLocation);
        on("listLeaveType", true, this::listLeaveType);
        on("applyLeave", true, this::applyLeave);
        on("scanCheckInOut", true, this::scanCheckInOut);
        on("updateBase32Secret", true, this::updateBase32Secret);
        on("listLeaveSummary", true, this::listLeaveSummary);
        on("listLeaveOfDepartment", true, this::listLeaveOfDepartment);
        on("findLeave", true, this::findLeave);
        on("approveLeave", true, this::approveLeave);
        on("cancelLeave", true, this::cancelLeave);
        on("cameraCheckInOut", true, this::cameraCheckInOut);
    }

    // ---------------------------------------------------------------- company, sign-in, profile

    private JsonElement companyInfo(Call c) throws Fail {
        String idOrCode = str(c, "companyid") != null ? str(c, "companyid") : str(c, "companyId");
        Company co = data.companyByIdOrCode(given(idOrCode));
        if (co == null) {
            throw new Fail(1000);
        }
        return companyDto(co);
    }

    private JsonObject companyDto(Company co) {
        String base = baseUrl();
        JsonObject o = new JsonObject();
        o.addProperty("companyId", co.id);
        o.addProperty("code", co.code);
        o.addProperty("name", co.name);
        o.addProperty("active", co.active);
        o.addProperty("url", base + "/api/API_NAME");
        o.addProperty("authenUrl", co.webSignIn ? base + "/websignin?deviceid=DEVICE_ID&type=TYPE&companyid=COMPANY_ID" : "");
        o.addProperty("workCalendarUrl", base + "/calendar?token=TOKEN&year=YEAR&month=MONTH&lang=LANG");
        for (String flag : new String[] {"canChangePassword", "canCheckInOut", "canReadPunch", "canReadAttendance",
                "canReadLeave", "canReadHoliday", "canReadWorkCalendar", "openWifi", "openGeo", "openScan",
                "openQRCode", "openCamera", "canApplyHalfDay", "canReadLeaveSummary", "canApplyLeave",
                "canReadLeaveOfDepartment"}) {
            o.addProperty(flag, co.flag(flag));
        }
        o.addProperty("strictWifiAddress", co.strictWifiAddress);
        o.addProperty("androidMinAppCode", co.androidMinAppCode);
        return o;
    }

    private JsonElement login(Call c) throws Fail {
        Company co = data.companyByIdOrCode(str(c, "companyId"));
        if (co == null) {
            throw new Fail(1000);
        }
        Staff st = signIn(co, str(c, "staffNo"), str(c, "password"));
        return userDto(st, newSession(st, c.deviceId != null ? c.deviceId : given(str(c, "deviceId"))));
    }

    /** Checks a sign-in: 5006 company not active, 9001 unknown staff, 9004 wrong password, 9002 disabled. */
    private Staff signIn(Company co, String staffNo, String password) throws Fail {
        if (!co.active) {
            throw new Fail(5006);
        }
        Staff st = data.staffByNo(co.id, staffNo);
        if (st == null) {
            throw new Fail(9001);
        }
        if (password == null || !password.equals(st.password)) {
            throw new Fail(9004);
        }
        if (!st.enable) {
            throw new Fail(9002);
        }
        return st;
    }

    private Session newSession(Staff st, String deviceId) {
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b & 0xff));
        }
        Session se = new Session();
        se.token = token.toString();
        se.staffId = st.id;
        se.companyId = st.companyId;
        se.deviceId = deviceId;
        se.validUntil = ZonedDateTime.now().plusDays(data.tokenValidDays).truncatedTo(ChronoUnit.SECONDS);
        data.sessions.put(se.token, se);
        if (deviceId != null) {
            st.deviceId = deviceId;
        }
        if (st.base32Secret == null) {
            st.base32Secret = newBase32Secret();
        }
        return se;
    }

    private JsonObject userDto(Staff st, Session se) {
        JsonObject o = new JsonObject();
        o.addProperty("token", se.token);
        o.addProperty("tokenValidTime", INSTANT.format(se.validUntil));
        o.addProperty("companyId", st.companyId);
        o.addProperty("staffId", st.id);
        o.addProperty("staffNo", st.staffNo);
        o.addProperty("name", st.name);
        o.addProperty("enable", st.enable);
        o.addProperty("base32Secret", st.base32Secret);
        o.addProperty("manager", st.manager);
        o.addProperty("deviceId", st.deviceId != null ? st.deviceId : "");
        if (st.birthdate != null) {
            o.addProperty("birthdate", st.birthdate.toString());
        }
        o.addProperty("approvalLeave", st.approvalLeave);
        o.addProperty("departmentName", st.department);
        return o;
    }

    private JsonElement changePassword(Call c) throws Fail {
        if (!c.company.flag("canChangePassword")) {
            throw new Fail(9003);
        }
        String current = str(c, "currentPassword");
        String fresh = str(c, "newPassword");
        if (current == null || !current.equals(c.staff.password)) {
            throw new Fail(9004);
        }
        if (fresh == null || fresh.trim().length() < 6) {
            throw new Fail(6001);
        }
        c.staff.password = fresh;
        data.sessions.values().removeIf(s -> s.staffId == c.staff.id);
        return null;
    }

    private JsonElement updateBase32Secret(Call c) {
        c.staff.base32Secret = newBase32Secret();
        if (c.deviceId != null) {
            c.staff.deviceId = c.deviceId;
            c.session.deviceId = c.deviceId;
        }
        return userDto(c.staff, c.session);
    }

    /** A fresh RFC 4648 base32 secret: 20 random bytes, 32 characters A-Z2-7. */
    private static String newBase32Secret() {
        byte[] raw = new byte[20];
        RANDOM.nextBytes(raw);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder sb = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : raw) {
            buffer = ((buffer << 8) | (b & 0xff)) & 0xffff;
            bits += 8;
            while (bits >= 5) {
                sb.append(alphabet.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            sb.append(alphabet.charAt((buffer << (5 - bits)) & 31));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- punches and attendance

    private JsonObject punchItem(Punch p) {
        JsonObject o = new JsonObject();
        o.addProperty("timeText", HOUR_MINUTE.format(p.time));
        o.addProperty("time", DAY_TIME.format(p.time));
        o.addProperty("terminal", p.terminal);
        o.addProperty("method", p.method);
        if (p.geoAddress != null) {
            o.addProperty("geoAddress", p.geoAddress);
        }
        if (p.photoFileId != null && data.files.containsKey(p.photoFileId)) {
            o.addProperty("photoPath", filePath(data.files.get(p.photoFileId)));
        }
        return o;
    }

    private static String dayText(LocalDate d, String lang) {
        return d + " " + d.getDayOfWeek().getDisplayName(TextStyle.FULL, locale(lang));
    }

    private JsonArray punchItems(List<Punch> punches) {
        punches.sort(Comparator.comparing((Punch p) -> p.time).thenComparingLong(p -> p.id));
        JsonArray items = new JsonArray();
        for (Punch p : punches) {
            items.add(punchItem(p));
        }
        return items;
    }

    private JsonElement listDailyPunchCard(Call c) {
        int y = year(c);
        int m = month(c);
        TreeMap<LocalDate, List<Punch>> byDay = new TreeMap<>(Comparator.reverseOrder());
        for (Punch p : data.punches) {
            if (p.staffId == c.staff.id && p.time.getYear() == y && p.time.getMonthValue() == m) {
                byDay.computeIfAbsent(p.time.toLocalDate(), d -> new ArrayList<>()).add(p);
            }
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<LocalDate, List<Punch>> e : byDay.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("date", DAY_TIME.format(e.getKey().atStartOfDay()));
            day.addProperty("dateText", dayText(e.getKey(), c.lang));
            day.add("items", punchItems(e.getValue()));
            days.add(day);
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        o.addProperty("month", m);
        o.add("dailyPunchCardResponseDtos", days);
        return o;
    }

    private JsonElement findDailyCheckInOut(Call c) {
        LocalDate today = LocalDate.now();
        List<Punch> todays = new ArrayList<>();
        for (Punch p : data.punches) {
            if (p.staffId == c.staff.id && p.time.toLocalDate().equals(today)) {
                todays.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("date", DAY_TIME.format(today.atStartOfDay()));
        o.addProperty("dateText", dayText(today, c.lang));
        o.add("items", punchItems(todays));
        return o;
    }

    private JsonElement listAttendance(Call c) {
        int y = year(c);
        int m = month(c);
        List<AttendanceDay> days = new ArrayList<>();
        for (AttendanceDay a : data.attendance) {
            if (a.staffId == c.staff.id && a.date.getYear() == y && a.date.getMonthValue() == m) {
                days.add(a);
            }
        }
        days.sort(Comparator.comparing((AttendanceDay a) -> a.date).reversed());
        JsonArray list = new JsonArray();
        for (AttendanceDay a : days) {
            JsonObject o = new JsonObject();
            o.addProperty("date", a.date.toString());
            o.addProperty("dateText", dayText(a.date, c.lang));
            for (Map.Entry<String, JsonElement> f : a.fields.entrySet()) {
                o.add(f.getKey(), f.getValue().deepCopy());
            }
            if (!o.has("working")) {
                o.addProperty("working", true);
            }
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        o.addProperty("month", m);
        o.add("attendanceResponseDtos", list);
        return o;
    }

    // ---------------------------------------------------------------- check-ins

    private void requireFlags(Company co, String... flags) throws Fail {
        for (String f : flags) {
            if (!co.flag(f)) {
                throw new Fail(9003);
            }
        }
    }

    private static boolean wifiMatches(String stored, String seen, boolean strict) {
        if (strict) {
            return stored.equals(seen);
        }
        return stored.length() >= 15 && seen.length() >= 15 && stored.substring(0, 15).equals(seen.substring(0, 15));
    }

    private JsonElement wifiCheckInOut(Call c) throws Fail {
        requireFlags(c.company, "canCheckInOut", "openWifi");
        String mac = text(c, "wifiMacAddress").toLowerCase(Locale.ROOT);
        if (mac.isEmpty()) {
            mac = text(c, "macAddress").toLowerCase(Locale.ROOT);
        }
        WifiPoint match = null;
        for (WifiPoint w : c.company.wifiPoints) {
            if (w.macAddress.equals(mac)) {
                match = w;
                break;
            }
            if (match == null && wifiMatches(w.macAddress, mac, c.company.strictWifiAddress)) {
                match = w;
            }
        }
        if (match == null || mac.equals("02:00:00:00:00:00")) {
            throw new Fail(8001);
        }
        Punch p = punch(c, "WIFI", match.name);
        return punchItem(p);
    }

    private Punch punch(Call c, String method, String terminal) {
        Punch p = data.addPunch(c.staff.id, LocalDateTime.now().withNano(0), method, terminal);
        p.deviceId = c.deviceId;
        return p;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Latitude and longitude from the request; null if no fix. */
    private static double[] position(Call c) {
        Double lat = coordinate(c, "latitude");
        Double lon = coordinate(c, "longitude");
        if (lat == null || lon == null) {
            return null;
        }
        boolean noFix = Math.abs(lat) < 1e-9 && Math.abs(lon) < 1e-9
                || lat == Double.MIN_VALUE || lon == Double.MIN_VALUE;
        if (noFix || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return null;
        }
        return new double[] {lat, lon};
    }

    /** The nearest company place whose radius holds the position, or null. */
    private static Place placeAt(Company co, double[] pos) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place pl : co.places) {
            double d = distance(pos[0], pos[1], pl.latitude, pl.longitude);
            if (d <= pl.radius && d < bestDistance) {
                best = pl;
                bestDistance = d;
            }
        }
        return best;
    }

    private JsonElement geoCheckInOut(Call c) throws Fail {
        requireFlags(c.company, "canCheckInOut", "openGeo");
        double[] pos = position(c);
        Place place = pos == null ? null : placeAt(c.company, pos);
        if (place == null) {
            throw new Fail(8002);
        }
        Punch p = punch(c, "GEO", place.name);
        p.latitude = pos[0];
        p.longitude = pos[1];
        p.geoAddress = text(c, "geoAddress");
        JsonObject item = punchItem(p);
        item.addProperty("distance", Math.round(distance(pos[0], pos[1], place.latitude, place.longitude)));
        return item;
    }

    private JsonElement scanCheckInOut(Call c) throws Fail {
        requireFlags(c.company, "canCheckInOut", "openScan");
        String code = text(c, "codeFromScanpoint");
        for (ScanPoint sp : c.company.scanPoints) {
            if (sp.code.equals(code)) {
                return punchItem(punch(c, "SCAN", sp.name));
            }
        }
        throw new Fail(8003);
    }

    private JsonElement cameraCheckInOut(Call c) throws Fail {
        requireFlags(c.company, "canCheckInOut", "openCamera");
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(text(c, "binary"));
        } catch (IllegalArgumentException bad) {
            photo = new byte[0];
        }
        double[] pos = position(c);
        if (photo.length == 0 || pos == null) {
            throw new Fail(8004);
        }
        Place place = placeAt(c.company, pos);
        String address = text(c, "geoAddress");
        String terminal = place != null ? place.name
                : !address.isEmpty() ? address : String.format(Locale.ROOT, "%.6f, %.6f", pos[0], pos[1]);
        Punch p = punch(c, "CAMERA", terminal);
        p.latitude = pos[0];
        p.longitude = pos[1];
        p.geoAddress = address;
        String ext = AttendanceData.sniffExtension(photo);
        p.photoFileId = data.addFile("checkin-" + p.id + "." + ext, AttendanceData.mimeOf(ext), photo).id;
        return punchItem(p);
    }

    // ---------------------------------------------------------------- Wi-Fi points and places

    private static JsonObject wifiDto(WifiPoint w) {
        JsonObject o = new JsonObject();
        o.addProperty("macAddress", w.macAddress);
        o.addProperty("name", w.name);
        return o;
    }

    private static JsonObject placeDto(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("latitude", String.valueOf(p.latitude));
        o.addProperty("longitude", String.valueOf(p.longitude));
        o.addProperty("geoAddress", p.geoAddress);
        o.addProperty("radius", AttendanceData.number(p.radius));
        return o;
    }

    private static JsonObject dtos(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("dtos", list);
        return o;
    }

    private JsonElement listWifiPoint(Call c) {
        JsonArray list = new JsonArray();
        for (WifiPoint w : c.company.wifiPoints) {
            list.add(wifiDto(w));
        }
        return dtos(list);
    }

    private JsonElement saveOrUpdateWifiPoint(Call c) throws Fail {
        String mac = text(c, "macAddress").toLowerCase(Locale.ROOT);
        String name = text(c, "name");
        if (mac.length() < 15 || mac.equals("02:00:00:00:00:00") || name.isEmpty()) {
            throw new Fail(6001);
        }
        for (WifiPoint w : c.company.wifiPoints) {
            if (w.macAddress.equals(mac)) {
                w.name = name;
                return wifiDto(w);
            }
        }
        WifiPoint w = new WifiPoint();
        w.macAddress = mac;
        w.name = name;
        c.company.wifiPoints.add(w);
        return wifiDto(w);
    }

    private JsonElement removeWifiPoint(Call c) {
        String mac = text(c, "macAddress").toLowerCase(Locale.ROOT);
        String name = text(c, "name");
        int before = c.company.wifiPoints.size();
        c.company.wifiPoints.removeIf(w -> mac.isEmpty() ? w.name.equals(name) : w.macAddress.equals(mac));
        JsonObject o = new JsonObject();
        o.addProperty("removed", before - c.company.wifiPoints.size());
        return o;
    }

    private JsonElement listGeoLocation(Call c) {
        JsonArray list = new JsonArray();
        for (Place p : c.company.places) {
            list.add(placeDto(p));
        }
        return dtos(list);
    }

    private JsonElement saveOrUpdateGeoLocation(Call c) throws Fail {
        String name = text(c, "name");
        double[] pos = position(c);
        if (name.isEmpty() || pos == null) {
            throw new Fail(6001);
        }
        Place place = null;
        for (Place p : c.company.places) {
            if (p.name.equals(name)) {
                place = p;
            }
        }
        // The app's edit sends no old name: a new name at a place's own position renames it.
        for (Place p : c.company.places) {
            if (place == null && distance(pos[0], pos[1], p.latitude, p.longitude) < 1) {
                place = p;
                place.name = name;
            }
        }
        if (place == null) {
            place = new Place();
            place.name = name;
            place.radius = c.company.defaultRadius;
            c.company.places.add(place);
        }
        place.latitude = pos[0];
        place.longitude = pos[1];
        place.geoAddress = text(c, "geoAddress");
        return placeDto(place);
    }

    private JsonElement removeGeoLocation(Call c) {
        String name = text(c, "name");
        double[] pos = position(c);
        int before = c.company.places.size();
        if (!name.isEmpty()) {
            c.company.places.removeIf(p -> p.name.equals(name));
        } else if (pos != null) {
            c.company.places.removeIf(p -> distance(pos[0], pos[1], p.latitude, p.longitude) < 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("removed", before - c.company.places.size());
        return o;
    }

    // ---------------------------------------------------------------- holidays

    private JsonElement listHoliday(Call c) {
        int y = year(c);
        TreeMap<LocalDate, Holiday> inYear = new TreeMap<>();
        for (Holiday h : data.holidays) {
            if (h.day <= LocalDate.of(y, h.month, 1).lengthOfMonth()) {
                inYear.put(LocalDate.of(y, h.month, h.day), h);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<LocalDate, Holiday> e : inYear.entrySet()) {
            Holiday h = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("date", e.getKey().toString());
            o.addProperty("dateText", dayText(e.getKey(), c.lang));
            o.addProperty("halfDay", h.halfDay);
            o.addProperty("amOrPm", halfDayText(h.halfDay, c.lang));
            o.addProperty("description", h.texts.getOrDefault(c.lang, h.texts.getOrDefault("EN", "")));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        o.add("holidayResponseDtos", list);
        return o;
    }

    /** The suffix shown right after a holiday's date text: "" for a whole day. */
    private static String halfDayText(String halfDay, String lang) {
        boolean am = "AM".equals(halfDay);
        if (!am && !"PM".equals(halfDay)) {
            return "";
        }
        switch (lang) {
            case "ZH": return am ? "（上午）" : "（下午）";
            case "PT": return am ? " (manhã)" : " (tarde)";
            default: return am ? " (morning)" : " (afternoon)";
        }
    }

    // ---------------------------------------------------------------- leave

    private JsonElement listLeaveType(Call c) {
        JsonArray list = new JsonArray();
        for (LeaveType t : c.company.leaveTypes.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", t.code);
            o.addProperty("name", t.name(c.lang));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("leaveTypeResponseDtos", list);
        return o;
    }

    private static LocalDate leaveDate(String s) {
        if (s == null || s.trim().length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException bad) {
            return null;
        }
    }

    private JsonElement applyLeave(Call c) throws Fail {
        requireFlags(c.company, "canApplyLeave");
        LocalDate begin = leaveDate(str(c, "beginDate"));
        LocalDate end = leaveDate(str(c, "endDate"));
        boolean halfDays = c.company.flag("canApplyHalfDay");
        boolean beginPm = halfDays && "PM".equalsIgnoreCase(text(c, "beginAmOrPm"));
        boolean endAm = halfDays && "AM".equalsIgnoreCase(text(c, "endAmOrPm"));
        if (begin == null || end == null || end.isBefore(begin) || begin.equals(end) && beginPm && endAm) {
            throw new Fail(7001);
        }
        LeaveType type = c.company.leaveTypes.get(text(c, "leaveTypeCode"));
        if (type == null) {
            throw new Fail(7002);
        }
        byte[] attachment;
        try {
            attachment = Base64.getMimeDecoder().decode(text(c, "binary"));
        } catch (IllegalArgumentException bad) {
            throw new Fail(6001);
        }
        Leave l = new Leave();
        l.id = data.nextLeaveId++;
        l.staffId = c.staff.id;
        l.typeCode = type.code;
        l.begin = begin;
        l.end = end;
        l.beginPm = beginPm;
        l.endAm = endAm;
        l.remark = text(c, "remark");
        l.status = "SUBMITTED";
        l.appliedAt = LocalDateTime.now().withNano(0);
        if (attachment.length > 0) {
            String ext = AttendanceData.sniffExtension(attachment);
            l.fileIds.add(data.addFile("attachment-" + l.id + "." + ext, AttendanceData.mimeOf(ext), attachment).id);
        }
        data.leaves.put(l.id, l);
        return leaveDto(l, c.lang);
    }

    private String filePath(StoredFile f) {
        return baseUrl() + "/files/" + f.id + (f.extension().isEmpty() ? "" : "." + f.extension());
    }

    private static String dateRange(Leave l) {
        if (l.begin.equals(l.end)) {
            return l.begin + (l.beginPm ? " PM" : l.endAm ? " AM" : "");
        }
        return l.begin + (l.beginPm ? " PM" : "") + " ~ " + l.end + (l.endAm ? " AM" : "");
    }

    private static String daysText(String typeName, double days, String lang) {
        String n = AttendanceData.number(days);
        switch (lang) {
            case "ZH": return typeName + " " + n + " 天";
            case "PT": return typeName + ", " + n + (days <= 1 ? " dia" : " dias");
            default: return typeName + ", " + n + (days <= 1 ? " day" : " days");
        }
    }

    private JsonObject leaveDto(Leave l, String lang) {
        Staff st = data.staff.get(l.staffId);
        Company co = data.companyById(st.companyId);
        LeaveType type = co.leaveTypes.get(l.typeCode);
        String typeName = type != null ? type.name(lang) : l.typeCode;
        JsonObject o = new JsonObject();
        o.addProperty("leaveId", l.id);
        o.addProperty("staffId", st.id);
        o.addProperty("staffNo", st.staffNo);
        o.addProperty("staffName", st.name);
        o.addProperty("departmentName", st.department);
        o.addProperty("leaveTypeCode", l.typeCode);
        o.addProperty("type", typeName);
        o.addProperty("beginDate", DAY_TIME.format(l.begin.atStartOfDay()));
        o.addProperty("endDate", DAY_TIME.format(l.end.atStartOfDay()));
        o.addProperty("beginAmOrPm", l.beginPm ? "PM" : "AM");
        o.addProperty("endAmOrPm", l.endAm ? "AM" : "PM");
        o.addProperty("dateRange", dateRange(l));
        o.addProperty("day", AttendanceData.number(l.days()));
        o.addProperty("daysText", daysText(typeName, l.days(), lang));
        o.addProperty("balance", type == null ? ""
                : AttendanceData.number(type.entitlement - data.used(st, type.code, l.begin.getYear())));
        o.addProperty("status", l.status);
        o.addProperty("remark", l.remark == null ? "" : l.remark);
        o.addProperty("rejectReason", l.rejectReason == null ? "" : l.rejectReason);
        o.addProperty("appliedAt", DAY_TIME.format(l.appliedAt));
        JsonArray files = new JsonArray();
        for (Long id : l.fileIds) {
            StoredFile f = data.files.get(id);
            if (f != null) {
                JsonObject fo = new JsonObject();
                fo.addProperty("leaveFileId", f.id);
                fo.addProperty("fileName", f.fileName);
                fo.addProperty("filePath", filePath(f));
                files.add(fo);
            }
        }
        o.add("leaveFileResponseDtos", files);
        return o;
    }

    private static final Comparator<Leave> NEWEST_FIRST =
            Comparator.comparing((Leave l) -> l.begin).thenComparingLong(l -> l.id).reversed();

    private JsonElement listLeave(Call c) {
        int y = year(c);
        String status = given(str(c, "status"));
        List<Leave> mine = new ArrayList<>();
        for (Leave l : data.leaves.values()) {
            if (l.staffId == c.staff.id && l.overlapsYear(y) && (status == null || status.equals(l.status))) {
                mine.add(l);
            }
        }
        mine.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (Leave l : mine) {
            list.add(leaveDto(l, c.lang));
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        o.add("leaveResponseDtos", list);
        return o;
    }

    private JsonElement listLeaveSummary(Call c) {
        int y = year(c);
        JsonArray list = new JsonArray();
        for (LeaveType t : c.company.leaveTypes.values()) {
            double used = data.used(c.staff, t.code, y);
            JsonObject o = new JsonObject();
            o.addProperty("code", t.code);
            o.addProperty("type", t.name(c.lang));
            o.addProperty("entitlement", AttendanceData.number(t.entitlement));
            o.addProperty("used", AttendanceData.number(used));
            o.addProperty("balance", AttendanceData.number(t.entitlement - used));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        o.addProperty("showBalance", true);
        o.add("leaveSummaryResponseDtos", list);
        return o;
    }

    /** An approver of the owner's department: approvalLeave, same company and department, not the owner. */
    private static boolean approves(Staff approver, Staff owner) {
        return approver.approvalLeave && approver.companyId == owner.companyId && approver.id != owner.id
                && approver.department.equals(owner.department);
    }

    private JsonElement listLeaveOfDepartment(Call c) throws Fail {
        if (!c.staff.approvalLeave || !c.company.flag("canReadLeaveOfDepartment")) {
            throw new Fail(9003);
        }
        int y = year(c);
        Long monthGiven = number(c, "month");
        String status = given(str(c, "status"));
        List<Leave> found = new ArrayList<>();
        for (Leave l : data.leaves.values()) {
            Staff owner = data.staff.get(l.staffId);
            boolean inPeriod = l.begin.getYear() == y && (monthGiven == null || l.begin.getMonthValue() == monthGiven);
            boolean shown = "SUBMITTED".equals(l.status) || "APPROVED".equals(l.status) || "REJECTED".equals(l.status);
            boolean wanted = status == null || ("SUBMITTED".equals(status) ? "SUBMITTED".equals(l.status)
                    : "APPROVED".equals(status) ? !"SUBMITTED".equals(l.status) : status.equals(l.status));
            if (owner != null && approves(c.staff, owner) && inPeriod && shown && wanted) {
                found.add(l);
            }
        }
        found.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (Leave l : found) {
            list.add(leaveDto(l, c.lang));
        }
        JsonObject o = new JsonObject();
        o.addProperty("year", y);
        if (monthGiven != null) {
            o.addProperty("month", monthGiven);
        }
        o.add("leaveOfDepartmentResponseDtos", list);
        return o;
    }

    private Leave leaveOf(Call c) throws Fail {
        Long id = number(c, "leaveId");
        Leave l = id == null ? null : data.leaves.get(id);
        if (l == null || data.staff.get(l.staffId).companyId != c.company.id) {
            throw new Fail(7009);
        }
        return l;
    }

    private JsonElement findLeave(Call c) throws Fail {
        Leave l = leaveOf(c);
        if (l.staffId != c.staff.id && !approves(c.staff, data.staff.get(l.staffId))) {
            throw new Fail(9003);
        }
        return leaveDto(l, c.lang);
    }

    private JsonElement approveLeave(Call c) throws Fail {
        Leave l = leaveOf(c);
        if (!approves(c.staff, data.staff.get(l.staffId))) {
            throw new Fail(9003);
        }
        if (!"SUBMITTED".equals(l.status)) {
            throw new Fail(7009);
        }
        String decision = text(c, "status");
        String reason = text(c, "rejectReason");
        if (!decision.equals("APPROVED") && !decision.equals("REJECTED")) {
            throw new Fail(6001);
        }
        if (decision.equals("REJECTED") && reason.isEmpty()) {
            throw new Fail(7005);
        }
        l.status = decision;
        l.rejectReason = decision.equals("REJECTED") ? reason : null;
        l.decidedBy = c.staff.id;
        l.decidedAt = LocalDateTime.now().withNano(0);
        return leaveDto(l, c.lang);
    }

    private JsonElement cancelLeave(Call c) throws Fail {
        Leave l = leaveOf(c);
        if (l.staffId != c.staff.id) {
            throw new Fail(9003);
        }
        if (!"SUBMITTED".equals(l.status)) {
            throw new Fail(7009);
        }
        l.status = "CANCELLED";
        return leaveDto(l, c.lang);
    }

    // ================================================================ web pages and files

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:16px;color:#222}"
                + "label{display:block;margin:12px 0 4px}input{width:100%;padding:8px;box-sizing:border-box}"
                + "button{margin-top:16px;padding:10px 24px}.error{color:#c00}"
                + "table{border-collapse:collapse;width:100%}th,td{border:1px solid #ccc;vertical-align:top;padding:4px;font-size:12px}"
                + "td.weekend{background:#f4f4f4}td.holiday{background:#fde8e8}td.leave{background:#e8f0fd}"
                + "td.today{outline:2px solid #2a6}td.other{background:#fff;border:none}"
                + "</style></head><body>\n" + body + "\n</body></html>\n";
    }

    private static final Map<Integer, String> SIGN_IN_MESSAGES = Map.of(
            1000, "Company not found.",
            5006, "The service of this company is not active.",
            9001, "Unknown staff number.",
            9002, "This account has been disabled.",
            9004, "Incorrect password.");

    private String signInForm(Company co, String deviceId, String type, String staffNo, int code) {
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(co.name)).append("</h1>\n");
        if (code != 0) {
            b.append("<p id=\"message\" class=\"error\" data-code=\"").append(code).append("\">")
                    .append(esc(SIGN_IN_MESSAGES.getOrDefault(code, "Sign-in failed."))).append("</p>\n");
        }
        b.append("<form id=\"signin\" method=\"post\" action=\"").append(esc(baseUrl())).append("/websignin\">\n")
                .append("<input type=\"hidden\" name=\"companyid\" value=\"").append(co.id).append("\">\n")
                .append("<input type=\"hidden\" name=\"deviceid\" value=\"").append(esc(deviceId)).append("\">\n")
                .append("<input type=\"hidden\" name=\"type\" value=\"").append(esc(type)).append("\">\n")
                .append("<label for=\"staffNo\">Staff number</label>")
                .append("<input id=\"staffNo\" name=\"staffNo\" autocomplete=\"username\" value=\"").append(esc(staffNo)).append("\">\n")
                .append("<label for=\"password\">Password</label>")
                .append("<input id=\"password\" name=\"password\" type=\"password\" autocomplete=\"current-password\">\n")
                .append("<button type=\"submit\">Sign in</button>\n</form>");
        return page("Sign in - " + co.name, b.toString());
    }

    private void webSignIn(HttpExchange ex) throws IOException {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        if (post) {
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String deviceId = given(params.get("deviceid"));
        String type = given(params.get("type"));
        String html;
        int status = 200;
        synchronized (lock) {
            Company co = data.companyByIdOrCode(given(params.get("companyid")));
            if (co == null) {
                status = 404;
                html = page("Sign in", "<p id=\"message\" class=\"error\" data-code=\"1000\">"
                        + esc(SIGN_IN_MESSAGES.get(1000)) + "</p>");
            } else if (!post) {
                html = signInForm(co, deviceId, type, "", co.active ? 0 : 5006);
            } else {
                String staffNo = params.getOrDefault("staffNo", "").trim();
                try {
                    Staff st = signIn(co, staffNo, params.get("password"));
                    JsonObject user = userDto(st, newSession(st, deviceId));
                    html = signedInPage(st, user);
                } catch (Fail f) {
                    html = signInForm(co, deviceId, type, staffNo, f.code);
                }
            }
        }
        sendHtml(ex, status, html);
    }

    private String signedInPage(Staff st, JsonObject user) {
        JsonObject payload = new JsonObject();
        payload.add("data", user);
        String userJson = scriptJson.toJson(user);
        String body = "<p id=\"message\">Signed in as " + esc(st.name) + ".</p>\n"
                + "<script id=\"payload\" type=\"application/json\">" + scriptJson.toJson(payload) + "</script>\n"
                + "<script>\n"
                + "if (window.android && window.android.postData) {\n"
                + "  window.android.postData(JSON.stringify({\"data\": " + userJson + "}));\n"
                + "}\n"
                + "</script>";
        return page("Signed in", body);
    }

    private static final Map<String, String[]> CALENDAR_TEXTS = Map.of(
            // title, rest day, session ended, submitted, approved, rejected, punches
            "EN", new String[] {"Work calendar", "Rest day", "Your session has ended. Please sign in again.",
                    "submitted", "approved", "rejected", "Punches"},
            "ZH", new String[] {"工作日曆", "休息日", "登入已失效，請重新登入。", "已提交", "已批准", "已拒絕", "打卡"},
            "PT", new String[] {"Calendário de trabalho", "Dia de descanso",
                    "A sessão terminou. Inicie sessão novamente.", "submetido", "aprovado", "rejeitado", "Picagens"});

    private void calendar(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String lang = normaliseLang(first(q.get("lang"), ex.getRequestHeaders().getFirst("X-Lang")));
        String[] t = CALENDAR_TEXTS.get(lang);
        String html;
        int status = 200;
        synchronized (lock) {
            Call c = new Call();
            c.token = given(q.get("token"));
            try {
                authenticate(c);
                int y;
                int m;
                try {
                    y = Integer.parseInt(q.get("year").trim());
                    m = Integer.parseInt(q.get("month").trim());
                    LocalDate.of(y, m, 1);
                } catch (RuntimeException bad) {
                    y = LocalDate.now().getYear();
                    m = LocalDate.now().getMonthValue();
                }
                html = calendarPage(c.staff, y, m, lang, t);
            } catch (Fail f) {
                status = 401;
                html = page(t[0], "<p id=\"message\" class=\"error\" data-code=\"" + f.code + "\">" + esc(t[2]) + "</p>");
            }
        }
        sendHtml(ex, status, html);
    }

    private String calendarPage(Staff st, int y, int m, String lang, String[] t) {
        Locale loc = locale(lang);
        LocalDate first = LocalDate.of(y, m, 1);
        LocalDate today = LocalDate.now();
        Company co = data.companyById(st.companyId);
        String month = lang.equals("ZH") ? y + "年" + m + "月"
                : first.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, loc) + " " + y;
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(t[0])).append("</h1>\n<h2 id=\"month\" data-year=\"").append(y)
                .append("\" data-month=\"").append(m).append("\">").append(esc(month)).append("</h2>\n")
                .append("<p id=\"staff\">").append(esc(st.staffNo)).append(" ").append(esc(st.name)).append("</p>\n")
                .append("<table id=\"calendar\"><tr>");
        for (DayOfWeek d : DayOfWeek.values()) {
            b.append("<th>").append(esc(d.getDisplayName(TextStyle.SHORT, loc))).append("</th>");
        }
        b.append("</tr>\n<tr>");
        int lead = first.getDayOfWeek().getValue() - 1;
        for (int i = 0; i < lead; i++) {
            b.append("<td class=\"other\"></td>");
        }
        for (LocalDate d = first; d.getMonthValue() == m; d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.MONDAY && !d.equals(first)) {
                b.append("</tr>\n<tr>");
            }
            List<String> classes = new ArrayList<>();
            List<String> lines = new ArrayList<>();
            if (d.getDayOfWeek().getValue() >= 6) {
                classes.add("weekend");
            }
            if (d.equals(today)) {
                classes.add("today");
            }
            for (Holiday h : data.holidays) {
                if (h.month == d.getMonthValue() && h.day == d.getDayOfMonth()) {
                    classes.add("holiday");
                    lines.add(h.texts.getOrDefault(lang, h.texts.getOrDefault("EN", "")) + halfDayText(h.halfDay, lang));
                }
            }
            for (AttendanceDay a : data.attendance) {
                if (a.staffId == st.id && a.date.equals(d)) {
                    JsonElement working = a.fields.get("working");
                    if (working == null || working.getAsBoolean()) {
                        lines.add(field(a.fields, "workTimePart1") + " " + field(a.fields, "workTimePart2"));
                    } else {
                        String desc = field(a.fields, "description");
                        lines.add(desc.isEmpty() ? t[1] : desc);
                    }
                }
            }
            for (Leave l : data.leaves.values()) {
                boolean counted = "SUBMITTED".equals(l.status) || "APPROVED".equals(l.status);
                if (l.staffId == st.id && counted && !d.isBefore(l.begin) && !d.isAfter(l.end)) {
                    classes.add("leave");
                    LeaveType type = co.leaveTypes.get(l.typeCode);
                    lines.add((type != null ? type.name(lang) : l.typeCode) + " ("
                            + ("APPROVED".equals(l.status) ? t[4] : t[3]) + ")");
                }
            }
            List<Punch> punches = new ArrayList<>();
            for (Punch p : data.punches) {
                if (p.staffId == st.id && p.time.toLocalDate().equals(d)) {
                    punches.add(p);
                }
            }
            if (!punches.isEmpty()) {
                punches.sort(Comparator.comparing((Punch p) -> p.time));
                lines.add(t[6] + ": " + HOUR_MINUTE.format(punches.get(0).time)
                        + (punches.size() > 1 ? " - " + HOUR_MINUTE.format(punches.get(punches.size() - 1).time) : ""));
            }
            b.append("<td data-date=\"").append(d).append("\" class=\"").append(String.join(" ", classes))
                    .append("\"><b>").append(d.getDayOfMonth()).append("</b>");
            for (String line : lines) {
                b.append("<div>").append(esc(line.trim())).append("</div>");
            }
            b.append("</td>");
        }
        b.append("</tr></table>");
        return page(t[0] + " - " + month, b.toString());
    }

    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private void file(HttpExchange ex, String name) throws IOException {
        String idText = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        StoredFile f = null;
        if (idText.matches("\\d{1,18}")) {
            synchronized (lock) {
                f = data.files.get(Long.parseLong(idText));
            }
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + f.fileName + "\"");
        send(ex, 200, f.mime, f.bytes);
    }
}
