package com.solsavio.funeralhelperfrgoog.model;

import android.content.Context;

/**
 * A list, category or item waiting in the copy/move table to be pasted: copyOrMove 1 copies, 2
 * moves. The subclass tells which of the three it is.
 */
public abstract class Pasteable implements IPasteable {

    private long id;
    private String name;
    private int copyOrMove;
    private Context context;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCopyOrMove() {
        return copyOrMove;
    }

    public void setCopyOrMove(int copyOrMove) {
        this.copyOrMove = copyOrMove;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
