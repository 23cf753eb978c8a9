/*
 * A one-method callback; implementers react in onShow when the panel appears.
 */
package com.tormelin.bookread.text;

/**
 * Told when the reader's jump panel is shown.
 */
public interface JumpPanelHelper {
    void onShow();
}
