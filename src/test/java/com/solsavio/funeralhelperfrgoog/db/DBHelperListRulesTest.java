/*
 * Pins down the rules under the list, category and item jobs: change deltas, soft deletes, edge
 * moves, insert placement, copy versus move, item sort modes, and failure values on ids that match
 * no row. Where a call must change nothing, the test compares snapshot strings of the stored data
 * taken before and after it. Each list has a delta counter read through latestDelta. A write that
 * changes rows takes the next value and stamps it on the fields it sets and on the row's max
 * delta, and a call that changes nothing leaves the counter alone.
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.IPasteable;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.PasteableCategory;
import com.solsavio.funeralhelperfrgoog.model.PasteableItem;
import com.solsavio.funeralhelperfrgoog.model.PasteableList;
import java.util.Collections;
import org.junit.Test;

/** The rules that the list, category and item jobs rest on. */
public class DBHelperListRulesTest extends DBHelperTestBase {

    @Test
    public void aWriteStampsOneNewDeltaOnTheFieldsItChangesAndRaisesTheCounterOnlyWhenARowChanged() throws Exception {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        long apples = addItem("Apples", fruit, list);
        long categoryOrderDelta = dbHelper.getCategory(fruit).getOrderDelta();
        // The item's state and order deltas still equal before after the edit, so before is the
        // value its creation stamped, the list's last write.
        long before = latestDelta(list);
        long help = latestDelta(dbHelper.getMyListsLinkId("Help"));

        // All five editable fields change, so each field delta and the max delta take the single
        // value before + 1. State and order are untouched and keep before.
        dbHelper.editItem(apples, "Green apples", "ripe", 6, 1.5f, "kg");

        ItemList item = dbHelper.getItem(apples);
        long next = before + 1;
        assertEquals(next, latestDelta(list));
        assertEquals(asList(next, next, next, next, next, next),
                asList(item.getTitleDelta(), item.getNotesDelta(), item.getQuantityDelta(),
                        item.getMeasurementAmountDelta(), item.getMeasurementUnitDelta(), item.getMaxDelta()));
        assertEquals(asList(before, before), asList(item.getStateDelta(), item.getOrderDelta()));

        // The rename takes before + 2 on the title and max deltas and leaves the order delta.
        // Help's counter does not move, so each list counts its own deltas.
        dbHelper.editCategory(categoryRowIdOf(fruit), "Fresh fruit");
        Category category = dbHelper.getCategory(fruit);
        assertEquals(asList(next + 1, next + 1, categoryOrderDelta), asList(category.getTitleDelta(), category.getMaxDelta(), category.getOrderDelta()));
        assertEquals(next + 1, latestDelta(list));
        assertEquals(help, latestDelta(dbHelper.getMyListsLinkId("Help")));

        // Each call below has nothing to do: nothing is checked, and Fruit and Apples are alone in
        // their list and category. So none of them may write or raise the counter.
        String unchanged = snapshot();
        dbHelper.unCheckAllItems(fruit);
        dbHelper.unCheckAllItemsInList(list);
        dbHelper.deleteAllCheckedItems(list, null);
        dbHelper.moveDownCategory(categoryRowIdOf(fruit));
        dbHelper.moveDownItemList(apples);
        assertEquals(unchanged, snapshot());
    }

    @Test
    public void aDeleteIsSoftDropsTheRowFromEveryReadAndCountAndARepeatChangesNothing() throws Exception {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        long apples = addItem("Apples", fruit, list);
        addItem("Pears", fruit, list);
        addItem("Milk", dairy, list);

        // The item row stays with status 2 but leaves reads and counts: Fruit counts 1 and 1, and
        // the list 2 and 2.
        dbHelper.deleteItem(apples);
        assertEquals(2, dbHelper.getItem(apples).getStatus());
        assertEquals(asList("Pears"), itemTitles(fruit));
        assertEquals(asList(1, 1, 2, 2), asList(dbHelper.getNumberOfItems(fruit), dbHelper.getNumberOfUnCheckedItems(fruit),
                dbHelper.getTotalNumberOfItemsInList(list), dbHelper.getNumberOfUnCheckedItemsInMyList(list)));

        // Deleting Fruit also hides Pears, so only Milk counts as unchecked.
        dbHelper.deleteCategory(rowIdOf(list), fruit);
        assertEquals(2, dbHelper.getCategory(fruit).getStatus());
        assertEquals(asList("Dairy"), categoryTitles(list));
        assertEquals(asList(), itemTitles(fruit));
        assertEquals(1, dbHelper.getTotalNumberOfUnCheckedItemsInList(list));

        dbHelper.deleteList(rowIdOf(list));
        // The list row stays with status 2 but leaves titles, counts, name checks and its
        // categories' item counts.
        assertEquals(2, dbHelper.getMyList(list).getStatus());
        assertEquals(asList("Help", "Funeral List"), listTitles());
        assertEquals(2, dbHelper.getTotalNumberOfLists());
        assertEquals(asList(0, 0), asList(dbHelper.getNumberOfItemsInList(list), dbHelper.getNumberOfItems(dairy)));
        assertFalse(dbHelper.isListNameExists("Groceries"));

        // Deleting again writes nothing.
        String deleted = snapshot();
        dbHelper.deleteItem(apples);
        dbHelper.deleteList(rowIdOf(list));
        assertEquals(deleted, snapshot());
    }

    @Test
    public void reorderingAtTheEdgesWritesNothingAndNewItemsLandBesideTheirAnchor() throws Exception {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        long apples = addItem("Apples", fruit, list);
        long pears = addItem("Pears", fruit, list);
        String unchanged = snapshot();

        // Moving up the top list, category or item returns -1. Moving down the last category or
        // item also writes nothing, as the snapshot shows.
        assertEquals(-1, dbHelper.moveUpMyList(rowIdOf(dbHelper.getMyListsLinkId("Help"))));
        assertEquals(-1, dbHelper.moveUpCategory(categoryRowIdOf(fruit)));
        assertEquals(-1, dbHelper.moveUpItemListWithoutTransaction(apples, latestDelta(list) + 1));
        dbHelper.moveDownCategory(categoryRowIdOf(dairy));
        dbHelper.moveDownItemList(pears);
        assertEquals(unchanged, snapshot());

        // Trace from Apples, Pears: Plums goes after Pears, Figs before Apples, Kiwis after
        // Apples, then Limes before Pears, between Kiwis and Pears.
        dbHelper.addNewItemAfterThis(pears, "Plums", fruit, list, null, NONE, NONE, null);
        dbHelper.addNewItemBeforeThis(apples, "Figs", fruit, list, null, NONE, NONE, null);
        dbHelper.addNewItemAfterThis(apples, "Kiwis", fruit, list, null, NONE, NONE, null);
        dbHelper.addNewItemBeforeThis(pears, "Limes", fruit, list, null, NONE, NONE, null);
        assertEquals(asList("Figs", "Apples", "Kiwis", "Limes", "Pears", "Plums"), itemTitles(fruit));
        String placed = snapshot();
        // Apples is in Fruit, not Dairy, so the insert returns null and writes nothing.
        assertNull(dbHelper.addNewItemAfterThis(apples, "Figs", dairy, list, null, NONE, NONE, null));
        assertEquals(placed, snapshot());
    }

    @Test
    public void copyKeepsTheSourceMoveRemovesItAndAPasteClearsTheCopyMoveEntry() {
        assertNull(dbHelper.getPasteable());
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        String dairy = dbHelper.addNewCategory(list, "Dairy");
        long apples = addItem("Apples", fruit, list);

        // Each copyOrMove replaces the one stored entry with a pasteable of the matching type. The
        // entry holds the row id, the name and the flag, 1 for copy and 2 for move.
        dbHelper.copyOrMoveList(rowIdOf(list), 1);
        assertPasteable(PasteableList.class, rowIdOf(list), "Groceries", 1);
        dbHelper.copyOrMoveCategory(categoryRowIdOf(fruit), 2);
        assertPasteable(PasteableCategory.class, categoryRowIdOf(fruit), "Fruit", 2);
        dbHelper.copyOrMoveItem(apples, 2);
        assertPasteable(PasteableItem.class, apples, "Apples", 2);

        // Moving Apples empties Fruit, fills Dairy and clears the entry.
        assertTrue(dbHelper.pasteItemIntoCategory(apples, categoryRowIdOf(dairy), 2));
        assertNull(dbHelper.getPasteable());
        assertEquals(asList(), itemTitles(fruit));
        assertEquals(asList("Apples"), itemTitles(dairy));

        dbHelper.copyOrMoveCategory(categoryRowIdOf(dairy), 1);
        // Copying Dairy into Fruit leaves Apples in both.
        assertTrue(dbHelper.pasteCategoryIntoCategory(categoryRowIdOf(dairy), categoryRowIdOf(fruit), 1));
        assertNull(dbHelper.getPasteable());
        assertEquals(asList("Apples"), itemTitles(dairy));
        assertEquals(asList("Apples"), itemTitles(fruit));

        String picnic = dbHelper.createNewEmptyListWithException("Picnic");
        // No entry is pending, so these pastes run from their arguments alone. Moving Dairy into
        // Fruit removes the Dairy category. Moving Groceries then brings Picnic only Fruit, with
        // both Apples, and drops Groceries from the titles.
        assertTrue(dbHelper.pasteCategoryIntoCategory(categoryRowIdOf(dairy), categoryRowIdOf(fruit), 2));
        assertTrue(dbHelper.pasteListIntoList(rowIdOf(list), rowIdOf(picnic), 2));
        assertEquals(asList("Fruit"), categoryTitles(picnic));
        assertEquals(asList("Help", "Funeral List", "Picnic"), listTitles());
        assertEquals(2, dbHelper.getTotalNumberOfItemsInList(picnic));
    }

    private void assertPasteable(Class<?> kind, long id, String name, int copyOrMove) {
        IPasteable pasteable = dbHelper.getPasteable();
        // One list holds class, id, name and flag, so a mismatch shows all four.
        assertEquals(asList(kind, id, name, copyOrMove),
                asList(pasteable.getClass(), pasteable.getId(), pasteable.getName(), pasteable.getCopyOrMove()));
    }

    @Test
    public void itemsSortByOrderOrTitleWithCheckedItemsHiddenLastOrFirst() {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        addItem("cherry", fruit, list);
        // Banana is the only checked item, and creation order is cherry, banana, Apple, date.
        dbHelper.updateItemStatus(addItem("banana", fruit, list), 1);
        addItem("Apple", fruit, list);
        addItem("date", fruit, list);

        // The second argument picks checked handling: 0 hides, 1 puts last, 2 puts first, and 3
        // keeps in place. -1 follows the stored setting, which updateCheckedBehavior(0) below sets
        // to hiding.
        assertEquals(asList("cherry", "Apple", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 0)));
        assertEquals(asList("cherry", "Apple", "date", "banana"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 1)));
        assertEquals(asList("banana", "cherry", "Apple", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 2)));
        assertEquals(asList("cherry", "banana", "Apple", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 3)));
        dbHelper.updateCheckedBehavior(0);
        assertEquals(asList("cherry", "Apple", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, -1)));

        // Sort type 0 orders by title ascending and type 1 by title descending, with the same
        // checked handling.
        dbHelper.updateItemSortType(0);
        assertEquals(asList("Apple", "cherry", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 0)));
        assertEquals(asList("Apple", "cherry", "date", "banana"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 1)));
        assertEquals(asList("banana", "Apple", "cherry", "date"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 2)));

        dbHelper.updateItemSortType(1);
        assertEquals(asList("date", "cherry", "Apple"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 0)));
        assertEquals(asList("date", "cherry", "Apple", "banana"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 1)));
        assertEquals(asList("banana", "date", "cherry", "Apple"), titles(dbHelper.getAllItemsCursorInSortedOrder(fruit, 2)));
    }

    @Test
    public void aCallOnAnIdThatDoesNotExistReturnsItsFailureValueAndWritesNothing() throws Exception {
        String list = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(list, "Fruit");
        long apples = addItem("Apples", fruit, list);
        dbHelper.copyOrMoveItem(apples, 1);
        String unchanged = snapshot();
        // The snapshot is taken after the copy entry is set, so only the failing calls below are
        // measured. 999 matches no row here.
        long none = 999L;

        assertNull(dbHelper.getMyList(none));
        assertNull(dbHelper.getMyList("no-such-list"));
        assertNull(dbHelper.getCategory(none));
        assertNull(dbHelper.getItem(none));
        assertNull(dbHelper.getListName("no-such-list"));
        assertNull(dbHelper.getMyListsLinkId("No such list"));
        // Lookups give null and move-ups give -1. Copy, paste and duplicate give false, including
        // pastes where only the target is missing.
        assertEquals(asList(-1, -1), asList(dbHelper.moveUpMyList(none), dbHelper.moveUpCategory(none)));
        assertEquals(asList(false, false, false), asList(dbHelper.copyOrMoveList(none, 1),
                dbHelper.copyOrMoveCategory(none, 1), dbHelper.copyOrMoveItem(none, 1)));
        assertEquals(asList(false, false, false, false), asList(dbHelper.pasteListIntoList(none, rowIdOf(list), 1),
                dbHelper.pasteCategoryIntoList(none, rowIdOf(list), 1), dbHelper.pasteCategoryIntoCategory(none, categoryRowIdOf(fruit), 1),
                dbHelper.pasteItemIntoCategory(none, categoryRowIdOf(fruit), 1)));
        assertEquals(asList(false, false), asList(dbHelper.pasteListIntoList(rowIdOf(list), none, 1),
                dbHelper.pasteItemIntoCategory(apples, none, 1)));
        assertEquals(asList(false, false, false), asList(dbHelper.duplicateList(none),
                dbHelper.duplicateCategory(none), dbHelper.duplicateItem(none)));
        // Inserts beside a missing anchor return null, and order maps naming only a missing id
        // return false.
        assertNull(dbHelper.addNewItemAfterThis(none, "Figs", fruit, list, null, NONE, NONE, null));
        assertNull(dbHelper.addNewItemBeforeThis(none, "Figs", fruit, list, null, NONE, NONE, null));
        assertFalse(dbHelper.updateOrderForAllItems(Collections.singletonMap((int) none, 1)));
        assertFalse(dbHelper.updateOrderForAllCategories(Collections.singletonMap((int) none, 1)));
        assertFalse(dbHelper.updateOrderForAllMyLists(Collections.singletonMap((int) none, 1)));
        // These calls return nothing, so only the snapshot shows that they wrote nothing.
        dbHelper.updateListName(none, "Renamed");
        dbHelper.deleteList(none);
        dbHelper.deleteListWithListName("No such list");
        dbHelper.editCategory(none, "Renamed");
        dbHelper.deleteCategory(none, "no-such-category");
        dbHelper.moveDownCategory(none);
        dbHelper.editItem(none, "Renamed", null, NONE, NONE, null);
        dbHelper.updateItemStatus(none, 1);
        dbHelper.deleteItem(none);
        dbHelper.moveDownItemList(none);
        dbHelper.checkAllItems("no-such-category");
        dbHelper.deleteAllCheckedItems(null, "no-such-category");
        assertEquals(unchanged, snapshot());
    }
}
