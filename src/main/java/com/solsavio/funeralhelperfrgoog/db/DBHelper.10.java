package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.utility.CsvReader;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Date;

public class DBHelper {

    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Each key is inserted as its own row. Running this twice on the same table adds duplicate
         * keys, and getUsername treats a duplicate 'u' row as no username.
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

        public void prepopulateSettingsTableWithCheckedBehavior(SQLiteDatabase db) {
            ContentValues icb = new ContentValues();
            icb.put("SE_KEY", "i_cb");
            icb.put("SE_VALUE", 3);
            db.insert("flfr_settings", null, icb);
        }

        public void prepopulateSettingsTableWithBetaFlag(SQLiteDatabase db) {
            ContentValues beta = new ContentValues();
            beta.put("SE_KEY", "beta");
            beta.put("SE_VALUE",
                    "1416027600000");
            db.insert("flfr_settings", null, beta);
        }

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


        /**
         * The value is stored as a string here, while the sort types are stored as integers, so
         * readers must accept both forms.
         */
        public void prepopulateSettingsTableWithDefaultMeasurementUnit(SQLiteDatabase db) {
            ContentValues icb = new ContentValues();
            icb.put("SE_KEY", "l_mu");
            icb.put("SE_VALUE", "13");
            db.insert("flfr_settings", null, icb);
        }


        /**
         * The returned path ends with a slash, so callers can append a file name directly.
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


        public void prepopulateSettingsTableWithLastBackupTime(SQLiteDatabase db) {
            ContentValues l_b = new ContentValues();
            l_b.put("SE_KEY", "l_b");
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is below the int limit of about
            // 2.147 billion, so the int product does not wrap before being added to the long time.
            long currentTime = new Date().getTime() + 7 * 24 * 60 * 60 * 1000; //now plus 7 days
            l_b.put("SE_VALUE", currentTime);

            db.insert("flfr_settings", null, l_b);
        }

        public void prepopulateSettingsTableWithTimeCheckValues(SQLiteDatabase db) {
            ContentValues l_ts = new ContentValues();
            l_ts.put("SE_KEY", "l_ts");
            l_ts.put("SE_VALUE", -1);//the phone date was never checked
            db.insert("flfr_settings", null, l_ts);

            ContentValues ts_i = new ContentValues();
            ts_i.put("SE_KEY", "ts_i");
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, computed in long arithmetic.
            ts_i.put("SE_VALUE", 2l * 24l * 60l * 60l * 1000l);//Give a time check interval of two days
            db.insert("flfr_settings", null, ts_i);
        }

        /**
         * The inserts run in this order. db.insert reports a failed row by returning -1 rather
         * than throwing, so one failed row does not stop the rest. An exception does skip every
         * later group, and it is only logged, never passed on.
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
         * Inserts the list row and the user link row with no transaction of its own, so the two
         * inserts are atomic only if the caller wraps them. The new order is the current maximum
         * plus one, so on an empty table it is 1, and both rows share that order.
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
            // This is null unless exactly one 'u' row exists, and in that case the link row is
            // inserted with a null UL_EMAIL_ID.
            String username = getUsername(db);
            ul.put("UL_EMAIL_ID", username);
            ul.put("ML_ID", newID);
            ul.put("UL_MAX_DELTA", 1);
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
         * Sorts ML_ORDER descending with a limit of 1 to read the top value. It returns 0 both for
         * an empty table and when the query fails, so callers cannot tell the two apart.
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
                    // If the column is missing the index is -1 and getInt throws. That exception
                    // is caught below and max stays 0.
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
         * Returns the value only when exactly one 'u' row exists. Zero rows, duplicate rows or a
         * query error all give null.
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
         * Imports one CSV as a new list. Column 0 is a category, 1 an item, 2 the state, 3 notes,
         * 4 quantity, 5 the measurement amount and 6 the unit. No transaction is opened here, so
         * rows inserted before a failure stay in the database even when false is returned.
         */
        public boolean insertListFromReader(Reader reader, String listName, SQLiteDatabase db) {
            try {
                CsvReader csvReader = null;
                try {
                    String categoryLinkID = null;
                    int categoryCurrentOrder = 1;
                    int itemCurrentOrder = 1;
                    csvReader = new CsvReader(reader);

                    String newID = addNewListWithoutTransaction(listName, db);

                    if (newID == null)
                        return false;

                    String line[] = null;

                    while ((line = csvReader.readNext()) != null) {

                        // This has to run before the column checks, or a header row would be
                        // imported as a category named after its first cell.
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

                        // A non-empty category cell makes the row a category, and any item, state
                        // or quantity cells on that row are ignored.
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
                            // A row with both the category and the item cell blank stops the whole
                            // import, leaving the list and every row read so far in place.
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
                            // Item order restarts at 1 under each category, so I_ORDER is only
                            // unique within one category.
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
                            // Items read before any category row get a null C_ID, because
                            // categoryLinkID starts as null.
                            i.put("C_ID", categoryLinkID);
                            i.put("C_ID_DELTA", 1);
                            i.put("C_ID_LMD", currentTime);
                            i.put("ML_ID", newID);
                            i.put("ML_ID_DELTA", 1);
                            i.put("ML_ID_LMD", currentTime);
                            i.put("I_ID", newItemID);
                            // Only an exact lowercase "y" after trimming marks the item as 1; "Y"
                            // or "yes" give 0.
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

                            // Each optional field gets delta 1 and the current time when it is
                            // set, or delta 0 and time 0 when it is absent.
                            if (GeneralUtility.isValid(notes)) {
                                i.put("I_NOTES", notes);
                                i.put("I_NOTES_DELTA", 1);
                                i.put("I_NOTES_LMD", currentTime);
                            } else {
                                i.put("I_NOTES_DELTA", 0);
                                i.put("I_NOTES_LMD", 0);
                            }
                            // The quantity is written whatever qty holds, even null; only its
                            // delta and time depend on whether qty is valid.
                            i.put("I_QTY", GeneralUtility.getFloatValue(qty));


                            if (GeneralUtility.isValid(qty)) {
                                i.put("I_QTY_DELTA", 1);
                                i.put("I_QTY_LMD", currentTime);
                            } else {
                                i.put("I_QTY_DELTA", 0);
                                i.put("I_QTY_LMD", 0);
                            }

                            float measurementAmountFloat = GeneralUtility.getFloatValue(measurementAmount);
                            // The unit is stored only when the amount is valid, so a unit given
                            // without an amount is dropped.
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

                    // Also reached when the file has no data rows, which leaves an empty list
                    // behind.
                    return true;
                } catch (Exception e) {
                    Log.e("uc_fileio", "Error while reading the input file", e);
                    return false;
                } finally {
                    // A failure while closing is ignored, so it cannot change the result already
                    // chosen.
                    if (csvReader != null) {
                        try {
                            csvReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }

        }
    }//DBOpenHelper
}
