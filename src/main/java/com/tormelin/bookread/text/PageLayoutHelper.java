/*
 * Builds one preview page for a chapter whose content ends in a paid section, drawing its layout
 * object from a shared pool. The chapter is read from its start and split page by page through
 * ChapterPage.createSafe until that returns null. The last piece must be a PayChapterPage, which
 * is laid out first so that its width value caps how far the free pages above it may reach. The
 * free pages are then filled in up to that cap, the pay page is appended and a preview bitmap is
 * drawn. Null is returned for an empty chapter, a chapter without a trailing pay page, or any
 * throwable.
 */
package com.tormelin.bookread.text;

import android.graphics.Paint;
import android.text.TextUtils;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.PayChapterPage;
import com.tormelin.bookread.text.textpanel.BaseTypesetter;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.text.textpanel.PageLayoutPool;
import com.tormelin.bookread.text.textpanel.TextDraw;

import java.util.ArrayList;
import java.util.List;

public class PageLayoutHelper {

    public static PageLayout layoutPage(ChapterItem chapterItem, String filePath, int layoutWidth,
                                        int fullHeight, int contentHeight,
                                        boolean vertical, float sideMargin, TextDraw textDraw, BaseTypesetter typesetter, Paint typePaint) {
        // The pool may have nothing free; a fresh layout is built then, otherwise the pooled one
        // is reset to the new sizes.
        PageLayout pageLayout = PageLayoutPool.getInstance().obtain();
        if (pageLayout == null) {
            pageLayout = new PageLayout(layoutWidth, fullHeight, contentHeight, vertical);
        } else {
            pageLayout.setup(layoutWidth, fullHeight, contentHeight, vertical);
        }

        try {
            // Rewinds the chapter to offset 0 so the split below starts at the chapter's first
            // character.
            chapterItem.seekTo(0, true);
            float initialTop = textDraw.layoutPage(pageLayout, chapterItem, filePath);
            pageLayout.setStartId(0);
            List<ChapterPage> pageList = new ArrayList<>();
            ChapterPage page;
            // Each createSafe call consumes the next page from chapterItem, so the loop ends only
            // when the chapter is exhausted and null comes back.
            do {
                page = ChapterPage.createSafe(chapterItem, typesetter, ReadSettings.getCurrent(), chapterItem.getFilePath(), "", 0, -1, textDraw.getContext());
                if (page != null) {
                    // Pages that are only whitespace are dropped, so they neither count toward
                    // size nor can be the last piece checked below.
                    if (!TextUtils.isEmpty(page.getBuffer().toString().trim())) {
                        pageList.add(page);
                    }
                }
            } while (page != null);
            int size = pageList.size();
            if (size == 0) return null;
            Logger.error("====================size=" + size);
            int last = size - 1;
            if (!(pageList.get(last) instanceof PayChapterPage)) {
                return null;
            }
            PayChapterPage lastPage = (PayChapterPage) pageList.get(last);
            // The pay page is laid out from the initial top before any free page, and its width
            // value, truncated to int (812.7 becomes 812), becomes the temporary content limit.
            pageLayout.layoutParagraph(lastPage, initialTop, typePaint);
            int limit = (int) lastPage.getWidthValue();
            pageLayout.setContentLimit(limit);

            for (int i = 0; i < last; ++i) {
                ChapterPage paragraph = pageList.get(i);
                initialTop = pageLayout.layoutParagraph(paragraph, initialTop, typePaint, true);
                pageLayout.addParagraph(paragraph);

                // The check comes after addParagraph, so the page that first reaches the limit is
                // still included before the loop stops.
                if (initialTop >= limit) {
                    break;
                }
            }
            pageLayout.addParagraph(lastPage);
            // The preview is rendered while the tighter pay-page limit is still in force; the next
            // line then restores the full content height on the returned layout.
            pageLayout.getPreviewBitmap();

            pageLayout.setContentLimit(contentHeight);
            return pageLayout;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
