package com.tormelin.commonlib.adapter;

/**
 * Marker interface implemented by list item holders.
 */
public interface ItemMarker {
}
