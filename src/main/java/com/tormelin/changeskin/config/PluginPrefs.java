/*
 * Constants: a preference file name, three preference keys, and the "skin:" prefix that
 * SkinAttrParser requires at the start of each tag segment.
 */
package com.tormelin.changeskin.config;

public class PluginPrefs {
    public static final String PREF_NAME = "skin_plugin_pref";
    public static final String KEY_PLUGIN_PATH = "key_plugin_path";
    public static final String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";
    public static final String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public static final String SKIN_TAG_PREFIX = "skin:";
}
