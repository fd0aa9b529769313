package com.solsavio.funeralhelperfrgoog.model;

/**
 * A item waiting in the copy/move table to be pasted.
 */
public class PasteableItem extends Pasteable {
}
