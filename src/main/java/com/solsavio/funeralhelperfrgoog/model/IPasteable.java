package com.solsavio.funeralhelperfrgoog.model;

import android.content.Context;

/**
 * What getPasteable hands back from the copy/move table: the list, category or item to paste, by
 * id and name, and whether it is copied (1) or moved (2).
 */
public interface IPasteable {

    long getId();

    void setId(long id);

    String getName();

    void setName(String name);

    int getCopyOrMove();

    void setCopyOrMove(int copyOrMove);

    void setContext(Context context);
}
