/*
 * Rate-limits repeated actions keyed by a tag. tryRecord and its variants return true when the tag
 * has no live entry, recording or refreshing that entry, and return false while the entry's
 * timeout has not passed. All entries live in a lazily created singleton guarded by LOCK, and
 * individual entries are never removed. A background thread started with the singleton sleeps for
 * the current interval and drops the whole instance after a sleep during which the interval did
 * not grow. Each record or tryRecord call that passes the argument check raises the interval by at
 * least one, and that growth keeps the instance alive.
 */
package com.tormelin.commonlib.utils;

import java.util.ArrayList;

public class ThrottleGuard {

	class ThrottleEntry {
		public Object key;
		public int tag;
		public int timeout;
		public long timestamp = 0;

		public ThrottleEntry(Object key, int tag, int timeout) {
			this.key = key;
			this.tag = tag;
			this.timeout = timeout;

			this.timestamp = System.currentTimeMillis();
		}

		public boolean isEmpty() {
			return key == null;
		}

		/**
		 * Compares the key by identity, not equals. Every public method passes LOCK as the key, so
		 * entries differ only by tag.
		 */
		public boolean matches(Object key, int tag) {
			if (this.key == key && this.tag == tag) {
				return true;
			}
			return false;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public void refresh() {
			this.timestamp = System.currentTimeMillis();
		}

		/**
		 * An entry expires once more than timeout ms have passed since it was created or last
		 * refreshed: with timeout 1000, an age of 1001 is expired and an age of 1000 is not.
		 */
		public boolean isExpired() {
			if (this.isEmpty()) {
				// nothing here, so say it's expired
				return true;
			}
			long age = System.currentTimeMillis() - this.timestamp;
			if (age > timeout) {
				return true;
			}

			return false;
		}
	}

	public static final int DEFAULT_DELAY = 1000;
	
	public static final int MAX_DELAY = 20000;

	private ArrayList<ThrottleEntry> entries = null;

	private long interval = DEFAULT_DELAY;

	private ThrottleGuard() {
		entries = new ArrayList<ThrottleEntry>();
		entries.clear();
	}

	/**
	 * Like tryRecord this takes the lock, so it does not race with the cleanup thread.
	 */
	public static void record(int tag, int millis) {
		// Unlike tryRecordKey, record accepts any millis and returns nothing. A live entry is left
		// untouched, so record never extends a window that has not expired.
		synchronized (ThrottleGuard.LOCK) {
			ThrottleGuard.getInstance().updateInterval(millis);
			ThrottleGuard.getInstance().incrementInterval();

			ThrottleEntry previous = ThrottleGuard.getInstance().findEntry(LOCK, tag);

			if (previous == null) {
				ThrottleEntry entry = ThrottleGuard.getInstance().newEntry(LOCK, tag, millis);
				ThrottleGuard.getInstance().addEntry(entry);
			} else if (previous.isExpired()) {
				previous.refresh();
				previous.setTimeout(millis);
			}
		}
	}

	public static boolean tryRecord(int tag, int millis) {
		return ThrottleGuard.tryRecordKey(LOCK, tag, millis);
	}

	public static boolean tryRecordShort(int tag) {
		return ThrottleGuard.tryRecordKey(LOCK, tag, DEFAULT_DELAY);
	}

	public static boolean tryRecordLong(int tag) {
		return ThrottleGuard.tryRecordKey(LOCK, tag, 2 * DEFAULT_DELAY);
	}

	private static final Integer LOCK = new Integer(0);
	private static ThrottleGuard instance = null;

	private static boolean tryRecordKey(Object key, int tag, int millis) {
		synchronized (ThrottleGuard.LOCK) {

			if (millis <= 0 || key == null || (millis > MAX_DELAY)) {
				// treat a non-positive or too long delay and a null key as always expired
				return true;
			}

			// The interval must grow on every accepted call so that the cleanup thread sees
			// activity and keeps the instance.
			ThrottleGuard.getInstance().updateInterval(millis);
			ThrottleGuard.getInstance().incrementInterval();

			ThrottleEntry previous = ThrottleGuard.getInstance().findEntry(key, tag);

			if (previous == null) {
				ThrottleEntry entry = ThrottleGuard.getInstance().newEntry(key, tag, millis);
				ThrottleGuard.getInstance().addEntry(entry);
				return true;
			} else if (previous.isExpired()) {
				previous.refresh();
				previous.setTimeout(millis);
				return true;
			} else {
				// still within timeframe of interval
				return false;
			}
		}
	}

	public static boolean isInitialized() {
		if (ThrottleGuard.instance == null) {
			return false;
		}
		return true;
	}

	/**
	 * Clears the singleton without taking the lock; the next call builds a fresh instance and
	 * starts another cleanup thread.
	 */
	public static void reset() {
		ThrottleGuard.instance = null;
	}

	private static ThrottleGuard getInstance() {
		if (ThrottleGuard.instance == null) {
			ThrottleGuard.instance = new ThrottleGuard();
			ThrottleGuard.instance.startCleanupThread();
		}
		return ThrottleGuard.instance;
	}

	private void updateInterval(int millis) {
		// Raises the idle interval to twice the delay when twice the delay exceeds it, e.g. a
		// 3000 ms delay sets 6000 ms.
		if ((millis * 2) > this.interval) {
			this.interval = (millis * 2);
		}
	}

	private final boolean isIntervalAfter(long after) {
		return (ThrottleGuard.instance.getInterval() > after);
	}

	private final void incrementInterval() {
		this.interval++;
	}

	private void addEntry(ThrottleEntry entry) {
		if (entry == null) {
			return;
		}
		if (this.entries == null) {
			return;
		}

		this.entries.add(entry);
	}

	private ThrottleEntry newEntry(Object key, int tag, int timeout) {
		ThrottleEntry entry = new ThrottleEntry(key, tag, timeout);
		return entry;
	}

	/**
	 * Linear scan that returns the first match. Callers add an entry only after a null result
	 * under LOCK, so each tag has at most one entry.
	 */
	private ThrottleEntry findEntry(Object key, int tag) {
		ThrottleEntry match = null;
		int count = this.entries.size();
		for (int x = 0; x < count; x++) {
			if (this.entries.get(x).matches(key, tag)) {
				return this.entries.get(x);
			}
		}
		return match;
	}

	private long getInterval() {
		return this.interval;
	}

	private void startCleanupThread() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				long before = -1L;
				long timeout = -1L;
				while (true) {
					synchronized (ThrottleGuard.LOCK) {
						if (ThrottleGuard.instance == null) {
							return;
						}
						// The first pass only captures the interval and sleeps. For example, with
						// an interval of 2001, one call during the sleep raises it to at least
						// 2002, so the thread sleeps again, while a sleep with no calls leads to
						// the drop below.
						if (before == -1L) {
							before = ThrottleGuard.instance.getInterval();
							timeout = before;
						} else if (ThrottleGuard.instance.isIntervalAfter(before)) {
							before = ThrottleGuard.instance.getInterval();
							timeout = before;
						} else {
							// No call reached the guard during the last sleep, which was at least
							// twice every recorded timeout, so all entries had already expired.
							// Discarding them therefore reopens no live window.
							ThrottleGuard.instance = null;
							timeout = 0;
						}
					}
					// The sleep happens outside the lock, so record and tryRecord are not blocked
					// while the thread waits.
					if (timeout > 0) {
						try {
							sleep(timeout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
				}
			}
		};
		thread.start();
	}
}
