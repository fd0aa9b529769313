package com.solsavio.funeralhelperfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solsavio.funeralhelperfrgoog.R;
import com.solsavio.funeralhelperfrgoog.constants.Constants;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.FileRow;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBHelper {

	private SQLiteDatabase db;
	
	//This method takes care of creating a copy paste record with object type as list and also writes the name to the copymove table.
	public boolean copyOrMoveList(Long listId, int copyOrMove){
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the list.
			MyList myList = getMyList(listId);
			if(myList == null){
				return success;
			}
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", myList.getTitle());
			values.put("CM_TY", 1);
			values.put("CM_TY_ID", listId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}
	
	//This method takes care of creating a copy paste record with object type as category and writes the name to the copymove table.
	public boolean copyOrMoveCategory(Long categoryId, int copyOrMove){
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the category.
			Category category = getCategory(categoryId);
			if(category == null){
				return success;
			}
			String categoryTitle = category.getTitle();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", categoryTitle);
			values.put("CM_TY", 2);
			values.put("CM_TY_ID", categoryId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}		
	
	//This method takes care of creating a copy paste record with object type as item and also writes the name to the copymove table.
	public boolean copyOrMoveItem(Long itemId, int copyOrMove){
		boolean success = false;
		db.beginTransaction();
		try{
			//First clear the table.
			clearCopyMoveTableWithException();
			//Now, get the name of the item.
			ItemList item = getItem(itemId);
			if(item == null){
				return success;
			}
			String itemTitle = item.getTitle();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", itemTitle);
			values.put("CM_TY", 3);
			values.put("CM_TY_ID", itemId);
			db.insert("flfr_copmov", null, values);
			db.setTransactionSuccessful();
			success = true;
		}
		catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
		}
		finally{
			db.endTransaction();
		}
		return success;
	}
	
	//This method duplicates a list and takes appropriate action with updating sort order. It calls pasteListIntoList with copyOrMove set to 1.
	public boolean duplicateList(Long listIdToDuplicate){
		db.beginTransaction();
		try{
			//First, get the list object from id list (step 1).
			MyList fromDuplicateList = getMyList(listIdToDuplicate);
			if(fromDuplicateList == null){
				return false;
			}
			//Next, get the list name (step 2) and then make a name for the new list with the added suffix of "Copy".
			//Then keep appending " Copy" until the list name does not exist (step 3).
			String currentNameOfList = fromDuplicateList.getTitle();
			String newNameOfList = currentNameOfList + " Copy";
			while(isListNameExists(newNameOfList)){
				newNameOfList = newNameOfList + " Copy";
			}
			//Now create a new empty list with that new name (step 4).
			String toMyListsLinkId = createNewEmptyListWithException(newNameOfList);
			//Now get the list object again.
			MyList toMyList = getMyList(toMyListsLinkId);
			//Finally paste everything into the list with copyOrMove set to 1 (step 5).
			boolean pasteSuccess = pasteListIntoList(listIdToDuplicate, toMyList.getId(), 1);
			if(!pasteSuccess){
				return pasteSuccess;
			}
			//Get the order of both lists.
			int fromMyListOrder = fromDuplicateList.getOrder();
			int toMyListOrder = toMyList.getOrder();

			//Now set loop to adjust the list's order. Get the next list order and then move up until the orders are the same (step 6).
			//Stop once they are equal or the order is no longer greater than 0.
			MyList nextMyList = getNextMyList(fromMyListOrder);
			int nextMyListOrder = nextMyList.getOrder();
			while(toMyListOrder != nextMyListOrder && toMyListOrder > 0){
				toMyListOrder = moveUpMyList(toMyList.getId());
			}
			//If there is no error, everything is ok. Hence, we return true (step 7).
			db.setTransactionSuccessful();
			return true;
		}
		catch(Exception e){
			Log.e("uc_mylists_query", "Exception while trying to duplicate list = ", e);
			return false;
		}
		finally{
			db.endTransaction();
		}
	}
	
	//This method duplicates a category and takes appropriate action with updating sort order. It calls pasteCategoryIntoCategory with copyOrMove set to 1.
	public boolean duplicateCategory(Long categoryIdToDuplicate){
		db.beginTransaction();
		try{
			//First, get the category object from id list (step 1).
			Category fromCategory = getCategory(categoryIdToDuplicate);
			if(fromCategory == null){
				return false;
			}
			//Next, we need to get the list linkId that this category comes from first. Store that reference.
			String fromCategoryMyListsLinkId = fromCategory.getMyListsLinkId();
			//Now, get the category name (step 2) and then make a name for the new category with the added suffix of "Copy".
			String currentNameOfCategory = fromCategory.getTitle();
			String newNameOfCategory = currentNameOfCategory + " Copy";
			//Now create a new empty category with that new name (step 3).
			String toCategoryLinkId = addNewCategory(fromCategoryMyListsLinkId, newNameOfCategory);
			//Now get the category object again.
			Category toCategory = getCategory(toCategoryLinkId);
			//Finally paste everything into the category with copyOrMove set to 1 (step 4).
			boolean pasteSuccess = pasteCategoryIntoCategory(categoryIdToDuplicate, toCategory.getId(), 1);
			if(!pasteSuccess){
				return pasteSuccess;
			}
			//Get the order of both categories.
			int fromCategoryOrder = fromCategory.getOrder();
			int toCategoryOrder = toCategory.getOrder();
		
			//Now set loop to adjust the category's order. Get the next category order and then move up until the orders are the same (step 5).
			//Stop once they are equal or the order is no longer greater than 0.
			Category nextCategory = getNextCategory(fromCategoryMyListsLinkId, fromCategoryOrder);
			int nextCategoryOrder = nextCategory.getOrder();
			while(toCategoryOrder != nextCategoryOrder && toCategoryOrder > 0){
				toCategoryOrder = moveUpCategory(toCategory.getId());
			}
			//If there is no error, everything is ok. Hence, we return true (step 6).
			db.setTransactionSuccessful();
			return true;
		}
		catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to duplicate category = ", e);
			return false;
		}
		finally{
			db.endTransaction();
		}
	}
	
	public boolean isPasswordSet(){
		boolean isPasswordSet = GeneralUtility.isValid(getPersonalPassword());
		return isPasswordSet;
	}
	
	public boolean isAppBetaExpired(){
		//First get the beta value of when the application should expire versus the current time
		String beta = getBetaValue();
		//If there is no beta value yet or the beta value does not have a long value, we just pass through.
		//Otherwise, if there is a value compare it to the current time. If the current time has reached the beta value, the app is expired
		//and the beta value is moved to the current time plus two days.
		if(GeneralUtility.isValid(beta)){
			try{
				long betaLong = Long.valueOf(beta);
				long currentTimeLong = Calendar.getInstance().getTimeInMillis();
				if(currentTimeLong >= betaLong){
					long futureTime = currentTimeLong + 172800000L;
					updateBetaValue(futureTime);
					return true;
				}
			}
			catch(Exception e){
				//Do nothing here.
			}
		}
		return false;
	}
	
	public boolean isItTimeToCheckTime(){
		long lastCheckTimeInterval = getLastTimeCheck();
		if(lastCheckTimeInterval != -1){
			long currentTimeIntervalInSeconds = GeneralUtility.getCurrentTime();
			long intervalDifference = getTimeCheckInterval();
			if(currentTimeIntervalInSeconds - lastCheckTimeInterval < intervalDifference){
				return false;
			}
		}
		return true;
	}
	
	public String getBetaValue(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'beta'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return null;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return null;
			}
			String betaValue = c.getString(c.getColumnIndex("SE_VALUE"));
			return betaValue;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for beta value", e);
			return null;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	public long getLastTimeCheck(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'l_ts'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return -1;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return -1;
			}
			long lastCheckTimeInterval = c.getLong(c.getColumnIndex("SE_VALUE"));
			return lastCheckTimeInterval;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for last time check value", e);
			return -1;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	public long getTimeCheckInterval(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'ts_i'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return -1;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return -1;
			}
			long intervalDifference = c.getLong(c.getColumnIndex("SE_VALUE"));
			return intervalDifference;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for time check interval", e);
			return -1;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	public void clearGoogleIAPPurchaseRecord(){
		try{
			db.delete("flfr_settings", "SE_KEY = 'com.solsavio.funeralhelperfrgoog.google.unlt'", null);
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to clear password", e);
		}
	}
	
	public void insertGoogleIAPPurchaseRecord(String purchaseRecord){
		try{
			//First clear any and all purchase records.
			clearGoogleIAPPurchaseRecord();
			//Now insert the entry into the table.
			ContentValues values = new ContentValues();
			values.put("SE_KEY", "com.solsavio.funeralhelperfrgoog.google.unlt");
			values.put("SE_VALUE", purchaseRecord);
			db.insert("flfr_settings", null, values);
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to insert Google IAP purchase", e);
		}
	}
	
	public void populateGoogleIAPPurchaseStatus(){
		Cursor c = null;
		try{
			Constants.GOOGLE_IAP_STATUS = 3;
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'com.solsavio.funeralhelperfrgoog.google.unlt'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return;
			}
			String crt = c.getString(c.getColumnIndex("SE_VALUE"));
			if(GeneralUtility.isValid(crt)){
				Constants.GOOGLE_IAP_STATUS = 1;
			}
			else{
				//An empty purchase record is removed.
				clearGoogleIAPPurchaseRecord();
			}
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for Google IAP Status = ", e);
			Constants.GOOGLE_IAP_STATUS = 4;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}

	public String getPersonalPassword(){
		Cursor c = null;
		try{
			c = db.query(false,  "flfr_settings", null, "SE_KEY = 'p_p'", null, null, null, null, null);
			if(c == null || c.getCount() > 1 || c.getCount() < 1){
				 return null;
			}
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			if(c.getColumnIndex("SE_VALUE") == -1){ //Means column does not exist.
				return null;
			}
			String hashedPassword = c.getString(c.getColumnIndex("SE_VALUE"));
			return hashedPassword;
		}
		catch(Exception e){
			Log.e("uc_settings_query", "Unable to query for password = ", e);
			return null;
		}
		finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}
	
	public String getAllCategoriesAndItemsForSharing(Context ctx, String myListsLinkId, String title){
		Cursor c = null;
		Cursor d = null;
		StringBuilder strb = new StringBuilder();
		strb.append(title);
		strb.append("\n");
		strb.append("\n");
		try{
			//First get all the categories in this list in sorted order.
			c = getAllCategoriesCursorInSortedOrder(myListsLinkId);
			//If there are actual categories, iterate through them. For each one add a string to the string builder.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while(!c.isAfterLast()){
					//First add the title of this category.
					String categoryTitle = c.getString(c.getColumnIndex("O_TITLE"));
					strb.append(categoryTitle);
					strb.append("\n");
					//Then get a link id to this category. We will use this to get the list of items associated with this category.
					String categoryLinkId = c.getString(c.getColumnIndex("C_ID"));
					//Then move on to the next iteration of this cursor.
					c.moveToNext();
					//This is where we access the items needed for this category.
					d = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
					//If there were items in this category, walk through them and add them to the string builder.
					if(d != null && d.getCount() > 0){
						d.moveToFirst();
						while(!d.isAfterLast()){
							ItemList item = extractListItemFromCursor(d);
							//First indent the item.
							strb.append("   ");
							//Then add a checked or unchecked indication.
							int isItemChecked = d.getInt(d.getColumnIndex("STATE"));
							if(isItemChecked == 1){
								strb.append("[x]");
							}
							else{
								strb.append("[ ]");
							}
							//Then add the item title.
							strb.append(" " + item.getTitle());
							strb.append("\n");
							//Quantity and measurement share one indented line, which is indented only once.
							boolean isQuantityMeasurementExist = false;
							if(GeneralUtility.isValid(item.getQuantity())){
								strb.append("       ");
								isQuantityMeasurementExist = true;
								strb.append(item.getQuantity());
								//After adding the quantity include details by adding the header word for it.
								strb.append(" ");
								strb.append(ctx.getResources().getText(R.string.qtyinitemscreen));
								strb.append("    ");
							}
							if(GeneralUtility.isValid(item.getMeasurementAmount())){
								//Only indent here if the quantity was not filled up, since it already added the indentation.
								if(!isQuantityMeasurementExist){
									strb.append("       ");
									isQuantityMeasurementExist = true;
								}
								strb.append(item.getMeasurementAmount());
								if(GeneralUtility.isValid(item.getMeasurementUnit())){
									strb.append(" ");
									strb.append(item.getMeasurementUnit());
								}
							}
							if(isQuantityMeasurementExist){
								strb.append("\n");
							}
							if(GeneralUtility.isValid(item.getNotes())){
								strb.append("       ");
								strb.append(item.getNotes());
								strb.append("\n");
							}
							//Move onto the next iteration.
							d.moveToNext();
						}
						//Close the cursor when over.
						d.close();
						strb.append("\n");
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("uc_cat_query", "Unable to query for categories and items ", e);
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (d != null && !d.isClosed()) {
				d.close();
			}
		}
		return strb.toString();
	}
	
	public List<FileRow> getAllCategoriesAndItems(String myListsLinkId){
		Cursor c = null;
		Cursor d = null;
		List<FileRow> fileData = new ArrayList<FileRow>();
		try{
			//First get all the categories in this list in sorted order.
			c = getAllCategoriesCursorInSortedOrder(myListsLinkId);
			//If there are actual categories, iterate through them. For each one add a row to the file data list.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				while(!c.isAfterLast()){
					//First create a representation of this category and add it to the list.
					String categoryTitle = c.getString(c.getColumnIndex("O_TITLE"));
					FileRow fileRowCategory = new FileRow();
					fileRowCategory.setCategory(categoryTitle);
					fileData.add(fileRowCategory);
					//Then get a link id to this category. We will use this to get the list of items associated with this category.
					String categoryLinkId = c.getString(c.getColumnIndex("C_ID"));
					//Then move on to the next iteration of this cursor.
					c.moveToNext();
					//This is where we access the items needed for this category.
					d = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
					//If there were items in this list, we will have them in the form of a cursor. Walk through these items and add them to the file data list.
					if(d != null && d.getCount() > 0){
						d.moveToFirst();
						while(!d.isAfterLast()){
							ItemList item = extractListItemFromCursor(d);
							//Add item into list.
							FileRow fileRowItem = new FileRow();
							fileRowItem.setItem(item.getTitle());
							fileRowItem.setMeasurementAmount(item.getMeasurementAmount());
							fileRowItem.setMeasurementUnit(item.getMeasurementUnit());
							fileRowItem.setNotes(item.getNotes());
							fileRowItem.setQuantity(item.getQuantity());
							//Add checked or not indication.
							if(item.getState() == 1){
								fileRowItem.setChecked(true);
							}
							else{
								fileRowItem.setChecked(false);
							}
							fileData.add(fileRowItem);
							//Move onto the next iteration.
							d.moveToNext();
						}
						//Close the cursor when over.
						d.close();
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("uc_cat_query", "Unable to query for categories and items ", e);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if(d != null && !d.isClosed()) {
				d.close();
			}
		}
		return fileData;
	}
	
	/**
	 * This method tries to see if this password matches the one in the database. 
	 * If no password has been stored, the user is authorized by definition.
	 * A null password is never authorized.
	 * @param password
	 * @return true or false depending on the identification of the user's password.
	 */
	public boolean authorizeUser(String password){
		if(password != null){
			//Now get the password in the database.
			String dbHashedPassword =  getPersonalPassword();
			//What this code means is that if the password has never been created we should just authorize user.
			//Otherwise if password has been created, we will check to see if it equals the database password.
			if(dbHashedPassword == null){
				return true;
			}
			else{
				String hashedPassword = GeneralUtility.md5(password);
				if(dbHashedPassword.equals(hashedPassword)){
					updateLastAccessed();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Updates the name of the list with the id specified.
	 * @param id
	 * @param newName
	 */
	public void updateListName(Long id, String newName){
		db.beginTransaction();
		try {
			//Now get the linkId of the list we are updating. Also get the latest delta for the client.
			MyList myList = getMyList(id);
			String myListsLinkId = myList.getMyListsLinkId();
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			long todayTimeStamp = GeneralUtility.getCurrentTime();
			//Put variables in database.
			ContentValues values = new ContentValues();
			values.put("O_TITLE", newName);
			values.put("O_TITLE_DELTA", newCurrentLatestClientDelta);
			values.put("O_TITLE_LMD", todayTimeStamp);
			values.put("ML_MAX_DELTA", newCurrentLatestClientDelta);
			db.update("flfr_my_lists", values, "_id = " + id, null);
			//Now we finally update the new client delta reference stored in the table itself.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
			//Close transaction.
			db.setTransactionSuccessful();
		} 
		catch (Exception e) {
			Log.e("uc_mylists_query", "Exception while trying to update an list name with id =" + id, e);
		} 
		finally {
			db.endTransaction();
		}	
	}
	
	//This method updates the delta without opening a transaction of its own.
	public void updateCurrentLatestClientDeltaWithoutTransaction(String myListsLinkId, long delta){
		//Put variables in database.
		ContentValues values = new ContentValues();
		values.put("ML_CURR_LATEST_CLIENT_DELTA", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}
	
	public void updateClientDeltaSyncedWithServer(String myListsLinkId, long delta){
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SYNC_SERVER", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}

	public void updateClientDeltaSentToServer(String myListsLinkId, long delta){
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SENT_SERVER", delta);
		db.update("flfr_my_lists", values, "ML_ID = '" + myListsLinkId + "'", null);
	}
	
}
