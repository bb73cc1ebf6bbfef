// Stands in for the app's backend: the PHP endpoints under /API/TCMS_NEW, the files under
// /API/ACADEMY_DATA and /API/BACKUP, and the SMS gateway SendSMS posts to. It keeps its data in a
// folder, never grants a plan and never takes a payment. Start: BackendServer [port] [dataDir].
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BackendServer {
    /** Shipped data files (plans, posts), relative to the project folder; a file of the same name in the data folder wins. */
    static final File SHIPPED = new File("stubs/backend/data");
    static final String[] ACCOUNT_KEYS = {"user_id", "user_name", "user_code", "user_login_counter", "user_academy_name",
            "user_email", "user_location", "user_mobile", "user_plan_name", "user_plan_start_date", "user_plan_end_date",
            "user_slider_code", "user_sender_id", "user_sms_balance"};
    static final String[] STAFF_KEYS = {"staff_id", "staff_name", "staff_guardian_name", "staff_mobile", "staff_address",
            "staff_gender", "staff_type", "staff_access", "staff_salary_type", "staff_salary", "staff_start_date",
            "staff_specialisation", "staff_qualification", "staff_status", "staff_added_datetime"};
    static final Pattern SAFE = Pattern.compile("[A-Za-z0-9_-]+");

    final File dir;
    final HttpServer http;
    final Connection db;

    BackendServer(int port, File dataDir) throws IOException, SQLException {
        dir = dataDir.getAbsoluteFile();
        new File(dir, "accounts").mkdirs();
        org.h2.Driver.load(); // registers H2 from this class's own loader (each test sandbox has one)
        db = DriverManager.getConnection("jdbc:h2:" + new File(dir, "h2/academies").getPath()
                + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server in this JVM; requests are served one at a time on its own thread. */
    public static BackendServer start(int port, File dataDir) throws IOException, SQLException {
        return new BackendServer(port, dataDir);
    }

    /** The bound port (useful after start(0, dir), which picks a free one). */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "target/backend-data");
        start(port, data);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ with data in " + data.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("GET") && (path.startsWith("/API/ACADEMY_DATA/") || path.startsWith("/API/BACKUP/"))) {
                serveFile(ex, new File(dir, path.substring(5)));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/v1/")) {
                reply(ex, 200, smsGateway(path.substring(8), new String(body, StandardCharsets.UTF_8)));
                return;
            }
            Map<String, Object> f = fields(ex.getRequestHeaders().getFirst("Content-Type"), body);
            Object r;
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "users_data.php": r = users(f); break;
                case "tcms_plans.php": r = plans(f); break;
                case "order_id_new.php": r = answer(false, "Online payment is not available"); break;
                case "transaction_status.php": r = transactionStatus(f); break;
                case "motivational_post.php": r = "get_posts".equals(f.get("action")) ? table("posts.csv", null) : null; break;
                case "slider_update.php": r = slider(f); break;
                case "create_database.php": r = createDatabase(f); break;
                case "upload_backup.php": r = backup(f); break;
                case "student_data_go.php": r = studentData(f); break;
                default: reply(ex, 404, answer(false, "Not found: " + path)); return;
            }
            reply(ex, 200, r == null ? answer(false, "Unknown action: " + f.get("action")) : r);
        } catch (Exception e) {
            reply(ex, 200, answer(false, String.valueOf(e.getMessage())));
        }
    }

    // ---------------------------------------------------------------- users_data.php

    Object users(Map<String, Object> f) throws IOException {
        String action = s(f, "action");
        Properties a = null;
        for (Properties p : accounts()) {
            if (action.equals("login_user") ? p.getProperty("user_mobile").equals(s(f, "user_mobile"))
                    : p.getProperty("user_email").equalsIgnoreCase(s(f, "user_email"))) a = p;
        }
        switch (action) {
            case "register_user": {
                for (String k : new String[]{"user_name", "user_email", "user_password", "user_academy_name", "user_mobile"}) {
                    if (s(f, k).trim().isEmpty()) return answer(false, "Please enter " + k.substring(5).replace('_', ' '));
                }
                for (Properties p : accounts()) {
                    if (p.getProperty("user_email").equalsIgnoreCase(s(f, "user_email")) || p.getProperty("user_mobile").equals(s(f, "user_mobile"))) {
                        return answer(false, "This email or mobile number is already registered");
                    }
                }
                a = new Properties();
                String id = String.valueOf(accounts().size() + 1);
                a.setProperty("user_id", id);
                a.setProperty("user_code", "TC" + (1000 + Integer.parseInt(id)));
                a.setProperty("user_login_counter", "1");
                a.setProperty("user_sender_id", "");
                a.setProperty("user_sms_balance", "0");
                for (String k : new String[]{"user_name", "user_email", "user_password", "user_academy_name", "user_mobile", "user_location", "user_firebase_id"}) {
                    a.setProperty(k, s(f, k));
                }
                save(a);
                return account(true, "Registration successful", a);
            }
            case "login_user":
                if (a == null || !a.getProperty("user_password").equals(s(f, "user_password"))) {
                    return answer(false, "Wrong mobile number or password");
                }
                a.setProperty("user_login_counter", String.valueOf(Integer.parseInt(a.getProperty("user_login_counter")) + 1));
                save(a);
                return account(true, "Login successful", a);
            case "check_subscription":
                // the licence is never granted here: no plan, so the app keeps what it has and stays behind its check
                return answer(false, a == null ? "Account not found" : "No active plan for this account");
            case "update_user":
                if (a == null) return answer(false, "Account not found");
                for (String k : new String[]{"user_name", "user_academy_name", "user_mobile", "user_location", "user_firebase_id"}) {
                    if (!s(f, k).isEmpty()) a.setProperty(k, s(f, k));
                }
                save(a);
                return account(true, "Account updated", a);
            case "update_balance": {
                if (a == null) return answer(false, "Account not found");
                long now = Long.parseLong(a.getProperty("user_sms_balance")), sent = Long.parseLong("0" + s(f, "sms_balance").trim());
                if (sent > now) return answer(false, "SMS balance can only go down; buy SMS credits to raise it");
                a.setProperty("user_sms_balance", String.valueOf(sent));
                save(a);
                return answer(true, "SMS balance updated");
            }
            case "update_sender_id":
                return answer(false, "A sender ID needs a paid SMS plan");
            default:
                return null;
        }
    }

    List<Properties> accounts() throws IOException {
        List<Properties> list = new ArrayList<>();
        for (File file : new File(dir, "accounts").listFiles()) {
            Properties p = new Properties();
            try (FileReader r = new FileReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            }
            list.add(p);
        }
        return list;
    }

    void save(Properties a) throws IOException {
        try (FileWriter w = new FileWriter(new File(dir, "accounts/" + a.getProperty("user_id") + ".properties"), StandardCharsets.UTF_8)) {
            a.store(w, null);
        }
    }

    Properties accountByCode(String code) throws IOException {
        for (Properties p : accounts()) if (p.getProperty("user_code").equalsIgnoreCase(code)) return p;
        return null;
    }

    /** The account as the app reads it. Plan fields stay empty: this stand-in grants no plan. */
    Map<String, Object> accountRow(Properties a) throws IOException {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : ACCOUNT_KEYS) row.put(k, a.getProperty(k, ""));
        row.put("user_slider_code", sliderCode(a.getProperty("user_code")));
        return row;
    }

    Map<String, Object> account(boolean ok, String message, Properties a) throws IOException {
        Map<String, Object> r = answer(ok, message);
        r.put("data", List.of(accountRow(a)));
        return r;
    }

    // ---------------------------------------------------------------- billing, posts

    Object plans(Map<String, Object> f) throws IOException {
        switch (s(f, "action")) {
            case "get_plans2": return table("plans.csv", s(f, "country_code"));
            case "check_coupon_code": {
                Map<String, Object> r = answer(false, "Invalid coupon code");
                r.put("data", "NON");
                return r;
            }
            case "insert_sms_transaction":
            case "insert_transaction":
                append("billing.txt", f.toString());
                return answer(false, "Payment not verified; nothing was added");
            default: return null;
        }
    }

    Object transactionStatus(Map<String, Object> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("STATUS", "TXN_FAILURE");
        r.put("RESPCODE", "501");
        r.put("RESPMSG", "No payment found for this order");
        r.put("TXNID", "");
        r.put("ORDERID", s(f, "order_id"));
        r.put("BANKTXNID", "");
        return r;
    }

    /** Rows of a shipped CSV file (header = keys; the last column may hold commas). The first column filters by country when given. */
    Map<String, Object> table(String name, String country) throws IOException {
        File file = new File(dir, name).exists() ? new File(dir, name) : new File(SHIPPED, name);
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split(",");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String country1 : country == null ? new String[]{null} : new String[]{country, "IN"}) {
            for (String line : lines.subList(1, lines.size())) {
                String[] v = line.split(",", head.length);
                if (v.length < head.length || country1 != null && !v[0].equalsIgnoreCase(country1)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = country1 == null ? 0 : 1; i < head.length; i++) row.put(head[i], v[i]);
                rows.add(row);
            }
            if (!rows.isEmpty()) break;
        }
        Map<String, Object> r = answer(!rows.isEmpty(), rows.isEmpty() ? "Nothing found" : "Success");
        r.put("data", rows);
        return r;
    }

    /** The SMS gateway: records what it is asked to send and sends nothing. */
    Object smsGateway(String op, String body) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        if (!op.equals("sendCampaign")) {
            r.put("status", "failure");
            r.put("message", "Unsupported request " + op);
            return r;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (m.find()) p.put(m.group(1), m.group(2));
        for (String kv : body.startsWith("{") ? new String[0] : body.split("&")) {
            String[] x = kv.split("=", 2);
            if (x.length == 2) p.put(URLDecoder.decode(x[0], StandardCharsets.UTF_8), URLDecoder.decode(x[1], StandardCharsets.UTF_8));
        }
        String phone = p.getOrDefault("phone", ""), message = p.getOrDefault("message", "");
        if (phone.isEmpty() || message.isEmpty()) {
            r.put("status", "failure");
            r.put("message", "phone and message are required");
            return r;
        }
        append("sms-outbox.txt", LocalDateTime.now() + "\t" + phone + "\t" + p.getOrDefault("senderid", "") + "\t" + message.replaceAll("\\\\n", " ").replaceAll("\\\\(.)", "$1"));
        int count = phone.split(",").length * Math.max(1, (message.length() + 159) / 160);
        r.put("status", "success");
        r.put("message", "Recorded " + count + " message(s); nothing was sent");
        r.put("total-messages-sent", String.valueOf(count));
        return r;
    }

    // ---------------------------------------------------------------- files

    Object slider(Map<String, Object> f) throws IOException {
        String name = s(f, "file_name"), code = s(f, "academy_id");
        if (!"update_slider".equals(f.get("action"))) return null;
        if (!name.matches("slider[1-5]\\.jpg") || !SAFE.matcher(code).matches() || !(f.get("uploaded_file") instanceof byte[])) {
            return answer(false, "Bad slider upload");
        }
        File target = new File(dir, "ACADEMY_DATA/" + code + "/SLIDER/" + name);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), (byte[]) f.get("uploaded_file"));
        String[] parts = sliderCode(code).split(":");
        int slot = name.charAt(6) - '1';
        parts[slot] = String.valueOf(Integer.parseInt(parts[slot]) + 1);
        String newCode = String.join(":", parts);
        File store = new File(dir, "slider-codes/" + code + ".txt");
        store.getParentFile().mkdirs();
        Files.writeString(store.toPath(), newCode);
        Map<String, Object> r = answer(true, "Slider updated");
        r.put("slider_code", newCode);
        return r;
    }

    String sliderCode(String code) throws IOException {
        File store = new File(dir, "slider-codes/" + code + ".txt");
        return store.exists() ? Files.readString(store.toPath()).trim() : "0:0:0:0:0";
    }

    Object backup(Map<String, Object> f) throws IOException {
        String folder = s(f, "folder");
        if (!SAFE.matcher(folder).matches()) return answer(false, "Bad folder");
        File d = new File(dir, "BACKUP/" + folder);
        if (s(f, "action").equals("upload_backup")) {
            if (!(f.get("uploaded_file") instanceof byte[])) return answer(false, "No file uploaded");
            d.mkdirs();
            Files.write(new File(d, "TCMS_" + LocalDate.now() + ".zip").toPath(), (byte[]) f.get("uploaded_file"));
        } else if (!s(f, "action").equals("uploaded_files")) {
            return null;
        }
        File[] files = d.exists() ? d.listFiles() : new File[0];
        Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        List<Map<String, Object>> data = new ArrayList<>();
        for (File file : files) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("file", file.getName());
            row.put("modification", String.valueOf(file.lastModified() / 1000));
            row.put("size", String.valueOf(file.length()));
            data.add(row);
        }
        Map<String, Object> r = answer(!data.isEmpty(), data.isEmpty() ? "No backup found" : "Backups found");
        r.put("data", data);
        return r;
    }

    void serveFile(HttpExchange ex, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !file.isFile()) {
            reply(ex, 404, answer(false, "File not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".zip") ? "application/zip" : "image/jpeg");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ---------------------------------------------------------------- academy data

    /** The academy code, after checking salt against the account when the academy has one. */
    String academy(Map<String, Object> f) throws IOException {
        String code = s(f, "academy");
        Properties a = accountByCode(code);
        if (!SAFE.matcher(code).matches() || a != null && !a.getProperty("user_id").equals(s(f, "salt"))) {
            throw new IOException("Academy and account do not match");
        }
        return code;
    }

    Object createDatabase(Map<String, Object> f) throws IOException, SQLException {
        if (!"database_go_new".equals(f.get("action"))) return null;
        String code = academy(f);
        if (f.get("query_file") instanceof byte[]) {
            String sql = new String((byte[]) f.get("query_file"), StandardCharsets.UTF_8);
            File copy = new File(dir, "DATABASE/" + code + ".sql");
            copy.getParentFile().mkdirs();
            Files.writeString(copy.toPath(), sql);
            AcademySql.load(db, code, sql);
        }
        if (f.get("uploaded_file") instanceof byte[]) {
            File root = new File(dir, "ACADEMY_DATA/" + code);
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream((byte[]) f.get("uploaded_file")))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    File out = new File(root, e.getName().replaceFirst("^/+", ""));
                    if (e.isDirectory() || !out.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) continue;
                    out.getParentFile().mkdirs();
                    Files.copy(zip, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return answer(true, "Database updated");
    }

    Object studentData(Map<String, Object> f) throws IOException, SQLException {
        switch (s(f, "action")) {
            case "set_query_new":
            case "get_data_new": {
                String code = academy(f);
                Object q = f.get("query");
                String sql = q instanceof byte[] ? new String((byte[]) q, StandardCharsets.UTF_8) : s(f, "query");
                List<Map<String, Object>> rows = AcademySql.run(db, code, sql);
                Map<String, Object> r = answer(true, "Success");
                if (s(f, "action").equals("get_data_new")) r.put("data", rows);
                return r;
            }
            case "login_teacher":
                return loginTeacher(s(f, "academy").trim(), s(f, "mobile").replaceAll("\\D", ""));
            case "login_student":
                return loginStudent(s(f, "academy").trim(), s(f, "student_id").trim(), s(f, "student_dob").trim());
            default:
                return null;
        }
    }

    /** A teacher signs in with the academy code and a staff mobile number from the academy's uploaded staff table. */
    Object loginTeacher(String code, String mobile) throws IOException, SQLException {
        if (!SAFE.matcher(code).matches() || mobile.length() < 6) return answer(false, "Enter a valid academy code and mobile number");
        List<Map<String, Object>> staff = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement("SELECT * FROM `" + code + "_staff_details`")) {
            for (Map<String, Object> row : AcademySql.rows(ps.executeQuery())) {
                String m = String.valueOf(row.get("staff_mobile")).replaceAll("\\D", "");
                if (!m.isEmpty() && (m.endsWith(mobile) || mobile.endsWith(m))) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    for (String k : STAFF_KEYS) t.put(k, row.getOrDefault(k, ""));
                    staff.add(t);
                }
            }
        } catch (SQLException noTable) {
            return answer(false, "Academy not found");
        }
        if (staff.isEmpty()) return answer(false, "This mobile number is not registered with the academy");
        Properties a = accountByCode(code);
        Map<String, Object> academy = new LinkedHashMap<>();
        if (a != null) {
            academy = accountRow(a);
        } else {
            for (String k : ACCOUNT_KEYS) academy.put(k, "");
            academy.put("user_code", code);
            academy.put("user_slider_code", sliderCode(code));
        }
        academy.remove("user_sender_id");
        academy.remove("user_sms_balance");
        Map<String, Object> r = answer(true, "Login successful");
        r.put("academy", List.of(academy));
        r.put("teacher", staff.subList(0, 1));
        return r;
    }

    /** A student signs in with the academy code, an ACTIVE student's id and date of birth from the uploaded student_profile. */
    Object loginStudent(String code, String id, String dob) throws IOException, SQLException {
        if (!SAFE.matcher(code).matches()) return answer(false, "Enter a valid academy code");
        List<Map<String, Object>> student;
        try (PreparedStatement ps = db.prepareStatement("SELECT student_id, student_name, student_batch_id, student_batch_name FROM `" + code
                + "_student_profile` WHERE CAST(student_id AS VARCHAR)=? AND student_dob=? AND student_status='ACTIVE'")) {
            ps.setString(1, id);
            ps.setString(2, dob);
            student = AcademySql.rows(ps.executeQuery());
        } catch (SQLException noTable) {
            return answer(false, "Academy not found");
        }
        if (student.isEmpty()) return answer(false, "Student id or date of birth is wrong");
        Properties a = accountByCode(code);
        Map<String, Object> academy = new LinkedHashMap<>();
        academy.put("user_id", a == null ? "" : a.getProperty("user_id"));
        academy.put("user_code", code);
        academy.put("user_academy_name", a == null ? "" : a.getProperty("user_academy_name"));
        academy.put("user_slider_code", sliderCode(code));
        Map<String, Object> r = answer(true, "Login successful");
        r.put("academy", List.of(academy));
        r.put("student", student.subList(0, 1));
        return r;
    }

    // ---------------------------------------------------------------- HTTP, multipart, JSON

    /** Form fields of a multipart/form-data (or url-encoded) body: text as String, file parts as byte[]. */
    static Map<String, Object> fields(String contentType, byte[] body) {
        Map<String, Object> f = new LinkedHashMap<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.contains("boundary=")) {
            String b = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
                int head = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + b, head);
                if (head < 0 || next < 0) break;
                String h = s.substring(i, head);
                Matcher m = name.matcher(h);
                byte[] v = Arrays.copyOfRange(body, head + 4, next);
                if (m.find()) {
                    String n = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    f.put(n, h.contains("filename=") ? v : new String(v, StandardCharsets.UTF_8));
                }
                i = next + 2;
            }
        } else {
            for (String kv : s.split("&")) {
                String[] x = kv.split("=", 2);
                if (x.length == 2) f.put(URLDecoder.decode(x[0], StandardCharsets.UTF_8), URLDecoder.decode(x[1], StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    static String s(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v instanceof String ? (String) v : "";
    }

    static Map<String, Object> answer(boolean ok, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("response", ok);
        r.put("message", message);
        return r;
    }

    void append(String name, String line) throws IOException {
        Files.writeString(new File(dir, name).toPath(), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Sends the value as one line of JSON, with no line break at the end. */
    static void reply(HttpExchange ex, int status, Object value) throws IOException {
        byte[] out = json(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(json(o));
            return b.append(']').toString();
        }
        if (v instanceof Boolean || v instanceof Number) return v.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
