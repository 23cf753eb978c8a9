/*
 * Common contract for entries that expose a string key; ReadEntry returns its primary key, and
 * UserEntry returns its userId as text.
 */
package com.tormelin.commonlib.db.entry;

public interface Keyed {
    String getKey();
}
