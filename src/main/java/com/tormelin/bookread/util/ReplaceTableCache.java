/*
 * Lazily created singleton that owns four maps; getInstance and clearCache share the class lock.
 * clearCache only drops the reference, so the next getInstance builds a fresh instance with new
 * empty maps while code still holding the old instance keeps the old maps.
 */
package com.tormelin.bookread.util;

import java.util.HashMap;

/**
 * Conversion tables of TextReplacer (phrases and single characters, both directions). No table
 * ships with the app, so the maps are empty and TextReplacer leaves the text as it is.
 */
public class ReplaceTableCache {
    private static ReplaceTableCache instance;

    private HashMap<String, String> phrases = new HashMap<>();
    private HashMap<String, String> oneWords = new HashMap<>();
    private HashMap<String, String> phrasesBackward = new HashMap<>();
    private HashMap<String, String> oneWordsBackward = new HashMap<>();

    public static synchronized ReplaceTableCache getInstance() {
        if (instance == null) {
            instance = new ReplaceTableCache();
        }
        return instance;
    }

    public static synchronized void clearCache() {
        instance = null;
    }

    /**
     * The live maps are returned, not copies, so a caller that fills one changes what every user
     * of this instance sees.
     */
    public HashMap<String, String> getPhrases() {
        return phrases;
    }

    public HashMap<String, String> getOneWords() {
        return oneWords;
    }

    public HashMap<String, String> getPhrasesBackward() {
        return phrasesBackward;
    }

    public HashMap<String, String> getOneWordsBackward() {
        return oneWordsBackward;
    }
}
