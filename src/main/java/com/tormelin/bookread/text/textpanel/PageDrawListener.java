/*
 * Listener with two callbacks that bracket a page draw: start, then end.
 */
package com.tormelin.bookread.text.textpanel;

public interface PageDrawListener {

    public void onDrawStart();

    public void onDrawEnd();
}
