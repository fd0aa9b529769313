/*
 * Exercises file import, factory-list restore, text sharing, export settings and per-user sharing
 * on the database helper, and judges each result by the same reads the app makes. The database
 * starts with Help then Funeral List, and each test adds its own lists. csv writes a throwaway
 * file to the cache directory, and rows flattens a list into one string per category or item so
 * that a whole list compares in one assertion.
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.funeralhelperfrgoog.R;
import com.solsavio.funeralhelperfrgoog.model.FileRow;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** J3 and J18 to J22: cleanup, lists in and out of files and text, and lists shared with users. */
public class DBHelperFilesAndSharingTest extends DBHelperTestBase {

    @Test
    public void j3CleanupClearsTheCopyMoveEntryAndTheNextCallOpensAgain() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        dbHelper.copyOrMoveList(rowIdOf(groceries), 1);

        // cleanup drops the shared instance, so getDBHelper builds a new one. The copy entry set
        // above is gone, while the list, which is stored in the database, still reads back.
        DBHelper.cleanup();
        DBHelper reopened = DBHelper.getDBHelper(context);

        assertNotSame(dbHelper, reopened);
        dbHelper = reopened;
        assertNull(dbHelper.getPasteable());
        assertEquals("Groceries", dbHelper.getListName(groceries));
    }

    @Test
    public void j18ImportACsvFileAsAList() throws Exception {
        // The header line is skipped. A row with a first field starts a category, and a row with
        // an empty first field is an item of the category above it. State y checks Apples, and
        // Pears' empty fields give null notes and no quantity or amount.
        File file = csv("Category,Item,State,Notes,Quantity,Amount,Unit",
                "Fruit", ",Apples,y,green ones,6,1.5,kg", ",Pears,,,,,", "Bakery", ",Bread,,,2,500,g");

        assertTrue(dbHelper.populatePersonalList(file.getPath(), "Imported"));

        assertEquals(asList("Fruit", "[x] Apples|green ones|6.0|1.5|kg", "[ ] Pears|null|-", "Bakery", "[ ] Bread|null|2.0|500.0|g"),
                rows(dbHelper.getMyListsLinkId("Imported")));
    }

    @Test
    public void csvImportStopsAtABlankRowFailsOnAMissingFileAndReplacesAListOfTheSameName() throws Exception {
        // Without a header, Fruit is kept as a category. The ,, row stops the import, which
        // returns false but keeps what came before it, so Pears is never read.
        assertFalse(dbHelper.populatePersonalList(csv("Fruit", ",Apples", ",,", ",Pears").getPath(), "Imported"));
        assertEquals(asList("Fruit", "[ ] Apples|null|-"), rows(dbHelper.getMyListsLinkId("Imported")));
        // A missing file returns false and creates no list.
        assertFalse(dbHelper.populatePersonalList(new File(context.getCacheDir(), "missing.csv").getPath(), "Missing"));
        assertFalse(dbHelper.isListNameExists("Missing"));

        // Imported differs only in case and is replaced rather than joined by a second list. The
        // uppercase header is skipped, and Bread's Y leaves it unchecked.
        assertTrue(dbHelper.populatePersonalList(csv("CATEGORY,ITEM", "Bakery", ",Bread,Y").getPath(), "imported"));
        assertEquals(asList("Bakery", "[ ] Bread|null|-"), rows(dbHelper.getMyListsLinkId("imported")));
        // Loading the factory resource as Help replaces the existing Help and moves it last. Its
        // categories come from the resource whatever name it is given.
        assertTrue(dbHelper.populateFactoryList(R.raw.funerallist, "Help"));
        assertEquals(asList("Funeral List", "imported", "Help"), listTitles());
        assertEquals(asList("First steps", "Service", "Afterwards"), categoryTitles(dbHelper.getMyListsLinkId("Help")));
    }

    @Test
    public void j19RestoreAFactoryList() {
        dbHelper.deleteListWithListName("Funeral List");

        assertTrue(dbHelper.populateFactoryList(R.raw.funerallist, "Funeral List"));

        String funeralList = dbHelper.getMyListsLinkId("Funeral List");
        assertEquals(asList("Help", "Funeral List"), listTitles());
        assertEquals(asList("First steps", "Service", "Afterwards"), categoryTitles(funeralList));
        assertEquals(9, dbHelper.getTotalNumberOfItemsInList(funeralList));
    }

    @Test
    public void j20ShareAListAsTextInCategoryAndItemOrder() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(groceries, "Fruit");
        String bakery = dbHelper.addNewCategory(groceries, "Bakery");
        dbHelper.updateItemStatus(dbHelper.addNewItem("Apples", fruit, groceries, "green ones", 6, NONE, null), 1);
        dbHelper.addNewItem("Pears", fruit, groceries, null, NONE, 1.5f, "kg");
        dbHelper.addNewItem("Bread", bakery, groceries, null, 2, 500, "g");
        addItem("Rolls", bakery, groceries);
        dbHelper.addNewCategory(groceries, "Empty");

        // Layout: the name and a blank line, then each category title. Each item is three spaces
        // and its mark, then a seven-space line with the quantity plus Qty and four spaces when
        // set, and the amount with its unit when set, then the notes on their own line. Rolls has
        // none of these, so it is one line. A blank line follows each category that has items, and
        // none follows Empty.
        assertEquals("Groceries\n\n"
                        + "Fruit\n"
                        + "   [x] Apples\n       6.0 Qty    \n       green ones\n"
                        + "   [ ] Pears\n       1.5 kg\n\n"
                        + "Bakery\n"
                        + "   [ ] Bread\n       2.0 Qty    500.0 g\n"
                        + "   [ ] Rolls\n\n"
                        + "Empty\n",
                dbHelper.getAllCategoriesAndItemsForSharing(context, groceries, "Groceries"));
    }

    @Test
    public void j21RowsForExportAndTheExportPathAndBackupTime() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(groceries, "Fruit");
        dbHelper.updateItemStatus(dbHelper.addNewItem("Apples", fruit, groceries, "green ones", 6, 1.5f, "kg"), 1);
        addItem("Pears", fruit, groceries);
        assertEquals(asList("Fruit", "[x] Apples|green ones|6.0|1.5|kg", "[ ] Pears|null|-"), rows(groceries));

        // The default export path comes from getDefaultExternalStorageDirectory, and an update is
        // read back exactly as given, trailing slash included.
        assertEquals(DBHelper.getDefaultExternalStorageDirectory(), dbHelper.getCurrentExportPath());
        dbHelper.updateExportPath("/sdcard/Download/");
        assertEquals("/sdcard/Download/", dbHelper.getCurrentExportPath());

        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The first backup time reads as more than seven
        // days, less one minute, ahead of now; the minute is slack for the time the test itself
        // takes.
        long sevenDays = 7L * 24 * 60 * 60 * 1000;
        assertTrue(Long.parseLong(dbHelper.getLastBackupTime()) > System.currentTimeMillis() + sevenDays - 60000);
        dbHelper.updateLastBackup();
        assertTrue(Math.abs(Long.parseLong(dbHelper.getLastBackupTime()) - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void j22ShareAListWithAUserAndTakeTheShareBack() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        assertTrue(dbHelper.amIListOwner(groceries));
        assertFalse(dbHelper.isListShared(groceries));

        dbHelper.addNewUserList("friend@example.org", groceries);
        UserList friend = dbHelper.getUserList("friend@example.org", groceries);
        // Sharing gives the user row status 1 and owner status 2, and makes the list count as
        // shared.
        assertEquals(asList(1, 2), asList(friend.getStatus(), friend.getOwnerStatus()));
        assertTrue(dbHelper.isListShared(groceries));

        dbHelper.deleteUserShare("friend@example.org", groceries);
        // Taking the share back keeps the user row but sets its status to 2, which no longer
        // counts as shared. Adding the same user again shares the list once more.
        assertEquals(2, dbHelper.getUserList("friend@example.org", groceries).getStatus());
        assertFalse(dbHelper.isListShared(groceries));
        dbHelper.addNewUserList("friend@example.org", groceries);
        assertTrue(dbHelper.isListShared(groceries));

        // After deleteMyUserShare with TEMP, Groceries leaves the list titles. purgeNotSharedLists
        // then removes its list and user rows outright and reports a positive count.
        dbHelper.deleteMyUserShare("TEMP", groceries);
        assertEquals(asList("Help", "Funeral List"), listTitles());
        assertTrue(dbHelper.purgeNotSharedLists() > 0);
        assertNull(dbHelper.getMyList(groceries));
        assertNull(dbHelper.getUserList("friend@example.org", groceries));
        assertFalse(dbHelper.amIListOwner(groceries));
    }

    private File csv(String... lines) throws Exception {
        // createTempFile gives each call its own file name, and Files.write stores the lines as
        // UTF-8 text, one per line.
        File file = File.createTempFile("list", ".csv", context.getCacheDir());
        Files.write(file.toPath(), asList(lines));
        return file;
    }

    /** A category, or an item with its checked mark, notes, and quantity, amount and unit when given. */
    private List<String> rows(String myListsLinkId) {
        List<String> rows = new ArrayList<>();
        for (FileRow row : dbHelper.getAllCategoriesAndItems(myListsLinkId)) {
            // When either quantity or amount is set, all three detail fields print, whatever value
            // the unset one holds.
            rows.add(row.getCategory() != null ? row.getCategory() : (row.isChecked() ? "[x] " : "[ ] ") + row.getItem() + "|" + row.getNotes()
                    + (row.getQuantity() == NONE && row.getMeasurementAmount() == NONE ? "|-"
                    : "|" + row.getQuantity() + "|" + row.getMeasurementAmount() + "|" + row.getMeasurementUnit()));
        }
        return rows;
    }
}
