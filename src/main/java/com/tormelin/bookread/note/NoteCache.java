/*
 * Keeps an in-memory, static cache of paragraph note items per book and chapter, shared by every
 * caller in the process. putItems stores a chapter's list. getItems, getItem and getComment read
 * from it. addComment inserts one newly posted comment, creating the chapter list and paragraph
 * item if they are absent. clear empties the cache only when given the activity last registered
 * through setOwner.
 */
package com.tormelin.bookread.note;

import android.app.Activity;

import com.tormelin.beandata.note.Response_31002;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteCache {
    /**
     * Hash code of the activity registered by setOwner; clear compares against it rather than
     * holding a reference to the activity.
     */
    static int ownerHash;
    /**
     * Keyed by bookId followed directly by chapterId with no separator; for example, book "12" and
     * chapter "3" give key "123".
     */
    static Map<String, List<Response_31002.Response_31002_Item>> itemsByKey = new HashMap<>();

    public static void clear(Activity activity) {
        // A call from any activity whose hash differs from the registered one leaves the cache
        // untouched.
        if (ownerHash != activity.hashCode()) {
            return;
        }
        if (itemsByKey != null) {
            itemsByKey.clear();
        }
    }

    public static void setOwner(Activity activity) {
        ownerHash = activity.hashCode();
    }

    public static void putItems(String bookId, String chapterId, List<Response_31002.Response_31002_Item> items) {
        String key = bookId + chapterId;
        // Replaces any list already stored for the key; a null list stores null, which getItems
        // reports the same as a miss.
        itemsByKey.put(key, items);
    }

    public static List<Response_31002.Response_31002_Item> getItems(String bookId, String chapterId) {
        String key = bookId + chapterId;
        return itemsByKey.get(key);
    }

    public static Response_31002.PCommentEntity getComment(String bookId, String chapterId, int pIndex) {
        Response_31002.Response_31002_Item item = getItem(bookId, chapterId, pIndex);
        if (item != null) {
            // Returns the first entry, which addComment keeps as the most recently added comment.
            return item.commentData.get(0);
        }
        return null;
    }

    public static Response_31002.Response_31002_Item getItem(String bookId, String chapterId, int pIndex) {
        String key = bookId + chapterId;
        List<Response_31002.Response_31002_Item> items = itemsByKey.get(key);
        if (items != null) {
            for (Response_31002.Response_31002_Item item : items) {
                // Linear scan; the first item with a matching paragraph index wins.
                if (item.pIndex == pIndex) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void addComment(String bookId, String chapterId, int pIndex, Response_31002.PCommentEntity commentEntity) {
        String key = bookId + chapterId;
        List<Response_31002.Response_31002_Item> items = itemsByKey.get(key);
        if (items == null) {
            items = new ArrayList<>();
            itemsByKey.put(key, items);
        }
        Response_31002.Response_31002_Item item = null;
        for (Response_31002.Response_31002_Item item1 : items) {
            if (item1.pIndex == pIndex) {
                item = item1;
                break;
            }
        }
        if (item == null) {
            item = new Response_31002.Response_31002_Item();
            item.pIndex = pIndex;
            items.add(item);
        }
        if (item.commentData == null) {
            item.commentData = new ArrayList<>();
        }
        // Once any secret comment is added, HasSecret stays 1; nothing here sets it back to 0.
        if (item.HasSecret == 0 && commentEntity.IsSecret == 1) {
            item.HasSecret = 1;
        }
        item.commentCount++;
        // Inserting at index 0 keeps comments newest-first.
        item.commentData.add(0, commentEntity);
    }
}
