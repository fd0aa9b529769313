/*
 * Writes the tables and rows an older app version left in the database file, stamps that schema
 * version, and only then lets DBHelper open the file, so its upgrade path runs on old data. open()
 * is overridden so that no helper is created before openVersion has deleted and rewritten the
 * file. The tests check the resulting version number, list, category and item titles, an item's
 * state and list ownership, and that the upgraded list still takes a new item and a rename.
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J2: a database left by version 2, 3 or 4 of the app is brought to version 5 on open. */
public class DBHelperUpgradeTest extends DBHelperTestBase {

    /** The old database has to be on disk before DBHelper first opens it. */
    @Override
    public void open() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void j2AVersion4DatabaseOpensAtVersion5WithItsListKept() throws Exception {
        openVersion(4);

        assertEquals(5, db().getVersion());
        // The upgrade adds a second list with this title after the kept one.
        assertEquals(asList("Groceries", "Help For Updated Version"), listTitles());
        assertListKept("Fruit");
    }

    @Test
    public void versions2And3AreBroughtToVersion5WithTheirListsKeptAndUsable() throws Exception {
        // Both versions run in one test, with openVersion deleting and rewriting the file each
        // time.
        for (int version : new int[]{2, 3}) {
            openVersion(version);

            assertEquals(5, db().getVersion());
            assertEquals(asList("Groceries", "Help For Updated Version"), listTitles());
            // Versions 2 and 3 set M_TITLE Fresh fruit on c1 and that title shows; version 4
            // writes an empty M_TITLE, and O_TITLE Fruit shows instead.
            assertListKept("Fresh fruit");
            // Neither version writes an i_s row, yet the item sort type is 2 after the upgrade.
            assertEquals(2, dbHelper.getItemSortType());
        }
    }

    private void assertListKept(String fruitTitle) {
        String groceries = dbHelper.getMyListsLinkId("Groceries");
        assertEquals(asList(fruitTitle, "Bakery"), categoryTitles(groceries));
        // For version 2, the row i4 (STATE 2) in c1 and the category c3 (STATE 1) are not among
        // the titles read back.
        assertEquals(asList("Apples", "Pears"), itemTitles("c1"));
        // Row id 2 is Pears, inserted second with STATE 1, so its checked state survives the
        // upgrade.
        assertEquals(1, dbHelper.getItem(2L).getState());
        assertEquals(asList("Bread"), itemTitles("c2"));
        assertTrue(dbHelper.amIListOwner(groceries));

        addItem("Plums", "c1", groceries);
        dbHelper.updateListName(rowIdOf(groceries), "Weekly shop");
        assertEquals(asList("Apples", "Pears", "Plums"), itemTitles("c1"));
        // Adding Plums and renaming the list bring its latest delta to 3.
        assertEquals(3, latestDelta(groceries));
        assertEquals("Weekly shop", dbHelper.getListName(groceries));
    }

    /** Writes the tables and rows as the given version left them, then opens the database. */
    private void openVersion(int version) {
        DBHelper.cleanup();
        // Releases any open helper and deletes the file, so the old schema is written into an
        // empty database.
        context.deleteDatabase("j_flfr_checklist");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("j_flfr_checklist"), null);
        // Versions above 2 tie categories and items to a list through ML_ID; version 2 has no list
        // table and keeps the list title as a category row with C_ID 0.0, from which the upgrade
        // still produces Groceries.
        String link = version > 2 ? "ML_ID, " : "";
        String linkValue = version > 2 ? "'m1', " : "";
        // replace turns "ML_ID, " into "ML_ID TEXT NOT NULL," for the column definition.
        old.execSQL("CREATE TABLE flfr_category (_id INTEGER PRIMARY KEY autoincrement, C_ID TEXT NOT NULL, " + link.replace(",", " TEXT NOT NULL,")
                + "O_TITLE TEXT NOT NULL, M_TITLE TEXT, C_ORDER INTEGER, STATE INTEGER, CREATED_BY TEXT NOT NULL)");
        old.execSQL("CREATE TABLE flfr_list (_id INTEGER PRIMARY KEY autoincrement, I_ID TEXT NOT NULL, C_ID TEXT NOT NULL, " + link.replace(",", " TEXT NOT NULL,")
                + "O_TITLE TEXT NOT NULL, M_TITLE TEXT, I_ORDER INTEGER, STATE INTEGER, CREATED_BY TEXT NOT NULL"
                + (version > 3 ? ", I_NOTES TEXT, I_QTY REAL DEFAULT -1999999.0, I_MSR_A REAL DEFAULT -1999999.0, I_MSR_U TEXT)" : ")"));
        if (version > 2) {
            old.execSQL("CREATE TABLE flfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER)");
            old.execSQL("CREATE TABLE flfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL)");
            old.execSQL("INSERT INTO flfr_settings (SE_KEY, SE_VALUE) VALUES ('ex_p', '/sdcard/appfiles/'), ('l_b', '0')");
            old.execSQL("CREATE TABLE flfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, O_TITLE TEXT NOT NULL, ML_ID TEXT NOT NULL"
                    + (version > 3 ? ", ML_ORDER INTEGER)" : ")"));
            old.execSQL("INSERT INTO flfr_my_lists (O_TITLE, ML_ID) VALUES ('Groceries', 'm1')");
        } else {
            old.execSQL("INSERT INTO flfr_category (C_ID, O_TITLE, C_ORDER, STATE, CREATED_BY) VALUES ('0.0', 'Groceries', 0, 0, '_solsavio')");
        }
        if (version > 3) {
            old.execSQL("UPDATE flfr_my_lists SET ML_ORDER = 1");
            old.execSQL("INSERT INTO flfr_settings (SE_KEY, SE_VALUE) VALUES ('myl_s', '2'), ('c_s', '2'), ('i_s', '2'), ('l_mu', '13'), ('i_cb', '3'), ('beta', '1416027600000')");
        }
        String mTitle = version > 3 ? "''" : "'Fresh fruit'";
        old.execSQL("INSERT INTO flfr_category (C_ID, " + link + "O_TITLE, M_TITLE, C_ORDER, STATE, CREATED_BY) VALUES "
                + "('c1', " + linkValue + "'Fruit', " + mTitle + ", 1, 0, '_solsavio'), ('c2', " + linkValue + "'Bakery', NULL, 2, 0, '_solsavio')");
        old.execSQL("INSERT INTO flfr_list (I_ID, C_ID, " + link + "O_TITLE, I_ORDER, STATE, CREATED_BY) VALUES "
                + "('i1', 'c1', " + linkValue + "'Apples', 1, 0, '_solsavio'), ('i2', 'c1', " + linkValue + "'Pears', 2, 1, '_solsavio'), "
                + "('i3', 'c2', " + linkValue + "'Bread', 1, 0, '_solsavio')");
        if (version == 2) {
            old.execSQL("INSERT INTO flfr_category (C_ID, O_TITLE, C_ORDER, STATE, CREATED_BY) VALUES ('c3', 'Removed', 3, 1, '_solsavio')");
            old.execSQL("INSERT INTO flfr_list (I_ID, C_ID, O_TITLE, I_ORDER, STATE, CREATED_BY) VALUES ('i4', 'c1', 'Removed', 3, 2, '_solsavio')");
        }
        // The stamped version is the number DBHelper finds on open, and the tests then expect 5.
        old.setVersion(version);
        old.close();
        dbHelper = DBHelper.getDBHelper(context);
    }
}
