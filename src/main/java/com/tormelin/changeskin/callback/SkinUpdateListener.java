/*
 * Single-method listener notified through onSkinChanged, which takes no arguments.
 */
package com.tormelin.changeskin.callback;

public interface SkinUpdateListener {

    void onSkinChanged();
}
