package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.dto.CategoryDto;
import com.solsavio.funeralhelperfrgoog.dto.ItemDto;
import com.solsavio.funeralhelperfrgoog.dto.ListDto;
import com.solsavio.funeralhelperfrgoog.dto.SyncDto;
import com.solsavio.funeralhelperfrgoog.dto.UserListDto;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access for the lists, with per-field deltas and lmd values that track what still has to
 * be synced.
 */
public class DBHelper
{
    private SQLiteDatabase db;
    private final DBOpenHelper dbOpenHelper;

    /**
     * The caller owns the transaction. Returns the number of rows updated, which is 0 when no row
     * has this _id. I_MAX_DELTA is overwritten with newDelta rather than compared with its old
     * value. I_ORDER_LMD takes the current time, while the delta comes from the caller.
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
     * Sorting by C_ORDER descending with a limit of 1 makes the first row the maximum. For orders
     * 1, 3 and 2 this returns 3. Returns 0 when the list has no categories or the query fails.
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
     * Returns 0 when no flfr_my_lists row matches or the query fails. If several rows match, only
     * the first is read.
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

    public String getUsername()
    {
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Returns null unless exactly one settings row has key 'p'. Also returns null when the query
     * fails.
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
     * Builds the upload for every list, and also writes sync bookkeeping to the database for each
     * list as a side effect. A field goes out only when its delta is greater than the list's
     * clientDeltaSyncedWithServer. For example, with synced 10, title delta 12 and status delta 9,
     * only the title and its lmd are sent.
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
            // Sent as a string, like every numeric field in the DTOs.
            listDto.setClientsServerDeltaBeforeSync(myList.getServerDeltaAlreadySyncedWithClient() + "");

            boolean isChangesAvailable = false;
            /* Compare currentLatestClientDelta with clientDeltaSyncedWithServer. If current latest client delta is greater
             * then the client has updates pending that have not yet been synced to the server
             */
            if (myList.getCurrentLatestClientDelta() > myList.getClientDeltaSyncedWithServer())
            {
                // Read once so every comparison below uses the same threshold.
                long clientDeltaSyncedWithServer = myList.getClientDeltaSyncedWithServer();
                /* If maxDelta is greater than clientDeltaSyncedWithServer then there is definitely MyList data change
                 * that is ready to be synced to the server. If maxDelta is NOT greater then clientDeltaSyncedWithServer then
                 * there could still be a change in a category or an item or a user list record which is yet to be
                 * synced to server - in any case, those are checked below.
                 */
                if (myList.getMaxDelta() > clientDeltaSyncedWithServer)
                {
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

                // Categories, items and user lists are checked even when the list's own maxDelta
                // has not moved, because their changes are tracked in their own rows.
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

            // This is also reached when the current latest client delta is not above the synced
            // delta. In that case the synced delta is simply set to the current latest value and
            // nothing for this list is marked as sent.
            if (!isChangesAvailable)
            {
                /* Since there are no changes to be reflected in server list, sync the latest client delta
                 * with server anyway.
                 */
                updateClientDeltaSyncedWithServer(myList.getMyListsLinkId(), myList.getCurrentLatestClientDelta());
            }
            else
            {
                // The value sent here is the same value stored as clientDeltaSentToServer, so the
                // server's reply can later be matched to this upload.
                listDto.setClientsClientDeltaSentToServer(myList.getCurrentLatestClientDelta() + "");
                //Write currentLatestClientDelta into clientDeltaSentToServer
                updateClientDeltaSentToServer(myList.getMyListsLinkId(), myList.getCurrentLatestClientDelta());
            }
        }

        return syncDto.toJson();
    }

    /**
     * Each returned DTO always holds the category guid. Every other field and its lmd is filled
     * only when that field's delta is above the threshold.
     */
    private List<CategoryDto> getSyncableCategoryUpdates(long clientDeltaSyncedWithServer, String myListsLinkId)
    {
        List<CategoryDto> categoryDtos = new ArrayList<>();

        List<Category> categories = getAllCategoriesForSync(clientDeltaSyncedWithServer, myListsLinkId);
        for (Category category : categories)
        {
            CategoryDto categoryDto = new CategoryDto();
            // The guid is always set so the server can match the record even when no other field
            // changed.
            categoryDto.setCategoryGuid(category.getListLinkId());

            // Only the timestamp is sent here; the list guid itself is carried by the enclosing
            // ListDto.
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
     * Same rule as for categories. The item guid is always set, and each field travels with its
     * own lmd only when its delta is above the threshold.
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
     * User list records are keyed by email id, which is always set. The other fields follow the
     * same delta rule.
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
        // Returns 55 straight away only if the whole upload and every list report 55 and every
        // list applies locally without error. When the overall status is not 55, nothing is
        // applied locally.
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
        // A null list collection leaves nothing to apply, and the overall status stays at 55.
        if (myLists != null)
        {
            for (ListDto myList : myLists)
            {
                // This parse sits outside the try block, so a bad per-list status ends the whole
                // loop with an exception. Lists after it are not applied.
                int localSyncStatus = Integer.parseInt(myList.getSyncStatus());
                if (localSyncStatus != 55)
                {
                    // A list that reports a non-55 status is still passed to
                    // updateServerSyncUpdates below.
                    syncStatus = getConsolidatedSyncStatus(syncStatus, localSyncStatus);
                }
                // A failure in one list is folded into the status, and the loop goes on with the
                // next list.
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
}
