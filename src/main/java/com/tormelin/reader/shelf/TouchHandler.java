/*
 * Declares two hooks that each take a MotionEvent and return a boolean.
 */
package com.tormelin.reader.shelf;

import android.view.MotionEvent;

public interface TouchHandler {

    boolean interceptTouch(MotionEvent event);

    boolean dispatchTouch(MotionEvent event);
}
