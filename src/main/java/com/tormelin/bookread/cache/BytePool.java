/*
 * Recycles byte arrays through one shared pool capped at 10240 bytes in total. Two lists hold the
 * same arrays: queue in release order and sortedBuffers by ascending length. acquire removes the
 * smallest array long enough from both lists. release inserts an array into both, then evicts the
 * oldest arrays until the total fits. All public access is synchronized on the instance.
 */
package com.tormelin.bookread.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存池，一般用于缓存数据 用最简单的方式实现
 */
public class BytePool {

    /**
     * 缓存byte[] 用的集合
     */
    private List<byte[]> queue = new LinkedList<byte[]>();
    /**
     * 缓存byte[] 用的集合 排序过的
     */
    private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
    /**
     * 集合中的 byte[] 总大小
     */
    private int totalSize = 0;
    /**
     * pool最大容量
     */
    private final int maxSize;
    /**
     * Subtracting lengths is safe from overflow because array lengths are never negative.
     */
    protected static final Comparator<byte[]> SIZE_ORDER = new Comparator<byte[]>() {

        @Override
        public int compare(byte[] object1, byte[] object2) {
            return compareBySize(object1, object2);
        }

        public int compareBySize(byte[] object1, byte[] object2) {
            return object1.length - object2.length;
        }
    };

    /**
     * 单例
     */
    static BytePool INSTANCE = new BytePool(10 * 1024);

    /**
     * @param maxSize 池中最大尺寸 此变量将被用于保证 池 不能超过最大负载
     */
    private BytePool(int maxSize) {
        this.maxSize = maxSize;
    }

    public static BytePool getInstance() {
        return INSTANCE;
    }

    /**
     * 获取一个 byte[]
     *
     * @param length byte[] length
     * @return byte[]
     */
    public synchronized byte[] acquire(int length) {
        // The ascending scan makes the first hit the smallest fitting array, which may be longer
        // than asked. For example, with pooled lengths 100, 512 and 2048, acquire(300) returns the
        // 512-byte array.
        for (int i = 0; i < sortedBuffers.size(); i++) {
            byte[] buffer = sortedBuffers.get(i);
            if (buffer.length >= length) {
                totalSize -= buffer.length;
                sortedBuffers.remove(i);
                queue.remove(buffer);

                return buffer;
            }
        }

        // When nothing fits, a fresh array is returned; it only counts toward totalSize once
        // released.
        return new byte[length];
    }

    /**
     * 释放一个byte[] 进入缓存
     *
     * @param buffer 需要被释放的byte[]
     */
    public synchronized void release(byte[] buffer) {
        // Arrays larger than the whole cap are dropped rather than pooled.
        if (buffer == null || buffer.length > maxSize) {
            return;
        }
        queue.add(buffer);
        // binarySearch returns -(insertionPoint)-1 when no equal-length array exists, converted
        // below. An equal length gives an existing index, and inserting there keeps the list
        // sorted.
        int pos = Collections.binarySearch(sortedBuffers, buffer, SIZE_ORDER);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sortedBuffers.add(pos, buffer);
        totalSize += buffer.length;
        evict();
    }

    private synchronized void evict() {
        // Evicts oldest first. For example, releasing 6000 then 5000 bytes makes 11000 > 10240, so
        // the 6000-byte array goes and 5000 remain.
        while (totalSize > maxSize) {
            byte[] release = queue.remove(0);
            sortedBuffers.remove(release);
            totalSize -= release.length;
        }
    }
}
