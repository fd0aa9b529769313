/*
 * Carries one list to the server and back inside SyncDto. Fields with only setters can be set but
 * not read back here, fields with only getters get their values only from Gson reading JSON, and
 * the rest have both.
 */
package com.solsavio.funeralhelperfrgoog.dto;

import java.util.List;

/**
 * One list in the sync upload, and in the server's answer (which adds its sync status and deltas).
 */
public class ListDto {

    private String listGuid;
    /**
     * Only a getter: the server's answer sets this per list through Gson, beside the overall
     * status in SyncDto.
     */
    private String syncStatus;
    /**
     * The two outgoing deltas have setters but no getters, and like every value here they are
     * strings, while MyList keeps its deltas as longs.
     */
    private String clientsServerDeltaBeforeSync;
    private String clientsClientDeltaSentToServer;
    /**
     * These two are read from the answer only; Gson fills them only if the answer's keys match
     * these names exactly.
     */
    private String clientDeltaSyncedWithServer;
    private String serverDeltaAfterSync;
    private String title;
    private String titleLmd;
    private String status;
    private String statusLmd;
    /**
     * These lists stay null unless set or present in the JSON; Gson builds their elements as
     * CategoryDto, ItemDto and UserListDto from the declared types.
     */
    private List<CategoryDto> categories;
    private List<ItemDto> items;
    private List<UserListDto> userLists;

    public String getListGuid() {
        return listGuid;
    }

    public void setListGuid(String listGuid) {
        this.listGuid = listGuid;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setClientsServerDeltaBeforeSync(String clientsServerDeltaBeforeSync) {
        this.clientsServerDeltaBeforeSync = clientsServerDeltaBeforeSync;
    }

    public void setClientsClientDeltaSentToServer(String clientsClientDeltaSentToServer) {
        this.clientsClientDeltaSentToServer = clientsClientDeltaSentToServer;
    }

    public String getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public String getServerDeltaAfterSync() {
        return serverDeltaAfterSync;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(String titleLmd) {
        this.titleLmd = titleLmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(String statusLmd) {
        this.statusLmd = statusLmd;
    }

    public List<CategoryDto> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDto> categories) {
        this.categories = categories;
    }

    public List<ItemDto> getItems() {
        return items;
    }

    public void setItems(List<ItemDto> items) {
        this.items = items;
    }

    public List<UserListDto> getUserLists() {
        return userLists;
    }

    public void setUserLists(List<UserListDto> userLists) {
        this.userLists = userLists;
    }
}
