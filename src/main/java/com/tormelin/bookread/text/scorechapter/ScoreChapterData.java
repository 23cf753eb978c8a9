/*
 * Plain data with public fields. Tag is Serializable too, so the whole object serializes as long
 * as the Tags list implementation is serializable.
 */
package com.tormelin.bookread.text.scorechapter;

import java.io.Serializable;
import java.util.List;

/**
 * One score of the chapter score panel (action 9085): its description and the tags a reader can
 * pick with it.
 */
public class ScoreChapterData implements Serializable {
    public String Score;
    public String Description;
    public List<Tag> Tags;

    public static class Tag implements Serializable {
        public int id;
        public String title;
        public boolean IsSelected;
    }
}
