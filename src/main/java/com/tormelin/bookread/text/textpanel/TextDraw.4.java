package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.util.UiUtils;
import java.io.IOException;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
	private static final int PAGE_CACHE_SIZE = 5;
	private static final int STATE_IDLE = 0;
	private static final int CURRENT_PAGE_SLOT = 3;
	private static final int DEFAULT_OFFSET = 0;
	private static final int TIP_INTERVAL = 5000;
	public static int pageSlotCount = 3;
	public static int preloadPageCount = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textSize;
	private int lineSpacing;
	private float scrollOffset = 0;
	private BookSource bookReader = null;
	private boolean reachedEnd;
	private float scrollOffset2 = 0;
	private int firstChapterIndex = -1;
	private int bottomGap = -1;
	private boolean needsRedraw = true;
	private Handler uiHandler = null;
	private int contentHeight = -1;
	private PageList<PageLayout> pageCache = new PageList<>(5);
	private BaseTypesetter bookInfo = null;
	private String bookFilePath;
	private boolean atFirstPage = false;
	private String chapterName2 = null;
	private PageFlipper pageLoader = new PageFlipper();
	private volatile boolean isLayouting = false;
	private boolean atChapterStart = false;
	private int charCount = 0;
	private boolean isFlinging2 = false;
	private int flipDirection = 0;

	private boolean flagC = false;
	private boolean flagE = false;

	private BookSource altReader = null;
	private boolean isEdgeReached = false;
	private boolean searchPanelShow = false;
	private PageTurner pageTurner;
	private volatile PageLayout currentPageLayout;
	private volatile PageLayout nextPageLayout;
	private boolean isDragging;
	private boolean hasPendingLoad;
	private boolean isPaused;
	private boolean allowEdgeTips = true;
	private String chapterName3;
	private String bookPath;
	private String chapterSubtitle;
	private ReadSettings settings;
	private int flingCount = 0;

	private Handler historyHandler = null;
	private boolean isBookmarkMarked;

	Handler uiHandler2;

	public class TouchLink {
		public boolean enabled = false;
		public float offset = 0.0f;
		public String label;

		public TouchLink(boolean enabled, float offset, String label) {
			this.enabled = enabled;
			this.offset = offset;
			this.label = label;
		}
	}

	public class PagePosition {
		public int pageIndex = 0;
		public float offset = 0;
	}

	// Lays out the page that follows the cached pages and appends it to the cache.
	private synchronized PageLayout obtainPage() {
		if (reachedEnd || pageCache == null)
			return null;
		PageLayout page = null;
		boolean newlyCreated = false;
		try {
			// Once the cache holds PAGE_CACHE_SIZE (5) pages, the head page is reused as the new
			// tail. Its height is added to scrollOffset2 and charCount so the visible content
			// stays at the same screen position after the head is dropped.
			if (pageCache.size() >= PAGE_CACHE_SIZE) {
				// Taken under the BaseTypesetter.class lock, the same lock that guards the reverse
				// append in layoutNextPages, so scrollOffset2 and the cache change together.
				synchronized (BaseTypesetter.class) {
					page = pageCache.poll();
					page.setChapterEnd(false);
					page.setBottomLimit(contentHeight);
					scrollOffset2 += page.getLastLineEnd(textSize);
					charCount += page.getLastLineEnd(textSize);
				}
			} else {
				page = acquirePage();
				newlyCreated = true;
			}

			page.clearContent();
			atFirstPage = true;
		} catch (Exception e) {
			// Only a page taken from acquirePage is released here; a page polled from the cache
			// was already detached, and on failure it is simply dropped.
			if (newlyCreated && page != null) {
				page.release();
			}
			Logger.error(e);
			return null;
		}

		float extraHeight = textSize;
		ChapterPage paragraph = null;
		boolean isFirstParagraph = true;
		int previousHighlightMode = 0;
		do {
			try {
				// A start offset of 0 means the reader is at the chapter start, so the chapter
				// header is laid out first and the page is marked selected. Other code reads the
				// selected flag to detect chapter boundaries.
				if (altReader.getStartOffset() == 0) {
					extraHeight = layoutPage(page, altReader, chapterSubtitle);
					page.selected = true;
				}

				// The first pass can reuse a paragraph; every later pass reads a new one from
				// altReader. The previous highlight mode is passed on so a highlight spanning
				// paragraphs stays continuous.
				if (!isFirstParagraph || paragraph == null) {
					paragraph = ChapterPage.createSafe(altReader, bookInfo,
							settings, altReader.getPath(), bookFilePath,
							previousHighlightMode, -1, getContext());
				}

				if (paragraph != null && paragraph.getLength() != 0) {
					previousHighlightMode = paragraph.getSelectMode();
				}

				// When no paragraph is returned, the source is exhausted. The partly filled page
				// is still returned without being added to the cache, and reachedEnd blocks any
				// further forward layout.
				if (paragraph == null) {
					reachedEnd = true;
					needsRedraw = true;
					hideLoading();
					return page;
				}

				if (chapterName2 != null)
					paragraph.setText(chapterName2);

				if (isFirstParagraph) {
					page.setFirstLayout(isFirstParagraph);
					isFirstParagraph = false;
				}
				extraHeight = page.layoutParagraph(paragraph, extraHeight, paint);
				page.addParagraph(paragraph);
			} catch (Exception e) {
				if (newlyCreated && page != null) {
					page.release();
				}
				Logger.error(e);
				return null;
			}
		} while (!(extraHeight >= contentHeight - 2));

		if (pageCache != null) {
			pageCache.add(page);
		}
		return page;
	}

	private void preloadPages2(final int count, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (isLayouting)
					return;

				isLayouting = true;

				for (int i = 0; i < count; i++) {
					layoutNextPages();
				}

				postInvalidate();

				isLayouting = false;

				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// Lays out the page that precedes the first cached page and puts it at the head of the cache.
	private synchronized void layoutNextPages() {
		if (isLoadCancelled() || pageCache == null || pageCache.head() == null)
			return;

		LinkedList<ChapterPage> buffer = new LinkedList<ChapterPage>();
		// The height starts at -lineSpacing because the topmost line needs no spacing above it.
		float extraHeight = -lineSpacing;
		float paragraphSpacing = ReadSettings.getInstance().getParagraphGap();
		float stopHeight = contentHeight;
		PageLayout page = null;
		boolean newlyCreated = false;
		ChapterPage cacheFirst, paragraph;
		long offset;
		int totalLength;
		try {
			// With a full cache, the tail page is recycled to become the new head. This is not
			// done when the tail ends a chapter or is selected; message 5 is sent instead and
			// layout stops.
			if (pageCache.size() < PAGE_CACHE_SIZE) {
				page = acquirePage();
				newlyCreated = true;
			} else {
				if (pageCache.last().isChapterEnd()) {
					if (pageCache.tail().selected && uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
					return;
				} else if (pageCache.tail().selected) {
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
					return;
				} else {
					// Dropping the tail removes the last page, so forward layout has to be allowed
					// again.
					reachedEnd = false;
				}
				page = pageCache.pollLast();
				page.clearContent();
				page.setBottomLimit(contentHeight);
			}

			cacheFirst = (ChapterPage) pageCache.head().getParagraphs()
					.getFirst();
			offset = cacheFirst.getEndOffset();
			totalLength = cacheFirst.getLineTotal();
			buffer.clear();
		} catch (Exception e) {
			if (newlyCreated && page != null) {
				page.release();
			}
			Logger.error(e);
			return;
		}

		// The leading paragraph of the current head page is copied to the front of the buffer.
		// This lets the new page end where that paragraph's visible part begins. Its height comes
		// from the measured value when ready, otherwise lines × (textSize + lineSpacing).
		if (totalLength != 0 || cacheFirst.isReady()) {
			if (cacheFirst.isReady())
				extraHeight += cacheFirst.getContentHeight();
			else
				extraHeight += (textSize + lineSpacing) * totalLength;

			ChapterPage copy = ChapterPage.copyOf(cacheFirst);
			if (copy != null && chapterName2 != null)
				copy.setText(chapterName2);
			buffer.addFirst(copy);
			copy.isLineStart(0);
		}
		int currentHighlightMode = 0;
		if (cacheFirst != null && cacheFirst.getLength() != 0) {
			currentHighlightMode = cacheFirst.getHighlightMode();
		}

		// layout main text content
		int lineIndex = 0;
		// Paragraphs are read backward from offset until adding one more line and a paragraph gap
		// would exceed stopHeight, the load is cancelled, or the book start (offset 0) is reached.
		while (textSize + lineSpacing + extraHeight + paragraphSpacing < stopHeight
				&& !isLoadCancelled() && offset != 0) {
			try {
				bookReader.seek(offset, true);

				// After the seek, flush is repeated until the reader's start offset is below the
				// target, so the paragraph read next ends before offset and does not repeat it.
				bookReader.flush();
				while (bookReader.getStartOffset() >= offset) {
					bookReader.flush();
				}

				if (bookReader.getStartOffset() == 0) {
					atFirstPage = true;
					page.setStartId(0);
				} else {
					page.setStartId(bookReader.getRemaining());
				}

				paragraph = ChapterPage.createSafe(bookReader, bookInfo,
						settings, bookReader.getPath(), bookFilePath,
						currentHighlightMode, offset, getContext());

				if (paragraph != null && paragraph.getLength() != 0)
					currentHighlightMode = paragraph.getHighlightMode();

				if (paragraph != null) {
					// Reaching the same start offset as the buffer's first paragraph means the
					// reader made no progress backward. The loop stops here to avoid an endless
					// loop.
					if (buffer.size() != 0 && paragraph.getStartOffset() == buffer
							.getFirst().getStartOffset()) {
						break;
					}

					int extraLength = 0;
					// Two adjacent separator paragraphs count as one, so only the first adds
					// height and length.
					if (buffer.size() != 0
							&& PageLayout.isSeparator(paragraph)
							&& PageLayout.isSeparator(buffer.getFirst())) {
						// skip two empty line that next to each other
						extraLength = 0;
					} else {
						extraLength = paragraph.getLength();
						totalLength += extraLength;
						if (extraLength != 0) {
							extraHeight += ((textSize + lineSpacing) * extraLength)
									+ paragraphSpacing;
						}
					}

					// insert text line into the head of buffer
					buffer.addFirst(paragraph);
					offset = paragraph.getEndOffset();
					if (chapterName2 != null)
						paragraph.setText(chapterName2);
					lineIndex = paragraph.getOffsetIn(textSize, bookReader.getPath());
					// getOffsetIn can report a line count different from getLength, for example
					// after wrapping. The difference is added to both the totals and the height so
					// the fit test stays accurate.
					if (lineIndex != 0) {
						totalLength += lineIndex - extraLength;
						extraHeight += (lineIndex - extraLength)
								* (textSize + lineSpacing);
					}
				}

				if (offset == 0) {
					atFirstPage = true;
					break;
				}
			} catch (Exception e) {
				if (newlyCreated && page != null) {
					page.release();
				}
				Logger.error(e);
				return;
			}
		}

		scrollOffset = textSize;
		float chapterHeight = 0.0f;
		// At the book start with space left, the chapter header is placed above the text if it
		// fits. Otherwise the page bottom is cut just above the last full line, and no header is
		// drawn.
		if (offset == 0 && extraHeight < stopHeight && hasContent()) {
			chapterHeight = computeChapterHeight(bookReader)
					+ ReadHeaderPainter.getInstance().getChapterNameHeight();

			if (chapterHeight <= stopHeight - extraHeight) {
				scrollOffset = layoutPage(page, bookReader, bookPath);
			} else {
				stopHeight = extraHeight - 1;
				page.setBottomLimit((int) extraHeight + 1
						- (textSize + lineSpacing));
				chapterHeight = 0.0f;
			}
		}

		// remove last lines that cannot fit into current page
		if (extraHeight >= stopHeight) {
			atFirstPage = false;
			if (!buffer.isEmpty()) {
				paragraph = buffer.getFirst();
				if (paragraph != null) {
					if (paragraph.isLoaded()) {
						if (totalLength - lineIndex > 0) {
							buffer.removeFirst();

							paragraph = buffer.getFirst();
							offset = paragraph.getEndOffset();
							paragraph.isLineStart(0);
						} else {
							page.setBottomLimit((int) stopHeight);
						}
					} else {
						final float overflowHeight = extraHeight
								- stopHeight;
						if (overflowHeight % (textSize + lineSpacing) == 0) {
							buffer.getFirst().isLineStart(
									(int) (overflowHeight / (textSize + lineSpacing)));
						} else {
							buffer.getFirst()
									.isLineStart(
											(int) (overflowHeight / (textSize + lineSpacing)) + 1);
						}
					}
				}
			}
		}
		if (textSize + lineSpacing + extraHeight < stopHeight) {
			if (!buffer.isEmpty()) {
				page.setBottomLimit((int) extraHeight + 1
						+ (int) chapterHeight);
			}
		}

		// layout the prepared Text and add into the head of page cache
		boolean isFirstParagraph = true;
		while (buffer.size() != 0) {
			if (isFirstParagraph) {
				page.setFirstLayout(isFirstParagraph);
				isFirstParagraph = false;
			}

			scrollOffset = page.layoutParagraphReverse(buffer.getFirst(),
					scrollOffset, paint, true);
			page.addParagraph(buffer.getFirst());
			buffer.remove();
		}
		// The page is inserted at the head under the same lock as obtainPage. scrollOffset2 is
		// lowered by its height so the view does not jump when content is added above.
		synchronized (BaseTypesetter.class) {
			if (pageCache == null)
				return;

			int len = page.getParagraphs().size();

			// A copied empty leading paragraph does not count. A page left with nothing at offset
			// 0 is released instead of cached.
			if (cacheFirst.isEmpty())
				len--;
			if (len <= 0 && offset == 0) {
				atFirstPage = true;
				page.release();
				return;
			} else {
				pageCache.addFirst(page);
				scrollOffset2 -= page.getLastLineEnd(textSize);
				charCount -= page.getLastLineEnd(textSize);
			}
		}

		// If the book start was reached with room to spare on the page, message 1 is sent on
		// uiHandler2 and isLayouting is cleared at once.
		if ((extraHeight + (textSize + lineSpacing) + paragraphSpacing < stopHeight)) {
			if (offset == 0) {
				atFirstPage = true;
				isLayouting = false;
				uiHandler2.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Pages come from the shared pool when possible and are set up with the current geometry; a
	 * new page is built only when the pool is empty.
	 */
	private PageLayout acquirePage() {
		PageLayout page = PageLayoutPool.getInstance().obtain();
		if (page == null) {
			page = new PageLayout(firstChapterIndex, this.getPageHeight(),
					contentHeight, isBookmarkMarked);
		} else {
			page.setup(firstChapterIndex, this.getPageHeight(), contentHeight,
					isBookmarkMarked);
		}

		return page;
	}

	private void releasePage(PageLayout page) {
		PageLayoutPool.getInstance().recycle(page);
	}

	public boolean requestNextPage() {
		if (pageCache == null) {
			return false;
		}

		// Any page request restarts a one-second delayed message 0 on historyHandler, so it fires
		// only after requests stop.
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		boolean isPageListEmpty = false;
		// Index CURRENT_PAGE_SLOT (3) in the cache is checked as the next page. If it is empty,
		// the request is treated as handled without flipping.
		PageLayout nextPage = pageCache.peek(3);
		if (nextPage == null || nextPage.getParagraphs() == null
				|| nextPage.getParagraphs().size() <= 0) {
			isPageListEmpty = true;
		}
		if (isPageListEmpty) {
			hasPendingLoad = false;
			isDragging = false;
			hideLoading();
			return true;
		}

		if (reachedEnd && flipDirection == 0
				&& isPageListEmpty) {
			hasPendingLoad = false;
			isDragging = false;
			hideLoading();
			return false;
		}

		if (isFlinging2 || isLayouting || flagC) {
			return false;
		}

		pageLoader.startFlip(1);
		return true;
	}

	public boolean isAtPageEnd() {
		if (pageCache == null) {
			return false;
		}

		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		switch (settings.getPageMode()) {
			case 0:
				if (pageCache.size() == 0) {
					hideLoading();
					return false;
				}
				pageLoader.startFlip(1);
				break;
			case 1:
				boolean isPageListEmpty = false;
				PageLayout nextPage = pageCache.peek(3);
				if (nextPage == null || nextPage.getParagraphs() == null
						|| nextPage.getParagraphs().size() <= 0) {
					isPageListEmpty = true;
				}
				// At slot 3, an empty page, flagE, or a chapter-boundary page stops the flip. A
				// boundary page or flagE reports an error and returns true; a plain empty page
				// returns false.
				if (isPageListEmpty || flagE || nextPage.selected) {
					hasPendingLoad = false;
					isDragging = false;
					if (!flagE && (nextPage == null || !nextPage.selected)) {
						hideLoading();
						flagE = false;
						return false;
					} else {
						notifyPageError();
						flagE = false;
						return true;
					}
				}

				if (reachedEnd && flipDirection == 0
						&& isPageListEmpty) {
					hasPendingLoad = false;
					isDragging = false;
					hideLoading();
					return false;
				}

				// When slot 4 is empty, the end is close. Message 11 is sent after 300ms only if
				// UiUtils.matchesPair allows it; otherwise the call returns true without flipping.
				PageLayout beforenextPage = pageCache.peek(4);
				boolean isBeforeNearlyEnd = false;
				if (beforenextPage == null
						|| beforenextPage.getParagraphs() == null
						|| beforenextPage.getParagraphs().size() <= 0) {
					isBeforeNearlyEnd = true;
				}
				if (isBeforeNearlyEnd) {
					if (!UiUtils.matchesPair(999999, 2000)) {
						return true;
					}

					if (uiHandler != null) {
						uiHandler.sendEmptyMessageDelayed(11, 300);
					}
				}

				if (isFlinging2 || isLayouting || flagC) {
					return false;
				}

				pageLoader.startFlip(1);
				break;

			default:
				break;
		}

		return true;
	}

	public void requestPreload() {
		if (pageCache == null) {
			return;
		}

		pageLoader.startFlip(1);
	}

	public boolean requestPreviousPage() throws IOException {
		if (pageCache == null) {
			return false;
		}

		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}

		if (settings.getPageMode() == 1) {
			boolean isPageListEmpty = false;
			PageLayout prePage = pageCache.peek(1);
			if (prePage == null || prePage.getParagraphs() == null
					|| prePage.getParagraphs().size() <= 0) {
				isPageListEmpty = true;
			}

			boolean isBeforePrePageFirst = false;
			PageLayout beforePrePage = pageCache.peek(2);
			// A selected page at slot 2 marks a chapter start, so going back is refused with
			// message 5.
			if (beforePrePage != null && beforePrePage.selected) {
				isBeforePrePageFirst = true;
			}

			if (isPageListEmpty || isBeforePrePageFirst) {
				hasPendingLoad = false;
				isDragging = false;
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
				}
				return false;
			}

			PageLayout curPage = pageCache.peek(3);
			if (curPage != null && curPage.selected) {
				clearPendingPages();
			}

			if (isLoadCancelled() && flipDirection == 0
					&& isPageListEmpty) {
				hasPendingLoad = false;
				isDragging = false;
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
				}
				return false;
			}

			if (isFlinging2 || isLayouting || flagC) {
				return false;
			}
		} else if (pageCache.size() == 0) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(5);
			}
			return false;
		}

		pageLoader.startFlip(-1);
		return true;
	}

	public boolean moveOffset(float delta) {
		if (!needsRedraw && !isLayouting)
			return true;

		if (handleEdgeScroll(delta, true))
			return false;

		scrollOffset2 -= delta;
		postInvalidate();

		return true;
	}

	// Scrolls the content by the given distance and preloads pages near either end of the cache.
	public boolean scrollContent(float distance) {
		if (!needsRedraw && !isLayouting)
			return true;

		if (handleEdgeScroll(distance, true))
			return false;

		if (searchPanelShow) {
			Message message = new Message();
			message.what = 100014;
			if (uiHandler != null) {
				uiHandler.sendMessage(message);
			}
		}

		if (distance > 0.0f) {
			// Forward scrolling stops once scrollOffset2 has passed the top of the second-to-last
			// cached page after the chapter start was reached.
			if (atChapterStart && (int) scrollOffset2 <= -getPageOffset(pageCache.size() - 2)) {
				return true;
			}
			if (distance > 4.0f && isLoadCancelled() && uiHandler != null) {
				uiHandler.sendEmptyMessage(-5);
			}
			if (isAtLastPage()) {
				if (distance > 4.0f || ReadSettings.getInstance().getTipMode() == 0) {
					hideLoading();
					uiHandler2.sendEmptyMessage(1);
				}
				return false;
			}
			// flingCount is clamped to ±2 and tracks sustained scrolling in one direction.
			// Preloading happens only from the second step on, or at once for large jumps (over
			// 30px, or 50px past the trigger point).
			flingCount++;
			if (flingCount > 2 || distance > 30.0f
					|| scrollOffset2 + getPageOffset(pageCache.size() - 3) < -50.0f) {
				flingCount = 2;
			}
			scrollOffset2 -= distance;
			if (reachedEnd) {
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			if ((int) scrollOffset2 <= -getPageOffset(pageCache.size() - 3)
					&& flingCount > 1 && !isLayouting) {
				preloadPages(preloadPageCount, null);
			}
			// At the last cached page, scrolling snaps to that page's top and the current scroll
			// ends.
			if (getCurPageIndex() == pageCache.size() - 1) {
				scrollOffset2 = -getPageOffset(pageCache.size() - 1);
				isFlinging2 = false;
				atChapterStart = true;
				endScroll();
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			uiHandler2.sendEmptyMessage(0);
			return true;
		}

		if (distance < 0.0f) {
			atChapterStart = false;
			if (distance < -4.0f && reachedEnd && uiHandler != null) {
				uiHandler.sendEmptyMessage(-1);
			}
			if (scrollOffset2 >= -pageCache.head().getContentTop() && isLoadCancelled()) {
				scrollOffset2 = -pageCache.head().getContentTop();
				isFlinging2 = false;
				endScroll();
				uiHandler2.sendEmptyMessage(0);
				return true;
			}
			flingCount--;
			if (flingCount < -2 || distance < -30.0f || scrollOffset2 + getPageOffset(2) > 50.0f) {
				flingCount = -2;
			}
			scrollOffset2 -= distance;
			if (scrollOffset2 >= -getPageOffset(2) && flingCount < -1 && !isLayouting) {
				if (isLoadCancelled()) {
					uiHandler2.sendEmptyMessage(0);
					return true;
				}
				preloadPages2(preloadPageCount, null);
			} else if (scrollOffset2 >= -getPageOffset(1)) {
				if (isLoadCancelled()) {
					uiHandler2.sendEmptyMessage(0);
					return true;
				}
				return true;
			}
			uiHandler2.sendEmptyMessage(0);
			return true;
		}

		return true;
	}

	/**
	 * Returns the summed heights of pages 0..pageIndex-1. Indexes past the cache size add nothing,
	 * and a negative index returns 0.
	 */
	private final float getPageOffset(int pageIndex) {
		float offset = 0;
		if (pageCache != null) {
			for (int i = 0; i < pageIndex; i++) {
				if (i < pageCache.size())
					offset += pageCache.get(i).getLastLineEnd(textSize);
			}
		}
		return offset;
	}

	protected final PagePosition locatePage(float curScrollOffset) {
		float yPos = scrollOffset2;
		if (scrollOffset2 <= 0) {
			yPos = yPos - curScrollOffset + getPaddingTop();
		} else {
			yPos = yPos + curScrollOffset - getPaddingTop();
		}
		return locatePageAtOffset(yPos, false);
	}

	private final PagePosition locatePageAtOffset(final float yOffset,
			boolean allowPrecise) {
		final PagePosition pos = new PagePosition();
		if (pageCache == null) {
			return pos;
		}

		int i = 0;
		float totalPageHeight = 0;
		// scrollOffset2 is negative as content moves up. The page found is the first whose
		// cumulative bottom lies below -yOffset, and offset is the distance into that page, for
		// example yOffset -1500 with page 0 at 1000 gives page 1, offset 500.
		for (; i < pageCache.size() && pageCache.get(i) != null; i++) {
			if (yOffset > -(totalPageHeight + pageCache.get(i)
					.getLastLineEnd(textSize))) {
				break;
			}
			totalPageHeight += pageCache.get(i).getLastLineEnd(textSize);
		}

		// In precise mode, an offset past every page falls back to the last page at offset 0.
		// Otherwise pageIndex may equal the size, and callers treat that as past the end.
		if (allowPrecise && i == pageCache.size()) {
			// do not find page index, should be error
			i--;
			pos.pageIndex = i;
			pos.offset = 0;
			Logger.debug("can not find page, yOffset=" + yOffset);
		} else {

			pos.pageIndex = i;
			pos.offset = (yOffset + totalPageHeight) * -1;

			// Offsets whose fractional part is above 0.99 are pushed past the integer, so a
			// following int cast does not land one pixel short.
			if ((pos.offset - (int) pos.offset) + 0.01f > 1.0)
				pos.offset += 0.01f;
		}

		return pos;
	}

	private boolean handleEdgeScroll(float distanceY, boolean skipMark) {
		// In page mode 1, edge handling is skipped entirely and only the flip methods check the
		// bounds.
		if (pageCache != null && settings.getPageMode() == 1)
			return false;

		if (pageCache == null || pageCache.size() == 0) {
			if (distanceY < -4.0f) {// 用户向下滑屏
				endScroll();
				if (allowEdgeTips && skipMark) {
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(5);
					}
				}
			}

			if (distanceY > 4.0f) {// 用户向上滑屏
				endScroll();
				if (allowEdgeTips && skipMark) {
					hideLoading();
				}
			}

			return true;
		}

		// Scrolling back past the first text line pins the view to the head page's content top.
		if ((distanceY < 0.0f) && isLoadCancelled()
				&& scrollOffset2 >= -pageCache.head().getContentTop()) {
			// is first text line
			scrollOffset2 = -pageCache.head().getContentTop();
			isFlinging2 = false;
			endScroll();

			if (distanceY < -4.0f && allowEdgeTips && skipMark) {
				if (uiHandler != null && UiUtils.matchesPair(-15794171, 5000)) {
					uiHandler.sendEmptyMessage(5);
				}
			}
			return true;
		}

		if (distanceY > 0.0f) {
			if (isAtLastPage()) {
				if (distanceY > 4.0f
						|| ReadSettings.getInstance().getTipMode() == 0) {
					endScroll();
					if (allowEdgeTips && skipMark && uiHandler != null
							&& UiUtils.matchesPair(-15794175, 5000)) {
						if (settings.getPageMode() == 0) {
							uiHandler.sendEmptyMessage(112);
						} else {
							uiHandler.sendEmptyMessage(11);
						}
					}
					uiHandler2.sendEmptyMessage(1);
				}
				return true;
			}
		}

		return false;
	}

	public final boolean isAtLastPage() {
		if (settings.getPageMode() != 1
				&& (pageCache == null || pageCache.size() == 0)) {
			return true;
		}

		// bottomGap shifts the probe to the bottom of the screen. The NullPointerException catch
		// falls back to reachedEnd when a page is removed concurrently.
		PagePosition pos = locatePageAtOffset(scrollOffset2 - bottomGap, false);
		try {
			if (reachedEnd) {
				if (pos.pageIndex >= pageCache.size()) {
					return true;
				}

				if (pos.pageIndex == pageCache.size() - 1) {
					if (pageCache.get(pageCache.size() - 1).getParagraphs()
							.size() == 0) {
						return true;
					}
				}
			}

			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return reachedEnd;
		}
	}

	public final boolean isLastPageLoaded() {
		if (settings.getPageMode() != 1
				&& (pageCache == null || pageCache.size() == 0)) {
			return true;
		}

		PagePosition pos = locatePageAtOffset(scrollOffset2 - bottomGap, false);

		boolean flag = (reachedEnd && (pos.pageIndex >= pageCache.size() || ((pos.pageIndex == pageCache
				.size() - 1) && pageCache.get(
				pageCache.size() - 1).getParagraphs().size() == 0)));
		PageLayout pageLayout = pageCache.peek(3);
		if ((pageLayout == null || pageLayout.getParagraphs() == null || pageLayout
				.getParagraphs().size() <= 0) || flagE || pageLayout.selected) {
			flag = true;
		}
		pageLayout = pageCache.peek(4);
		if (pageLayout == null || pageLayout.selected) {
			flag = true;
		}

		return flag;
	}

	public long getReadLocation() {
		if (pageCache == null || pageCache.size() == 0) {
			return 0;
		}

		PagePosition pos = locatePageAtOffset(scrollOffset2, true);
		int pageIndex = pos.pageIndex;
		if (pageCache.get(pageIndex) != null) {
			// An empty page at the read position reports the end offset of the previous page's
			// last paragraph. It returns 0 when there is no previous page.
			if (pageCache.get(pageIndex).getParagraphs().size() == 0) {
				Object last;
				try {
					last = pageCache.get(pageIndex - 1).getParagraphs().getLast();
				} catch (Exception e) {
					return 0;
				}
				if (last == null) {
					return 0;
				}
				return ((ChapterPage) pageCache.get(pageIndex - 1).getParagraphs()
						.getLast()).getEndOffset();
			} else {
				PageLayout.LinePosition linePos = pageCache.get(pageIndex)
						.getPosition(pos.offset,
								settings.getParagraphGap(),
								textSize + lineSpacing);
				return pageCache.get(pageIndex).getLineStartId(linePos.index);
			}
		}

		return 0;
	}

}
