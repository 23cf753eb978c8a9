/*
 * Loads a book's key=value info file into Properties once and answers lookups from that copy. The
 * only way to get an instance is readFromFile, which returns null rather than throwing when the
 * file is null, missing, a directory or unreadable.
 */
package com.tormelin.bookread.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The "info" file kept beside a downloaded book's chapter files (key=value lines).
 */
public class Book {
    private final Properties values;

    private Book(Properties values) {
        this.values = values;
    }

    /** The book described by file, or null when there is no readable file. */
    public static Book readFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        Properties values = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Properties.load reads the stream as ISO-8859-1, with backslash escapes for other
            // characters.
            values.load(in);
            return new Book(values);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path; a failure to close is ignored because the values
            // are already loaded by then.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String getSiteId() {
        // Null when the file has no siteId entry.
        return values.getProperty("siteId");
    }
}
