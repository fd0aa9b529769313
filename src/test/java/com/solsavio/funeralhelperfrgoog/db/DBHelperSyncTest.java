/*
 * Drives DBHelper's sync in both directions without a server. getSyncableContent builds the upload
 * JSON, which the tests parse back through SyncDto, and applyCloudSyncChanges takes a hand-written
 * answer that answer() wraps around per-list JSON objects. The tests check that the upload carries
 * only fields changed since the last acknowledged delta and records per list the delta it sent,
 * that a field in the answer overwrites local data only when its Lmd is newer, that new lists,
 * categories, items and users are inserted, that the account's own user row at status 2 purges a
 * list, and how per-list statuses combine into the returned code. acknowledge() feeds an upload
 * straight back as an answer that accepts all of it.
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsavio.funeralhelperfrgoog.dto.ItemDto;
import com.solsavio.funeralhelperfrgoog.dto.ListDto;
import com.solsavio.funeralhelperfrgoog.dto.SyncDto;
import com.solsavio.funeralhelperfrgoog.model.Category;
import com.solsavio.funeralhelperfrgoog.model.ItemList;
import com.solsavio.funeralhelperfrgoog.model.MyList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * J23 and J24: the sync upload and the server's answer. No server is part of this project: the
 * answers are the JSON a server sends back, written here.
 */
public class DBHelperSyncTest extends DBHelperTestBase {

    /**
     * The delta a list's row records as sent in the last upload; tests compare it with the list's
     * latest delta and with the value in the upload JSON.
     */
    private static final String SENT = "SELECT ML_CLIENT_DELTA_SENT_SERVER FROM flfr_my_lists WHERE ML_ID = ?";

    @Test
    public void j23BuildTheSyncUploadAndRecordWhatWasSent() throws Exception {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(groceries, "Fruit");
        addItem("Apples", fruit, groceries);

        // Building the upload also marks each list as sent up to its current latest delta.
        String json = dbHelper.getSyncableContent();

        SyncDto upload = new SyncDto();
        upload.fromJson(json);
        // Three lists: Groceries plus Help and Funeral List, which a fresh database holds.
        assertEquals(3, upload.getMyLists().size());
        ListDto list = listIn(upload, groceries);
        // A list that was never synced sends its whole content, including the account's own user
        // row, still named TEMP.
        assertEquals(asList("Groceries", "Fruit", "Apples", "TEMP"), asList(list.getTitle(), list.getCategories().get(0).getTitle(),
                list.getItems().get(0).getTitle(), list.getUserLists().get(0).getEmailId()));
        assertEquals(String.valueOf(latestDelta(groceries)), text(SENT, groceries));
        // The delta stored in the row is the same one written into the upload under
        // clientsClientDeltaSentToServer.
        assertEquals(text(SENT, groceries), sentIn(json).get(groceries));
    }

    @Test
    public void j24ApplyTheServersAnswer() {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        // The answer's titleLmd is one more than the local one, so the server's title wins.
        long titleLmd = dbHelper.getMyList(groceries).getTitleLmd();

        // With 55 at the top and on the list, the call returns 55.
        assertEquals(55, dbHelper.applyCloudSyncChanges(answer("55", """
                {"listGuid":"%s","syncStatus":"55","clientDeltaSyncedWithServer":"1","serverDeltaAfterSync":"7",
                 "title":"Weekly shop","titleLmd":"%d"}""".formatted(groceries, titleLmd + 1))));

        MyList list = dbHelper.getMyList(groceries);
        assertEquals("Weekly shop", list.getTitle());
        // The list keeps clientDeltaSyncedWithServer 1 and serverDeltaAfterSync 7 from the answer.
        assertEquals(asList(1L, 7L), asList(list.getClientDeltaSyncedWithServer(), list.getServerDeltaAlreadySyncedWithClient()));
    }

    @Test
    public void theUploadSendsOnlyFieldsChangedSinceTheLastSyncWithTheirLmdAndAListWithNothingNewSendsNoFields() throws Exception {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(groceries, "Fruit");
        long apples = addItem("Apples", fruit, groceries);
        addItem("Pears", fruit, groceries);
        // Acknowledging the first full upload marks every list as synced up to what was sent, so
        // the next upload carries only later changes.
        assertEquals(55, acknowledge(dbHelper.getSyncableContent()));

        // Only the item's state changes, so the next upload holds that one item with guid, state
        // and stateLmd, while title, status and sort order stay null, and so do the list's own
        // fields.
        dbHelper.updateItemStatus(apples, 1);
        SyncDto upload = new SyncDto();
        upload.fromJson(dbHelper.getSyncableContent());

        ListDto changed = listIn(upload, groceries);
        ItemList apple = dbHelper.getItem(apples);
        ItemDto item = changed.getItems().get(0);
        assertEquals(1, changed.getItems().size());
        assertEquals(asList(apple.getItemId(), "1", String.valueOf(apple.getStateLmd()), null, null, null, null),
                asList(item.getItemGuid(), item.getState(), item.getStateLmd(), item.getTitle(), item.getTitleLmd(), item.getStatus(), item.getSortOrder()));
        assertEquals(asList(null, null, null, null), asList(changed.getTitle(), changed.getStatus(), changed.getCategories(), changed.getUserLists()));
        assertEquals(String.valueOf(latestDelta(groceries)), text(SENT, groceries));

        String help = dbHelper.getMyListsLinkId("Help");
        ListDto unchanged = listIn(upload, help);
        // Help has nothing new: its entry carries only the guid, and its synced delta already
        // equals its latest delta.
        assertEquals(asList(null, null, null, null), asList(unchanged.getTitle(), unchanged.getCategories(), unchanged.getItems(), unchanged.getUserLists()));
        assertEquals(latestDelta(help), dbHelper.getMyList(help).getClientDeltaSyncedWithServer());
    }

    @Test
    public void aNewerLmdOverwritesAnEqualOrOlderOneDoesNotAndARepeatedAnswerWritesNothing() throws Exception {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String fruit = dbHelper.addNewCategory(groceries, "Fruit");
        long apples = addItem("Apples", fruit, groceries);
        MyList list = dbHelper.getMyList(groceries);
        Category category = dbHelper.getCategory(fruit);
        ItemList item = dbHelper.getItem(apples);
        // Lmds are mixed: list title, category order, item notes and item state are one newer;
        // list status and category title are equal; item title is one older.
        // clientDeltaSyncedWithServer 9 becomes the delta of each field the answer applies.
        String answer = answer("55", """
                {"listGuid":"%s","syncStatus":"55","clientDeltaSyncedWithServer":"9",
                 "title":"Weekly shop","titleLmd":"%d","status":"2","statusLmd":"%d",
                 "categories":[{"categoryGuid":"%s","title":"Fresh fruit","titleLmd":"%d","sortOrder":"5","sortOrderLmd":"%d"}],
                 "items":[{"itemGuid":"%s","title":"Green apples","titleLmd":"%d","notes":"ripe","notesLmd":"%d","state":"1","stateLmd":"%d"}]}"""
                .formatted(groceries, list.getTitleLmd() + 1, list.getStatusLmd(), fruit, category.getTitleLmd(), category.getOrderLmd() + 1,
                        item.getItemId(), item.getTitleLmd() - 1, item.getNotesLmd() + 1, item.getStateLmd() + 1));

        assertEquals(55, dbHelper.applyCloudSyncChanges(answer));

        list = dbHelper.getMyList(groceries);
        category = dbHelper.getCategory(fruit);
        item = dbHelper.getItem(apples);
        // Status stays 1 although the answer says 2, because an equal Lmd does not overwrite.
        assertEquals(asList("Weekly shop", 9L, 1, 9L), asList(list.getTitle(), list.getTitleDelta(), list.getStatus(), list.getMaxDelta()));
        assertEquals(asList("Fruit", 5, 9L, 9L), asList(category.getTitle(), category.getOrder(), category.getOrderDelta(), category.getMaxDelta()));
        // The title stays Apples because the server's titleLmd is one older; notes and state take
        // the newer values.
        assertEquals(asList("Apples", "ripe", 1, 9L), asList(item.getTitle(), item.getNotes(), item.getState(), item.getNotesDelta()));
        String applied = snapshot();
        // A repeated answer now meets equal Lmds, so every table is left unchanged.
        assertEquals(55, dbHelper.applyCloudSyncChanges(answer));
        assertEquals(applied, snapshot());
    }

    @Test
    public void aNewListCategoryItemAndUsersFromTheServerAreInsertedAndTheAccountsOwnUserAtStatus2PurgesTheList() {
        // An unknown listGuid creates the list, and its category, item and user rows come from the
        // same answer; with the friend at ownerStatus 1 and TEMP at ownerStatus 2, the list is
        // expected to be shared and not owned by this account.
        assertEquals(55, dbHelper.applyCloudSyncChanges(answer("55", """
                {"listGuid":"server-list","syncStatus":"55","serverDeltaAfterSync":"3",
                 "title":"From a friend","titleLmd":"100","status":"1","statusLmd":"100",
                 "categories":[{"categoryGuid":"server-category","listGuidLmd":"100","title":"Tools","titleLmd":"100",
                                "status":"1","statusLmd":"100","sortOrder":"1","sortOrderLmd":"100"}],
                 "items":[{"itemGuid":"server-item","categoryGuid":"server-category","categoryGuidLmd":"100","listGuidLmd":"100",
                           "title":"Hammer","titleLmd":"100","sortOrder":"1","sortOrderLmd":"100","state":"0","stateLmd":"100",
                           "quantity":"2","quantityLmd":"100","status":"1","statusLmd":"100"}],
                 "userLists":[{"emailId":"friend@example.org","ownerStatus":"1","ownerStatusLmd":"100","status":"1","statusLmd":"100"},
                              {"emailId":"TEMP","sortOrder":"3","sortOrderLmd":"100","ownerStatus":"2","ownerStatusLmd":"100",
                               "status":"1","statusLmd":"100"}]}""")));

        assertEquals(asList("Help", "Funeral List", "From a friend"), listTitles());
        assertEquals(asList("Tools"), categoryTitles("server-list"));
        assertEquals(asList("Hammer"), itemTitles("server-category"));
        // Quantity arrives as the string "2" and is read back as the float 2.
        assertEquals(2f, dbHelper.getItem("server-item").getQuantity(), 0f);
        assertTrue(dbHelper.isListShared("server-list"));
        assertFalse(dbHelper.amIListOwner("server-list"));

        assertEquals(55, dbHelper.applyCloudSyncChanges(answer("55", """
                {"listGuid":"server-list","syncStatus":"55","userLists":[{"emailId":"TEMP","status":"2","statusLmd":"200"}]}""")));

        assertNull(dbHelper.getMyList("server-list"));
        assertNull(dbHelper.getItem("server-item"));
        assertNull(dbHelper.getUserList("friend@example.org", "server-list"));
        assertEquals(asList("Help", "Funeral List"), listTitles());
    }

    @Test
    public void aStatusOtherThan55IsReturnedAsItIsAndTheListsStatusesAreConsolidated() throws Exception {
        String groceries = dbHelper.createNewEmptyListWithException("Groceries");
        String help = dbHelper.getMyListsLinkId("Help");
        // statusLmd is left as a %s placeholder so the same template can carry a number or a
        // non-numeric value.
        String rename = """
                {"listGuid":"%s","syncStatus":"55","title":"Weekly shop","titleLmd":"%d","status":"1","statusLmd":"%s"}""";
        String unchanged = snapshot();

        // A top-level status other than 55 is returned unchanged, and nothing from the lists is
        // written, even with titleLmd at Long.MAX_VALUE.
        assertEquals(51, dbHelper.applyCloudSyncChanges(answer("51", rename.formatted(groceries, Long.MAX_VALUE, "1"))));
        // A non-numeric statusLmd makes the call return 57, and, as the snapshot check shows, the
        // title is not written either.
        assertEquals(57, dbHelper.applyCloudSyncChanges(answer("55", rename.formatted(groceries, Long.MAX_VALUE, "soon"))));
        assertEquals(unchanged, snapshot());

        // Per-list statuses combine as these cases show: 51 with 52 gives 52 in either order, 51
        // with 57 gives 51, and 52 with 58 gives 58.
        assertEquals(52, dbHelper.applyCloudSyncChanges(answer("55", status(groceries, 51), status(help, 52))));
        assertEquals(52, dbHelper.applyCloudSyncChanges(answer("55", status(groceries, 52), status(help, 51))));
        assertEquals(51, dbHelper.applyCloudSyncChanges(answer("55", status(groceries, 51), status(help, 57))));
        assertEquals(58, dbHelper.applyCloudSyncChanges(answer("55", status(groceries, 52), status(help, 58))));
    }

    /**
     * One list entry in an answer that carries only a guid and its status.
     */
    private static String status(String myListsLinkId, int syncStatus) {
        return "{\"listGuid\":\"%s\",\"syncStatus\":\"%d\"}".formatted(myListsLinkId, syncStatus);
    }

    private static String answer(String syncStatus, String... lists) {
        // Joins the list entries into the myLists array under the given top-level status.
        return "{\"syncStatus\":\"%s\",\"myLists\":[%s]}".formatted(syncStatus, String.join(",", lists));
    }

    /** What a server answers to the upload when it took everything: each list synced up to what was sent. */
    private int acknowledge(String upload) {
        List<String> lists = new ArrayList<>();
        // Each list is answered with status 55 and the delta the upload sent echoed back as
        // clientDeltaSyncedWithServer.
        sentIn(upload).forEach((listGuid, sent) -> lists.add(
                "{\"listGuid\":\"%s\",\"syncStatus\":\"55\",\"clientDeltaSyncedWithServer\":\"%s\"}".formatted(listGuid, sent)));
        return dbHelper.applyCloudSyncChanges(answer("55", lists.toArray(new String[0])));
    }

    /** Each list's guid in the upload, with the client delta the upload says was sent for it. */
    private static Map<String, String> sentIn(String upload) {
        Map<String, String> sent = new LinkedHashMap<>();
        // Reads clientsClientDeltaSentToServer from each myLists entry; the LinkedHashMap keeps
        // upload order, so acknowledge answers the lists in that order.
        for (JsonElement element : JsonParser.parseString(upload).getAsJsonObject().getAsJsonArray("myLists")) {
            JsonObject list = element.getAsJsonObject();
            sent.put(list.get("listGuid").getAsString(), list.get("clientsClientDeltaSentToServer").getAsString());
        }
        return sent;
    }

    private static ListDto listIn(SyncDto upload, String myListsLinkId) {
        for (ListDto list : upload.getMyLists()) {
            if (list.getListGuid().equals(myListsLinkId)) {
                return list;
            }
        }
        // A missing guid fails the test with the id in the message instead of returning null.
        throw new AssertionError("no list " + myListsLinkId);
    }
}
