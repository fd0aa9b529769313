package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.dto.CategoryDto;
import com.solsavio.funeralhelperfrgoog.dto.ItemDto;
import com.solsavio.funeralhelperfrgoog.dto.ListDto;
import com.solsavio.funeralhelperfrgoog.dto.UserListDto;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.List;

/**
 * Applies server sync data to the local SQLite tables.
 */
public class DBHelper
{
    /**
     * Must be an open database before any sync method runs. It starts out null.
     */
    private SQLiteDatabase db = null;

    /*
        Applies a server snapshot of a list to the local tables: the list itself,
        its categories, its items and its user lists. A column is only overwritten
        when the server's last-modified date for it is newer than the local one.
    */
    private void updateServerSyncUpdates(ListDto ldto) throws Exception
    {
        // A null snapshot returns before any transaction is opened.
        if(ldto == null) return;

        // The list, categories, items and user lists change together or not at all. If any step
        // throws, setTransactionSuccessful is never reached and endTransaction rolls everything
        // back.
        db.beginTransaction();
        try
        {
            long clientDeltaForSync;
            String myListsLinkId = ldto.getListGuid();
            MyList myList = getMyList(myListsLinkId);
            if(myList != null)
            {
                // This value is stamped into every *_DELTA column written during this sync. It
                // starts from the local counter and is replaced by the server's value when one is
                // sent. Example: local 5 and server "7" give 7 in ML_CLIENT_DELTA_SYNC_SERVER and
                // in every changed field's _DELTA.
                clientDeltaForSync = myList.getClientDeltaSyncedWithServer();

                ContentValues myListOldValues = new ContentValues();

                // Every numeric field arrives as a string. A value that does not parse makes
                // parseLong or parseInt throw, which aborts and rolls back the whole sync, not
                // just that field.
                if(GeneralUtility.isValid(ldto.getClientDeltaSyncedWithServer()))
                {
                    clientDeltaForSync = Long.parseLong(ldto.getClientDeltaSyncedWithServer());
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
                    // The comparison is strictly less-than, so an equal last-modified date keeps
                    // the local value. Example: local 100 and server 100 change nothing, while
                    // server 101 overwrites. This makes re-applying the same snapshot a no-op.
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
                // ML_MAX_DELTA is raised only when the title or status was actually taken from the
                // server, and it only ever moves upward. Example: a max of 9 with a sync delta of
                // 7 stays 9.
                if(shouldIUpdateMaxDelta)
                {
                    if(myList.getMaxDelta() < clientDeltaForSync)
                    {
                        myListOldValues.put("ML_MAX_DELTA", clientDeltaForSync);
                    }
                }

                // No update is issued when nothing is newer, so a repeated snapshot causes no
                // write.
                if(myListOldValues.size() > 0)
                {
                    db.update("flfr_my_lists", myListOldValues, "ML_ID = ?", new String[]{myListsLinkId});
                }
            }
            else
            {
                /*Insert the new list from the server*/
                clientDeltaForSync = 1L;
                // A list the device has never seen starts every client delta counter at 1.
                // Categories, items and user rows added below in the same sync are stamped with 1
                // as well.
                ContentValues myListNewValues = new ContentValues();
                myListNewValues.put("ML_ID", myListsLinkId);
                myListNewValues.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaForSync);
                myListNewValues.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaForSync);
                myListNewValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaForSync);
                // Each field is written only when the server sends its last-modified date.
                // Otherwise the column keeps its table default.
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
                // These are starting values only. If the snapshot carries the signed-in account's
                // user entry, ML_ORDER and ML_PERMIT are overwritten from it further down, inside
                // the same transaction.
                myListNewValues.put("ML_ORDER",1);
                myListNewValues.put("ML_PERMIT",1);
                /* Prep complete */
                db.insert("flfr_my_lists", null,myListNewValues);
            }

            List<com.solsavio.funeralhelperfrgoog.dto.CategoryDto> catDtos = ldto.getCategories();
            // A null category list leaves local categories untouched. Absence is not treated as
            // deletion.
            if(catDtos != null)
            {
                for(com.solsavio.funeralhelperfrgoog.dto.CategoryDto catDto: catDtos)
                {
                    String categoryListLinkId = catDto.getCategoryGuid();
                    Category category = getCategory(categoryListLinkId);
                    if(category == null)
                    {
                        //New Row from server
                        ContentValues categoryValues = new ContentValues();
                        categoryValues.put("C_ID", categoryListLinkId);
                        if(GeneralUtility.isValid(catDto.getListGuidLmd()))
                        {
                            // ML_ID always comes from the list being synced. The DTO supplies only
                            // the last-modified date for that link.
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
                        // Rows created from server data are marked as created by "_guest".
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
                        // This check runs after every field check, so C_MAX_DELTA is bumped only
                        // when at least one field is written. It is never lowered.
                        if(categoryValues.size() > 0)
                        {
                            if(category.getMaxDelta() < clientDeltaForSync)
                            {
                                categoryValues.put("C_MAX_DELTA", clientDeltaForSync);
                            }
                        }
                        if(categoryValues.size() > 0)
                        {
                            db.update("flfr_category", categoryValues, "C_ID = ?", new String[]{categoryListLinkId});
                        }
                    }
                }
            }

            List<com.solsavio.funeralhelperfrgoog.dto.ItemDto> itemDtos = ldto.getItems();
            // A null item list is skipped. Local items are not removed.
            if(itemDtos != null)
            {
                for(com.solsavio.funeralhelperfrgoog.dto.ItemDto itemDto: itemDtos)
                {
                    String itemGuid = itemDto.getItemGuid();
                    // An item is looked up by its id alone, not by list, so an item id already
                    // present locally is updated in place.
                    ItemList item = getItem(itemGuid);
                    if(item == null)
                    {
                        //New Row from server
                        ContentValues itemValues = new ContentValues();
                        itemValues.put("I_ID", itemDto.getItemGuid());
                        if(GeneralUtility.isValid(itemDto.getCategoryGuidLmd()))
                        {
                            // Unlike ML_ID, the category link is taken from the DTO itself.
                            itemValues.put("C_ID", itemDto.getCategoryGuid());
                            itemValues.put("C_ID_DELTA", clientDeltaForSync);
                            itemValues.put("C_ID_LMD",Long.parseLong(itemDto.getCategoryGuidLmd()));
                        }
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
                            // Quantity and measurement amount are stored as floats. Order, state
                            // and status are stored as ints.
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
                        // As with categories, I_MAX_DELTA moves only forward and only when a field
                        // changed.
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


            List<com.solsavio.funeralhelperfrgoog.dto.UserListDto> userListDtos = ldto.getUserLists();
            // A null user list is skipped, so neither the purge nor the permit mirroring can
            // happen.
            if(userListDtos != null)
            {
                /* The users might include some users not currently present in the user list table.
                   We need to insert new rows for such users with values from server
                */
                for(com.solsavio.funeralhelperfrgoog.dto.UserListDto userListDto: userListDtos)
                {
                    String emailId = userListDto.getEmailId();
                    // A user row is keyed by the pair of email and list id, the same pair used in
                    // the update's where clause below.
                    UserList userList = getUserList(emailId,myListsLinkId);
                    // Email ids are compared with equals on emailId, so each user entry must carry
                    // a non-null email. A null email throws and rolls back the sync.
                    String accountEmailId = getUsername();
                    //Check if server status is 2 i.e. deleted for me
                    int serverStatus = 1;
                    if(GeneralUtility.isValid(userListDto.getStatus())) serverStatus = Integer.parseInt(userListDto.getStatus());
                    // Status 2 on the signed-in account's own entry means the server has dropped
                    // this account from the list, so the local copy is purged. The purge variant
                    // that opens no transaction is used because one is already open here, so the
                    // purge commits or rolls back with everything else. Only this entry is
                    // skipped; the loop goes on with the remaining users.
                    if(serverStatus == 2 && emailId.equals(accountEmailId))
                    {
                        //Call the method to purge the list locally
                        purgeMyListsWithoutTransaction(myListsLinkId);
                        //Continue from here if I have been thrown out by the server
                        continue;
                    }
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
                        // UL_MAX_DELTA is raised only when a field changed, and never lowered.
                        if(userListValues.size() > 0)
                        {
                            if(userList.getMaxDelta() < clientDeltaForSync)
                            {
                                userListValues.put("UL_MAX_DELTA", clientDeltaForSync);
                            }
                        }
                        if(userListValues.size() > 0)
                        {

                            db.update("flfr_user_list", userListValues, "ML_ID = ? and UL_EMAIL_ID = ?",
                                                                         new String[]{myListsLinkId, emailId});
                        }
                    }
                    else
                    {
                        // UL_MAX_DELTA is always set on a new user row. The other fields are set
                        // only when the server sent their last-modified date.
                        ContentValues userListValues = new ContentValues();
                        userListValues.put("UL_EMAIL_ID",emailId);
                        userListValues.put("ML_ID",myListsLinkId);
                        userListValues.put("UL_MAX_DELTA",clientDeltaForSync);
                        if(GeneralUtility.isValid(userListDto.getSortOrderLmd()))
                        {
                            userListValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
                            userListValues.put("UL_ORDER_DELTA", clientDeltaForSync);
                            userListValues.put("UL_ORDER_LMD", Long.parseLong(userListDto.getSortOrderLmd()));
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
                        db.insert("flfr_user_list",null,userListValues);
                    }
                }
            }


            // Reached only when every table step succeeded. This marks the transaction for commit.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("uc_syncupdate","Exception while trying to update client tables after sync ",e);
            // The exception is logged and rethrown so the caller still sees the failure. Rollback
            // happens in finally.
            throw e;
        }
        finally
        {
            // Always runs. It commits if the transaction was marked successful and rolls back
            // otherwise.
            db.endTransaction();
        }
    }

}
