/*
 * Static holder for the reading session: the list of book positions, the current book, a map of
 * position lists by key, and the highlight colours.
 */
package com.tormelin.bookread;

import android.graphics.Color;

import com.tormelin.bookread.book.BookPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReadState {

	static ArrayList<BookPosition> books;

	static BookPosition currentBook;

	/**
	 * Five highlight colours; colorNames lines up by index with these defaults, each name giving
	 * the decimal RGB of the same slot. setColors replaces only this array.
	 */
	static int[] colors = new int[] { Color.rgb(0xf6, 0x2d, 0x2b),
			Color.rgb(0xea, 0xe0, 0x37), Color.rgb(0x2b, 0xf3, 0xf6),
			Color.rgb(0x44, 0xea, 0x37), Color.rgb(0x77, 0x37, 0xea) };

	static String[] colorNames = { "RGB(246,45,43)", "RGB(234,224,55)",
			"RGB(43,243,246)", "RGB(68,234,55)", "RGB(119,55,234)" };

	public static int defaultColor = Color.parseColor("#3F7FD9");
	/**
	 * The eight-digit form includes an alpha byte, so this colour is translucent.
	 */
	public static int selectedColor = Color.parseColor("#66F5C242");

	public static Map<String, ArrayList<BookPosition>> booksByKey = new HashMap<String, ArrayList<BookPosition>>();

	public static void setBooks(ArrayList<BookPosition> bs) {
		books = bs;
	}

	public static BookPosition getCurrentBook() {
		return currentBook;
	}

	public static void setCurrentBook(BookPosition book) {
		currentBook = book;
	}

	public static int[] getColors() {
		return colors;
	}

	public static void setColors(int[] colors) {
		ReadState.colors = colors;
	}

	public static String[] getColorNames() {
		return colorNames;
	}

	public static ArrayList<BookPosition> getBooks() {
		return books;
	}
}
