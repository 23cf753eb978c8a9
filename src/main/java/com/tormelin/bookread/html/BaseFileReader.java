/*
 * Partial BookSource backed by a LineBufferedFile, which subclasses open through setPath and read
 * through nextLine and reset. Size and position queries go to the file field and fall back to
 * fixed values while it is null: 100 for size and 0 for positions. getLength and getOffset simply
 * call getSize and getStartOffset. Chapter queries report index 0 with a null name, and the source
 * info is the path.
 */
package com.tormelin.bookread.html;

import java.io.IOException;

public abstract class BaseFileReader implements BookSource {

	protected String path = null;
	protected LineBufferedFile file = null;
	protected  long size = 0;

	public BaseFileReader(String path, long size)
	{
		this.path = path;
		this.size = size;
	}

	public abstract void setPath(String path);

	@Override
	public abstract void reset();

	@Override
	public abstract String nextLine() throws IOException;

	@Override
	public long getSize() throws IOException {
		if (file != null)
		{
			return file.length();
		}
		
		return 100;
	}

	@Override
	public long getLength() throws IOException {
		return getSize();
	}

	/**
	 * Returns the file's logical length, not its read pointer; the read pointer is what
	 * getStartOffset reports.
	 */
	@Override
	public long getPosition() throws IOException {
		if (file != null)
		{
			return file.getLogicalLength();
		}
		
		return 0;
	}

	@Override
	public long getStartOffset() throws IOException {
		if (file != null)
		{
			return file.getFilePointer();
		}
		
		return 0;
	}

	@Override
	public long getOffset() throws IOException {
		return getStartOffset();
	}

	@Override
	public long getChapterIndex() {
		return 0;
	}

	@Override
	public String getChapterName() {
		return null;
	}

	@Override
	public String getSourceInfo() {
		return path;
	}
}
