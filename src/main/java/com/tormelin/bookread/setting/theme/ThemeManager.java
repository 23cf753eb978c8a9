/*
 * Loads the themes listed in the skin_config raw XML resource once, into a process-wide singleton
 * keyed by theme code. Callers get one theme, all themes, or a code checked against the loaded
 * set. The first getInstance call parses the file, so LocalViewCacheManager must already supply a
 * context by then. If parsing yields no document, the map stays empty for the process's lifetime,
 * because loading is never retried.
 */
package com.tormelin.bookread.setting.theme;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.XmlUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ThemeManager {
	private static ThemeManager instance = null;
	/**
	 * Insertion order keeps themes in file order for getThemes. A repeated code replaces the
	 * earlier item but keeps that item's original position.
	 */
	private LinkedHashMap<String, ThemeItem> themes = new LinkedHashMap<String, ThemeItem>();

	private ThemeManager() {
		loadConfig();
	}

	/**
	 * The synchronized lazy check ensures concurrent first calls parse the resource only once.
	 */
	public static synchronized ThemeManager getInstance() {
		if (null == instance) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public ThemeItem getTheme(String code) {
		return (!isEmpty() ? themes.get(code) : null);
	}

	public boolean isEmpty() {
		return (null == themes || themes.isEmpty());
	}

	public ArrayList<ThemeItem> getThemes() {
		// Returns a fresh copy, so callers cannot change the map, but null instead of an empty
		// list when nothing loaded.
		return isEmpty() ? null : new ArrayList<ThemeItem>(themes.values());
	}

	public String resolveCode(String code) {
		// Any code that is unknown, or arrives while no themes are loaded, becomes "default"; the
		// code does not check that "default" itself exists.
		return !isEmpty() && themes.containsKey(code) ? code : "default";
	}

	private void loadConfig() {
		Document document = XmlUtils.parseStream(LocalViewCacheManager.getContext().getResources().openRawResource(R.raw.skin_config));
		if (null != document) {
			Element entry = document.getDocumentElement();
			List<Element> list = XmlUtils.findElements(entry, TAG_ITEM);
			if (null != list && !list.isEmpty()) {
				for (Element item : list) {
					if (null != item) {
						ThemeItem ti = new ThemeItem();

						// Each field is the text of the child tag with the matching name; type is
						// converted through ThemeType.toThemeType, so it is never null.
						ti.type = ThemeType.toThemeType(XmlUtils.getChildText(item, TAG_TYPE));
						ti.code = XmlUtils.getChildText(item, TAG_CODE);
						ti.title = XmlUtils.getChildText(item, TAG_TITLE);
						ti.icon = XmlUtils.getChildText(item, TAG_ICON);
						ti.preview = XmlUtils.getChildText(item, TAG_PREVIEW);
						ti.data = XmlUtils.getChildText(item, TAG_DATA);
						ti.description = XmlUtils.getChildText(item, TAG_DESCRIPTION);

						// Items whose code tag is missing are stored under whatever key
						// getChildText returns for it.
						themes.put(ti.code, ti);
					}
				}
			}
		}
	}

	private static final String TAG_ITEM = "item";
	private static final String TAG_TYPE = "type";
	private static final String TAG_CODE = "code";
	private static final String TAG_TITLE = "title";
	private static final String TAG_ICON = "icon";
	private static final String TAG_PREVIEW = "preview";
	private static final String TAG_DATA = "data";
	private static final String TAG_DESCRIPTION = "description";
}
