// Stand-in replacement of the app's REST backend, for the tests and the start command. It keeps every user,
// token, mail, entry and setting in memory and answers the same JSON protocol the app's Retrofit
// client speaks. Nothing here is the real backend.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // Error codes: ordinals of the app's error enum.
    static final int ERR_NO_ERROR = 0, ERR_MISSING_PARAMETERS = 1, ERR_INVALID_EMAIL = 2,
            ERR_REGISTER_USER_EXISTS = 3, ERR_LOGIN_INVALID = 4, ERR_TOKEN_INVALID = 5,
            ERR_TOKEN_REQUIRED = 6, ERR_SERVER_ERROR = 8, ERR_UNSUPPORTED_METHOD = 12;

    static final String LONG_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)");
    private static final Pattern FORM_TYPE = Pattern.compile("[A-Za-z0-9_]+");
    private static final String ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static class User {
        String firstName, lastName, email, experienceLevel = "", password;
        final List<Entry> entries = new ArrayList<>();
        Map<String, Object> settings;
    }

    /** A stored entry: the body exactly as sent, plus the date it counts for. */
    private static class Entry {
        final Map<String, Object> body;
        final Date date;
        Entry(Map<String, Object> body, Date date) { this.body = body; this.date = date; }
        String form() { return String.valueOf(body.get("FormIdentifier")); }
    }

    /** What a handler sees of one request. */
    private static class Request {
        Map<String, String> form = Collections.emptyMap();
        Map<String, String> query = Collections.emptyMap();
        String body = "";
        User user;
    }

    private interface Handler {
        Map<String, Object> handle(Request request) throws Exception;
    }

    private static class Route {
        final boolean needsToken;
        final Handler handler;
        Route(boolean needsToken, Handler handler) { this.needsToken = needsToken; this.handler = handler; }
    }

    // Nulls are kept: form items must carry every key, even when its value is null.
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();          // by normalised email
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, List<String>> mails = new HashMap<>();  // by normalised email
    private final Map<String, Map<String, Route>> routes = new HashMap<>();
    private HttpServer server;
    private volatile int failStatus;  // 0 answers normally

    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        try {
            backend.server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.server.createContext("/api/", backend::serve);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- Inspection API for tests ----

    public synchronized List<String> mailsTo(String email) {
        return new ArrayList<>(mails.getOrDefault(key(email), Collections.emptyList()));
    }

    public synchronized List<Map<String, Object>> entries(String email) {
        List<Map<String, Object>> result = new ArrayList<>();
        User user = users.get(key(email));
        if (user != null) {
            for (Entry entry : user.entries) result.add(entry.body);
        }
        return result;
    }

    public synchronized Map<String, Object> settings(String email) {
        User user = users.get(key(email));
        return user == null ? null : user.settings;
    }

    public synchronized Map<String, String> profile(String email) {
        User user = users.get(key(email));
        if (user == null) return null;
        Map<String, String> profile = new LinkedHashMap<>();
        profile.put("FirstName", user.firstName);
        profile.put("LastName", user.lastName);
        profile.put("Email", user.email);
        profile.put("ExperienceLevel", user.experienceLevel);
        return profile;
    }

    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** Answers every request that follows with this HTTP status and no body; 0 answers normally again. */
    public void failWith(int status) {
        failStatus = status;
    }

    // ---- HTTP plumbing ----

    private BackendServer() {
        route("login", "POST", false, this::login);
        route("register", "POST", false, this::register);
        route("passwordreset", "POST", false, this::passwordReset);
        route("passwordchange", "POST", false, this::passwordChange);
        route("profile", "GET", true, this::getProfile);
        route("profile", "POST", true, this::postProfile);
        route("settings", "POST", true, this::postSettings);
        route("entry", "POST", true, this::postEntry);
        route("shift", "GET", true, this::getShift);
        route("statistics", "GET", true, this::getStatistics);
        route("form", "GET", true, this::getForm);
        route("report", "POST", true, this::postReport);
    }

    private void route(String path, String method, boolean needsToken, Handler handler) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, new Route(needsToken, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, Route> methods = routes.get(path);
            if (methods == null || failStatus != 0) {
                exchange.sendResponseHeaders(methods == null ? 404 : failStatus, -1);
                return;
            }
            Map<String, Object> reply;
            synchronized (this) {
                reply = dispatch(exchange, methods.get(exchange.getRequestMethod()), body);
            }
            byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> dispatch(HttpExchange exchange, Route route, String body) {
        if (route == null) return error(ERR_UNSUPPORTED_METHOD);
        try {
            Request request = new Request();
            request.body = body;
            request.query = decodeForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                request.form = decodeForm(body);
            }
            if (route.needsToken) {
                String token = exchange.getRequestHeaders().getFirst("X-Cs-Token");
                if (token == null || token.trim().isEmpty()) return error(ERR_TOKEN_REQUIRED);
                request.user = tokens.get(token.trim());
                if (request.user == null) return error(ERR_TOKEN_INVALID);
            }
            return route.handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            return error(ERR_SERVER_ERROR);
        }
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static Map<String, Object> error(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Error", code);
        return reply;
    }

    private static Map<String, Object> ok() {
        return error(ERR_NO_ERROR);
    }

    // ---- Accounts ----

    private Map<String, Object> login(Request r) {
        User user = users.get(key(r.form.get("Email")));
        if (user == null || !user.password.equals(r.form.get("Password"))) return error(ERR_LOGIN_INVALID);
        String token = newToken();
        tokens.put(token, user);
        Map<String, Object> reply = ok();
        reply.put("Token", token);
        return reply;
    }

    private Map<String, Object> register(Request r) {
        String email = trim(r.form.get("Email"));
        String first = trim(r.form.get("FirstName"));
        String last = trim(r.form.get("LastName"));
        if (email.isEmpty() || first.isEmpty() || last.isEmpty()) return error(ERR_MISSING_PARAMETERS);
        if (!EMAIL.matcher(email).matches()) return error(ERR_INVALID_EMAIL);
        if (users.containsKey(key(email))) return error(ERR_REGISTER_USER_EXISTS);
        User user = new User();
        user.email = email;
        user.firstName = first;
        user.lastName = last;
        user.password = newPassword();
        users.put(key(email), user);
        mail(email, "Welcome " + first + ". Your Clinical Skills password is " + user.password);
        return ok();
    }

    private Map<String, Object> passwordReset(Request r) {
        String email = trim(r.form.get("Email"));
        if (email.isEmpty()) return error(ERR_MISSING_PARAMETERS);
        User user = users.get(key(email));
        if (user == null) return error(ERR_INVALID_EMAIL);
        user.password = newPassword();
        mail(user.email, "Your password was reset. Your new Clinical Skills password is " + user.password);
        return ok();
    }

    private Map<String, Object> passwordChange(Request r) {
        String email = trim(r.form.get("Email"));
        String current = r.form.getOrDefault("Password", "");
        String changed = r.form.getOrDefault("PasswordNew", "");
        if (email.isEmpty() || current.trim().isEmpty() || changed.trim().isEmpty()) return error(ERR_MISSING_PARAMETERS);
        User user = users.get(key(email));
        if (user == null || !user.password.equals(current)) return error(ERR_LOGIN_INVALID);
        user.password = changed;
        return ok();
    }

    private Map<String, Object> getProfile(Request r) {
        Map<String, Object> reply = ok();
        reply.putAll(profile(r.user.email));
        return reply;
    }

    private Map<String, Object> postProfile(Request r) {
        if (r.form.containsKey("FirstName")) r.user.firstName = trim(r.form.get("FirstName"));
        if (r.form.containsKey("LastName")) r.user.lastName = trim(r.form.get("LastName"));
        if (r.form.containsKey("ExperienceLevel")) r.user.experienceLevel = trim(r.form.get("ExperienceLevel"));
        return ok();
    }

    // ---- Settings and entries ----

    private Map<String, Object> postSettings(Request r) {
        Map<String, Object> settings = jsonObject(r.body);
        if (settings == null) return error(ERR_MISSING_PARAMETERS);
        r.user.settings = settings;
        return ok();
    }

    private Map<String, Object> postEntry(Request r) {
        Map<String, Object> body = jsonObject(r.body);
        if (body == null || text(body.get("FormIdentifier")).isEmpty()) return error(ERR_MISSING_PARAMETERS);
        Date date = new Date();
        Object dateTime = body.get("DATE_TIME");
        if (dateTime != null) {
            try {
                date = new SimpleDateFormat(LONG_DATE).parse(dateTime.toString());
            } catch (ParseException e) {
                // not in the long date format: keep the time it was received
            }
        }
        r.user.entries.add(new Entry(body, date));
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> jsonObject(String body) {
        JsonElement json = body.trim().isEmpty() ? null : JsonParser.parseString(body);
        return json != null && json.isJsonObject() ? gson.fromJson(json, Map.class) : null;
    }

    private Entry latestShift(User user) {
        Entry latest = null;
        for (Entry entry : user.entries) {
            if (entry.form().equals("Shift") && (latest == null || !entry.date.before(latest.date))) latest = entry;
        }
        return latest;
    }

    private Map<String, Object> getShift(Request r) {
        Map<String, Object> reply = ok();
        Entry shift = latestShift(r.user);
        reply.put("InProgress", 0);
        if (shift == null) return reply;
        String length = text(shift.body.get("SHIFT_LENGTH"));
        long end = shift.date.getTime() + (long) (leadingNumber(length) * TimeUnit.HOURS.toMillis(1));
        reply.put("InProgress", end > System.currentTimeMillis() ? 1 : 0);
        Map<String, Object> last = new LinkedHashMap<>();
        last.put("Type", text(shift.body.get("SHIFT_TYPE")));
        last.put("Location", textList(shift.body.get("SHIFT_LOCATION")));
        last.put("Date", format(shift.date));
        last.put("Length", length);
        reply.put("LastShift", last);
        return reply;
    }

    private Map<String, Object> getStatistics(Request r) {
        Map<String, Object> reply = ok();
        for (int days : new int[] {7, 30}) {
            reply.put("Past" + days + "DaysShifts", String.valueOf(count(r.user, "Shift", days)));
            reply.put("Past" + days + "DaysSkills", String.valueOf(count(r.user, "Default", days)));
        }
        Entry shift = latestShift(r.user);
        reply.put("LastShift", shift == null ? "" : format(shift.date));
        return reply;
    }

    /** Entries of the given form dated within the past {@code days} days (0 = all time). */
    private static int count(User user, String form, int days) {
        int n = 0;
        for (Entry entry : user.entries) {
            if (entry.form().equals(form) && within(entry, days)) n++;
        }
        return n;
    }

    private static boolean within(Entry entry, int days) {
        return days == 0 || entry.date.getTime() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    // ---- Forms and reports ----

    private Map<String, Object> getForm(Request r) throws IOException {
        String type = trim(r.query.get("Type"));
        InputStream in = FORM_TYPE.matcher(type).matches()
                ? BackendServer.class.getResourceAsStream("/forms/" + type + ".json") : null;
        if (in == null) return error(ERR_MISSING_PARAMETERS);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement pages = JsonParser.parseReader(reader).getAsJsonObject().get("Pages");
            Map<String, Object> reply = ok();
            reply.put("Pages", pages);
            return reply;
        }
    }

    private Map<String, Object> postReport(Request r) throws IOException {
        String reportType = trim(r.form.get("REPORT_TYPE"));
        if (reportType.isEmpty()) return error(ERR_MISSING_PARAMETERS);
        boolean graphical = reportType.equalsIgnoreCase("Graphical");
        String period = trim(r.form.get("PERIOD"));
        int days = period.equals("Past 7 days") ? 7 : period.equals("Past 30 days") ? 30 : 0;
        if (days == 0) period = "All time";

        Map<String, Integer> skills = new TreeMap<>();
        for (Entry entry : r.user.entries) {
            String skill = text(entry.body.get("SKILL"));
            if (entry.form().equals("Default") && within(entry, days) && !skill.isEmpty()) skills.merge(skill, 1, Integer::sum);
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("Shifts", count(r.user, "Shift", days));
        counts.put("Skills", count(r.user, "Default", days));
        counts.putAll(skills);

        String name = (r.user.firstName + " " + r.user.lastName).trim();
        List<String> header = List.of(name.isEmpty() ? r.user.email : name, "Period: " + period);
        byte[] pdf = ReportPdf.render(graphical ? "Graphical report" : "Textual report", header, counts, graphical);
        Map<String, Object> reply = ok();
        reply.put("Data", Base64.getEncoder().encodeToString(pdf));
        return reply;
    }

    // ---- Helpers ----

    private void mail(String email, String body) {
        mails.computeIfAbsent(key(email), k -> new ArrayList<>()).add(body);
        System.out.println("MAIL to " + email + ": " + body);
    }

    private String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) password.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        return password.toString();
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String key(String email) {
        return trim(email).toLowerCase(Locale.ROOT);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String format(Date date) {
        return new SimpleDateFormat(LONG_DATE).format(date);
    }

    /** A JSON value as text; Gson reads every number as a double, so 8.0 is shown as "8". */
    private static String text(Object value) {
        if (value == null) return "";
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString().trim();
    }

    private static List<String> textList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) list.add(text(item));
        } else if (!text(value).isEmpty()) {
            list.add(text(value));
        }
        return list;
    }

    private static double leadingNumber(String s) {
        Matcher m = LEADING_NUMBER.matcher(s);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }
}
