package com.tormelin.bookread.text.readfile;

/**
 * Views hosted in a page (through ViewPage) that take taps.
 */
public class ClickableArea {

    public interface ClickHandler extends ViewPage.ClickHandler {
        /** Whether the text of the hosting page can be selected; such views are not. */
        default boolean isSelectable() {
            return false;
        }
    }
}
