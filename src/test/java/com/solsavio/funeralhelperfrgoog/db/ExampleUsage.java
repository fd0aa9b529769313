package com.solsavio.funeralhelperfrgoog.db;

import android.content.Context;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a list with a category and two items, one checked, shared as text.
 * Run it with: mvn -B test -Dtest=ExampleUsage
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleUsage {

    @Test
    public void shareAList() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper dbHelper = DBHelper.getDBHelper(context);

        String listId = dbHelper.createNewEmptyListWithException("Groceries");
        String categoryId = dbHelper.addNewCategory(listId, "Fruit");
        long apples = dbHelper.addNewItem("Apples", categoryId, listId, "green ones", 6, -1.999999E06f, null);
        dbHelper.addNewItem("Pears", categoryId, listId, null, -1.999999E06f, 1.5f, "kg");
        dbHelper.updateItemStatus(apples, 1);

        System.out.println(dbHelper.getAllCategoriesAndItemsForSharing(context, listId, "Groceries"));
    }

    @After
    public void tearDown() {
        DBHelper.cleanup();
    }
}
