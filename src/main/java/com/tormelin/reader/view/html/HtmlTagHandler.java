/*
 * Records where each custom tag opens, together with its attributes, on a stack. On the matching
 * close, it lays colour, size or click spans over the text written in between. Attributes are read
 * by reflection into the parser, and the stack pairs nested closes with their opens.
 */
package com.tormelin.reader.view.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Custom tags for Html.fromHtml: {@code <fontc color='#rrggbb' size='11'>} (colour, size in dip)
 * and {@code <linkc id='1'>} (a tappable text that reports its id to the OnLinkClickListener; not {@code <link>},
 * which Html's parser takes as an element without content).
 */
public class HtmlTagHandler implements Html.TagHandler {

    public interface OnLinkClickListener {
        void onLinkClick(View widget, int tagId);
    }

    private final OnLinkClickListener listener;
    /**
     * Each entry holds the start offset as text, then the colour or id, then the size, with null
     * for any attribute that is absent.
     */
    private final Deque<String[]> openTags = new ArrayDeque<>();

    public HtmlTagHandler() {
        this(null);
    }

    public HtmlTagHandler(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        boolean font = tag.equalsIgnoreCase("fontc");
        // Other unknown tags are ignored, and their text stays unstyled.
        if (!font && !tag.equalsIgnoreCase("linkc")) {
            return;
        }
        if (opening) {
            // The start is the output length at the open tag, so the span covers exactly the text
            // added before the close.
            openTags.push(new String[]{String.valueOf(output.length()),
                    attribute(xmlReader, font ? "color" : "id"), attribute(xmlReader, "size")});
            return;
        }
        // A close with no recorded open is dropped rather than failing the pop.
        if (openTags.isEmpty()) {
            return;
        }
        String[] open = openTags.pop();
        int start = Integer.parseInt(open[0]);
        int end = output.length();
        if (font) {
            if (open[1] != null) {
                // Color.parseColor throws on a malformed colour, and the exception escapes
                // handleTag and so Html.fromHtml; the same goes for a non-numeric size or id.
                output.setSpan(new ForegroundColorSpan(Color.parseColor(open[1].trim())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (open[2] != null) {
                // true makes the size dip, so size='11' gives 11 dp text.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(open[2].trim()), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // A linkc without an id reports 0.
            final int id = open[1] == null ? 0 : Integer.parseInt(open[1].trim());
            // The span only reacts to taps when the TextView uses LinkMovementMethod.
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, id);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Html hands custom tags over without their attributes: they are read from the parser's
     * current element.
     */
    private static String attribute(XMLReader xmlReader, String name) {
        try {
            // Reads private fields of the parser by name. If they are missing or differ, the
            // exception gives null, so a fontc tag loses its styling and a linkc tag reports id 0.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            org.xml.sax.Attributes atts = (org.xml.sax.Attributes) attsField.get(element);
            return atts.getValue(name);
        } catch (Exception e) {
            return null;
        }
    }
}
