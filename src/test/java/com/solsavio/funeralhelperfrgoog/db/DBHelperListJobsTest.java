/*
 * Runs each list, category and item job on the database helper as the app calls it, and checks the
 * outcome through the helper's own reads. Lists are found by name, and categories and items by
 * link id strings, while rename, reorder and delete calls take numeric row ids, so tests convert
 * with rowIdOf and categoryRowIdOf. Copy or move takes two steps: a copyOrMove call stores a
 * pasteable entry, and a paste call takes its id and flag and then clears it.
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.funeralhelperfrgoog.model.IPasteable;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** J4 to J17: lists, categories and items, each job as the app calls it. */
public class DBHelperListJobsTest extends DBHelperTestBase {

    @Test
    public void j4CreateAListAndLookItUpByNameOrLinkId() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        dbHelper.createNewEmptyList("Hardware");

        // Name lookup ignores case, so GROCERIES finds Groceries.
        assertTrue(dbHelper.isListNameExists("GROCERIES"));
        assertFalse(dbHelper.isListNameExists("Bakery"));
        assertEquals(groceries, dbHelper.getMyListsLinkId("Groceries"));
        assertEquals("Groceries", dbHelper.getListName(groceries));
        assertEquals(groceries, dbHelper.getMyList(rowIdOf(groceries)).getMyListsLinkId());
        // The two new lists join Help and Funeral List and are appended after them, and the sorted
        // cursor gives the same order.
        assertEquals(4, dbHelper.getTotalNumberOfLists());
        assertEquals(asList("Help", "Funeral List", "Groceries", "Hardware"), listTitles());
        assertEquals(listTitles(), titles(dbHelper.getAllListsCursorInSortedOrder()));
    }

    @Test
    public void j5RenameAList() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");

        // Renaming goes by row id and keeps the link id.
        dbHelper.updateListName(rowIdOf(groceries), "Weekly shop");

        assertEquals("Weekly shop", dbHelper.getListName(groceries));
        assertEquals(groceries, dbHelper.getMyListsLinkId("Weekly shop"));
    }

    @Test
    public void j6DeleteAListByIdOrByName() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");

        // Deleting by row id or by name removes the list from titles, counts and name lookups.
        dbHelper.deleteList(rowIdOf(groceries));
        dbHelper.deleteListWithListName("Funeral List");

        assertEquals(asList("Help"), listTitles());
        assertEquals(1, dbHelper.getTotalNumberOfLists());
        assertFalse(dbHelper.isListNameExists("Groceries"));
        assertNull(dbHelper.getMyListsLinkId("Funeral List"));
    }

    @Test
    public void j7ReorderLists() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");

        // Groceries was third, so moving it up swaps it with Funeral List and returns its new
        // position, 2.
        assertEquals(2, dbHelper.moveUpMyList(rowIdOf(groceries)));
        assertEquals(asList("Help", "Groceries", "Funeral List"), listTitles());

        // Keys are row ids narrowed to int, and values are the wanted 1-based positions.
        Map<Integer, Integer> orders = new HashMap<>();
        orders.put((int) rowIdOf(dbHelper.getMyListsLinkId("Funeral List")), 1);
        orders.put((int) rowIdOf(dbHelper.getMyListsLinkId("Help")), 2);
        orders.put((int) rowIdOf(groceries), 3);
        assertTrue(dbHelper.updateOrderForAllMyLists(orders));
        assertEquals(asList("Funeral List", "Help", "Groceries"), listTitles());
    }

    @Test
    public void j8DuplicateAListRightAfterItWithItsCategoriesAndItems() {
        String help = dbHelper.getMyListsLinkId("Help");

        // The copy is named with a Copy suffix, goes straight after its source and pushes Funeral
        // List down. It has the same categories and the same item count.
        assertTrue(dbHelper.duplicateList(rowIdOf(help)));

        assertEquals(asList("Help", "Help Copy", "Funeral List"), listTitles());
        String copy = dbHelper.getMyListsLinkId("Help Copy");
        assertEquals(categoryTitles(help), categoryTitles(copy));
        assertEquals(dbHelper.getTotalNumberOfItemsInList(help), dbHelper.getTotalNumberOfItemsInList(copy));
    }

    @Test
    public void j9AddRenameDeleteAndReadCategories() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String bakery = dbHelper.addNewCategory(list, "Bakery");
        dbHelper.addNewCategory(list, "Dairy");

        // editCategory takes the category row id, while deleteCategory takes the list row id and
        // the category link id.
        dbHelper.editCategory(categoryRowIdOf(fruit), "Fresh fruit");
        dbHelper.deleteCategory(rowIdOf(list), bakery);

        assertEquals("Fresh fruit", dbHelper.getCategory(fruit).getTitle());
        // Reading the category by row id reaches the same row as reading it by link id.
        assertEquals(fruit, dbHelper.getCategory(categoryRowIdOf(fruit)).getListLinkId());
        assertEquals(asList("Fresh fruit", "Dairy"), categoryTitles(list));
        // Sort type 0 orders categories by title. Before this call they kept creation order, less
        // the deleted Bakery.
        dbHelper.updateCategorySortType(0);
        assertEquals(asList("Dairy", "Fresh fruit"), categoryTitles(list));
    }

    @Test
    public void j10ReorderCategories() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String bakery = dbHelper.addNewCategory(list, "Bakery");
        String dairy = dbHelper.addNewCategory(list, "Dairy");

        // Dairy was third, so moving it up swaps it with Bakery and returns 2. Moving Fruit down
        // then swaps it with Dairy.
        assertEquals(2, dbHelper.moveUpCategory(categoryRowIdOf(dairy)));
        assertEquals(asList("Fruit", "Dairy", "Bakery"), categoryTitles(list));
        dbHelper.moveDownCategory(categoryRowIdOf(fruit));
        assertEquals(asList("Dairy", "Fruit", "Bakery"), categoryTitles(list));

        Map<Integer, Integer> orders = new HashMap<>();
        orders.put((int) categoryRowIdOf(bakery), 1);
        orders.put((int) categoryRowIdOf(fruit), 2);
        orders.put((int) categoryRowIdOf(dairy), 3);
        assertTrue(dbHelper.updateOrderForAllCategories(orders));
        assertEquals(asList("Bakery", "Fruit", "Dairy"), categoryTitles(list));
    }

    @Test
    public void j11DuplicateACategoryRightAfterItWithItsItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        dbHelper.addNewCategory(list, "Bakery");
        addItem("Apples", fruit, list);
        addItem("Pears", fruit, list);

        assertTrue(dbHelper.duplicateCategory(categoryRowIdOf(fruit)));

        assertEquals(asList("Fruit", "Fruit Copy", "Bakery"), categoryTitles(list));
        // Category row ids follow creation order. The copy was made after Bakery, so it has
        // Fruit's row id plus two, though it sorts between them. Its getListLinkId gives the link
        // id that reads its items.
        String copy = dbHelper.getCategory(categoryRowIdOf(fruit) + 2).getListLinkId();
        assertEquals(asList("Apples", "Pears"), itemTitles(copy));
    }

    @Test
    public void j12AddEditDeleteAndReadItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        // This short form returns no id, so Milk's id is read back as the category's first item.
        dbHelper.addNewItem("Milk", dairy, list);
        long milk = dbHelper.getAllItems(dairy).get(0).getId();
        long bread = dbHelper.addNewItem("Bread", dairy, list, "sliced", 2, NONE, null);
        // Butter goes straight after Milk, ahead of Bread, and Eggs straight before Milk, which
        // gives Eggs, Milk, Butter, Bread.
        long butter = dbHelper.addNewItemAfterThis(milk, "Butter", dairy, list, null, NONE, NONE, null);
        dbHelper.addNewItemBeforeThis(milk, "Eggs", dairy, list, null, 6, NONE, null);
        assertEquals(asList("Eggs", "Milk", "Butter", "Bread"), itemTitles(dairy));

        dbHelper.editItem(bread, "Rye bread", "whole", 1, 500, "g");
        dbHelper.deleteItem(butter);

        // The id from getItemId reads the same edited row back.
        ItemList rye = dbHelper.getItem(dbHelper.getItem(bread).getItemId());
        assertEquals(asList("Rye bread", "whole", 1f, 500f, "g"),
                asList(rye.getTitle(), rye.getNotes(), rye.getQuantity(), rye.getMeasurementAmount(), rye.getMeasurementUnit()));
        assertEquals(asList("Eggs", "Milk", "Rye bread"), itemTitles(dairy));
        // With -1, the sorted cursor matches itemTitles here.
        assertEquals(itemTitles(dairy), titles(dbHelper.getAllItemsCursorInSortedOrder(dairy, -1)));
    }

    @Test
    public void j13CheckUncheckAndDeleteCheckedItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        long apples = addItem("Apples", fruit, list);
        long pears = addItem("Pears", fruit, list);
        long milk = addItem("Milk", dairy, list);
        // A second list, Hardware, shows which jobs reach beyond Groceries.
        String other = dbHelper.createNewEmptyListWithException("Hardware");
        String tools = dbHelper.addNewCategory(other, "Tools");
        long nails = addItem("Nails", tools, other);

        dbHelper.updateItemStatus(apples, 1);
        assertEquals(1, dbHelper.getItem(apples).getState());
        // The plain forms act on one category and the InList forms on the whole list, so the list
        // counts 0 unchecked and then all 3 of Apples, Pears and Milk.
        dbHelper.checkAllItems(fruit);
        assertEquals(0, dbHelper.getNumberOfUnCheckedItems(fruit));
        dbHelper.unCheckAllItems(fruit);
        assertEquals(2, dbHelper.getNumberOfUnCheckedItems(fruit));
        dbHelper.checkAllItemsInList(list);
        assertEquals(0, dbHelper.getNumberOfUnCheckedItemsInMyList(list));
        dbHelper.unCheckAllItemsInList(list);
        assertEquals(3, dbHelper.getNumberOfUnCheckedItemsInMyList(list));

        dbHelper.updateItemStatus(apples, 1);
        dbHelper.updateItemStatus(milk, 1);
        dbHelper.updateItemStatus(nails, 1);
        // The arguments are list link id then category link id. A category alone deletes checked
        // items there only, leaving Milk. A list alone clears that list, leaving Nails in
        // Hardware. Both null reach Hardware too.
        dbHelper.deleteAllCheckedItems(null, fruit);
        assertEquals(asList("Pears"), itemTitles(fruit));
        assertEquals(asList("Milk"), itemTitles(dairy));
        dbHelper.deleteAllCheckedItems(list, null);
        assertEquals(asList(), itemTitles(dairy));
        assertEquals(asList("Nails"), itemTitles(tools));
        dbHelper.deleteAllCheckedItems(null, null);
        assertEquals(asList(), itemTitles(tools));
        // Surviving items keep their row ids after other items are deleted.
        assertEquals(pears, dbHelper.getAllItems(fruit).get(0).getId());
    }

    @Test
    public void j14CountItemsAndUncheckedItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        dbHelper.updateItemStatus(addItem("Apples", fruit, list), 1);
        addItem("Pears", fruit, list);
        addItem("Plums", fruit, list);
        addItem("Milk", dairy, list);

        // One of four items is checked. Fruit counts 3 and 2, and both list-level pairs give 4 and
        // 3, counting Milk in Dairy.
        assertEquals(3, dbHelper.getNumberOfItems(fruit));
        assertEquals(2, dbHelper.getNumberOfUnCheckedItems(fruit));
        assertEquals(4, dbHelper.getNumberOfItemsInList(list));
        assertEquals(3, dbHelper.getNumberOfUnCheckedItemsInMyList(list));
        assertEquals(4, dbHelper.getTotalNumberOfItemsInList(list));
        assertEquals(3, dbHelper.getTotalNumberOfUnCheckedItemsInList(list));
    }

    @Test
    public void j15ReorderItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        long apples = addItem("Apples", fruit, list);
        long pears = addItem("Pears", fruit, list);
        long plums = addItem("Plums", fruit, list);

        // The second argument is the delta to stamp, one past the list's latest. Plums goes from
        // third to second, and 2 comes back.
        assertEquals(2, dbHelper.moveUpItemListWithoutTransaction(plums, latestDelta(list) + 1));
        assertEquals(asList("Apples", "Plums", "Pears"), itemTitles(fruit));
        dbHelper.moveDownItemList(apples);
        assertEquals(asList("Plums", "Apples", "Pears"), itemTitles(fruit));

        Map<Integer, Integer> orders = new HashMap<>();
        orders.put((int) pears, 1);
        orders.put((int) plums, 2);
        orders.put((int) apples, 3);
        // Keys are item row ids narrowed to int.
        assertTrue(dbHelper.updateOrderForAllItems(orders));
        assertEquals(asList("Pears", "Plums", "Apples"), itemTitles(fruit));
    }

    @Test
    public void j16DuplicateAnItemRightAfterIt() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        long apples = dbHelper.addNewItem("Apples", fruit, list, "green", 6, 1.5f, "kg");
        addItem("Pears", fruit, list);

        // The copy gets a Copy suffix, lands between Apples and Pears, and keeps notes, quantity,
        // amount and unit.
        assertTrue(dbHelper.duplicateItem(apples));

        assertEquals(asList("Apples", "Apples Copy", "Pears"), itemTitles(fruit));
        ItemList copy = dbHelper.getAllItems(fruit).get(1);
        assertEquals(asList("green", 6f, 1.5f, "kg"),
                asList(copy.getNotes(), copy.getQuantity(), copy.getMeasurementAmount(), copy.getMeasurementUnit()));
    }

    @Test
    public void j17CopyOrMoveThenPasteListsCategoriesAndItems() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        addItem("Apples", fruit, list);
        long milk = addItem("Milk", dairy, list);
        String other = dbHelper.createNewEmptyListWithException("Picnic");

        // Flag 1 copies, so Milk joins Fruit and stays in Dairy. The paste takes id and flag from
        // the stored entry.
        assertTrue(dbHelper.copyOrMoveItem(milk, 1));
        IPasteable item = dbHelper.getPasteable();
        assertTrue(dbHelper.pasteItemIntoCategory(item.getId(), categoryRowIdOf(fruit), item.getCopyOrMove()));
        assertEquals(asList("Apples", "Milk"), itemTitles(fruit));

        assertTrue(dbHelper.copyOrMoveCategory(categoryRowIdOf(dairy), 1));
        IPasteable category = dbHelper.getPasteable();
        // Pasting a category into a category adds its items, here Milk, to Fruit's own items, and
        // Dairy stays.
        assertTrue(dbHelper.pasteCategoryIntoCategory(category.getId(), categoryRowIdOf(fruit), category.getCopyOrMove()));
        assertEquals(asList("Apples", "Milk", "Milk"), itemTitles(fruit));

        // Flag 2 moves Fruit, with Apples, Milk and Milk, from Groceries to Picnic.
        assertTrue(dbHelper.copyOrMoveCategory(categoryRowIdOf(fruit), 2));
        category = dbHelper.getPasteable();
        assertTrue(dbHelper.pasteCategoryIntoList(category.getId(), rowIdOf(other), category.getCopyOrMove()));
        assertEquals(asList("Dairy"), categoryTitles(list));
        assertEquals(asList("Fruit"), categoryTitles(other));

        assertTrue(dbHelper.copyOrMoveList(rowIdOf(list), 1));
        IPasteable myList = dbHelper.getPasteable();
        // Copying Groceries into Picnic adds Dairy with Milk after Fruit. Picnic then holds 3 + 1
        // = 4 items, Groceries keeps its 1, and the entry is cleared.
        assertTrue(dbHelper.pasteListIntoList(myList.getId(), rowIdOf(other), myList.getCopyOrMove()));
        assertEquals(asList("Fruit", "Dairy"), categoryTitles(other));
        assertEquals(4, dbHelper.getTotalNumberOfItemsInList(other));
        assertEquals(1, dbHelper.getTotalNumberOfItemsInList(list));
        assertNull(dbHelper.getPasteable());
    }
}
