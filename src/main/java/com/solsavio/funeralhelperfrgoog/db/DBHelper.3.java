package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.IPasteable;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.model.PasteableCategory;
import com.solsavio.funeralhelperfrgoog.model.PasteableItem;
import com.solsavio.funeralhelperfrgoog.model.PasteableList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes list, category, item, user list and copy/move rows. Every write to items,
 * categories or list order stamps a delta from the list's client delta counter and raises that
 * counter only when rows changed.
 */
public class DBHelper {

	private Context ctx;
	private SQLiteDatabase db;
	
	// Delete all checked items for all categorys(NULL) in all lists (NULL) or given
	// category in the given list id
	public void deleteAllCheckedItems(String myListsLinkId,String categoryLinkId) {
		db.beginTransaction();
		try {
			String myListsLinkIdToUse = null;
			Category category = null;
			if (categoryLinkId != null) {
				category = getCategory(categoryLinkId);
				myListsLinkIdToUse = category.getMyListsLinkId();
				
				// The new delta is one past this list's latest client delta, e.g. latest 41 gives
				// 42. The counter is raised to 42 only when at least one row changed, so an update
				// that matches nothing leaves it at 41.
				long newDelta = getCurrentLatestClientDelta(myListsLinkIdToUse)+1;
				long lmd = GeneralUtility.getCurrentTime();

				
				ContentValues updatedValues = new ContentValues();
				
				// Checked items are not removed: I_STATUS moves from 1 to 2. Every count and list
				// query here filters on I_STATUS = 1, so these rows drop out of view but still
				// sync.
				updatedValues.put("I_STATUS", 2);
				updatedValues.put("I_STATUS_DELTA", newDelta);
				updatedValues.put("I_STATUS_LMD", lmd);
				// I_MAX_DELTA is stamped with the same value so that getAllItemsCursorForSync,
				// which selects I_MAX_DELTA > sinceDelta, returns these rows on the next sync.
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
						List<MyList> allLists = getAllLists();
						for(MyList ml:allLists){
							// Each list draws its delta from its own counter, so lists in the same
							// pass can get different delta values.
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
			// It is reached only if nothing above threw. Otherwise endTransaction rolls back every
			// list touched in this call.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update", "Exception while trying to delete all checked items " ,e);
		}finally{
			db.endTransaction();
		}
	}

	public boolean updateOrderForAllItems(Map<Integer, Integer>  updatedItemOrderMap) {
		db.beginTransaction();
		try {
			Set<Integer> itemIds = updatedItemOrderMap.keySet();
			int totalRowsAffected = 0;
			Long newDelta = null;
			String myListsLinkId = null;
			for (int itemId : itemIds) {
				int newOrder = updatedItemOrderMap.get(itemId);
				// The delta and list id come only from the first key the map yields. Every item in
				// the map is stamped with that delta and only that list's counter is raised, so
				// all ids must belong to one list.
				if(newDelta == null){
					ItemList item = getItem(Long.valueOf(itemId));
					myListsLinkId = item.getMyListsLinkId();
					newDelta = getCurrentLatestClientDelta(myListsLinkId)+1;
				}
				// This runs inside the transaction opened above, so the orders, the shared delta
				// and the counter commit or roll back together.
				totalRowsAffected += editItemOrderWithoutTransaction((long) itemId, newOrder,newDelta);
			}
			if(newDelta != null && myListsLinkId != null && totalRowsAffected > 0){
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId,newDelta);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("uc_item_update","Exception while updating order",e);
			// false means the transaction was rolled back and no order changed. An empty map
			// writes nothing and returns true.
			return false;
		}finally{
			db.endTransaction();
		}
		return true;
	}

	public boolean updateOrderForAllCategories(Map<Integer, Integer>  updatedCategoryOrderMap) {
		db.beginTransaction();
		try{
			Set<Integer> categoryIds = updatedCategoryOrderMap.keySet();
			int totalRowsAffected = 0;
			Long newDelta = null;
			String myListsLinkId = null;
			for (int categoryId : categoryIds) {
				int newOrder = updatedCategoryOrderMap.get(categoryId);
				// Same rule as for items: the first category's list supplies the single delta for
				// the whole map.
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
	
	public boolean updateOrderForAllMyLists(Map<Integer, Integer>  updatedMyListsOrderMap) {
		db.beginTransaction();
		try{
			Set<Integer> myListIds = updatedMyListsOrderMap.keySet();
			for (Integer myListId : myListIds) {
				int newOrder = updatedMyListsOrderMap.get(myListId);
				// Unlike items and categories, each list gets its own delta and counter update,
				// because every id here is a separate list.
				MyList ml = getMyList(Long.valueOf(myListId));
				String myListsLinkid = ml.getMyListsLinkId();
				Long newDelta = getCurrentLatestClientDelta(myListsLinkid)+1;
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
	 * state is written to STATE (1 checks, 0 unchecks, as the wrappers below pass) for active
	 * items of one category. A failed category lookup or update is logged and rolled back with no
	 * signal to the caller.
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

			// STATE != state skips rows already in the target state, so they keep their old delta
			// and are not sent again on sync. If every row matches, the counter is not raised.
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
	 * Same as updateAllActiveItems but over every active item in the list, with no category
	 * lookup.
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
	 * It returns 0 both for an empty category and for a failed query, and the caller cannot tell
	 * these apart.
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
	 * STATE = 0 counts unchecked items, and only active ones (I_STATUS = 1).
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
		Cursor c = null;
		IPasteable pasteable = null;
		try {
			// The copy/move table is expected to hold at most one row. Zero rows, several rows, an
			// unknown CM_TY or any exception all give null.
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
			
			// CM_TY 1 is a list, 2 a category and 3 an item.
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
		Cursor c = null;		
		try {
			// Only lists with O_STATUS = 1 and ML_PERMIT = 1 are counted, the same filter
			// getAllListsCursorInSortedOrder uses.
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
		Cursor categories = null;
		try{
			// Sort type 0 orders by title A to Z ignoring case, 1 orders Z to A, and any other
			// value uses the stored C_ORDER.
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
		Cursor myLists = null;
		try{
			// Same scheme as categories: 0 and 1 sort by title, and any other value uses ML_ORDER.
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
	 * Same strict delta rule as for items, over UL_MAX_DELTA. The caller closes the cursor, which
	 * is null on failure.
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
	 * The delta is ignored here, and every user list row with UL_STATUS = 1 for the list is
	 * returned.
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
	
}
