/*
 * Eagerly created singleton whose deleteBook removes the entry keyed by bookId from BookCache;
 * nothing else is touched.
 */
package com.tormelin.commonlib.db.dao;

import com.tormelin.commonlib.db.cache.BookCache;

/**
 * The locally stored records of the books on the shelf.
 */
public class BookShelfDao {

    private static final BookShelfDao instance = new BookShelfDao();

    public static BookShelfDao getInstance() {
        return instance;
    }

    /**
     * Removes the book's reading record.
     */
    public void deleteBook(String bookId) {
        BookCache.getInstance().deleteEntry(bookId);
    }
}
