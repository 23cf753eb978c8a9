/*
 * Lazily created singleton Observable whose reload tells every registered observer, with no
 * argument, to re-read its data.
 */
package com.tormelin.reader.message.data;

import java.util.Observable;

/**
 * Process-wide notifier for message data: reload is called when a push message arrives, and the
 * open chat screens resync their message lists.
 */
public class MessageDataManager extends Observable {

    private static MessageDataManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MessageDataManager getInstance() {
        if (instance == null) {
            instance = new MessageDataManager();
        }
        return instance;
    }

    public void reload() {
        // setChanged must come first, because notifyObservers does nothing while the changed flag
        // is clear.
        setChanged();
        notifyObservers();
    }
}
