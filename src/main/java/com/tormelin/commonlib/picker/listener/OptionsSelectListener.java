/*
 * Receives the positions of all three wheels together in one callback.
 */
package com.tormelin.commonlib.picker.listener;

/**
 * Told the selected index of each wheel.
 */
public interface OptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3);
}
