/*
 * Holds plain values only, with no ids, deltas or times, so a row carries nothing to sync against.
 */
package com.solsavio.funeralhelperfrgoog.model;

/**
 * One row of a list written out for export or paste: a category row has only the category set, an
 * item row has the item and its fields.
 */
public class FileRow {

    private String category;
    private String item;
    /**
     * A boolean where ItemList keeps an int state; a category row leaves it false.
     */
    private boolean checked;
    private String notes;
    /**
     * Unset quantity and amount stay 0, not the undefined -1.999999E06f, so
     * GeneralUtility.isValid(float) takes 0 as a real value: isValid(0f) is true.
     */
    private float quantity;
    private float measurementAmount;
    /**
     * The unit is text and may stay null on a category row.
     */
    private String measurementUnit;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }
}
