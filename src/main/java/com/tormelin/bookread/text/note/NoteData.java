/*
 * Plain holder with public mutable fields; text is an int, not a string.
 */
package com.tormelin.bookread.text.note;

import android.graphics.drawable.Drawable;

/**
 * One entry of the note popup's list (underline colours and styles).
 */
public class NoteData {
    public int text;
    public Drawable icon;
    public boolean selected;
}
