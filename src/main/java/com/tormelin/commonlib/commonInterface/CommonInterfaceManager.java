/*
 * Keeps at most one resolver per int channel in a SparseArray; CommonInterfaceID looks the
 * resolver up, lets the chooser pack its fields, passes message type and chooser to the resolver,
 * then unpacks the answer. Registering a channel again replaces the earlier resolver.
 */
package com.tormelin.commonlib.commonInterface;

import android.util.SparseArray;

/**
 * App-wide command bus: a resolver registered for a channel answers the commands sent on it.
 */
public class CommonInterfaceManager {
    public static final CommonInterfaceManager INSTANCE = new CommonInterfaceManager();

    private final SparseArray<ChoiceResolver> resolvers = new SparseArray<>();

    private CommonInterfaceManager() {
    }

    public synchronized void registStateObserver(int channel, ChoiceResolver resolver) {
        resolvers.put(channel, resolver);
    }

    /**
     * Returns the resolver's answer, or -1 when no resolver is registered for the channel.
     */
    public int CommonInterfaceID(int channel, int msgType, Chooser chooser) {
        ChoiceResolver resolver;
        // Only the lookup holds the lock; resolve runs outside it, so a resolver may register
        // others or be called from several threads at once.
        synchronized (this) {
            resolver = resolvers.get(channel);
        }
        if (resolver == null)
            return -1;
        // A null chooser is passed to the resolver as it is.
        if (chooser != null)
            chooser.pack();
        int ret = resolver.resolve(msgType, chooser);
        if (chooser != null)
            chooser.unpack();
        return ret;
    }
}
