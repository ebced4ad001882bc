/*
 * Stand-in for the bank's relay server (not the bank's code), which cannot be had here. It serves
 * the app's relay transactions, resources, WebView pages, banner images and the fraud-alert profile
 * upload over HTTPS on 127.0.0.1:18443, from its own state seeded by stubs/relay/relay-data.json.
 * It runs inside the JVM of a Robolectric test or the start runner; only they call it.
 */
package relay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The relay stand-in. {@link #start()} runs it once per JVM; the other public methods are the test
 * hooks. Paths: POST /relay (TRNTYPE), GET /resource/version|usepolicy, GET /web/NAME.html,
 * GET /img/NAME.png, POST /fraud/mobile.
 */
public final class RelayServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18443;
    /** Session cookie set by KEYACQUIRE. */
    public static final String COOKIE = "RELAYSESSION";
    /** Folder of relay-data.json, relay.p12 and img/ (system property relay.dir, else stubs/relay). */
    public static final String DIR_PROPERTY = "relay.dir";
    private static final String PASSWORD = "changeit";
    /** System property holding the running instance (a Robolectric sandbox may load this class again). */
    private static final String INSTANCE_PROPERTY = "relay.server.instance";

    private static final Pattern NEW_PASSWORD = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,12}$");
    private static final Pattern MAIL_CHARS = Pattern.compile("^[a-zA-Z0-9\\-{}/`.#*%@()+=?_]+$");
    private static final Pattern IMAGE_NAME = Pattern.compile("^[A-Za-z0-9_-]+\\.png$");
    private static final Pattern PAGE_NAME = Pattern.compile("^[A-Za-z0-9_-]+\\.html$");

    private static RelayServer instance;

    private final File dir;
    private HttpsServer server;
    private ExecutorService executor;

    private JSONObject data;
    private JSONObject keys;
    private final Map<String, Contract> contracts = new LinkedHashMap<String, Contract>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, JSONObject> fraudProfiles = new HashMap<String, JSONObject>();
    private final List<Failure> failures = new ArrayList<Failure>();
    private String lastOtp;
    /** The start-up key every session gets until the next reset (statements stored by the app stay readable). */
    private String startKey;

    /** One relay session, from KEYACQUIRE on. */
    private static final class Session {
        final String id = RelayCrypto.randomHex32();
        /** Start-up key (IV of every encoded value): the server's, the same in every session. */
        String startKey;
        /** Session key from the last successful IDPWREGIST/LOGIN; null before. */
        String sessionKey;
        /** Logged-in contract id; null when not logged in. */
        String contractId;
    }

    /** A failNext rule. */
    private static final class Failure {
        final String prefix;
        final int status;
        int times;

        Failure(String prefix, int status, int times) {
            this.prefix = prefix;
            this.status = status;
            this.times = times;
        }
    }

    private RelayServer(File dir) {
        this.dir = dir;
    }

    // ------------------------------------------------------------------ test hooks

    /** Starts the server once (later calls return the running instance), seeded from the data file. */
    public static synchronized RelayServer start() {
        if (instance != null && System.getProperties().get(INSTANCE_PROPERTY) == instance) {
            return instance;
        }
        // a copy of this class in another class loader may hold the port: stop it first
        Object other = System.getProperties().get(INSTANCE_PROPERTY);
        if (other != null && other != instance) {
            try {
                Method stop = other.getClass().getMethod("stop");
                stop.invoke(other);
            } catch (Exception e) {
                throw new IllegalStateException("cannot stop the relay stand-in of another class loader", e);
            }
        }
        RelayServer relay = new RelayServer(new File(System.getProperty(DIR_PROPERTY, "stubs/relay")));
        try {
            relay.reset();
            relay.listen();
        } catch (Exception e) {
            throw new IllegalStateException("relay stand-in did not start", e);
        }
        instance = relay;
        System.getProperties().put(INSTANCE_PROPERTY, relay);
        return relay;
    }

    /** Stops the listener. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        if (System.getProperties().get(INSTANCE_PROPERTY) == this) {
            System.getProperties().remove(INSTANCE_PROPERTY);
        }
    }

    /** Reloads the seed data; drops sessions, fraud profiles and failNext rules. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(new File(dir, "relay-data.json").toPath()), StandardCharsets.UTF_8);
            data = new JSONObject(text);
            keys = data.getJSONObject("keys");
            contracts.clear();
            JSONArray seeds = data.getJSONArray("contracts");
            for (int i = 0; i < seeds.length(); i++) {
                Contract contract = new Contract(seeds.getJSONObject(i));
                contracts.put(contract.contractId, contract);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("relay-data.json unreadable in " + dir.getAbsolutePath(), e);
        }
        sessions.clear();
        fraudProfiles.clear();
        failures.clear();
        lastOtp = null;
        startKey = RelayCrypto.randomHex32();
    }

    /** Answers the given HTTP status, with no body, to the next {@code times} requests whose path starts with the prefix. */
    public synchronized void failNext(String pathPrefix, int status, int times) {
        failures.add(new Failure(pathPrefix, status, times));
    }

    /** The live contract record, or null. */
    public synchronized Contract contract(String contractId) {
        return contracts.get(contractId);
    }

    /**
     * Adds a statement row (date yyyyMMdd, amounts as integer text, one of them "" or null); the
     * balance follows from the ordinary balance, which it updates. Returns the row.
     */
    public synchronized JSONObject addStatementRow(String contractId, String date, String detail, String payment,
            String deposit) {
        try {
            return contracts.get(contractId).addRow(date, detail, payment, deposit);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Locks (LOGIN/IDPWREGIST answer "4") or unlocks the contract. */
    public synchronized void setLocked(String contractId, boolean locked) {
        contracts.get(contractId).locked = locked;
    }

    /** Sets whether further OTP authentication is required (LOGIN "6", YENDETAIL "1"). */
    public synchronized void setOtpRequired(String contractId, boolean required) {
        contracts.get(contractId).otpRequired = required;
    }

    /** The contract's current OTP registration code (AUTH_CODE of OTPREGIST). */
    public synchronized String otpAuthCode(String contractId) {
        return contracts.get(contractId).otpAuthCode;
    }

    /** The one-time password last issued by OTPISSUE (plain), or null. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** The last fraud profile uploaded under the session id, or null. */
    public synchronized JSONObject fraudProfile(String sessionId) {
        return fraudProfiles.get(sessionId);
    }

    /** Sets one field of the version record (appli_ver, appli_update, ...). */
    public synchronized void setVersion(String field, String value) {
        try {
            data.getJSONObject("version").put(field, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void listen() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "relay.p12"))) {
            store.load(in, PASSWORD.toCharArray());
        }
        // the first TLS provider, as the clients in the same JVM use (Conscrypt inside a Robolectric
        // sandbox; the JDK's TLS there fails on Conscrypt's EC parameters)
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "relay-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // started from a daemon thread, so the dispatcher thread it makes is a daemon too and the
        // stand-in never keeps the JVM alive
        Thread starter = new Thread(server::start, "relay-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                Failure failure = takeFailure(path);
                if (failure != null) {
                    send(exchange, failure.status, null, new byte[0]);
                } else if (path.equals("/relay")) {
                    if (requireMethod(exchange, method, "POST")) {
                        sendJson(exchange, relay(exchange, parseForm(body)));
                    }
                } else if (path.startsWith("/resource/")) {
                    if (requireMethod(exchange, method, "GET")) {
                        resource(exchange, path.substring("/resource/".length()));
                    }
                } else if (path.startsWith("/web/")) {
                    if (requireMethod(exchange, method, "GET")) {
                        page(exchange, path.substring("/web/".length()));
                    }
                } else if (path.startsWith("/img/")) {
                    if (requireMethod(exchange, method, "GET")) {
                        image(exchange, path.substring("/img/".length()));
                    }
                } else if (path.equals("/fraud/mobile")) {
                    if (requireMethod(exchange, method, "POST")) {
                        fraud(exchange, body);
                    }
                } else {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null, new byte[0]);
                }
            }
        } catch (Exception e) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, null, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private Failure takeFailure(String path) {
        for (Iterator<Failure> it = failures.iterator(); it.hasNext();) {
            Failure failure = it.next();
            if (path.startsWith(failure.prefix)) {
                if (--failure.times <= 0) {
                    it.remove();
                }
                return failure;
            }
        }
        return null;
    }

    private static boolean requireMethod(HttpExchange exchange, String method, String wanted) throws IOException {
        if (wanted.equals(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", wanted);
        send(exchange, HttpURLConnection.HTTP_BAD_METHOD, null, new byte[0]);
        return false;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Form fields in wire order as {name, value}. */
    private static List<String[]> parseForm(byte[] body) throws IOException {
        List<String[]> fields = new ArrayList<String[]>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[] {URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return fields;
    }

    /** First value of the field, "" when absent. */
    private static String field(List<String[]> fields, String name) {
        for (String[] f : fields) {
            if (f[0].equals(name)) {
                return f[1];
            }
        }
        return "";
    }

    private static boolean hasField(List<String[]> fields, String name) {
        for (String[] f : fields) {
            if (f[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ envelope

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("RESULT", "0");
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("RESULT", "1").put("ERROR_CODE", code).put("ERROR_MESSAGE", message);
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("RESULT", "2").put("MESSAGE", text);
    }

    // ------------------------------------------------------------------ relay

    private JSONObject relay(HttpExchange exchange, List<String[]> fields) throws JSONException {
        String trnType = field(fields, "TRNTYPE");
        Session session = session(exchange);
        if ("KEYACQUIRE".equals(trnType)) {
            return keyAcquire(exchange, session, fields);
        }
        if (session == null) {
            return message("セッションが無効です。アプリを再起動してください。");
        }
        if (!signed(fields)) {
            return message("要求の署名が正しくありません。");
        }
        switch (trnType) {
            case "IDPWREGIST":
                return idPwRegist(session, fields);
            case "APPLIRELEASE":
                return appliRelease(fields);
            case "LOGIN":
                return login(session, fields);
            case "ACCOUNTINFO":
                return accountInfo(session);
            case "YENDETAIL":
                return yenDetail(session, fields);
            case "IBREGIST":
                return ibRegist(fields);
            case "OTPREGIST":
                return otpRegist(fields);
            case "OTPISSUE":
                return otpIssue(session, fields);
            case "AUTOLOGIN":
                return message("自動ログインはご利用いただけません。");
            default:
                return message("取引種別が正しくありません。");
        }
    }

    private Session session(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String cookie : header.split("[;,]")) {
                String c = cookie.trim();
                if (c.startsWith(COOKIE + "=")) {
                    String id = c.substring(COOKIE.length() + 1).replace("\"", "");
                    Session session = sessions.get(id);
                    if (session != null) {
                        return session;
                    }
                }
            }
        }
        return null;
    }

    /** HASH = sha256hex(key + RANDOM + every other value in wire order), for any signing key of the data file. */
    private boolean signed(List<String[]> fields) throws JSONException {
        if (!hasField(fields, "RANDOM") || !hasField(fields, "HASH")) {
            return false;
        }
        StringBuilder values = new StringBuilder();
        for (String[] f : fields) {
            if (!f[0].equals("RANDOM") && !f[0].equals("HASH")) {
                values.append(f[1]);
            }
        }
        String random = field(fields, "RANDOM");
        String hash = field(fields, "HASH");
        JSONArray signing = keys.getJSONArray("signing");
        for (int i = 0; i < signing.length(); i++) {
            if (RelayCrypto.sha256Hex(signing.getString(i) + random + values).equalsIgnoreCase(hash)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject keyAcquire(HttpExchange exchange, Session old, List<String[]> fields) throws JSONException {
        String param1 = field(fields, "PARAM1");
        String param2 = field(fields, "PARAM2");
        String timestamp = param1.isEmpty() ? null : RelayCrypto.decryptEcb(param1, keys.getString("acquire"));
        if (timestamp == null || !timestamp.matches("\\d{17}")
                || !RelayCrypto.sha256Hex(timestamp + keys.getString("salt")).equalsIgnoreCase(param2)) {
            return error("1", "起動情報が正しくありません。");
        }
        if (old != null) {
            sessions.remove(old.id);
        }
        Session session = new Session();
        session.startKey = startKey;
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
        return ok().put("ENCRYPTION_KEY", RelayCrypto.encryptEcb(session.startKey, keys.getString("encryption")));
    }

    /** Logs the session in with the contract's session key (made at its first log-in); returns KEY (the key encoded with the login key). */
    private String logIn(Session session, Contract contract) throws JSONException {
        if (contract.sessionKey == null) {
            contract.sessionKey = RelayCrypto.randomHex32();
        }
        session.sessionKey = contract.sessionKey;
        session.contractId = contract.contractId;
        return RelayCrypto.encryptValue(session.sessionKey, keys.getString("login"), session.startKey);
    }

    private JSONObject idPwRegist(Session session, List<String[]> fields) throws JSONException {
        session.contractId = null;
        Contract contract = contracts.get(field(fields, "CONTRACT_ID"));
        if (contract == null) {
            return error("2", "契約者番号またはパスワードが正しくありません。");
        }
        if (contract.locked) {
            return error("4", "ご契約はご利用いただけない状態です。お取引店にお問い合わせください。");
        }
        if (!contract.password.equals(field(fields, "PASSWORD"))) {
            return error("2", "契約者番号またはパスワードが正しくありません。");
        }
        String appliId = RelayCrypto.randomHex32();
        contract.appliIds.add(appliId);
        contract.fraudSessionId = field(fields, "FRAUD_ALERT_SESSION_ID");
        String key = logIn(session, contract);
        return ok().put("APPLI_ID", appliId)
                .put("UNIQUE_ID", contract.uniqueId)
                .put("KEY", key)
                .put("NORMAL_BRANCH", contract.branch)
                .put("NORMAL_ACCOUNT_NUMBER", contract.accountNumber)
                .put("IB_REGIST_FLG", contract.ibRegistered ? "1" : "0");
    }

    private JSONObject appliRelease(List<String[]> fields) throws JSONException {
        String appliId = field(fields, "APPLI_ID");
        for (Contract contract : contracts.values()) {
            contract.appliIds.remove(appliId);
        }
        return ok();
    }

    private Contract contractOfAppli(String appliId) {
        for (Contract contract : contracts.values()) {
            if (!appliId.isEmpty() && contract.appliIds.contains(appliId)) {
                return contract;
            }
        }
        return null;
    }

    private JSONObject login(Session session, List<String[]> fields) throws JSONException {
        // a failed LOGIN leaves the session logged out but keeps its session key
        session.contractId = null;
        Contract contract = contractOfAppli(field(fields, "APPLI_ID"));
        if (contract == null || contract.locked) {
            return error("4", "このアプリの登録は無効です。ID・パスワードで再登録してください。");
        }
        if (contract.otpRequired) {
            return error("6", "ワンタイムパスワードによる追加認証が必要です。");
        }
        if (!contract.branch.equals(field(fields, "NORMAL_BRANCH"))
                || !contract.accountNumber.equals(field(fields, "NORMAL_ACCOUNT_NUMBER"))) {
            return error("7", "口座情報が一致しません。");
        }
        contract.fraudSessionId = field(fields, "FRAUD_ALERT_SESSION_ID");
        String key = logIn(session, contract);
        return ok().put("KEY", key)
                .put("UNIQUE_ID", contract.uniqueId)
                .put("IB_REGIST_FLG", contract.ibRegistered ? "1" : "0");
    }

    private JSONObject accountInfo(Session session) throws JSONException {
        Contract contract = session.contractId == null ? null : contracts.get(session.contractId);
        if (contract == null) {
            return message("ログインしていません。");
        }
        JSONObject answer = contract.accountInfo(session.sessionKey, session.startKey);
        answer.put("RESULT", "0");
        answer.put("NEWS_LIST", copy(data.optJSONArray("news")));
        answer.put("BANNER_LIST", copy(data.optJSONArray("banners")));
        answer.put("TOP_BANNER_LIST", copy(data.optJSONArray("topBanners")));
        answer.put("NOTICE_UPDATED", data.optString("noticeUpdated", "0"));
        answer.put("CAMPAIGN_UPDATED", data.optString("campaignUpdated", "0"));
        return answer;
    }

    private static JSONArray copy(JSONArray array) throws JSONException {
        return array == null ? new JSONArray() : new JSONArray(array.toString());
    }

    private JSONObject yenDetail(Session session, List<String[]> fields) throws JSONException {
        Contract contract = session.contractId == null ? null : contracts.get(session.contractId);
        if (contract == null) {
            return message("ログインしていません。");
        }
        if (contract.otpRequired) {
            return error("1", "ワンタイムパスワードによる追加認証が必要です。");
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : contract.rowsFrom(field(fields, "DETAIL_UPDATE"))) {
            JSONObject out = new JSONObject();
            out.put("TORIHIKI_DATE", row.optString("TORIHIKI_DATE"));
            for (String name : new String[] {"TORIHIKI_DETAIL", "PAYMENT_AMOUNT", "DEPOSIT_AMOUNT", "BALANCE"}) {
                out.put(name, Contract.enc(row.optString(name, ""), session.sessionKey, session.startKey));
            }
            list.put(out);
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if (now.compareTo(contract.lastBaseDatetime) > 0) {
            contract.lastBaseDatetime = now;
        }
        JSONObject answer = ok().put("BASE_DATETIME", contract.lastBaseDatetime).put("DETAIL_LIST_CRYPT", list);
        if (!contract.normalMsg.isEmpty()) {
            answer.put("NORMAL_MSG", contract.normalMsg);
        }
        return answer;
    }

    private JSONObject ibRegist(List<String[]> fields) throws JSONException {
        Contract contract = contracts.get(field(fields, "CONTRACT_ID"));
        if (contract == null || !contract.password.equals(field(fields, "OLD_PASSWORD"))) {
            return error("1", "契約者番号または現在のパスワードが正しくありません。");
        }
        String branch = field(fields, "NORMAL_BRANCH");
        String number = field(fields, "NORMAL_ACCOUNT_NUMBER");
        if ((!branch.isEmpty() && !branch.equals(contract.branch))
                || (!number.isEmpty() && !number.equals(contract.accountNumber))) {
            return error("1", "口座情報が一致しません。");
        }
        String newPassword = field(fields, "NEW_PASSWORD");
        if (!NEW_PASSWORD.matcher(newPassword).matches()) {
            return error("1", "新しいパスワードは英字と数字を混在させた6～12桁で入力してください。");
        }
        String mail = field(fields, "MAIL_ADDRESS");
        if (!validMail(mail)) {
            return error("1", "メールアドレスが正しくありません。");
        }
        String infoMail = field(fields, "INFO_MAIL");
        if (!infoMail.equals("1") && !infoMail.equals("2")) {
            return error("1", "お知らせメールの受信を選択してください。");
        }
        contract.password = newPassword;
        contract.mailAddress = mail;
        contract.infoMail = infoMail;
        contract.ibRegistered = true;
        return ok().put("IB_REGIST_FLG", "1");
    }

    /** 1-50 characters, one '@' with a local part, a domain with a dot, no leading '.'/'-', no "..", no trailing '.'. */
    private static boolean validMail(String mail) {
        if (mail.length() < 1 || mail.length() > 50 || !MAIL_CHARS.matcher(mail).matches()) {
            return false;
        }
        String[] parts = mail.split("@", -1);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return false;
        }
        String domain = parts[1];
        return domain.charAt(0) != '-' && domain.charAt(0) != '.' && domain.contains(".")
                && !domain.contains("/") && !domain.contains("..") && !domain.endsWith(".");
    }

    private JSONObject otpRegist(List<String[]> fields) throws JSONException {
        String otpUseKey = field(fields, "OTP_USE_KEY");
        Contract contract = contractOfAppli(otpUseKey);
        if (contract == null) {
            return error("1", "アプリの登録が確認できません。");
        }
        if (!field(fields, "AUTH_CODE").equals(contract.otpAuthCode)) {
            return error("2", "認証コードが正しくありません。");
        }
        if (!contract.otpUseKeys.contains(otpUseKey)) {
            contract.otpUseKeys.add(otpUseKey);
        }
        // a registration code serves once
        String code;
        do {
            code = RelayCrypto.randomDigits(6);
        } while (code.equals(contract.otpAuthCode));
        contract.otpAuthCode = code;
        return ok();
    }

    private JSONObject otpIssue(Session session, List<String[]> fields) throws JSONException {
        String otpUseKey = field(fields, "OTP_USE_KEY");
        Contract contract = null;
        for (Contract c : contracts.values()) {
            if (!otpUseKey.isEmpty() && c.otpUseKeys.contains(otpUseKey)) {
                contract = c;
            }
        }
        if (contract == null) {
            return error("3", "ワンタイムパスワードの利用登録がありません。再度登録してください。");
        }
        String limit = data.optString("otpLimitTime", "60");
        String otp = RelayCrypto.randomDigits(6);
        contract.lastOtp = otp;
        contract.otpExpiresAt = System.currentTimeMillis() + Long.parseLong(limit) * 1000L;
        lastOtp = otp;
        // without a session key (the OTP-trouble screen after LOGIN "6" in a fresh session) the key is "" (16 x 0x20)
        String key = session.sessionKey == null ? "" : session.sessionKey;
        return ok().put("Otp", RelayCrypto.encryptValue(otp, key, session.startKey)).put("OtpLimitTime", limit);
    }

    // ------------------------------------------------------------------ other paths

    private void resource(HttpExchange exchange, String name) throws IOException, JSONException {
        if (name.equals("version")) {
            JSONObject answer = new JSONObject(data.getJSONObject("version").toString());
            sendJson(exchange, answer.put("RESULT", "0"));
        } else if (name.equals("usepolicy")) {
            sendJson(exchange, ok().put("message", data.optString("terms", "")));
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null, new byte[0]);
        }
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        JSONObject pages = data.optJSONObject("pages");
        String html = pages == null || !PAGE_NAME.matcher(name).matches() ? null : pages.optString(name, null);
        if (html == null) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(dir, "img"), name);
        if (!IMAGE_NAME.matcher(name).matches() || !file.isFile()) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null, new byte[0]);
        } else {
            send(exchange, HttpURLConnection.HTTP_OK, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private void fraud(HttpExchange exchange, byte[] body) throws IOException {
        JSONObject profile;
        try {
            profile = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            profile = null;
        }
        Object sessionId = profile == null ? null : profile.opt("sessionId");
        if (!(sessionId instanceof String) || ((String) sessionId).isEmpty()) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        fraudProfiles.put((String) sessionId, profile);
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
    }
}
