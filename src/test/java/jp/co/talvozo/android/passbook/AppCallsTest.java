/*
 * Robolectric tests that call the account and news DAOs and the analytics tracker directly against
 * the app's real database schema. setUp points the application's static instance at this test's
 * application and opens a database through DatabaseHelper. Each test first checks that its table
 * is empty, then saves rows built by row() and reads them back. The results are compared as sorted
 * strings, so map and query order do not matter.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.database.AccountInfoDao;
import app.database.NewsInfoDao;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;
import jp.co.talvozo.android.passbook.db.DatabaseHelper;

/**
 * The app's public calls that no screen makes yet, on the app's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {

    private ExtendedApplication app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = (ExtendedApplication) RuntimeEnvironment.getApplication();
        // App code that reaches the application through this static field must get this test's
        // instance, not one left over from an earlier test.
        ExtendedApplication.instance = app;
        db = new DatabaseHelper(app).openReadableDatabase();
    }

    /**
     * Reads its arguments as key, value pairs: row("A", "1", "B", "2") gives {A=1, B=2}; a
     * repeated key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    @Test
    public void accountsAreLoadedAndUpdated() {
        AccountInfoDao dao = new AccountInfoDao();
        assertTrue(dao.loadAccounts(db).isEmpty());
        dao.saveAccount(db, row("ACCOUNT_ID", "1", "USER_NAME", "Taro", "NORMAL_BRANCH_NAME", "Main",
                "NORMAL_ACCOUNT_NO", "1234567", "NORMAL_BALANCE", "1000", "FIXED_BALANCE", "500"));
        dao.saveAccount(db, row("ACCOUNT_ID", "2", "NORMAL_BRANCH_NAME", "East", "NORMAL_ACCOUNT_NO", "7654321",
                "NORMAL_BALANCE", "20", "FIXED_BALANCE", "0"));
        // only the branch, number and balance change
        dao.updateAccount(db, row("ACCOUNT_ID", "1", "NORMAL_BRANCH_NAME", "North", "NORMAL_ACCOUNT_NO", "1111111",
                "NORMAL_BALANCE", "2500", "FIXED_BALANCE", "9", "USER_NAME", "Jiro"));

        // The TreeMaps sort accounts by ID and each account's columns by name, so the expected
        // string depends on neither load order nor HashMap order.
        Map<String, String> byId = new TreeMap<>();
        for (Map<String, String> account : dao.loadAccounts(db)) {
            byId.put(account.get("ACCOUNT_ID"), new TreeMap<>(account).toString());
        }
        // Account 1 keeps USER_NAME Taro and FIXED_BALANCE 500 although the update row carried
        // other values, and columns never saved, such as account 2's USER_NAME, load as null.
        assertEquals("{1={ACCOUNT_ID=1, BASE_DATETIME=null, FIXED_BALANCE=500, LAST_LOGIN_DATETIME=null,"
                + " NORMAL_ACCOUNT_NO=1111111, NORMAL_BALANCE=2500, NORMAL_BRANCH_NAME=North, SURFACE_ID=null,"
                + " USER_NAME=Taro}, 2={ACCOUNT_ID=2, BASE_DATETIME=null, FIXED_BALANCE=0, LAST_LOGIN_DATETIME=null,"
                + " NORMAL_ACCOUNT_NO=7654321, NORMAL_BALANCE=20, NORMAL_BRANCH_NAME=East, SURFACE_ID=null,"
                + " USER_NAME=null}}", byId.toString());
    }

    @Test
    public void newsIsLoadedInSequenceOrder() {
        NewsInfoDao dao = new NewsInfoDao();
        assertTrue(dao.loadNews(db).isEmpty());
        for (String seq : new String[]{"10", "2", "1"}) {
            // The date's last digit is the sequence's length, so the row with SEQ 10 carries a
            // different date from rows 1 and 2.
            dao.saveNews(db, row("SEQ", seq, "INFORMATION_DATE", "2024/05/0" + seq.length(), "NEWS_STRING", "News " + seq,
                    "NEWS_LINK_URL", "https://example.com/" + seq));
        }
        List<Map<String, String>> news = dao.loadNews(db);
        assertEquals("{INFORMATION_DATE=2024/05/01, NEWS_LINK_URL=https://example.com/1, NEWS_STRING=News 1, SEQ=1}",
                new TreeMap<>(news.get(0)).toString());
        // The order 1, 2, 10 is numeric; sorting SEQ as text would give 1, 10, 2.
        assertEquals("2 10", news.get(1).get("SEQ") + " " + news.get(2).get("SEQ"));
    }

    @Test
    public void oneAnalyticsTrackerPerApp() {
        com.google.android.gms.analytics.Tracker tracker = app.getAnalyticsTracker();
        // The same object comes back on the second call, so the tracker is built once per
        // application and then reused.
        assertSame(tracker, app.getAnalyticsTracker());
        assertEquals("UA-00000000-0", tracker.trackingId);
        assertTrue(tracker.isAdvertisingIdCollectionEnabled());
    }
}
