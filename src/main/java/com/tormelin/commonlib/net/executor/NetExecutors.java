/*
 * Holds one shared cached thread pool, which creates threads on demand and reuses idle ones, for
 * network work.
 */
package com.tormelin.commonlib.net.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetExecutors {

    private static Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
