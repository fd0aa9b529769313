/*
 * Holds one share row in memory. Order, owner status, status and app id each come with a long
 * delta and a long last-modified time, beside maxDelta. As primitives, a new UserList holds 0 in
 * each of these, and its text ids null.
 */
package com.solsavio.funeralhelperfrgoog.model;

/**
 * A row of flfr_user_list: one user's share of a list (owner status 1 is the owner).
 */
public class UserList {

    /**
     * id has a setter but no getter, so it can be set on this object but not read back.
     */
    private long id;
    /**
     * The share's user; it has no delta or time, unlike the four values below.
     */
    private String emailId;
    /**
     * The shared list's text link id, again with a setter but no getter.
     */
    private String myListsLinkId;
    /**
     * Nothing here links maxDelta to the four field deltas; a caller that raises one must set it
     * too.
     */
    private long maxDelta;
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * An int here and text in UserListDto.
     */
    private int ownerStatus;
    private long ownerStatusDelta;
    private long ownerStatusLmd;
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * App id is an int here and a string in UserListDto, so UserListDto's text must parse as a
     * whole number to land here.
     */
    private int appId;
    private long appIdDelta;
    private long appIdLmd;

    public void setId(long id) {
        this.id = id;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getOrderDelta() {
        return orderDelta;
    }

    public void setOrderDelta(long orderDelta) {
        this.orderDelta = orderDelta;
    }

    public long getOrderLmd() {
        return orderLmd;
    }

    public void setOrderLmd(long orderLmd) {
        this.orderLmd = orderLmd;
    }

    public int getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(int ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public long getOwnerStatusDelta() {
        return ownerStatusDelta;
    }

    public void setOwnerStatusDelta(long ownerStatusDelta) {
        this.ownerStatusDelta = ownerStatusDelta;
    }

    public long getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(long ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusDelta() {
        return statusDelta;
    }

    public void setStatusDelta(long statusDelta) {
        this.statusDelta = statusDelta;
    }

    public long getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(long statusLmd) {
        this.statusLmd = statusLmd;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getAppIdDelta() {
        return appIdDelta;
    }

    public void setAppIdDelta(long appIdDelta) {
        this.appIdDelta = appIdDelta;
    }

    public long getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(long appIdLmd) {
        this.appIdLmd = appIdLmd;
    }
}
