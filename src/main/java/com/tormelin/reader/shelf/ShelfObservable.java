/*
 * Keeps one shared list of shelf items and notifies its observers whenever the whole list is
 * replaced.
 */
package com.tormelin.reader.shelf;

import com.tormelin.beandata.shelf.ShelfDataWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ShelfObservable extends Observable {

    private static ShelfObservable instance;
    private List<ShelfDataWrapper> shelfItems = new ArrayList<ShelfDataWrapper>();

    public static ShelfObservable getInstance() {
        if (instance == null) {
            instance = new ShelfObservable();
        }
        return instance;
    }

    public void replaceItems(List<ShelfDataWrapper> items) {
        shelfItems.clear();
        shelfItems.addAll(items);
        // Observable only delivers notifyObservers after setChanged, so without this line no
        // observer is told.
        setChanged();
        notifyObservers();
    }

    public int countBookItems() {
        if (shelfItems != null) {
            int count = 0;
            for (ShelfDataWrapper item : shelfItems) {
                // Counts only items with clientType 0 whose shelf data is not flagged isAddType;
                // all others are skipped.
                if (item.clientType == 0 && !item.bookShelfData.isAddType) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }
}
