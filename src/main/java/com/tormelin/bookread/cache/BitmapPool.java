/*
 * Keeps a single shared pool of up to five slots, each holding one RGB_565 bitmap, an in-use flag
 * and a priority. Callers find a slot by its bitmap. They can mark it in use, raise or lower its
 * priority, read the height of a free bitmap, or reset its flags. Bulk recycling runs only when
 * every slot is filled, holds a live bitmap and is not in use. It then recycles the slots'
 * bitmaps, clears the slots and asks for a garbage collection. A slot's obtainBitmap reuses its
 * bitmap when the size matches and otherwise recreates it, retrying once after requesting a
 * collection.
 */
package com.tormelin.bookread.cache;

import android.graphics.Bitmap;

public final class BitmapPool {
    /**
     * RGB_565 stores 2 bytes per pixel, so a 1080x1920 bitmap made by a slot takes 1080*1920*2 =
     * 4,147,200 bytes.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    /**
     * 单例模式
     */
    private static BitmapPool instance = new BitmapPool();
    // 放Bitmap的数组 其实就是一个缓存
    private BitmapSlot slots[] = null;
    /**
     * Volatile, so a thread calling getGeneration sees the latest value written by any thread.
     */
    private volatile long generation = 0;
    // 数组长度
    private static final int bitmapCount = 5;

    private BitmapPool() {
        // The array starts with five null entries, and each method here checks for null before
        // touching a slot.
        slots = new BitmapSlot[bitmapCount];
    }

    public static final BitmapPool getInstance() {
        return instance;
    }

    public long getGeneration() {
        return this.generation;
    }

    /**
     * 设置正在使用
     */
    public final void markInUse(Bitmap bmp) {
        // Matches by reference, so a different Bitmap object with the same pixels is not found.
        // The loop has no break, so every slot holding this same object is marked.
        for (int i = 0; i < bitmapCount; i++) {
            if (this.slots[i] != null) {
                if (this.slots[i].bitmap == bmp) {
                    if (!this.slots[i].isInUse())
                        this.slots[i].markInUse();
                }
            }
        }
    }

    public final int getFreeHeight() {
        // Scans from index 0, so the height comes from the lowest-index slot that is free and
        // holds a live bitmap. A result of 0 means no such slot, which includes an empty pool.
        for (int i = 0; i < bitmapCount; i++) {
            if (this.slots[i] != null) {
                if (!this.slots[i].isInUse()) {
                    if (this.slots[i].bitmap != null && !this.slots[i].bitmap.isRecycled()) {
                        return this.slots[i].bitmap.getHeight();
                    }
                }
            }
        }
        return 0;
    }

    public final void recycleUnused() {
        // All-or-nothing guard: if any slot is null, has no bitmap, holds a recycled bitmap or is
        // in use, the method returns without recycling anything. For example, five filled slots
        // with one in use free nothing.
        for (int i = 0; i < bitmapCount; i++) {
            // 当slots没有初始化（初始化就是要new一个对象放进去）
            if (this.slots[i] == null || this.slots[i].bitmap == null) {
                return;
            } else if (this.slots[i].bitmap.isRecycled()) {
                return;
            } else if (this.slots[i].isInUse()) {
                return;
            }
        }
        // Reached only when all five slots passed the guard, so every slot's bitmap is recycled
        // and the slot set to null, leaving the array empty.
        for (int i = 0; i < bitmapCount; i++) {
            if (this.slots[i] != null) {
                if (this.slots[i].bitmap != null && !this.slots[i].bitmap.isRecycled() && !this.slots[i].isInUse()) {
                    this.slots[i].bitmap.recycle();
                    this.slots[i] = null;
                }
            }
        }
        // Asks the VM to collect now that the recycled bitmaps are unreferenced.
        System.gc();
    }

    /**
     * Recycles the first count slots when the whole pool passes the same guard as recycleUnused. A
     * count of 0 or less does nothing, and a count of 5 or more delegates to recycleUnused.
     */
    public final void recycleCount(int count) {
        if (count <= 0)
            return;

        if (count >= bitmapCount) {
            recycleUnused();
        } else {
            // Same all-or-nothing guard as recycleUnused: one empty, recycled or in-use slot
            // anywhere cancels the call.
            for (int i = 0; i < bitmapCount; i++) {
                if (this.slots[i] == null || this.slots[i].bitmap == null) {
                    return;
                } else if (this.slots[i].bitmap.isRecycled()) {
                    return;
                } else if (this.slots[i].isInUse()) {
                    return;
                }
            }

            // Only indexes 0..count-1 are recycled; with count 2, slots 0 and 1 become null and
            // slots 2 to 4 keep their bitmaps.
            for (int i = 0; i < count; i++) {
                if (this.slots[i] != null) {
                    if (this.slots[i].bitmap != null && !this.slots[i].bitmap.isRecycled() && !this.slots[i].isInUse()) {
                        this.slots[i].bitmap.recycle();
                        this.slots[i] = null;
                    }
                }
            }
            System.gc();
        }
    }

    public final void releaseAll() {
        // Clears the in-use flag and resets the priority of each filled slot but keeps its bitmap
        // allocated, so nothing is recycled here.
        for (BitmapSlot slot : slots) {
            if (slot != null) {
                slot.free();
            }
        }
    }

    public final void releaseLowPriority() {
        for (BitmapSlot slot : slots) {
            // Frees only slots whose priority equals PRIORITY_HIGH; slots at low or normal
            // priority keep their state.
            if (slot != null && slot.getPriority() == BitmapSlot.PRIORITY_HIGH) {
                slot.free();
            }
        }
    }

    /**
     * Raises the first slot holding this bitmap to high priority. Returns false for a null bitmap
     * or one no slot holds.
     */
    public final boolean acquire(final Bitmap bitmap) {
        // 以引用的方式变更优先级
        boolean result = false;
        if (bitmap != null) {
            for (BitmapSlot slot : slots) {
                if (slot != null && slot.holds(bitmap)) {
                    slot.setPriority(BitmapSlot.PRIORITY_HIGH);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of acquire: lowers the first matching slot to low priority and reports whether one
     * was found.
     */
    public final boolean release(final Bitmap bitmap) {
        boolean result = false;
        if (bitmap != null) {
            for (BitmapSlot slot : slots) {
                if (slot != null && slot.holds(bitmap)) {
                    slot.setPriority(BitmapSlot.PRIORITY_LOW);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 内部类
     * <p/>
     * BitmapSlot 就是一个Bitmap 缓存单元
     */
    private class BitmapSlot {

        /**
         * The constants are ordered -1 < 0 < 1. A new slot's priority field starts at the int
         * default 0, which equals PRIORITY_NORMAL.
         */
        public static final int PRIORITY_LOW = -1;
        public static final int PRIORITY_NORMAL = 0;
        public static final int PRIORITY_HIGH = 1;
        private Bitmap bitmap = null;
        private boolean inUse = false;
        private int priority;

        /**
         * 构造器，创建bitmap 会占用内存
         *
         * @param width  图片宽度
         * @param height 高度
         */
        public BitmapSlot(int width, int height) {
            Logger.info("Create bitmap with width=" + width + ",height=" + height);
            // Allocates immediately; unlike obtainBitmap, an allocation failure here is not caught
            // and reaches the caller.
            this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        }

        /**
         * 判断bitmap 是否正在使用中
         */
        public final boolean isInUse() {
            return this.inUse;
        }

        /**
         * 设置为 正在使用中
         */
        public final void markInUse() {
            this.inUse = true;
        }

        /**
         * Three paths: a bitmap of another size is recycled and recreated, a missing bitmap is
         * created, and a bitmap of the requested size is reused. For example, a slot holding
         * 100x200 asked for 100x300 recycles and allocates anew. On success the pixels are cleared
         * and the slot is marked in use.
         */
        public final Bitmap obtainBitmap(int width, int height) {

            // 防护代码，如果 Bitmap 的宽 或者 高 不和需要的一样，先关闭掉 再重新建设
            if (this.bitmap != null && (this.bitmap.getWidth() != width || this.bitmap.getHeight() != height)) {
                try {

                    this.bitmap.recycle();

                } catch (Throwable e) {
                    Logger.error(e);
                } finally {
                    // Nulling in finally ensures the old, possibly recycled bitmap is never
                    // reused, even if recycle throws.
                    this.bitmap = null;
                }

                Logger.info("Create bitmap with width=" + width + ",height=" + height);
                try {
                    // If the first allocation throws, three collection requests precede a single
                    // retry.
                    this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                } catch (Throwable ex) {

                    // 回收内存
                    System.gc();
                    System.gc();
                    System.gc();
                    try {
                        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                    } catch (Throwable e) {
                        // A second failure leaves the slot empty and returns null without marking
                        // it in use, so callers must check for null.
                        this.bitmap = null;
                        Logger.info("Bitmap lend() Out of memery");
                        return this.bitmap;
                    }
                }
            } else if (this.bitmap == null) {
                Logger.info("Create bitmap with width=" + width + ",height=" + height);
                try {
                    // Same create, collect and retry sequence as the resize path, for a slot that
                    // has no bitmap yet.
                    this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                } catch (Throwable ex) {

                    // 回收内存
                    System.gc();
                    System.gc();
                    System.gc();

                    try {
                        this.bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                    } catch (Throwable e) {
                        this.bitmap = null;
                        Logger.info("Bitmap lend() Out of memery");
                        return this.bitmap;
                    }
                }
            }

            // 将透明度还原
            this.bitmap.eraseColor(0x00000000);

            // 正在使用中
            this.inUse = true;

            // The same bitmap object stays owned by the slot; repeated calls with the same size
            // hand back this one instance.
            return this.bitmap;
        }

        public final void free() {
            // Makes the slot available again while keeping its bitmap for later reuse by
            // obtainBitmap.
            this.inUse = false;
            priority = PRIORITY_NORMAL;
        }

        public final boolean holds(final Bitmap bitmap) {
            // EQ 判断，不是内容判断
            return this.bitmap.equals(bitmap);
        }

        public final int getPriority() {
            return priority;
        }

        public final void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * Same priority reset as free, but leaves the in-use flag unchanged.
         */
        public final void resetPriority() {
            priority = PRIORITY_NORMAL;
        }
    }
}
