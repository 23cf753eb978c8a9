/*
 * Turns a font path or File into a Typeface, returning null when the path is empty, the file is
 * null or missing, or Typeface.createFromFile throws; exceptions are logged and swallowed, so
 * callers only need a null check.
 */
package com.tormelin.bookread.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tormelin.bookread.cache.Logger;

import java.io.File;

public class FontLoader {

    private Context context;

    private int textSize;
    public FontLoader(Context context) {
        this.context = context;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one returns null without
     * touching the file system.
     */
    public Typeface loadFromPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return loadFromFile(new File(path));
        }
        return null;
    }

    public Typeface loadFromFile(File file) {
        Typeface typeface = null;
        // 字体File不为空且存在，才继续加载
        if (file != null && file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (Exception e) {
                int textSize = this.textSize;
                Logger.error(e);
            }
        }
        return typeface;
    }


}
