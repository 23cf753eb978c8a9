/*
 * Three independent flags, any mix of which may be set at once; isAnyShowing reports whether at
 * least one is true, and reset clears all three together.
 */
package com.tormelin.bookread.text.textpanel;

/**
 * Which of the reader's panels (menu, setting panel, search panel) cover the text.
 */
public class PanelState {
    public boolean menuShowing;
    public boolean settingShowing;
    public boolean searchShowing;

    public boolean isAnyShowing() {
        return menuShowing || settingShowing || searchShowing;
    }

    public void reset() {
        menuShowing = false;
        settingShowing = false;
        searchShowing = false;
    }
}
