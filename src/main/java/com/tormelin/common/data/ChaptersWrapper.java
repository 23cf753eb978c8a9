/*
 * A plain data holder: the chapter list, the whole-book data and the read-now flag travel together
 * as public fields set and read directly.
 */
package com.tormelin.common.data;

import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;

/**
 * A book's chapter list as the table of contents publishes it, with the whole-book offer and
 * whether the reader should open the book at once ("read now").
 */
public class ChaptersWrapper {
    public ArrayList<ContentResponse.PandaChapterInfoForBinary> chapters;
    public FullBookData bookData;
    public boolean readNow;
}
