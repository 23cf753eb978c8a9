package com.tormelin.commonlib.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Byte array pool used to minimize memory allocations. The pool has a maximum
 * size, and when the size is exceeded, returned arrays are dropped based on LRU.
 */
public class ByteArrayPool {
	/**
	 * 对字节数组大小的比较
	 */
	protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
		// Subtraction cannot overflow since array lengths are never negative.
		public int compare(byte[] lhs, byte[] rhs) {
			return lhs.length - rhs.length;
		}
	};

	/**
	 * 静态变量
	 */
	static ByteArrayPool instance = new ByteArrayPool(10240);

	/** The buffer pool, arranged both by last use and by buffer size */
	//回收次序表
	private List<byte[]> lruList;
	//尺寸排序表
	private List<byte[]> sizeList;
	//回收的大小
	private int totalSize = 0;
	//最大大小
	private final int maxSize;

	/**
	 * @param maxSizeInBytes
	 *            the maximum size of the pool, in bytes
	 */
	private ByteArrayPool(int maxSizeInBytes) {
		this.lruList = new LinkedList<byte[]>();
		this.sizeList = new ArrayList<byte[]>(64);
		maxSize = maxSizeInBytes;
	}
	
	public static ByteArrayPool getInstance(){
		return instance;
	}

	/**
	 * 申请大小
	 * 
	 * @param len
	 *            申请大小
	 * @return 分配大小
	 */
	public synchronized byte[] obtain(int len) {
		// sizeList stays sorted ascending, so the first fit is the smallest array at least len
		// long; it may be longer than asked for.
		for (int i = 0; i < sizeList.size(); i++) {
			byte[] buf = sizeList.get(i);
			if (buf.length >= len) {
				totalSize -= buf.length;
				sizeList.remove(i);
				lruList.remove(buf);
				return buf;
			}
		}
		return new byte[len];
	}

	/**
	 * 回收
	 * 
	 * @param buf
	 *            回收的字节对象
	 */
	public synchronized void recycle(byte[] buf) {
		//对象不为空且不超过最大大小
		if (buf == null || buf.length > maxSize) 
		 return;
		 
		lruList.add(buf); 
		
		// A negative result encodes the insertion point as -(pos+1), e.g. -3 means index 2; equal
		// sizes go next to each other.
		int pos = Collections.binarySearch(sizeList, buf, SIZE_COMPARATOR);
		if(pos < 0) {
			pos = -pos-1;
		}
		
		 sizeList.add(pos, buf);
		 totalSize += buf.length;
		 trim();
	}

	/**
	 * 修剪内存
	 */
	private synchronized void trim() {
		// Drops least recently returned arrays first until the total fits, e.g. maxSize 10240
		// holding 6000 then adding 6000 drops the first.
		while (totalSize > maxSize) {
			byte[] buf = lruList.remove(0);
			sizeList.remove(buf);
			//则去掉其中的buf－－
			totalSize -= buf.length;
		}
	}

}
