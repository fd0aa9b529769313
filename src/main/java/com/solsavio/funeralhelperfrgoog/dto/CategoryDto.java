/*
 * Holds one category as strings for the sync JSON; Gson, which SyncDto uses, maps each field by
 * its name, so a renamed field becomes a new JSON key and a key absent from the answer leaves the
 * field null.
 */
package com.solsavio.funeralhelperfrgoog.dto;

/**
 * A category in the sync JSON: each field travels with its last-modified time.
 */
public class CategoryDto {

    private String categoryGuid;
    /**
     * No list id is kept here: the category sits in a ListDto's categories, whose listGuid names
     * the list, and only the link's time travels.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    /**
     * Order and every time are text here, while Category holds an int order and long times, so
     * each value is converted both ways.
     */
    private String sortOrder;
    private String sortOrderLmd;
    private String status;
    private String statusLmd;

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    public String getListGuidLmd() {
        return listGuidLmd;
    }

    public void setListGuidLmd(String listGuidLmd) {
        this.listGuidLmd = listGuidLmd;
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
}
