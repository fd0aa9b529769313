/*
 * Holds one user's share of a list as strings for the sync JSON, nested in a ListDto's userLists,
 * with Gson mapping each field by its name.
 */
package com.solsavio.funeralhelperfrgoog.dto;

/**
 * A user's share of a list in the sync JSON.
 */
public class UserListDto {

    /**
     * The share is keyed by this address, which has no time of its own, unlike every other value
     * here.
     */
    private String emailId;
    private String sortOrder;
    private String sortOrderLmd;
    /**
     * Owner status is text here and an int in UserList, so it is converted both ways.
     */
    private String ownerStatus;
    private String ownerStatusLmd;
    private String status;
    private String statusLmd;
    /**
     * App id is text here but an int in UserList, so a value that is not a whole number cannot be
     * stored there.
     */
    private String appId;
    private String appIdLmd;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrderLmd() {
        return sortOrderLmd;
    }

    public void setSortOrderLmd(String sortOrderLmd) {
        this.sortOrderLmd = sortOrderLmd;
    }

    public String getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public String getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(String ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(String appIdLmd) {
        this.appIdLmd = appIdLmd;
    }
}
