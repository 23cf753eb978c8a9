/*
 * Pairs a fixed picture path with a tick state that starts false; the path can't change after
 * construction, while the tick can.
 */
package com.tormelin.bookread.setting;

/**
 * A picture the image picker lists (its file path) and whether it is ticked.
 */
public class ImageItem {
    private final String value;
    private boolean enabled;

    public ImageItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
