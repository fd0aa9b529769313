package com.solsavio.funeralhelperfrgoog.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;

public class DBHelper {
    private SQLiteDatabase db;

    /**
     * Move Category up in hierarchy.
     */
    public int moveUpCategory(Long categoryId) {
        int result = -1;
        db.beginTransaction();
        try {
            // Get this category item details
            Category currentItem = getCategory(categoryId);
            // current order
            int currentOrder = currentItem.getOrder();

            // An order of 1 or lower is treated as the top, so no query is run and nothing is
            // written.
            if (currentOrder <= 1) {
                return result;
            }

            // Get the previous category
            Category previousCat = getPreviousCategory(
                    currentItem.getMyListsLinkId(), currentOrder);
            if (previousCat == null) {
                return result;
            }
            // The change counter is kept per list, keyed by the category's ML_ID, so every edit in
            // one list draws the next number from the same sequence. For example, if the latest
            // stored value is 41, both swapped rows are stamped 42 and 42 is written back.
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(
                    currentItem.getMyListsLinkId()) + 1;

            // The two rows trade positions. This category takes the neighbour's order and the
            // neighbour takes currentOrder, which was read before either write. Both writes share
            // one delta so they sync as one change.
            int totalRowsAffected = editCategoryOrderWithoutTransaction(
                    currentItem.getId(), previousCat.getOrder(),
                    newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(
                    previousCat.getId(), currentOrder,
                    newCurrentLatestClientDeltaForCategory);
            // The counter is advanced only when at least one row really changed, so a swap that
            // touched nothing leaves the stored latest delta as it was.
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(
                        currentItem.getMyListsLinkId(),
                        newCurrentLatestClientDeltaForCategory);
            }
            // An early return or exception before this line leaves the transaction unmarked, so
            // endTransaction rolls back both order writes together.
            db.setTransactionSuccessful();
            // Returns the order the category now holds. -1 means it was not moved, either because
            // nothing lies above it or because an exception occurred.
            return previousCat.getOrder();
        } catch (Exception e) {
            Log.e("uc_cat_update",
                    "Exception while trying to update order of category with id = "
                            + categoryId, e);
            return result;
        } finally {
            // Runs on every path, including the early returns inside the try, so each
            // beginTransaction is always paired with an end.
            db.endTransaction();
        }
    }

    /**
     * Move a Category down in hierarchy.
     */
    public void moveDownCategory(Long categoryId) {
        db.beginTransaction();
        try {
            // Get this category item details
            Category currentItem = getCategory(categoryId);
            // current order
            int currentOrder = currentItem.getOrder();

            // Get the next category
            Category nextCat = getNextCategory(
                    currentItem.getMyListsLinkId(), currentOrder);
            // When no active category follows, this returns without marking the transaction, so
            // nothing is written.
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
            // The method returns nothing, so callers cannot tell a completed swap from a
            // rolled-back one.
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
        Cursor c = null;
        MyList item = null;
        try {
            // Only rows with O_STATUS and ML_PERMIT both equal to 1 are considered. DESC ordering
            // with limit "1" returns the nearest lower ML_ORDER. Returns null when none exists or
            // the query throws.
            c = db.query(false, "flfr_my_lists", null, "ML_ORDER" + " < '"
                    + currentOrder + "' and O_STATUS" + " = "
                    + 1 + " and ML_PERMIT" + " = "
                    + 1, null, null, null,
                    "ML_ORDER DESC ", "1");
            // With limit "1" the count is 0 or 1, and 0 means there is no neighbour.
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
            // Closes the cursor on every path, including the early returns from the try.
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
        Cursor c = null;
        Category category = null;
        try {
            // Limits the search to categories with O_STATUS 1 in the same list. DESC ordering with
            // limit "1" picks the closest lower C_ORDER. The list id is bound as an argument.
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
        // Columns are read by name, so the cursor must already be positioned on a row and carry
        // every column named here. The callers query with a null projection, which returns all
        // columns.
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
        Cursor c = null;
        MyList item = null;
        try {
            // Same filters as getPreviousMyList. ASC ordering with limit "1" returns the nearest
            // higher ML_ORDER.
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
        Cursor c = null;
        Category category = null;
        try {
            // Same filters as getPreviousCategory. ASC ordering with limit "1" picks the closest
            // higher C_ORDER.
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
        // getUsername() must not return null, because equalsIgnoreCase is called on its result.
        // "TEMP" in any letter case yields 1 and any other name yields 2.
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
        return getSortType("myl_s");
    }

    /**
     * Get type of sort for item categories layout.
     */
    public int getCategorySortType() {
        return getSortType("c_s");
    }

    /**
     * Get type of sort for items layout.
     */
    public int getItemSortType() {
        return getSortType("i_s");
    }

    /**
     * Get default unit of measurement for items.
     */
    public int getDefaultMeasurementUnitIndex() {
        Cursor c = null;
        int item = -1;
        try {
            // Returns -1 when the l_mu key is missing, appears more than once, or the query
            // throws, so callers must treat -1 as no stored value.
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
        Cursor c = null;
        int item = -1;
        try {
            // The key is bound as an argument. Returns -1 for a missing or duplicated key or a
            // failed query, in the same way as the other settings readers.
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
        Cursor c = null;
        int item = -1;
        try {
            // Returns -1 when i_cb is missing, duplicated or unreadable.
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
        Cursor c = null;
        String rv = null;
        try {
            // Returns null when ex_p is missing, duplicated or the query fails. The path is
            // returned as stored.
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
        Cursor c = null;
        String rv = null;
        try {
            // The backup time is returned as stored text without parsing. It is null when l_b is
            // absent, duplicated or unreadable.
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
        // The caller must hold an open transaction and supply newDelta. This method does not
        // advance the list's latest client delta and ignores the row counts of its writes. Returns
        // the item's new order, or -1 when the order is 1 or lower or no active item precedes it
        // in the same category.
        int moveUpItemListWithoutTransaction = -1;
        // Get this itemlist item details
        ItemList currentItem = getItem(itemId);
        // current order
        int currentOrder = currentItem.getOrder();

        if (currentOrder > 1) {
            // Get the previous itemlist
            ItemList previousItem = getPreviousItemList(currentOrder,
                    currentItem.getCategoryLinkId());
            if (previousItem != null) {
                editItemOrderWithoutTransaction(currentItem.getId(),
                        previousItem.getOrder(), newDelta);

                // currentOrder was read before the first write, so the neighbour receives the
                // item's old position.
                editItemOrderWithoutTransaction(previousItem.getId(),
                        currentOrder, newDelta);
                moveUpItemListWithoutTransaction = previousItem.getOrder();
            }
        }
        return moveUpItemListWithoutTransaction;
    }

    /**
     * Move a Item List down in hierarchy.
     */
    public void moveDownItemList(Long itemId) {
        db.beginTransaction();
        try {
            // Get this itemlist item details
            ItemList currentItem = getItem(itemId);
            // current order
            int currentOrder = currentItem.getOrder();

            // Get the next itemlist
            ItemList nextItem = getNextItemList(currentOrder,
                    currentItem.getCategoryLinkId());
            // When this is the last active item in its category, the method returns with the
            // transaction unmarked and nothing is kept.
            if (nextItem == null) {
                return;
            } else {
                // The counter is keyed by the item's ML_ID rather than its category, so items and
                // categories of one list draw from a single sequence.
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
        Cursor c = null;
        ItemList item = null;
        try {
            // Neighbours are looked up within one category (C_ID) among rows with I_STATUS 1. DESC
            // ordering with limit "1" gives the closest lower I_ORDER.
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
        Cursor c = null;
        ItemList item = null;
        try {
            // ASC ordering with limit "1" gives the closest higher I_ORDER within the same
            // category.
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
        // The cursor must be positioned on a flfr_list row that carries every column read below.
        // Float columns are read with getFloat and counters with getLong.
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
        db.beginTransaction();
        try {
            // The item is read before deletion because its ML_ID is still needed afterwards to
            // advance that list's counter. If this read throws, the catch logs it and the
            // transaction rolls back.
            ItemList currentItem = getItem(id);
            long newCurrentLatestClientDelta = getCurrentLatestClientDelta(currentItem
                    .getMyListsLinkId()) + 1;
            int totalRowsAffected = deleteItemWithoutTransaction(id,
                    newCurrentLatestClientDelta);
            // The counter moves only when the delete reported affected rows.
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
        db.beginTransaction();
        try {
            // Remove users from user lists
            if (myListsLinkId != null) {
                // With a null list id nothing is changed, yet the empty transaction is still
                // marked successful and committed.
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
        db.beginTransaction();
        try {
            // Remove users from user lists
            if (myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int totalRowsAffected = deleteUserShareWithoutTransaction(emailId,
                        myListsLinkId, newCurrentLatestClientDelta);
                if (totalRowsAffected > 0) {
                    // The permit status is cleared only when a share row was removed, and in the
                    // same transaction as the counter update, so both commit or neither does.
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
}
