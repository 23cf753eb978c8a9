/*
 * Static helpers that map font names to font files in a font folder under app storage. Loaded
 * Typefaces are cached by name, and other helpers check whether a font is installed or give the
 * file path for a new font. The class also keeps a static, paged list of ColorItem entries whose
 * first entry stands for the default font; callers update weights and flags in that list.
 * loadColorItems with reload false must run before the reload path, updateColorItems or
 * setColorItemValue, because those read colorItemCache directly, and resetColorItems sets it back
 * to null.
 */
package com.tormelin.bookread.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.FontItem;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.file.FileUtils;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
	
	/**
	 * 字体save文件夹名
	 */      
	public static final String FONT_DIR_NAME = AppConfig.appContext.getString(R.string.font);
	/**
	 * 字体存放路径(最后带'/')
	 */
	public static final String FONT_DIR = FONT_DIR_NAME + File.separator;
	public static final String EXT_TTF_UPPER = ".TTF";
	public static final String EXT_TTF = ".ttf";
	public static final int CODE_FONT_SYSTEM = 4000;
	public static final int CODE_FONT_CUSTOM = 4001;
	/**
	 * Keyed by the font name as passed in, not by the file name; only Typefaces that loaded are
	 * stored.
	 */
	private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	private static String currentFont;

	private static final int CACHE_EMPTY = 0;
	private static final boolean PAGING_ENABLED = true;
	private static ArrayList<ColorItem> colorItemCache;
	private static int loadOffset = CACHE_EMPTY;
	private static boolean hasMoreItems = true;

	public static String defaultFontName = AppConfig.appContext.getString(R.string.string_defaule);
	private static final String DEFAULT_FONT_ID = "0";
	
	public static interface ColorItemsCallback {
		void onColorItemsLoaded(ArrayList<ColorItem> colorItems);
	}
	
	/**
	 * After mapping the name through replaceBackward, it tries <dir><name>.ttf, then .TTF, then
	 * the bare name under the write path. An empty name or no matching file gives
	 * Typeface.DEFAULT. A file that fails to load is not cached, so the next call tries it again.
	 */
	public static Typeface loadTypeface(String fontName) {
		String dir = FontManager.FONT_DIR;
		Typeface tp = Typeface.DEFAULT;
		
		if (TextUtils.isEmpty(fontName)) {
			return tp;
		}
		
		File destFile = null;
		File fileTTF = new File( StoragePaths.getWritePath(dir) + TextReplacer.getInstance().replaceBackward(fontName) + FontManager.EXT_TTF);
		File fileTTFBig = new File( StoragePaths.getWritePath(dir) + TextReplacer.getInstance().replaceBackward(fontName) + FontManager.EXT_TTF_UPPER);
		File fileCommon = new File(StoragePaths.getWritePath(dir) + TextReplacer.getInstance().replaceBackward(fontName));

		if(fileTTF.exists())
			destFile = fileTTF;
		else if(fileTTFBig.exists())
			destFile = fileTTFBig;
		else if(fileCommon.exists())
			destFile = fileCommon;
		// 字体文件不存在
		if (destFile == null || !destFile.exists()) {
			return tp;
		} 
		else {
			// The cache is checked only after a file is found, so once the font file is gone this
			// returns DEFAULT even if a Typeface is still cached.
			Typeface ct = typefaceCache.get(fontName);
			if( ct == null){
				Typeface typeface = null;
				try {
					typeface = Typeface.createFromFile(destFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if( typeface != null){
					typefaceCache.put(fontName, typeface);
				}
				ct = typeface;
			}

			return ct;
		}
	}
	
	public static void clearTypefaceCache() {
		if (typefaceCache == null || typefaceCache.isEmpty()) return;
		typefaceCache.clear();
	}
	/**
	 * 判断当前使用的字体是否被安装
	 */
	public static void ensureDefaultFont() {
		String currentFont = ReadSettings.getInstance().getFontName();
		if (TextUtils.isEmpty(currentFont) || (!defaultFontName.equals(currentFont) && !isFontInstalled(currentFont))) {
			ReadSettings.getInstance().setFont(defaultFontName, CACHE_EMPTY);
		}
	}

	/**
	 * Font文件路径，已存在的文件会被删除
	 */
	public static String getFontFilePath(String fontName) {
		String dir = StoragePaths.getWritePath(FontManager.FONT_DIR);
		String tempStr = TextReplacer.getInstance().replaceBackward(fontName);
		new File(dir + tempStr + FontManager.EXT_TTF);
		File font;
		if(tempStr.contains(".")){
			font = new File(dir + tempStr);
		} else{
			font = new File(dir + tempStr + FontManager.EXT_TTF);
		}
		if (font.exists()) {
			FileUtils.deleteRecursively(font);
		}
		return font.getAbsolutePath();
	}

    /**
     * 判断字体是否存在, 支持 ttf 后缀
     */
    public static boolean isFontInstalled(String fontName) {
        String dir = StoragePaths.getReadPath(FontManager.FONT_DIR);
		String temp = TextReplacer.getInstance().replaceBackward(fontName);

        File file = new File(dir + temp);
		if (file.exists()) {
			try {
			    Typeface.createFromFile(file);
			    return true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}

		file = new File(dir + temp + ".ttf");
		if (file.exists()) {
			try {
			    Typeface.createFromFile(file);
			    return true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}

		file = new File(dir + temp + ".TTF");
		if (file.exists()) {
			try {
			    Typeface.createFromFile(file);
			    return true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}

		String temp2 = TextReplacer.getInstance().replaceForward(fontName);
		file = new File(dir + temp2 + ".ttf");
		if (file.exists()) {
			try {
			    Typeface.createFromFile(file);
			    return true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}

		file = new File(dir + temp2 + ".TTF");
		if (file.exists()) {
			try {
			    Typeface.createFromFile(file);
			    return true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}

        return false;
    }

	/**
	 * Drops the list entirely, so the next loadColorItems call must pass reload false to rebuild
	 * it.
	 */
	public static void resetColorItems() {
		loadOffset = CACHE_EMPTY;
        hasMoreItems = true;

        if (colorItemCache != null && !colorItemCache.isEmpty() && colorItemCache.size() > 0) {
            colorItemCache.clear();
            colorItemCache = null;
        }
	}

	/**
	 * With reload false, rebuilds the cache as the single default-font entry, so it holds one
	 * item; with reload true, it keeps the existing cache. Either way it returns a new list with
	 * the first start items, or all of them if there are fewer. For example, on a one-item cache,
	 * start 0 gives an empty list and start 5 gives that one item.
	 */
	public static synchronized ArrayList<ColorItem> loadColorItems(int start, boolean reload) {
		ArrayList<ColorItem> items = new ArrayList<ColorItem>();

		if (reload) {
			// getCachedItems returns the cache itself, which holds nothing new to append, so the
			// loop stops when that happens.
			while (colorItemCache.size() < start && hasMoreItems) {
				List<ColorItem> result = getCachedItems();

				if (result == null || result == colorItemCache) {
					break;
				}

				if (!result.isEmpty()) {
					colorItemCache.addAll(result);
				}
			}
		} else {
			colorItemCache = new ArrayList<ColorItem>();
			colorItemCache.addAll(defaultColorItems());
			colorItemCache.addAll(emptyColorItems());
		}

        if (colorItemCache.size() > start) {
            items.addAll(colorItemCache.subList(CACHE_EMPTY, start));
        } else {
            items.addAll(colorItemCache);
        }
		return items;
	}

	/**
	 * Copies the weight of updatedItem onto every cached item whose category and author both
	 * match, then passes the first start items to the callback on the calling thread. When
	 * updatedItem is non-null, its category and author must be non-null.
	 */
	public static void updateColorItems(ColorItem updatedItem, int start, ColorItemsCallback processor) {
		if (updatedItem != null) {
			for (int i = CACHE_EMPTY; i < colorItemCache.size(); i++) {
				ColorItem item = colorItemCache.get(i);
                if (updatedItem.getCategory().equals(item.getCategory()) &&
                        updatedItem.getAuthor().equals(item.getAuthor())) {
                    item.setWeight(updatedItem.getWeight());

                }
			}
		}

        ArrayList<ColorItem> items = new ArrayList<ColorItem>();
        if (colorItemCache.size() > start) {
            items.addAll(colorItemCache.subList(CACHE_EMPTY, start));
        } else {
            items.addAll(colorItemCache);
        }
        processor.onColorItemsLoaded(items);
	}

	/**
	 * Indexes outside the cache are ignored; otherwise flag becomes the item's flags.
	 */
	public static void setColorItemValue(int index, int value, int flag) {
		if (index >= CACHE_EMPTY && index < colorItemCache.size() && colorItemCache.get(index) != null) {
			colorItemCache.get(index).setFlags(flag);
		}
	}

	/**
	 * One entry with only its category set, to the default font name; addAll copies it into the
	 * cache.
	 */
	private static List<ColorItem> defaultColorItems() {
		ColorItem localFont = new ColorItem();
		localFont.setCategory(defaultFontName);
		return Arrays.asList(localFont);
	}

	private static List<ColorItem> emptyColorItems() {
		return new ArrayList<ColorItem>(CACHE_EMPTY);
	}

	private static List<ColorItem> getCachedItems() {
		return PAGING_ENABLED ? colorItemCache : colorItemCache;
	}

	public static ArrayList<FontItem> getFontSettings() {
		ArrayList<FontItem> fontSettings = new ArrayList<FontItem>();
		final List<ColorItem> fontItems = emptyColorItems();

		if (fontItems.size() > CACHE_EMPTY) {
			for (int i = CACHE_EMPTY; i < fontItems.size(); i++) {
			}
		}

		return fontSettings;
	}

	/**
	 * A name counts as used if it equals a FontItem's fontKey, either directly or after
	 * replaceBackward is applied to both; fontName must be non-null.
	 */
	public static boolean isFontNameUsed(String fontName) {
		ArrayList<FontItem> items = FontManager.getFontSettings();
		if (items.size() > CACHE_EMPTY) {
			for (int i = CACHE_EMPTY; i < items.size(); i++) {
				String tempKey = items.get(i).fontKey;
				if (fontName.equals(tempKey) || TextReplacer.getInstance().replaceBackward(fontName).equals(TextReplacer.getInstance().replaceBackward(tempKey))) {
					return true;
				}
			}
		}
		return false;
	}

}
