/*
 * Keeps an ordered back-and-forward trail of reading positions, capped at 50 entries, with a
 * cursor naming the current one. Positions are appended with push or pushNew; previous and next
 * move the cursor and return the entry it lands on, while hasPrevious and hasNext report whether
 * such a move is possible. The changed flag is set by each push and cleared only through
 * setChanged.
 */
package com.tormelin.bookread.text;

import java.util.LinkedList;

public class PositionHistory {
	private LinkedList<ReadPosition> history = null;
	/**
	 * A 1-based count: the current entry is history.get(cursor - 1), and a cursor equal to the
	 * size means the latest entry is current.
	 */
	private int cursor = 0;
	private static final int MAX_SIZE = 50;
	private boolean changed = false;

	public PositionHistory() {
		history = new LinkedList<ReadPosition>();
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean isChange) {
		changed = isChange;
	}

	/**
	 * 删除当前点
	 */
	public void removeTail() {
		int i = history.size();
		if (i > 0 && cursor == i) {
			cursor--;
			history.remove(i - 1);
		}
	}

	/**
	 * 游标后退1
	 */
	public void stepBack() {
		cursor--;
	}

	/**
	 * 游标复位到末尾
	 */
	public void resetCursor() {
		cursor = history.size();
	}

	/**
	 * 添加一条新记录
	 */
	public synchronized void push(ReadPosition position) {
		// Once 50 entries are held, the oldest is dropped and the cursor is not advanced, so a
		// cursor at the end stays at the end.
		if (history.size() < MAX_SIZE) {
			cursor++;
			history.add(position);
			changed = true;
		} else {
			history.remove();
			history.add(position);
			changed = true;
		}
	}

	/**
	 * 在当前点添加一个新点
	 */
	public void pushNew(ReadPosition position) {
		resetCursor();
		push(position);
	}

	public ReadPosition peekLast() {
		if (history.size() > 0) {
			return history.getLast();
		}

		return null;
	}

	public ReadPosition previous() {
		// Example with three entries and cursor 3: the cursor becomes 2 and the second entry is
		// returned; at cursor 1 it returns null.
		if (history.size() > 1 && cursor > 1) {
			cursor--;
			return history.get(cursor - 1);
		}

		return null;
	}

	public ReadPosition next() {
		int count = history.size();
		if (count > 1 && cursor < count) {
			cursor++;
			return history.get(cursor - 1);
		}

		return null;
	}

	public boolean hasPrevious() {
		int count = history.size();
		return count > 1 && cursor > 1 && cursor <= count;
	}

	public boolean hasNext() {
		int count = history.size();
		return count > 1 && cursor > 0 && cursor < count;
	}

	public boolean isEmpty() {
		return history.isEmpty();
	}

	public void clear() {
		history.clear();
		cursor = 0;
	}

	/** No jump chain is open: the cursor is at the latest entry. */
	public boolean isFinished() {
		return !hasNext();
	}

	/** Records where a jump starts. */
	public void addOrigin(ReadPosition position) {
		pushNew(position);
	}

	/** Records where a jump lands. */
	public void addTarget(ReadPosition position) {
		pushNew(position);
	}

	public boolean canUndo() {
		return hasPrevious();
	}

	public boolean isActive() {
		return !isEmpty();
	}

	public void reset() {
		clear();
	}
}
