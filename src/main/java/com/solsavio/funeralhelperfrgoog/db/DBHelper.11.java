package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.funeralhelperfrgoog.R;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBHelper {
    
    /**
     * Open helper whose upgrade path brings older databases to schema version 5. Each version step
     * builds on the columns and tables added by the step before it.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        
        private Context context;
        
        /**
         * Reads a raw resource and inserts its contents as a list with the given title. Any
         * failure is only logged, so a missing or unreadable resource never aborts the surrounding
         * upgrade.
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
                // Each stream is closed separately, so a failure closing the reader still lets the
                // underlying stream close.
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
         * Adds the delta and last-modified columns, creates flfr_user_list and seeds it. This
         * relies on ML_ORDER, which the version 4 step adds, so that step must run first.
         */
        public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
            Cursor cursor = null;
            // Read once so every last-modified default and seeded row shares the same timestamp.
            long buildDate = GeneralUtility.getCurrentTime();
            try {
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE flfr_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                // The timestamp is concatenated into the statement because ALTER TABLE ADD needs a
                // constant default, not a bound parameter.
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
                
                // Must exist before the loop below inserts into it and before its indexes are
                // created.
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
                
                // O_STATUS and ML_PERMIT were just added with default 1, so on upgrade every
                // existing list matches this filter.
                cursor = db.query(false, "flfr_my_lists", null, "O_STATUS = 1" + " and " + "ML_PERMIT = 1", null, null, null, "ML_ORDER ASC ", null);
                
                // Produces one flfr_user_list row per matching list, copying ML_ID and ML_ORDER.
                // With no lists, the table stays empty.
                if (cursor != null && cursor.getCount() > 0) {
                    // Every seeded row gets this literal as its email id.
                    String emailIdCousin = "TEMP";
                    String myListsCousinLinkIdBeforeSent;
                    boolean isOpSuccess = cursor.moveToFirst();
                    while (isOpSuccess) {
                        myListsCousinLinkIdBeforeSent = cursor.getString(cursor.getColumnIndex("ML_ID"));
                        int listOrderWithinDb = cursor.getInt(cursor.getColumnIndex("ML_ORDER"));
                        
                        ContentValues userListInitialValues = new ContentValues();
                        userListInitialValues.put("UL_EMAIL_ID", emailIdCousin);
                        userListInitialValues.put("ML_ID", myListsCousinLinkIdBeforeSent);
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
                
                // These are plain CREATE INDEX statements, so running this step twice on the same
                // database fails on the first index that already exists.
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
                
                prepopulateSettingsTableWithUserNamePassword(db);
                prepopulateSettingsTableWithTimeCheckValues(db);
                prepopulateSettingsTableWithCloudServerUrls(db);
                
                // Unlike the settings inserts above, this step swallows its own errors.
                prepopulateDb(db, R.raw.help, "Help For Updated Version");
            }
            catch (SQLException e) {
                // Rethrown unchanged so the caller's transaction is not marked successful.
                throw e;
            }
            finally {
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
        
        /**
         * Folds modified titles into O_TITLE, adds ML_ORDER and the item notes, quantity and
         * measure columns, and seeds the related settings.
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
                        // M_TITLE is left as an empty string, not NULL.
                        values.put("M_TITLE", "");
                        // Updated by _id while the cursor is still open on the same table, with
                        // only M_TITLE and O_TITLE changing.
                        db.update("flfr_list", values, "_id = " + listItemId, null);
                        
                        isOpSuccess = cursor.moveToNext();
                    }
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
                    cursor.close();
                }
                
                // Created after the title merge so the index is built over the final O_TITLE
                // values.
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON flfr_list (O_TITLE ASC);");
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON flfr_category (O_TITLE ASC);");
                
                // Added without a default, so existing rows hold NULL until the numbering below
                // fills them.
                db.execSQL("ALTER TABLE flfr_my_lists ADD ML_ORDER INTEGER;");
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON flfr_my_lists (ML_ORDER ASC);");
                
                // Changing existing instances in table MY_LISTS to have a value in ORDER.
                cursor = db.query(false, "flfr_my_lists", null, null, null, null, null, "O_TITLE ASC ", null);
                
                if (cursor != null && cursor.getCount() > 0) {
                    // Positions before the first row so the moveToNext loop visits every row, the
                    // first included.
                    cursor.moveToPosition(-1);
                    // Numbers lists from 1 in ascending title order. For titles "B", "A", "C" the
                    // result is A=1, B=2, C=3.
                    Map<Long, Integer> myListsOrderIdMap = new HashMap<Long, Integer>();
                    int currOrderNum = 1;
                    
                    while (cursor.moveToNext()) {
                        long myListId = cursor.getLong(cursor.getColumnIndex("_id"));
                        myListsOrderIdMap.put(myListId, currOrderNum++);
                    }
                    // The cursor is closed before the updates, so the numbering comes from one
                    // complete read of the table.
                    cursor.close();
                    
                    Set<Long> myListsIdSet = myListsOrderIdMap.keySet();
                    
                    // HashMap order does not matter here because each update targets a single _id
                    // with its precomputed number.
                    for (long myListId : myListsIdSet) {
                        ContentValues values = new ContentValues();
                        values.put("ML_ORDER", myListsOrderIdMap.get(myListId));
                        
                        db.update("flfr_my_lists", values, "_id = " + myListId, null);
                    }
                }
                
                prepopulateSettingsTableWithSortTypes(db);
                
                db.execSQL("ALTER TABLE flfr_list ADD I_NOTES TEXT;");
                // Existing rows receive -1999999.0 as their quantity and measure amount.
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
         * Only the 2→5, 3→5 and 4→5 upgrades are handled. Any other pair of versions leaves the
         * schema untouched.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // From version 2, the multi-list tables are created first, then the version 4 and 5
            // steps run in the same transaction. A failure anywhere rolls back the whole upgrade.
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
                    
                    // SQLite requires a non-null default when adding a NOT NULL column, hence the
                    // placeholder value.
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
                    
                    // Category rows with C_ID 0 supply the title of the single list created below.
                    // If there are none, the title stays "Funeral List".
                    cursor = db.query(false, "flfr_category", null, "C_ID = 0.0", null,
                            null, null, null, null);
                    String myListTitle = "Funeral List";
                    
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        
                        // Only the first matching row's title is used, but every matching row is
                        // deleted.
                        myListTitle = cursor.getString(cursor.getColumnIndex("O_TITLE"));
                        
                        db.delete("flfr_category", "C_ID = 0.0", null);
                    }
                    
                    // For example, a time of 1234567890123 and a random value of 42 give
                    // "1234567890123.42". The suffix ranges from 0 to 99.
                    String myListLinkId = System.currentTimeMillis() + "." + "" + (int) (Math.random() * 100);
                    ContentValues myListInitialValues = new ContentValues();
                    myListInitialValues.put("ML_ID", myListLinkId);
                    myListInitialValues.put("O_TITLE", myListTitle);
                    db.insert("flfr_my_lists", null, myListInitialValues);
                    
                    ContentValues listItemValues = new ContentValues();
                    listItemValues.put("ML_ID", myListLinkId);
                    // A null where clause updates every row, so all existing items and categories
                    // are linked to the one new list.
                    db.update("flfr_list", listItemValues, null, null);
                    
                    ContentValues categoryValues = new ContentValues();
                    categoryValues.put("ML_ID", myListLinkId);
                    db.update("flfr_category", categoryValues, null, null);
                    
                    // Deleted after linking. These rows are dropped rather than migrated.
                    db.delete("flfr_list", "STATE = 2", null);
                    db.delete("flfr_category", "STATE = 1", null);
                    
                    // The order is required: version 4 alters flfr_my_lists, which is created
                    // above, and version 5 reads the ML_ORDER column that version 4 adds.
                    performVersion4Changes(db);
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion + " to version =" + newVersion, e);
                    // Rethrown after logging so the upgrade fails instead of leaving the database
                    // marked as version 5 with a partial schema.
                    throw e;
                }
                finally {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                    // Without a prior setTransactionSuccessful, this rolls back every change made
                    // in this block.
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
    }
    
}
