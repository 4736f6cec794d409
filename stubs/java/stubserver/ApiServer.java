package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web API server: a small HTTP server on 127.0.0.1 (port: system property
 * "evrania.api.port", default 8765) answering every URL of TagValues. It keeps its state in
 * memory while it runs (users with their key, plan, dates and SMS counts; each user's clients,
 * notes, media and deletions with their change times; business details; the outbox of mails and
 * texts; review, contact-us and backup requests) and computes every reply from that state and the
 * request. Requests are JSON bodies, forms or query strings; replies are JSON objects.
 */
public final class ApiServer {

    /** The app version the server offers, and the oldest one it still serves. */
    private static final String LATEST_VERSION = "21.2.8", MIN_VERSION = "21.0.0";
    private static final long DAY = 86400L;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The packages: id, name, price, texts a month. The payment screen reads items 1, 3, 4, 6. */
    private static final String[][] PLANS = {
            {"1", "Free", "0.00", "0"},
            {"2", "Starter Monthly", "2.99", "0"},
            {"3", "Professional Monthly", "4.99", "100"},
            {"5", "Premium Monthly", "7.99", "500"},
            {"6", "Starter Yearly", "29.99", "0"},
            {"7", "Professional Yearly", "49.99", "100"},
            {"8", "Premium Yearly", "79.99", "500"},
            {"10", "Free Trial", "2.99", "0"}};
    /** The first bytes of an MP4 file (an ftyp box): the tutorial links' placeholder. */
    private static final byte[] PLACEHOLDER_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static ExecutorService pool;

    private static List<User> users = new ArrayList<>();
    private static List<Map<String, String>> outbox = new ArrayList<>();
    private static List<Map<String, String>> reviews = new ArrayList<>();
    private static List<Map<String, String>> contactRequests = new ArrayList<>();
    private static Map<String, Map<String, String>> backups = new LinkedHashMap<>();
    private static int nextId = 1;

    /** One account and everything the server keeps for it. */
    private static final class User {
        String uid, key, guid, email, pass = "", type = "0", oauthId = "", firstname = "", lastname = "";
        String birthday = "", photo = "", mobile = "", useMyPhone = "0", useMyEmail = "0", deviceToken = "";
        String plan = "1", receipt = "", purchaseDate = "", expireDate = "", created, lastLogin = "";
        String smsMonth = "";
        int smsSentMonth, smsPurchased, smsPurchasedSent;
        long lastsync;
        final Map<String, Row> clients = new LinkedHashMap<>(), notes = new LinkedHashMap<>(), media = new LinkedHashMap<>();
        final Map<String, Long> deletions = new LinkedHashMap<>();
        Map<String, String> business;
    }

    /** A client, note or media row as the app sent it, with the server time it last changed. */
    private static final class Row {
        final JsonObject data;
        final long changed;

        Row(JsonObject data, long changed) {
            this.data = data;
            this.changed = changed;
        }
    }

    private ApiServer() {
    }

    /** Starts the server and keeps it running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server once in this JVM on daemon threads, with empty state; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("evrania.api.port", 8765);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            pool = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", ApiServer::handle);
            users = new ArrayList<>();
            outbox = new ArrayList<>();
            reviews = new ArrayList<>();
            contactRequests = new ArrayList<>();
            backups = new LinkedHashMap<>();
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
        } catch (BindException e) {
            System.err.println("API stand-in: port " + port + " is taken; using the server already there");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("API stand-in did not start", e);
        }
    }

    /** Stops the server if it runs. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The mails and texts the server has sent (type, from, to, subject, body, time), oldest first. */
    public static synchronized List<Map<String, String>> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---------------------------------------------------------------- transport

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("payment")) {
                send(ex, 200, "text/html; charset=utf-8", paymentPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("tutorials/") && path.endsWith(".mp4")) {
                send(ex, 200, "video/mp4", PLACEHOLDER_MP4);
            } else {
                Map<String, String> m = fields(ex);
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
                Object reply;
                synchronized (ApiServer.class) {
                    reply = dispatch(path, m, base);
                }
                int code = reply == null ? 404 : 200;
                if (reply == null) {
                    reply = refuse("Unknown path: /" + path);
                }
                send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(refuse("Server error")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields: query string, then a JSON object body or a form body. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                m.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(body, m);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Object dispatch(String path, Map<String, String> m, String base) {
        if (path.startsWith("backup_db/")) {
            return backupDb(path.substring("backup_db/".length()));
        }
        switch (path) {
            case "login": return login(m);
            case "signup": return signup(m);
            case "forgot_password": return forgotPassword(m);
            case "get_userinfo": return getUserInfo(m);
            case "update_user": return updateUser(m);
            case "get_peter_details": return map("success", "1", "name", "Peter", "email", "peter@evrania.example",
                    "message", "I am Peter, and I help salons get started. Write to me with any question about your client book.",
                    "image", "");
            case "send_contactus_db": return contactUs(m);
            case "get_business_details": return getBusiness(m);
            case "save_business_details": return saveBusiness(m);
            case "send_review_email": return sendReviews(m);
            case "send_msg": return sendMsg(m);
            case "sync": return sync(m);
            case "plans_detail": return map("packages", packages(), "promotions", promotions(base));
            case "promotion_list": return map("promotions", promotions(base));
            case "save_userpaymentdetails_new": return savePayment(m);
            case "purchase_msg": return purchaseSms(m);
            case "addbackup_request": return backupRequest(m);
            case "addbackup_payment": return backupPayment(m);
            case "force_update": return forceUpdate(m);
            case "requests": return requestsOf(byEmail(get(m, "email")));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A refusal every reply class reads as a failure, with the message its screen shows. */
    private static Map<String, Object> refuse(String message) {
        return map("action", "fail", "status", "0", "success", "0", "msg", message, "message", message,
                "error", map("code", "0", "message", message));
    }

    private static String get(Map<String, String> m, String k) {
        String v = m.get(k);
        return v == null ? "" : v.trim();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String nowText() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static User byKey(Map<String, String> m) {
        String key = get(m, "key");
        for (User u : users) {
            if (!key.isEmpty() && u.key.equals(key)) {
                return u;
            }
        }
        return null;
    }

    private static User byEmail(String email) {
        for (User u : users) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by key, or by email for the calls whose callers send no key. */
    private static User byKeyOrEmail(Map<String, String> m) {
        return m.containsKey("key") ? byKey(m) : byEmail(get(m, "email"));
    }

    private static String[] plan(String id) {
        for (String[] p : PLANS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Restarts the user's monthly text count when a new month has begun. */
    private static void newMonth(User u) {
        String month = LocalDateTime.now().toString().substring(0, 7);
        if (!month.equals(u.smsMonth)) {
            u.smsMonth = month;
            u.smsSentMonth = 0;
        }
    }

    /** Puts the SMS counts (as strings) into a reply. */
    private static Map<String, Object> counts(User u, Map<String, Object> reply) {
        newMonth(u);
        reply.put("totalSMSMonth", plan(u.plan)[3]);
        reply.put("total_send_sms_month", String.valueOf(u.smsSentMonth));
        reply.put("total_purchased_sms", String.valueOf(u.smsPurchased));
        reply.put("total_purchased_sms_send", String.valueOf(u.smsPurchasedSent));
        return reply;
    }

    private static void mail(String from, String to, String subject, String body, String type) {
        outbox.add(new LinkedHashMap<>(Map.of("type", type, "from", from, "to", to, "subject", subject,
                "body", body, "time", nowText())));
    }

    // ---------------------------------------------------------------- accounts

    private static Map<String, Object> account(User u, String action, String msg) {
        Map<String, Object> data = map("SignUpGuid", u.guid, "SignUpUid", u.uid, "SignUpFirstname", u.firstname,
                "SignUpLastname", u.lastname, "SignUpEmail", u.email, "profile_image_url", u.photo,
                "current_package_id", u.plan, "lastsync", u.lastsync == 0 ? "" : String.valueOf(u.lastsync));
        return counts(u, map("action", action, "msg", msg, "key", u.key, "guid", u.key, "user_data", data));
    }

    private static Map<String, Object> login(Map<String, String> m) {
        User u = byEmail(get(m, "email"));
        String pass = get(m, "pass");
        if (u == null || u.pass.isEmpty() || !u.pass.equals(pass)) {
            return refuse("Invalid email or password");
        }
        u.lastLogin = nowText();
        u.deviceToken = get(m, "deviceToken");
        return account(u, "success", "Login successful");
    }

    private static Map<String, Object> signup(Map<String, String> m) {
        String type = get(m, "type").isEmpty() ? "0" : get(m, "type");
        String email = get(m, "email"), id = get(m, "id");
        boolean social = !type.equals("0");
        if (email.isEmpty() || (!social && get(m, "pass").isEmpty())) {
            return refuse("Email and password are required");
        }
        if (social) {
            for (User u : users) {
                if (u.type.equals(type) && !id.isEmpty() && u.oauthId.equals(id)) {
                    u.lastLogin = nowText();
                    return account(u, "cont", "Login successful");
                }
            }
        }
        User old = byEmail(email);
        if (old != null) {
            if (!social || old.type.equals("0")) {
                return refuse("This email is already registered; please log in with your password");
            }
            old.lastLogin = nowText();
            return account(old, "cont", "Login successful");
        }
        User u = new User();
        u.uid = String.valueOf(nextId++);
        u.key = UUID.randomUUID().toString().replace("-", "");
        u.guid = UUID.randomUUID().toString();
        u.email = email;
        u.type = type;
        u.oauthId = social ? id : "";
        u.pass = social ? "" : get(m, "pass");
        u.firstname = get(m, "fname");
        u.lastname = get(m, "lname");
        u.mobile = get(m, "mobile_no");
        u.useMyPhone = get(m, "use_my_phone").isEmpty() ? "0" : get(m, "use_my_phone");
        u.useMyEmail = get(m, "use_my_email").isEmpty() ? "0" : get(m, "use_my_email");
        u.deviceToken = get(m, "deviceToken");
        u.created = nowText();
        u.lastLogin = u.created;
        users.add(u);
        return account(u, "success", "Registration successful");
    }

    private static Map<String, Object> forgotPassword(Map<String, String> m) {
        User u = byEmail(get(m, "email"));
        if (u == null) {
            return refuse("This email is not registered");
        }
        if (u.pass.isEmpty()) {
            return refuse("This account signs in with " + (u.type.equals("1") ? "Google" : "Facebook"));
        }
        mail("support@evrania.example", u.email, "Your password", "Your password is: " + u.pass, "mail");
        return map("success", "1", "message", "Password sent to " + u.email);
    }

    private static Map<String, Object> profile(User u, String message) {
        Map<String, Object> r = map("status", "1", "message", message, "email", u.email, "uid", u.uid, "guid", u.guid,
                "firstname", u.firstname, "lastname", u.lastname, "birthday", u.birthday,
                "profile_image_url", u.photo, "mobile_no", u.mobile, "use_my_phone", u.useMyPhone,
                "use_my_email", u.useMyEmail, "registrationtype", u.type, "oauthid", u.oauthId,
                "current_package_id", u.plan, "is_active", "1", "transactionreceipt", u.receipt,
                "transactiontype", u.receipt.isEmpty() ? "" : "android",
                "payment_gateway", u.receipt.isEmpty() ? "" : "android",
                "purchasedate", u.purchaseDate, "purchase_date", u.purchaseDate,
                "expiredate", u.expireDate, "expire_date", u.expireDate,
                "lastsync", u.lastsync == 0 ? "" : String.valueOf(u.lastsync), "lastlogin", u.lastLogin,
                "createdate", u.created, "clientCount", String.valueOf(u.clients.size()),
                "current_date", nowText(), "is_update_needed", "1",
                "is_get_popup", u.useMyPhone.equals("1") ? "0" : "1");
        return counts(u, r);
    }

    private static Map<String, Object> getUserInfo(Map<String, String> m) {
        User u = byKey(m);
        return u == null ? refuse("Invalid key; please log in again") : profile(u, "");
    }

    private static Map<String, Object> updateUser(Map<String, String> m) {
        User u = byKey(m);
        if (u == null) {
            return refuse("Invalid key; please log in again");
        }
        if (get(m, "change_password").equals("1")) {
            if (u.pass.isEmpty() || !u.pass.equals(get(m, "old_password"))) {
                return refuse("Old password is incorrect");
            }
            if (get(m, "new_password").isEmpty()) {
                return refuse("Please enter new password");
            }
            u.pass = get(m, "new_password");
        }
        if (!get(m, "fname").isEmpty()) {
            u.firstname = get(m, "fname");
        }
        u.lastname = m.containsKey("lname") ? get(m, "lname") : u.lastname;
        u.birthday = m.containsKey("birthday") ? get(m, "birthday") : u.birthday;
        u.photo = m.containsKey("profile_image_url") ? get(m, "profile_image_url") : u.photo;
        u.mobile = m.containsKey("mobile_no") ? get(m, "mobile_no") : u.mobile;
        u.useMyPhone = m.containsKey("use_my_phone") ? get(m, "use_my_phone") : u.useMyPhone;
        u.useMyEmail = m.containsKey("use_my_email") ? get(m, "use_my_email") : u.useMyEmail;
        return profile(u, "Profile updated successfully");
    }

    // ---------------------------------------------------------------- client book

    private static JsonArray rows(String json) {
        if (json.isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Stores the rows of one kind under their id key, marks them received, and clears old deletions. */
    private static void store(User u, Map<String, Row> into, String json, String idKey, String prefix,
                              long now, Set<String> received) {
        for (JsonElement e : rows(json)) {
            if (e.isJsonObject() && !text(e.getAsJsonObject(), idKey).isEmpty()) {
                String id = text(e.getAsJsonObject(), idKey);
                into.put(id, new Row(e.getAsJsonObject(), now));
                u.deletions.remove(prefix + id);
                received.add(prefix + id);
            }
        }
    }

    /** Deletes a "c", "n" or "m" item and records it; a client takes its notes with it. */
    private static void delete(User u, String item, long now) {
        Map<String, Row> from = item.startsWith("c") ? u.clients : item.startsWith("n") ? u.notes : u.media;
        Row gone = from.remove(item.substring(1));
        u.deletions.remove(item);
        u.deletions.put(item, now);
        if (gone != null && item.startsWith("c") && !text(gone.data, "thekey").isEmpty()) {
            for (Row note : new ArrayList<>(u.notes.values())) {
                if (text(note.data, "client_id").equals(text(gone.data, "thekey"))) {
                    delete(u, "n" + text(note.data, "guid"), now);
                }
            }
        }
    }

    private static List<JsonObject> changed(Map<String, Row> rows, String prefix, long since, boolean all,
                                            Set<String> received) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Row> e : rows.entrySet()) {
            if (all || (e.getValue().changed >= since && !received.contains(prefix + e.getKey()))) {
                out.add(e.getValue().data);
            }
        }
        return out;
    }

    private static Map<String, Object> sync(Map<String, String> m) {
        User u = byKey(m);
        if (u == null) {
            return refuse("Invalid key; please log in again");
        }
        long now = now(), since = number(get(m, "lastsync"));
        Set<String> received = new HashSet<>();
        store(u, u.clients, get(m, "clients"), "guid", "c", now, received);
        store(u, u.notes, get(m, "notes"), "guid", "n", now, received);
        store(u, u.media, get(m, "media"), "url", "m", now, received);
        for (String item : get(m, "deletelist").split(",")) {
            item = item.trim();
            if (item.length() > 1 && "cnm".indexOf(item.charAt(0)) >= 0) {
                delete(u, item, now);
                received.add(item);
            }
        }
        boolean all = get(m, "getall").equals("1");
        List<String> deletions = new ArrayList<>();
        for (Map.Entry<String, Long> e : u.deletions.entrySet()) {
            if (e.getValue() >= since && !received.contains(e.getKey())) {
                deletions.add(e.getKey());
            }
        }
        u.lastsync = now;
        List<JsonObject> clients = changed(u.clients, "c", since, all, received);
        List<JsonObject> notes = changed(u.notes, "n", since, all, received);
        return map("lastsync", String.valueOf(now), "msg", "Sync complete", "clients", clients, "notes", notes,
                "deletelist", deletions);
    }

    private static Map<String, Object> backupDb(String uid) {
        User u = null;
        for (User x : users) {
            u = x.uid.equals(uid) ? x : u;
        }
        if (u == null) {
            return refuse("Unknown user");
        }
        List<Map<String, Object>> names = new ArrayList<>();
        for (Row r : u.clients.values()) {
            names.add(map("uid", text(r.data, "guid"), "FirstName", text(r.data, "firstname"),
                    "LastName", text(r.data, "lastname")));
        }
        return map("clientCount", String.valueOf(u.clients.size()), "noteCount", String.valueOf(u.notes.size()),
                "mediaCount", String.valueOf(u.media.size()), "clientData", names);
    }

    private static void mailBackup(User u, String to) {
        mail("support@evrania.example", to, "Your client database backup", "Backup of " + u.email + ": "
                + u.clients.size() + " clients, " + u.notes.size() + " notes, " + u.media.size() + " media files.", "mail");
    }

    private static Map<String, Object> backupRequest(Map<String, String> m) {
        User u = null;
        for (User x : users) {
            u = x.uid.equals(get(m, "userId")) ? x : u;
        }
        String to = get(m, "receiverEmail");
        if (u == null || to.isEmpty()) {
            return refuse(u == null ? "Unknown user" : "Email is required");
        }
        String id = String.valueOf(nextId++);
        boolean paid = !u.plan.equals("1");
        backups.put(id, new LinkedHashMap<>(Map.of("id", id, "uid", u.uid, "receiverEmail", to,
                "status", paid ? "sent" : "awaiting payment", "time", nowText())));
        if (paid) {
            mailBackup(u, to);
            return map("success", "1", "requestId", id, "msg", "Your database backup has been emailed to " + to);
        }
        return map("success", "1", "requestId", id, "msg", "Please complete the payment for your backup");
    }

    private static Map<String, Object> backupPayment(Map<String, String> m) {
        Map<String, String> b = backups.get(get(m, "id"));
        if (b == null || get(m, "transactionReceipt").isEmpty()) {
            return refuse(b == null ? "Unknown backup request" : "Payment receipt is missing");
        }
        b.put("status", "sent");
        b.put("transactionReceipt", get(m, "transactionReceipt"));
        b.put("price", get(m, "price"));
        b.put("paymentDate", get(m, "paymentDate"));
        String to = get(m, "receiverEmail").isEmpty() ? b.get("receiverEmail") : get(m, "receiverEmail");
        for (User u : users) {
            if (u.uid.equals(b.get("uid"))) {
                mailBackup(u, to);
            }
        }
        return map("success", "1", "requestId", b.get("id"), "msg", "Your database backup has been emailed to " + to);
    }

    // ---------------------------------------------------------------- messages and business

    private static Map<String, Object> sendMsg(Map<String, String> m) {
        User u = byKey(m);
        if (u == null) {
            return refuse("Invalid key; please log in again");
        }
        newMonth(u);
        int sent = 0, failed = 0;
        if (!get(m, "numbers").isEmpty()) {
            String body = get(m, "message").isEmpty() ? get(m, "body") : get(m, "message");
            int monthly = Integer.parseInt(plan(u.plan)[3]);
            for (String n : get(m, "numbers").split(",")) {
                if (n.trim().isEmpty()) {
                    continue;
                }
                if (u.smsSentMonth < monthly) {
                    u.smsSentMonth++;
                } else if (u.smsPurchasedSent < u.smsPurchased) {
                    u.smsPurchasedSent++;
                } else {
                    failed++;
                    continue;
                }
                sent++;
                mail(u.mobile, n.trim(), "", body, "text");
            }
            if (sent == 0) {
                return refuse("No text messages left; please buy more");
            }
        } else {
            for (String to : get(m, "to").split(",")) {
                if (!to.trim().isEmpty()) {
                    sent++;
                    Map<String, String> mail = new LinkedHashMap<>(Map.of("type", "mail", "from", get(m, "from"),
                            "to", to.trim(), "subject", get(m, "subject"), "body", get(m, "body"), "time", nowText()));
                    mail.put("filename", get(m, "filename"));
                    outbox.add(mail);
                }
            }
            if (sent == 0) {
                return refuse("Please enter an email address");
            }
        }
        Map<String, Object> r = counts(u, new LinkedHashMap<>());
        r.put("totalSMSOnMonth", r.get("totalSMSMonth"));
        r.put("success", "1");
        r.put("current_send_success", String.valueOf(sent));
        r.put("current_send_fail", String.valueOf(failed));
        return r;
    }

    private static Map<String, Object> getBusiness(Map<String, String> m) {
        User u = byKeyOrEmail(m);
        if (u == null) {
            return refuse("Unknown user");
        }
        if (u.business == null) {
            return map("action", "cont", "msg", "No business details saved yet", "is_updated", "0");
        }
        return map("action", "cont", "msg", "", "is_updated", "1", "data", u.business);
    }

    private static Map<String, Object> saveBusiness(Map<String, String> m) {
        User u = byKeyOrEmail(m);
        if (u == null) {
            return refuse("Unknown user");
        }
        if (get(m, "businessName").isEmpty()) {
            return refuse("Please enter your business name");
        }
        String created = u.business == null ? nowText() : u.business.get("created_date");
        u.business = new LinkedHashMap<>();
        u.business.put("business_id", u.uid);
        u.business.put("fk_user_id", u.uid);
        u.business.put("fk_app_id", "1");
        u.business.put("business_name", get(m, "businessName"));
        u.business.put("business_email", get(m, "businessEmail"));
        u.business.put("phone_no", get(m, "phoneNo"));
        u.business.put("yelp_link", get(m, "yelpLink"));
        u.business.put("facebook_link", get(m, "facebookLink"));
        u.business.put("google_link", get(m, "googleLink"));
        u.business.put("business_logo", get(m, "businessLogo"));
        u.business.put("is_active", "1");
        u.business.put("created_by", u.uid);
        u.business.put("created_date", created);
        u.business.put("updated_by", u.uid);
        u.business.put("updated_date", nowText());
        return map("action", "cont", "msg", "Business details saved");
    }

    private static Map<String, Object> sendReviews(Map<String, String> m) {
        User u = byKeyOrEmail(m);
        if (u == null) {
            return refuse("Unknown user");
        }
        if (u.business == null) {
            return refuse("Please save your business details first");
        }
        String[] emails = get(m, "client_email").split(","), names = get(m, "user_name").split(",");
        int n = 0;
        for (int i = 0; i < emails.length; i++) {
            String to = emails[i].trim();
            if (to.isEmpty()) {
                continue;
            }
            String name = i < names.length ? names[i].trim() : "";
            reviews.add(new LinkedHashMap<>(Map.of("user", u.email, "client_email", to, "client_name", name,
                    "time", nowText())));
            mail(u.business.get("business_email"), to, "How was your visit to " + u.business.get("business_name") + "?",
                    "Hello " + name + ", please leave us a review: " + u.business.get("google_link") + " "
                            + u.business.get("yelp_link") + " " + u.business.get("facebook_link"), "review");
            n++;
        }
        return n == 0 ? refuse("No client email to send to")
                : map("action", "cont", "msg", "Review request sent to " + n + (n == 1 ? " client" : " clients"));
    }

    /**
     * What the server recorded for the user: the contact-us requests, the backup requests, the in-app
     * mails sent from the user's address and the review requests (not an app call).
     */
    private static Map<String, Object> requestsOf(User u) {
        if (u == null) {
            return refuse("Unknown user");
        }
        List<Map<String, String>> contact = new ArrayList<>(), backup = new ArrayList<>();
        for (Map<String, String> r : contactRequests) {
            if (u.email.equalsIgnoreCase(r.get("email"))) {
                contact.add(r);
            }
        }
        for (Map<String, String> b : backups.values()) {
            if (u.uid.equals(b.get("uid"))) {
                backup.add(b);
            }
        }
        List<Map<String, String>> mails = new ArrayList<>(), review = new ArrayList<>();
        for (Map<String, String> o : outbox) {
            if (u.email.equalsIgnoreCase(o.get("from"))) {
                mails.add(o);
            }
        }
        for (Map<String, String> r : reviews) {
            if (u.email.equalsIgnoreCase(r.get("user"))) {
                review.add(r);
            }
        }
        return map("success", "1", "contact", contact, "backups", backup, "mails", mails, "reviews", review);
    }

    private static Map<String, Object> contactUs(Map<String, String> m) {
        User u = byKeyOrEmail(m);
        if (u == null) {
            return refuse("Unknown user");
        }
        Map<String, String> req = new LinkedHashMap<>();
        for (String k : new String[]{"email", "subject", "message", "db_url", "device_type", "device_token",
                "os_version", "app_name", "app_version"}) {
            req.put(k, get(m, k));
        }
        req.put("time", nowText());
        contactRequests.add(req);
        return map("success", "1", "msg", "We received your request");
    }

    // ---------------------------------------------------------------- plans and payments

    private static List<Map<String, Object>> packages() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] p : PLANS) {
            boolean free = p[0].equals("1");
            List<Map<String, Object>> features = new ArrayList<>();
            features.add(map("display_name", "Client book", "description", "Unlimited clients and notes"));
            features.add(map("display_name", "Cloud backup", "description", free ? "Not included" : "Included"));
            features.add(map("display_name", "Text messages", "description", p[3] + " a month"));
            out.add(map("package_id", p[0], "display_name", p[1], "price", p[2], "features", features,
                    "description", p[1] + " ($" + p[2] + "): " + (free ? "your client book on this phone"
                            : "cloud backup of your client book") + ", " + p[3] + " text messages a month."));
        }
        return out;
    }

    private static List<Map<String, Object>> promotions(String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(map("id", "1", "url", base + "payment",
                "introduction_text", "Take card payments from your clients with ProPay."));
        return out;
    }

    private static Map<String, Object> savePayment(Map<String, String> m) {
        User u = byKey(m);
        if (u == null) {
            return refuse("Invalid key; please log in again");
        }
        String[] p = plan(get(m, "plan_id"));
        String receipt = get(m, "transaction_receipt");
        if (p == null || (receipt.isEmpty() && !p[0].equals("1"))) {
            return refuse(p == null ? "Unknown plan" : "Payment receipt is missing");
        }
        long now = now(), bought = number(get(m, "purchase_date")), ends = number(get(m, "expire_date"));
        long length = bought > 0 && ends > bought ? ends - bought : 90 * DAY;
        u.plan = p[0];
        u.receipt = receipt;
        u.purchaseDate = String.valueOf(now);
        u.expireDate = p[0].equals("1") ? "" : String.valueOf(now + length);
        return counts(u, map("status", "success", "message", "Your plan is now " + p[1]));
    }

    private static Map<String, Object> purchaseSms(Map<String, String> m) {
        User u = byKey(m);
        if (u == null) {
            return refuse("Invalid key; please log in again");
        }
        long n = number(get(m, "totalpurchasesms"));
        if (n <= 0) {
            return refuse("Unknown text message pack");
        }
        u.smsPurchased += (int) n;
        return counts(u, map("status", "1", "message", n + " text messages added", "user_sms_id",
                String.valueOf(nextId++), "app", get(m, "app")));
    }

    /** -1, 0 or 1 as version a is older than, the same as or newer than b ("21.2.8" style). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static Map<String, Object> forceUpdate(Map<String, String> m) {
        String v = get(m, "version");
        boolean older = !v.isEmpty() && compareVersions(v, LATEST_VERSION) < 0;
        boolean tooOld = !v.isEmpty() && compareVersions(v, MIN_VERSION) < 0;
        return map("update", older ? "1" : "0", "flag", tooOld ? "1" : "0");
    }

    private static String paymentPage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payments</title>"
                + "</head><body><h1>Plans</h1><ul>");
        for (String[] p : PLANS) {
            sb.append("<li>").append(p[1]).append(": $").append(p[2]).append(", ").append(p[3])
                    .append(" text messages a month</li>");
        }
        return sb.append("</ul><p>Plans are bought in the app.</p></body></html>").toString();
    }
}
