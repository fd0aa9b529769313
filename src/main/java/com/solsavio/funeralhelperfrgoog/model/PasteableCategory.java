package com.solsavio.funeralhelperfrgoog.model;

/**
 * A category waiting in the copy/move table to be pasted.
 */
public class PasteableCategory extends Pasteable {
}
