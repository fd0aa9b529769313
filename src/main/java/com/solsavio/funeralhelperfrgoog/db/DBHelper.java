/*
 * Keeps the app's checklists in a local SQLite database: lists, their categories and items,
 * per-user share rows, a one-row copy/move clipboard and key/value settings. It also turns them
 * into the upload payload and applies the server's answer. getDBHelper hands out one shared
 * instance that owns one writable connection, which every method uses. Most public writes open a
 * transaction, read the owning list's client delta counter, stamp each changed column with that
 * value plus one and the current time, then store the new value on the list. getSyncableContent
 * sends columns stamped above each list's synced mark, and applyCloudSyncChanges writes server
 * columns whose last-modified time is newer than the local one. The nested open helper creates or
 * upgrades the schema and seeds settings and bundled lists from CSV resources.
 */
package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.solsavio.funeralhelperfrgoog.R;
import com.solsavio.funeralhelperfrgoog.constants.Constants;
import com.solsavio.funeralhelperfrgoog.dto.CategoryDto;
import com.solsavio.funeralhelperfrgoog.dto.ItemDto;
import com.solsavio.funeralhelperfrgoog.dto.ListDto;
import com.solsavio.funeralhelperfrgoog.dto.SyncDto;
import com.solsavio.funeralhelperfrgoog.dto.UserListDto;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.FileRow;
import com.solsavio.funeralhelperfrgoog.model.IPasteable;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.model.PasteableCategory;
import com.solsavio.funeralhelperfrgoog.model.PasteableItem;
import com.solsavio.funeralhelperfrgoog.model.PasteableList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.CsvReader;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes list, category, item, user list and copy/move rows. Every write to items,
 * categories or list order stamps a delta from the list's client delta counter and raises that
 * counter only when rows changed.
 *
 * Data access over the list tables. Single-row lookups return null unless exactly one row matches.
 * List readers return an empty list, never null, when nothing matches. The "WithoutTransaction"
 * helpers expect the caller to have opened a transaction on db already.
 *
 * Database access for the lists, with per-field deltas and lmd values that track what still has to
 * be synced.
 *
 * Applies server sync data to the local SQLite tables.
 */
public class DBHelper {

    /**
     * The open helper that creates, upgrades and hands out the database file. It is kept for the
     * life of this instance so establishDb can get a connection again after close has dropped it.
     */
    private final DBOpenHelper dbOpenHelper;

    /**
     * The single writable connection shared by every method here. close sets it to null and
     * establishDb fills it again, so it must be re-established before any other call after a
     * close.
     */
    private SQLiteDatabase db;

    /**
     * The process-wide instance handed out by getDBHelper and dropped again by cleanup.
     */
    private static DBHelper dbHelper= null;

    /**
     * Kept so getPasteable can pass a context to each pasteable object it builds.
     */
    private Context ctx;

    /**
     * Opens the database file at schema version 5, so on first use the open helper's onCreate or
     * onUpgrade runs inside establishDb before the constructor returns.
     */
    private DBHelper(Context ctx) {
        dbOpenHelper = new DBOpenHelper(ctx, "j_flfr_checklist", null, 5);
        establishDb();
        this.ctx = ctx;
    }

    /**
     * Builds the shared instance on the first call only; later calls ignore the context passed in
     * and return the same object, bound to the first caller's context.
     */
    public static DBHelper getDBHelper(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        return dbHelper;
    }

    /**
     * Tears the shared instance down in a fixed order: empty the clipboard table so no copy/move
     * entry outlives the session, close the connection, then drop the reference so the next
     * getDBHelper call opens a fresh one.
     */
    public static void cleanup() {
        if(dbHelper != null){
            dbHelper.clearCopyMoveTable();
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Logs and swallows any failure, so cleanup can still go on to close the connection.
     */
    public void clearCopyMoveTable() {
        try {
            clearCopyMoveTableWithException();
        } catch (Exception e) {
            Log.e("uc_cop_mov", "Exception while trying to delete entries in copy move table", e);
        }
    }

    /**
     * Variant that lets exceptions escape, used inside the paste and copy/move transactions so a
     * failed clear rolls the whole operation back.
     */
    public void clearCopyMoveTableWithException() {
        //delete all rows
        db.delete("flfr_copmov", null, null);
    }

    /**
     * Only cleanup calls this. After it runs, db stays null until establishDb is called again.
     */
    private void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    //establish is used as db may be opened again after a close thus we need this to eventually reopen db
    public void establishDb() {
        // getWritableDatabase runs onCreate or onUpgrade when the file is new or older than
        // version 5, so this first open can do a lot of work.
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    //copy/move related
    public boolean pasteListIntoList(Long fromListId, Long toListId, int copyOrMove) {

        // Copies every active category and item of the source list onto the end of the target list
        // and, with copyOrMove 2, soft-deletes the source afterwards. All writes to the target
        // share one delta, the target's counter plus one; a target counter of 7 stamps every new
        // category and item with 8 and stores 8 on the list at the end. Each early return below
        // skips setTransactionSuccessful, so endTransaction rolls back whatever was written.
        db.beginTransaction();

        try {
            MyList fromMyList = getMyList(fromListId);
            if(fromMyList == null){
                return false;
            }
            MyList toMyList = getMyList(toListId);
            if(toMyList == null){
                return false;
            }

            String fromMyListsLinkId = fromMyList.getMyListsLinkId();
            String toMyListsLinkId = toMyList.getMyListsLinkId();

            // Read once before the loop so every category and item added to the target carries the
            // same delta.
            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toMyListsLinkId) + 1;

            // Rows come back in display order, each category row followed by its active item rows,
            // checked ones included. Checked state itself is not carried over, because new items
            // always start unchecked.
            List<FileRow> fileRows = getAllCategoriesAndItems(fromMyListsLinkId);

            // Id of the most recently created target category, so the item rows that follow attach
            // to it. It stays null until the first category row is seen.
            String currentCategoryLinkId = null;
            String category;
            for (FileRow r : fileRows) {
                category = r.getCategory();
                if (category != null) {
                    // Each new category is placed after the target's current highest order, so the
                    // copied categories keep their relative order at the end of the list.
                    currentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toMyListsLinkId, category, newCurrentLatestClientDeltaForToList);
                }
                String itemTitle = r.getItem();
                // Category rows carry no item title, so they create no item; item rows whose title
                // fails GeneralUtility.isValid are skipped as well.
                if (GeneralUtility.isValid(itemTitle)) {
                    addNewItemWithExceptionWithoutTransaction(itemTitle, currentCategoryLinkId, toMyListsLinkId,
                            r.getNotes(),r.getQuantity(), r.getMeasurementAmount(), r.getMeasurementUnit(), newCurrentLatestClientDeltaForToList);
                }
            }

            //2 = move requested
            if (copyOrMove == 2) {
                // The source list gets its own delta because each list counts changes with its own
                // counter. When source and target are the same list this reads the value already
                // bumped by the copy.
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromMyListsLinkId) + 1;
                deleteListWithoutTransaction(fromMyListsLinkId, newCurrentLatestClientDeltaForFromList);
                updateCurrentLatestClientDeltaWithoutTransaction(fromMyListsLinkId, newCurrentLatestClientDeltaForFromList);
            }
            // Clearing the clipboard inside the same transaction means a failed paste leaves the
            // copy/move entry in place for another attempt.
            clearCopyMoveTableWithException();

            // Stored after all inserts and whether or not any row was copied, so even an empty
            // source list advances the target's counter by one.
            updateCurrentLatestClientDeltaWithoutTransaction(toMyListsLinkId, newCurrentLatestClientDeltaForToList);

            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
            return false;
        } finally {
            // Runs on every path, including the early returns, which roll back because
            // setTransactionSuccessful was never reached.
            db.endTransaction();
        }
    }

    public boolean pasteCategoryIntoCategory(Long fromCategoryId, Long toCategoryId, int copyOrMove) {

        // Appends copies of the source category's active items to an existing target category,
        // possibly in another list, and with copyOrMove 2 soft-deletes the source category and its
        // items. No new category is made here; pasteCategoryIntoList is the variant that creates
        // one.
        db.beginTransaction();

        try {
            Category fromCategory = getCategory(fromCategoryId);
            if(fromCategory == null){
                return false;
            }
            Category toCategory = getCategory(toCategoryId);
            if(toCategory == null){
                return false;
            }
            // In Category, getListLinkId holds the category's own C_ID while getMyListsLinkId
            // holds the id of the list that owns it.
            String fromCategoryLinkId = fromCategory.getListLinkId();
            String fromCategoryMyListsLinkId = fromCategory.getMyListsLinkId();
            String toCategoryLinkId = toCategory.getListLinkId();
            String toCategoryMyListsLinkId = toCategory.getMyListsLinkId();

            // One delta for every item copied into the target list.
            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toCategoryMyListsLinkId) + 1;
            List<ItemList> items = getAllItems(fromCategoryLinkId);

            // getAllItems returns null only when its cursor could not be built. An empty category
            // gives an empty list, so the paste still succeeds and clears the clipboard.
            if (items == null) {
                return false;
            }

            String itemTitle;
            for (ItemList item : items) {
                itemTitle = item.getTitle();
                // O_TITLE is declared NOT NULL, so items without a title cannot be inserted and
                // are skipped.
                if (itemTitle != null) {
                    addNewItemWithExceptionWithoutTransaction(itemTitle, toCategoryLinkId, toCategoryMyListsLinkId,
                            item.getNotes(), item.getQuantity(), item.getMeasurementAmount(),
                            item.getMeasurementUnit(), newCurrentLatestClientDeltaForToList);
                }
            }

            // Stored before the move branch. When source and target share a list, the move then
            // reads this stored value and uses the next one, for example 8 for the copied items
            // and 9 for the deletes.
            updateCurrentLatestClientDeltaWithoutTransaction(toCategoryMyListsLinkId, newCurrentLatestClientDeltaForToList);

            //2 = move requested
            if (copyOrMove == 2) {
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromCategoryMyListsLinkId) + 1;
                deleteCategoryWithoutTransaction(fromCategoryLinkId, newCurrentLatestClientDeltaForFromList);
                updateCurrentLatestClientDeltaWithoutTransaction(fromCategoryMyListsLinkId, newCurrentLatestClientDeltaForFromList);
            }
            clearCopyMoveTableWithException();
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean pasteItemIntoCategory(Long fromItemId, Long toCategoryId, int copyOrMove) {

        // Copies one item to the end of the target category and, with copyOrMove 2, marks the
        // original deleted. Notes, quantity and measurement travel with the copy; checked state
        // does not, because new items start with STATE 0.
        db.beginTransaction();

        try {
            ItemList fromItem = getItem(fromItemId);
            if(fromItem == null){
                return false;
            }

            Category toCategory = getCategory(toCategoryId);
            if(toCategory == null){
                return false;
            }

            String toCategoryLinkId = toCategory.getListLinkId();
            String toCategoryMyListsLinkId = toCategory.getMyListsLinkId();

            // The target list's counter plus one, used for the insert and stored afterwards.
            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toCategoryMyListsLinkId) + 1;

            String itemTitle = fromItem.getTitle();

            // A null title leaves nothing to insert, but the counter is still stored and a move
            // still deletes the original.
            if (itemTitle != null) {
                addNewItemWithExceptionWithoutTransaction(itemTitle, toCategoryLinkId, toCategoryMyListsLinkId,
                        fromItem.getNotes(),fromItem.getQuantity(),fromItem.getMeasurementAmount(), fromItem.getMeasurementUnit(),
                        newCurrentLatestClientDeltaForToList);
            }

            updateCurrentLatestClientDeltaWithoutTransaction(toCategoryMyListsLinkId, newCurrentLatestClientDeltaForToList);

            //2 = move requested
            if (copyOrMove == 2) {
                // The source item's list may differ from the target list, so its counter is read
                // separately. When they are the same list the delete gets the value after the
                // copy's, e.g. 9 after 8.
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromItem.getMyListsLinkId()) + 1;
                // Only a still-active item is changed, so moving an item that was deleted in the
                // meantime writes nothing more.
                deleteItemWithoutTransaction(fromItem.getId(), newCurrentLatestClientDeltaForFromList);
                updateCurrentLatestClientDeltaWithoutTransaction(fromItem.getMyListsLinkId(), newCurrentLatestClientDeltaForFromList);
            }
            clearCopyMoveTableWithException();
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean pasteCategoryIntoList(Long fromCategoryId, Long toListId, int copyOrMove) {

        // Creates a category with the source's title at the end of the target list and copies the
        // source's active items into it, so the category arrives whole rather than merging into an
        // existing one. With copyOrMove 2 the source category and its items are soft-deleted.
        db.beginTransaction();

        try {

            MyList toMyList = getMyList(toListId);
            if(toMyList == null){
                return false;
            }
            String toMyListLinkId = toMyList.getMyListsLinkId();


            Category fromCategory = getCategory(fromCategoryId);
            if(fromCategory == null){
                return false;
            }
            String fromCategoryTitle = fromCategory.getTitle();
            String fromCategoryLinkId = fromCategory.getListLinkId();
            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toMyListLinkId) + 1;
            // The new category gets a fresh C_ID; the items below attach to that id, not to the
            // source category.
            String newCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toMyListLinkId, fromCategoryTitle, newCurrentLatestClientDeltaForToList);

            List<ItemList> items = getAllItems(fromCategoryLinkId);

            // Null only when the item cursor could not be opened; the category created above is
            // then rolled back with everything else.
            if (items == null) {
                return false;
            }

            String itemTitle;
            for (ItemList item : items) {
                itemTitle = item.getTitle();
                if (itemTitle != null) {
                    addNewItemWithExceptionWithoutTransaction(itemTitle, newCategoryLinkId, toMyListLinkId,
                            item.getNotes(), item.getQuantity(), item.getMeasurementAmount(),
                            item.getMeasurementUnit(), newCurrentLatestClientDeltaForToList);
                }
            }

            updateCurrentLatestClientDeltaWithoutTransaction(toMyListLinkId, newCurrentLatestClientDeltaForToList);

            //2 = move requested
            if (copyOrMove == 2) {
                // The source category's list is read for its own delta, separate from the target
                // list's, even when both are the same list.
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromCategory.getMyListsLinkId()) + 1;
                deleteCategoryWithoutTransaction(fromCategoryLinkId, newCurrentLatestClientDeltaForFromList);
                updateCurrentLatestClientDeltaWithoutTransaction(fromCategory.getMyListsLinkId(),
                        newCurrentLatestClientDeltaForFromList);
            }
            clearCopyMoveTableWithException();
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    //delete related
    public void deleteCategory(Long clickedListId, String categoryId) {
        // Looks the category up by its C_ID through the String overload of getCategory, then
        // soft-deletes it and its active items under one new delta of the owning list. If no
        // single category matches, the null result lands in the catch block and nothing is
        // committed.
        db.beginTransaction();
        long newCurrentLatestClientDelta;
        try {
            Category category = getCategory(categoryId);
            String myListsLinkId = category.getMyListsLinkId();
            newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            deleteCategoryWithoutTransaction(categoryId, newCurrentLatestClientDelta);
            // Stored even if no row changed, unlike deleteList and deleteItem, which store it only
            // when something was deleted.
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category and items under it for category id = " + clickedListId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every active item of a category, checked or not, in the stored item sort order:
     * override 3 matches none of the checked-behaviour cases, so no item is hidden or regrouped.
     * An empty category gives an empty list; null comes back only when the cursor could not be
     * opened.
     */
    public List<ItemList> getAllItems(String categoryId) {

        List<ItemList> ret = null;
        final Cursor cursor = getAllItemsCursorInSortedOrder(categoryId, 3);

        if (cursor == null) {
            return ret;
        }

        try {
            ret = new ArrayList<>();
            if (cursor.getCount() > 0) {
                // The loop reads one ItemList per row until the cursor passes the last row.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ret.add(extractListItemFromCursor(cursor));
                }
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Exception while trying to query items for category link id = " + categoryId, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Finds the active, permitted list with this title, ignoring case, and soft-deletes its items,
     * categories and list row. When no list or more than one list matches, the link id is null and
     * the transaction commits without change.
     */
    public void deleteListWithListName(String listName) {
        db.beginTransaction();
        try {
            String myListsLinkId = getMyListsLinkId(listName);
            if(myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int rowsAffected = deleteListWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                // The counter moves only when a row changed, so a list whose rows were all deleted
                // already keeps its counter.
                if (rowsAffected > 0) {
                    //rows were affected
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list name = " + listName, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes one item by row id: status 2 with the given delta and the current time, and
     * I_MAX_DELTA raised so the next sync picks the row up. The I_STATUS = 1 condition makes a
     * repeat call change nothing and return 0, which lets callers skip the counter bump. The
     * caller must already hold a transaction.
     */
    public int deleteItemWithoutTransaction(Long itemId, long newCurrentLatestClientDelta) {
        long currentTime = GeneralUtility.getCurrentTime();

        ContentValues updatedValues = new ContentValues();
        //mark status as deleted
        updatedValues.put("I_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedValues.put("I_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedValues.put("I_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedValues.put("I_MAX_DELTA", newCurrentLatestClientDelta);

        return db.update("flfr_list", updatedValues,
                "_id = " + itemId + " and I_STATUS = 1", null);

    }

    //hard deletes the lists whose share for this user is marked as deleted
    public int purgeNotSharedLists() {

        // Hard-deletes, with no delta left behind, each list whose share row for the signed-in
        // account is in status 2, together with its items, categories and every share row. Returns
        // the total rows removed across the four tables; a list with 3 items, 1 category, its list
        // row and 2 share rows adds 7.
        String myEmailId = getUsername();
        List<String> listsToPotentiallyDelete = new ArrayList<>();
        int itemsDeleted = 0;
        db.beginTransaction();
        Cursor c = null;

        try {
            //get the shares of this user that are marked as deleted
            String whereClause = "UL_EMAIL_ID = ? and UL_STATUS = 2";
            // Only the signed-in account's own share rows are read, so other users' removed shares
            // never trigger a purge here.
            c = db.query(false, "flfr_user_list", null, whereClause,
                    new String[]{String.valueOf(myEmailId)}, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // Link ids are collected first and purged after the loop, so no rows are
                    // deleted from under the open cursor.
                    String myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
                    listsToPotentiallyDelete.add(myListsLinkId);
                }
            }

            //hard delete items, categories, list and shares of each of these lists
            int size = listsToPotentiallyDelete.size();
            for (int i = 0; i < size; i++) {
                String myListsLinkId = listsToPotentiallyDelete.get(i);
                // Each purge runs inside this transaction, so a failure undoes the purges of all
                // lists together.
                itemsDeleted += purgeMyListsWithoutTransaction(myListsLinkId);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for user lists for which access is removed ", e);
        } finally {
            // The cursor was fully read before any delete, so ending the transaction ahead of
            // closing it is harmless.
            db.endTransaction();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return itemsDeleted;
    }

    //hard deletes items, categories, the list and its shares for the given list link id
    public int purgeMyListsWithoutTransaction(String myListsLinkId) {
        // Deletes rows outright instead of marking them, so nothing remains for the next upload to
        // send. Items go first, then categories, the list row and the share rows; the caller
        // supplies the transaction, which is why updateServerSyncUpdates can purge inside its own.
        int cloudItemsDeleted =0;
        String[] whereArgs = new String[]{String.valueOf(myListsLinkId)};
        cloudItemsDeleted += db.delete("flfr_list", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_category", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_my_lists", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_user_list", "ML_ID = ?", whereArgs);
        return cloudItemsDeleted;
    }

    /**
     * Marks one user's share of a list as removed, status 2 with the given delta and the current
     * time; the row stays so the removal can be synced. There is no status filter, so an already
     * removed share is stamped again and still counts as changed.
     */
    public int deleteUserShareWithoutTransaction(String myEmailId, String mylistlinkid, long newCurrentLatestClientDelta)  {
        long currentTime = GeneralUtility.getCurrentTime();

        ContentValues updatedValues = new ContentValues();
        updatedValues.put("UL_STATUS", 2);
        updatedValues.put("UL_STATUS_DELTA", newCurrentLatestClientDelta);
        updatedValues.put("UL_STATUS_LMD", currentTime);
        updatedValues.put("UL_MAX_DELTA", newCurrentLatestClientDelta);

        return db.update("flfr_user_list", updatedValues,
                "UL_EMAIL_ID = ? and ML_ID = ?",
                new String[]{String.valueOf(myEmailId), String.valueOf(mylistlinkid)});

    }

    /**
     * Sets ML_PERMIT to 2, which drops the list from every reader here that requires ML_PERMIT =
     * 1: sorted lists, counts, name lookups and reordering. No delta or time is written, so this
     * change is local and getSyncableContent never sends it.
     */
    public int deletePermitStatusInMyListsWithoutTransaction(String mylistlinkid){
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("ML_PERMIT", 2);

        return db.update("flfr_my_lists", updatedValues,
               "ML_ID = ?", new String[]{String.valueOf(mylistlinkid)});
    }

    /**
     * Soft-deletes the category whose C_ID is given and every active item in it, stamping both
     * tables with the same delta and time. Returns items changed plus categories changed; 4 items
     * and the category give 5, and 0 means everything was already deleted.
     */
    public int deleteCategoryWithoutTransaction(String listLinkId, long newCurrentLatestClientDelta) {
        long currentTime = GeneralUtility.getCurrentTime();
        int itemsDeleted = 0;

        ContentValues updatedValues = new ContentValues();
        //mark status as deleted
        updatedValues.put("I_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedValues.put("I_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedValues.put("I_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedValues.put("I_MAX_DELTA", newCurrentLatestClientDelta);


        // Items are matched by category id alone, whatever list they belong to.
        itemsDeleted += db.update("flfr_list", updatedValues,
                "C_ID = ? and I_STATUS = 1", new String[]{String.valueOf(listLinkId)});


        ContentValues updatedCategoryValues = new ContentValues();
        //mark status as deleted
        updatedCategoryValues.put("O_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedCategoryValues.put("O_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedCategoryValues.put("O_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedCategoryValues.put("C_MAX_DELTA", newCurrentLatestClientDelta);

        // Only a still-active category changes, so the count includes it at most once.
        itemsDeleted += db.update("flfr_category", updatedCategoryValues,
                "C_ID = ? and O_STATUS = 1", new String[]{String.valueOf(listLinkId)});

        return itemsDeleted;
    }

    public int deleteListWithoutTransaction(String myListsLinkId, long newCurrentLatestClientDelta) {

        // Soft-deletes a whole list in three updates keyed on ML_ID: its active items, its active
        // categories and the list row itself, all with one delta and time. Only rows still at
        // status 1 change, so the sum tells callers whether the counter has to move. Share rows
        // are left alone.
        long currentTime = GeneralUtility.getCurrentTime();
        int itemsDeleted = 0;

        ContentValues updatedValues = new ContentValues();
        //mark status as deleted
        updatedValues.put("I_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedValues.put("I_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedValues.put("I_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedValues.put("I_MAX_DELTA", newCurrentLatestClientDelta);


        itemsDeleted += db.update("flfr_list", updatedValues,
                "ML_ID = ? and I_STATUS = 1", new String[]{String.valueOf(myListsLinkId)});


        ContentValues updatedCategoryValues = new ContentValues();
        //mark status as deleted
        updatedCategoryValues.put("O_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedCategoryValues.put("O_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedCategoryValues.put("O_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedCategoryValues.put("C_MAX_DELTA", newCurrentLatestClientDelta);

        itemsDeleted += db.update("flfr_category", updatedCategoryValues,
                "ML_ID = ? and O_STATUS = 1", new String[]{String.valueOf(myListsLinkId)});


        // The list row uses ML_MAX_DELTA rather than C_MAX_DELTA, because each table keeps its own
        // maximum-delta column.
        ContentValues updatedMyListValues = new ContentValues();
        //mark status as deleted
        updatedMyListValues.put("O_STATUS", 2);
        //mark status delta field at device to be the latest device delta
        updatedMyListValues.put("O_STATUS_DELTA", newCurrentLatestClientDelta);
        //mark status last modified (status = deleted) at device to be current time
        updatedMyListValues.put("O_STATUS_LMD", currentTime);
        //mark modify delta field at device to be the latest device delta
        updatedMyListValues.put("ML_MAX_DELTA", newCurrentLatestClientDelta);

        itemsDeleted += db.update("flfr_my_lists", updatedMyListValues,
                "ML_ID = ? and O_STATUS = 1", new String[]{String.valueOf(myListsLinkId)});
        return itemsDeleted;
    }

    public void deleteList(long clickedListId) {
        // Same as deleteListWithListName but found by row id. An unknown id leaves the link id
        // null and the transaction commits with no change.
        db.beginTransaction();
        String myListsLinkId = null;
        long newCurrentLatestClientDelta;
        try {
            MyList myList = getMyList(clickedListId);
            if(myList != null) {
                myListsLinkId = myList.getMyListsLinkId();
            }
            if (myListsLinkId != null) {
                newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int rowsAffected = deleteListWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                if (rowsAffected > 0) {
                    //rows were affected
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list  = " + clickedListId, e);
        } finally {
            db.endTransaction();
        }
    }

    //reorder related
    public int moveUpMyList(Long myListId) {
        // Swaps this list's order with the nearest active, permitted list above it and returns the
        // order it moved to, or -1 when it is already first, nothing lies above it or a step
        // fails. Each of the two lists gets its own delta because each has its own counter; orders
        // 3 and 2 become 2 and 3.
        int newOrder = -1;
        db.beginTransaction();
        try {
            MyList myList = getMyList(myListId);
            int currentOrder = myList.getOrder();
            // Orders start at 1, so 1 or less leaves nothing above to swap with.
            if (currentOrder <= 1) {
                return newOrder;
            }

            // The search runs across all visible lists, since lists have no parent to scope it.
            MyList previousMyList = getPreviousMyList(currentOrder);

            if (previousMyList == null) {
                return newOrder;
            }

            long newCurrentLatestClientDeltaForMyList = getCurrentLatestClientDelta(myList.getMyListsLinkId()) + 1;
            // editMyListsOrderWithoutTransaction writes both the list row and the signed-in
            // account's share row, so a single list can report 2 changed rows.
            int rowsAffectedFirst = editMyListsOrderWithoutTransaction(myList.getMyListsLinkId(), previousMyList.getOrder(), newCurrentLatestClientDeltaForMyList);
            if (rowsAffectedFirst > 0) {
                //rows were affected
                updateCurrentLatestClientDeltaWithoutTransaction(myList.getMyListsLinkId(), newCurrentLatestClientDeltaForMyList);
            }

            long newCurrentLatestClientDeltaForPreviousMyList = getCurrentLatestClientDelta(previousMyList.getMyListsLinkId()) + 1;
            int rowsAffectedSecond = editMyListsOrderWithoutTransaction(previousMyList.getMyListsLinkId(), currentOrder, newCurrentLatestClientDeltaForPreviousMyList);
            if (rowsAffectedSecond > 0) {
                //rows were affected
                updateCurrentLatestClientDeltaWithoutTransaction(previousMyList.getMyListsLinkId(), newCurrentLatestClientDeltaForPreviousMyList);
            }
            db.setTransactionSuccessful();
            // previousMyList still holds its order from before the swap, which is now this list's
            // order.
            newOrder = previousMyList.getOrder();

        } catch (Exception e) {
            Log.e("uc_mylists_query", "Exception while trying to update order of MY LIST with id = " + myListId, e);
        } finally {
            db.endTransaction();
        }
        return newOrder;
    }

    /**
     * Move Category up in hierarchy.
     */
    public int moveUpCategory(Long categoryId) {
        // Swaps this category's order with the nearest lower-ordered active category of the same
        // list and returns the order it took, or -1. Both rows belong to one list, so one counter
        // bump covers them: counter 7, both stamped 8, 8 stored.
        int result = -1;
        db.beginTransaction();
        try {
            // Get this category item details
            Category currentItem = getCategory(categoryId);
            // current order
            int currentOrder = currentItem.getOrder();

            if (currentOrder <= 1) {
                return result;
            }

            // Get the previous category
            Category previousCat = getPreviousCategory(
                    currentItem.getMyListsLinkId(), currentOrder);
            if (previousCat == null) {
                return result;
            }
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(
                    currentItem.getMyListsLinkId()) + 1;

            int totalRowsAffected = editCategoryOrderWithoutTransaction(
                    currentItem.getId(), previousCat.getOrder(),
                    newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(
                    previousCat.getId(), currentOrder,
                    newCurrentLatestClientDeltaForCategory);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(
                        currentItem.getMyListsLinkId(),
                        newCurrentLatestClientDeltaForCategory);
            }
            db.setTransactionSuccessful();
            // The return inside try still runs the finally block, so endTransaction commits after
            // setTransactionSuccessful.
            return previousCat.getOrder();
        } catch (Exception e) {
            Log.e("uc_cat_update",
                    "Exception while trying to update order of category with id = "
                            + categoryId, e);
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Move a Category down in hierarchy.
     */
    public void moveDownCategory(Long categoryId) {
        // Mirror of moveUpCategory toward higher orders. No lower bound check is needed, because
        // getNextCategory returns null for the last category and the early return leaves an empty
        // transaction to roll back.
        db.beginTransaction();
        try {
            // Get this category item details
            Category currentItem = getCategory(categoryId);
            // current order
            int currentOrder = currentItem.getOrder();

            // Get the next category
            Category nextCat = getNextCategory(
                    currentItem.getMyListsLinkId(), currentOrder);
            if (nextCat == null) {
                return;
            }
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(
                    currentItem.getMyListsLinkId()) + 1;

            int totalRowsAffected = editCategoryOrderWithoutTransaction(
                    currentItem.getId(), nextCat.getOrder(),
                    newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(
                    nextCat.getId(), currentOrder,
                    newCurrentLatestClientDeltaForCategory);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(
                        currentItem.getMyListsLinkId(),
                        newCurrentLatestClientDeltaForCategory);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update",
                    "Exception while trying to update order of category with id = "
                            + categoryId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get previous My Lists for a given order.
     */
    private MyList getPreviousMyList(int currentOrder) {
        // Fetches the active, permitted list with the highest ML_ORDER below the given one. With a
        // limit of 1 the count checks reduce to "no row found", which returns null.
        Cursor c = null;
        MyList item = null;
        try {
            c = db.query(false, "flfr_my_lists", null, "ML_ORDER" + " < '"
                    + currentOrder + "' and O_STATUS" + " = "
                    + 1 + " and ML_PERMIT" + " = "
                    + 1, null, null, null,
                    "ML_ORDER DESC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query",
                    "Unable to query for previous my list with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Get previous Category for given order.
     */
    private Category getPreviousCategory(String listLinkId, int currentOrder) {
        // Fetches the active category of the given list with the highest C_ORDER below the given
        // one, or null when none is lower.
        Cursor c = null;
        Category category = null;
        try {
            c = db.query(false, "flfr_category", null,
                    "C_ORDER" + " < '" + currentOrder + "' and ML_ID" + " = ?"
                            + " and O_STATUS" + " = "
                            + 1, new String[] { listLinkId }, null, null,
                    "C_ORDER DESC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            category = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query",
                    "Unable to query for previous category with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return category;
    }

    /**
     * extract category.
     */
    private static Category extractCategoryFromCursor(Cursor c) {
        // Maps one category row into a Category. The cursor must already sit on a row and carry
        // every column read here, as the select-all queries in this class do.
        Category item = new Category();
        item.setId(c.getLong(c.getColumnIndex("_id")));
        item.setListLinkId(c.getString(c
                .getColumnIndex("C_ID")));
        item.setMyListsLinkId(c.getString(c
                .getColumnIndex("ML_ID")));
        item.setMyListsLinkIdDelta(c.getLong(c
                .getColumnIndex("ML_ID_DELTA")));
        item.setMyListsLinkIdLmd(c.getLong(c
                .getColumnIndex("ML_ID_LMD")));
        item.setMaxDelta(c.getLong(c.getColumnIndex("C_MAX_DELTA")));
        item.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
        item.setTitleDelta(c.getLong(c
                .getColumnIndex("O_TITLE_DELTA")));
        item.setTitleLmd(c.getLong(c
                .getColumnIndex("O_TITLE_LMD")));
        item.setStatus(c.getInt(c.getColumnIndex("O_STATUS")));
        item.setStatusDelta(c.getLong(c
                .getColumnIndex("O_STATUS_DELTA")));
        item.setStatusLmd(c.getLong(c
                .getColumnIndex("O_STATUS_LMD")));
        item.setOrder(c.getInt(c.getColumnIndex("C_ORDER")));
        item.setOrderDelta(c.getLong(c
                .getColumnIndex("C_ORDER_DELTA")));
        item.setOrderLmd(c.getLong(c
                .getColumnIndex("C_ORDER_LMD")));
        return item;
    }

    /**
     * Get next My Lists for a given order.
     */
    private MyList getNextMyList(int currentOrder) {
        // Fetches the active, permitted list with the lowest ML_ORDER above the given one;
        // duplicateList uses it to find the position the copy should take.
        Cursor c = null;
        MyList item = null;
        try {
            c = db.query(false, "flfr_my_lists", null, "ML_ORDER" + " > '"
                    + currentOrder + "' and O_STATUS" + " = "
                    + 1 + " and ML_PERMIT" + " = "
                    + 1, null, null, null,
                    "ML_ORDER ASC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query",
                    "Unable to query for previous my list with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Get next Category for given order.
     */
    private Category getNextCategory(String listLinkId, int currentOrder) {
        // Fetches the active category of the given list with the lowest C_ORDER above the given
        // one, or null when the category is last.
        Cursor c = null;
        Category category = null;
        try {
            c = db.query(false, "flfr_category", null,
                    "C_ORDER" + " > '" + currentOrder + "' and ML_ID" + " = ?"
                            + " and O_STATUS" + " = "
                            + 1, new String[] { listLinkId }, null, null,
                    "C_ORDER ASC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            category = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query",
                    "Unable to query for next category with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return category;
    }

    /**
     * Get type of cloud sync.
     */
    public int getCloudSyncStatus() {
        // Returns 1 while the username setting still holds the placeholder "TEMP" seeded on first
        // create, and 2 once any other name is stored.
        if (getUsername().equalsIgnoreCase("TEMP")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Get type of sort for my lists layout.
     */
    public int getMyListsSortType() {
        // getSortType gives -1 for a missing setting, and the sorted cursor readers treat -1 like
        // any value other than 0 or 1, as manual order.
        return getSortType("myl_s");
    }

    /**
     * Get type of sort for item categories layout.
     */
    public int getCategorySortType() {
        // Read by getAllCategoriesCursorInSortedOrder for each call, so a change of setting takes
        // effect on the next query.
        return getSortType("c_s");
    }

    /**
     * Get type of sort for items layout.
     */
    public int getItemSortType() {
        // Read by getAllItemsCursorInSortedOrder for each call.
        return getSortType("i_s");
    }

    /**
     * Get default unit of measurement for items.
     */
    public int getDefaultMeasurementUnitIndex() {
        // Reads the stored unit index as an int; -1 when the row is missing, duplicated or the
        // query fails. The seed stores it as text, which SQLite converts when read through getInt.
        Cursor c = null;
        int item = -1;
        try {
            c = db.query(false, "flfr_settings", null, "SE_KEY"
                    + " = '" + "l_mu" + "'",
                    null, null, null, null, null);
            if (c == null) {
                return -1;
            } else if (c.getCount() > 1) {
                return -1;
            } else if (c.getCount() < 1) {
                return -1;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Get type of sort order from settings.
     */
    public int getSortType(String key) {
        // Shared reader for the three sort settings. Values 0 and 1 mean title ascending and
        // descending in the cursor readers; any other value means manual order. -1 comes back for
        // a missing or duplicated row or a failure.
        Cursor c = null;
        int item = -1;
        try {
            c = db.query(false, "flfr_settings", null, "SE_KEY" + " = ?",
                    new String[] { key }, null, null, null, null);
            if (c == null) {
                return -1;
            } else if (c.getCount() > 1) {
                return -1;
            } else if (c.getCount() < 1) {
                return -1;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Get checked behaviour.
     */
    public int getCheckedBehavior() {
        // The seed stores 3, which getAllItemsCursorInSortedOrder handles with no special
        // placement of checked items. -1 means missing, duplicated or failed.
        Cursor c = null;
        int item = -1;
        try {
            c = db.query(false, "flfr_settings", null, "SE_KEY" + " = '"
                    + "i_cb" + "'", null, null, null,
                    null, null);
            if (c == null) {
                return -1;
            } else if (c.getCount() > 1) {
                return -1;
            } else if (c.getCount() < 1) {
                return -1;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for checked behavior type ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Gets the current path where the exported file is to be saved.
     */
    public String getCurrentExportPath() {
        // The seed stores the external storage directory followed by "/appfiles/";
        // updateExportPath replaces it.
        Cursor c = null;
        String rv = null;
        try {
            c = db.query(false, "flfr_settings", null, "SE_KEY" + " = '"
                    + "ex_p" + "'", null, null, null, null, null);
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            rv = c.getString(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for export path ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return rv;
    }

    /**
     * Get date of last backup.
     */
    public String getLastBackupTime() {
        // Returns the stored milliseconds as text. The seed places it seven days after the
        // database was created, and updateLastBackup overwrites it with the current time.
        Cursor c = null;
        String rv = null;
        try {
            c = db.query(false, "flfr_settings", null, "SE_KEY" + " = '"
                    + "l_b" + "'", null, null, null, null, null);
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            rv = c.getString(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for last backup ", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return rv;
    }

    /**
     * Move Item list up in hierarchy without managing the db transaction.
     */
    public int moveUpItemListWithoutTransaction(Long itemId, long newDelta) {
        // Swaps the item with the nearest lower-ordered active item of its category, stamping both
        // with newDelta, and returns the new order or -1. It neither reads nor stores the list
        // counter, so a caller can call it in a loop under one delta and store that delta once.
        int newOrder = -1;
        // Get this itemlist item details
        ItemList currentItem = getItem(itemId);
        // current order
        int currentOrder = currentItem.getOrder();

        // Order 1 is the top, so nothing is swapped and -1 comes back.
        if (currentOrder > 1) {
            // Get the previous itemlist
            ItemList previousItem = getPreviousItemList(currentOrder,
                    currentItem.getCategoryLinkId());
            if (previousItem != null) {
                editItemOrderWithoutTransaction(currentItem.getId(),
                        previousItem.getOrder(), newDelta);

                editItemOrderWithoutTransaction(previousItem.getId(),
                        currentOrder, newDelta);
                newOrder = previousItem.getOrder();
            }
        }
        return newOrder;
    }

    /**
     * Move a Item List down in hierarchy.
     */
    public void moveDownItemList(Long itemId) {
        // Swaps the item with the nearest higher-ordered active item of its category under one new
        // delta of the owning list.
        db.beginTransaction();
        try {
            // Get this itemlist item details
            ItemList currentItem = getItem(itemId);
            // current order
            int currentOrder = currentItem.getOrder();

            // Get the next itemlist
            ItemList nextItem = getNextItemList(currentOrder,
                    currentItem.getCategoryLinkId());
            if (nextItem == null) {
                // Returning skips setTransactionSuccessful; nothing was written, so the rollback
                // changes nothing.
                return;
            } else {
                long newCurrentLatestClientDeltaForItem = getCurrentLatestClientDelta(
                        currentItem.getMyListsLinkId()) + 1;

                int totalRowsAffected = editItemOrderWithoutTransaction(
                        currentItem.getId(), nextItem.getOrder(),
                        newCurrentLatestClientDeltaForItem);
                totalRowsAffected += editItemOrderWithoutTransaction(nextItem
                        .getId(), currentOrder, newCurrentLatestClientDeltaForItem);
                if (totalRowsAffected > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(
                            currentItem.getMyListsLinkId(),
                            newCurrentLatestClientDeltaForItem);
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e("uc_item_update",
                    "Exception while trying to update order of item with id = "
                            + itemId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get previous Item list for given order.
     */
    private ItemList getPreviousItemList(int currentOrder, String categoryId) {
        // Fetches the active item of the given category with the highest I_ORDER below the given
        // one, or null when the item is first.
        Cursor c = null;
        ItemList item = null;
        try {
            c = db.query(false, "flfr_list", null, "I_ORDER" + " < '"
                    + currentOrder + "' and C_ID" + " = ?"
                    + " and I_STATUS" + " = "
                    + 1, new String[] { categoryId }, null, null,
                    "I_ORDER DESC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query",
                    "Unable to query for previous item list with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Get next Item list for given order.
     */
    private ItemList getNextItemList(int currentOrder, String categoryId) {
        // Fetches the active item of the given category with the lowest I_ORDER above the given
        // one, or null when the item is last.
        Cursor c = null;
        ItemList item = null;
        try {
            c = db.query(false, "flfr_list", null, "I_ORDER" + " > '"
                    + currentOrder + "' and C_ID" + " = ?"
                    + " and I_STATUS" + " = "
                    + 1, new String[] { categoryId }, null, null,
                    "I_ORDER ASC ", "1");
            if (c == null) {
                return null;
            } else if (c.getCount() > 1) {
                return null;
            } else if (c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            item = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query",
                    "Unable to query for next item list with current order as ="
                            + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * extract list item.
     */
    public static ItemList extractListItemFromCursor(Cursor cursor) {
        // Public and static so other code can map rows of the cursors returned here. It reads
        // every column of flfr_list and needs the cursor positioned on a row.
        ItemList item = new ItemList();
        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setItemId(cursor.getString(cursor
                .getColumnIndex("I_ID")));
        item.setMaxDelta(cursor.getLong(cursor
                .getColumnIndex("I_MAX_DELTA")));
        item.setCategoryLinkId(cursor.getString(cursor
                .getColumnIndex("C_ID")));
        item.setCategoryLinkIdDelta(cursor.getLong(cursor
                .getColumnIndex("C_ID_DELTA")));
        item.setCategoryLinkIdLmd(cursor.getLong(cursor
                .getColumnIndex("C_ID_LMD")));
        item.setMyListsLinkId(cursor.getString(cursor
                .getColumnIndex("ML_ID")));
        item.setMyListsLinkIdDelta(cursor.getLong(cursor
                .getColumnIndex("ML_ID_DELTA")));
        item.setMyListsLinkIdLmd(cursor.getLong(cursor
                .getColumnIndex("ML_ID_LMD")));
        item.setTitle(cursor.getString(cursor
                .getColumnIndex("O_TITLE")));
        item.setTitleDelta(cursor.getLong(cursor
                .getColumnIndex("O_TITLE_DELTA")));
        item.setTitleLmd(cursor.getLong(cursor
                .getColumnIndex("O_TITLE_LMD")));
        item.setState(cursor.getInt(cursor.getColumnIndex("STATE")));
        item.setStateDelta(cursor.getLong(cursor
                .getColumnIndex("STATE_DELTA")));
        item.setStateLmd(cursor.getLong(cursor
                .getColumnIndex("STATE_LMD")));
        item.setOrder(cursor.getInt(cursor
                .getColumnIndex("I_ORDER")));
        item.setOrderDelta(cursor.getLong(cursor
                .getColumnIndex("I_ORDER_DELTA")));
        item.setOrderLmd(cursor.getLong(cursor
                .getColumnIndex("I_ORDER_LMD")));
        item.setNotes(cursor.getString(cursor
                .getColumnIndex("I_NOTES")));
        item.setNotesDelta(cursor.getLong(cursor
                .getColumnIndex("I_NOTES_DELTA")));
        item.setNotesLmd(cursor.getLong(cursor
                .getColumnIndex("I_NOTES_LMD")));
        // Quantity and measurement amount are REAL columns whose default of -1999999.0 is the
        // value the quick-add path writes when they are undefined.
        item.setQuantity(cursor.getFloat(cursor
                .getColumnIndex("I_QTY")));
        item.setQuantityDelta(cursor.getLong(cursor
                .getColumnIndex("I_QTY_DELTA")));
        item.setQuantityLmd(cursor.getLong(cursor
                .getColumnIndex("I_QTY_LMD")));
        item.setMeasurementAmount(cursor.getFloat(cursor
                .getColumnIndex("I_MSR_A")));
        item.setMeasurementAmountDelta(cursor.getLong(cursor
                .getColumnIndex("I_MSR_A_DELTA")));
        item.setMeasurementAmountLmd(cursor.getLong(cursor
                .getColumnIndex("I_MSR_A_LMD")));
        item.setMeasurementUnit(cursor.getString(cursor
                .getColumnIndex("I_MSR_U")));
        item.setMeasurementUnitDelta(cursor.getLong(cursor
                .getColumnIndex("I_MSR_U_DELTA")));
        item.setMeasurementUnitLmd(cursor.getLong(cursor
                .getColumnIndex("I_MSR_U_LMD")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("I_STATUS")));
        item.setStatusDelta(cursor.getLong(cursor
                .getColumnIndex("I_STATUS_DELTA")));
        item.setStatusLmd(cursor.getLong(cursor
                .getColumnIndex("I_STATUS_LMD")));
        return item;
    }

    /**
     * Delete list item.
     */
    public void deleteItem(Long id) {
        // Soft-deletes one item and moves its list's counter only when the row was still active. A
        // missing item lands in the catch block with nothing committed.
        db.beginTransaction();
        try {
            ItemList currentItem = getItem(id);
            long newCurrentLatestClientDelta = getCurrentLatestClientDelta(currentItem
                    .getMyListsLinkId()) + 1;
            int totalRowsAffected = deleteItemWithoutTransaction(id,
                    newCurrentLatestClientDelta);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(currentItem
                        .getMyListsLinkId(), newCurrentLatestClientDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update",
                    "Exception while trying to delete an item with id ="
                            + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * delete User share.
     */
    public void deleteUserShare(String emailId, String myListsLinkId) {
        // Marks one user's share of the list as removed under a new list delta. A null link id
        // commits an empty transaction.
        db.beginTransaction();
        try {
            // Remove users from user lists
            if (myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int totalRowsAffected = deleteUserShareWithoutTransaction(emailId,
                        myListsLinkId, newCurrentLatestClientDelta);
                if (totalRowsAffected > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
                            newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query",
                    "Exception while trying to delete user share =" + emailId
                            + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete my user share and the permit status of the list.
     */
    public void deleteMyUserShare(String emailId, String myListsLinkId) {
        // Same as deleteUserShare, plus ML_PERMIT set to 2 when a share row changed, so the list
        // leaves every visible-list reader at once while the share removal waits for the next
        // sync.
        db.beginTransaction();
        try {
            // Remove users from user lists
            if (myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int totalRowsAffected = deleteUserShareWithoutTransaction(emailId,
                        myListsLinkId, newCurrentLatestClientDelta);
                if (totalRowsAffected > 0) {
                    deletePermitStatusInMyListsWithoutTransaction(myListsLinkId);
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
                            newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query",
                    "Exception while trying to delete user share =" + emailId
                            + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

	// Delete all checked items for all categorys(NULL) in all lists (NULL) or given
	// category in the given list id
	public void deleteAllCheckedItems(String myListsLinkId,String categoryLinkId) {
		// Soft-deletes active checked items (STATE 1) at one of three scopes: a category when
		// categoryLinkId is set, else a list when myListsLinkId is set, else every visible list.
		// Each list gets its own delta and its counter moves only when rows changed; with counters
		// 4 and 9 and checked items only in the second list, the first stays 4 and the second
		// stores 10.
		db.beginTransaction();
		try {
			String myListsLinkIdToUse = null;
			Category category = null;
			if (categoryLinkId != null) {
				// The category's own list decides the delta, so a myListsLinkId passed together
				// with a category is not used.
				category = getCategory(categoryLinkId);
				myListsLinkIdToUse = category.getMyListsLinkId();
				
				long newDelta = getCurrentLatestClientDelta(myListsLinkIdToUse)+1;
				long lmd = GeneralUtility.getCurrentTime();

				
				ContentValues updatedValues = new ContentValues();
				
				updatedValues.put("I_STATUS", 2);
				updatedValues.put("I_STATUS_DELTA", newDelta);
				updatedValues.put("I_STATUS_LMD", lmd);
				updatedValues.put("I_MAX_DELTA", newDelta);

				String where = "C_ID = ? AND STATE = 1 AND I_STATUS = 1";

				
				int totalRowsAffected = db.update("flfr_list", updatedValues, where, new String[] { categoryLinkId });
				if (totalRowsAffected > 0) {
					updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkIdToUse,newDelta);
				}
			} else {
				if (myListsLinkId != null) {
						
					long newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
					long lmd = GeneralUtility.getCurrentTime();

					ContentValues updatedValues = new ContentValues();
				
					updatedValues.put("I_STATUS", 2);
					updatedValues.put("I_STATUS_DELTA", newDelta);
					updatedValues.put("I_STATUS_LMD", lmd);
					updatedValues.put("I_MAX_DELTA", newDelta);

					String where = "ML_ID = ? AND STATE = 1 AND I_STATUS = 1";

					int totalRowsAffected = db.update("flfr_list", updatedValues, where, new String[] { myListsLinkId });
					if (totalRowsAffected > 0) {
						updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,newDelta);
					}
				} else {
					if (myListsLinkId == null && categoryLinkId == null) {
						// getAllLists returns only active, permitted lists, so deleted or hidden
						// lists keep their checked items.
						List<MyList> allLists = getAllLists();
						for(MyList ml:allLists){
							long newDelta = getCurrentLatestClientDelta(ml.getMyListsLinkId())+1;
							long lmd = GeneralUtility.getCurrentTime();

							ContentValues updatedValues = new ContentValues();
						
							updatedValues.put("I_STATUS", 2);
							updatedValues.put("I_STATUS_DELTA", newDelta);
							updatedValues.put("I_STATUS_LMD", lmd);
							updatedValues.put("I_MAX_DELTA", newDelta);
							
							String where = "ML_ID = ? AND STATE = 1 AND I_STATUS = 1";

							int totalRowsAffected = db.update("flfr_list", updatedValues, where,
									new String[] { String.valueOf(ml.getMyListsLinkId()) });
							if (totalRowsAffected > 0) {
								updateCurrentLatestClientDeltaWithoutTransaction(ml.getMyListsLinkId(),newDelta);
							}
						}
						
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Exception while trying to delete all checked items " ,e);
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Writes new orders from a map of item row id to order. Every item is stamped with one delta
	 * taken from the list of the first item read, and only that list's counter is stored, so the
	 * map should hold items of a single list. Returns false only on an exception, which rolls back
	 * every change.
	 */
	public boolean updateOrderForAllItems(Map<Integer, Integer>  updatedItemOrderMap) {
		db.beginTransaction();
		try {
			Set<Integer> itemIds = updatedItemOrderMap.keySet();
			int totalRowsAffected = 0;
			Long newDelta = null;
			String myListsLinkId = null;
			for (int itemId : itemIds) {
				int newOrder = updatedItemOrderMap.get(itemId);
				// The first item fetched fixes the list and the delta for all remaining entries.
				if(newDelta == null){
					ItemList item = getItem(Long.valueOf(itemId));
					myListsLinkId = item.getMyListsLinkId();
					newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
				}
				totalRowsAffected += editItemOrderWithoutTransaction((long) itemId, newOrder,newDelta);
			}
			// All three checks keep an empty map or a run with no changed rows from touching any
			// counter.
			if(newDelta != null && myListsLinkId != null && totalRowsAffected > 0){
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,newDelta);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update","Exception while updating order",e);
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Category counterpart of updateOrderForAllItems, with the same single-list delta rule taken
	 * from the first category read.
	 */
	public boolean updateOrderForAllCategories(Map<Integer, Integer>  updatedCategoryOrderMap) {
		db.beginTransaction();
		try{
			Set<Integer> categoryIds = updatedCategoryOrderMap.keySet();
			int totalRowsAffected = 0;
			Long newDelta = null;
			String myListsLinkId = null;
			for (int categoryId : categoryIds) {
				int newOrder = updatedCategoryOrderMap.get(categoryId);
				if(newDelta == null){
					Category category = getCategory(Long.valueOf(categoryId));
					myListsLinkId = category.getMyListsLinkId();
					newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
				}
				totalRowsAffected += editCategoryOrderWithoutTransaction((long) categoryId, newOrder,newDelta);
			}
			if(newDelta != null && myListsLinkId != null && totalRowsAffected > 0){
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newDelta);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_cat_update","Exception while updating order",e);
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Unlike the item and category versions, each list gets its own delta, because each list owns
	 * its own counter.
	 */
	public boolean updateOrderForAllMyLists(Map<Integer, Integer>  updatedMyListsOrderMap) {
		db.beginTransaction();
		try{
			Set<Integer> myListIds = updatedMyListsOrderMap.keySet();
			for (Integer myListId : myListIds) {
				int newOrder = updatedMyListsOrderMap.get(myListId);
				MyList ml = getMyList(Long.valueOf(myListId));
				String myListsLinkid = ml.getMyListsLinkId();
				Long newDelta = getCurrentLatestClientDelta(myListsLinkid)+1;
				// Writes both the list row and the account's share row, so the count covers both
				// tables.
				int totalRowsAffected = editMyListsOrderWithoutTransaction(myListsLinkid, newOrder,newDelta);
				if(totalRowsAffected > 0){
					updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkid, newDelta);
				}
					
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_mylists_query","Exception while updating order",e);
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}
	
	
	/**
	 * Sets STATE on every active item of a category whose state differs, so items already in that
	 * state keep their old delta and time. With 5 items, 2 of them checked, state 1 updates 3
	 * rows. The counter moves only when some row changed.
	 */
	public void updateAllActiveItems(String categoryLinkId,int state) {
		db.beginTransaction();
		try {
			String myListsLinkId = null;
			Category category =getCategory(categoryLinkId);
			myListsLinkId = category.getMyListsLinkId();

			long newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
			long lmd = GeneralUtility.getCurrentTime();

			ContentValues updatedValues = new ContentValues();
				
			updatedValues.put("STATE", state);
			updatedValues.put("STATE_DELTA", newDelta);
			updatedValues.put("STATE_LMD", lmd);
			updatedValues.put("I_MAX_DELTA", newDelta);

			// state is an int, so building it into the clause text cannot add anything but a
			// number.
			String where = "C_ID = ? and STATE != " + state
					+" and I_STATUS = 1";

			int totalRowsAffected = db.update("flfr_list", updatedValues, where,
					new String[] { String.valueOf(categoryLinkId) });
			if (totalRowsAffected > 0) {
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,newDelta);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Exception while trying to update items with category link id ="+categoryLinkId,e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * List-wide version of updateAllActiveItems: every active item of the list whose STATE differs
	 * is set and stamped under one new delta.
	 */
	public void updateAllActiveItemsInList(String myListsLinkId,int state) {
		db.beginTransaction();
		try {

			long newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
			long lmd =  GeneralUtility.getCurrentTime();

			ContentValues updatedValues = new ContentValues();
			updatedValues.put("STATE", state);
			updatedValues.put("STATE_DELTA", newDelta);
			updatedValues.put("STATE_LMD", lmd);
			updatedValues.put("I_MAX_DELTA", newDelta);

			String where = "ML_ID = ? and STATE != " + state
					+" and I_STATUS = 1";

			int totalRowsAffected = db.update("flfr_list", updatedValues, where,
					new String[] { String.valueOf(myListsLinkId) });
			if (totalRowsAffected > 0) {
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,newDelta);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Exception while trying to update all items with state ="+state,e);
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * STATE 1 is checked and 0 unchecked throughout this class.
	 */
	public void checkAllItems(String categoryLinkId) {
		updateAllActiveItems(categoryLinkId, 1);		
	}

	public void checkAllItemsInList(String myListsLinkId) {
		updateAllActiveItemsInList(myListsLinkId, 1);		
	}

	public void unCheckAllItemsInList(String myListsLinkId) {
		updateAllActiveItemsInList(myListsLinkId, 0);
	}

	public void unCheckAllItems(String categoryLinkId) {
		updateAllActiveItems(categoryLinkId, 0);		
	}

	
	/**
	 * Counts active items of a category, checked or not, by fetching the rows and taking the
	 * cursor count. 0 also comes back on failure, which callers cannot tell apart from an empty
	 * category.
	 */
	public int getNumberOfItems(String categoryLinkId){
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "C_ID = ? and I_STATUS = 1",
					new String[] { String.valueOf(categoryLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for number of items for categoryid "+categoryLinkId, e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * List-wide count of active items; it matches getTotalNumberOfItemsInList.
	 */
	public int getNumberOfItemsInList(String myListsLinkId){
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "ML_ID = ? and I_STATUS = 1",
					new String[] { String.valueOf(myListsLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for number of items for list link id "+myListsLinkId, e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}

	
	/**
	 * Counts active unchecked items of a category; 0 on failure.
	 */
	public int getNumberOfUnCheckedItems(String categoryLinkId){
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "C_ID = ? and STATE = 0"
					+" and I_STATUS = 1", new String[] { String.valueOf(categoryLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for categoryid "+categoryLinkId, e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Counts active unchecked items across a list; 0 on failure.
	 */
	public int getNumberOfUnCheckedItemsInMyList(String myListLinkId){
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "ML_ID = ? and STATE = 0"
					+" and I_STATUS = 1", new String[] { String.valueOf(myListLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for my list link id "+myListLinkId, e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	
	/**
	 * Get the items that have been copied or moved so that it can be pasted
	 * @return the pasteable, or null if there is not exactly one copied or moved entry
	 */
	public IPasteable getPasteable(){
		// Rebuilds the clipboard entry from the single copy/move row: CM_TY picks the kind (1
		// list, 2 category, 3 item, as written by the copyOrMove methods), CM_TY_ID is the row id,
		// CM_CP_MV is 1 for copy or 2 for move. Any other type, no row or several rows give null.
		Cursor c = null;
		IPasteable pasteable = null;
		try {
			c = db.query(false, "flfr_copmov", null, null, null, null, null,null,null);
			if (c == null){
				return null;
			}else if(c.getCount() < 1){
				return null;
			}
			
			if(c.getCount() > 1){
				return null;
			}
			
			c.moveToFirst();

			int type = c.getInt(c.getColumnIndex("CM_TY"));
			long id = c.getLong(c.getColumnIndex("CM_TY_ID"));
			String name = c.getString(c.getColumnIndex("CM_TY_NAME"));
			int copyOrMove = c.getInt(c.getColumnIndex("CM_CP_MV"));
			
			switch(type){
			case 1:
				pasteable = new PasteableList();
				break;
			case 2:
				pasteable = new PasteableCategory();
				break;
			case 3:
				pasteable = new PasteableItem();
				break;
			default:
				return null;
			}
			
			pasteable.setCopyOrMove(copyOrMove);
			pasteable.setId(id);
			pasteable.setName(name);
			// The returned object gets this helper's stored context.
			pasteable.setContext(ctx);
		} catch (Exception e) {
			Log.e("uc_cop_mov", "Unable to query for copy move items",e);	
			return null;
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return pasteable;
	}

	/**
	 * Get total number of lists - only those that are active and permitted
	 * @return number of lists
	 */
	public int getTotalNumberOfLists() {
		// Counts lists that are both active and permitted, the same set the sorted list cursor
		// shows.
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_mylists_query", "Unable to query for total number of lists", e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	
	/**
	 * Get total number of items in a list that are active
	 * @return number of items
	 */
	public int getTotalNumberOfItemsInList(String myListsLinkId) {
		// Counts active items of a list, checked or not; 0 on failure.
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "ML_ID = ? and I_STATUS = 1",
					new String[] { String.valueOf(myListsLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for total number of items", e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	
	/**
	 * Get total number of unchecked items in a list that are active
	 * @return number of unchecked items
	 */
	public int getTotalNumberOfUnCheckedItemsInList(String myListsLinkId) {
		// Counts active unchecked items of a list; 0 on failure.
		Cursor c = null;		
		try {
			c = db.query(false, "flfr_list", null, "STATE = 0 and "
					+ "ML_ID = ? and I_STATUS = 1", new String[] { String.valueOf(myListsLinkId) }, null, null,
					null, null);
			if (c == null) {
				return 0;
			}
			return c.getCount();
		} catch (Exception e) {
			Log.e("uc_item_query", "Unable to query for total number of unchecked items ",e);			
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	

	/**
	 * Get the cursor for all categories that match the given parameters and in the current sort order of category
	 * @param myListsLinkId
	 * @return - returns cursor with all the selected categories that are active and in the list given
	 */
	public Cursor getAllCategoriesCursorInSortedOrder(String myListsLinkId){
		// The caller owns the returned cursor and must close it; null comes back only on failure.
		// Title sorts use COLLATE NOCASE so case does not split the order, and any other setting,
		// including -1 for a missing one, orders by C_ORDER.
		Cursor categories = null;
		try{
			switch(getCategorySortType()){
			case 0:
				categories = db.query(false, "flfr_category", null, "ML_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(myListsLinkId) }, null, null,
						"O_TITLE COLLATE NOCASE ASC ", null);
				break;
			case 1:
				categories = db.query(false, "flfr_category", null, "ML_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(myListsLinkId) }, null, null,
						"O_TITLE COLLATE NOCASE DESC ", null);
				break;
			default:
				categories = db.query(false, "flfr_category", null, "ML_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(myListsLinkId) }, null, null,
						"C_ORDER ASC ", null); 
				break;
			}
			
		}catch(Exception e){
			Log.e("uc_cat_query", "Unable to query for all active categories ",e);
			if (categories != null && !categories.isClosed()) {
				categories.close();
				categories = null;
			}
		}
		return categories;
	}

	/**
	 * Get the cursor for all lists that are active and permitted, in the current sort order of lists
	 * @return - returns cursor with all the selected lists
	 */
	public Cursor getAllListsCursorInSortedOrder(){
		// Same pattern as the category cursor, over active, permitted lists ordered by title or by
		// ML_ORDER; the caller closes the cursor.
		Cursor myLists = null;
		try{
			switch(getMyListsSortType()){
			case 0:
				myLists = db.query(false, "flfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
						"O_TITLE COLLATE NOCASE ASC ", null);
				break;
			case 1:
				myLists = db.query(false, "flfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
						"O_TITLE COLLATE NOCASE DESC ", null);
				break;
			default:
				myLists = db.query(false, "flfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
						"ML_ORDER ASC ", null); 
				break;
			}
			
		}catch(Exception e){
			Log.e("uc_cat_query", "Unable to query for all active my lists ",e);
			if (myLists != null && !myLists.isClosed()) {
				myLists.close();
				myLists = null;
			}
		}
		return myLists;
	}
	
	
	/** 
	 * Fetch all my lists
	 * @return cursor over all rows of the my lists table
	 */
	public Cursor getAllListsCursorForSync(){
		// Returns every list row, deleted or hidden ones included, because their status changes
		// still have to be sent. The caller closes the cursor.
		Cursor myListsCursor = null;
		try{
			myListsCursor = db.query(false, "flfr_my_lists", null,null,null,
						null, null, 
						null,null);
		}catch(Exception e){
			Log.e("uc_mylists_query", "Unable to query for all lists ",e);
			if (myListsCursor != null && !myListsCursor.isClosed()) {
				myListsCursor.close();
				myListsCursor = null;
			}
		}
		return myListsCursor;
	}
	
	
	/**
	 * Get all the categories from the category table for the list given that have deltas > given delta
	 * @param sinceDelta
	 * @param myListsLinkId
	 * @return cursor over the matching categories
	 */
	public Cursor getAllCategoriesCursorForSync(long sinceDelta,String myListsLinkId){
		// C_MAX_DELTA holds the highest delta stamped on any column of the row, so "greater than
		// sinceDelta" selects the categories touched since that mark. sinceDelta is a long, so
		// building it into the clause text adds only a number.
		Cursor category = null;
		try{
			category = db.query(false, "flfr_category", null, "ML_ID = ? and C_MAX_DELTA > "+sinceDelta,
					new String[] { String.valueOf(myListsLinkId) }, 
					null, null, 
					null,null);
			
		}catch(Exception e){
			Log.e("uc_cat_query", "Unable to query for all categories ",e);
			if (category != null && !category.isClosed()) {
				category.close();
				category = null;
			}
		}
		return category;
	}
	
	/**
	 * Get all the list items (iList) from the list table for the list given that have deltas > given delta ... used for syncing items
	 * @param sinceDelta
	 * @param myListsLinkId
	 * @return cursor over the matching items
	 */
	public Cursor getAllItemsCursorForSync(long sinceDelta, String myListsLinkId){
		// Item counterpart of the category sync cursor, keyed on I_MAX_DELTA.
		Cursor items = null;
		try{
			items = db.query(false, "flfr_list", null, "ML_ID = ? and I_MAX_DELTA > "+sinceDelta,
					new String[] { String.valueOf(myListsLinkId) }, 
					null, null, 
					null,null);
			
		}catch(Exception e){
			Log.e("uc_item_query", "Unable to query for all items ",e);
			if (items != null && !items.isClosed()) {
				items.close();
				items = null;
			}
		}
		return items;
	}
	
	/**
	 * Share rows of the list whose UL_MAX_DELTA is above the mark, whatever their status.
	 */
	public Cursor getAllUserListsCursorForSync(long sinceDelta, String myListsLinkId){
		Cursor ulCursor = null;
		try{
			ulCursor = db.query(false, "flfr_user_list", null, "ML_ID = ? and UL_MAX_DELTA > "+sinceDelta,
					new String[] { String.valueOf(myListsLinkId) }, 
					null, null, 
					null,null);
			
		}catch(Exception e){
			Log.e("uc_ulist_query", "Unable to query for all User Lists ",e);
			if (ulCursor != null && !ulCursor.isClosed()) {
				ulCursor.close();
				ulCursor = null;
			}
		}
		return ulCursor;
	}
	
	/**
	 * Share rows of the list still in status 1, whatever their delta; isListShared counts them.
	 */
	public Cursor getAllUndeletedUserListsCursorForSync(String myListsLinkId){
		Cursor ulCursor = null;
		try{

			ulCursor = db.query(false, "flfr_user_list", null, "ML_ID = ? and UL_STATUS = 1",
					new String[] { String.valueOf(myListsLinkId) }, 
					null, null, 
					null,null);

		}catch(Exception e){
			Log.e("uc_ulist_query", "Unable to query for all User Lists ",e);
			if (ulCursor != null && !ulCursor.isClosed()) {
				ulCursor.close();
				ulCursor = null;
			}
		}
		return ulCursor;
	}

    /**
     * Returns the active items of a category.
     * Sort type: 0 = title ascending, 1 = title descending, otherwise manual order.
     * Checked behaviour (-1 uses the stored preference): 0 = hide checked items,
     * 1 = checked items last, 2 = checked items first, otherwise no special handling.
     */
    public Cursor getAllItemsCursorInSortedOrder(final String categoryLinkId, int checkedOptionOverride) {
        // The caller owns the returned cursor and must close it. On failure any half-built cursor
        // is closed here and null comes back.
        boolean hasFailed = false;
        Cursor c = null;
        try {
            String[] categoryArgs = new String[]{String.valueOf(categoryLinkId)};
            int sortType = this.getItemSortType();
            // -1 reads the stored setting; any other value bypasses it. getAllItems and the export
            // helpers pass 3, which falls to the default cases, so they see every active item
            // whatever the user chose.
            int checkedLookupBehaviour = checkedOptionOverride==-1?this.getCheckedBehavior():checkedOptionOverride;
            switch (sortType) {
                // In the checked-last cases STATE ASC puts unchecked rows (0) before checked ones
                // (1); the checked-first cases use STATE DESC.
                case 1:
                    switch (checkedLookupBehaviour) {
                        case 0:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and STATE = 0 and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "O_TITLE COLLATE NOCASE DESC ",
                                    null
                            );
                            break;
                        case 1:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE ASC, O_TITLE COLLATE NOCASE DESC ",
                                    null
                            );
                            break;
                        case 2:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE DESC, O_TITLE COLLATE NOCASE DESC ",
                                    null
                            );
                            break;
                        default:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "O_TITLE COLLATE NOCASE DESC ",
                                    null
                            );
                            break;
                    }
                    break;
                case 0:
                    switch (checkedLookupBehaviour) {
                        case 0:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and STATE = 0 and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "O_TITLE COLLATE NOCASE ASC ",
                                    null
                            );
                            break;
                        case 1:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE ASC, O_TITLE COLLATE NOCASE ASC ",
                                    null
                            );
                            break;
                        case 2:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE DESC, O_TITLE COLLATE NOCASE ASC ",
                                    null
                            );
                            break;
                        default:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "O_TITLE COLLATE NOCASE ASC ",
                                    null
                            );
                            break;
                    }
                    break;
                default:
                    switch (checkedLookupBehaviour) {
                        case 0:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and STATE = 0 and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "I_ORDER ASC ",
                                    null
                            );
                            break;
                        case 1:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE ASC, I_ORDER ASC ",
                                    null
                            );
                            break;
                        case 2:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "STATE DESC, I_ORDER ASC ",
                                    null
                            );
                            break;
                        default:
                            c = db.query(
                                    false,
                                    "flfr_list",
                                    null,
                                    "C_ID = ? and I_STATUS = 1",
                                    categoryArgs,
                                    null,
                                    null,
                                    "I_ORDER ASC ",
                                    null
                            );
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for all active items", e);
            hasFailed = true;
        } finally {
            // Only on failure is the cursor closed here; on success it is handed to the caller
            // still open.
            if (hasFailed)
                if (null != c)
                    if (!c.isClosed()) {
                        c.close();
                        c = null;
                    }
        }
        return c;
    }

    /**
     * Looks a list up by row id whatever its status or permit, so deleted and hidden lists are
     * found too. Returns null when none or several match, or on failure.
     */
    public MyList getMyList(final Long id) {
        MyList myList = null;
        Cursor c = null;
        try {

            c = db.query(
                    false,
                    "flfr_my_lists",
                    null,
                    "_id = " + id,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            myList = extractMyListFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for mylist id " + id, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return myList;

    }

    /**
     * Looks a list up by its link id, whatever its status or permit; sync uses this to tell known
     * lists from new ones.
     */
    public MyList getMyList(final String myListsLinkId) {
        MyList myList = null;
        Cursor c = null;
        try {
            c = db.query(
                    false,
                    "flfr_my_lists",
                    null,
                    "ML_ID = ?",
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            myList = extractMyListFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for mylist link id " + myListsLinkId, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return myList;

    }

    /**
     * Looks a category up by C_ID, deleted ones included; sync uses this to decide between update
     * and insert.
     */
    public Category getCategory(final String categoryListLinkId) {
        Category category = null;
        Cursor c = null;
        try {
            c = db.query(
                    false,
                    "flfr_category",
                    null,
                    "C_ID = ?",
                    new String[]{String.valueOf(categoryListLinkId)},
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            category = extractCategoryFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for categoryListLinkId " + categoryListLinkId, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return category;

    }

    /**
     * Looks a category up by row id, deleted ones included.
     */
    public Category getCategory(final Long id) {
        Category category = null;
        Cursor c = null;
        try {
            c = db.query(
                    false,
                    "flfr_category",
                    null,
                    "_id = " + id,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            category = extractCategoryFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for categoryid " + id, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return category;

    }

    /**
     * The share row of one user for one list, whatever its status. addNewUserList relies on
     * finding removed rows so it revives them rather than inserting a second row.
     */
    public UserList getUserList(final String emailId, final String myListsLinkId) {
        UserList userList = null;
        Cursor c = null;
        try {
            c = db.query(
                    false,
                    "flfr_user_list",
                    null,
                    "UL_EMAIL_ID = ?" +
                    " and " +
                    "ML_ID = ?",
                    new String[]{String.valueOf(emailId), String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            userList = extractUserListFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for userlist for email id =" + emailId, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return userList;

    }

    /**
     * Copies the visible lists, in the stored sort order, into a list and closes the cursor. The
     * result is empty, never null, when nothing matches or a query fails.
     */
    public List<MyList> getAllLists() {
        List<MyList> myLists = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllListsCursorInSortedOrder();
            if (null == c || c.getCount() < 1)
                return myLists;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    MyList myList = extractMyListFromCursor(c);
                    myLists.add(myList);
                }

        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for all lists ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return myLists;

    }

    /**
     * Every list row, deleted and hidden ones included, for building the upload.
     */
    public List<MyList> getAllListsForSync() {
        List<MyList> myLists = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllListsCursorForSync();
            if (null == c || c.getCount() < 1)
                return myLists;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    MyList myList = extractMyListFromCursor(c);
                    myLists.add(myList);
                }

        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for all lists ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return myLists;

    }

    /**
     * Categories of the list changed since the given mark, for the upload.
     */
    public List<Category> getAllCategoriesForSync(final long sinceDelta, final String myListsLinkId) {
        List<Category> categories = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllCategoriesCursorForSync(sinceDelta, myListsLinkId);
            if (null == c || c.getCount() < 1)
                return categories;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    Category category = extractCategoryFromCursor(c);
                    categories.add(category);
                }

        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all categories ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return categories;

    }

    /**
     * Items of the list changed since the given mark, for the upload.
     */
    public List<ItemList> getAllItemsForSync(final long sinceDelta, final String myListsLinkId) {
        List<ItemList> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllItemsCursorForSync(sinceDelta, myListsLinkId);
            if (null == c || c.getCount() < 1)
                return items;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    ItemList item = extractListItemFromCursor(c);
                    items.add(item);
                }

        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for all items ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return items;

    }

    /** A list counts as shared when more than one undeleted user list refers to it. */
    public boolean isListShared(final String myListsLinkId) {
        // An owner plus one other active share gives 2, so the list counts as shared; the owner
        // alone gives 1.
        List<UserList> userLists = getAllUnDeletedUserListsForSync(myListsLinkId);
        if (null == userLists || userLists.size() <= 1) return false;
        else return true;
    }

    /**
     * Materialised form of getAllUndeletedUserListsCursorForSync; empty on failure.
     */
    public List<UserList> getAllUnDeletedUserListsForSync(final String myListsLinkId) {
        List<UserList> userLists = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllUndeletedUserListsCursorForSync(myListsLinkId);
            if (null == c || c.getCount() < 1)
                return userLists;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    UserList userList = extractUserListFromCursor(c);
                    userLists.add(userList);
                }

        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all user lists ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return userLists;

    }

    /**
     * Share rows changed since the mark, whatever their status, so removals are sent too.
     */
    public List<UserList> getAllUserListsForSync(final long sinceDelta, final String myListsLinkId) {
        List<UserList> userLists = new ArrayList<>();
        Cursor c = null;
        try {
            c = getAllUserListsCursorForSync(sinceDelta, myListsLinkId);
            if (null == c || c.getCount() < 1)
                return userLists;

            boolean localRowToProcess = false;
            if (c.getCount() > 0)
                for (localRowToProcess = c.moveToFirst(); localRowToProcess; localRowToProcess = c.moveToNext()) {
                    UserList userList = extractUserListFromCursor(c);
                    userLists.add(userList);
                }

        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all user lists ", e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return userLists;

    }

    /**
     * Maps a list row, including its four sync counters: the last delta handed out locally, the
     * delta last sent, the delta the server has confirmed as synced, and the server's own delta
     * last applied here.
     */
    private static MyList extractMyListFromCursor(Cursor c) {
        MyList myList = new MyList();
        myList.setId(c.getLong(c.getColumnIndex("_id")));
        myList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        myList.setOrder(c.getInt(c.getColumnIndex("ML_ORDER")));
        myList.setMaxDelta(c.getLong(c.getColumnIndex("ML_MAX_DELTA")));
        myList.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
        myList.setTitleDelta(c.getLong(c.getColumnIndex("O_TITLE_DELTA")));
        myList.setTitleLmd(c.getLong(c.getColumnIndex("O_TITLE_LMD")));
        myList.setStatus(c.getInt(c.getColumnIndex("O_STATUS")));
        myList.setStatusDelta(c.getLong(c.getColumnIndex("O_STATUS_DELTA")));
        myList.setStatusLmd(c.getLong(c.getColumnIndex("O_STATUS_LMD")));
        myList.setCurrentLatestClientDelta(c.getLong(c.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA")));
        myList.setClientDeltaSentToServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SENT_SERVER")));
        myList.setClientDeltaSyncedWithServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SYNC_SERVER")));
        myList.setServerDeltaAlreadySyncedWithClient(c.getLong(c.getColumnIndex("ML_SERVER_DELTA")));

        return myList;
    }

    /**
     * Maps one share row; every column is read, so the cursor must come from a select-all query on
     * flfr_user_list.
     */
    public static UserList extractUserListFromCursor(Cursor c) {
        UserList userList = new UserList();
        userList.setId(c.getLong(c.getColumnIndex("_id")));
        userList.setEmailId(c.getString(c.getColumnIndex("UL_EMAIL_ID")));
        userList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        userList.setMaxDelta(c.getLong(c.getColumnIndex("UL_MAX_DELTA")));
        userList.setOrder(c.getInt(c.getColumnIndex("UL_ORDER")));
        userList.setOrderDelta(c.getLong(c.getColumnIndex("UL_ORDER_DELTA")));
        userList.setOrderLmd(c.getLong(c.getColumnIndex("UL_ORDER_LMD")));
        userList.setOwnerStatus(c.getInt(c.getColumnIndex("UL_O_STATUS")));
        userList.setOwnerStatusDelta(c.getLong(c.getColumnIndex("UL_O_STATUS_DELTA")));
        userList.setOwnerStatusLmd(c.getLong(c.getColumnIndex("UL_O_STATUS_LMD")));
        userList.setStatus(c.getInt(c.getColumnIndex("UL_STATUS")));
        userList.setStatusDelta(c.getLong(c.getColumnIndex("UL_STATUS_DELTA")));
        userList.setStatusLmd(c.getLong(c.getColumnIndex("UL_STATUS_LMD")));
        userList.setAppId(c.getInt(c.getColumnIndex("UL_APP_ID")));
        userList.setAppIdDelta(c.getLong(c.getColumnIndex("UL_APP_ID_DELTA")));
        userList.setAppIdLmd(c.getLong(c.getColumnIndex("UL_APP_ID_LMD")));

        return userList;
    }


    /**
     * Looks an item up by row id, deleted ones included; null unless exactly one row matches.
     */
    public ItemList getItem(final Long id) {
        ItemList listItem = null;
        Cursor c = null;
        try {

            c = db.query(
                    false,
                    "flfr_list",
                    null,
                    "_id = " + id,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            listItem = extractListItemFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for itemid " + id, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return listItem;

    }

    /**
     * Looks an item up by its guid I_ID, the key sync uses, since row ids differ between devices.
     */
    public ItemList getItem(final String itemGuid) {
        ItemList listItem = null;
        Cursor c = null;
        try {

            c = db.query(
                    false,
                    "flfr_list",
                    null,
                    "I_ID = ?",
                    new String[]{String.valueOf(itemGuid)},
                    null,
                    null,
                    null,
                    null
            );
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            if (c.getCount() > 0) c.moveToFirst();
            listItem = extractListItemFromCursor(c);

        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for itemid " + itemGuid, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return listItem;

    }

    /**
     * Writes the new order twice: to the list row without any delta, because flfr_my_lists has no
     * order delta column, and to the signed-in account's share row with delta and time, which is
     * the copy the upload sends. Sync copies a share order back into ML_ORDER for the account's
     * own row. Returns rows changed across both tables.
     */
    private int editMyListsOrderWithoutTransaction(final String myListsLinkId, final int newOrder, final long delta) {
        int numRowsUpdated = 0;
        ContentValues values = new ContentValues();
        values.put("ML_ORDER", newOrder);
        numRowsUpdated += db.update(
                "flfr_my_lists",
                values,
                "ML_ID = ?",
                new String[]{String.valueOf(myListsLinkId)}
        );

        String currentUser = getUsername();
        long lmd = GeneralUtility.getCurrentTime();
        values.clear();
        values.put("UL_MAX_DELTA", delta);
        values.put("UL_ORDER", newOrder);
        values.put("UL_ORDER_DELTA", delta);
        values.put("UL_ORDER_LMD", lmd);
        numRowsUpdated += db.update(
                "flfr_user_list",
                values,
                "ML_ID = ?" +
                " and " +
                "UL_EMAIL_ID = ?",
                new String[]{String.valueOf(myListsLinkId), String.valueOf(currentUser)}
        );
        return numRowsUpdated;
    }

    /**
     * Renames a category by row id, stamping title delta, time and max delta; the counter is
     * stored only when the row was found. A missing category lands in the catch block and rolls
     * back.
     */
    public void editCategory(final Long id, final String title) {
        String myListsLinkId = "";
        long currentLatestClientDelta;
        long lmd;
        int numRowsUpdated = 0;
        db.beginTransaction();
        try {
            Category category = getCategory(id);
            myListsLinkId = category.getMyListsLinkId();
            currentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            currentLatestClientDelta++;

            ContentValues values = new ContentValues();
            lmd = GeneralUtility.getCurrentTime();
            values.clear();
            values.put("O_TITLE", title);
            values.put("O_TITLE_DELTA", currentLatestClientDelta);
            values.put("O_TITLE_LMD", lmd);
            values.put("C_MAX_DELTA", currentLatestClientDelta);
            numRowsUpdated += db.update(
                    "flfr_category",
                    values,
                    "_id = " + id,
                    null
            );

            if(numRowsUpdated > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, currentLatestClientDelta);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Unable to update category with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets a category's order with the given delta and the current time; the caller stores the
     * counter.
     */
    private int editCategoryOrderWithoutTransaction(final Long id, final int newOrder, final long delta) {
        int numRowsUpdated = 0;
        ContentValues values = new ContentValues();
        long lmd = GeneralUtility.getCurrentTime();
        values.put("C_ORDER", newOrder);
        values.put("C_ORDER_DELTA", delta);
        values.put("C_ORDER_LMD", lmd);
        values.put("C_MAX_DELTA", delta);

        numRowsUpdated += db.update(
                "flfr_category",
                values,
                "_id = " + id,
                null
        );
        return numRowsUpdated;
    }

    /**
     * Writes and stamps every editable field, whether or not its value changed, so all five fields
     * go out on the next upload. The counter moves only when the row was found.
     */
    public void editItem(final Long id, final String title, final String notes, final float quantity, final float measurementAmount, final String measurementUnit) {
        String myListsLinkId = "";
        long currentLatestClientDelta;
        long lmd;
        int numRowsUpdated = 0;
        db.beginTransaction();
        try {
            ItemList listItem = getItem(id);
            myListsLinkId = listItem.getMyListsLinkId();
            currentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            currentLatestClientDelta++;

            ContentValues values = new ContentValues();
            lmd = GeneralUtility.getCurrentTime();
            values.clear();
            values.put("O_TITLE", title);
            values.put("O_TITLE_DELTA", currentLatestClientDelta);
            values.put("O_TITLE_LMD", lmd);
            values.put("I_NOTES", notes);
            values.put("I_NOTES_DELTA", currentLatestClientDelta);
            values.put("I_NOTES_LMD", lmd);
            values.put("I_QTY", quantity);
            values.put("I_QTY_DELTA", currentLatestClientDelta);
            values.put("I_QTY_LMD", lmd);
            values.put("I_MSR_A", measurementAmount);
            values.put("I_MSR_A_DELTA", currentLatestClientDelta);
            values.put("I_MSR_A_LMD", lmd);
            values.put("I_MSR_U", measurementUnit);
            values.put("I_MSR_U_DELTA", currentLatestClientDelta);
            values.put("I_MSR_U_LMD", lmd);
            values.put("I_MAX_DELTA", currentLatestClientDelta);
            numRowsUpdated += db.update(
                    "flfr_list",
                    values,
                    "_id = " + id,
                    null
            );

            if(numRowsUpdated > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, currentLatestClientDelta);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Unable to update item with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets an item's order with the given delta and the current time; the caller stores the
     * counter.
     */
    private int editItemOrderWithoutTransaction(Long id, int order, long newDelta)
    {
        long lmd = GeneralUtility.getCurrentTime();

        ContentValues values = new ContentValues();
        values.put("I_ORDER", order);
        values.put("I_ORDER_DELTA", newDelta);
        values.put("I_ORDER_LMD", lmd);
        values.put("I_MAX_DELTA", newDelta);

        int numOfRowsUpdated = db.update("flfr_list", values, "_id = " + id, null);

        return numOfRowsUpdated;
    }

    /**
     * Highest C_ORDER in the list, counting deleted categories, so a new category always gets an
     * order above any a deleted one held. An empty list returns 0, so the first category gets 1.
     */
    private int getMaxCategoryOrder(String myListsLinkId)
    {
        int maxOrder = 0;
        Cursor cursor = null;

        try
        {
            cursor = db.query(false, "flfr_category", null,
                    "ML_ID = ?", new String[] { myListsLinkId }, null, null,
                    "C_ORDER DESC ", "1");

            if (cursor == null || cursor.getCount() < 1)
            {
                return maxOrder;
            }

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }

            maxOrder = cursor.getInt(cursor.getColumnIndex("C_ORDER"));
        }
        catch (Exception e)
        {
            //Log em and carry on.
            Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return maxOrder;
    }

    /**
     * Returns 0 when the list row is missing or the query fails, so a caller would then stamp
     * delta 1. Write paths add 1 to this value and store the sum afterwards.
     */
    private long getCurrentLatestClientDelta(String myListsLinkId)
    {
        long currentLatestDelta = 0;
        Cursor cursor = null;

        try
        {
            cursor = db.query(false, "flfr_my_lists", null,
                    "ML_ID = ?", new String[] { myListsLinkId }, null, null, null, null);

            if (cursor == null || cursor.getCount() < 1)
            {
                return currentLatestDelta;
            }

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }

            currentLatestDelta = cursor.getLong(cursor.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA"));
        }
        catch (Exception e)
        {
            //Log em and carry on.
            Log.e("uc_mylists_query", "Unable to query for current latest client delta ", e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return currentLatestDelta;
    }

    /**
     * Delegates to the open helper's reader of the "u" setting; null when it is missing or
     * duplicated.
     */
    public String getUsername()
    {
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Reads the "p" setting as stored; null unless exactly one row exists.
     */
    public String getCloudPassword()
    {
        String password = null;
        Cursor cursor = null;

        try
        {
            cursor = db.query(false, "flfr_settings", null,
                    "SE_KEY = 'p'", null, null, null, null, null);

            if (cursor == null || cursor.getCount() > 1 || cursor.getCount() < 1)
            {
                return null;
            }

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }

            password = cursor.getString(cursor.getColumnIndex("SE_VALUE"));
        }
        catch (Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for cloud password ", e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return password;
    }

    /**
     * Builds the upload payload: one entry per list row, deleted and hidden ones included,
     * carrying only columns whose delta exceeds that list's synced mark. As a side effect it
     * writes to each list: with nothing pending the synced mark jumps to the current counter,
     * otherwise the counter is recorded as sent. With counter 12 and synced mark 9, columns
     * stamped 10 to 12 are included and 12 is stored as sent.
     */
    public String getSyncableContent()
    {
        SyncDto syncDto = new SyncDto();
        List<ListDto> myListDtos = new ArrayList<>();
        syncDto.setMyLists(myListDtos);

        List<MyList> myLists = getAllListsForSync();
        for (MyList myList : myLists)
        {
            ListDto listDto = new ListDto();
            myListDtos.add(listDto);

            listDto.setListGuid(myList.getMyListsLinkId());
            // Sent on every entry, even unchanged ones, so the server knows which of its own
            // deltas this device already holds.
            listDto.setClientsServerDeltaBeforeSync(myList.getServerDeltaAlreadySyncedWithClient() + "");

            boolean isChangesAvailable = false;
            /* Compare currentLatestClientDelta with clientDeltaSyncedWithServer. If current latest client delta is greater
             * then the client has updates pending that have not yet been synced to the server
             */
            if (myList.getCurrentLatestClientDelta() > myList.getClientDeltaSyncedWithServer())
            {
                long clientDeltaSyncedWithServer = myList.getClientDeltaSyncedWithServer();
                /* If maxDelta is greater than clientDeltaSyncedWithServer then there is definitely MyList data change
                 * that is ready to be synced to the server. If maxDelta is NOT greater then clientDeltaSyncedWithServer then
                 * there could still be a change in a category or an item or a user list record which is yet to be
                 * synced to server - in any case, those are checked below.
                 */
                if (myList.getMaxDelta() > clientDeltaSyncedWithServer)
                {
                    // Only title and status of the list row are compared; order travels on the
                    // share rows and permit is never sent.
                    if (myList.getTitleDelta() > clientDeltaSyncedWithServer)
                    {
                        //Title is changed
                        isChangesAvailable = true;
                        listDto.setTitle(myList.getTitle());
                        listDto.setTitleLmd(myList.getTitleLmd() + "");
                    }
                    if (myList.getStatusDelta() > clientDeltaSyncedWithServer)
                    {
                        //status is changed
                        isChangesAvailable = true;
                        listDto.setStatus(myList.getStatus() + "");
                        listDto.setStatusLmd(myList.getStatusLmd() + "");
                    }
                }

                // Category, item and share changes are gathered whether or not the list row itself
                // changed.
                List<CategoryDto> categoryDtos = getSyncableCategoryUpdates(clientDeltaSyncedWithServer, myList.getMyListsLinkId());
                if (categoryDtos != null && categoryDtos.size() > 0)
                {
                    //Categories have changed
                    isChangesAvailable = true;
                    listDto.setCategories(categoryDtos);
                }

                List<ItemDto> itemDtos = getSyncableItemUpdates(clientDeltaSyncedWithServer, myList.getMyListsLinkId());
                if (itemDtos != null && itemDtos.size() > 0)
                {
                    //Items have changed
                    isChangesAvailable = true;
                    listDto.setItems(itemDtos);
                }

                List<UserListDto> userListDtos = getSyncableUserListUpdates(clientDeltaSyncedWithServer, myList.getMyListsLinkId());
                if (userListDtos != null && userListDtos.size() > 0)
                {
                    //User lists have changed
                    isChangesAvailable = true;
                    listDto.setUserLists(userListDtos);
                }
            }

            if (!isChangesAvailable)
            {
                /* Since there are no changes to be reflected in server list, sync the latest client delta
                 * with server anyway.
                 */
                updateClientDeltaSyncedWithServer(myList.getMyListsLinkId(), myList.getCurrentLatestClientDelta());
            }
            else
            {
                // Sent alongside the changes so the server can report back which client delta it
                // has taken in.
                listDto.setClientsClientDeltaSentToServer(myList.getCurrentLatestClientDelta() + "");
                //Write currentLatestClientDelta into clientDeltaSentToServer
                updateClientDeltaSentToServer(myList.getMyListsLinkId(), myList.getCurrentLatestClientDelta());
            }
        }

        // The writes above are not wrapped in a transaction, so each mark update is committed as
        // it is made.
        return syncDto.toJson();
    }

    /**
     * Each category fetched becomes an entry with its guid, and only fields whose own delta is
     * past the mark get values. For the list link only the time is sent, because the list guid is
     * already on the enclosing entry.
     */
    private List<CategoryDto> getSyncableCategoryUpdates(long clientDeltaSyncedWithServer, String myListsLinkId)
    {
        List<CategoryDto> categoryDtos = new ArrayList<>();

        List<Category> categories = getAllCategoriesForSync(clientDeltaSyncedWithServer, myListsLinkId);
        for (Category category : categories)
        {
            CategoryDto categoryDto = new CategoryDto();
            categoryDto.setCategoryGuid(category.getListLinkId());

            if (category.getMyListsLinkIdDelta() > clientDeltaSyncedWithServer)
            {
                categoryDto.setListGuidLmd(category.getMyListsLinkIdLmd() + "");
            }

            if (category.getTitleDelta() > clientDeltaSyncedWithServer)
            {
                categoryDto.setTitle(category.getTitle());
                categoryDto.setTitleLmd(category.getTitleLmd() + "");
            }

            if (category.getOrderDelta() > clientDeltaSyncedWithServer)
            {
                categoryDto.setSortOrder(category.getOrder() + "");
                categoryDto.setSortOrderLmd(category.getOrderLmd() + "");
            }

            if (category.getStatusDelta() > clientDeltaSyncedWithServer)
            {
                categoryDto.setStatus(category.getStatus() + "");
                categoryDto.setStatusLmd(category.getStatusLmd() + "");
            }

            categoryDtos.add(categoryDto);
        }

        return categoryDtos;
    }

    /**
     * Same pattern for items. Category guid and time are sent together because an item can move to
     * another category, and each of the ten fields is checked against the mark separately.
     */
    private List<ItemDto> getSyncableItemUpdates(long clientDeltaSyncedWithServer, String myListsLinkId)
    {
        List<ItemDto> itemDtos = new ArrayList<>();

        List<ItemList> items = getAllItemsForSync(clientDeltaSyncedWithServer, myListsLinkId);
        for (ItemList item : items)
        {
            ItemDto itemDto = new ItemDto();
            itemDto.setItemGuid(item.getItemId());

            if (item.getCategoryLinkIdDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setCategoryGuid(item.getCategoryLinkId());
                itemDto.setCategoryGuidLmd(item.getCategoryLinkIdLmd() + "");
            }

            if (item.getMyListsLinkIdDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setListGuidLmd(item.getMyListsLinkIdLmd() + "");
            }

            if (item.getTitleDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setTitle(item.getTitle());
                itemDto.setTitleLmd(item.getTitleLmd() + "");
            }

            if (item.getOrderDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setSortOrder(item.getOrder() + "");
                itemDto.setSortOrderLmd(item.getOrderLmd() + "");
            }

            if (item.getNotesDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setNotes(item.getNotes());
                itemDto.setNotesLmd(item.getNotesLmd() + "");
            }

            if (item.getStateDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setState(item.getState() + "");
                itemDto.setStateLmd(item.getStateLmd() + "");
            }

            if (item.getQuantityDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setQuantity(item.getQuantity() + "");
                itemDto.setQuantityLmd(item.getQuantityLmd() + "");
            }

            if (item.getMeasurementAmountDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setMeasurementAmount(item.getMeasurementAmount() + "");
                itemDto.setMeasurementAmountLmd(item.getMeasurementAmountLmd() + "");
            }

            if (item.getMeasurementUnitDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setMeasurementUnit(item.getMeasurementUnit());
                itemDto.setMeasurementUnitLmd(item.getMeasurementUnitLmd() + "");
            }

            if (item.getStatusDelta() > clientDeltaSyncedWithServer)
            {
                itemDto.setStatus(item.getStatus() + "");
                itemDto.setStatusLmd(item.getStatusLmd() + "");
            }

            itemDtos.add(itemDto);
        }

        return itemDtos;
    }

    /**
     * Share entries are keyed by email id, with the same per-field delta check as categories and
     * items.
     */
    private List<UserListDto> getSyncableUserListUpdates(long clientDeltaSyncedWithServer, String myListsLinkId)
    {
        List<UserListDto> userListDtos = new ArrayList<>();

        List<UserList> userLists = getAllUserListsForSync(clientDeltaSyncedWithServer, myListsLinkId);
        for (UserList userList : userLists)
        {
            UserListDto userListDto = new UserListDto();
            userListDto.setEmailId(userList.getEmailId());

            if (userList.getOrderDelta() > clientDeltaSyncedWithServer)
            {
                userListDto.setSortOrder(userList.getOrder() + "");
                userListDto.setSortOrderLmd(userList.getOrderLmd() + "");
            }

            if (userList.getOwnerStatusDelta() > clientDeltaSyncedWithServer)
            {
                userListDto.setOwnerStatus(userList.getOwnerStatus() + "");
                userListDto.setOwnerStatusLmd(userList.getOwnerStatusLmd() + "");
            }

            if (userList.getStatusDelta() > clientDeltaSyncedWithServer)
            {
                userListDto.setStatus(userList.getStatus() + "");
                userListDto.setStatusLmd(userList.getStatusLmd() + "");
            }

            if (userList.getAppIdDelta() > clientDeltaSyncedWithServer)
            {
                userListDto.setAppId(userList.getAppId() + "");
                userListDto.setAppIdLmd(userList.getAppIdLmd() + "");
            }

            userListDtos.add(userListDto);
        }

        return userListDtos;
    }

    //Returns a sync status. If everything went in sync, then it will be the success status (55)
    public int applyCloudSyncChanges(String syncableContent)
    {
        // Parses the server's reply and applies each list entry in its own transaction, folding
        // per-list statuses into one result with getConsolidatedSyncStatus. A list the server
        // flagged with a status other than 55 is still applied. A failure while applying one list
        // records 57 for it without stopping the others.
        SyncDto syncDto = new SyncDto();
        syncDto.fromJson(syncableContent);

        //First, check if syncStatus for the whole upload content is Success
        int syncStatus = Integer.parseInt(syncDto.getSyncStatus());

        if (syncStatus != 55)
        {
            //Not successful as a whole: return the status as it is
            return syncStatus;
        }

        List<ListDto> myLists = syncDto.getMyLists();
        if (myLists != null)
        {
            for (ListDto myList : myLists)
            {
                int localSyncStatus = Integer.parseInt(myList.getSyncStatus());
                if (localSyncStatus != 55)
                {
                    // Folding starts from 55 for the first list, so its own status becomes the
                    // running result.
                    syncStatus = getConsolidatedSyncStatus(syncStatus, localSyncStatus);
                }
                try
                {
                    updateServerSyncUpdates(myList);
                }
                catch (Exception e)
                {
                    //Failure while applying the server updates locally
                    localSyncStatus = 57;
                    syncStatus = getConsolidatedSyncStatus(syncStatus, localSyncStatus);
                }
            }
        }

        return syncStatus;
    }

    /*
        Applies a server snapshot of a list to the local tables: the list itself,
        its categories, its items and its user lists. A column is only overwritten
        when the server's last-modified date for it is newer than the local one.
    */
    private void updateServerSyncUpdates(ListDto ldto) throws Exception
    {
        // A null entry is ignored.
        if(ldto == null) return;

        // One transaction per list: a parse error or failed write in any part undoes the list, its
        // categories, items and shares together, and the rethrow below lets applyCloudSyncChanges
        // record the failure.
        db.beginTransaction();
        try
        {
            long clientDeltaForSync;
            String myListsLinkId = ldto.getListGuid();
            MyList myList = getMyList(myListsLinkId);
            if(myList != null)
            {
                // clientDeltaForSync is the delta stamped on every column taken from the server.
                // It starts as the stored synced mark and is replaced by the mark the server
                // returns, so server values sit at the synced mark and are not uploaded again:
                // with 12 returned, a newer server title gets O_TITLE_DELTA 12, and the next
                // upload's "greater than 12" test skips it.
                clientDeltaForSync = myList.getClientDeltaSyncedWithServer();

                ContentValues myListOldValues = new ContentValues();

                if(GeneralUtility.isValid(ldto.getClientDeltaSyncedWithServer()))
                {
                    clientDeltaForSync = Long.parseLong(ldto.getClientDeltaSyncedWithServer());
                    // Only values that differ are added, so an entry with nothing new leaves the
                    // update empty and skips it.
                    if(myList.getClientDeltaSyncedWithServer() != clientDeltaForSync)
                    {
                        myListOldValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaForSync);
                    }
                }
                if(GeneralUtility.isValid(ldto.getServerDeltaAfterSync()))
                {
                    long sdv = Long.parseLong(ldto.getServerDeltaAfterSync());
                    if(myList.getServerDeltaAlreadySyncedWithClient() != sdv)
                    {
                        myListOldValues.put("ML_SERVER_DELTA", sdv);
                    }
                }
                boolean shouldIUpdateMaxDelta = false;
                if(GeneralUtility.isValid(ldto.getTitleLmd()))
                {
                    long titleLmd = Long.parseLong(ldto.getTitleLmd());
                    // Strictly newer wins; on equal times the local value stays.
                    if(myList.getTitleLmd() < titleLmd)
                    {
                        shouldIUpdateMaxDelta = true;
                        myListOldValues.put("O_TITLE", ldto.getTitle());
                        myListOldValues.put("O_TITLE_DELTA", clientDeltaForSync);
                        myListOldValues.put("O_TITLE_LMD", titleLmd);
                    }
                }
                if(GeneralUtility.isValid(ldto.getStatusLmd()))
                {
                    long statusLmd = Long.parseLong(ldto.getStatusLmd());
                    if(myList.getStatusLmd() < statusLmd)
                    {
                        shouldIUpdateMaxDelta = true;
                        myListOldValues.put("O_STATUS", Integer.parseInt(ldto.getStatus()));
                        myListOldValues.put("O_STATUS_DELTA", clientDeltaForSync);
                        myListOldValues.put("O_STATUS_LMD", statusLmd);
                    }
                }
                if(shouldIUpdateMaxDelta)
                {
                    // Max delta is only raised, never lowered, so a local change stamped higher is
                    // still found by the next upload.
                    if(myList.getMaxDelta() < clientDeltaForSync)
                    {
                        myListOldValues.put("ML_MAX_DELTA", clientDeltaForSync);
                    }
                }

                // ContentValues are only applied when something was collected, since an empty
                // update is not attempted.
                if(myListOldValues.size() > 0)
                {
                    db.update("flfr_my_lists", myListOldValues, "ML_ID = ?", new String[]{myListsLinkId});
                }
            }
            else
            {
                /*Insert the new list from the server*/
                clientDeltaForSync = 1L;
                // A list first seen from the server starts with every counter at 1, as a new local
                // list does, and its server values are stamped with 1, so the list counts as
                // already synced.
                ContentValues myListNewValues = new ContentValues();
                myListNewValues.put("ML_ID", myListsLinkId);
                myListNewValues.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaForSync);
                myListNewValues.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaForSync);
                myListNewValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaForSync);
                if(GeneralUtility.isValid(ldto.getServerDeltaAfterSync()))
                {
                    myListNewValues.put("ML_SERVER_DELTA", Long.parseLong(ldto.getServerDeltaAfterSync()));
                }
                myListNewValues.put("ML_MAX_DELTA", clientDeltaForSync);
                if(GeneralUtility.isValid(ldto.getTitleLmd()))
                {
                    myListNewValues.put("O_TITLE", ldto.getTitle());
                    myListNewValues.put("O_TITLE_DELTA", clientDeltaForSync);
                    myListNewValues.put("O_TITLE_LMD", Long.parseLong(ldto.getTitleLmd()));
                }
                if(GeneralUtility.isValid(ldto.getStatusLmd()))
                {
                    myListNewValues.put("O_STATUS", Integer.parseInt(ldto.getStatus()));
                    myListNewValues.put("O_STATUS_DELTA", clientDeltaForSync);
                    myListNewValues.put("O_STATUS_LMD", Long.parseLong(ldto.getStatusLmd()));
                }
                // New server lists start at order 1 and visible; a share row for this account
                // later in the same entry may overwrite ML_ORDER and ML_PERMIT.
                myListNewValues.put("ML_ORDER",1);
                myListNewValues.put("ML_PERMIT",1);
                /* Prep complete */
                db.insert("flfr_my_lists", null,myListNewValues);
            }

            // Categories are matched by guid; unknown ones are inserted, known ones updated field
            // by field on newer times.
            List<CategoryDto> catDtos = ldto.getCategories();
            if(catDtos != null)
            {
                for(CategoryDto catDto: catDtos)
                {
                    String categoryListLinkId = catDto.getCategoryGuid();
                    Category category = getCategory(categoryListLinkId);
                    if(category == null)
                    {
                        //New Row from server
                        ContentValues categoryValues = new ContentValues();
                        categoryValues.put("C_ID", categoryListLinkId);
                        // A new category is tied to this entry's list, not to a list id taken from
                        // the server.
                        if(GeneralUtility.isValid(catDto.getListGuidLmd()))
                        {
                            categoryValues.put("ML_ID", myListsLinkId);
                            categoryValues.put("ML_ID_DELTA", clientDeltaForSync);
                            categoryValues.put("ML_ID_LMD", Long.parseLong(catDto.getListGuidLmd()));
                        }
                        categoryValues.put("C_MAX_DELTA", clientDeltaForSync);
                        if(GeneralUtility.isValid(catDto.getTitleLmd()))
                        {
                            categoryValues.put("O_TITLE", catDto.getTitle());
                            categoryValues.put("O_TITLE_DELTA", clientDeltaForSync);
                            categoryValues.put("O_TITLE_LMD", Long.parseLong(catDto.getTitleLmd()));
                        }
                        if(GeneralUtility.isValid(catDto.getStatusLmd()))
                        {
                            categoryValues.put("O_STATUS", Integer.parseInt(catDto.getStatus()));
                            categoryValues.put("O_STATUS_DELTA", clientDeltaForSync);
                            categoryValues.put("O_STATUS_LMD", Long.parseLong(catDto.getStatusLmd()));
                        }
                        if(GeneralUtility.isValid(catDto.getSortOrderLmd()))
                        {
                            categoryValues.put("C_ORDER", Integer.parseInt(catDto.getSortOrder()));
                            categoryValues.put("C_ORDER_DELTA", clientDeltaForSync);
                            categoryValues.put("C_ORDER_LMD", catDto.getSortOrderLmd());
                        }
                        // Rows created from server data get the same creator tag as rows added
                        // locally.
                        categoryValues.put("CREATED_BY", "_guest");
                        db.insert("flfr_category", null,categoryValues);
                    }
                    else
                    {
                        ContentValues categoryValues = new ContentValues();

                        //Check listGuid update
                        if(GeneralUtility.isValid(catDto.getListGuidLmd()))
                        {
                            long listGuidLmd = Long.parseLong(catDto.getListGuidLmd());
                            // Category membership of a list is a synced field with its own time,
                            // so a category can move between lists on sync.
                            if(category.getMyListsLinkIdLmd() < listGuidLmd)
                            {
                                categoryValues.put("ML_ID", myListsLinkId);
                                categoryValues.put("ML_ID_DELTA", clientDeltaForSync);
                                categoryValues.put("ML_ID_LMD", listGuidLmd);
                            }
                        }
                        //Check title update
                        if(GeneralUtility.isValid(catDto.getTitleLmd()))
                        {
                            long titleLmd = Long.parseLong(catDto.getTitleLmd());
                            if(category.getTitleLmd() < titleLmd)
                            {
                                categoryValues.put("O_TITLE", catDto.getTitle());
                                categoryValues.put("O_TITLE_DELTA", clientDeltaForSync);
                                categoryValues.put("O_TITLE_LMD", titleLmd);
                            }
                        }
                        //Check category status update
                        if(GeneralUtility.isValid(catDto.getStatusLmd()))
                        {
                            long statusLmd = Long.parseLong(catDto.getStatusLmd());
                            if(category.getStatusLmd() < statusLmd)
                            {
                                categoryValues.put("O_STATUS", Integer.parseInt(catDto.getStatus()));
                                categoryValues.put("O_STATUS_DELTA", clientDeltaForSync);
                                categoryValues.put("O_STATUS_LMD", statusLmd);
                            }
                        }
                        //Check category order update
                        if(GeneralUtility.isValid(catDto.getSortOrderLmd()))
                        {
                            long orderLmd = Long.parseLong(catDto.getSortOrderLmd());
                            if(category.getOrderLmd() < orderLmd)
                            {
                                categoryValues.put("C_ORDER", Integer.parseInt(catDto.getSortOrder()));
                                categoryValues.put("C_ORDER_DELTA", clientDeltaForSync);
                                categoryValues.put("C_ORDER_LMD", orderLmd);
                            }
                        }
                        // Max delta is added only alongside real field changes and only upward.
                        if(categoryValues.size() > 0)
                        {
                            if(category.getMaxDelta() < clientDeltaForSync)
                            {
                                categoryValues.put("C_MAX_DELTA", clientDeltaForSync);
                            }
                        }
                        // The first size check only adds to a non-empty set, so this one is true
                        // exactly when fields changed.
                        if(categoryValues.size() > 0)
                        {
                            db.update("flfr_category", categoryValues, "C_ID = ?", new String[]{categoryListLinkId});
                        }
                    }
                }
            }

            List<ItemDto> itemDtos = ldto.getItems();
            if(itemDtos != null)
            {
                for(ItemDto itemDto: itemDtos)
                {
                    String itemGuid = itemDto.getItemGuid();
                    // Items are matched by guid I_ID, since row ids differ between devices.
                    ItemList item = getItem(itemGuid);
                    if(item == null)
                    {
                        //New Row from server
                        ContentValues itemValues = new ContentValues();
                        itemValues.put("I_ID", itemDto.getItemGuid());
                        if(GeneralUtility.isValid(itemDto.getCategoryGuidLmd()))
                        {
                            itemValues.put("C_ID", itemDto.getCategoryGuid());
                            itemValues.put("C_ID_DELTA", clientDeltaForSync);
                            itemValues.put("C_ID_LMD",Long.parseLong(itemDto.getCategoryGuidLmd()));
                        }
                        // Every new item carries the synced mark as its max delta, so the next
                        // upload does not send it back.
                        itemValues.put("I_MAX_DELTA", clientDeltaForSync);
                        if(GeneralUtility.isValid(itemDto.getListGuidLmd()))
                        {
                            itemValues.put("ML_ID", myListsLinkId);
                            itemValues.put("ML_ID_DELTA", clientDeltaForSync);
                            itemValues.put("ML_ID_LMD", Long.parseLong(itemDto.getListGuidLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getTitleLmd()))
                        {
                            itemValues.put("O_TITLE", itemDto.getTitle());
                            itemValues.put("O_TITLE_DELTA", clientDeltaForSync);
                            itemValues.put("O_TITLE_LMD", Long.parseLong(itemDto.getTitleLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getSortOrderLmd()))
                        {
                            itemValues.put("I_ORDER", Integer.parseInt(itemDto.getSortOrder()));
                            itemValues.put("I_ORDER_DELTA", clientDeltaForSync);
                            itemValues.put("I_ORDER_LMD", Long.parseLong(itemDto.getSortOrderLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getNotesLmd()))
                        {
                            itemValues.put("I_NOTES", itemDto.getNotes());
                            itemValues.put("I_NOTES_DELTA", clientDeltaForSync);
                            itemValues.put("I_NOTES_LMD", Long.parseLong(itemDto.getNotesLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getStateLmd()))
                        {
                            itemValues.put("STATE", Integer.parseInt(itemDto.getState()));
                            itemValues.put("STATE_DELTA", clientDeltaForSync);
                            itemValues.put("STATE_LMD", Long.parseLong(itemDto.getStateLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getQuantityLmd()))
                        {
                            itemValues.put("I_QTY", Float.parseFloat(itemDto.getQuantity()));
                            itemValues.put("I_QTY_DELTA", clientDeltaForSync);
                            itemValues.put("I_QTY_LMD", Long.parseLong(itemDto.getQuantityLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getMeasurementAmountLmd()))
                        {
                            itemValues.put("I_MSR_A", Float.parseFloat(itemDto.getMeasurementAmount()));
                            itemValues.put("I_MSR_A_DELTA", clientDeltaForSync);
                            itemValues.put("I_MSR_A_LMD", Long.parseLong(itemDto.getMeasurementAmountLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getMeasurementUnitLmd()))
                        {
                            itemValues.put("I_MSR_U", itemDto.getMeasurementUnit());
                            itemValues.put("I_MSR_U_DELTA", clientDeltaForSync);
                            itemValues.put("I_MSR_U_LMD", Long.parseLong(itemDto.getMeasurementUnitLmd()));
                        }
                        if(GeneralUtility.isValid(itemDto.getStatusLmd()))
                        {
                            itemValues.put("I_STATUS", Integer.parseInt(itemDto.getStatus()));
                            itemValues.put("I_STATUS_DELTA", clientDeltaForSync);
                            itemValues.put("I_STATUS_LMD", Long.parseLong(itemDto.getStatusLmd()));
                        }
                        itemValues.put("CREATED_BY", "_guest");
                        db.insert("flfr_list", null,itemValues);
                    }
                    else
                    {
                        //Item exists in the local DB. So check for updates
                        ContentValues itemValues = new ContentValues();

                        if(GeneralUtility.isValid(itemDto.getCategoryGuidLmd()))
                        {
                            long categoryLmd = Long.parseLong(itemDto.getCategoryGuidLmd());
                            // Category membership is a synced field of its own, so an item can
                            // move to another category on sync.
                            if(item.getCategoryLinkIdLmd() < categoryLmd)
                            {
                                itemValues.put("C_ID", itemDto.getCategoryGuid());
                                itemValues.put("C_ID_DELTA", clientDeltaForSync);
                                itemValues.put("C_ID_LMD", categoryLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getListGuidLmd()))
                        {
                            long mylistsLmd = Long.parseLong(itemDto.getListGuidLmd());
                            if(item.getMyListsLinkIdLmd() < mylistsLmd)
                            {
                                itemValues.put("ML_ID", myListsLinkId);
                                itemValues.put("ML_ID_DELTA", clientDeltaForSync);
                                itemValues.put("ML_ID_LMD", mylistsLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getTitleLmd()))
                        {
                            long titleLmd = Long.parseLong(itemDto.getTitleLmd());
                            if(item.getTitleLmd() < titleLmd)
                            {
                                itemValues.put("O_TITLE", itemDto.getTitle());
                                itemValues.put("O_TITLE_DELTA", clientDeltaForSync);
                                itemValues.put("O_TITLE_LMD", titleLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getSortOrderLmd()))
                        {
                            long orderLmd = Long.parseLong(itemDto.getSortOrderLmd());
                            if(item.getOrderLmd() < orderLmd)
                            {
                                itemValues.put("I_ORDER", Integer.parseInt(itemDto.getSortOrder()));
                                itemValues.put("I_ORDER_DELTA", clientDeltaForSync);
                                itemValues.put("I_ORDER_LMD", orderLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getNotesLmd()))
                        {
                            long notesLmd = Long.parseLong(itemDto.getNotesLmd());
                            if(item.getNotesLmd() < notesLmd)
                            {
                                itemValues.put("I_NOTES", itemDto.getNotes());
                                itemValues.put("I_NOTES_DELTA", clientDeltaForSync);
                                itemValues.put("I_NOTES_LMD", notesLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getStateLmd()))
                        {
                            long stateLmd = Long.parseLong(itemDto.getStateLmd());
                            if(item.getStateLmd() < stateLmd)
                            {
                                itemValues.put("STATE", Integer.parseInt(itemDto.getState()));
                                itemValues.put("STATE_DELTA", clientDeltaForSync);
                                itemValues.put("STATE_LMD", stateLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getQuantityLmd()))
                        {
                            long qtyLmd = Long.parseLong(itemDto.getQuantityLmd());
                            if(item.getQuantityLmd() < qtyLmd)
                            {
                                itemValues.put("I_QTY", Float.parseFloat(itemDto.getQuantity()));
                                itemValues.put("I_QTY_DELTA", clientDeltaForSync);
                                itemValues.put("I_QTY_LMD", qtyLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getMeasurementAmountLmd()))
                        {
                            long msrAmtLmd = Long.parseLong(itemDto.getMeasurementAmountLmd());
                            if(item.getMeasurementAmountLmd() < msrAmtLmd)
                            {
                                itemValues.put("I_MSR_A", Float.parseFloat(itemDto.getMeasurementAmount()));
                                itemValues.put("I_MSR_A_DELTA", clientDeltaForSync);
                                itemValues.put("I_MSR_A_LMD", msrAmtLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getMeasurementUnitLmd()))
                        {
                            long msrUnitLmd = Long.parseLong(itemDto.getMeasurementUnitLmd());
                            if(item.getMeasurementUnitLmd() < msrUnitLmd)
                            {
                                itemValues.put("I_MSR_U", itemDto.getMeasurementUnit());
                                itemValues.put("I_MSR_U_DELTA", clientDeltaForSync);
                                itemValues.put("I_MSR_U_LMD", msrUnitLmd);
                            }
                        }
                        if(GeneralUtility.isValid(itemDto.getStatusLmd()))
                        {
                            long statusLmd = Long.parseLong(itemDto.getStatusLmd());
                            if(item.getStatusLmd() < statusLmd)
                            {
                                itemValues.put("I_STATUS", Integer.parseInt(itemDto.getStatus()));
                                itemValues.put("I_STATUS_DELTA", clientDeltaForSync);
                                itemValues.put("I_STATUS_LMD", statusLmd);
                            }
                        }
                        // Same two-step check as for categories: max delta is raised only
                        // alongside field changes.
                        if(itemValues.size() > 0)
                        {
                            if(item.getMaxDelta() < clientDeltaForSync)
                            {
                                itemValues.put("I_MAX_DELTA",clientDeltaForSync);
                            }
                        }
                        if(itemValues.size() > 0)
                        {
                            db.update("flfr_list", itemValues, "I_ID = ?", new String[]{itemGuid});
                        }

                    }
                }
            }


            // Share rows may name users not yet stored here; they are inserted with the server's
            // values.
            List<UserListDto> userListDtos = ldto.getUserLists();
            if(userListDtos != null)
            {
                /* The users might include some users not currently present in the user list table.
                   We need to insert new rows for such users with values from server
                */
                for(UserListDto userListDto: userListDtos)
                {
                    String emailId = userListDto.getEmailId();
                    UserList userList = getUserList(emailId,myListsLinkId);
                    // Read once per share so each comparison uses the account name as it stands.
                    String accountEmailId = getUsername();
                    //Check if server status is 2 i.e. deleted for me
                    int serverStatus = 1;
                    // A share with no status from the server is treated as active.
                    if(GeneralUtility.isValid(userListDto.getStatus())) serverStatus = Integer.parseInt(userListDto.getStatus());
                    // Status 2 on the signed-in account's own entry means the server has dropped
                    // this account from the list, so the local copy is purged. The purge variant
                    // that opens no transaction is used because one is already open here, so the
                    // purge commits or rolls back with everything else. The remaining users are
                    // skipped too, as their list is gone.
                    if(serverStatus == 2 && emailId.equals(accountEmailId))
                    {
                        //Call the method to purge the list locally
                        purgeMyListsWithoutTransaction(myListsLinkId);
                        //Stop here if I have been thrown out by the server
                        break;
                    }
                    // Existing share: each field is overwritten only when the server's time is
                    // newer.
                    if(userList != null)
                    {
                        ContentValues userListValues = new ContentValues();
                        //Check sort order update
                        if(GeneralUtility.isValid(userListDto.getSortOrderLmd()))
                        {
                            long sortOrderLmd = Long.parseLong(userListDto.getSortOrderLmd());
                            if(userList.getOrderLmd() < sortOrderLmd)
                            {
                                userListValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
                                userListValues.put("UL_ORDER_DELTA", clientDeltaForSync);
                                userListValues.put("UL_ORDER_LMD", sortOrderLmd);
                                // If the updated user list belongs to the logged in account,
                                // the change is mirrored on the local list as well
                                if(emailId.equals(accountEmailId))
                                {
                                    ContentValues myListValues = new ContentValues();
                                    myListValues.put("ML_ORDER",Integer.parseInt(userListDto.getSortOrder()));
                                    db.update("flfr_my_lists",myListValues,"ML_ID = ?", new String[]{myListsLinkId});
                                }
                            }
                        }
                        //Check owner status update
                        if(GeneralUtility.isValid(userListDto.getOwnerStatusLmd()))
                        {
                            long ownerStatusLmd = Long.parseLong(userListDto.getOwnerStatusLmd());
                            if(userList.getOwnerStatusLmd() < ownerStatusLmd)
                            {
                                userListValues.put("UL_O_STATUS",Integer.parseInt(userListDto.getOwnerStatus()));
                                userListValues.put("UL_O_STATUS_DELTA",clientDeltaForSync);
                                userListValues.put("UL_O_STATUS_LMD", ownerStatusLmd);
                            }
                        }
                        //Check user status update
                        if(GeneralUtility.isValid(userListDto.getStatusLmd()))
                        {
                            long statusLmd = Long.parseLong(userListDto.getStatusLmd());
                            if(userList.getStatusLmd() < statusLmd)
                            {
                                int ustatus = Integer.parseInt(userListDto.getStatus());
                                userListValues.put("UL_STATUS", ustatus);
                                userListValues.put("UL_STATUS_DELTA", clientDeltaForSync);
                                userListValues.put("UL_STATUS_LMD", statusLmd);
                                // If the updated user list belongs to the logged in account,
                                // the change is mirrored on the local list as well
                                if(emailId.equals(accountEmailId))
                                {
                                    ContentValues myListValues = new ContentValues();
                                    if(ustatus == 1) myListValues.put("ML_PERMIT",1);
                                    else if(ustatus == 2) myListValues.put("ML_PERMIT",2);
                                    db.update("flfr_my_lists",myListValues,"ML_ID = ?", new String[]{myListsLinkId});
                                }

                            }
                        }
                        if(GeneralUtility.isValid(userListDto.getAppIdLmd()))
                        {
                            long appIdLmd = Long.parseLong(userListDto.getAppIdLmd());
                            if(userList.getAppIdLmd() < appIdLmd)
                            {
                                userListValues.put("UL_APP_ID",Integer.parseInt(userListDto.getAppId()));
                                userListValues.put("UL_APP_ID_DELTA",clientDeltaForSync);
                                userListValues.put("UL_APP_ID_LMD", appIdLmd);
                            }
                        }
                        if(userListValues.size() > 0)
                        {
                            if(userList.getMaxDelta() < clientDeltaForSync)
                            {
                                userListValues.put("UL_MAX_DELTA", clientDeltaForSync);
                            }
                        }
                        if(userListValues.size() > 0)
                        {

                            // Keyed by list and email together, matching how getUserList found the
                            // row.
                            db.update("flfr_user_list", userListValues, "ML_ID = ? and UL_EMAIL_ID = ?",
                                                                         new String[]{myListsLinkId, emailId});
                        }
                    }
                    else
                    {
                        // A share new to this device is inserted with every field the server sent,
                        // each stamped with the synced mark.
                        ContentValues userListValues = new ContentValues();
                        userListValues.put("UL_EMAIL_ID",emailId);
                        userListValues.put("ML_ID",myListsLinkId);
                        userListValues.put("UL_MAX_DELTA",clientDeltaForSync);
                        if(GeneralUtility.isValid(userListDto.getSortOrderLmd()))
                        {
                            userListValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
                            userListValues.put("UL_ORDER_DELTA", clientDeltaForSync);
                            userListValues.put("UL_ORDER_LMD", Long.parseLong(userListDto.getSortOrderLmd()));
                            // The account's own share order is copied onto the list row, since
                            // ML_ORDER is what the list readers sort by.
                            if(emailId.equals(accountEmailId))
                            {
                                ContentValues myListValues = new ContentValues();
                                myListValues.put("ML_ORDER",Integer.parseInt(userListDto.getSortOrder()));
                                db.update("flfr_my_lists",myListValues,"ML_ID = ?", new String[]{myListsLinkId});
                            }
                        }
                        if(GeneralUtility.isValid(userListDto.getOwnerStatusLmd()))
                        {
                            userListValues.put("UL_O_STATUS",Integer.parseInt(userListDto.getOwnerStatus()));
                            userListValues.put("UL_O_STATUS_DELTA",clientDeltaForSync);
                            userListValues.put("UL_O_STATUS_LMD",Long.parseLong(userListDto.getOwnerStatusLmd()));
                        }
                        if(GeneralUtility.isValid(userListDto.getStatusLmd()))
                        {
                            int ustatus = Integer.parseInt(userListDto.getStatus());
                            userListValues.put("UL_STATUS", ustatus);
                            userListValues.put("UL_STATUS_DELTA",clientDeltaForSync);
                            userListValues.put("UL_STATUS_LMD", Long.parseLong(userListDto.getStatusLmd()));
                            if(emailId.equals(accountEmailId))
                            {
                                ContentValues myListValues = new ContentValues();
                                if(ustatus == 1) myListValues.put("ML_PERMIT",1);
                                else if(ustatus == 2) myListValues.put("ML_PERMIT",2);
                                db.update("flfr_my_lists",myListValues,"ML_ID = ?", new String[]{myListsLinkId});
                            }
                        }
                        if(GeneralUtility.isValid(userListDto.getAppIdLmd()))
                        {
                            userListValues.put("UL_APP_ID",Integer.parseInt(userListDto.getAppId()));
                            userListValues.put("UL_APP_ID_DELTA",clientDeltaForSync);
                            userListValues.put("UL_APP_ID_LMD", Long.parseLong(userListDto.getAppIdLmd()));
                        }
                        // New share rows go in after their list-row side effects, still inside the
                        // same transaction.
                        db.insert("flfr_user_list",null,userListValues);
                    }
                }
            }


            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("uc_syncupdate","Exception while trying to update client tables after sync ",e);
            throw e;
        }
        finally
        {
            db.endTransaction();
        }
    }

	// An earlier status of 52, or of 51 against anything but 52, is kept unless the current status is 58
	private static int getConsolidatedSyncStatus(int previousSyncStatus, int currentSyncStatus) {
		// Starting from the current status means any pair outside those rules, or two equal
		// values, yields the current one: 55 then 57 gives 57, 51 then 57 gives 51, 51 then 52
		// gives 52, and 52 then 58 gives 58.
		int resultSyncStatus = currentSyncStatus;
		if (previousSyncStatus != currentSyncStatus) {
			if (currentSyncStatus == 58) {
				resultSyncStatus = currentSyncStatus;
			} else if (previousSyncStatus == 52) {
				resultSyncStatus = previousSyncStatus;
			} else if (previousSyncStatus == 51) {
				if (currentSyncStatus != 52) {
					resultSyncStatus = previousSyncStatus;
				}
			}
		}
		return resultSyncStatus;
	}
	
	/**
	 * Returns the "slu" setting. Null comes back when it is missing, duplicated (more than one row
	 * skips the branch and reaches the final return) or on failure.
	 */
	public String getCloudServerLoginUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'slu'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for username ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the "scu" setting, with the same null cases as the other server address readers.
	 */
	public String getCloudServerCreateAccountUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'scu'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for username ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the "sfu" setting; null when missing, duplicated or on failure.
	 */
	public String getCloudServerForgotPasswordUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'sfu'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for username ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}

	
	/**
	 * Returns the "scp" setting; null when missing, duplicated or on failure.
	 */
	public String getCloudServerChangePasswordUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'scp'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for username ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the "ssu" setting; null when missing, duplicated or on failure.
	 */
	public String getCloudServerSyncUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'ssu'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for username ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}
	/**
	 * Returns the "tsu" setting; null when missing, duplicated or on failure.
	 */
	public String getCloudServerTimeCheckUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'tsu'", null, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("SE_VALUE"));
			}
		} catch (Exception e) {
			Log.e("uc_settings_query", "Unable to query for time check url ", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Highest I_ORDER in a category, counting deleted items, so a new item is placed after all of
	 * them. An empty category returns 0, so the first item gets 1.
	 */
	private int getMaxListItemOrder(String categoryLinkId) {
		Cursor c = null;
		String orderBy = "I_ORDER DESC ";
		String limit = "1";
		try {
			c = db.query(false, "flfr_list", null, "C_ID = ?", new String[] { String.valueOf(categoryLinkId) }, null, null, orderBy, limit);
			if (c != null) {
				if (c.getCount() < 1) {
					return 0;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getInt(c.getColumnIndex("I_ORDER"));
			}
		} catch (Exception e) {
			Log.e("uc_cat_query", "Unable to query for maximum category order ",
					e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Adds a category at the end of the list under a new list delta and returns its generated
	 * C_ID; the counter is stored unconditionally.
	 */
	public String addNewCategory(String myListsLinkId, String categoryTitle) {
		String categoryId = null;
		db.beginTransaction();
		try {
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;

			categoryId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, categoryTitle, incrementedLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_cat_update", "Unable to add new category ", e);
		} finally {
			db.endTransaction();
		}
		return categoryId;
	}
	
	/**
	 * Quick add: no notes or unit, and quantity and amount set to the undefined marker, the same
	 * value as the column defaults.
	 */
	public void addNewItem(String itemTitle, String categoryLinkId, String myListsLinkId) {
		db.beginTransaction();
		try {
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;

			// undefined quantity or measurement amount is -1.999999E06f
			addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, null, -1.999999E06f, -1.999999E06f, null, incrementedLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Unable to add new item with category id =" + categoryLinkId, e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Shares the list with an email under one new delta: an existing share row, in any status, is
	 * revived, otherwise a new non-owner row is inserted.
	 */
	public void addNewUserList(String emailId, String myListsLinkId) {
		db.beginTransaction();
		try {
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;
			UserList existingUserList = getUserList(emailId, myListsLinkId);
			if (existingUserList != null) {
				resurrectUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, incrementedLatestClientDelta);
			} else {
				addNewUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, incrementedLatestClientDelta);
			}
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_ulist_query", "Unable to add new user list with emailid =" + emailId+" and mylistslinkId ="+myListsLinkId, e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts an item at the end of the category, then moves it up one swap at a time until it
	 * holds the order the following item had, which places it right after afterThisItem. With
	 * orders 1, 2, 3 and afterThisItem at 1, the new item gets 4, swaps to 3, then to 2 and stops.
	 * The insert and every swap share one delta.
	 */
	public Long addNewItemAfterThis (Long afterThisItemId, String itemTitle, String categoryLinkId, String myListsLinkId, String notes, float quantity, float msrAmount, String msrUnit) {
		db.beginTransaction();
		Long itemId = null;
		try {
			ItemList afterThisItem = getItem(afterThisItemId);
			if (afterThisItem == null) {
				// Returns null with an empty transaction rolled back.
				return null;
			}
			
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;
			itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, quantity, msrAmount, msrUnit, incrementedLatestClientDelta);
			
			ItemList newItem = getItem(itemId);
			
			int afterThisItemOrder = afterThisItem.getOrder();
			int newItemOrder = newItem.getOrder();
			// Looked up before any swap, so nextItemOrder stays the target position while the loop
			// runs.
			ItemList nextItem = getNextItemList(afterThisItemOrder, categoryLinkId);
			int nextItemOrder = nextItem.getOrder();
			while (true) {
				// A -1 from moveUpItemListWithoutTransaction, when no swap is possible, ends the
				// loop.
				if (newItemOrder != nextItemOrder && newItemOrder > 0) {
					newItemOrder = moveUpItemListWithoutTransaction(newItem.getId(), incrementedLatestClientDelta);
				} else {
					break;
				}
			}
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
			// The insert was rolled back, so its id is not returned.
			itemId = null;
		} finally {
			db.endTransaction();
		}
		return itemId;
	}
	
	/**
	 * Inserts an item at the end, then moves it up until it takes beforeThisItem's order, pushing
	 * that item and everything after it down one. With orders 1, 2, 3 and beforeThisItem at 2, the
	 * new item goes 4, 3, 2 and the old item 2 ends at 3.
	 */
	public Long addNewItemBeforeThis (Long beforeThisItemId, String itemTitle, String categoryLinkId, String myListsLinkId, String notes, float quantity, float msrAmount, String msrUnit) {
		db.beginTransaction();
		Long itemId = null;
		try {
			ItemList beforeThisItem = getItem(beforeThisItemId);
			if (beforeThisItem == null) {
				return null;
			}
			
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;
			itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, quantity, msrAmount, msrUnit, incrementedLatestClientDelta);
			
			ItemList newItem = getItem(itemId);
			
			int beforeThisItemOrder = beforeThisItem.getOrder();
			int newItemOrder = newItem.getOrder();
			while (true) {
				// A -1 from moveUpItemListWithoutTransaction also ends the loop, so it cannot spin
				// when no swap is possible.
				if (newItemOrder != beforeThisItemOrder && newItemOrder > 0) {
					newItemOrder = moveUpItemListWithoutTransaction(newItem.getId(), incrementedLatestClientDelta);
				} else {
					break;
				}
			}
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
		} finally {
			db.endTransaction();
		}
		return itemId;
	}
	
	/**
	 * Returns the new row id, or -1 when the transaction fails; -1 is also what db.insert returns
	 * when SQLite rejects the row.
	 */
	public long addNewItem(String itemTitle, String categoryId, String myListsLinkId, String itemNotes, float quantity, float measurementAmount, String measurementUnit) {
		long id = -1;
		db.beginTransaction();
		try {
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;

			id = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryId, myListsLinkId, 
					itemNotes, quantity, measurementAmount, measurementUnit, incrementedLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Unable to add new item with category id =" + categoryId, e);
		} finally {
			db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Every column is stamped with the same delta and time, so the whole category goes out on the
	 * next upload. The caller holds the transaction and stores the counter.
	 */
	public String addNewCategoryWithExceptionWithoutTransaction(String myListsLinkId, String categoryTitle, long clientDelta) {
		
		int maxOrder = getMaxCategoryOrder(myListsLinkId);
		int newCategoryOrder = maxOrder + 1;

		long currentTime = GeneralUtility.getCurrentTime();
		
		ContentValues values = new ContentValues();
		values.put("C_MAX_DELTA", clientDelta);
		values.put("O_TITLE", categoryTitle);
		values.put("O_TITLE_DELTA", clientDelta);
		values.put("O_TITLE_LMD", currentTime);
		values.put("O_STATUS", 1);
		values.put("O_STATUS_DELTA", clientDelta);
		values.put("O_STATUS_LMD", currentTime);
		values.put("C_ORDER", newCategoryOrder);
		values.put("C_ORDER_DELTA", clientDelta);
		values.put("C_ORDER_LMD", currentTime);
		// C_ID is a fresh UUID, which the upload also uses as the category guid.
		String id = GeneralUtility.getUUID();
		values.put("C_ID", id);
		values.put("ML_ID", myListsLinkId);
		values.put("ML_ID_DELTA", clientDelta);
		values.put("ML_ID_LMD", currentTime);
		values.put("CREATED_BY", "_guest");
		
		db.insert("flfr_category", null,
				values);
		
		return id;
	}
	
	/**
	 * New shares are non-owner rows (owner status 2) that start active at order 1, and UL_APP_ID
	 * takes the same value written for lists created here. The caller holds the transaction.
	 */
	public void addNewUserListWithExceptionWithoutTransaction(String emailId, String myListsLinkId, 
			long clientDelta) {
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("UL_EMAIL_ID", emailId);
		values.put("ML_ID", myListsLinkId);
		values.put("UL_MAX_DELTA", clientDelta);
		
		values.put("UL_APP_ID", 46);
		values.put("UL_APP_ID_DELTA", clientDelta);
		values.put("UL_APP_ID_LMD", currentTime);

		values.put("UL_ORDER", 1);
		values.put("UL_ORDER_DELTA", clientDelta);
		values.put("UL_ORDER_LMD", currentTime);

		values.put("UL_O_STATUS", 2);
		values.put("UL_O_STATUS_DELTA", clientDelta);
		values.put("UL_O_STATUS_LMD", currentTime);

		values.put("UL_STATUS", 1);
		values.put("UL_STATUS_DELTA", clientDelta);
		values.put("UL_STATUS_LMD", currentTime);
		
		db.insert("flfr_user_list", null, values);
	}
	
	/**
	 * Only the status fields and max delta change; order, owner status and app id keep their old
	 * values and deltas.
	 */
	public void resurrectUserListWithExceptionWithoutTransaction(String emailId, String myListsLinkId, 
			long clientDelta) {
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("UL_MAX_DELTA", clientDelta);
		values.put("UL_STATUS", 1);
		values.put("UL_STATUS_DELTA", clientDelta);
		values.put("UL_STATUS_LMD", currentTime);
		
		db.update("flfr_user_list", values, "ML_ID = ? and UL_EMAIL_ID = ?",
				new String[] { String.valueOf(myListsLinkId), String.valueOf(emailId) });
	}
	
	/**
	 * New items are active, unchecked and appended after the category's highest order, with every
	 * field stamped. Returns the row id from db.insert, or -1 when SQLite rejects the row.
	 */
	public long addNewItemWithExceptionWithoutTransaction (String title, String categoryLinkId, String myListsLinkId, String notes, 
			float quantity, float measurementAmount, String measurementUnit, long incrementedLatestClientDelta) {
		int maxOrder = getMaxListItemOrder(categoryLinkId);
		int newItemOrder = maxOrder + 1;

		long currentTime = GeneralUtility.getCurrentTime();
		
		ContentValues values = new ContentValues();
		values.put("I_MAX_DELTA", incrementedLatestClientDelta);
		
		values.put("C_ID", categoryLinkId);
		values.put("C_ID_DELTA", incrementedLatestClientDelta);
		values.put("C_ID_LMD", currentTime);
		
		values.put("ML_ID", myListsLinkId);
		values.put("ML_ID_DELTA", incrementedLatestClientDelta);
		values.put("ML_ID_LMD", currentTime);
		
		values.put("I_ID", GeneralUtility.getUUID());
		
		values.put("CREATED_BY", "_guest");
		
		values.put("O_TITLE", title);
		values.put("O_TITLE_DELTA", incrementedLatestClientDelta);
		values.put("O_TITLE_LMD", currentTime);
		
		values.put("STATE", 0);
		values.put("STATE_DELTA", incrementedLatestClientDelta);
		values.put("STATE_LMD", currentTime);
		
		values.put("I_ORDER", newItemOrder);
		values.put("I_ORDER_DELTA", incrementedLatestClientDelta);
		values.put("I_ORDER_LMD", currentTime);
		
		//fields not usually set when quick adding (when adding item without swiping categories):
		values.put("I_NOTES", notes);
		values.put("I_NOTES_DELTA", incrementedLatestClientDelta);
		values.put("I_NOTES_LMD", currentTime);
		
		values.put("I_QTY", quantity);
		values.put("I_QTY_DELTA", incrementedLatestClientDelta);
		values.put("I_QTY_LMD", currentTime);
		
		values.put("I_MSR_A", measurementAmount);
		values.put("I_MSR_A_DELTA", incrementedLatestClientDelta);
		values.put("I_MSR_A_LMD", currentTime);
		
		values.put("I_MSR_U", measurementUnit);
		values.put("I_MSR_U_DELTA", incrementedLatestClientDelta);
		values.put("I_MSR_U_LMD", currentTime);
		
		values.put("I_STATUS", 1);
		values.put("I_STATUS_DELTA", incrementedLatestClientDelta);
		values.put("I_STATUS_LMD", currentTime);
		long insertResult = db.insert("flfr_list", null,
				values);
		return insertResult;
	}
	
	/**
	 * Title of the list with this link id, whatever its status; null unless exactly one row
	 * matches.
	 */
	public String getListName(String myListsLinkId) {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_my_lists", null,
					"ML_ID = ?",
					new String[] { String.valueOf(myListsLinkId) }, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("O_TITLE"));
			}
		} catch (Exception e) {
			Log.e("uc_mylists_query", "Unable to query for list LINK ID =" + myListsLinkId, e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}
	
	public String getMyListsLinkId (String listName) {
		Cursor c = null;
		try {
			// Only active, permitted lists match, ignoring case as isListNameExists does. Two such
			// lists with the same title give null rather than either id.
			c = db.query(false, "flfr_my_lists", null,
					"O_TITLE = ? COLLATE NOCASE and O_STATUS = 1 and ML_PERMIT = 1",
					new String[] { String.valueOf(listName) }, null, null, null, null);
			if (c != null && c.getCount() <= 1) {
				if (c.getCount()<1) {
					return null;
				}
				if (c.getCount() > 0) {
					c.moveToFirst();
				}
				return c.getString(c.getColumnIndex("ML_ID"));
			}
		} catch (Exception e) {
			Log.e("uc_mylists_query", "Unable to query for list name =" + listName, e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return null;
	}

	//This method takes care of creating a copy paste record with object type as list and also writes the name to the copymove table.
	public boolean copyOrMoveList(Long listId, int copyOrMove){
		// The table is cleared first so the clipboard holds at most one entry, the state
		// getPasteable requires. The title is stored with the entry so it can be shown without
		// another lookup.
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the list.
			MyList myList = getMyList(listId);
			if(myList == null){
				return success;
			}
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", myList.getTitle());
			values.put("CM_TY", 1);
			values.put("CM_TY_ID", listId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}
	
	//This method takes care of creating a copy paste record with object type as category and writes the name to the copymove table.
	public boolean copyOrMoveCategory(Long categoryId, int copyOrMove){
		// Same as copyOrMoveList with type 2 and the category's row id.
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the category.
			Category category = getCategory(categoryId);
			if(category == null){
				return success;
			}
			String categoryTitle = category.getTitle();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", categoryTitle);
			values.put("CM_TY", 2);
			values.put("CM_TY_ID", categoryId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}		
	
	//This method takes care of creating a copy paste record with object type as item and also writes the name to the copymove table.
	public boolean copyOrMoveItem(Long itemId, int copyOrMove){
		// Same as copyOrMoveList with type 3 and the item's row id.
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the item.
			ItemList item = getItem(itemId);
			if(item == null){
				return success;
			}
			String itemTitle = item.getTitle();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", itemTitle);
			values.put("CM_TY", 3);
			values.put("CM_TY_ID", itemId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}
	
	//This method duplicates a list and takes appropriate action with updating sort order. It calls pasteListIntoList with copyOrMove set to 1.
	public boolean duplicateList(Long listIdToDuplicate){
		// Runs as an outer transaction around pasteListIntoList and moveUpMyList, which open
		// nested ones on the same connection. With SQLite nested transactions on Android, their
		// work commits only when this outer one does, and an inner one ending without success
		// rolls the whole set back.
		db.beginTransaction();
		try{
			//First, get the list object from id list (step 1).
			MyList fromDuplicateList = getMyList(listIdToDuplicate);
			if(fromDuplicateList == null){
				return false;
			}
			//Next, get the list name (step 2) and then make a name for the new list with the added suffix of "Copy".
			//Then keep appending " Copy" until the list name does not exist (step 3).
			String currentNameOfList = fromDuplicateList.getTitle();
			String newNameOfList = currentNameOfList + " Copy";
			// Appends " Copy" until no visible list has the name, ignoring case: if "Food Copy"
			// exists the new list is "Food Copy Copy".
			while(isListNameExists(newNameOfList)){
				newNameOfList = newNameOfList + " Copy";
			}
			//Now create a new empty list with that new name (step 4).
			String toMyListsLinkId = createNewEmptyListWithException(newNameOfList);
			//Now get the list object again.
			MyList toMyList = getMyList(toMyListsLinkId);
			//Finally paste everything into the list with copyOrMove set to 1 (step 5).
			boolean pasteSuccess = pasteListIntoList(listIdToDuplicate, toMyList.getId(), 1);
			if(!pasteSuccess){
				return pasteSuccess;
			}
			//Get the order of both lists.
			int fromMyListOrder = fromDuplicateList.getOrder();
			// The new list was created at the highest order plus one, so it starts last.
			int toMyListOrder = toMyList.getOrder();

			//Now set loop to adjust the list's order. Get the next list order and then move up until the orders are the same (step 6).
			//Stop once they are equal or the order is no longer greater than 0.
			MyList nextMyList = getNextMyList(fromMyListOrder);
			// The copy is moved up until it holds the order of the list that followed the
			// original, which places it right after the original.
			int nextMyListOrder = nextMyList.getOrder();
			// moveUpMyList returns -1 when it cannot move, which ends the loop.
			while(toMyListOrder != nextMyListOrder && toMyListOrder > 0){
				toMyListOrder = moveUpMyList(toMyList.getId());
			}
			//If there is no error, everything is ok. Hence, we return true (step 7).
			db.setTransactionSuccessful();
			return true;
		}
		catch(Exception e){
			Log.e("uc_mylists_query", "Exception while trying to duplicate list = ", e);
			return false;
		}
		finally{
			db.endTransaction();
		}
	}
	
	//This method duplicates a category and takes appropriate action with updating sort order. It calls pasteCategoryIntoCategory with copyOrMove set to 1.
	public boolean duplicateCategory(Long categoryIdToDuplicate){
		// Same pattern as duplicateList for a category, with the nested transactions of
		// addNewCategory, pasteCategoryIntoCategory and moveUpCategory committing only with this
		// one.
		db.beginTransaction();
		try{
			//First, get the category object from id list (step 1).
			Category fromCategory = getCategory(categoryIdToDuplicate);
			if(fromCategory == null){
				return false;
			}
			//Next, we need to get the list linkId that this category comes from first. Store that reference.
			String fromCategoryMyListsLinkId = fromCategory.getMyListsLinkId();
			//Now, get the category name (step 2) and then make a name for the new category with the added suffix of "Copy".
			String currentNameOfCategory = fromCategory.getTitle();
			// Unlike duplicateList the name is not checked against existing titles, so two
			// categories can share "X Copy".
			String newNameOfCategory = currentNameOfCategory + " Copy";
			//Now create a new empty category with that new name (step 3).
			String toCategoryLinkId = addNewCategory(fromCategoryMyListsLinkId, newNameOfCategory);
			//Now get the category object again.
			Category toCategory = getCategory(toCategoryLinkId);
			//Finally paste everything into the category with copyOrMove set to 1 (step 4).
			boolean pasteSuccess = pasteCategoryIntoCategory(categoryIdToDuplicate, toCategory.getId(), 1);
			if(!pasteSuccess){
				return pasteSuccess;
			}
			//Get the order of both categories.
			int fromCategoryOrder = fromCategory.getOrder();
			int toCategoryOrder = toCategory.getOrder();
		
			//Now set loop to adjust the category's order. Get the next category order and then move up until the orders are the same (step 5).
			//Stop once they are equal or the order is no longer greater than 0.
			Category nextCategory = getNextCategory(fromCategoryMyListsLinkId, fromCategoryOrder);
			int nextCategoryOrder = nextCategory.getOrder();
			// moveUpCategory returns -1 when it cannot move, which ends the loop.
			while(toCategoryOrder != nextCategoryOrder && toCategoryOrder > 0){
				toCategoryOrder = moveUpCategory(toCategory.getId());
			}
			//If there is no error, everything is ok. Hence, we return true (step 6).
			db.setTransactionSuccessful();
			return true;
		}
		catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to duplicate category = ", e);
			return false;
		}
		finally{
			db.endTransaction();
		}
	}
	
	/**
	 * True when a stored personal password passes GeneralUtility.isValid.
	 */
	public boolean isPasswordSet(){
		boolean isPasswordSet = GeneralUtility.isValid(getPersonalPassword());
		return isPasswordSet;
	}
	
	public boolean isAppBetaExpired(){
		//First get the beta value of when the application should expire versus the current time
		String beta = getBetaValue();
		//If there is no beta value yet or the beta value does not have a long value, we just pass through.
		//Otherwise, if there is a value compare it to the current time. If the current time has reached the beta value, the app is expired
		//and the beta value is moved to the current time plus two days.
		if(GeneralUtility.isValid(beta)){
			// A value that is not a number throws inside this try and is treated as not expired.
			try{
				long betaLong = Long.valueOf(beta);
				long currentTimeLong = Calendar.getInstance().getTimeInMillis();
				if(currentTimeLong >= betaLong){
					long futureTime = currentTimeLong + 172800000L;
					updateBetaValue(futureTime);
					return true;
				}
			}
			catch(Exception e){
				//Do nothing here.
			}
		}
		return false;
	}
	
	/**
	 * Compares GeneralUtility.getCurrentTime against the stored last check and interval. A last
	 * check of -1, as seeded, means a check is due; with last check 1000 and interval 500, a
	 * current value of 1400 gives false and 1500 gives true.
	 */
	public boolean isItTimeToCheckTime(){
		long lastCheckTimeInterval = getLastTimeCheck();
		if(lastCheckTimeInterval != -1){
			long currentTimeIntervalInSeconds = GeneralUtility.getCurrentTime();
			long intervalDifference = getTimeCheckInterval();
			if(currentTimeIntervalInSeconds - lastCheckTimeInterval < intervalDifference){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the stored value as text, or null when missing, duplicated or on failure.
	 */
	public String getBetaValue(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'beta'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return null;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return null;
			}
			String betaValue = c.getString(c.getColumnIndex("SE_VALUE"));
			return betaValue;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for beta value", e);
			return null;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	/**
	 * -1 when missing, duplicated or on failure, the same value the seed stores for a check that
	 * never ran.
	 */
	public long getLastTimeCheck(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'l_ts'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return -1;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return -1;
			}
			long lastCheckTimeInterval = c.getLong(c.getColumnIndex("SE_VALUE"));
			return lastCheckTimeInterval;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for last time check value", e);
			return -1;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	/**
	 * -1 when missing, duplicated or on failure; isItTimeToCheckTime then finds any non-negative
	 * difference not below it, so a check is due.
	 */
	public long getTimeCheckInterval(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'ts_i'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return -1;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return -1;
			}
			long intervalDifference = c.getLong(c.getColumnIndex("SE_VALUE"));
			return intervalDifference;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for time check interval", e);
			return -1;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	/**
	 * Deletes every row under the purchase key, so duplicates go as well.
	 */
	public void clearGoogleIAPPurchaseRecord(){
		try{
			db.delete("flfr_settings", "SE_KEY = 'com.solsavio.funeralhelperfrgoog.google.unlt'", null);
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to clear password", e);
		}
	}
	
	/**
	 * Clearing before inserting keeps the purchase key to a single row, the state
	 * populateGoogleIAPPurchaseStatus needs to read it.
	 */
	public void insertGoogleIAPPurchaseRecord(String purchaseRecord){
		try{
			//First clear any and all purchase records.
			clearGoogleIAPPurchaseRecord();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("SE_KEY", "com.solsavio.funeralhelperfrgoog.google.unlt");
			values.put("SE_VALUE", purchaseRecord);
			db.insert("flfr_settings", null, values);
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to insert Google IAP purchase", e);
		}
	}
	
	/**
	 * Sets the shared Constants.GOOGLE_IAP_STATUS: 3 by default, 1 when exactly one non-empty
	 * purchase row exists, 4 on failure.
	 */
	public void populateGoogleIAPPurchaseStatus(){
		Cursor c = null;
		try{
			// Set before the query so every early return leaves 3.
			Constants.GOOGLE_IAP_STATUS = 3;
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'com.solsavio.funeralhelperfrgoog.google.unlt'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return;
			}
			String crt = c.getString(c.getColumnIndex("SE_VALUE"));
			if(GeneralUtility.isValid(crt)){
				Constants.GOOGLE_IAP_STATUS = 1;
			}
			else{
				//An empty purchase record is removed.
				clearGoogleIAPPurchaseRecord();
			}
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for Google IAP Status = ", e);
			Constants.GOOGLE_IAP_STATUS = 4;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}

	/**
	 * Returns the stored "p_p" value, which authorizeUser compares with GeneralUtility.md5 of a
	 * typed password.
	 */
	public String getPersonalPassword(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'p_p'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return null;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return null;
			}
			String hashedPassword = c.getString(c.getColumnIndex("SE_VALUE"));
			return hashedPassword;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for password = ", e);
			return null;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	/**
	 * Builds plain text for sharing: the title, a blank line, then each active category in sort
	 * order followed by its active items. Each item line is indented three spaces with "[x]" or "[
	 * ]"; an optional quantity and measurement line and an optional notes line follow, indented
	 * seven spaces. A failure part way returns the text built so far.
	 */
	public String getAllCategoriesAndItemsForSharing(Context ctx, String myListsLinkId, String title){
		Cursor c = null;
		Cursor d = null;
		StringBuilder strb = new StringBuilder();
		strb.append(title);
		strb.append("\n");
		strb.append("\n");
		try{
			//First get all the categories in this list in sorted order.
			c = getAllCategoriesCursorInSortedOrder(myListsLinkId);
			//If there are actual categories, iterate through them. For each one add a string to the string builder.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while(!c.isAfterLast()){
					//First add the title of this category.
					String categoryTitle = c.getString(c.getColumnIndex("O_TITLE"));
					strb.append(categoryTitle);
					strb.append("\n");
					//Then get a link id to this category. We will use this to get the list of items associated with this category.
					String categoryLinkId = c.getString(c.getColumnIndex("C_ID"));
					//Then move on to the next iteration of this cursor.
					c.moveToNext();
					//This is where we access the items needed for this category.
					d = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
					//If there were items in this category, walk through them and add them to the string builder.
					if(d != null && d.getCount() > 0){
						// Each category gets its own item cursor, closed at the end of its
						// iteration so only one is open at a time.
						d.moveToFirst();
						while(!d.isAfterLast()){
							ItemList item = extractListItemFromCursor(d);
							//First indent the item.
							strb.append("   ");
							//Then add a checked or unchecked indication.
							int isItemChecked = d.getInt(d.getColumnIndex("STATE"));
							if(isItemChecked == 1){
								strb.append("[x]");
							}
							else{
								strb.append("[ ]");
							}
							//Then add the item title.
							strb.append(" " + item.getTitle());
							strb.append("\n");
							//Quantity and measurement share one indented line, which is indented only once.
							boolean isQuantityMeasurementExist = false;
							// Only quantities and amounts passing GeneralUtility.isValid are
							// printed, and both share one line.
							if(GeneralUtility.isValid(item.getQuantity())){
								strb.append("       ");
								isQuantityMeasurementExist = true;
								strb.append(item.getQuantity());
								//After adding the quantity include details by adding the header word for it.
								strb.append(" ");
								strb.append(ctx.getResources().getText(R.string.qtyinitemscreen));
								strb.append("    ");
							}
							if(GeneralUtility.isValid(item.getMeasurementAmount())){
								//Only indent here if the quantity was not filled up, since it already added the indentation.
								if(!isQuantityMeasurementExist){
									strb.append("       ");
									isQuantityMeasurementExist = true;
								}
								strb.append(item.getMeasurementAmount());
								if(GeneralUtility.isValid(item.getMeasurementUnit())){
									strb.append(" ");
									strb.append(item.getMeasurementUnit());
								}
							}
							if(isQuantityMeasurementExist){
								strb.append("\n");
							}
							if(GeneralUtility.isValid(item.getNotes())){
								strb.append("       ");
								strb.append(item.getNotes());
								strb.append("\n");
							}
							//Move onto the next iteration.
							d.moveToNext();
						}
						// A blank line separates categories that had items; empty categories get
						// only their title line.
						strb.append("\n");
					}
					//Close the cursor when over, with or without items.
					if (d != null) {
						// The finally block closes the last item cursor again only if it is still
						// open.
						d.close();
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("uc_cat_query", "Unable to query for categories and items ", e);
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (d != null && !d.isClosed()) {
				d.close();
			}
		}
		return strb.toString();
	}
	
	/**
	 * Flattens a list into rows for export and for pasteListIntoList: one category-only row, then
	 * one row per active item with title, notes, quantity, measurement and checked flag.
	 * Categories without items still give their row. On failure the rows built so far are
	 * returned.
	 */
	public List<FileRow> getAllCategoriesAndItems(String myListsLinkId){
		Cursor c = null;
		Cursor d = null;
		List<FileRow> fileData = new ArrayList<FileRow>();
		try{
			//First get all the categories in this list in sorted order.
			c = getAllCategoriesCursorInSortedOrder(myListsLinkId);
			//If there are actual categories, iterate through them. For each one add a row to the file data list.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while(!c.isAfterLast()){
					//First create a representation of this category and add it to the list.
					String categoryTitle = c.getString(c.getColumnIndex("O_TITLE"));
					FileRow fileRowCategory = new FileRow();
					fileRowCategory.setCategory(categoryTitle);
					fileData.add(fileRowCategory);
					//Then get a link id to this category. We will use this to get the list of items associated with this category.
					String categoryLinkId = c.getString(c.getColumnIndex("C_ID"));
					//Then move on to the next iteration of this cursor.
					c.moveToNext();
					//This is where we access the items needed for this category.
					d = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
					//If there were items in this list, we will have them in the form of a cursor. Walk through these items and add them to the file data list.
					if(d != null && d.getCount() > 0){
						d.moveToFirst();
						while(!d.isAfterLast()){
							ItemList item = extractListItemFromCursor(d);
							//Add item into list.
							FileRow fileRowItem = new FileRow();
							// The item row leaves category unset, which is how pasteListIntoList
							// tells item rows from category rows.
							fileRowItem.setItem(item.getTitle());
							fileRowItem.setMeasurementAmount(item.getMeasurementAmount());
							fileRowItem.setMeasurementUnit(item.getMeasurementUnit());
							fileRowItem.setNotes(item.getNotes());
							fileRowItem.setQuantity(item.getQuantity());
							//Add checked or not indication.
							if(item.getState() == 1){
								fileRowItem.setChecked(true);
							}
							else{
								fileRowItem.setChecked(false);
							}
							fileData.add(fileRowItem);
							//Move onto the next iteration.
							d.moveToNext();
						}
					}
					//Close the cursor when over, with or without items.
					if (d != null) {
						d.close();
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("uc_cat_query", "Unable to query for categories and items ", e);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if(d != null && !d.isClosed()) {
				d.close();
			}
		}
		return fileData;
	}
	
	/**
	 * This method tries to see if this password matches the one in the database. 
	 * If no password has been stored, the user is authorized by definition.
	 * A null password is never authorized.
	 * @param password
	 * @return true or false depending on the identification of the user's password.
	 */
	public boolean authorizeUser(String password){
		// A successful match also refreshes the last-accessed time that isAccessGranted checks.
		if(password != null){
			//Now get the password in the database.
			String dbHashedPassword =  getPersonalPassword();
			//What this code means is that if the password has never been created we should just authorize user.
			//Otherwise if password has been created, we will check to see if it equals the database password.
			if(dbHashedPassword == null){
				return true;
			}
			else{
				String hashedPassword = GeneralUtility.md5(password);
				if(dbHashedPassword.equals(hashedPassword)){
					updateLastAccessed();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Updates the name of the list with the id specified.
	 * @param id
	 * @param newName
	 */
	public void updateListName(Long id, String newName){
		// Renames a list by row id with a new title delta and max delta, then stores the counter.
		// A missing list lands in the catch block and rolls back.
		db.beginTransaction();
		try {
			//Now get the linkId of the list we are updating. Also get the latest delta for the client.
			MyList myList = getMyList(id);
			String myListsLinkId = myList.getMyListsLinkId();
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			long todayTimeStamp = GeneralUtility.getCurrentTime();
			//Put variables in database.
			ContentValues values = new ContentValues();
			values.put("O_TITLE", newName);
			values.put("O_TITLE_DELTA", newCurrentLatestClientDelta);
			values.put("O_TITLE_LMD", todayTimeStamp);
			values.put("ML_MAX_DELTA", newCurrentLatestClientDelta);
			db.update("flfr_my_lists", values, "_id = " + id, null);
			//Now we finally update the new client delta reference stored in the table itself.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
			//Close transaction.
			db.setTransactionSuccessful();
		} 
		catch (Exception e) {
			Log.e("uc_mylists_query", "Exception while trying to update an list name with id =" + id, e);
		} 
		finally {
			db.endTransaction();
		}	
	}
	
	//This method updates the delta without opening a transaction of its own.
	public void updateCurrentLatestClientDeltaWithoutTransaction(String myListsLinkId, long delta){
		//Put variables in database.
		ContentValues values = new ContentValues();
		// Sets rather than adds, so callers pass the value they already incremented. No
		// transaction is opened, so the caller's decides when it commits.
		values.put("ML_CURR_LATEST_CLIENT_DELTA", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}
	
	/**
	 * Sets the synced mark that getSyncableContent compares column deltas against.
	 */
	public void updateClientDeltaSyncedWithServer(String myListsLinkId, long delta){
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SYNC_SERVER", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}

	/**
	 * Records the counter value last sent to the server.
	 */
	public void updateClientDeltaSentToServer(String myListsLinkId, long delta){
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SENT_SERVER", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}

    /**
     * Uses addNewItem, which opens a nested transaction on the same connection, then moves the
     * copy up under a further delta. The copy keeps notes, quantity and measurement but starts
     * unchecked.
     */
    public boolean duplicateItem(Long itemIdToDuplicate){

        db.beginTransaction();

        try{

            ItemList itemList = getItem(itemIdToDuplicate);

            if (itemList == null){
                return false;
            }

            String fromItemCategoryLinkId = itemList.getCategoryLinkId();
            String fromItemMyListsLinkId = itemList.getMyListsLinkId();

            String currentNameOfItem = itemList.getTitle();

            String newNameOfItem = currentNameOfItem + " Copy";

            //lets create an item with the chosen item
            long newItemId = addNewItem(newNameOfItem, fromItemCategoryLinkId, fromItemMyListsLinkId, itemList.getNotes(), itemList.getQuantity(), itemList.getMeasurementAmount(), itemList.getMeasurementUnit());
            ItemList newItemList = getItem(newItemId);

            int fromItemOrder = itemList.getOrder();
            int toItemOrder = newItemList.getOrder();

            // The item that followed the original; the copy takes its position.
            ItemList nextItemList = getNextItemList(fromItemOrder, fromItemCategoryLinkId);
            int nextItemListOrder = nextItemList.getOrder();
            // The counter read here already includes the bump made by addNewItem.
            long previousCurrentLatestClientDelta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId());
            long newCurrentLatestClientDelta = previousCurrentLatestClientDelta+1;

            // Every move below is stamped with one shared delta, stored on the list only after the
            // loop. For example, a list delta of 41 gives 42 for all moves.
            // move the copy up until it sits right after the original item
            while(toItemOrder != nextItemListOrder && toItemOrder > 0){

                // moveUpItemListWithoutTransaction returns -1 when no swap is possible, which ends
                // the loop.
                toItemOrder = moveUpItemListWithoutTransaction(newItemList.getId(), newCurrentLatestClientDelta);
            }


            updateCurrentLatestClientDeltaWithoutTransaction(nextItemList.getMyListsLinkId(), newCurrentLatestClientDelta);

            db.setTransactionSuccessful();

            return true;

        }catch (Exception e){

            Log.e("uc_cat_update", "Exception while trying to duplicate category = ", e);
            return false;

        }finally {

            db.endTransaction();

        }

    }



    /**
     * Inserts both rows, so it expects no "p_p" or "l_a" row yet; updatePersonalPassword changes
     * an existing password and clearPersonalPassword removes both rows.
     */
    public void insertPersonalPassword(String password){

        try{

            ContentValues values = new ContentValues();
            values.put("SE_KEY", "p_p");
            values.put("SE_VALUE", password);

            // The value must already be in the form GeneralUtility.md5 produces for authorizeUser
            // to match it.
            db.insert("flfr_settings", null, values);


            //also save the current time so that the user can use for changing settings later and the application
            //can use to evaluate ot access to the application.

            ContentValues lastAccessedValues = new ContentValues();
            lastAccessedValues.put("SE_KEY", "l_a");

            Date currentTime = new Date();
            long currentTimeInMilliSeconds = currentTime.getTime();

            // Milliseconds, the unit isAccessGranted compares against new Date().getTime().
            lastAccessedValues.put("SE_VALUE", currentTimeInMilliSeconds);

            db.insert("flfr_settings", null, lastAccessedValues);

        }catch (Exception e){


            Log.e("uc_settings_query", "Unable to insert password", e);

        }

    }


    /**
     * Updates only the keys whose argument passes GeneralUtility.isValid, in one transaction.
     * These are updates, so a missing key is not created. The interval is trimmed; the addresses
     * are stored as given.
     */
    public void updateCloudSettings(String cloudTimeSyncInterval, String cloudTimeSyncURL, String cloudSyncURL, String cloudChangePwdURL, String cloudCreateAccountURL, String cloudForgotPwdURL, String cloudLoginURL){

        ContentValues args;
        db.beginTransaction();

        try{

            args = new ContentValues();

            if (GeneralUtility.isValid(cloudTimeSyncInterval)) {

                args.put("SE_VALUE", cloudTimeSyncInterval.trim());
                String whereSettingsKey = "SE_KEY = 'ts_i'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudTimeSyncURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudTimeSyncURL);
                String whereSettingsKey = "SE_KEY = 'tsu'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudSyncURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudSyncURL);
                String whereSettingsKey = "SE_KEY = 'ssu'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudChangePwdURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudChangePwdURL);
                String whereSettingsKey = "SE_KEY = 'scp'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudCreateAccountURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudCreateAccountURL);
                String whereSettingsKey = "SE_KEY = 'scu'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudForgotPwdURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudForgotPwdURL);
                String whereSettingsKey = "SE_KEY = 'sfu'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }

            if (GeneralUtility.isValid(cloudLoginURL)) {

                args = new ContentValues();
                args.put("SE_VALUE", cloudLoginURL);
                String whereSettingsKey = "SE_KEY = 'slu'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }


            db.setTransactionSuccessful();


        }catch (Exception e){


            Log.e("uc_settings_query", "Unable to update cloud settings", e);

        }finally {

            db.endTransaction();

        }


    }



    /**
     * Only runs when a personal password exists, because the "l_a" row is created together with
     * it.
     */
    public void updateLastAccessed(){


        if (getPersonalPassword() != null) {

            try {

                ContentValues args = new ContentValues();
                Date currentTime = new Date();
                long currentTimeInMilliSeconds = currentTime.getTime();
                args.put("SE_VALUE", currentTimeInMilliSeconds);
                String whereSettingsKey = "SE_KEY = 'l_a'";
                db.update("flfr_settings", args, whereSettingsKey, null);
            }catch (Exception e){


                Log.e("uc_settings_query", "Unable to update last accessed", e);

            }

        }

    }


    /**
     * 0 and 1 sort by title, any other value by manual order.
     */
    public void updateMyListsSortType(int sortType){

        updateSortType("myl_s", sortType);

    }


    /**
     * 0 and 1 sort categories by title, any other value by C_ORDER.
     */
    public void updateCategorySortType(int sortType){

        updateSortType("c_s", sortType);

    }



    /**
     * 0 and 1 sort items by title, any other value by I_ORDER.
     */
    public void updateItemSortType(int sortType){

        updateSortType("i_s", sortType);

    }


    /**
     * Updates the existing "l_mu" row; a missing row is not created.
     */
    public void updateDefaultMeasurementUnitIndex(int unitIndex){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", unitIndex);
            String whereSettingsKey = "SE_KEY = 'l_mu'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }


    }


    /**
     * isAppBetaExpired calls this to push the stored value forward.
     */
    public void updateBetaValue(long value){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", value);
            String whereSettingsKey = "SE_KEY = 'beta'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update beta value", e);

        }


    }



    /**
     * The key is placed in quotes in the clause; callers here pass only fixed keys.
     */
    public void updateSortType(String settingsKey, int sortType){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", sortType);
            String whereSettingsKey = "SE_KEY = '" + settingsKey + "'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }

    }



    /**
     * Stores the account name and password and also sets UL_EMAIL_ID on every share row, whatever
     * email it held, so rows recorded under the earlier name, such as the seeded placeholder, now
     * carry the new one. No delta is written for that change.
     */
    public void updateUsernamePassword(String email, String password){

        db.beginTransaction();

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", email);
            String whereSettingsKey = "SE_KEY = 'u'";

            db.update("flfr_settings", args, whereSettingsKey, null);

            args = new ContentValues();
            args.put("SE_VALUE", password);
            whereSettingsKey = "SE_KEY = 'p'";

            db.update("flfr_settings", args, whereSettingsKey, null);

            args = new ContentValues();
            args.put("UL_EMAIL_ID", email);

            db.update("flfr_user_list", args, null, null);

            db.setTransactionSuccessful();

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }finally {

            db.endTransaction();

        }

    }



    /**
     * Updates the stored "p" value inside its own transaction.
     */
    public void updateCloudPassword(String password){

        db.beginTransaction();

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", password);
            String whereSettingsKey = "SE_KEY = 'p'";

            db.update("flfr_settings", args, whereSettingsKey, null);


            db.setTransactionSuccessful();

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }finally {

            db.endTransaction();

        }

    }



    /**
     * The value is read by getAllItemsCursorInSortedOrder: 0 hides checked items, 1 puts them
     * last, 2 first, anything else leaves them in place.
     */
    public void updateCheckedBehavior(int checkedBehavior){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", checkedBehavior);
            String whereSettingsKey = "SE_KEY = 'i_cb'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }

    }



    /**
     * Stores the current time in milliseconds as the last backup.
     */
    public void updateLastBackup(){

        try{

            ContentValues args = new ContentValues();
            Date lastBackup = new Date();
            long currentTimeInMilliSeconds = lastBackup.getTime();
            args.put("SE_VALUE", currentTimeInMilliSeconds);
            String whereSettingsKey = "SE_KEY = 'l_b'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update last backup", e);

        }

    }



    /**
     * Stores the time isItTimeToCheckTime measures the interval from.
     */
    public void updateLastTimeCheck(long time){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", time);
            String whereSettingsKey = "SE_KEY = 'l_ts'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update last time check", e);

        }

    }



    /**
     * Updates an existing "p_p" row only; the value must be in the form authorizeUser compares
     * against.
     */
    public void updatePersonalPassword(String password){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", password);
            String whereSettingsKey = "SE_KEY = 'p_p'";

            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update password", e);

        }

    }



    /**
     * Updates the existing "ex_p" row only.
     */
    public void updateExportPath(String newPath){

        try{

            ContentValues args = new ContentValues();
            args.put("SE_VALUE", newPath);
            String whereSettingsKey = "SE_KEY = 'ex_p'";
            db.update("flfr_settings", args, whereSettingsKey, null);

        }catch (Exception e){

            Log.e("uc_settings_query", "Exception while trying to update new export path in settings " + newPath, e);

        }

    }


    /**
     * Removes both rows, so isAccessGranted grants access again and authorizeUser accepts any
     * non-null password.
     */
    public void clearPersonalPassword() {

        try {

            String whereSettingsKey = "SE_KEY = 'p_p'";

            db.delete("flfr_settings", whereSettingsKey, null);


            whereSettingsKey = "SE_KEY = 'l_a'";

            db.delete("flfr_settings", whereSettingsKey, null);


        }catch (Exception e) {

            Log.e("uc_settings_query", "Unable to clear password", e);

        }
    }


    /**
     * Runs without a transaction, so the list row and its share row are committed as two separate
     * inserts.
     */
    public void createNewEmptyList(String listName){

        try{

            createNewEmptyListWithException(listName);

        }catch (Exception e){

            Log.e("uc_mylists_query", "Exception while trying to create an empty list name with name =" + listName, e);

        }

    }


    /**
     * Returns the new list's link id.
     */
    public String createNewEmptyListWithException(String listName){

        return dbOpenHelper.addNewListWithoutTransaction(listName, db);

    }


    /**
     * -1 when the row is missing, duplicated or on failure.
     */
    public long getLastAccessed(){

        Cursor c = null;

        try{

            String whereSettingsKey = "SE_KEY = 'l_a'";

            c = db.query(false, "flfr_settings", null, whereSettingsKey, null, null, null, null, null);

            // exactly one last accessed record is expected
            if (c == null || c.getCount() > 1 || c.getCount() < 1){
                return -1;
            }

            if (c.getCount() > 0){
                c.moveToFirst();
            }

            if (c.getColumnIndex("SE_VALUE") == -1){
                return -1;
            }

            return c.getLong(c.getColumnIndex("SE_VALUE"));

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to query for last accessed = ", e);
            return -1;

        }finally {

            if (c != null && !c.isClosed()){

                c.close();

            }

        }

    }


    /**
     * With last access at 1,000,000 ms, access is still granted at 1,299,999 and refused from
     * 1,300,000. A password without a last-access row refuses access.
     */
    public boolean isAccessGranted(){

        boolean accessGranted = true;

        // with a personal password set, access expires five minutes after the last access
        if (getPersonalPassword() != null) {

            long lastAccessed = getLastAccessed();

            if (lastAccessed == -1) {

                accessGranted = false;

            }else{

                long currentTime = new Date().getTime();

                if (currentTime - lastAccessed >= 300000) {

                    accessGranted = false;

                }

            }

        }

        return accessGranted;

    }


    /**
     * Sets an item's checked state and stamps it even when the state is unchanged, so each call
     * moves the counter.
     */
    public void updateItemStatus(Long id, int state){

        db.beginTransaction();

        try{

            ItemList itemList = getItem(id);
            String myListsLinkId = itemList.getMyListsLinkId();

            long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;

            final long currentTime = GeneralUtility.getCurrentTime();

            ContentValues args = new ContentValues();
            args.put("STATE", state);
            args.put("STATE_DELTA", newCurrentLatestClientDelta);
            args.put("STATE_LMD", currentTime);
            args.put("I_MAX_DELTA", newCurrentLatestClientDelta);

            db.update("flfr_list", args, "_id = " + id, null);

            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);

            db.setTransactionSuccessful();

        }catch (Exception e){

            Log.e("uc_item_update", "Exception while trying to update an item with id =" + id, e);

        }finally {

            db.endTransaction();

        }

    }


    /**
     * Replaces a same-named visible list by soft-deleting it, then imports the raw resource.
     * prepopulateDb logs its own errors, so true only means no exception escaped. The delete
     * commits in its own transaction before the import starts.
     */
    public boolean populateFactoryList(int resourceId, String listName){

        boolean populated;

        try{

            if (isListNameExists(listName)){

                deleteListWithListName(listName);

            }

            dbOpenHelper.prepopulateDb(db, resourceId, listName);

            populated = true;

        }catch (Exception e){

            Log.e("uc_cat_update", "Unable to import list ", e);
            populated = false;

        }

        return populated;

    }


    /**
     * Case-insensitive match over active, permitted lists. On failure it answers true, the answer
     * that keeps the name from being used.
     */
    public boolean isListNameExists(String listName){

        Cursor c = null;

        try{

            String whereListName = "O_TITLE = ? COLLATE NOCASE  and O_STATUS = 1 and ML_PERMIT = 1";

            c = db.query(false, "flfr_my_lists", null, whereListName, new String[]{listName}, null, null, null, null);

            if (c == null){
                return false;
            }

            if (c.getCount() < 1){
                return false;
            }

        }catch (Exception e){

            Log.e("uc_mylists_query", "Unable to query for list name =" + listName, e);
            return true;

        }finally {

            if (c != null && !c.isClosed()){

                c.close();

            }

        }

        return true;

    }


    /**
     * Ownership means the account's own share row has owner status 1, as set for lists created on
     * this device.
     */
    public boolean amIListOwner(String myListsLinkId){

        String currentUser = getUsername();

        UserList userList = getUserList(currentUser, myListsLinkId);

        return userList != null && userList.getOwnerStatus() == 1;

    }


    /**
     * Imports a CSV file through the open helper without a transaction. A visible list with the
     * same name is soft-deleted first, before the file is opened.
     */
    public boolean populatePersonalList(String filePath, String listName){

        if (isListNameExists(listName)){

            deleteListWithListName(listName);

        }

        boolean inserted;

        try{

            inserted = dbOpenHelper.insertListFromReader(new FileReader(filePath), listName, db);

        }catch (Exception e){

            Log.e("uc_fileio", "Error while reading the input file", e);
            inserted = false;

        }

        return inserted;

    }


    /**
     * Exposes the nested helper's path so code outside can build the default export location.
     */
    public static String getDefaultExternalStorageDirectory(){

        return DBOpenHelper.getDefaultExternalStorageDirectory();

    }


    /**
     * Creates the schema on first open and seeds the settings table and two lists.
     *
     * Open helper whose upgrade path brings older databases to schema version 5. Each version step
     * builds on the columns and tables added by the step before it.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Used by prepopulateDb to open the bundled raw resources.
         */
        private Context context;

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
            super(context, name, factory, version);

            this.context = context;
        }


        /**
         * Runs once for a new database file. It creates six tables and their indexes, then seeds
         * settings and the two bundled lists; SQLiteOpenHelper runs it inside a transaction.
         */
        @Override
        public void onCreate(SQLiteDatabase db){

            try{

                // The clipboard table; copyOrMove methods keep it to one row.
                db.execSQL("CREATE TABLE flfr_copmov " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        +"CM_TY INTEGER, "
                        +"CM_TY_ID INTEGER, "
                        +"CM_TY_NAME TEXT, "
                        +"CM_CP_MV INTEGER" + ");");


                // Key/value settings; both columns are NOT NULL text, and numbers are stored as
                // text and converted when read.
                db.execSQL("CREATE TABLE flfr_settings " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        +"SE_KEY TEXT NOT NULL, "
                        +"SE_VALUE TEXT NOT NULL" + ");");


                // ML_ORDER has no delta or time column, because order is synced through the share
                // rows.
                db.execSQL("CREATE TABLE flfr_my_lists " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        // LINK ID
                        +"ML_ID TEXT NOT NULL, "
                        +"ML_CURR_LATEST_CLIENT_DELTA INTEGER, "
                        +"ML_CLIENT_DELTA_SENT_SERVER INTEGER, "
                        +"ML_CLIENT_DELTA_SYNC_SERVER INTEGER, "
                        +"ML_SERVER_DELTA INTEGER, "
                        +"ML_MAX_DELTA INTEGER, "
                        // TITLE
                        +"O_TITLE TEXT NOT NULL, "
                        +"O_TITLE_DELTA INTEGER, "
                        +"O_TITLE_LMD INTEGER, "
                        // STATUS
                        +"O_STATUS INTEGER, "
                        +"O_STATUS_DELTA INTEGER, "
                        +"O_STATUS_LMD INTEGER, "
                        // ORDER
                        +"ML_ORDER INTEGER, "
                        // PERMIT
                        +"ML_PERMIT INTEGER" + ");");


                db.execSQL("CREATE TABLE flfr_category " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        // C LINK ID
                        +"C_ID TEXT NOT NULL, "
                        // LINK ID
                        +"ML_ID TEXT NOT NULL, "
                        +"ML_ID_DELTA INTEGER, "
                        +"ML_ID_LMD INTEGER, "
                        +"C_MAX_DELTA INTEGER, "
                        // TITLE
                        +"O_TITLE TEXT NOT NULL, "
                        +"O_TITLE_DELTA INTEGER, "
                        +"O_TITLE_LMD INTEGER, "
                        // STATUS
                        +"O_STATUS INTEGER, "
                        +"O_STATUS_DELTA INTEGER, "
                        +"O_STATUS_LMD INTEGER, "
                        // ORDER
                        +"C_ORDER INTEGER, "
                        +"C_ORDER_DELTA INTEGER, "
                        +"C_ORDER_LMD INTEGER, "
                        // CREATED BY
                        +"CREATED_BY TEXT NOT NULL" + ");");


                // Quantity and measurement amount default to the undefined marker used by quick
                // add.
                db.execSQL("CREATE TABLE flfr_list " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        // I LINK ID
                        +"I_ID TEXT NOT NULL, "
                        +"I_MAX_DELTA INTEGER, "
                        // CAT LINK ID
                        +"C_ID TEXT NOT NULL, "
                        +"C_ID_DELTA INTEGER, "
                        +"C_ID_LMD INTEGER, "
                        // MY LISTS LINK ID
                        +"ML_ID TEXT NOT NULL, "
                        +"ML_ID_DELTA INTEGER, "
                        +"ML_ID_LMD INTEGER, "
                        // TITLE
                        +"O_TITLE TEXT NOT NULL, "
                        +"O_TITLE_DELTA INTEGER, "
                        +"O_TITLE_LMD INTEGER, "
                        // NOTES
                        +"I_NOTES TEXT, "
                        +"I_NOTES_DELTA INTEGER, "
                        +"I_NOTES_LMD INTEGER, "
                        // ORDER
                        +"I_ORDER INTEGER, "
                        +"I_ORDER_DELTA INTEGER, "
                        +"I_ORDER_LMD INTEGER, "
                        // STATE
                        +"STATE INTEGER, "
                        +"STATE_DELTA INTEGER, "
                        +"STATE_LMD INTEGER, "
                        // QTY
                        +"I_QTY REAL DEFAULT -1999999.0, "
                        +"I_QTY_DELTA INTEGER, "
                        +"I_QTY_LMD INTEGER, "
                        // MEASUREMENT AMOUNT
                        +"I_MSR_A REAL DEFAULT -1999999.0, "
                        +"I_MSR_A_DELTA INTEGER, "
                        +"I_MSR_A_LMD INTEGER, "
                        // MEASUREMENT UNIT
                        +"I_MSR_U TEXT, "
                        +"I_MSR_U_DELTA INTEGER, "
                        +"I_MSR_U_LMD INTEGER, "
                        // STATUS
                        +"I_STATUS INTEGER, "
                        +"I_STATUS_DELTA INTEGER, "
                        +"I_STATUS_LMD INTEGER, "
                        // CREATED BY
                        +"CREATED_BY TEXT NOT NULL" + ");");



                db.execSQL("CREATE TABLE flfr_user_list " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        +"UL_EMAIL_ID TEXT NOT NULL, "
                        // MY LISTS LINK ID
                        +"ML_ID TEXT NOT NULL, "
                        +"UL_MAX_DELTA INTEGER, "
                        +"UL_ORDER INTEGER, "
                        +"UL_ORDER_DELTA INTEGER, "
                        +"UL_ORDER_LMD INTEGER, "
                        // STATUS
                        +"UL_O_STATUS INTEGER, "
                        +"UL_O_STATUS_DELTA INTEGER, "
                        +"UL_O_STATUS_LMD INTEGER, "
                        +"UL_APP_ID INTEGER, "
                        +"UL_APP_ID_DELTA INTEGER, "
                        +"UL_APP_ID_LMD INTEGER, "
                        +"UL_STATUS INTEGER, "
                        +"UL_STATUS_DELTA INTEGER, "
                        +"UL_STATUS_LMD INTEGER" + ");");


                // Indexes cover the columns the queries above filter or sort on: link ids, max
                // deltas, status, order and titles.
                db.execSQL("CREATE INDEX SETTINGS_KEY_IX " + "ON flfr_settings (" + "SE_KEY ASC" + ");");


                db.execSQL("CREATE INDEX MY_LISTS_LINK_IX " + "ON flfr_my_lists (" + "ML_ID ASC" + ");");
                db.execSQL("CREATE INDEX MY_LISTS_MAX_DELTA_IX " + "ON flfr_my_lists (" + "ML_MAX_DELTA ASC" + ");");
                db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX " + "ON flfr_my_lists (" + "O_TITLE ASC" + ");");
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX " + "ON flfr_my_lists (" + "ML_ORDER ASC" + ");");
                db.execSQL("CREATE INDEX MY_LISTS_STATUS_IX " + "ON flfr_my_lists (" + "O_STATUS ASC" + ");");
                db.execSQL("CREATE INDEX MY_LISTS_PERMIT_IX " + "ON flfr_my_lists (" + "ML_PERMIT ASC" + ");");

                db.execSQL("CREATE INDEX LIST_ITEMS_CAT_LINK_IX " + "ON flfr_list (" + "C_ID ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEMS_MAX_DELTA_IX " + "ON flfr_list (" + "I_MAX_DELTA ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEMS_STATE_IX " + "ON flfr_list (" + "STATE ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEMS_ORDER_IX " + "ON flfr_list (" + "I_ORDER ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX " + "ON flfr_list (" + "ML_ID ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX " + "ON flfr_list (" + "O_TITLE ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX " + "ON flfr_list (" + "I_NOTES ASC" + ");");
                db.execSQL("CREATE INDEX LIST_ITEM_STATUS_IX " + "ON flfr_list (" + "I_STATUS ASC" + ");");


                db.execSQL("CREATE INDEX CAT_MAX_DELTA_IX " + "ON flfr_category (" + "C_MAX_DELTA ASC" + ");");
                db.execSQL("CREATE INDEX CAT_ORDER_IX " + "ON flfr_category (" + "C_ORDER ASC" + ");");
                db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX " + "ON flfr_category (" + "ML_ID ASC" + ");");
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX " + "ON flfr_category (" + "O_TITLE ASC" + ");");
                db.execSQL("CREATE INDEX CATEGORY_LIST_LINK_ID_IX " + "ON flfr_category (" + "C_ID ASC" + ");");
                db.execSQL("CREATE INDEX CATEGORY_STATUS_IX " + "ON flfr_category (" + "O_STATUS ASC" + ");");


                db.execSQL("CREATE INDEX USER_LIST_EMAIL_ID_IX " + "ON flfr_user_list (" + "UL_EMAIL_ID ASC" + ");");
                db.execSQL("CREATE INDEX USER_LIST_MY_LISTS_LINK_IX " + "ON flfr_user_list (" + "ML_ID ASC" + ");");
                db.execSQL("CREATE INDEX USER_LIST_MAX_DELTA_IX " + "ON flfr_user_list (" + "UL_MAX_DELTA ASC" + ");");
                db.execSQL("CREATE INDEX USER_LIST_ORDER_IX " + "ON flfr_user_list (" + "UL_ORDER ASC" + ");");



                //now initialize the database

                prepopulateSettingsTable(db);

                // Lists are seeded after the settings because addNewListWithoutTransaction reads
                // the username setting to build each list's share row.
                prepopulateDb(db, R.raw.help, "Help");

                prepopulateDb(db, R.raw.funerallist, "Funeral List");


            }catch (SQLException e){
                Log.e("uc_oncreate", "Error while creating DB for the first time.", e);
            }

        }

        /**
         * Seeds the six server addresses read by the getCloudServer URL methods and replaced by
         * updateCloudSettings.
         */
        public void prepopulateSettingsTableWithCloudServerUrls(SQLiteDatabase db) {
            ContentValues slu = new ContentValues();
            slu.put("SE_KEY", "slu");
            slu.put("SE_VALUE", "https://sync.example/SyncServer/account/login");
            db.insert("flfr_settings", null, slu);

            ContentValues sfu = new ContentValues();
            sfu.put("SE_KEY", "sfu");
            sfu.put("SE_VALUE", "https://sync.example/SyncServer/account/forgotPassword");
            db.insert("flfr_settings", null, sfu);

            ContentValues scu = new ContentValues();
            scu.put("SE_KEY", "scu");
            scu.put("SE_VALUE", "https://sync.example/SyncServer/account/createAccount");
            db.insert("flfr_settings", null, scu);

            ContentValues scp = new ContentValues();
            scp.put("SE_KEY", "scp");
            scp.put("SE_VALUE", "https://sync.example/SyncServer/account/changePassword");
            db.insert("flfr_settings", null, scp);

            ContentValues ssu = new ContentValues();
            ssu.put("SE_KEY", "ssu");
            ssu.put("SE_VALUE", "https://sync.example/SyncServer/sync/sync");
            db.insert("flfr_settings", null, ssu);

            ContentValues tsu = new ContentValues();
            tsu.put("SE_KEY", "tsu");
            tsu.put("SE_VALUE", "http://sync.example/SyncServer/time/time");
            db.insert("flfr_settings", null, tsu);
        }

        /**
         * 3 falls to the no-special-handling branch of getAllItemsCursorInSortedOrder.
         */
        public void prepopulateSettingsTableWithCheckedBehavior(SQLiteDatabase db) {
            ContentValues icb = new ContentValues();
            icb.put("SE_KEY", "i_cb");
            icb.put("SE_VALUE", 3);
            db.insert("flfr_settings", null, icb);
        }

        /**
         * A fixed millisecond value that isAppBetaExpired compares with the clock.
         */
        public void prepopulateSettingsTableWithBetaFlag(SQLiteDatabase db) {
            ContentValues beta = new ContentValues();
            beta.put("SE_KEY", "beta");
            beta.put("SE_VALUE",
                    "1416027600000");
            db.insert("flfr_settings", null, beta);
        }

        /**
         * getCloudSyncStatus treats the "TEMP" username as the not-signed-in state.
         */
        public void prepopulateSettingsTableWithUserNamePassword(SQLiteDatabase db) {
            ContentValues u = new ContentValues();
            u.put("SE_KEY", "u");
            u.put("SE_VALUE", "TEMP");
            db.insert("flfr_settings", null, u);

            ContentValues p = new ContentValues();
            p.put("SE_KEY", "p");
            p.put("SE_VALUE", "TEMPPASS");
            db.insert("flfr_settings", null, p);

        }

        /**
         * 2 is neither title sort, so lists, categories and items start in manual order.
         */
        public void prepopulateSettingsTableWithSortTypes(SQLiteDatabase db) {
            ContentValues myl_s = new ContentValues();
            myl_s.put("SE_KEY", "myl_s");
            myl_s.put("SE_VALUE", 2);
            db.insert("flfr_settings", null, myl_s);

            ContentValues c_s = new ContentValues();
            c_s.put("SE_KEY", "c_s");
            c_s.put("SE_VALUE", 2);
            db.insert("flfr_settings", null, c_s);

            ContentValues i_s = new ContentValues();
            i_s.put("SE_KEY", "i_s");
            i_s.put("SE_VALUE", 2);
            db.insert("flfr_settings", null, i_s);
        }


        public void prepopulateSettingsTableWithDefaultMeasurementUnit(SQLiteDatabase db) {
            ContentValues icb = new ContentValues();
            icb.put("SE_KEY", "l_mu");
            icb.put("SE_VALUE", "13");
            db.insert("flfr_settings", null, icb);
        }


        /**
         * External storage root plus "/appfiles/".
         */
        public static String getDefaultExternalStorageDirectory() {
            String externalStoragePath;

            File externalDirectory = Environment.getExternalStorageDirectory();
            externalStoragePath = externalDirectory.getAbsolutePath();

            externalStoragePath = externalStoragePath + "/appfiles/";


            return externalStoragePath;
        }

        public void prepopulateSettingsTableWithExportLocation(SQLiteDatabase db) {
            ContentValues ex_p = new ContentValues();
            String solsavioPath = getDefaultExternalStorageDirectory();
            ex_p.put("SE_KEY", "ex_p");
            ex_p.put("SE_VALUE", solsavioPath);

            db.insert("flfr_settings", null, ex_p);
        }


        /**
         * 7*24*60*60*1000 is 604800000 ms, which fits in an int, so the product is exact before
         * being added to the long time.
         */
        public void prepopulateSettingsTableWithLastBackupTime(SQLiteDatabase db) {
            ContentValues l_b = new ContentValues();
            l_b.put("SE_KEY", "l_b");
            long currentTime = new Date().getTime() + 7 * 24 * 60 * 60 * 1000; //now plus 7 days
            l_b.put("SE_VALUE", currentTime);

            db.insert("flfr_settings", null, l_b);
        }

        /**
         * A last check of -1 makes isItTimeToCheckTime report a check as due at once.
         */
        public void prepopulateSettingsTableWithTimeCheckValues(SQLiteDatabase db) {
            ContentValues l_ts = new ContentValues();
            l_ts.put("SE_KEY", "l_ts");
            l_ts.put("SE_VALUE", -1);//the phone date was never checked
            db.insert("flfr_settings", null, l_ts);

            ContentValues ts_i = new ContentValues();
            ts_i.put("SE_KEY", "ts_i");
            ts_i.put("SE_VALUE", 2l * 24l * 60l * 60l * 1000l);//Give a time check interval of two days
            db.insert("flfr_settings", null, ts_i);
        }

        /**
         * Each step inserts without checking for an existing key; one failure logs and skips the
         * steps after it.
         */
        public void prepopulateSettingsTable(SQLiteDatabase db) {
            try {
                prepopulateSettingsTableWithExportLocation(db);
                prepopulateSettingsTableWithLastBackupTime(db);
                prepopulateSettingsTableWithSortTypes(db);
                prepopulateSettingsTableWithDefaultMeasurementUnit(db);
                prepopulateSettingsTableWithCheckedBehavior(db);
                prepopulateSettingsTableWithBetaFlag(db);
                prepopulateSettingsTableWithUserNamePassword(db);
                prepopulateSettingsTableWithTimeCheckValues(db);
                prepopulateSettingsTableWithCloudServerUrls(db);
            } catch (Exception e) {
                Log.e("uc_oncreate", "Error while creating settings table", e);
            }
        }

        /**
         * Creates a list after the highest existing order with its counter and deltas at 1 and its
         * sent, synced and server marks at 0, so the list counts as pending (1 > 0) and goes out
         * on the next upload. It also inserts an owner share row for the current username.
         */
        public String addNewListWithoutTransaction(String listName, SQLiteDatabase db) {
            int max = getMaxMyListsOrder(db);
            max = max + 1;


            String newID = GeneralUtility.getUUID();
            long currentTime = GeneralUtility.getCurrentTime();

            ContentValues myLists = new ContentValues();

            myLists.put("ML_ID", newID);
            myLists.put("ML_CURR_LATEST_CLIENT_DELTA", 1);
            myLists.put("ML_CLIENT_DELTA_SENT_SERVER", 0);
            myLists.put("ML_CLIENT_DELTA_SYNC_SERVER", 0);
            myLists.put("ML_SERVER_DELTA", 0);
            myLists.put("ML_MAX_DELTA", 1);
            myLists.put("O_TITLE", listName);
            myLists.put("O_TITLE_DELTA", 1);
            myLists.put("O_TITLE_LMD", currentTime);
            myLists.put("O_STATUS", 1);
            myLists.put("O_STATUS_DELTA", 1);
            myLists.put("O_STATUS_LMD", currentTime);
            myLists.put("ML_ORDER", max);
            myLists.put("ML_PERMIT", 1);

            db.insert("flfr_my_lists", null, myLists);

            ContentValues ul = new ContentValues();
            String username = getUsername(db);
            ul.put("UL_EMAIL_ID", username);
            ul.put("ML_ID", newID);
            ul.put("UL_MAX_DELTA", 1);
            // The share row's order mirrors ML_ORDER, so both copies agree from the start.
            ul.put("UL_ORDER", max);
            ul.put("UL_ORDER_DELTA", 1);
            ul.put("UL_ORDER_LMD", currentTime);
            ul.put("UL_O_STATUS", 1);
            ul.put("UL_O_STATUS_DELTA", 1);
            ul.put("UL_O_STATUS_LMD", currentTime);
            ul.put("UL_STATUS", 1);
            ul.put("UL_STATUS_DELTA", 1);
            ul.put("UL_STATUS_LMD", currentTime);
            ul.put("UL_APP_ID", 46);
            ul.put("UL_APP_ID_DELTA", 1);
            ul.put("UL_APP_ID_LMD", currentTime);

            db.insert("flfr_user_list", null, ul);
            return newID;
        }

        /**
         * Highest ML_ORDER over all list rows, deleted ones included; 0 when there are none.
         */
        private int getMaxMyListsOrder(SQLiteDatabase db) {

            Cursor c = null;
            int max = 0;
            try {
                c = db.query(false, "flfr_my_lists", null, null, null, null, null, "ML_ORDER" + " " + "DESC ", "1");

                if (c == null || c.getCount() < 1) {
                    max = 0;
                } else {

                    if (c.getCount() > 0) {
                        c.moveToFirst();
                    }
                    int maxIndex = c.getColumnIndex("ML_ORDER");
                    max = c.getInt(maxIndex);

                }
            } catch (Exception e) {
                Log.e("uc_mylists_query", "Unable to query for maximum my lists order ", e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            return max;
        }


        /**
         * Reads the "u" setting straight from the given database, usable before the outer class
         * has its connection.
         */
        private String getUsername(SQLiteDatabase db) {
            Cursor c = null;
            try {
                String selection = "SE_KEY" + " = 'u'";
                c = db.query(false, "flfr_settings", null, selection, null, null, null, null, null);
                if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                    return null;
                } else if (c != null && c.getCount() == 1) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                    }
                    int userNameIndex = c.getColumnIndex("SE_VALUE");
                    return c.getString(userNameIndex);
                }

            } catch (Exception e) {
                Log.e("uc_settings_query", "Unable to query for username ", e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return null;

        }


        /**
         * Imports CSV: column 0 category title, 1 item title, 2 state, 3 notes, 4 quantity, 5
         * measurement amount, 6 unit. Text in column 0 starts a new category; otherwise column 1
         * makes an item in the current category. A row with both empty stops the import and
         * returns false, keeping rows already inserted.
         */
        public boolean insertListFromReader(Reader reader, String listName, SQLiteDatabase db) {
            CsvReader csvReader = null;
            try {
                String categoryLinkID = null;
                // Category orders run 1, 2, 3 over the file; item orders restart at 1 for each
                // category.
                int categoryCurrentOrder = 1;
                int itemCurrentOrder = 1;
                csvReader = new CsvReader(reader);

                String newID = addNewListWithoutTransaction(listName, db);

                if (newID == null)
                    return false;

                String line[] = null;

                while ((line = csvReader.readNext()) != null) {

                    // Header rows whose first cell reads "category" in any case are skipped.
                    if (line.length > 0 && line[0].toLowerCase().trim().equals("category")) {
                        continue;//we ignore line which have category written in lowercase, uppercase or any kind of camel case
                    }

                    int countForQuantity = 4;
                    int countForNotes = 3;
                    int countForMeasurementUnit = 6;
                    int countForMeasurementAmount = 5;
                    int countForState = 2;
                    int countForItem = 1;
                    int countForCategory = 0;

                    boolean categoryRow = false;
                    boolean itemRow = false;

                    String categoryRowContent = null;
                    String itemRowContent = null;
                    String state = null;
                    String notes = null;
                    String qty = null;
                    String measurementAmount = null;
                    String measurementUnit = null;

                    // A row with a category cell is a category row even if it also has an item
                    // cell; the item text is then ignored.
                    if (line.length > countForCategory && !line[countForCategory].trim().equals("")) {
                        categoryRow = true;
                        categoryRowContent = line[0].trim();
                    } else if (line.length > countForItem && !line[countForItem].trim().equals("")) {
                        itemRow = true;
                        itemRowContent = line[1].trim();


                        if (line.length > countForState && !line[countForState].trim().equals("")) {
                            state = line[countForState].trim();
                        }
                        if (line.length > countForNotes && !line[countForNotes].trim().equals("")) {
                            notes = line[countForNotes].trim();
                        }
                        if (line.length > countForQuantity && !line[countForQuantity].trim().equals("")) {
                            qty = line[countForQuantity].trim();
                        }
                        if (line.length > countForMeasurementAmount && !line[countForMeasurementAmount].trim().equals("")) {
                            measurementAmount = line[countForMeasurementAmount].trim();
                        }
                        if (line.length > countForMeasurementUnit && !line[countForMeasurementUnit].trim().equals("")) {
                            measurementUnit = line[countForMeasurementUnit].trim();
                        }
                    } else {
                        return false;
                    }


                    if (categoryRow) {

                        categoryLinkID = GeneralUtility.getUUID();
                        String category = categoryRowContent;
                        long currentTime = GeneralUtility.getCurrentTime();

                        ContentValues c = new ContentValues();
                        c.put("O_TITLE", category);
                        c.put("O_TITLE_DELTA", 1);
                        c.put("O_TITLE_LMD", currentTime);
                        c.put("C_ORDER", categoryCurrentOrder++);
                        c.put("C_ORDER_DELTA", 1);
                        c.put("C_ORDER_LMD", currentTime);
                        itemCurrentOrder = 1;
                        c.put("C_ID", categoryLinkID);
                        c.put("ML_ID", newID);
                        c.put("ML_ID_DELTA", 1);
                        c.put("ML_ID_LMD", currentTime);
                        c.put("C_MAX_DELTA", 1); //start delta from 1
                        c.put("ML_ID_DELTA", 1);
                        c.put("ML_ID_LMD", currentTime);
                        c.put("O_STATUS", 1);
                        c.put("O_STATUS_DELTA", 1);
                        c.put("O_STATUS_LMD", currentTime);
                        c.put("CREATED_BY", "_solsavio");

                        db.insert("flfr_category", null, c);


                    } else if (itemRow) {

                        String newItemID = GeneralUtility.getUUID();
                        String item = itemRowContent;
                        long currentTime = GeneralUtility.getCurrentTime();

                        ContentValues i = new ContentValues();
                        i.put("I_MAX_DELTA", 1);
                        i.put("C_ID", categoryLinkID);
                        i.put("C_ID_DELTA", 1);
                        i.put("C_ID_LMD", currentTime);
                        i.put("ML_ID", newID);
                        i.put("ML_ID_DELTA", 1);
                        i.put("ML_ID_LMD", currentTime);
                        i.put("I_ID", newItemID);
                        // Only a lowercase "y" marks an item checked; "Y" stays unchecked.
                        if (state != null && "y".equals(state)) {
                            i.put("STATE", 1);
                        } else {
                            i.put("STATE", 0);
                        }
                        i.put("STATE_DELTA", 1);
                        i.put("STATE_LMD", currentTime);
                        i.put("I_ORDER", itemCurrentOrder++);
                        i.put("I_ORDER_DELTA", 1);
                        i.put("I_ORDER_LMD", currentTime);
                        i.put("O_TITLE", item);
                        i.put("O_TITLE_DELTA", 1);
                        i.put("O_TITLE_LMD", currentTime);
                        i.put("CREATED_BY", "_solsavio");

                        if (GeneralUtility.isValid(notes)) {
                            i.put("I_NOTES", notes);
                            i.put("I_NOTES_DELTA", 1);
                            i.put("I_NOTES_LMD", currentTime);
                        } else {
                            // Fields absent from the file get delta 0 and time 0, below the
                            // initial synced mark of 0 after the comparison, so they are not
                            // uploaded until edited; fields present get delta 1.
                            i.put("I_NOTES_DELTA", 0);
                            i.put("I_NOTES_LMD", 0);
                        }
                        // Quantity is stored as GeneralUtility.getFloatValue returns it even for
                        // missing text; only the delta depends on the text being present.
                        i.put("I_QTY", GeneralUtility.getFloatValue(qty));


                        if (GeneralUtility.isValid(qty)) {
                            i.put("I_QTY_DELTA", 1);
                            i.put("I_QTY_LMD", currentTime);
                        } else {
                            i.put("I_QTY_DELTA", 0);
                            i.put("I_QTY_LMD", 0);
                        }

                        float measurementAmountFloat = GeneralUtility.getFloatValue(measurementAmount);
                        // The unit is recorded only alongside a valid amount.
                        if (GeneralUtility.isValid(measurementAmountFloat)) {
                            i.put("I_MSR_A", measurementAmountFloat);
                            i.put("I_MSR_A_DELTA", 1);
                            i.put("I_MSR_A_LMD", currentTime);
                            if (GeneralUtility.isValid(measurementUnit)) {
                                i.put("I_MSR_U", measurementUnit);
                                i.put("I_MSR_U_DELTA", 1);
                                i.put("I_MSR_U_LMD", currentTime);
                            } else {
                                i.put("I_MSR_U_DELTA", 0);
                                i.put("I_MSR_U_LMD", 0);
                            }
                        } else {
                            i.put("I_MSR_A_DELTA", 0);
                            i.put("I_MSR_A_LMD", 0);
                            i.put("I_MSR_U_DELTA", 0);
                            i.put("I_MSR_U_LMD", 0);
                        }

                        i.put("I_STATUS", 1);
                        i.put("I_STATUS_DELTA", 1);
                        i.put("I_STATUS_LMD", currentTime);

                        db.insert("flfr_list", null, i);

                    }
                }

                return true;
            } catch (Exception e) {
                Log.e("uc_fileio", "Error while reading the input file", e);
                return false;
            } finally {
                if (csvReader != null) {
                    try {
                        csvReader.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

        /**
         * Opens a bundled CSV resource and imports it as a list with the given title; errors are
         * logged, not thrown.
         */
        public void prepopulateDb(SQLiteDatabase db, int rawResourceId, String strTitleOfList) {
            InputStream is = null;
            BufferedReader reader = null;
            
            try {
                is = context.getResources().openRawResource(rawResourceId);
                reader = new BufferedReader(new InputStreamReader(is), 1016688);
                insertListFromReader(reader, strTitleOfList, db);
            }
            // Catch errors in I/O from the file.
            catch (Exception e) {
                Log.e("uc_fileio", "Error while reading the input file", e);
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (Exception e) {
                        // closing quietly
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (Exception e) {
                        // closing quietly
                    }
                }
            }
        }
        
        /**
         * Adds the sync columns with defaults, so existing rows read delta 1 and the upgrade time,
         * creates the share table with one owner row per visible list under the placeholder email,
         * adds indexes, seeds new settings and imports a help list. An SQLException is rethrown so
         * onUpgrade rolls back.
         */
        public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
            Cursor cursor = null;
            // One timestamp for every default, so all existing columns get the same last-modified
            // time.
            long buildDate = GeneralUtility.getCurrentTime();
            try {
                // Existing lists get counter 1 with sent and synced marks 0, so each one is
                // pending on the first upload.
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_TITLE_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_STATUS_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_PERMIT INTEGER DEFAULT 1;");
                
                db.execSQL("ALTER TABLE flfr_category ADD ML_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD ML_ID_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_category ADD C_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD O_TITLE_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_category ADD O_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD O_STATUS_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_category ADD C_ORDER_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_category ADD C_ORDER_LMD INTEGER DEFAULT " + buildDate + ";");
                
                db.execSQL("ALTER TABLE flfr_list ADD I_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD C_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD C_ID_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD ML_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD ML_ID_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD O_TITLE_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_NOTES_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_NOTES_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_ORDER_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_ORDER_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD STATE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD STATE_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_QTY_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_QTY_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_A_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_A_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_U_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_U_LMD INTEGER DEFAULT " + buildDate + ";");
                db.execSQL("ALTER TABLE flfr_list ADD I_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_list ADD I_STATUS_LMD INTEGER DEFAULT " + buildDate + ";");
                
                db.execSQL("CREATE TABLE flfr_user_list (_id INTEGER PRIMARY KEY autoincrement, " +
                                   "UL_EMAIL_ID TEXT NOT NULL, " +
                                   "ML_ID TEXT NOT NULL, " +
                                   "UL_MAX_DELTA INTEGER, " +
                                   "UL_ORDER INTEGER, " +
                                   "UL_ORDER_DELTA INTEGER, " +
                                   "UL_ORDER_LMD INTEGER, " +
                                   "UL_O_STATUS INTEGER, " +
                                   "UL_O_STATUS_DELTA INTEGER, " +
                                   "UL_O_STATUS_LMD INTEGER, " +
                                   "UL_APP_ID INTEGER, " +
                                   "UL_APP_ID_DELTA INTEGER, " +
                                   "UL_APP_ID_LMD INTEGER, " +
                                   "UL_STATUS INTEGER, " +
                                   "UL_STATUS_DELTA INTEGER, " +
                                   "UL_STATUS_LMD INTEGER" + ");");
                
                // Only visible lists get a share row.
                cursor = db.query(false, "flfr_my_lists", null, "O_STATUS = 1" + " and " + "ML_PERMIT = 1", null, null, null, "ML_ORDER ASC ", null);
                
                if (cursor != null && cursor.getCount() > 0) {
                    // Matches the placeholder username seeded below, so share lookups by account
                    // name find these rows until sign-in.
                    String emailId = "TEMP";
                    String myListsLinkId;
                    boolean isOpSuccess = cursor.moveToFirst();
                    while (isOpSuccess) {
                        myListsLinkId = cursor.getString(cursor.getColumnIndex("ML_ID"));
                        int listOrderWithinDb = cursor.getInt(cursor.getColumnIndex("ML_ORDER"));
                        
                        ContentValues userListInitialValues = new ContentValues();
                        userListInitialValues.put("UL_EMAIL_ID", emailId);
                        userListInitialValues.put("ML_ID", myListsLinkId);
                        userListInitialValues.put("UL_MAX_DELTA", 1);
                        userListInitialValues.put("UL_ORDER", listOrderWithinDb);
                        userListInitialValues.put("UL_ORDER_DELTA", 1);
                        userListInitialValues.put("UL_ORDER_LMD", buildDate);
                        userListInitialValues.put("UL_O_STATUS", 1);
                        userListInitialValues.put("UL_O_STATUS_DELTA", 1);
                        userListInitialValues.put("UL_O_STATUS_LMD", buildDate);
                        userListInitialValues.put("UL_STATUS", 1);
                        userListInitialValues.put("UL_STATUS_DELTA", 1);
                        userListInitialValues.put("UL_STATUS_LMD", buildDate);
                        userListInitialValues.put("UL_APP_ID", 46);
                        userListInitialValues.put("UL_APP_ID_DELTA", 1);
                        userListInitialValues.put("UL_APP_ID_LMD", buildDate);
                        db.insert("flfr_user_list", null, userListInitialValues);
                        
                        isOpSuccess = cursor.moveToNext();
                    }
                }
                
                db.execSQL("CREATE INDEX MY_LISTS_MAX_DELTA_IX ON flfr_my_lists (ML_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_STATUS_IX ON flfr_my_lists (O_STATUS ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_PERMIT_IX ON flfr_my_lists (ML_PERMIT ASC);");
                
                db.execSQL("CREATE INDEX LIST_ITEMS_MAX_DELTA_IX ON flfr_list (I_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX LIST_ITEM_STATUS_IX ON flfr_list (I_STATUS ASC);");
                
                db.execSQL("CREATE INDEX CATEGORY_LIST_LINK_ID_IX ON flfr_category (C_ID ASC);");
                db.execSQL("CREATE INDEX CATEGORY_STATUS_IX ON flfr_category (O_STATUS ASC);");
                
                db.execSQL("CREATE INDEX USER_LIST_EMAIL_ID_IX ON flfr_user_list (UL_EMAIL_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MY_LISTS_LINK_IX ON flfr_user_list (ML_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MAX_DELTA_IX ON flfr_user_list (UL_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX USER_LIST_ORDER_IX ON flfr_user_list (UL_ORDER ASC);");
                
                // Settings new in this version are seeded here, since onCreate does not run for an
                // upgraded file.
                prepopulateSettingsTableWithUserNamePassword(db);
                prepopulateSettingsTableWithTimeCheckValues(db);
                prepopulateSettingsTableWithCloudServerUrls(db);
                
                prepopulateDb(db, R.raw.help, "Help For Updated Version");
            }
            catch (SQLException e) {
                throw e;
            }
            finally {
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
        
        /**
         * Moves any modified title into O_TITLE, adds ML_ORDER numbered by title, adds the item
         * detail columns and seeds the settings that version needs.
         */
        public void performVersion4Changes(SQLiteDatabase db) throws SQLException {
            Cursor cursor = null;
            
            try {
                // Move any modified title into O_TITLE and clear M_TITLE, for list items and categories.
                cursor = db.query(false, "flfr_list", null, "M_TITLE IS NOT NULL", null, null, null, null, null);
                
                if (cursor != null && cursor.getCount() > 0) {
                    boolean isOpSuccess = cursor.moveToFirst();
                    while (isOpSuccess) {
                        String listItemModifiedTitle = cursor.getString(cursor.getColumnIndex("M_TITLE"));
                        
                        long listItemId = cursor.getLong(cursor.getColumnIndex("_id"));
                        
                        ContentValues values = new ContentValues();
                        values.put("O_TITLE", listItemModifiedTitle);
                        values.put("M_TITLE", "");
                        db.update("flfr_list", values, "_id = " + listItemId, null);
                        
                        isOpSuccess = cursor.moveToNext();
                    }
                }
                // Closed before the cursor is reused for categories.
                if (cursor != null) {
                    cursor.close();
                }
                
                cursor = db.query(false, "flfr_category", null, "M_TITLE IS NOT NULL", null, null, null, null, null);
                
                if (cursor != null && cursor.getCount() > 0) {
                    boolean isOpSuccess = cursor.moveToFirst();
                    while (isOpSuccess) {
                        String categoryModifiedTitle = cursor.getString(cursor.getColumnIndex("M_TITLE"));
                        long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
                        
                        ContentValues values = new ContentValues();
                        values.put("O_TITLE", categoryModifiedTitle);
                        values.put("M_TITLE", "");
                        db.update("flfr_category", values, "_id = " + categoryId, null);
                        
                        isOpSuccess = cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON flfr_list (O_TITLE ASC);");
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON flfr_category (O_TITLE ASC);");
                
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_ORDER INTEGER;");
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON flfr_my_lists (ML_ORDER ASC);");
                
                // Changing existing instances in table MY_LISTS to have a value in ORDER.
                cursor = db.query(false, "flfr_my_lists", null, null, null, null, null, "O_TITLE ASC ", null);
                
                // Lists are numbered 1, 2, 3 in ascending title order, so "Apples", "Bread" and
                // "Milk" get 1, 2 and 3.
                if (cursor != null && cursor.getCount() > 0) {
                    // Position -1 is before the first row, so moveToNext visits every row.
                    cursor.moveToPosition(-1);
                    Map<Long, Integer> myListsOrderIdMap = new HashMap<Long, Integer>();
                    int currOrderNum = 1;
                    
                    while (cursor.moveToNext()) {
                        long myListId = cursor.getLong(cursor.getColumnIndex("_id"));
                        myListsOrderIdMap.put(myListId, currOrderNum++);
                    }
                    // Closed before the updates; the finally block skips it because isClosed is
                    // true.
                    cursor.close();
                    
                    Set<Long> myListsIdSet = myListsOrderIdMap.keySet();
                    
                    for (long myListId : myListsIdSet) {
                        ContentValues values = new ContentValues();
                        values.put("ML_ORDER", myListsOrderIdMap.get(myListId));
                        
                        db.update("flfr_my_lists", values, "_id = " + myListId, null);
                    }
                }
                
                prepopulateSettingsTableWithSortTypes(db);
                
                db.execSQL("ALTER TABLE flfr_list ADD I_NOTES TEXT;");
                db.execSQL("ALTER TABLE flfr_list ADD I_QTY REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_A REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE flfr_list ADD I_MSR_U TEXT;");
                
                db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX ON flfr_list (I_NOTES ASC);");
                
                prepopulateSettingsTableWithDefaultMeasurementUnit(db);
                prepopulateSettingsTableWithCheckedBehavior(db);
                prepopulateSettingsTableWithBetaFlag(db);
            }
            catch (SQLException e) {
                throw e;
            }
            finally {
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
        
        /**
         * Handles upgrades to 5 from 2, 3 or 4; any other pair changes nothing. Each path chains
         * steps: 2 adds the clipboard, settings and list tables and then runs steps 4 and 5, 3
         * runs steps 4 and 5, and 4 runs step 5, each in one transaction.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 2 && newVersion == 5) {
                Cursor cursor = null;
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE flfr_copmov (_id INTEGER PRIMARY KEY autoincrement, "
                                       + "CM_TY INTEGER, " + "CM_TY_ID INTEGER, "
                                       + "CM_TY_NAME TEXT, " + "CM_CP_MV INTEGER" + ");");
                    
                    db.execSQL("CREATE TABLE flfr_settings (_id INTEGER PRIMARY KEY autoincrement, "
                                       + "SE_KEY TEXT NOT NULL, " + "SE_VALUE TEXT NOT NULL" + ");");
                    
                    db.execSQL("CREATE TABLE flfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, " + "O_TITLE"
                                       + " TEXT NOT NULL, " + "ML_ID TEXT NOT NULL" + ");");
                    
                    // Existing categories and items need a list link, so a placeholder default
                    // satisfies NOT NULL until the new list's id is written below.
                    db.execSQL("ALTER TABLE flfr_category ADD ML_ID TEXT NOT NULL DEFAULT '"
                                       + "defaultLink" + "';");
                    db.execSQL("ALTER TABLE flfr_list ADD ML_ID TEXT NOT NULL DEFAULT '"
                                       + "defaultLink" + "';");
                    
                    db.execSQL("CREATE INDEX SETTINGS_KEY_IX ON flfr_settings (SE_KEY ASC);");
                    db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX ON flfr_my_lists (O_TITLE ASC);");
                    db.execSQL("CREATE INDEX MY_LISTS_LINK_IX ON flfr_my_lists (ML_ID ASC);");
                    
                    db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON flfr_list (ML_ID"
                                       + " ASC);");
                    db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX ON flfr_category (ML_ID ASC);");
                    
                    prepopulateSettingsTableWithExportLocation(db);
                    prepopulateSettingsTableWithLastBackupTime(db);
                    
                    // A category matching C_ID = 0.0 supplies the new list's title and is then
                    // deleted; without one the title stays "Funeral List".
                    cursor = db.query(false, "flfr_category", null, "C_ID = 0.0", null,
                            null, null, null, null);
                    String myListTitle = "Funeral List";
                    
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        
                        myListTitle = cursor.getString(cursor.getColumnIndex("O_TITLE"));
                        
                        db.delete("flfr_category", "C_ID = 0.0", null);
                    }
                    
                    // Link id built from current milliseconds and a random suffix from 0 to 99, so
                    // time 123456 and draw 42 give "123456.42".
                    String myListLinkId = System.currentTimeMillis() + "." + "" + (int) (Math.random() * 100);
                    ContentValues myListInitialValues = new ContentValues();
                    myListInitialValues.put("ML_ID", myListLinkId);
                    myListInitialValues.put("O_TITLE", myListTitle);
                    db.insert("flfr_my_lists", null, myListInitialValues);
                    
                    // Every existing item and category is attached to the one new list.
                    ContentValues listItemValues = new ContentValues();
                    listItemValues.put("ML_ID", myListLinkId);
                    db.update("flfr_list", listItemValues, null, null);
                    
                    ContentValues categoryValues = new ContentValues();
                    categoryValues.put("ML_ID", myListLinkId);
                    db.update("flfr_category", categoryValues, null, null);
                    
                    // Items with STATE 2 and categories with STATE 1 are removed outright before
                    // the later steps add status columns.
                    db.delete("flfr_list", "STATE = 2", null);
                    db.delete("flfr_category", "STATE = 1", null);
                    
                    performVersion4Changes(db);
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion + " to version =" + newVersion, e);
                    throw e;
                }
                finally {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                    db.endTransaction();
                }
            }
            
            else if (oldVersion == 3 && newVersion == 5) {
                db.beginTransaction();
                try {
                    performVersion4Changes(db);
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion + " to version =" + newVersion, e);
                    throw e;
                }
                finally {
                    db.endTransaction();
                }
            }
            else if (oldVersion == 4 && newVersion == 5) {
                db.beginTransaction();
                try {
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion + " to version =" + newVersion, e);
                    throw e;
                }
                finally {
                    db.endTransaction();
                }
            }
        }
    }//DBOpenHelper
}
