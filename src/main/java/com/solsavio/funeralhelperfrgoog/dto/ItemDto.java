/*
 * Holds one item as strings for the sync JSON, nested in a ListDto's items; as with CategoryDto,
 * Gson maps each field by its name, so renaming one changes the JSON key and any key the answer
 * lacks leaves its field null.
 */
package com.solsavio.funeralhelperfrgoog.dto;

/**
 * An item in the sync JSON: each field travels with its last-modified time.
 */
public class ItemDto {

    /**
     * The item's own text id; it has no time beside it, unlike every other value here.
     */
    private String itemGuid;
    /**
     * Unlike the list link, the category link is sent as a value with its own time, so which
     * category holds the item syncs like any other field.
     */
    private String categoryGuid;
    private String categoryGuidLmd;
    /**
     * Only the list link's time travels; the list is the ListDto whose items hold this entry.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    private String sortOrder;
    private String sortOrderLmd;
    private String notes;
    private String notesLmd;
    /**
     * State is text here but an int in ItemList, so "1" must become 1 on the way in and turn back
     * into text on the way out.
     */
    private String state;
    private String stateLmd;
    /**
     * Quantity and amount are text here and floats in ItemList; GeneralUtility.getFloatValue turns
     * null, blank or non-numeric text such as "abc" into the undefined -1.999999E06 rather than
     * throwing, as Float.parseFloat alone would.
     */
    private String quantity;
    private String quantityLmd;
    private String measurementAmount;
    private String measurementAmountLmd;
    /**
     * The unit stays text on both sides, so only its time needs converting.
     */
    private String measurementUnit;
    private String measurementUnitLmd;
    private String status;
    private String statusLmd;

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    public String getCategoryGuidLmd() {
        return categoryGuidLmd;
    }

    public void setCategoryGuidLmd(String categoryGuidLmd) {
        this.categoryGuidLmd = categoryGuidLmd;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(String notesLmd) {
        this.notesLmd = notesLmd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(String stateLmd) {
        this.stateLmd = stateLmd;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(String quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public String getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(String measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(String measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public String getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(String measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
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
