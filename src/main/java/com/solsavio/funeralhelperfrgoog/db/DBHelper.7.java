package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.UserList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;

public class DBHelper {
	private SQLiteDatabase db;
	
	// An earlier status of 52, or of 51 against anything but 52, is kept unless the current status is 58
	private static int getConsolidatedSyncStatus(int previousSyncStatus, int currentSyncStatus) {
		// For example, 52 then 51 gives 52, 51 then 52 gives 52, 51 then 60 gives 51, and anything
		// then 58 gives 58.
		int resultSyncStatus = currentSyncStatus;
		// Equal statuses, and earlier statuses other than 51 or 52, give the current status
		// unchanged.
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
	
	public String getCloudServerLoginUrl() {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_settings", null,
					"SE_KEY = 'slu'", null, null, null, null, null);
			// In this and the other settings getters below, more than one matching row is treated
			// like a missing setting and yields null, as does any query error. The cursor is
			// closed in finally even on the early returns.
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

	private int getMaxListItemOrder(String categoryLinkId) {
		Cursor c = null;
		String orderBy = "I_ORDER DESC ";
		String limit = "1";
		try {
			// There is no status filter, so removed items still count toward the maximum.
			c = db.query(false, "flfr_list", null, "C_ID = ?", new String[] { String.valueOf(categoryLinkId) }, null, null, orderBy, limit);
			if (c != null) {
				// An empty category yields 0, so the first item gets order 1. A query error also
				// yields 0.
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
	
	public String addNewCategory(String myListsLinkId, String categoryTitle) {
		String categoryId = null;
		db.beginTransaction();
		try {
			// The list's delta counter is read once and bumped by one. Every field written in this
			// call carries that same value, and the counter is stored in the same transaction, so
			// a failure rolls back both.
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;

			categoryId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, categoryTitle, incrementedLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,
					incrementedLatestClientDelta);
			// Without this call, endTransaction rolls back everything done above.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_cat_update", "Unable to add new category ", e);
		} finally {
			db.endTransaction();
		}
		// Null if anything throws before the category insert returns its id.
		return categoryId;
	}
	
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
	
	public void addNewUserList(String emailId, String myListsLinkId) {
		db.beginTransaction();
		try {
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;
			// A row for the same email and list is revived instead of inserting a second one. The
			// revival resets only the status and max delta, and leaves order and app id as they
			// were.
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
	
	public Long addNewItemAfterThis (Long afterThisItemId, String itemTitle, String categoryLinkId, String myListsLinkId, String notes, float quantity, float msrAmount, String msrUnit) {
		db.beginTransaction();
		Long itemId = null;
		try {
			ItemList afterThisItem = getItem(afterThisItemId);
			if (afterThisItem == null) {
				// Returning here still runs endTransaction without marking success. That does no
				// harm because nothing has been written yet.
				return null;
			}
			
			long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
			long incrementedLatestClientDelta = latestClientDelta + 1;
			itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, quantity, msrAmount, msrUnit, incrementedLatestClientDelta);
			
			ItemList newItem = getItem(itemId);
			
			int afterThisItemOrder = afterThisItem.getOrder();
			int newItemOrder = newItem.getOrder();
			ItemList nextItem = getNextItemList(afterThisItemOrder, categoryLinkId);
			int nextItemOrder = nextItem.getOrder();
			// The new row was appended at the category's maximum order plus one. Each pass moves
			// it up one place until it holds the order of the item that followed the anchor, so it
			// lands right after the anchor. The order > 0 check ends the loop if that order is
			// never reached.
			while (true) {
				if (newItemOrder != nextItemOrder && newItemOrder > 0) {
					// Every reordering step is stamped with the same delta as the insert, so the
					// whole operation syncs as one change.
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
			// Moving up until the new row takes the anchor's own order puts it directly before the
			// anchor and pushes the anchor down one place.
			while (true) {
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
	
	public long addNewItem(String itemTitle, String categoryId, String myListsLinkId, String itemNotes, float quantity, float measurementAmount, String measurementUnit) {
		// -1 is returned if the transaction throws.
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
	 * Must run inside a caller's transaction with an already bumped delta. Each field is written
	 * as a value, a _DELTA holding that delta and an _LMD holding the current time. C_MAX_DELTA
	 * records the highest delta on the row. The new category goes after all existing ones.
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
		// The returned id is a generated UUID, not the SQLite row id.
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
	 * Fixed starting values for a new user list. Each field carries the caller's delta and the
	 * current time.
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
	 * Updates every row matching the list and email. Nothing is inserted when no row matches.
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
	 * Follows the same value, delta and LMD pattern as categories. Returns the SQLite row id from
	 * insert, which is -1 if the insert fails. The I_ID UUID is a separate key.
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
		
		// New items start with STATE 0 and I_STATUS 1.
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
	
	public String getListName(String myListsLinkId) {
		Cursor c = null;
		try {
			c = db.query(false, "flfr_my_lists", null,
					"ML_ID = ?",
					new String[] { String.valueOf(myListsLinkId) }, null, null, null, null);
			// There is no status filter here, so a removed or unpermitted list still returns its
			// title. Duplicate link ids give null.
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
			// Only active, permitted lists match. Two such lists with the same title give null
			// rather than either id.
			c = db.query(false, "flfr_my_lists", null,
					"O_TITLE = ? and O_STATUS = 1 and ML_PERMIT = 1",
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

}
