package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.funeralhelperfrgoog.R;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.io.FileReader;
import java.util.Date;

public class DBHelper {

    private SQLiteDatabase db;

    private final DBOpenHelper dbOpenHelper;




    /**
     * Copies an item within one transaction and places the copy directly after the original.
     * Returns false if the source item is missing or any step throws; in both cases nothing is
     * committed.
     */
    public boolean duplicateItem(Long itemIdToDuplicate){

        db.beginTransaction();

        try{

            ItemList itemList = getItem(itemIdToDuplicate);

            // Returning here ends the transaction in finally without setTransactionSuccessful, so
            // it rolls back.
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

            // A missing next item throws when its fields are read; the catch then skips the commit
            // and returns false.
            ItemList nextItemList = getNextItemList(fromItemOrder, fromItemCategoryLinkId);
            int nextItemListOrder = nextItemList.getOrder();
            long previousCurrentLatestClientDelta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId());
            long newCurrentLatestClientDelta = previousCurrentLatestClientDelta+1;

            // Every move below is stamped with one shared delta, stored on the list only after the
            // loop. For example, a list delta of 41 gives 42 for all moves.
            int i = toItemOrder;

            // move the copy up until it sits right after the original item
            while(i != nextItemListOrder && i > 0){

                i = moveUpItemListWithoutTransaction(newItemList.getId(), newCurrentLatestClientDelta);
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
     * Inserts new rows rather than updating, so calling it twice leaves duplicate p_p and l_a
     * rows. Duplicate l_a rows make getLastAccessed return -1. No transaction is used: if the
     * first insert succeeds and the second fails, p_p exists without l_a and access is denied.
     */
    public void insertPersonalPassword(String password){

        try{

            ContentValues values = new ContentValues();
            values.put("SE_KEY", "p_p");
            values.put("SE_VALUE", password);

            db.insert("flfr_settings", null, values);


            //also save the current time so that the user can use for changing settings later and the application
            //can use to evaluate ot access to the application.

            ContentValues lastAccessedValues = new ContentValues();
            lastAccessedValues.put("SE_KEY", "l_a");

            Date currentTime = new Date();
            long currentTimeInMilliSeconds = currentTime.getTime();

            // SE_VALUE is a TEXT column, so SQLite stores this long as text; getLong converts it
            // back when read.
            lastAccessedValues.put("SE_VALUE", currentTimeInMilliSeconds);

            db.insert("flfr_settings", null, lastAccessedValues);

        }catch (Exception e){


            Log.e("uc_settings_query", "Unable to insert password", e);

        }

    }


    /**
     * Only arguments accepted by GeneralUtility.isValid are written, and each one updates its own
     * key. Only existing rows are updated; missing keys are not inserted. All writes share one
     * transaction, so a failure leaves every key unchanged.
     */
    public void updateCloudSettings(String cloudTimeSyncInterval, String cloudTimeSyncURL, String cloudSyncURL, String cloudChangePwdURL, String cloudCreateAccountURL, String cloudForgotPwdURL, String cloudLoginURL){

        ContentValues args;
        db.beginTransaction();

        try{

            args = new ContentValues();

            if (GeneralUtility.isValid(cloudTimeSyncInterval)) {

                // Only the interval is trimmed; the URLs are stored exactly as given.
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
     * Refreshes the access window only while a personal password is set. Updates an existing l_a
     * row and never creates one.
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


    public void updateMyListsSortType(int sortType){

        updateSortType("myl_s", sortType);

    }


    public void updateCategorySortType(int sortType){

        updateSortType("c_s", sortType);

    }



    public void updateItemSortType(int sortType){

        updateSortType("i_s", sortType);

    }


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
     * The key is spliced into the WHERE clause as a literal. Callers in this class pass only the
     * fixed keys myl_s, c_s and i_s.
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
     * The email and password settings and the user list change together or not at all.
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

            // A null WHERE clause rewrites the email on every row of flfr_user_list.
            db.update("flfr_user_list", args, null, null);

            db.setTransactionSuccessful();

        }catch (Exception e){

            Log.e("uc_settings_query", "Unable to update sort type", e);

        }finally {

            db.endTransaction();

        }

    }



    public void updateCloudPassword(String password){

        db.beginTransaction();

        try{

            ContentValues args = new ContentValues();
            args = new ContentValues();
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
     * Removes both keys, so isAccessGranted returns true again afterwards.
     */
    public void clearPersonalPassword() {

        try {

            String whereSettingsKey = "SE_KEY = 'p_p'";

            // Both deletes run outside a transaction; if the second fails, p_p is gone but l_a
            // remains.
            db.delete("flfr_settings", whereSettingsKey, null);


            whereSettingsKey = "SE_KEY = 'l_a'";

            db.delete("flfr_settings", whereSettingsKey, null);


        }catch (Exception e) {

            Log.e("uc_settings_query", "Unable to clear password", e);

        }
    }


    public void createNewEmptyList(String listName){

        try{

            createNewEmptyListWithException(listName);

        }catch (Exception e){

            Log.e("uc_mylists_query", "Exception while trying to create an empty list name with name =" + listName, e);

        }

    }


    /**
     * Runs without its own transaction and lets exceptions reach the caller. createNewEmptyList is
     * the variant that swallows and logs them.
     */
    public String createNewEmptyListWithException(String listName){

        return dbOpenHelper.addNewListWithoutTransaction(listName, db);

    }


    /**
     * Returns -1 unless exactly one l_a row exists with a readable SE_VALUE. Returns -1 too if the
     * query throws. The SE_KEY index is not unique, so duplicate rows are possible and are
     * rejected.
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

            // Always true at this point, since the count was checked to be exactly one.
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
     * With no personal password, access is always granted. With one, a missing or unreadable
     * last-access time (-1) denies access.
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

                // 300000 ms is five minutes. For example, a last access at 1,000,000 is denied
                // from 1,300,000 on.
                if (currentTime - lastAccessed >= 300000) {

                    accessGranted = false;

                }

            }

        }

        return accessGranted;

    }


    /**
     * Bumps the owning list's client delta by one and stamps it on the item's STATE_DELTA and
     * I_MAX_DELTA. The new value is then stored back on the list, all in one transaction. For
     * example, a list delta of 41 gives 42 in all three places.
     */
    public void updateItemStatus(Long id, int state){

        db.beginTransaction();

        try{

            // A missing item throws on the next line; the catch logs it and the transaction rolls
            // back.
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
     * Replaces any active list with the same name, ignoring case, then loads the resource under
     * that name. Returns false if any step throws.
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
     * Matches names ignoring case, and only counts lists with O_STATUS = 1 and ML_PERMIT = 1. A
     * failed query reports true, so callers treat an error as an existing name.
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
     * False when no user-list row exists for the current user and list; owner status 1 means
     * owner.
     */
    public boolean amIListOwner(String myListsLinkId){

        String currentUser = getUsername();

        UserList userList = getUserList(currentUser, myListsLinkId);

        return userList != null && userList.getOwnerStatus() == 1;

    }


    /**
     * A missing or unreadable file is caught and reported as false. Any same-named list has
     * already been deleted by then.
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


    public static String getDefaultExternalStorageDirectory(){

        return DBOpenHelper.getDefaultExternalStorageDirectory();

    }


    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {

        throw (T) thrown;

    }


    /**
     * Creates the schema on first open and seeds the settings table and two lists.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper{

        private Context context;


        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
            super(context, name, factory, version);

            this.context = context;
        }


        @Override
        public void onCreate(SQLiteDatabase db){

            try{

                db.execSQL("CREATE TABLE flfr_copmov " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        +"CM_TY INTEGER, "
                        +"CM_TY_ID INTEGER, "
                        +"CM_TY_NAME TEXT, "
                        +"CM_CP_MV INTEGER" + ");");


                // SE_VALUE is NOT NULL, so storing a null value fails. SQLiteDatabase.insert
                // reports this as -1 rather than throwing.
                db.execSQL("CREATE TABLE flfr_settings " +
                        "(_id INTEGER PRIMARY KEY autoincrement, "
                        +"SE_KEY TEXT NOT NULL, "
                        +"SE_VALUE TEXT NOT NULL" + ");");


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


                // This index is not unique; nothing in the schema prevents repeated keys.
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

                // Runs only after every table and index above exists, since seeding writes to
                // them.
                prepopulateDb(db, R.raw.help, "Help");

                prepopulateDb(db, R.raw.funerallist, "Funeral List");


            }catch (SQLException e){
                // The exception is logged, not rethrown, so onCreate returns normally and
                // SQLiteOpenHelper treats the database as created.
                Log.e("uc_oncreate", "Error while creating DB for the first time.", e);
            }

        }

    }



}
