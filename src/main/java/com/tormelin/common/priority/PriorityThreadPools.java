/*
 * Process-wide holder for three PriorityThreadPool instances, for cache, data and drawable work,
 * created once on the first getInstance call. Each pool has its own thread factory with a name
 * prefix and counter. The cancel methods forward to the matching pool's remove methods, so they
 * only drop waiting tasks. The pools are never shut down here.
 */
package com.tormelin.common.priority;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadPools {
    private static PriorityThreadPools instance;
    private PriorityThreadPool dataPool, cachePool, drawablePool;

    /**
     * Created lazily, under the class lock, on the first call.
     */
    public static PriorityThreadPools getInstance() {
        if (instance == null) {
            synchronized (PriorityThreadPools.class) {
                if (instance == null) {
                    instance = new PriorityThreadPools();
                }
            }
        }
        return instance;
    }

    private PriorityThreadPools() {
        initPools();
    }

    private void initPools() {
        // Core 3, max 15, 10 s keep-alive. The 10 is only the queue's initial capacity, because
        // PriorityBlockingQueue grows without bound. Since offers never fail, no threads beyond
        // the core 3 are started, and extra work waits in priority order.
        cachePool = new PriorityThreadPool(3, 15, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named "Cache Priority #1", "#2", and so on. The counter belongs to
                // this factory alone.
                return new Thread(r, "Cache Priority #" + mCount.getAndIncrement());
            }
        });
        // Under the same queue rule, at most 5 data threads run at once.
        dataPool = new PriorityThreadPool(5, 15, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Data Priority #" + mCount.getAndIncrement());
            }
        });
        // The 128 maximum is not reached, because the unbounded queue keeps this pool at its 5
        // core threads.
        drawablePool = new PriorityThreadPool(5, 128, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Drawable Priority #" + mCount.getAndIncrement());
            }
        });
    }

    public PriorityThreadPool getCachePool() {
        return cachePool;
    }

    public PriorityThreadPool getDataPool() {
        return dataPool;
    }

    public PriorityThreadPool getDrawablePool() {
        return drawablePool;
    }

    /**
     * Only tasks still waiting in the queue are removed. Running tasks finish normally.
     */
    public void cancelCacheByPriority(int priority) {
        if (cachePool != null) {
            cachePool.removeByPriority(priority);
        }
    }

    public void cancelCacheByPriorities(int priority, int secondaryPriority) {
        if (cachePool != null) {
            cachePool.removeByPriorities(priority, secondaryPriority);
        }
    }

    public void cancelDataByPriority(int priority) {
        if (dataPool != null) {
            dataPool.removeByPriority(priority);
        }
    }

    public void cancelDataByPriorities(int priority, int secondaryPriority) {
        if (dataPool != null) {
            dataPool.removeByPriorities(priority, secondaryPriority);
        }
    }

    public void cancelDrawableByPriority(int priority) {
        if (drawablePool != null) {
            drawablePool.removeByPriority(priority);
        }
    }

    public void cancelDrawableByPriorities(int priority, int secondaryPriority) {
        if (drawablePool != null) {
            drawablePool.removeByPriorities(priority, secondaryPriority);
        }
    }

    /**
     * Clears the waiting work of the data, drawable and cache pools, in that order.
     */
    public void cancelAll() {
        if (dataPool != null) {
            dataPool.removeAll();
        }
        if (drawablePool != null) {
            drawablePool.removeAll();
        }
        if(cachePool != null) {
            cachePool.removeAll();
        }
    }
}
