package com.solsavio.funeralhelperfrgoog.model;

/**
 * An item waiting in the copy/move table to be pasted.
 */
public class PasteableItem extends Pasteable {
}
