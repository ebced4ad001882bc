/*
 * Stand-in for the bank's relay server (not the bank's code): one contract (user) as the relay
 * stand-in keeps it, seeded from stubs/relay/relay-data.json.
 */
package relay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of one contract. Tests read it through {@link RelayServer#contract(String)}; they change it
 * only through the server's accessors, which hold the server's lock.
 */
public final class Contract {

    /** Single-value account fields of the ACCOUNTINFO answer (value encoded). */
    static final String[] ACCOUNT_VALUES = {"USER_NAME", "STAGE", "ATM_FREE_COUNT", "TRANSFER_FREE_COUNT",
            "MARKET_VALUE_TOTAL", "GETTING_DATE", "GAIKA_YOKIN_ZANDAKA_TOTAL_YEN", "GAIKA_STATUS_FLAG"};

    /** List fields of the ACCOUNTINFO answer (every value of every entry encoded). */
    static final String[] ACCOUNT_LISTS = {"FUNDING_ACCOUNT_LIST", "HOUSINGLOAN_LIST", "PURPOSELOAN_LIST",
            "CARDLOAN_LIST", "TOSHIN_LIST", "GAIKA_LIST"};

    public String contractId;
    /** Password of the ID/password registration; replaced by IBREGIST's NEW_PASSWORD. */
    public String password;
    public String uniqueId;
    public String branch;
    public String accountNumber;
    /** First internet-banking registration done (IB_REGIST_FLG "1"). */
    public boolean ibRegistered;
    /** Locked / re-registration needed (IDPWREGIST and LOGIN answer "4"). */
    public boolean locked;
    /** Further OTP authentication required (LOGIN "6", YENDETAIL "1"). */
    public boolean otpRequired;
    public String mailAddress;
    public String infoMail;
    /** Current OTP registration code; renewed after a successful OTPREGIST. */
    public String otpAuthCode;
    /** App ids bound to the contract (IDPWREGIST adds, APPLIRELEASE removes). */
    public final List<String> appliIds = new ArrayList<String>();
    /** OTP use keys registered by OTPREGIST. */
    public final List<String> otpUseKeys = new ArrayList<String>();
    /** Optional NORMAL_MSG of YENDETAIL ("" = none). */
    public String normalMsg;
    /** Fraud-alert session id sent with the last IDPWREGIST or LOGIN. */
    public String fraudSessionId = "";
    /** Last one-time password issued to this contract and when it expires (epoch ms). */
    public String lastOtp;
    public long otpExpiresAt;
    /** Session key of every log-in of the contract (values the app stores stay readable); null before the first. */
    public String sessionKey;
    /** Last BASE_DATETIME given (yyyyMMddHHmmss). */
    public String lastBaseDatetime = "";
    /** Plain account data (ACCOUNTINFO fields, NORMAL_ACCOUNT_BALANCE included). */
    public final JSONObject account;
    /** Statement rows {TORIHIKI_DATE, TORIHIKI_DETAIL, PAYMENT_AMOUNT, DEPOSIT_AMOUNT, BALANCE}, in entry order. */
    public final List<JSONObject> statement = new ArrayList<JSONObject>();

    Contract(JSONObject seed) throws JSONException {
        contractId = seed.getString("contractId");
        password = seed.getString("password");
        uniqueId = seed.optString("uniqueId", "");
        branch = seed.getString("branch");
        accountNumber = seed.getString("accountNumber");
        ibRegistered = seed.optBoolean("ibRegistered", false);
        locked = seed.optBoolean("locked", false);
        otpRequired = seed.optBoolean("otpRequired", false);
        mailAddress = seed.optString("mailAddress", "");
        infoMail = seed.optString("infoMail", "");
        otpAuthCode = seed.optString("otpAuthCode", "");
        normalMsg = seed.optString("normalMsg", "");
        addStrings(seed.optJSONArray("appliIds"), appliIds);
        addStrings(seed.optJSONArray("otpUseKeys"), otpUseKeys);
        account = seed.getJSONObject("account");
        JSONArray rows = seed.optJSONArray("statement");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            statement.add(rows.getJSONObject(i));
        }
    }

    /**
     * Appends a statement row; its balance is the ordinary balance less the payment plus the
     * deposit, which becomes the new ordinary balance. Exactly one amount should be non-empty.
     */
    JSONObject addRow(String date, String detail, String payment, String deposit) throws JSONException {
        long balance = Long.parseLong(account.optString("NORMAL_ACCOUNT_BALANCE", "0"));
        balance -= amount(payment);
        balance += amount(deposit);
        JSONObject row = new JSONObject();
        row.put("TORIHIKI_DATE", date);
        row.put("TORIHIKI_DETAIL", detail);
        row.put("PAYMENT_AMOUNT", payment == null ? "" : payment);
        row.put("DEPOSIT_AMOUNT", deposit == null ? "" : deposit);
        row.put("BALANCE", String.valueOf(balance));
        statement.add(row);
        account.put("NORMAL_ACCOUNT_BALANCE", String.valueOf(balance));
        return row;
    }

    /**
     * Rows dated on or after the given day (yyyyMMdd; all when empty), oldest first; rows of one
     * day keep their entry order, so the border day's rows come first and always alike.
     */
    List<JSONObject> rowsFrom(String day) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : statement) {
            if (day == null || day.isEmpty() || row.optString("TORIHIKI_DATE").compareTo(day) >= 0) {
                rows.add(row);
            }
        }
        // List.sort is a stable merge sort
        rows.sort((a, b) -> a.optString("TORIHIKI_DATE").compareTo(b.optString("TORIHIKI_DATE")));
        return rows;
    }

    /** The account fields of ACCOUNTINFO, every value encoded with the session's keys; every key present. */
    JSONObject accountInfo(String keyHex, String ivHex) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject normal = new JSONObject();
        normal.put("NORMAL_ACCOUNT_BALANCE", enc(account.optString("NORMAL_ACCOUNT_BALANCE", ""), keyHex, ivHex));
        normal.put("NORMAL_BRANCH", enc(branch, keyHex, ivHex));
        normal.put("NORMAL_ACCOUNT_NUMBER", enc(accountNumber, keyHex, ivHex));
        out.put("NORMAL_ACCOUNT_INFO", normal);
        JSONObject fixed = account.optJSONObject("FIXED_ACCOUNT_INFO");
        out.put("FIXED_ACCOUNT_INFO", encMap(fixed == null ? new JSONObject() : fixed, keyHex, ivHex));
        for (String name : ACCOUNT_LISTS) {
            JSONArray list = account.optJSONArray(name);
            JSONArray encoded = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                encoded.put(encMap(list.getJSONObject(i), keyHex, ivHex));
            }
            out.put(name, encoded);
        }
        for (String name : ACCOUNT_VALUES) {
            out.put(name, enc(account.optString(name, ""), keyHex, ivHex));
        }
        return out;
    }

    static JSONObject encMap(JSONObject plain, String keyHex, String ivHex) throws JSONException {
        JSONObject encoded = new JSONObject();
        Iterator<String> keys = plain.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            encoded.put(key, enc(plain.optString(key, ""), keyHex, ivHex));
        }
        return encoded;
    }

    static String enc(String value, String keyHex, String ivHex) {
        return RelayCrypto.encryptValue(value, keyHex, ivHex);
    }

    private static long amount(String text) {
        return text == null || text.isEmpty() ? 0L : Long.parseLong(text);
    }

    private static void addStrings(JSONArray array, List<String> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getString(i));
        }
    }
}
