package com.solsavio.funeralhelperfrgoog.dto;

import com.google.gson.Gson;
import java.util.List;

/**
 * The whole sync exchange: the lists sent up, and the server's answer with its overall status.
 */
public class SyncDto {

    private List<ListDto> myLists;
    private String syncStatus;

    public List<ListDto> getMyLists() {
        return myLists;
    }

    public void setMyLists(List<ListDto> myLists) {
        this.myLists = myLists;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Fills this object from the given JSON.
     */
    public void fromJson(String json) {
        SyncDto read = new Gson().fromJson(json, SyncDto.class);
        myLists = read.myLists;
        syncStatus = read.syncStatus;
    }
}
