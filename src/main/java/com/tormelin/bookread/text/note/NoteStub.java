/*
 * Declares an empty public class with no fields or methods.
 */
package com.tormelin.bookread.text.note;

public class NoteStub  {
}
