package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.listen.TextPager;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PageLayoutHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterInfoProvider;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.DropCapParagraph;
import com.tormelin.bookread.util.UiUtils;
import java.io.IOException;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
	private static final boolean DEBUG_DRAW = false;
	private static final int PAGE_CACHE_SIZE = 5;
	private static final int RELOAD_DELAY = 5000;
	public static int loadPageCount = 3;
	public static int defaultLoadMode = 1;
	private int textSize;
	private int lineSpacing;
	private int marginLeft;
	private boolean reachedEnd;
	private String bookTitle;
	private boolean isTouching;
	private boolean isLongPressed;
	private boolean isMenuVisible;
	private boolean layoutFinished;
	private String bookPath;
	private Paint paint = new Paint(1);
	private int currentPageIndex = 0;
	private float currentY = 0.0F;
	private BookSource bookReader = null;
	private float scrollOffset2 = 0.0F;
	private int firstChapterIndex = -1;
	private int bottomGap = -1;
	private boolean needsRedraw = true;
	private Handler uiHandler = null;
	private Handler callbackHandler = null;
	private int contentHeight = -1;
	private PageCache<PageLayout> pageCache = new PageCache<>(5);
	private BaseTypesetter bookInfo = null;
	private boolean atFirstPage = false;
	private String keywords = null;
	private volatile boolean isLayouting = false;
	private boolean isLoading = false;
	private Context context = null;
	private int flipDirection = 0;
	private boolean isSeekPanelShow = false;
	private boolean pageTurning = false;
	private PointF touchPoint = new PointF();
	private long lastLayoutTime = 0L;
	private boolean isBookmarkMarked;
	private float cachedTitleHeight;
	Handler uiHandler2;
	private ReadSettings settings;
	private String bookName;
	private String authorName;
	private int chapterIndex;
	private String chapterName;
	private String bookFilePath;
	private InfoBarPainter infoBarPainter;

	public class TouchLink {
		public boolean enabled = false;
		public float offset = 0.0F;
		public String label;

		public TouchLink(boolean pEnabled, float pOffset, String pLabel) {
			enabled = pEnabled;
			offset = pOffset;
			label = pLabel;
		}
	}

	public class PagePosition {
		public int pageIndex = 0;
		public float offset = 0.0F;
	}

	/**
	 * Collects up to 256 characters of text, starting at the current reading
	 * position or right after the text the pager already holds.
	 */
	public boolean fillText(TextPager pager) {
		if (pager != null && pageCache != null && (settings.getPageMode() == 1 || pageCache.size() != 0)) {
			long firstCursor;
			int pageIndex;
			int pageOffset;
			// With an empty pager, reading starts at the visible position: in scroll mode (0), one
			// pixel above the scroll offset; in page mode, the first line of the centre slot 2.
			// Otherwise it resumes where the previously collected text ended, and the pager is
			// cleared.
			if (!pager.hasPages()) {
				if (settings.getPageMode() == 0) {
					PagePosition position = locatePageAtOffset(scrollOffset2 - 1.0F, true);
					pageIndex = position.pageIndex;
					PageLayout.LinePosition line = pageCache.get(pageIndex).locateLine(position.offset,
							settings.getPageWidth(), (float) (textSize + lineSpacing));
					ChapterPage sub = (ChapterPage) pageCache.get(pageIndex).getLines().get(line.index);
					firstCursor = sub.isChapterTitle() ? -2L : sub.getCursor();
					pageOffset = sub.getLineStart(line.offset);
				} else {
					ChapterPage sub = (ChapterPage) pageCache.getSlot(2).getLines().get(0);
					firstCursor = sub.isChapterTitle() ? -2L : sub.getCursor();
					pageOffset = ((ChapterPage) pageCache.getSlot(2).getLines().get(0)).getFirstOffset();
					pageIndex = 0;
				}
			} else {
				firstCursor = pager.getLastCursor();
				pageOffset = pager.getLastOffset();
				pager.clear();
				pageIndex = 0;
			}
			int stopPageIndex;
			// Scroll mode walks every cached page. Page mode walks slots 2 to 4: the current page
			// and the two after it.
			if (settings.getPageMode() == 0) {
				stopPageIndex = pageCache.size();
			} else {
				stopPageIndex = 5;
				pageIndex = 2;
			}
			long lastPageCursor = 0L;
			boolean isFull = false;
			int lastPageEndLine = 0;
			int charCount = 0;
			// Returns whether any text was appended. The outer condition requires page mode 1 or a
			// non-empty cache, so pageCache.get is never called on an empty cache in scroll mode.
			for (int pI = pageIndex; !isFull && pI < stopPageIndex; pI++) {
				PageLayout curPage;
				if (settings.getPageMode() == 0) {
					curPage = pageCache.get(pI);
				} else {
					curPage = pageCache.getSlot(pI);
					// It stops at a slot that is empty, not yet laid out, or marked pendingFill,
					// so text is never taken from a page still being built.
					if (curPage == null || !curPage.isLayoutFinished()) {
						break;
					}
					if (pI > pageIndex) {
						PageLayout nextPage = pageCache.getSlot(pI);
						if (nextPage != null && nextPage.pendingFill) {
							break;
						}
					}
				}
				int pageSize = curPage.getLines().size();
				for (int j = 0; !isFull && j < pageSize; j++) {
					ChapterPage sub = (ChapterPage) curPage.getLines().get(j);
					if (sub.getImageInfo().index < 0) {
						// skip the first line when it continues the paragraph of the previous page
						int skipLines;
						// In page mode 1 with first-line indent, a paragraph split across pages
						// repeats its last line at the top of the next page. The repeat is skipped
						// only when it continues the last paragraph of the previous page: same
						// cursor, and the previous page ended one line before this first line, or
						// had no end line (-1).
						if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && pI != pageIndex && j == 0
								&& lastPageCursor == sub.getCursor()
								&& (lastPageEndLine - 1 == sub.getFirstLine() || lastPageEndLine == -1)) {
							skipLines = 1;
						} else {
							skipLines = 0;
						}
						if ((sub.isChapterTitle() ? -2L : sub.getCursor()) >= firstCursor
								&& sub.getText().indexOf("\u001e") == -1
								&& sub.getLineCount() - sub.getFirstLine() > skipLines) {
							// The cursor and end line of a page's last line are recorded so the
							// next page can detect that it continues the same paragraph.
							if (j == pageSize - 1) {
								lastPageCursor = sub.getCursor();
								lastPageEndLine = sub.getEndLine();
							}
							int first;
							// An offset of -1 means take the line from its own first visible line.
							// Any other value is a position carried over from the pager or from
							// the scroll location. It applies only to the first line that gets
							// copied, because every branch below resets it.
							if (pageOffset == -1) {
								first = sub.getLineStart(sub.getFirstLine() + skipLines);
							} else {
								first = pageOffset;
							}
							// The start offset is already past this line's last visible line. The
							// offset is carried forward to the next entry instead of copying
							// anything.
							if (sub.getEndLine() != -1 && first >= sub.getLineStart(sub.getEndLine())) {
								pageOffset = first;
							} else {
								int last;
								// This caps the collected text at 256 characters. For example,
								// with charCount 200, first 10 and 100 characters left in the
								// line, last becomes 10 + 56 = 66 and isFull stops both loops.
								if (sub.countCharsFrom(first) + charCount > 256) {
									last = first + 256 - charCount;
									// keep the last character whole
									int boundary = sub.getCharBounds(last)[0];
									if (boundary > first) {
										last = boundary;
									}
									pageOffset = -1;
									isFull = true;
								} else {
									int endLine = sub.getEndLine();
									pageOffset = -1;
									if (endLine == -1) {
										last = sub.getText().length();
									} else {
										last = sub.getLineStart(sub.getEndLine());
									}
								}
								charCount += last - first;
								if (first < last) {
									// Out-of-range bounds fall back to the whole text minus its
									// final character, so substring cannot throw.
									if (first < 0 || last > sub.getText().length()) {
										last = sub.getText().length() - 1;
										first = 0;
									}
									pager.append(sub.isChapterTitle() ? -2L : sub.getCursor(),
											sub.getText().substring(first, last), first, last);
								}
							}
						}
					}
				}
			}
			return pager.hasPages();
		}
		return false;
	}

	public void loadPosition(long cursor, int offset, boolean updateOffset1, boolean updateOffset) {
		if (bookReader != null && !isLayouting) {
			try {
				// Position (0, 0) always seeks with the flag set, whatever updateOffset1 says.
				// With updateOffset it also keeps the start line at 0 instead of asking the reader
				// for a line offset.
				if (cursor == 0L && offset == 0) {
					bookReader.seek(cursor, true);
				} else {
					bookReader.seek(cursor, updateOffset1);
				}
				// Cached pages are dropped before the view state is reset, so the next layout
				// starts from the new seek position.
				releasePages();
				// Clears any flip that is in progress by resetting the scroll to the origin.
				if (flipDirection != 0) {
					scrollTo(0, 0);
					flipDirection = 0;
				}
				currentPageIndex = offset;
				if (updateOffset) {
					if (cursor == 0L && offset == 0) {
						currentPageIndex = 0;
					} else {
						currentPageIndex = ((CharsetUtils) bookReader).getLineOffset(bookReader.getChapterIndex(),
								cursor);
					}
				}
				reachedEnd = false;
				scrollOffset2 = 0.0F;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public boolean hasPageBreak() {
		if (bookReader != null && !isLayouting) {
			try {
				if (pageCache == null && bookReader.getSize() > 4L) {
					settings.getPageMode();
					return false;
				}
				return true;
			} catch (IOException e) {
				Logger.error(e);
				return false;
			}
		}
		return false;
	}

	public void updateTextSize() {
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Text size in pixels is (level + 12) scaled sp, rounded. For example, level 4 at
		// scaledDensity 2.0 gives 16 * 2 + 0.5 = 32.5, so 32.
		textSize = Float.valueOf((settings.getTextSizeLevel() + 12) * scaledDensity + 0.5F).intValue();
		paint.setTextSize(textSize);
	}

	public void setKeywords(String key) {
		this.keywords = key;
		if (settings.getPageMode() == 0) {
			for (int i = 0; i < pageCache.size(); i++) {
				if (pageCache.get(i) != null) {
					pageCache.get(i).setKeywords(key);
				}
			}
		} else {
			for (int i = 0; i <= 4; i++) {
				PageLayout pl = pageCache.getSlot(i);
				if (pl != null) {
					pl.setKeywords(key);
				}
			}
		}
	}

	public void clearKeywords() {
		if (keywords != null) {
			keywords = null;
			if (settings.getPageMode() == 0) {
				for (int i = 0; i < pageCache.size(); i++) {
					if (pageCache.get(i) != null) {
						pageCache.get(i).clearKeywords();
					}
				}
			} else {
				for (int i = 0; i <= 4; i++) {
					PageLayout pl = pageCache.getSlot(i);
					if (pl != null) {
						pl.clearKeywords();
					}
				}
			}
		}
	}

	public synchronized void refreshPages2() {
		if (pageCache != null) {
			if (settings.getPageMode() == 0) {
				for (int i = 0; i < pageCache.size(); i++) {
					boolean b = pageCache.get(i).isChapterEnd();
					// The chapter-end flag is saved before reflow and restored after, so the
					// reflow cannot drop it.
					pageCache.get(i).clearBitmap();
					pageCache.get(i).reflow();
					pageCache.get(i).setPaint(paint);
					pageCache.get(i).setChapterEnd(b);
				}
			} else {
				for (int i = 0; i <= 4; i++) {
					PageLayout pl = pageCache.getSlot(i);
					if (pl != null) {
						boolean b = pl.isChapterEnd();
						pl.clearBitmap();
						pl.reflow();
						pl.setPaint(paint);
						pl.setChapterEnd(b);
					}
				}
			}
			invalidate();
		}
	}

	/**
	 * In scroll mode only the current page and its ring neighbours are reflowed. Index 0 wraps to
	 * the last page and the last page wraps to 0. Page mode refreshes all five slots.
	 */
	public void refreshNeighborPages() {
		if (settings.getPageMode() == 1) {
			refreshPages2();
			return;
		}
		int index = getCurPageIndex();
		int prev = index - 1;
		if (prev < 0) {
			prev = pageCache.size() - 1;
		}
		int next = index + 1;
		if (next > pageCache.size() - 1) {
			next = 0;
		}
		if (pageCache.get(index) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(index).clearBitmap();
			if (pageCache.get(index).reflow()) {
				layoutPage(pageCache.get(index), bookReader, bookPath);
			}
			pageCache.get(index).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
		if (pageCache.get(prev) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(prev).clearBitmap();
			if (pageCache.get(prev).reflow()) {
				layoutPage(pageCache.get(prev), bookReader, bookPath);
			}
			pageCache.get(prev).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
		if (pageCache.get(next) != null) {
			boolean b = pageCache.get(index).isChapterEnd();
			pageCache.get(next).clearBitmap();
			if (pageCache.get(next).reflow()) {
				layoutPage(pageCache.get(next), bookReader, bookPath);
			}
			pageCache.get(next).setPaint(paint);
			pageCache.get(index).setChapterEnd(b);
		}
	}

	public void layoutSafely() {
		try {
			layoutPages();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Lays out up to three pages from the current reading position.
	 */
	public void layoutPages() {
		layoutFinished = false;
		lastLayoutTime = System.currentTimeMillis();
		infoBarPainter.cancelLongPress();
		isSeekPanelShow = false;
		try {
			// Any failure while reading the chapter state ends layout at once and marks it
			// finished, so waiters are released.
			atFirstPage = ((CharsetUtils) bookReader).isFirstChapter() && currentPageIndex == 0;
		} catch (Exception e) {
			layoutFinished = true;
			return;
		}
		// A layout already running is not restarted. Listeners are still notified so that they do
		// not wait forever.
		if (isLayouting) {
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(0);
			}
			return;
		}
		isLayouting = true;
		loadNotes(chapterIndex, chapterName);
		LinkedList<ChapterPage> pList = new LinkedList<>();
		settings.getPageMode();
		refreshLayout();
		long startTime = bookReader.getPosition();
		// Chapters with a custom page produce a single page, placed at the end of the cache or in
		// slot 2, and marked as the chapter end. No text pages are built for them.
		if (bookReader instanceof ChapterItem && ((ChapterItem) bookReader).hasCustomPage()) {
			PageLayout page = PageLayoutHelper.buildPage((ChapterItem) bookReader, bookPath, firstChapterIndex,
					getPageHeight(), contentHeight, isBookmarkMarked, textSize, this, bookInfo, paint);
			if (page != null) {
				if (settings.getPageMode() == 0) {
					pageCache.add(page);
				} else {
					pageCache.setSlot(page, 2);
				}
				reachedEnd = true;
				needsRedraw = true;
				page.setChapterEnd(true);
				uiHandler2.sendEmptyMessage(0);
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
				isLayouting = false;
				layoutFinished = true;
				return;
			}
		}
		// Building a custom page may move the reader, so it seeks back to where layout began.
		if (bookReader.getPosition() != startTime) {
			try {
				bookReader.seek(startTime, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		int pageCount = 0;
		int startFlagIdx = 0;
		int startOffset = 0;
		// Builds three pages. After the first one is done, loading is cleared and the view is
		// redrawn, so the current page appears before its neighbours.
		while (pageCount < 3) {
			if (pageCount == 1) {
				isLoading = false;
				postInvalidate();
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
			}
			currentY = textSize;
			PageLayout currentPageLayout;
			try {
				currentPageLayout = acquirePage();
			} catch (Throwable e) {
				System.gc();
				if (callbackHandler != null) {
					callbackHandler.sendEmptyMessage(0);
				}
				uiHandler2.sendEmptyMessage(0);
				isLayouting = false;
				layoutFinished = true;
				onPaddingChanged();
				Logger.error(e);
				return;
			}
			try {
				// Only the opening of chapter 0 gets a title block. currentY then starts below the
				// title instead of one text line down.
				if (bookReader.getChapterIndex() == 0L && currentPageIndex <= 1) {
					currentY = layoutPage(currentPageLayout, bookReader, bookPath);
					currentPageLayout.setStartCursor(0L);
				} else {
					currentPageLayout.setStartCursor(bookReader.getPosition());
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			int iIndex = startFlagIdx;
			while (true) {
				// pList is a buffer of paragraphs. New ones are read from the book only when every
				// buffered paragraph has been placed. A paragraph that overflows stays at
				// startFlagIdx and is continued on the next page.
				if (iIndex >= pList.size()) {
					ChapterPage currentPage;
					try {
						currentPage = ChapterPage.createSafe(bookReader, bookInfo, settings,
								bookReader.getChapterName(), bookFilePath, startOffset, -1L, getContext());
						if (currentPage != null && currentPage.getLineCount() != 0) {
							startOffset = currentPage.getNextOffset();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callbackHandler != null) {
							callbackHandler.sendEmptyMessage(0);
						}
						uiHandler2.sendEmptyMessage(0);
						isLayouting = false;
						layoutFinished = true;
						onPaddingChanged();
						return;
					}
					// A null paragraph means the chapter has no more text. The partly filled page
					// is still stored if it has lines. An empty page with an empty cache retries
					// once with the book title. Every path here releases isLayouting and
					// layoutFinished.
					if (currentPage == null) {
						// end of the chapter
						reachedEnd = true;
						needsRedraw = true;
						currentPageLayout.setChapterEnd(true);
						if (pageCache == null) {
							if (callbackHandler != null) {
								callbackHandler.sendEmptyMessage(0);
							}
							uiHandler2.sendEmptyMessage(0);
							isLayouting = false;
							layoutFinished = true;
							onPaddingChanged();
							return;
						}
						if (currentPageLayout.getLines().size() > 0) {
							if (settings.getPageMode() == 0) {
								pageCache.add(currentPageLayout);
							} else {
								pageCache.setSlot(currentPageLayout, pageCount + 2);
							}
							if (settings.getPageMode() == 0) {
								layoutNextPages();
							} else {
								cancelFlipTo(2);
								cancelFlipTo(1);
								reachedEnd = true;
								// Asks the handler to preload when nothing follows the last page
								// in slot 3.
								if ((pageCache != null ? pageCache.getSlot(3) : null) == null) {
									Log.e("TextDraw", " initPageBitmaps end page , to pre load");
									if (uiHandler != null) {
										uiHandler.sendEmptyMessage(11);
									}
								}
							}
						} else if (pageCache.size() == 0) {
							try {
								ChapterPage lastPage = ChapterPage.createSafe(bookReader, bookInfo, settings,
										bookTitle, bookFilePath, startOffset, -1L, getContext());
								if (lastPage != null && lastPage.getLineCount() != 0) {
									startOffset = lastPage.getNextOffset();
								}
								if (lastPage == null) {
									if (callbackHandler != null) {
										callbackHandler.sendEmptyMessage(0);
									}
									uiHandler2.sendEmptyMessage(0);
									isLayouting = false;
									layoutFinished = true;
									onPaddingChanged();
									break;
								}
								currentPageLayout.layoutParagraph(lastPage, currentY, paint);
								currentPageLayout.addParagraph(lastPage);
								if (settings.getPageMode() != 0) {
									pageCache.setSlot(currentPageLayout, pageCount + 2);
									if (callbackHandler != null) {
										callbackHandler.sendEmptyMessage(0);
									}
									uiHandler2.sendEmptyMessage(0);
									isLayouting = false;
									layoutFinished = true;
									onPaddingChanged();
									return;
								}
								pageCache.add(currentPageLayout);
							} catch (Exception e) {
								Logger.error(e);
								if (callbackHandler != null) {
									callbackHandler.sendEmptyMessage(0);
								}
								uiHandler2.sendEmptyMessage(0);
								isLayouting = false;
								layoutFinished = true;
								onPaddingChanged();
								return;
							}
						} else {
							currentPageLayout.clear();
						}
						uiHandler2.sendEmptyMessage(0);
						if (callbackHandler != null) {
							callbackHandler.sendEmptyMessage(0);
						}
						isLayouting = false;
						layoutFinished = true;
						onPaddingChanged();
						return;
					}
					if (keywords != null) {
						currentPage.setKeywords(keywords);
					}
					pList.add(currentPage);
					continue;
				}
				ChapterPage currentPage = pList.get(iIndex);
				// The saved start line is applied only to the first paragraph, then cleared so
				// later paragraphs start at their top.
				if (currentPageIndex != 0) {
					currentPage.seekTo(currentPageIndex);
					currentPageIndex = 0;
				}
				currentY = currentPageLayout.layoutParagraph(currentPage, currentY, paint);
				currentPageLayout.addParagraph(ChapterPage.copyOf(currentPage));
				// Paragraphs are added until the y position reaches the content height. The
				// paragraph that crosses it is split across pages.
				if (!(currentY >= contentHeight)) {
					iIndex++;
					continue;
				}
				// the page is full: the paragraph continues on the next page
				if (currentPage.getEndLine() == -1) {
					if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && !currentPage.isWholeParagraph()) {
						currentPage.setFirstLine(currentPage.getLineCount() > 1 ? currentPage.getLineCount() - 1 : 0);
					} else {
						iIndex++;
					}
				} else {
					int endLine = currentPage.getEndLine();
					if (settings.getPageMode() == 1 && settings.isFirstLineIndent() && !currentPage.isWholeParagraph()) {
						endLine--;
					}
					currentPage.setFirstLine(endLine);
				}
				if (pageCache == null) {
					if (callbackHandler != null) {
						callbackHandler.sendEmptyMessage(0);
					}
					onPaddingChanged();
					return;
				}
				if (settings.getPageMode() == 0) {
					pageCache.add(currentPageLayout);
				} else {
					pageCache.setSlot(currentPageLayout, pageCount + 2);
				}
				// The UI is told once the third page exists: slot 4 in page mode, or three cached
				// pages in scroll mode.
				if (settings.getPageMode() == 1 && pageCount == 2
						|| settings.getPageMode() == 0 && pageCache.size() == 3) {
					uiHandler2.sendEmptyMessage(0);
				}
				// The remaining y carries the overflow into the next page's starting position.
				currentY = currentY - textSize - marginLeft - bottomGap;
				startFlagIdx = iIndex;
				break;
			}
			pageCount++;
		}
		// Scroll mode extends the cache twice more. Page mode resolves any pending flip on slots 2
		// and 1.
		if (settings.getPageMode() == 0) {
			layoutNextPages();
			layoutNextPages();
		} else {
			cancelFlipTo(2);
			cancelFlipTo(1);
		}
		isLayouting = false;
		layoutFinished = true;
		pList.clear();
		onPaddingChanged();
	}

	private boolean hasContent() {
		return !StringUtil.isEmpty(bookPath);
	}

	private int getMaxLinesPerPage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float scale = getTitleTextScale();
		int h = (int) (dm.heightPixels - ReadHeaderPainter.getInstance().getHeaderHeight()
				- ReadHeaderPainter.getInstance().getFooterHeight() - TextPanelInsets.marginTop
				- (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0) - TextPanelInsets.marginBottom
				- textSize * scale * 1.8F - textSize * scale * 0.9F) - textSize;
		// Outside full screen, the status bar height is also subtracted. The result is capped at 3
		// lines.
		int lines = (int) ((!settings.isFullScreen() ? h - StatusBarHelper.getStatusBarHeight((Activity) context) : h)
				/ (textSize * scale + lineSpacing));
		if (lines > 3) {
			return 3;
		}
		return lines;
	}

	private BookChapterInfo getChapterInfo(BookSource f1) {
		if (f1 instanceof ChapterInfoProvider) {
			return ((ChapterInfoProvider) f1).getChapterInfo();
		}
		return null;
	}

	/**
	 * The measured title height is cached, and any positive cached value is returned as is. An
	 * empty bookPath gives 0.
	 */
	private float computeChapterHeight(BookSource f1) {
		if (cachedTitleHeight > 0.0F) {
			return cachedTitleHeight;
		}
		if (hasContent()) {
			int oldSize = settings.getTextSizeLevel();
			try {
				float scale = getTitleTextScale();
				Paint paint2 = new Paint(paint);
				paint2.setTextSize(UiUtils.spToPx((float) DropCapParagraph.titleTextSize));
				BaseTypesetter bookInfo2 = TypesetterFactory.create(paint2, firstChapterIndex, settings.getFontStyle());
				// The text size level is scaled temporarily for the title and restored in finally,
				// even when measuring fails.
				settings.setTextSizeLevel((int) (oldSize * scale), false);
				Paint paintTitle = new Paint();
				paintTitle.setColor(settings.getTitleColor());
				paintTitle.setTextSize(UiUtils.spToPx((float) DropCapParagraph.subtitleTextSize));
				Paint paintAuthor = new Paint();
				paintAuthor.setTextSize(UiUtils.spToPx((float) DropCapParagraph.subtitleTextSize));
				paintAuthor.setColor(settings.getAuthorColor());
				Paint paintCopyright = new Paint();
				paintCopyright.setColor(settings.getCopyrightColor());
				ReadHeaderPainter.getInstance().setPaints(paintTitle, paintAuthor, paintCopyright, firstChapterIndex);
				ChapterPage currentPage = ChapterPage.createFromBuffer(new StringBuffer(bookPath), bookInfo2, settings,
						f1.getChapterName(), bookFilePath, 0, -1L);
				float h = TextPanelInsets.marginTop + (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0)
						+ textSize * scale * 1.8F
						+ currentPage.getLineCount() * (textSize * scale + settings.getLineSpacing());
				return h + textSize * scale * 0.9F;
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				settings.setTextSizeLevel(oldSize, false);
			}
		}
		return 0.0F;
	}

	public float layoutPage(PageLayout page, BookSource f1, String pStartingCharacter) {
		return measureTitleText(page, f1.getChapterName(), pStartingCharacter);
	}

	/**
	 * Lays out the chapter title at the top of the page and returns the y
	 * position where the text starts.
	 */
	private float measureTitleText(PageLayout page, String title, String name) {
		if (hasContent()) {
			int oldSize = settings.getTextSizeLevel();
			try {
				page.setTitlePage(true);
				float scale = getTitleTextScale();
				page.setStartY(0.1F);
				// The title starts 2.8 title-scaled lines down, plus 10dp in scroll mode.
				currentY = textSize * scale * 2.8F + (settings.getPageMode() == 0 ? UiUtils.dipToPx(10.0F) : 0);
				Paint paint2 = new Paint(paint);
				paint2.setTextSize(UiUtils.spToPx((float) DropCapParagraph.titleTextSize));
				ReadHeaderPainter.getInstance().setTitlePaint(paint2);
				Paint paintTitle = new Paint();
				paintTitle.setColor(settings.getTitleColor());
				paintTitle.setTextSize(UiUtils.spToPx((float) DropCapParagraph.subtitleTextSize));
				Paint paintAuthor = new Paint();
				paintAuthor.setTextSize(UiUtils.spToPx((float) DropCapParagraph.subtitleTextSize));
				paintAuthor.setColor(settings.getAuthorColor());
				Paint paintCopyright = new Paint();
				paintCopyright.setColor(settings.getCopyrightColor());
				ReadHeaderPainter.getInstance().setPaints(paintTitle, paintAuthor, paintCopyright, firstChapterIndex);
				BaseTypesetter bookInfo2 = TypesetterFactory.create(paint2, firstChapterIndex, settings.getFontStyle());
				settings.setTextSizeLevel((int) (oldSize * scale), false);
				// The measured title height is stored in cachedTitleHeight and shared with the
				// header painter. The value returned adds one text line and the header height,
				// giving the y where body text starts.
				cachedTitleHeight = page.layoutParagraph(ChapterPage.createFromBuffer(new StringBuffer(name.trim()),
						bookInfo2, settings, title, bookFilePath, 0, -1L), currentY, paint2)
						- ReadHeaderPainter.getInstance().getHeaderHeight() - textSize * scale * 0.100000024F;
				// spaces of the title are replaced so that it is not split into words
				page.addParagraph(ChapterPage.createFromBuffer(
						new StringBuffer(name.replace(" ", ",") + " \u3002 \r\n"), bookInfo2, settings, title,
						bookFilePath, 0, -1L));
				ReadHeaderPainter.getInstance().setTitleHeight(cachedTitleHeight);
				return cachedTitleHeight + textSize + ReadHeaderPainter.getInstance().getHeaderHeight();
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				settings.setTextSizeLevel(oldSize, false);
			}
		}
		// Without content, body text starts one line down.
		return textSize;
	}
}
