/*
 * Robolectric checks that the app's database and launcher screen build. One test opens the
 * database through DatabaseHelper and checks its user tables, some ACCOUNT_INFO columns and the
 * FLUID_DETAIL_INFO indexes through sqlite_master queries. The other creates the launcher activity
 * and checks its content view. Background tasks are counted and drained with AppTest's static
 * helpers, without a relay.
 */
package jp.co.talvozo.android.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.talvozo.android.passbook.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Before
    public void countBackgroundTasks() {
        AppTest.countBackgroundTasks();
    }

    /** The launcher's start-up calls finish in this test. */
    @After
    public void finishBackgroundWork() {
        AppTest.finishBackgroundWork();
    }

    @Test
    public void databaseHoldsEveryTableAndIndexItsArraysName() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.openReadableDatabase();
        // names() leaves out SQLite's own sqlite_ tables and android_metadata, so the count of 7
        // covers only the app's tables.
        assertEquals(7, names(db, "table").size());
        for (String table : new String[]{"ACCOUNT_INFO", "ACCOUNT_DETAIL_INFO", "BANNER_INFO",
                "FLUID_DETAIL_INFO", "MEMO_INFO", "NEWS_INFO", "USER_INFO"}) {
            assertTrue(table, names(db, "table").contains(table));
        }
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(ACCOUNT_INFO)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(1));
        }
        cursor.close();
        // containsAll ignores order and any other columns, so only these three need to be present.
        assertTrue(columns.containsAll(List.of("STAGE", "ATM_FREE_COUNT", "TRANSFER_FREE_COUNT")));
        List<String> indexes = new ArrayList<>();
        // sql IS NOT NULL drops the indexes SQLite creates itself for PRIMARY KEY and UNIQUE
        // constraints, leaving the 2 declared with CREATE INDEX.
        cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL",
                new String[]{"FLUID_DETAIL_INFO"});
        while (cursor.moveToNext()) {
            indexes.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(2, indexes.size());
        helper.closeDatabase(db);
    }

    @Test
    public void launcherActivityIsCreatedWithItsLayout() throws Exception {
        // create() alone runs onCreate without start or resume, which is enough for the layout
        // check.
        Activity activity = Robolectric.buildActivity(Manifests.launcherActivity()).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        // One child: the root view the activity's layout placed in the content frame.
        assertEquals(1, content.getChildCount());
    }

    private static List<String> names(SQLiteDatabase db, String type) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
                new String[]{type});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
