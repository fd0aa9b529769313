package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access over the list tables. Single-row lookups return null unless exactly one row matches.
 * List readers return an empty list, never null, when nothing matches. The "WithoutTransaction"
 * helpers expect the caller to have opened a transaction on db already.
 */
public class DBHelper {

    private SQLiteDatabase db;

    /**
     * Returns the active items of a category.
     * Sort type: 0 = title ascending, 1 = title descending, otherwise manual order.
     * Checked behaviour (-1 uses the stored preference): 0 = hide checked items,
     * 1 = checked items last, 2 = checked items first, otherwise no special handling.
     */
    public Cursor getAllItemsCursorInSortedOrder(final String categoryLinkId, int checkedOptionOverride) {
        // Set only in the catch, so the finally block closes the cursor just on failure. Closing
        // it on success would hand the caller a dead cursor.
        boolean hasFailed = false;
        Cursor c = null;
        try {
            String[] categoryArgs = new String[]{String.valueOf(categoryLinkId)};
            int sortType = this.getItemSortType();
            // Only -1 defers to the stored preference. Any other value is used as given, and
            // values outside 0..2 fall through to the default branch with no checked handling.
            int checkedLookupBehaviour = checkedOptionOverride==-1?this.getCheckedBehavior():checkedOptionOverride;
            switch (sortType) {
                case 1:
                    switch (checkedLookupBehaviour) {
                        case 0:
                            // STATE = 0 keeps only unchecked rows, which is how checked items are
                            // hidden. COLLATE NOCASE sorts "apple" before "Banana" rather than
                            // after it.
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
                            // Ascending STATE puts STATE 0, the unchecked rows, first and checked
                            // rows last. The title remains the second key within each group.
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
                            // Descending STATE puts checked rows before unchecked ones. Otherwise
                            // this is the same as case 1.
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
                            // The manual order comes from I_ORDER only. Rows with equal I_ORDER
                            // have no defined relative order.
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
            // If the query threw before assigning c, c is still null and nothing is closed. Either
            // way the method returns null after a failure.
            if (hasFailed)
                if (null != c)
                    if (!c.isClosed()) {
                        c.close();
                        c = null;
                    }
        }
        return c;
    }

    public MyList getMyList(final Long id) {
        MyList myList = null;
        Cursor c = null;
        try {

            // The id is written into the selection text. A null id gives "_id = null", which
            // matches no row in SQL, so the method returns null.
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
            // Zero rows and duplicate rows are both treated as not found. Returning here still
            // runs the finally block, which closes the cursor.
            if (null == c || c.getCount() > 1 || c.getCount() < 1)
                return null;

            // This puts the cursor on its only row. The extractor reads the current position,
            // which starts before the first row.
            if (c.getCount() > 0) c.moveToFirst();
            myList = extractMyListFromCursor(c);

        } catch (Exception e) {
            // On an exception the method returns null, since the result is assigned only after
            // extraction succeeds.
            Log.e("uc_mylists_query", "Unable to query for mylist id " + id, e);
        } finally {
            if (null != c)
                if (!c.isClosed())
                    c.close();
        }
        return myList;

    }

    public MyList getMyList(final String myListsLinkId) {
        MyList myList = null;
        Cursor c = null;
        try {
            // A null link id is bound as the text "null" by String.valueOf, not as SQL NULL.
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
            // A category link id shared by two rows returns null, the same as an unknown one.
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
     * A row must match both the email and the list link id. Each pair is expected to be unique,
     * and duplicates return null.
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
     * The result is in the order given by the sorted-lists cursor. If extraction throws part way,
     * the rows read so far are returned.
     */
    public List<MyList> getAllLists() {
        List<MyList> myLists = new ArrayList();
        Cursor c = null;
        try {
            c = getAllListsCursorInSortedOrder();
            if (null == c || c.getCount() < 1)
                return myLists;

            // moveToFirst is false on an empty cursor, and moveToNext is false after the last row,
            // so the loop needs no count.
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
     * This reads whatever the sync cursor selects into MyList objects. An error yields the lists
     * read before it.
     */
    public List<MyList> getAllListsForSync() {
        List<MyList> myLists = new ArrayList();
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
     * sinceDelta and the link id are passed unchanged to the cursor query. An empty result comes
     * back as an empty list.
     */
    public List<Category> getAllCategoriesForSync(final long sinceDelta, final String myListsLinkId) {
        List<Category> categories = new ArrayList();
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
     * Same pattern as the category reader, producing ItemList objects from the sync cursor.
     */
    public List<ItemList> getAllItemsForSync(final long sinceDelta, final String myListsLinkId) {
        List<ItemList> items = new ArrayList();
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
        List<UserList> userLists = getAllUnDeletedUserListsForSync(myListsLinkId);
        // One user list means only the owner, so the list is not shared. With two or more
        // undeleted user lists the result is true, and none at all gives false.
        if (null == userLists || userLists.size() <= 1) return false;
        else return true;
    }

    /**
     * An error while reading yields the user lists collected so far, which can make isListShared
     * report false.
     */
    public List<UserList> getAllUnDeletedUserListsForSync(final String myListsLinkId) {
        List<UserList> userLists = new ArrayList();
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
     * Same as the undeleted reader, but the cursor is also filtered by sinceDelta.
     */
    public List<UserList> getAllUserListsForSync(final long sinceDelta, final String myListsLinkId) {
        List<UserList> userLists = new ArrayList();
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
     * This reads only the current row. Every column named here must be in the cursor, and
     * getColumnIndex returns -1 for a missing one. The queries in this class select all columns.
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
     * This is the same current-row contract as the list extractor, over the user-list columns.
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
     * Same single-row rule as the other lookups. A null id matches nothing.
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
     * The item is looked up by I_ID. A null guid is bound as the text "null".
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
     * Two separate updates are made, and the return is their sum. It is 2 when both the list row
     * and the current user's user-list row exist, 1 if only one does, and 0 if neither does. Only
     * the user-list row receives the delta and timestamp.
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

        // Only the user-list row of the current user is changed. Other users sharing the list keep
        // their own order.
        String currentUser = getUsername();
        long lmd = GeneralUtility.getCurrentTime();
        // The values are cleared so ML_ORDER from the first update is not sent to the user-list
        // table.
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

    public void editCategory(final Long id, final String title) {
        String myListsLinkId = "";
        long currentLatestClientDelta;
        long lmd;
        int numRowsUpdated = 0;
        // The category row and the list's latest client delta must commit together. The
        // getCategory and delta lookups also run inside this transaction.
        db.beginTransaction();
        try {
            // If no category has this id, getCategory returns null and the next line throws. The
            // catch logs it, and endTransaction rolls back because setTransactionSuccessful was
            // never reached.
            Category category = getCategory(id);
            myListsLinkId = category.getMyListsLinkId();
            currentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            // The new change number is one past the list's latest, for example 41 becomes 42. It
            // stamps both the title delta and C_MAX_DELTA.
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

            // The list counter advances only when a category row actually changed, so a missing
            // row leaves the counter untouched.
            if(numRowsUpdated > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, currentLatestClientDelta);
            }

            // Failures are only logged. The caller gets no result or exception either way.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Unable to update category with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The caller supplies the delta and owns both the transaction and any advance of the list's
     * latest client delta. C_MAX_DELTA is set to the same delta as the order change.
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

    public void editItem(final Long id, final String title, final String notes, final float quantity, final float measurementAmount, final String measurementUnit) {
        String myListsLinkId = "";
        long currentLatestClientDelta;
        long lmd;
        int numRowsUpdated = 0;
        db.beginTransaction();
        try {
            // As in editCategory, an unknown id makes this null. The resulting exception rolls
            // back the whole edit.
            ItemList listItem = getItem(id);
            myListsLinkId = listItem.getMyListsLinkId();
            currentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            currentLatestClientDelta++;

            ContentValues values = new ContentValues();
            // One timestamp and one delta are applied to all five fields, even those whose values
            // did not change. With latest delta 7, every *_DELTA column and I_MAX_DELTA becomes 8.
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

            // The counter advances only when the item row was found and updated.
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

}
