/*
 * Only raises the changed flag on the shared ReadSettings; any relayout depends on code that reads
 * that flag.
 */
package com.tormelin.bookread.text;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * Tells the reader's views that the reading settings changed, so they lay out again.
 */
public class SettingChangeNotifier {

    public static void notifyChanged() {
        ReadSettings.getInstance().setSettingsChanged(true);
    }
}
