/*
 * Only a namespace for ClickHandler, which adds to ViewPage.ClickHandler a default making such
 * views selectable; implementers override isSelectable to opt out.
 */
package com.tormelin.bookread.text.readfile;

/**
 * Views hosted in a page (through ViewPage) that take taps.
 */
public class ClickableArea {

    public interface ClickHandler extends ViewPage.ClickHandler {
        /** Whether a tap on the hosting page reaches these views, as on any text element. */
        default boolean isSelectable() {
            return true;
        }
    }
}
