// Stand-in for the company's attendance server, not the real one: the data it keeps (companies,
// staff, points, punches, attendance days, leave, files, sessions), loaded from the classpath file
// attendance-data.json and then changed by what the app sends. Not thread-safe on its own:
// AttendanceServer guards every use with one lock.
package attendanceserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AttendanceData {

    static final String RESOURCE = "/attendance-data.json";

    static final class Company {
        long id;
        String code;
        String name;
        boolean active;
        boolean webSignIn;
        boolean strictWifiAddress;
        double defaultRadius;
        String androidMinAppCode;
        final Map<String, Boolean> flags = new LinkedHashMap<>();
        final List<WifiPoint> wifiPoints = new ArrayList<>();
        final List<Place> places = new ArrayList<>();
        final List<ScanPoint> scanPoints = new ArrayList<>();
        final Map<String, LeaveType> leaveTypes = new LinkedHashMap<>();

        boolean flag(String name) {
            return Boolean.TRUE.equals(flags.get(name));
        }
    }

    static final class Staff {
        long id;
        long companyId;
        String staffNo;
        String password;
        String name;
        String department;
        LocalDate birthdate;
        boolean enable;
        boolean manager;
        boolean approvalLeave;
        String base32Secret;
        String deviceId;
    }

    static final class WifiPoint {
        String macAddress;
        String name;
    }

    static final class Place {
        String name;
        double latitude;
        double longitude;
        String geoAddress;
        double radius;
    }

    static final class ScanPoint {
        String code;
        String name;
    }

    static final class LeaveType {
        String code;
        final Map<String, String> names = new HashMap<>();
        double entitlement;

        String name(String lang) {
            String n = names.get(lang);
            return n != null ? n : names.getOrDefault("EN", code);
        }
    }

    static final class Holiday {
        int month;
        int day;
        String halfDay;
        final Map<String, String> texts = new HashMap<>();
    }

    static final class Punch {
        long id;
        long staffId;
        LocalDateTime time;
        String method;
        String terminal;
        String deviceId;
        Double latitude;
        Double longitude;
        String geoAddress;
        Long photoFileId;
    }

    static final class AttendanceDay {
        long staffId;
        LocalDate date;
        JsonObject fields;
    }

    static final class Leave {
        long id;
        long staffId;
        String typeCode;
        LocalDate begin;
        LocalDate end;
        boolean beginPm;
        boolean endAm;
        String remark;
        String status;
        String rejectReason;
        Long decidedBy;
        LocalDateTime appliedAt;
        LocalDateTime decidedAt;
        final List<Long> fileIds = new ArrayList<>();

        /** Calendar days of this leave that fall in the given year, half days counted as 0.5. */
        double daysIn(int year) {
            LocalDate from = begin.getYear() < year ? LocalDate.of(year, 1, 1) : begin;
            LocalDate to = end.getYear() > year ? LocalDate.of(year, 12, 31) : end;
            if (from.isAfter(to)) {
                return 0;
            }
            double n = ChronoUnit.DAYS.between(from, to) + 1;
            if (from.equals(begin) && beginPm) {
                n -= 0.5;
            }
            if (to.equals(end) && endAm) {
                n -= 0.5;
            }
            return Math.max(0, n);
        }

        double days() {
            double n = ChronoUnit.DAYS.between(begin, end) + 1 - (beginPm ? 0.5 : 0) - (endAm ? 0.5 : 0);
            return Math.max(0, n);
        }

        boolean overlapsYear(int year) {
            return begin.getYear() <= year && end.getYear() >= year;
        }
    }

    static final class StoredFile {
        long id;
        String fileName;
        String mime;
        byte[] bytes;

        String extension() {
            int dot = fileName.lastIndexOf('.');
            return dot < 0 ? "" : fileName.substring(dot + 1);
        }
    }

    static final class Session {
        String token;
        long staffId;
        long companyId;
        String deviceId;
        ZonedDateTime validUntil;
    }

    final LocalDate today;
    int tokenValidDays = 30;
    final List<Company> companies = new ArrayList<>();
    final Map<Long, Staff> staff = new LinkedHashMap<>();
    final List<Holiday> holidays = new ArrayList<>();
    final List<Punch> punches = new ArrayList<>();
    final List<AttendanceDay> attendance = new ArrayList<>();
    final Map<Long, Leave> leaves = new LinkedHashMap<>();
    final Map<Long, StoredFile> files = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    long nextPunchId = 1;
    long nextLeaveId = 1;
    long nextFileId = 1;

    private AttendanceData(LocalDate today) {
        this.today = today;
    }

    // ---------------------------------------------------------------- look-ups

    Company companyById(long id) {
        for (Company c : companies) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** A company by its numeric id ("1") or its code ("DEMO", any case). */
    Company companyByIdOrCode(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        String s = idOrCode.trim();
        if (s.isEmpty()) {
            return null;
        }
        if (s.matches("\\d{1,18}")) {
            Company c = companyById(Long.parseLong(s));
            if (c != null) {
                return c;
            }
        }
        for (Company c : companies) {
            if (c.code.equalsIgnoreCase(s)) {
                return c;
            }
        }
        return null;
    }

    Staff staffByNo(long companyId, String staffNo) {
        if (staffNo == null) {
            return null;
        }
        String s = staffNo.trim();
        for (Staff st : staff.values()) {
            if (st.companyId == companyId && st.staffNo.equalsIgnoreCase(s)) {
                return st;
            }
        }
        return null;
    }

    double used(Staff st, String typeCode, int year) {
        double used = 0;
        for (Leave l : leaves.values()) {
            if (l.staffId == st.id && l.typeCode.equals(typeCode)
                    && ("APPROVED".equals(l.status) || "SUBMITTED".equals(l.status))) {
                used += l.daysIn(year);
            }
        }
        return used;
    }

    StoredFile addFile(String fileName, String mime, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = nextFileId++;
        f.fileName = fileName;
        f.mime = mime;
        f.bytes = bytes;
        files.put(f.id, f);
        return f;
    }

    Punch addPunch(long staffId, LocalDateTime time, String method, String terminal) {
        Punch p = new Punch();
        p.id = nextPunchId++;
        p.staffId = staffId;
        p.time = time;
        p.method = method;
        p.terminal = terminal;
        punches.add(p);
        return p;
    }

    // ---------------------------------------------------------------- loading

    static AttendanceData load() {
        JsonObject root;
        try (InputStream in = AttendanceData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the classpath");
            }
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AttendanceData d = new AttendanceData(LocalDate.now());
        d.read(root);
        return d;
    }

    private void read(JsonObject root) {
        if (root.has("tokenValidDays")) {
            tokenValidDays = root.get("tokenValidDays").getAsInt();
        }
        for (JsonElement e : arr(root, "files")) {
            JsonObject o = e.getAsJsonObject();
            StoredFile f = new StoredFile();
            f.id = o.get("id").getAsLong();
            f.fileName = str(o, "fileName", "file-" + f.id);
            f.bytes = Base64.getMimeDecoder().decode(str(o, "base64", ""));
            f.mime = mimeOf(f.extension());
            files.put(f.id, f);
            nextFileId = Math.max(nextFileId, f.id + 1);
        }
        for (JsonElement e : arr(root, "holidays")) {
            JsonObject o = e.getAsJsonObject();
            Holiday h = new Holiday();
            String[] md = o.get("monthDay").getAsString().split("-");
            h.month = Integer.parseInt(md[0]);
            h.day = Integer.parseInt(md[1]);
            h.halfDay = str(o, "halfDay", "");
            for (String lang : new String[] {"EN", "ZH", "PT"}) {
                if (o.has(lang)) {
                    h.texts.put(lang, o.get(lang).getAsString());
                }
            }
            holidays.add(h);
        }
        for (JsonElement e : arr(root, "companies")) {
            readCompany(e.getAsJsonObject());
        }
    }

    private void readCompany(JsonObject o) {
        Company c = new Company();
        c.id = o.get("companyId").getAsLong();
        c.code = o.get("code").getAsString();
        c.name = str(o, "name", c.code);
        c.active = bool(o, "active", true);
        c.webSignIn = bool(o, "webSignIn", false);
        c.strictWifiAddress = bool(o, "strictWifiAddress", false);
        c.defaultRadius = o.has("defaultRadius") ? o.get("defaultRadius").getAsDouble() : 200;
        c.androidMinAppCode = str(o, "androidMinAppCode", "0");
        if (o.has("flags")) {
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("flags").entrySet()) {
                c.flags.put(f.getKey(), f.getValue().getAsBoolean());
            }
        }
        companies.add(c);

        for (JsonElement e : arr(o, "staff")) {
            JsonObject s = e.getAsJsonObject();
            Staff st = new Staff();
            st.id = s.get("staffId").getAsLong();
            st.companyId = c.id;
            st.staffNo = s.get("staffNo").getAsString();
            st.password = str(s, "password", "");
            st.name = str(s, "name", st.staffNo);
            st.department = str(s, "department", "");
            st.birthdate = s.has("birthdate") ? date(s.get("birthdate")) : null;
            st.enable = bool(s, "enable", true);
            st.manager = bool(s, "manager", false);
            st.approvalLeave = bool(s, "approvalLeave", false);
            st.base32Secret = str(s, "base32Secret", null);
            staff.put(st.id, st);
        }
        for (JsonElement e : arr(o, "leaveTypes")) {
            JsonObject t = e.getAsJsonObject();
            LeaveType lt = new LeaveType();
            lt.code = t.get("code").getAsString();
            JsonElement name = t.get("name");
            if (name != null && name.isJsonObject()) {
                for (Map.Entry<String, JsonElement> n : name.getAsJsonObject().entrySet()) {
                    lt.names.put(n.getKey(), n.getValue().getAsString());
                }
            } else if (name != null) {
                lt.names.put("EN", name.getAsString());
            }
            lt.entitlement = t.has("entitlement") ? t.get("entitlement").getAsDouble() : 0;
            c.leaveTypes.put(lt.code, lt);
        }
        for (JsonElement e : arr(o, "wifiPoints")) {
            JsonObject w = e.getAsJsonObject();
            WifiPoint p = new WifiPoint();
            p.macAddress = w.get("macAddress").getAsString().trim().toLowerCase(Locale.ROOT);
            p.name = str(w, "name", p.macAddress);
            c.wifiPoints.add(p);
        }
        for (JsonElement e : arr(o, "places")) {
            JsonObject g = e.getAsJsonObject();
            Place p = new Place();
            p.name = g.get("name").getAsString();
            p.latitude = g.get("latitude").getAsDouble();
            p.longitude = g.get("longitude").getAsDouble();
            p.geoAddress = str(g, "geoAddress", "");
            p.radius = g.has("radius") ? g.get("radius").getAsDouble() : c.defaultRadius;
            c.places.add(p);
        }
        for (JsonElement e : arr(o, "scanPoints")) {
            JsonObject s = e.getAsJsonObject();
            ScanPoint p = new ScanPoint();
            p.code = s.get("code").getAsString();
            p.name = str(s, "name", p.code);
            c.scanPoints.add(p);
        }
        for (JsonElement e : arr(o, "punches")) {
            JsonObject p = e.getAsJsonObject();
            Staff st = requireStaff(c, p);
            LocalDateTime time = date(p.get("date")).atTime(LocalTime.parse(p.get("time").getAsString()));
            addPunch(st.id, time, p.get("method").getAsString(), str(p, "terminal", ""));
        }
        JsonObject defaults = o.has("attendanceDefaults") ? o.getAsJsonObject("attendanceDefaults") : new JsonObject();
        for (JsonElement e : arr(o, "attendance")) {
            JsonObject a = e.getAsJsonObject();
            AttendanceDay day = new AttendanceDay();
            day.staffId = requireStaff(c, a).id;
            day.date = date(a.get("date"));
            day.fields = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> f : a.entrySet()) {
                if (!f.getKey().equals("staffNo") && !f.getKey().equals("date")) {
                    day.fields.add(f.getKey(), f.getValue().deepCopy());
                }
            }
            attendance.add(day);
        }
        for (JsonElement e : arr(o, "leaves")) {
            JsonObject l = e.getAsJsonObject();
            Leave leave = new Leave();
            leave.id = l.get("leaveId").getAsLong();
            leave.staffId = requireStaff(c, l).id;
            leave.typeCode = l.get("leaveTypeCode").getAsString();
            leave.begin = date(l.get("beginDate"));
            leave.end = date(l.get("endDate"));
            leave.beginPm = "PM".equals(str(l, "beginAmOrPm", "AM"));
            leave.endAm = "AM".equals(str(l, "endAmOrPm", "PM"));
            leave.status = str(l, "status", "SUBMITTED");
            leave.remark = str(l, "remark", "");
            leave.rejectReason = str(l, "rejectReason", null);
            leave.appliedAt = leave.begin.minusDays(7).atTime(10, 0);
            for (JsonElement f : arr(l, "files")) {
                leave.fileIds.add(f.getAsLong());
            }
            leaves.put(leave.id, leave);
            nextLeaveId = Math.max(nextLeaveId, leave.id + 1);
        }
    }

    private Staff requireStaff(Company c, JsonObject record) {
        Staff st = staffByNo(c.id, record.get("staffNo").getAsString());
        if (st == null) {
            throw new IllegalStateException("Unknown staffNo in " + c.code + ": " + record);
        }
        return st;
    }

    /** Resolves a date of the data file: "yyyy-MM-dd", {"daysAgo"}, {"monthOffset","day"} or {"yearsAgo"}. */
    LocalDate date(JsonElement spec) {
        if (spec.isJsonPrimitive()) {
            return LocalDate.parse(spec.getAsString());
        }
        JsonObject o = spec.getAsJsonObject();
        if (o.has("daysAgo")) {
            return today.minusDays(o.get("daysAgo").getAsLong());
        }
        if (o.has("yearsAgo")) {
            return today.minusYears(o.get("yearsAgo").getAsLong());
        }
        if (o.has("monthOffset")) {
            LocalDate first = today.withDayOfMonth(1).plusMonths(o.get("monthOffset").getAsLong());
            int day = o.has("day") ? o.get("day").getAsInt() : 1;
            return first.withDayOfMonth(Math.max(1, Math.min(day, first.lengthOfMonth())));
        }
        throw new IllegalStateException("Not a date: " + spec);
    }

    // ---------------------------------------------------------------- small helpers

    static String mimeOf(String extension) {
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    /** The file extension that the first bytes of a file show. */
    static String sniffExtension(byte[] b) {
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "gif";
        }
        if (b.length >= 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') {
            return "pdf";
        }
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "webp";
        }
        if (b.length >= 2 && b[0] == 'B' && b[1] == 'M') {
            return "bmp";
        }
        return "bin";
    }

    /** 2 → "2", 1.5 → "1.5". */
    static String number(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }
}
