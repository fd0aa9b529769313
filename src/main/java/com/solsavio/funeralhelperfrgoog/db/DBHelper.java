package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.FileRow;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    private final DBOpenHelper dbOpenHelper;

    private SQLiteDatabase db;

    private static DBHelper dbHelper= null;

    private Context ctx;

    private DBHelper(Context ctx) {
        // The name and version given here are passed to DBOpenHelper. The database itself is
        // opened right away by establishDb.
        dbOpenHelper = new DBOpenHelper(ctx, "j_flfr_checklist", null, 5);
        establishDb();
        this.ctx = ctx;
    }

    /**
     * The first Context passed in is the one kept. Later calls get the same instance whatever
     * Context they pass, until cleanup() clears it.
     */
    public static DBHelper getDBHelper(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        return dbHelper;
    }

    public static void cleanup() {
        if(dbHelper != null){
            // Clearing has to come before close(), because the delete needs the open db. Failures
            // here are only logged, so the close still happens.
            dbHelper.clearCopyMoveTable();
            dbHelper.close();
            // The next getDBHelper call builds a new helper and opens the database again.
            dbHelper = null;
        }
    }

    public void clearCopyMoveTable() {
        try {
            clearCopyMoveTableWithException();
        } catch (Exception e) {
            Log.e("uc_cop_mov", "Exception while trying to delete entries in copy move table", e);
        }
    }

    public void clearCopyMoveTableWithException() {
        //delete all rows
        db.delete("flfr_copmov", null, null);
    }

    private void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    //establish is used as db may be opened again after a close thus we need this to eventually reopen db
    public void establishDb() {
        if (db == null) {
            // This is reached again only after close() has nulled db.
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    //copy/move related
    public boolean pasteListIntoList(Long fromListId, Long toListId, int copyOrMove) {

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

            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toMyListsLinkId) + 1;

            List<FileRow> fileRows = getAllCategoriesAndItems(fromMyListsLinkId);

            String currentCategoryLinkId = null;
            String category;
            // Rows must arrive with each category before its own items: an item is attached to the
            // most recent category row seen. Items before any category get a null category link
            // id.
            for (FileRow r : fileRows) {
                category = r.getCategory();
                if (category != null) {
                    currentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toMyListsLinkId, category, newCurrentLatestClientDeltaForToList);
                }
                String itemTitle = r.getItem();
                if (GeneralUtility.isValid(itemTitle)) {
                    addNewItemWithExceptionWithoutTransaction(itemTitle, currentCategoryLinkId, toMyListsLinkId,
                            r.getNotes(),r.getQuantity(), r.getMeasurementAmount(), r.getMeasurementUnit(), newCurrentLatestClientDeltaForToList);
                }
            }

            //2 = move requested
            if (copyOrMove == 2) {
                // A move stamps the source list with its own next delta, separate from the
                // target's. Only then are the source's category, item and list rows soft-deleted.
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromMyListsLinkId) + 1;
                deleteListWithoutTransaction(fromMyListsLinkId, newCurrentLatestClientDeltaForFromList);
                updateCurrentLatestClientDeltaWithoutTransaction(fromMyListsLinkId, newCurrentLatestClientDeltaForFromList);
            }
            clearCopyMoveTableWithException();

            updateCurrentLatestClientDeltaWithoutTransaction(toMyListsLinkId, newCurrentLatestClientDeltaForToList);

            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
            return false;
        } finally {
            // Every early return false skips setTransactionSuccessful, so endTransaction rolls
            // back everything written in this call, and the copy-move table is left as it was.
            db.endTransaction();
        }
    }

    public boolean pasteCategoryIntoCategory(Long fromCategoryId, Long toCategoryId, int copyOrMove) {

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
            String fromCategoryLinkId = fromCategory.getListLinkId();
            String fromCategoryMyListsLinkId = fromCategory.getMyListsLinkId();
            String toCategoryLinkId = toCategory.getListLinkId();
            String toCategoryMyListsLinkId = toCategory.getMyListsLinkId();

            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toCategoryMyListsLinkId) + 1;
            List<ItemList> items = getAllItems(fromCategoryLinkId);

            // A null item list means the item cursor could not be obtained. Returning here rolls
            // back, so nothing is pasted.
            if (items == null) {
                return false;
            }

            String itemTitle;
            for (ItemList item : items) {
                itemTitle = item.getTitle();
                // Only items with a null title are skipped. The list paste uses
                // GeneralUtility.isValid instead.
                if (itemTitle != null) {
                    addNewItemWithExceptionWithoutTransaction(itemTitle, toCategoryLinkId, toCategoryMyListsLinkId,
                            item.getNotes(), item.getQuantity(), item.getMeasurementAmount(),
                            item.getMeasurementUnit(), newCurrentLatestClientDeltaForToList);
                }
            }

            // The target counter is stored before the move step. If source and target are the same
            // list, the source delta below is read from this already raised counter.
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

            long newCurrentLatestClientDeltaForToList = getCurrentLatestClientDelta(toCategoryMyListsLinkId) + 1;

            String itemTitle = fromItem.getTitle();

            if (itemTitle != null) {
                addNewItemWithExceptionWithoutTransaction(itemTitle, toCategoryLinkId, toCategoryMyListsLinkId,
                        fromItem.getNotes(),fromItem.getQuantity(),fromItem.getMeasurementAmount(), fromItem.getMeasurementUnit(),
                        newCurrentLatestClientDeltaForToList);
            }

            updateCurrentLatestClientDeltaWithoutTransaction(toCategoryMyListsLinkId, newCurrentLatestClientDeltaForToList);

            //2 = move requested
            if (copyOrMove == 2) {
                long newCurrentLatestClientDeltaForFromList = getCurrentLatestClientDelta(fromItem.getMyListsLinkId()) + 1;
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
            // The new category is created before the items are read. If the items turn out null,
            // the rollback removes it again.
            String newCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toMyListLinkId, fromCategoryTitle, newCurrentLatestClientDeltaForToList);

            List<ItemList> items = getAllItems(fromCategoryLinkId);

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
        // Errors are logged and swallowed, so callers cannot tell whether the category was
        // deleted. clickedListId is used only in the log message.
        db.beginTransaction();
        long newCurrentLatestClientDelta;
        try {
            Category category = getCategory(categoryId);
            String myListsLinkId = category.getMyListsLinkId();
            newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            // categoryId is the category link id that matches C_ID on both items and the category.
            deleteCategoryWithoutTransaction(categoryId, newCurrentLatestClientDelta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category and items under it for category id = " + clickedListId, e);
        } finally {
            db.endTransaction();
        }
    }

    public List<ItemList> getAllItems(String categoryId) {

        List<ItemList> ret = null;
        // The 3 is passed through unchanged to choose the sort order.
        final Cursor cursor = getAllItemsCursorInSortedOrder(categoryId, 3);

        if (cursor == null) {
            // null is returned only when there is no cursor. No matching rows gives an empty list,
            // and an exception partway gives the items read so far.
            return ret;
        }

        try {
            ret = new ArrayList<>();
            if (cursor.getCount() > 0) {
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

    public void deleteListWithListName(String listName) {
        db.beginTransaction();
        try {
            String myListsLinkId = getMyListsLinkId(listName);
            if(myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int rowsAffected = deleteListWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                // The list's counter is raised only when at least one row actually changed. This
                // keeps a repeat delete from using up a delta.
                if (rowsAffected > 0) {
                    //rows were affected
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                }
            }
            // This commits even when no list has this name, which is then a no-op.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list name = " + listName, e);
        } finally {
            db.endTransaction();
        }
    }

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

        // Only active rows (I_STATUS 1) are marked, so deleting an already deleted item returns 0
        // and leaves its delta and timestamp unchanged. A null id builds "_id = null", which
        // matches no row.
        return db.update("flfr_list", updatedValues,
                "_id = " + itemId + " and I_STATUS = 1", null);

    }

    //hard deletes the lists whose share for this user is marked as deleted
    public int purgeNotSharedLists() {

        String myEmailId = getUsername();
        List<String> listsToPotentiallyDelete = new ArrayList<>();
        int itemsDeleted = 0;
        db.beginTransaction();
        Cursor c = null;

        try {
            //get the shares of this user that are marked as deleted
            String whereClause = "UL_EMAIL_ID = ? and UL_STATUS = 2";
            // Shares with UL_STATUS 2 are the ones soft-deleted by
            // deleteUserShareWithoutTransaction. This pass turns them into hard deletes.
            c = db.query(false, "flfr_user_list", null, whereClause,
                    new String[]{String.valueOf(myEmailId)}, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
                    // The ids are collected first and the cursor is finished before any rows are
                    // deleted. The purge removes rows from flfr_user_list, the same table this
                    // cursor reads.
                    listsToPotentiallyDelete.add(myListsLinkId);
                }
            }

            //hard delete items, categories, list and shares of each of these lists
            int size = listsToPotentiallyDelete.size();
            for (int i = 0; i < size; i++) {
                String myListsLinkId = listsToPotentiallyDelete.get(i);
                itemsDeleted += purgeMyListsWithoutTransaction(myListsLinkId);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for user lists for which access is removed ", e);
        } finally {
            db.endTransaction();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // The total counts rows removed across all four tables, not just items. It is 0 if the
        // query or a delete throws, because the transaction is then rolled back.
        return itemsDeleted;
    }

    //hard deletes items, categories, the list and its shares for the given list link id
    public int purgeMyListsWithoutTransaction(String myListsLinkId) {
        // This is a hard delete with no delta stamping, so these rows leave no trace to sync. The
        // caller must hold the transaction.
        int cloudItemsDeleted =0;
        String[] whereArgs = new String[]{String.valueOf(myListsLinkId)};
        cloudItemsDeleted += db.delete("flfr_list", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_category", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_my_lists", "ML_ID = ?", whereArgs);
        cloudItemsDeleted += db.delete("flfr_user_list", "ML_ID = ?", whereArgs);
        return cloudItemsDeleted;
    }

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

    public int deletePermitStatusInMyListsWithoutTransaction(String mylistlinkid){
        ContentValues updatedValues = new ContentValues();
        // Only the permit column changes here. No delta or timestamp is stamped.
        updatedValues.put("ML_PERMIT", 2);

        return db.update("flfr_my_lists", updatedValues,
               "ML_ID = ?", new String[]{String.valueOf(mylistlinkid)});
    }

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


        // Items and their category are matched on the same C_ID value. The return value adds the
        // item rows and the category row together.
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

        itemsDeleted += db.update("flfr_category", updatedCategoryValues,
                "C_ID = ? and O_STATUS = 1", new String[]{String.valueOf(listLinkId)});

        return itemsDeleted;
    }

    public int deleteListWithoutTransaction(String myListsLinkId, long newCurrentLatestClientDelta) {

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


        // Items, categories and the list row all get the same delta and the same timestamp. That
        // lets one counter value cover the whole deletion.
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
            // A list id that is not found commits nothing and returns quietly.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list  = " + clickedListId, e);
        } finally {
            db.endTransaction();
        }
    }

    //reorder related
    public int moveUpMyList(Long myListId) {
        int newOrder = -1;
        db.beginTransaction();
        try {
            MyList myList = getMyList(myListId);
            int currentOrder = myList.getOrder();
            // Order 1 or lower is already at the top. The result is then -1 and nothing is
            // written.
            if (currentOrder <= 1) {
                return newOrder;
            }

            MyList previousMyList = getPreviousMyList(currentOrder);

            if (previousMyList == null) {
                return newOrder;
            }

            long newCurrentLatestClientDeltaForMyList = getCurrentLatestClientDelta(myList.getMyListsLinkId()) + 1;
            // The two lists swap order values, and each is stamped with its own list's next delta.
            // For example, order 3 below a list at order 2 becomes 2, the other list becomes 3,
            // and 2 is returned.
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
            // previousMyList still holds the order it had before the swap, which is this list's
            // new position.
            newOrder = previousMyList.getOrder();

        } catch (Exception e) {
            // A list id that is not found throws when its order is read. The error is logged and
            // -1 is returned.
            Log.e("uc_mylists_query", "Exception while trying to update order of MY LIST with id = " + myListId, e);
        } finally {
            db.endTransaction();
        }
        return newOrder;
    }

}
