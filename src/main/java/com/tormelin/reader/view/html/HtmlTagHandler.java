package com.tormelin.reader.view.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Tag handler for the app's html strings: {@code <fontc color='#f14827'>} colours its text and
 * {@code <link id='1'>} makes its text a link that reports the id to the listener.
 */
public class HtmlTagHandler implements Html.TagHandler {

    public interface OnLinkClickListener {
        void onLinkClick(View widget, int tagId);
    }

    private final OnLinkClickListener listener;
    private final Deque<int[]> starts = new ArrayDeque<>();
    private final Deque<String> values = new ArrayDeque<>();

    public HtmlTagHandler() {
        this(null);
    }

    public HtmlTagHandler(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        boolean font = "fontc".equalsIgnoreCase(tag);
        boolean link = "link".equalsIgnoreCase(tag);
        if (!font && !link) {
            return;
        }
        if (opening) {
            starts.push(new int[]{output.length()});
            values.push(String.valueOf(getAttribute(xmlReader, font ? "color" : "id")));
            return;
        }
        if (starts.isEmpty()) {
            return;
        }
        int start = starts.pop()[0];
        String value = values.pop();
        int end = output.length();
        if (start >= end) {
            return;
        }
        if (font) {
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(value)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            final int id = parseInt(value);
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

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Html hands no attributes to a tag handler: they are read from the parser's current element.
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Attributes atts = (Attributes) attsField.get(element);
            return atts == null ? null : atts.getValue(name);
        } catch (Exception e) {
            return null;
        }
    }
}
