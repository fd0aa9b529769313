package com.solsavio.funeralhelperfrgoog.model;

/**
 * A list waiting in the copy/move table to be pasted.
 */
public class PasteableList extends Pasteable {
}
