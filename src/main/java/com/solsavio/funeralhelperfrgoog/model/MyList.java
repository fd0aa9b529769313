/*
 * Holds a list row in memory. Only title and status come with a long delta and last-modified time;
 * order has neither, and four more longs track how far the client and server counters have got. As
 * primitives, a new MyList holds 0 in each counter.
 */
package com.solsavio.funeralhelperfrgoog.model;

/**
 * A row of flfr_my_lists, with the list's client and server delta counters.
 */
public class MyList {

    /**
     * A numeric id, separate from the text myListsLinkId.
     */
    private long id;
    /**
     * The list's own text link id, the same kind of value that categories, items and shares hold
     * in their myListsLinkId.
     */
    private String myListsLinkId;
    /**
     * Order has no delta or time here, while UserList keeps its order with both.
     */
    private int order;
    /**
     * maxDelta is set on its own; nothing here derives it from titleDelta or statusDelta.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * These four counters are longs here, while the deltas in ListDto are strings, so they are
     * converted on the way out and in.
     */
    private long currentLatestClientDelta;
    /**
     * clientDeltaSentToServer has a setter but no getter, so it can be stored on this object but
     * not read back from it.
     */
    private long clientDeltaSentToServer;
    private long clientDeltaSyncedWithServer;
    private long serverDeltaAlreadySyncedWithClient;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTitleDelta() {
        return titleDelta;
    }

    public void setTitleDelta(long titleDelta) {
        this.titleDelta = titleDelta;
    }

    public long getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(long titleLmd) {
        this.titleLmd = titleLmd;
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

    public long getCurrentLatestClientDelta() {
        return currentLatestClientDelta;
    }

    public void setCurrentLatestClientDelta(long currentLatestClientDelta) {
        this.currentLatestClientDelta = currentLatestClientDelta;
    }

    public void setClientDeltaSentToServer(long clientDeltaSentToServer) {
        this.clientDeltaSentToServer = clientDeltaSentToServer;
    }

    public long getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public void setClientDeltaSyncedWithServer(long clientDeltaSyncedWithServer) {
        this.clientDeltaSyncedWithServer = clientDeltaSyncedWithServer;
    }

    public long getServerDeltaAlreadySyncedWithClient() {
        return serverDeltaAlreadySyncedWithClient;
    }

    public void setServerDeltaAlreadySyncedWithClient(long serverDeltaAlreadySyncedWithClient) {
        this.serverDeltaAlreadySyncedWithClient = serverDeltaAlreadySyncedWithClient;
    }
}
