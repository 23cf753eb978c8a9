/*
 * Gives the speech engine's folder under the app's files directory, creating it on first use. It
 * also streams an asset into a file at a given path.
 */
package com.tormelin.tts.baidu;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Places the Baidu engine's model files (assets named bd_etts_*) in the app's files folder.
 */
public class TtsAssetUtils {

    public static String getTtsDir(Context context) {
        File dir = new File(context.getFilesDir(), "baiduTTS");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void copyFromAssets(AssetManager assets, String source, String dest, boolean overwrite) throws IOException {
        File file = new File(dest);
        // Without overwrite, an existing file at dest is left untouched and the asset is never
        // opened.
        if (!overwrite && file.exists()) {
            return;
        }
        InputStream is = assets.open(source);
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB at a time until read reports no more bytes. Both streams are closed
                // in finally blocks, the output first, even when a read or write throws.
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
}
