/*
 * Static helpers for an Android app. They read a channel id from a bundled XML resource, falling
 * back to manifest metadata and then to a fixed default. They also decode URLs with a second
 * decoder as backup, list and copy files from the app's assets through AppConfig.appContext, and
 * measure the screen. The asset helpers need AppConfig.appContext to be set before they run.
 * getScreenSize fills and returns one shared static array, so every caller gets the same array
 * object and each call overwrites the previous values.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tormelin.AppInfoUtils;
import com.tormelin.commonlib.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CommonUtils {
    /**
     * Shared result of getScreenSize, with width at index 0 and height at index 1; it is created
     * on the first call and then reused.
     */
    static int[] screenSize;

    /**
     * Resolves the channel in three steps. First it reads the "channel" text from the classpath
     * resource mmiap.xml. If that is empty, it uses what AppInfoUtils.getMetaData returns for
     * CHANGDU_DEFAULT_CHL. If both are empty, it uses the ten-zero default.
     */
    public static String getChannel(Context context) {
        String mChannel = "";
        String marketXml = "mmiap.xml";
        String metaDataName = "CHANGDU_DEFAULT_CHL";

        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        // Looked up through the class loader of the context's class, so the file comes from the
        // classpath, not from assets; a missing file gives null and parsing is skipped.
        InputStream inStream = context.getClass().getClassLoader().getResourceAsStream(marketXml);
        if (null != inStream) {
            try {
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                Document dom = builder.parse(inStream);
                NodeList nlData = dom.getElementsByTagName("data");
                // The loop runs once per "data" element but indexes the "channel" list with the
                // same i, so each pass overwrites mChannel and the last one read wins; with two
                // data and two channel elements, the second channel is returned.
                for (int i = 0; i < nlData.getLength(); ++i) {
                    mChannel = dom.getElementsByTagName("channel").item(i).getFirstChild().getNodeValue();
                }
            } catch (Exception e) {
                // A parse failure keeps whatever value was read before it, and the metadata
                // fallback below then decides.
                e.printStackTrace();
            } finally {
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (TextUtils.isEmpty(mChannel)) {
            mChannel = AppInfoUtils.getMetaData(context, metaDataName);
        }


        // Trimming happens after the emptiness test, so a value of only spaces becomes an empty
        // string rather than the default.
        if (!TextUtils.isEmpty(mChannel)) {
            mChannel = mChannel.trim();
        } else {
            mChannel = "0000000000";
        }

        return mChannel;
    }

    // Falls back to Uri.decode when URLDecoder rejects the input
    public static String decodeUrl(String path) {
        String url = "";
        try {
            // The one-argument URLDecoder.decode turns '+' into a space and throws on a malformed
            // escape such as "%zz".
            url = URLDecoder.decode(path);
        } catch (Throwable e) {
            // Uri.decode leaves '+' as it is, so '+' is rewritten to %20 first to match
            // URLDecoder's treatment of '+' as a space.
            url = Uri.decode(path.replace("+", "%20"));
        }
        return url;
    }

    /**
     * True only when the asset folder "font" has at least one entry; a null list or any throwable,
     * for example from an unset context, gives false.
     */
    public static boolean hasFonts() {
        try {
            String[] fonts = listFonts();
            if (null != fonts && fonts.length > 0) {
                return true;
            }
        } catch (Throwable tr) {
            return false;
        }
        return false;
    }

    public static String[] listFonts() {
        // Starts as an empty array so that an IOException yields an empty result instead of null;
        // the names returned are relative to "font".
        String[] fonts = new String[]{};
        try {
            fonts = AppConfig.appContext.getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /**
     * Copies one asset to destPath in 1 KB chunks, creating parent folders and the file first.
     * Failures are printed or cause a silent return, and nothing is reported to the caller. An
     * existing file is truncated by FileOutputStream and overwritten.
     */
    public static void copyAsset(String originPath, String destPath) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = AppConfig.appContext.getAssets().open(originPath);
            File file = new File(destPath);
            if (!file.exists()) {
                try {
                    // A destPath with no parent folder makes getParentFile return null; the
                    // resulting exception returns early, and finally still closes the asset stream
                    // already opened.
                    file.getParentFile().mkdirs();
                } catch (Exception e) {
                    return;
                }
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    return;
                }
            }
            fos = new FileOutputStream(destPath);
            byte[] data = new byte[1024];
            int i = 0;
            while ((i = in.read(data)) != -1) {
                fos.write(data, 0, i);
            }
            fos.flush();
            in.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both streams when an exception skipped the closes inside
            // the try.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * From API 17 it reads the full display size with getRealSize, which includes system bars.
     * Older versions use DisplayMetrics, which can be smaller.
     */
    public static int[] getScreenSize(Activity activity){
        if (screenSize == null){
            screenSize = new int[2];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            try {
                activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
                screenSize[0] = realSize.x;
                screenSize[1] = realSize.y;
            } catch (NoSuchMethodError error){
                // Display without getRealSize: keep the previous values
            }
        } else {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            screenSize[0] = displayMetrics.widthPixels;
            screenSize[1] = displayMetrics.heightPixels;
        }
        return screenSize;
    }

}
