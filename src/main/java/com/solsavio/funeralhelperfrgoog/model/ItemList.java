/*
 * Holds an item row in memory. Ten values, from the category and list links through to status,
 * each come with a long delta and a long last-modified time, next to a numeric id, the item's text
 * id and maxDelta. As primitives, a new ItemList starts with every delta, time, state, order and
 * quantity at 0, and its text fields null.
 */
package com.solsavio.funeralhelperfrgoog.model;

/**
 * A row of flfr_list, one item of a category: state 1 is checked, status 2 is deleted.
 */
public class ItemList {

    /**
     * The numeric id, separate from the text itemId.
     */
    private long id;
    /**
     * The item's own text id; it has no delta or time beside it.
     */
    private String itemId;
    /**
     * Nothing here keeps maxDelta equal to the largest of the ten field deltas: if a title change
     * sets titleDelta to 7 while maxDelta stays 5, this class leaves them so, and the caller must
     * update both.
     */
    private long maxDelta;
    /**
     * The owning category's text link id, with its own delta and time, which ItemDto also sends as
     * a value with its time.
     */
    private String categoryLinkId;
    private long categoryLinkIdDelta;
    private long categoryLinkIdLmd;
    /**
     * The owning list's text link id; ItemDto sends only this link's time, as the list comes from
     * its ListDto.
     */
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    /**
     * The title is text; with its delta and time it works as the other nine triples do.
     */
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * State is an int here and text in ItemDto; a fresh object holds 0.
     */
    private int state;
    private long stateDelta;
    private long stateLmd;
    /**
     * Order is an int here and the string sortOrder in ItemDto.
     */
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * Notes are free text and may be null on a new object.
     */
    private String notes;
    private long notesDelta;
    private long notesLmd;
    /**
     * GeneralUtility.isValid(float) rejects only -1.999999E06f, so a quantity that was never given
     * must hold that value: a new ItemList starts at 0.0, which isValid accepts as a real
     * quantity.
     */
    private float quantity;
    private long quantityDelta;
    private long quantityLmd;
    /**
     * The amount follows the same rule: 0 counts as a value, and only -1.999999E06f means none,
     * whatever the unit holds.
     */
    private float measurementAmount;
    private long measurementAmountDelta;
    private long measurementAmountLmd;
    /**
     * The unit is text, separate from the amount, and has its own delta and time, so either can
     * change alone.
     */
    private String measurementUnit;
    private long measurementUnitDelta;
    private long measurementUnitLmd;
    /**
     * Status is an int here, sent as text in ItemDto.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getCategoryLinkId() {
        return categoryLinkId;
    }

    public void setCategoryLinkId(String categoryLinkId) {
        this.categoryLinkId = categoryLinkId;
    }

    public long getCategoryLinkIdDelta() {
        return categoryLinkIdDelta;
    }

    public void setCategoryLinkIdDelta(long categoryLinkIdDelta) {
        this.categoryLinkIdDelta = categoryLinkIdDelta;
    }

    public long getCategoryLinkIdLmd() {
        return categoryLinkIdLmd;
    }

    public void setCategoryLinkIdLmd(long categoryLinkIdLmd) {
        this.categoryLinkIdLmd = categoryLinkIdLmd;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateDelta() {
        return stateDelta;
    }

    public void setStateDelta(long stateDelta) {
        this.stateDelta = stateDelta;
    }

    public long getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(long stateLmd) {
        this.stateLmd = stateLmd;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getNotesDelta() {
        return notesDelta;
    }

    public void setNotesDelta(long notesDelta) {
        this.notesDelta = notesDelta;
    }

    public long getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(long notesLmd) {
        this.notesLmd = notesLmd;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public long getQuantityDelta() {
        return quantityDelta;
    }

    public void setQuantityDelta(long quantityDelta) {
        this.quantityDelta = quantityDelta;
    }

    public long getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(long quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public long getMeasurementAmountDelta() {
        return measurementAmountDelta;
    }

    public void setMeasurementAmountDelta(long measurementAmountDelta) {
        this.measurementAmountDelta = measurementAmountDelta;
    }

    public long getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(long measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public long getMeasurementUnitDelta() {
        return measurementUnitDelta;
    }

    public void setMeasurementUnitDelta(long measurementUnitDelta) {
        this.measurementUnitDelta = measurementUnitDelta;
    }

    public long getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(long measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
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
}
