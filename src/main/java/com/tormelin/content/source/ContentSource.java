/*
 * Base for content sources created with a key that load content text by id and list chapter titles
 * and ids. mode starts as MODE_ALTERNATE, and getLockedIds returns null unless a subclass
 * overrides it.
 */
package com.tormelin.content.source;

import java.util.ArrayList;

public abstract class ContentSource {
    protected String key = null;
    public final static int MODE_DEFAULT = 1;
    public final static int MODE_ALTERNATE = 2;

    protected int mode = MODE_ALTERNATE;

    public ContentSource(String key) {
        this.key = key;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public abstract String loadContent(String id, boolean force);

    public abstract ArrayList<String> getTitles();

    public abstract ArrayList<String> getIds();

    public ArrayList<String> getLockedIds() {
        return null;
    }
}
