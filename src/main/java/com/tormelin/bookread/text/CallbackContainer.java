/*
 * Holds a nested callback interface that reports one event id string.
 */
package com.tormelin.bookread.text;

public class CallbackContainer {
    interface Callback
    {
        public void onResult(String eventId);
    }

}
