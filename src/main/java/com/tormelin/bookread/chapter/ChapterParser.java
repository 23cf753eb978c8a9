/*
 * Scans a text file line by line to build a list of chapter headings, each holding its start
 * offset, line number, marker character and title. getEntries runs the whole pass: parseChapters
 * reads lines and considerLine filters them. parseLine, parseAfterMarker, parseSeparator and
 * parseTitle then match heading patterns and call addEntry, and removeDuplicates prunes the list.
 * Progress goes to an optional Handler as message codes, 0 to 60 during the scan and 60 to 78
 * during pruning. Setting cancelled or paused stops the scan and leaves the result null.
 */
package com.tormelin.bookread.chapter;

import android.os.Handler;

import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.LineBufferedFile;

import java.io.IOException;
import java.util.ArrayList;

public class ChapterParser {
	public class ChapterEntry {
		public long position;

		public int index;

		public char marker;

		public String title;

		public int markerPos;

		public String source;
	}

	private static final int READ_CHUNK_SIZE = 6 * 24;

	private static char[] skipChars = {};

	private static char[] separatorChars = {};

	private static char[] chapterChars = {};

	private static char[] numberChars = {};

	private static String[] repeatedSeparators = new String[] { "", "", "",
			"", "", "", "", "" };

	private static char chapterMarker = '第';

	private LineBufferedFile reader;

	/**
	 * Byte offset where the next entry starts; addEntry moves it to currentPos, the end of the
	 * current line.
	 */
	private long previousPos;

	private long currentPos;

	/**
	 * Counts every line read, skipped ones included, so its value is the 1-based line number
	 * stored in ChapterEntry.index.
	 */
	private int lineCount;

	private int lastProgress;

	private ArrayList<ChapterEntry> entries;

	private boolean cancelled;

	private boolean paused;

	private Handler progressHandler;

	private int bufferSize;

	public ChapterParser(LineBufferedFile reader, int bufferSize) {
		entries = new ArrayList<ChapterEntry>();
		progressHandler = null;
		cancelled = false;
		paused = false;

		this.reader = reader;
		this.reader.setEncodingMode(bufferSize);
		this.bufferSize = bufferSize;

	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
		lastProgress = 0;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public ArrayList<ChapterEntry> getEntries() {
		parseChapters();
		return entries;
	}

	private void reportProgress(int percent) {
		if (lastProgress == percent || progressHandler == null) {
			return;
		}
		progressHandler.sendEmptyMessage(percent);
		lastProgress = percent;
	}

	private boolean containsChar(char c, char[] cont) {
		for (int i = 0; i < cont.length; i++) {
			if (cont[i] == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts a line made only of ':' and the characters of the first listed separator it
	 * contains, and records it as a whole-line entry.
	 */
	private boolean isRepeatedSeparator(String line) {
		String sep = "";
		for (int i = 0; i < repeatedSeparators.length; i++) {
			if (line.indexOf(repeatedSeparators[i]) != -1) {
				sep = repeatedSeparators[i];
				break;
			}
		}
		if (sep.length() > 0) {
			for (int j = 0; j < line.length(); j++) {
				char c = line.charAt(j);
				if (c != ':' && sep.indexOf(c) == -1) {
					return false;
				}
			}
			addEntry(line, -1, 0, -1);
			return true;
		}
		return false;
	}

	private void addEntry(String line, int markerPos, int begin, int end) {
		if (begin < line.length()) {
			ChapterEntry entry = new ChapterEntry();
			// A second entry taken from the same line gets that line's end offset: for a line
			// spanning bytes 100 to 130, the first entry starts at 100 and the next at 130.
			entry.position = previousPos;
			previousPos = currentPos;
			entry.index = lineCount;
			// With markerPos -1 the marker stays the default zero char, and an end of -1 takes the
			// title to the end of the line.
			if (markerPos != -1) {
				entry.marker = line.charAt(markerPos);
			}
			if (end == -1) {
				entry.title = line.substring(begin);
			} else {
				entry.title = line.substring(begin, end);
			}
			entry.markerPos = markerPos;
			entry.source = line;

			entries.add(entry);
		}
	}

	private int indexOfAny(String line, char[] list) {
		int len = line.length();
		for (int i = 0; i < len; i++) {
			char c = line.charAt(i);

			if (containsChar(c, list)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isSectionPart(ChapterEntry entry) {
		return entry.marker == '部'
				&& entry.markerPos < entry.source.length() - 1
				&& (entry.source.charAt(entry.markerPos + 1) == '分' || entry.source
						.charAt(entry.markerPos + 1) == '份');
	}

	/**
	 * An entry is a duplicate when an earlier one has the same line number and marker, or the same
	 * title while this title is not the whole source line.
	 */
	private boolean isDuplicate(ChapterEntry entry, int end_index) {
		for (int i = 0; i < end_index; i++) {
			ChapterEntry it = entries.get(i);
			if (it.index == entry.index && it.marker == entry.marker) {
				return true;
			}
			if (it.title.equals(entry.title) && !entry.title.equals(entry.source)) {
				return true;
			}
		}
		return false;
	}

	private void parseChapters() {
		try {
			int percent = 0;
			int lastPercent = 0;
			Logger.info("$$  SmartChapter indetify begin ......");

			int fileLength = (int)reader.length();
			entries.clear();
			lineCount = 0;
			while (true) {
				if (cancelled || paused) {
					entries = null;
					break;
				}
				previousPos = reader.getFilePointer();
				String line = reader.readLineUpTo(READ_CHUNK_SIZE);
				if (line == null) {
					reportProgress(60);
					break;
				}
				currentPos = reader.getFilePointer();

				if (progressHandler != null) {
					// Scan progress is the file position scaled to 0..60; the value reported is
					// the one from the previous step, so reports lag one step behind.
					percent = (int) ((double) currentPos / fileLength * 60.0);
					if (percent != lastPercent) {
						reportProgress(lastPercent);
						lastPercent = percent;
					}
				}

				lineCount++;

				// Only lines of 1 to 36 characters can be headings; longer lines still count
				// toward lineCount.
				if (line.length() <= 0 || line.length() > 36) {
					continue;
				}

				// trim spaces
				String str = AppUtils.trimWhitespace(line);
				if (str.length() > 0) {
					considerLine(str, percent);
				}
			}
			reader.close();
			removeDuplicates();
			Logger.info("$$  SmartChapter indetify end ......");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private final void considerLine(String line, int percent) {
		// The repeated-separator test runs only before the first entry exists and within the first
		// 10% of the file; a line that matches is recorded there and is not parsed further.
		if (percent >= 10 || entries.size() != 0 || !isRepeatedSeparator(line)) {
			// skip bracketed lines and lines ending with a skip char
			if (!(line.charAt(0) == '（' && line.charAt(line.length() - 1) == '）'
					|| line.charAt(0) == '(' && line.charAt(line.length() - 1) == ')')
					&& !containsChar(line.charAt(line.length() - 1), skipChars)) {
				parseLine(line);
			}
		}
	}

	private void parseLine(String line) {
		int num = line.indexOf(chapterMarker);
		if (num != -1) {
			// At least two characters must follow chapterMarker before a heading is tried.
			if (num < line.length() - 2) {
				parseAfterMarker(line, num);
			}
		} else {
			int mpos = indexOfAny(line, chapterChars);
			boolean possible = mpos != -1;
			if (!possible) {
				mpos = indexOfAny(line, numberChars);
				possible = mpos != -1;
			}
			if (possible) {
				// A number run at the start of the line counts only when it is a single character
				// or is followed by a space, colon, full-width colon or '、'. For example, a line
				// made only of two number characters is rejected, because the loop ends without
				// finding a separator.
				if (mpos == 0) {
					boolean at_end = true;
					if (mpos != line.length() - 1) {
						// accepted only when the number run is followed by a separator
						at_end = false;
						int i = mpos + 1;
						for (; i < line.length(); i++) {
							char ch = line.charAt(i);
							if (containsChar(ch, chapterChars)
									|| containsChar(ch, numberChars)) {
								continue;
							}
							if (line.charAt(i) == ' ' || line.charAt(i) == ':'
									|| line.charAt(i) == '：'
									|| line.charAt(i) == '、') {
								at_end = true;
							}
							break;
						}
					}
					if (at_end) {
						addEntry(line, -1, mpos, -1);
					}
				} else if (mpos == 1 && line.charAt(0) == '卷') {
					addEntry(line, 0, 0, -1);
				}
			}
		}
	}

	private void parseAfterMarker(String line, int num) {
		int mpos = -1;
		int i = num + 1;
		// Skips spaces and leaves mpos on the last chapter or number character before the first
		// other character.
		for (; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch != ' ') {
				if (containsChar(ch, chapterChars)
						|| containsChar(ch, numberChars)) {
					mpos = i;
				} else {
					break;
				}
			}
		}
		if (mpos != -1) {
			parseSeparator(line, mpos);
		}
	}

	private void parseSeparator(String line, int num) {
		if (num < line.length()) {
			int mpos = -1;
			int i = num + 1;
			for (; i < line.length(); i++) {
				char ch = line.charAt(i);
				if (ch != ' ') {
					if (containsChar(ch, separatorChars)) {
						mpos = i;
					} else {
						break;
					}
				}
			}
			if (mpos != -1) {
				parseTitle(line, mpos);
			}
		}
	}

	private void parseTitle(String line, int num) {
		// A second chapterMarker after the separator means two headings share one line. The first
		// entry is cut before that marker when the rest of the line contains a separator
		// character, and parseLine then handles the remainder starting from that marker.
		int cpos = line.indexOf(chapterMarker, num);
		if (cpos != -1) {
			if (cpos >= num) {
				int mpos = indexOfAny(line.substring(num + 1), separatorChars);
				if (mpos != -1) {
					addEntry(line, num, 0, cpos);
				} else {
					addEntry(line, num, 0, line.length());
				}
				num = cpos;

				line = line.substring(num);
				parseLine(line);
				return;
			}
		}

		addEntry(line, num, 0, line.length());
	}

	private void removeDuplicates() {
		int i = 0;
		while (entries != null && i < entries.size()) {
			ChapterEntry entry = entries.get(i);
			// drop "part" headings and duplicate entries
			if (isSectionPart(entry) || isDuplicate(entry, i)) {
				entries.remove(i);
			} else {
				i++;
			}
			// Float division keeps an emptied list from throwing: 0f / 0 is NaN, which casts to 0,
			// so 60 is reported.
			reportProgress(60 + (int) ((float) i / entries.size() * 18.0F));
		}

		reportProgress(78);
	}

	private void release() {
	}
}
