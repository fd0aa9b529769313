/*
 * Gives each Robolectric test a DBHelper obtained from the application context in open() and
 * released through DBHelper.cleanup() after the test. Subclasses read results back through
 * helpers: title lists from DBHelper's getters or from a cursor's O_TITLE column, single values
 * from raw SQL, and a dump of the listed tables for comparing before and after a call. The raw
 * paths reach DBHelper's private field db by reflection, so they rely on that field name and on
 * the table names in snapshot().
 */
package com.solsavio.funeralhelperfrgoog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh database per test, opened the way the app opens it, and ways to read it back. */
@RunWith(RobolectricTestRunner.class)
public abstract class DBHelperTestBase {

    /** The value the app writes for a quantity or amount that is not given. */
    protected static final float NONE = -1.999999E06f;

    protected Context context;
    protected DBHelper dbHelper;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        // DBHelperUpgradeTest overrides open() so that an old database file can be written before
        // this first call.
        dbHelper = DBHelper.getDBHelper(context);
    }

    @After
    public void tearDown() {
        // Releases the helper getDBHelper handed out, so the next test's open() obtains it again.
        DBHelper.cleanup();
    }

    protected long addItem(String title, String categoryLinkId, String myListsLinkId) {
        // No notes, NONE for quantity and amount, no unit; returns the new item's row id.
        return dbHelper.addNewItem(title, categoryLinkId, myListsLinkId, null, NONE, NONE, null);
    }

    protected long rowIdOf(String myListsLinkId) {
        return dbHelper.getMyList(myListsLinkId).getId();
    }

    protected long categoryRowIdOf(String categoryLinkId) {
        return dbHelper.getCategory(categoryLinkId).getId();
    }

    protected long latestDelta(String myListsLinkId) {
        return dbHelper.getMyList(myListsLinkId).getCurrentLatestClientDelta();
    }

    protected List<String> itemTitles(String categoryLinkId) {
        List<String> titles = new ArrayList<>();
        for (ItemList item : dbHelper.getAllItems(categoryLinkId)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    protected List<String> listTitles() {
        List<String> titles = new ArrayList<>();
        for (MyList myList : dbHelper.getAllLists()) {
            titles.add(myList.getTitle());
        }
        return titles;
    }

    protected List<String> categoryTitles(String myListsLinkId) {
        // The cursor is consumed and closed by titles().
        return titles(dbHelper.getAllCategoriesCursorInSortedOrder(myListsLinkId));
    }

    /**
     * Takes ownership of the cursor and closes it in finally, so callers must not use it
     * afterwards.
     */
    protected static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndex("O_TITLE")));
            }
        } finally {
            cursor.close();
        }
        return titles;
    }

    /** The open database that DBHelper keeps, for what no public method reads or sets. */
    protected SQLiteDatabase db() throws Exception {
        // Reflection on the private field named db; renaming that field breaks every helper that
        // runs raw SQL.
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        return (SQLiteDatabase) db.get(dbHelper);
    }

    protected String text(String sql, String... args) throws Exception {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // First column of the first row, or null when the query returns no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Every row of every table, to show that a call wrote nothing. */
    protected String snapshot() throws Exception {
        StringBuilder rows = new StringBuilder();
        // With a fixed table order and every column read as text, two snapshots match only when
        // these tables hold the same rows in the same order.
        for (String table : new String[]{"flfr_my_lists", "flfr_category", "flfr_list", "flfr_user_list", "flfr_copmov", "flfr_settings"}) {
            try (Cursor cursor = db().rawQuery("SELECT * FROM " + table, null)) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        rows.append(cursor.getString(i)).append('|');
                    }
                    rows.append('\n');
                }
            }
        }
        return rows.toString();
    }
}
