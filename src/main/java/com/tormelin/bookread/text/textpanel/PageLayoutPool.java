/*
 * Keeps up to five reset PageLayout instances behind soft references for reuse. recycle resets and
 * stores one while fewer than five are held and releases it otherwise; obtain hands out the
 * oldest, or null when none are held.
 */
package com.tormelin.bookread.text.textpanel;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class PageLayoutPool
{
	private static PageLayoutPool instance;
	private LinkedList<SoftReference<PageLayout>> pool = null;

	public static PageLayoutPool getInstance()
	{
		if (instance == null)
		{
			synchronized (PageLayoutPool.class)
			{
				instance = new PageLayoutPool();
			}
		}
		return instance;
	}

	private PageLayoutPool()
	{
		pool = new LinkedList<SoftReference<PageLayout>>();
	}

	public synchronized void recycle(PageLayout pageLayout)
	{
		if (pageLayout == null)
		{
			return;
		}

		if (pageLayout != null && pool.size() < 5)
		{
			pageLayout.reset();
			pool.add(new SoftReference<PageLayout>(pageLayout));
		}
		else
		{
			pageLayout.release();
		}
	}

	public synchronized PageLayout obtain()
	{
		if (pool.isEmpty())
		{
			return null;
		}

		SoftReference<PageLayout> ref = pool.get(0);
		pool.remove(0);
		// The collector may already have cleared the reference, so this can be null as well.
		return ref.get();
	}

	public void releaseAll()
	{
		for (SoftReference<PageLayout> ref : pool)
		{
			PageLayout pl = ref.get();
			if (pl != null)
			{
				pl.release();
			}
		}
		// Drops the singleton, so the next getInstance builds an empty pool.
		pool = null;
		instance = null;
	}

	public void resetLayoutHelpers()
	{
		for (SoftReference<PageLayout> ref : pool)
		{
			PageLayout pl = ref.get();
			if (pl != null)
			{
				pl.getLayoutHelper().recycleCache();
			}
		}
	}
}
