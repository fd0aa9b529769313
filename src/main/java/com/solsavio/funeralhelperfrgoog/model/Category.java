/*
 * Holds a category row in memory. Four of its values (list link, title, status, order) each come
 * with a long delta and a long last-modified time, and maxDelta sits beside them. All numeric
 * fields are primitives, so a new Category starts with every delta and time at 0, and its title
 * and link ids null.
 */
package com.solsavio.funeralhelperfrgoog.model;

/**
 * A row of flfr_category: the list link id is the category's own link id (C_ID), and each field
 * carries the delta and last-modified time that sync compares.
 */
public class Category {

    /**
     * A numeric id, separate from the two text link ids.
     */
    private long id;
    private String listLinkId;
    /**
     * The owning list's text link id; it carries its own delta and time, whereas CategoryDto sends
     * only the link's time and gets the list from its enclosing ListDto.
     */
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    /**
     * Nothing in this class ties maxDelta to the four field deltas, so code that raises one of
     * them must set maxDelta itself.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * Status is an int here, sent as text in CategoryDto.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * An int here but the string sortOrder in CategoryDto.
     */
    private int order;
    private long orderDelta;
    private long orderLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getListLinkId() {
        return listLinkId;
    }

    public void setListLinkId(String listLinkId) {
        this.listLinkId = listLinkId;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMyListsLinkIdDelta() {
        return myListsLinkIdDelta;
    }

    public void setMyListsLinkIdDelta(long myListsLinkIdDelta) {
        this.myListsLinkIdDelta = myListsLinkIdDelta;
    }

    public long getMyListsLinkIdLmd() {
        return myListsLinkIdLmd;
    }

    public void setMyListsLinkIdLmd(long myListsLinkIdLmd) {
        this.myListsLinkIdLmd = myListsLinkIdLmd;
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
}
