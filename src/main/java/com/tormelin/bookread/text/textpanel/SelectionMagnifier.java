/*
 * Drives text selection in a reader view and shows a magnifier popup while the user drags the
 * selection handles. A long press goes to startSelection, which stores the touched paragraph's
 * range as ReadState's current BookPosition and starts a Timer task; that task switches magnifying
 * on and posts magnifierUpdater. On ACTION_DOWN, handleMagnifierTouch picks the handle being
 * dragged (handleSide -1 for the start, 1 for the end). moveSelection then turns each move into a
 * character offset, moves startX/startY or endX/endY and the stored range, and crops the parent
 * view's drawing cache into the ZoomView. Page mode 0 maps touches through the host's scroll
 * position; every other mode reads page 2 of the page list and shifts x by the column offset. The
 * ZoomView, popup and popupOffset are created only in startSelection, so the later touch paths
 * depend on that call having happened first.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.TxtParagraph;
import com.tormelin.bookread.util.UiUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SelectionMagnifier {
	/**
	 * Every layout, scroll and view query the magnifier makes goes through this interface. The
	 * code often adds getViewWidth and getViewHeight together as the height of one line.
	 */
	public static interface TextPanelHost {
		Context getContext();
		View getView();
		int getViewWidth();
		int getViewHeight();
		int getPageHeight();
		int getTopMargin();
		float getLineSpacing();
		int getContentHeight();
		float getScrollY();
		int getPageCount();
		Paint getPaint();
		boolean isScrolling();
		float getLineOffset(int paragraph);
		PageList<PageLayout> getPageList();
		TextDraw.PagePosition locateLine(float scrollY);
		TextDraw.PagePosition locateLineExact(float scrollY, boolean column2);
		long getCurrentOffset() throws IOException;
		TextDraw.TouchLink getCharOffsetAt(float y);
		void setSelecting(boolean selecting);
		void postUpdate(Runnable runnable);
		void setPageIndex(int index);
		void onPageEnd();
		boolean isPaging();
		void setSelectionRange(BookPosition book);
		void relayout();
		int getReadMode();
	}

	/**
	 * What TextDraw gives the magnifier; {@link HostPanel} presents it as a TextPanelHost.
	 */
	public static interface Host {
		Context getHostContext();
		View getHostView();
		float getScrollOffset();
		long getReaderOffset() throws IOException;
		int getMarginLeft();
		int getViewHeight();
		float getLineHeight();
		PageList<PageLayout> getPages();
		TextDraw.PagePosition locatePageAtOffset(float offset, boolean flag);
		TextDraw.PagePosition locatePage(float offset);
		float getPageOffset(int pageIndex);
		int getSelectedIndex();
		Paint getPaint();
		TextDraw.TouchLink findPageAt(float offset);
		int getSelectionStart();
		int getSelectionEnd();
		int getTextSize();
		int getLineSpacing();
		void invalidateView();
		boolean isSelecting();
		boolean hasSelection();
		void refreshNeighborPages();
		void removeRunnable(Runnable runnable);
		void sendMessage(int what);
		void setCurNoteBean(BookPosition bookPosition);
		void setMagnifierShowing(boolean showing);
	}

	/** TextDraw's Host seen as the TextPanelHost the magnifier works with. */
	private static class HostPanel implements TextPanelHost {
		private final Host host;

		/**
		 * Keeps the Host; each method below is a single forwarding call to it.
		 */
		HostPanel(Host host) {
			this.host = host;
		}

		/**
		 * Each method returns the Host method written beside it, even where the two names differ:
		 * getViewWidth returns host.getTextSize(), isScrolling returns host.hasSelection(), and
		 * getReadMode returns host.getViewHeight().
		 */
		public Context getContext() { return host.getHostContext(); }
		public View getView() { return host.getHostView(); }
		public int getViewWidth() { return host.getTextSize(); }
		public int getViewHeight() { return host.getLineSpacing(); }
		public int getPageHeight() { return host.getSelectionEnd(); }
		public int getTopMargin() { return host.getSelectedIndex(); }
		public float getLineSpacing() { return host.getLineHeight(); }
		public int getContentHeight() { return host.getSelectionStart(); }
		public float getScrollY() { return host.getScrollOffset(); }
		public int getPageCount() { return host.getMarginLeft(); }
		public Paint getPaint() { return host.getPaint(); }
		public boolean isScrolling() { return host.hasSelection(); }
		public float getLineOffset(int paragraph) { return host.getPageOffset(paragraph); }
		public PageList<PageLayout> getPageList() { return host.getPages(); }
		public TextDraw.PagePosition locateLine(float scrollY) { return host.locatePage(scrollY); }
		public TextDraw.PagePosition locateLineExact(float scrollY, boolean column2) { return host.locatePageAtOffset(scrollY, column2); }
		public long getCurrentOffset() throws IOException { return host.getReaderOffset(); }
		public TextDraw.TouchLink getCharOffsetAt(float y) { return host.findPageAt(y); }
		public void setSelecting(boolean selecting) { host.setMagnifierShowing(selecting); }
		/**
		 * Passes the runnable to Host.removeRunnable. As a result, the magnifier's
		 * host.postUpdate(magnifierUpdater) calls remove a pending updater rather than queue a new
		 * one.
		 */
		public void postUpdate(Runnable runnable) { host.removeRunnable(runnable); }
		/**
		 * Passes the index on to Host.sendMessage as a message code, so setPageIndex(100007) sends
		 * message 100007.
		 */
		public void setPageIndex(int index) { host.sendMessage(index); }
		/**
		 * Ending a page through this host refreshes the neighbouring pages.
		 */
		public void onPageEnd() { host.refreshNeighborPages(); }
		public boolean isPaging() { return host.isSelecting(); }
		public void setSelectionRange(BookPosition book) { host.setCurNoteBean(book); }
		public void relayout() { host.invalidateView(); }
		public int getReadMode() { return host.getViewHeight(); }
	}

	private TextPanelHost host;
	/**
	 * Read from the ReadSettings singleton once, in the constructor; page mode, paragraph spacing
	 * and mark style are then read again from it on every use.
	 */
	private ReadSettings	settings;

	public SelectionMagnifier(Host host) {
		// Wraps the TextDraw-side Host in a HostPanel so that the rest of the class works only
		// with TextPanelHost.
		this(new HostPanel(host));
	}

	public SelectionMagnifier(TextPanelHost host) {
        this.host = host;
        settings = ReadSettings.getInstance();
    }
	/**
	 * Vertical distance in pixels between the touch point and the popup. The popup is placed
	 * gapAbove pixels above the touch, plus its own height; if that would put it above the top
	 * edge, it goes gapBelow pixels below the touch and uses the upward frame instead.
	 */
	public static int gapAbove = UiUtils.roundDipToPx(50.0F);
	public static int gapBelow = UiUtils.roundDipToPx(110.0F);
    /**
     * Scaled crop of the parent view's drawing cache that the ZoomView shows. The old crop is
     * recycled before each new crop and again in releaseResources.
     */
    private Bitmap				contentBitmap;
    /**
     * Frame bitmap taken from the magnifier_down or magnifier_up drawable. Its width and height
     * set both the popup size and the crop scale.
     */
    private Bitmap				zoomBitmap;
    /**
     * Popup position relative to the host view's left and top. It is created once, together with
     * the popup.
     */
    private Point				popupOffset;
    private ZoomView			zoomView;
    /**
     * Set whenever magnifierUpdater is posted to show the popup, and cleared on ACTION_UP and on
     * dismissal. While it is set and the popup is hidden, the move paths run the updater directly.
     */
    private boolean				popupRequested;

    private PopupWindow			magnifierPopup;
    /**
     * Copied from the touched flags when recordTouch sees the finger lift.
     */
    private boolean				startHandleHit		= false;
    private boolean				endHandleHit		= false;

    /**
     * Delay in milliseconds before the posted magnifierUpdater runs. An ACTION_UP inside this
     * window removes it, so a quick tap never shows the popup.
     */
    private static final long	showDelay			= 200L;
    /**
     * Selection start and end points in view coordinates. In page mode 0, startSelection clamps
     * startY and endY to between 0 and the content height.
     */
    private float				startX				= 0.0F;
    private float				endX				= 0.0F;
    private float				startY				= 0.0F;
    private float				endY				= 0.0F;

    /**
     * Which handle is being dragged: -1 for the start, 1 for the end, 0 for neither. It is set on
     * ACTION_DOWN or by the long-press task, and reset to 0 on ACTION_UP.
     */
    private int					handleSide			= 0;
    /**
     * Results of the handle hit tests on the latest ACTION_DOWN. moveSelection uses them to shift
     * the touch point by one handle height.
     */
    private boolean				startHandleTouched	= false;
    private boolean				endHandleTouched	= false;

	protected void recordTouch(MotionEvent event, boolean isUp) {
        // On a down event the touch point becomes the provisional start. On an up event the
        // touched flags become the hit flags; endHandleHit is updated only when the start handle
        // was not hit, so otherwise it keeps its earlier value.
        if (!isUp) {
            startX = event.getX();
            startY = event.getY();
        } else {
            startHandleHit = startHandleTouched;
            if (!startHandleHit)
                endHandleHit = endHandleTouched;
        }
    }

	protected void resetTouchState() {
        // Clears all four handle flags. cancelLongPress also calls host.setSelecting(false), but
        // only if a timer was still pending.
        startHandleHit = false;
        endHandleHit = false;
        startHandleTouched = false;
        endHandleTouched = false;
        cancelLongPress();
    }

	protected Runnable getMagnifierUpdater() {
		// Gives the host the same Runnable instance the magnifier posts and removes, so the host
		// can cancel or post it too.
		return magnifierUpdater;
    }

	protected boolean selectRegion(float x, float y) {
        // Uses the non-exact lookup, which turns an offset below -1 into its absolute value rather
        // than snapping it.
        long touchOffset = findOffset(x, x, y, y);

		if (ReadState.getBooks() != null && ReadState.getBooks().size() > 0) {
			for (BookPosition book : ReadState.getBooks()) {
				// Takes the first stored position that covers the touch offset. The end bound
				// (getTimestamp) never matches. The start bound (getEndOffset) matches only when
				// there is no current selection. A zero-length position matches only exactly. For
				// a position from 10 to 20: touch 15 always matches, touch 10 matches only with no
				// current book, and touch 20 never matches.
				if ((ReadState.getCurrentBook() == null && book.getEndOffset() <= touchOffset && book.getTimestamp() > touchOffset)
						|| (book.getEndOffset() < touchOffset && book.getTimestamp() > touchOffset)
						|| (book.getEndOffset() == touchOffset && book
								.getTimestamp() == touchOffset)) {
					// Hands the hit position to the host; callers return true and skip any further
					// selection update for this touch.
					host.setSelectionRange(book);
                    return true;
                }
            }
        }
        return false;
    }

	public final boolean isMagnifying() {
        // Set to true by the long-press task and to false only through setMagnifying(false).
        return magnifying;
    }

	/**
	 * Returns the paragraph under y, or null in page mode 1 when y lies above or below page 2's
	 * content. The x argument takes no part in the lookup.
	 */
	public ChapterPage findItemAt(float x, float y) {
        ChapterPage item = null;

		PageList<PageLayout> pages = host.getPageList();

		if (settings.getPageMode() == 1) {
			// In page mode 1 only the page at list position 2 is searched, using one line height
			// (view width plus view height) as the spacing argument.
			PageLayout curr = pages.getPageAt(2);
			if (y < curr.getContentTop())
                return null;
			if (y > curr.getContentBottom())
                return null;
			PageLayout.LinePosition offset = curr
					.getPosition(y, this.settings.getParagraphSpacing(), (float) (host.getViewWidth() + host.getViewHeight()));
			item = curr.getParagraphs().get(offset.index);
		} else {
			float scrollY = host.getScrollY();
			// Moves the scroll position further in its own sign by the touch's distance below the
			// top inset. With an inset of 20 and y of 120: scrollY 300 becomes 400, and scrollY
			// -300 becomes -400.
			if (scrollY <= 0) {
				scrollY -= y - getTopInset();
			} else {
				scrollY += y - getTopInset();
			}

			TextDraw.PagePosition pliPos = host.locateLineExact(scrollY, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);

			PageLayout.LinePosition offset = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			item = curr.getParagraphs().get(offset.index);
		}

		return item;

	}

	protected void startSelection(MotionEvent event) {
        float y = event.getY();
        // Page modes other than 0 draw a second column, so x values are shifted right by the
        // column offset.
        final boolean hasSecondColumn = ReadSettings.getInstance().getPageMode() != 0;
        int columnOffset = hasSecondColumn ? getColumnOffset() : 0;
		// The page position at the raw touch y; in page mode 0 its offset turns paragraph tops
		// back into view coordinates.
		TextDraw.PagePosition pliPos = host.locateLine(y);
        // Returns early when no paragraph lies under the touch, which only happens in page mode 1
        // outside the content area.
        TxtParagraph item = (TxtParagraph) findItemAt(event.getX(), event.getY());

        if (item == null) {
            return;
        }

        // Both bounds come from the paragraph. They are written to the BookPosition only when
        // neither is -1 and the end offset is smaller than the start offset; the end offset then
        // goes to setEndOffset and the start offset to setTimestamp.
        long offset = item.getEndOffset();
        long offset2 = item.getStartOffset();
        // The start handle begins at the x of the paragraph's first line.
        startX = item.getFirstLineX() + columnOffset;
        this.startY = item.getTopY();
		if (settings.getPageMode() == 0) {
			// Paragraph top minus the page offset plus the touch y, clamped to between 0 and the
			// content height. For a top of 40, a page offset of 100 and a touch y of 300, startY
			// is 240.
			this.startY = Math.max(0.0F, Math.min(
					item.getTopY() - pliPos.offset + event.getY(),
					host.getContentHeight()));
			if (startY == 0)
				startX = columnOffset;
		} else {
			this.startY = item.getTopY();
		}

		// The end handle begins past the last line's x by one view width.
		endX = item.getLastLineX() + host.getViewWidth()
				+ columnOffset;
		if (settings.getPageMode() == 0) {
			this.endY = Math.max(0.0F, Math.min(
					item.getContentBottom() - pliPos.offset
							+ event.getY(), host.getContentHeight()));
			if (endY > host.getContentHeight()) {
				endX = host.getPageHeight();
			}
		} else {
			this.endY = item.getContentBottom();
		}

		// A long press while already magnifying, or on a paragraph whose end offset is -1, changes
		// nothing.
		if (!magnifying) {
			if (offset != -1) {
    			// Hides any popup left over from an earlier selection before a new one starts.
    			if (magnifierPopup != null && magnifierPopup.isShowing())
    				magnifierPopup.dismiss();
				// Reuses the current BookPosition if there is one, so a paragraph with a -1 bound
				// keeps the previous range.
				BookPosition pos = ReadState.getCurrentBook();
                if (pos == null) {
                    pos = new BookPosition();
                }

                if (offset2 != -1 && offset != -1 && offset < offset2) {
                    pos.setEndOffset(offset);
                    pos.setTimestamp(offset2);
    			}

                pos.setMarkStyle(settings.getMarkStyle());
                // Publishing the position here lets the highlight drawing and the range checks see
                // it at once.
                ReadState.setCurrentBook(pos);

                // Makes moveSelection ignore moves until the next ACTION_DOWN reaches
                // handleMagnifierTouch, which clears the flag.
                selectionStarted = true;

				zoomBitmap = loadMagnifierDown().getBitmap();
                // The ZoomView, the popup and popupOffset are created on the first long press
                // only, with the popup sized to the down frame; later presses reuse them.
                if (zoomView == null) {
					zoomView = new ZoomView(host.getContext());
                    zoomView.setZoomBitmap(zoomBitmap);
                    magnifierPopup = new PopupWindow(zoomView,
                            zoomBitmap.getWidth(),
                            zoomBitmap.getHeight());
                    magnifierPopup.setAnimationStyle(R.style.PopupAnimation);
                    popupOffset = new Point(0, 0);
				}
                zoomView.setZoomBitmap(zoomBitmap);
                // Drops any earlier crop so the popup shows no stale text until the updater
                // captures a new one.
                zoomView.setContentBitmap(null);
                magnifierDown = true;
                computeScrollOffset(y);
                getTopInset();

                // Example at density 1 (gapAbove 50, gapBelow 110) with a frame height of 200: a
                // touch at y 300 gives popupY 50, above the finger; a touch at y 200 gives -50, so
                // the popup moves to y 310 with the up frame.
                int popupY = (int) (event.getY() - zoomBitmap.getHeight() - gapAbove);
                if (popupY < 0) {
                    popupY = (int) (event.getY() + gapBelow);
                    zoomBitmap = loadMagnifierUp().getBitmap();
                    zoomView.setZoomBitmap(zoomBitmap);
                    magnifierDown = false;
    			}
                zoomView.setMagnifierDown(magnifierDown);

                // Centres the popup horizontally on the touch x.
                popupOffset.set((int) event.getX() - zoomBitmap.getWidth() / 2, popupY);
                this.lastEvent = event;

                // Only one long-press timer is kept; a new press cancels the previous one.
                if (longPressTimer != null)
                    longPressTimer.cancel();
                longPressTimer = new Timer();
				// Loads the handle circle bitmaps with the host paint; drawHandles and the hit
				// tests do nothing while those bitmaps are null.
				ChapterPage.loadNoteCircles(host.getPaint());

                // java.util.Timer runs this task on its own thread with no delay. If the view is
                // not already magnifying and not paging, the task clamps endY into the content
                // area and starts the magnifier.
                longPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
						final int height = host.getContentHeight();
						if (!magnifying && !host.isPaging()) {
                            float y = endY;
							if (y < getTopInset())
								y = getTopInset();
							if (y > getTopInset() + height) {
								y = getTopInset() + height;
                            }
                            endY = y;
                            // The handle is chosen by which half of the content the end point
                            // falls in. With a height of 1000, endY 700 picks the start handle
                            // (-1) and endY 300 picks the end handle (1).
                            if (endY > height / 2) {
                                handleSide = -1;
                            } else {
                                handleSide = 1;
                            }
                            // Removes any pending updater before posting a new one, so only one
                            // delayed show is queued.
                            host.postUpdate(magnifierUpdater);
                            popupRequested = true;
                            host.getView().postDelayed(magnifierUpdater,
                                    showDelay);
                            magnifying = true;
                            host.setSelecting(false);
                            // Tells the next updater run to capture a new crop around the start
                            // point.
                            updatePending = true;
                        }
                    }
                }, 0L);
                // Marks the host as selecting until the task runs and clears the mark, or until
                // cancelLongPress clears it.
                host.setSelecting(true);
            }
        }
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}

	protected boolean moveSelection(MotionEvent event) {
		// Moves are ignored between a long press and the next ACTION_DOWN.
		if (selectionStarted)
			return false;
        float origX = event.getX();
        float origY = event.getY();

		// Clamps the touch to the content area between the top inset and the top inset plus the
		// content height.
		if (origY < getTopInset())
			origY = getTopInset();
		int height = host.getContentHeight();
		if (origY > getTopInset() + height)
			origY = height + getTopInset();

		// While the start handle is dragged below the first line, the lookup point moves down by
		// one handle height. While the end handle is dragged above the bottom limit, it moves up
		// by one handle height. The offset is then looked up one handle away from the finger.
		if (startHandleTouched && origY > host.getViewWidth() + host.getViewHeight())
			origY += ChapterPage.getNoteStartCircle().getHeight();
		else if (origY < host.getReadMode()
				- TextDraw.bottomGap2 - host.getLineSpacing() - TextPanelInsets.marginBottom
				&& endHandleTouched)
            origY -= ChapterPage.getNoteEndCircle().getHeight();

        // Landing on a stored position, or reaching across one, ends this move with no change.
        if (selectRegion(origX, origY)) {
            return true;
        }

        if (overlapsSelection(origX, origY)) {
            return true;
        }

        // The start handle uses the non-exact lookup; the end handle and the no-handle case use
        // the exact lookup without the extra character.
        long offset = handleSide == -1 ? findOffset(origX, origX, origY,
                origY) : handleSide == 1 ? findOffsetExact(origX, origX, origY,
                origY, false) : findOffsetExact(origX, origX, origY, origY,
                false);
		// An offset inside a stored position (with half-open bounds that depend on the handle)
		// stops the move.
		if (isInSelection(offset, handleSide))
            return true;

		int pageCount = host.getPageCount();
		BookPosition pos = ReadState.getCurrentBook();

        // With no current selection, a fresh position is made and the end point follows the
        // finger; the position is published only if the range update below runs.
        if (pos == null) {
            pos = new BookPosition();
            endX = origX;
            endY = origY;
        } else if (offset != -1) {
            // Start handle moved to an offset before the range end that is not on a bound. The
            // start is moved unless the exact offset at the touch equals this offset, or the touch
            // is on the end handle's line at the same snapped x.
            if (offset < pos.getTimestamp() && handleSide == -1
                    && offset != pos.getEndOffset()
                    && offset != pos.getTimestamp()) {
				boolean sameLine;
				if (settings.getPageMode() == 0) {
					sameLine = computeSelectionX(endX, endY) == computeHandleX(origX, origY)
							&& computeScrollOffset(origY) == computeScrollOffset(endY);
				} else {
					float columnX = computeSelectionX(endX, endY) + getColumnOffset();
					// Both sides get the same column offset and pageCount shift, so this compares
					// the same values as the page mode 0 test.
					sameLine = columnX - pageCount == computeHandleX(origX, origY) + getColumnOffset() - pageCount
							&& computeScrollOffset(origY) == computeScrollOffset(endY);
				}
				if (offset != findOffsetExact(origX, origX, origY, origY, false) && !sameLine) {
                    startX = origX;
                    startY = origY;
                }
            } else if (offset > pos.getEndOffset()
                    && handleSide == 1
                    && offset != pos.getEndOffset()
                    && offset != pos.getTimestamp()) {
				boolean keep;
				if (settings.getPageMode() == 0) {
					float endHandleX = computeSelectionX(origX, origY);
					float startHandleX = computeHandleX(startX, startY);
					float startLine = computeScrollOffset(startY);
					float touchLine = computeScrollOffset(origY);
					keep = (endHandleX == startHandleX && touchLine == startLine) || touchLine < startLine;
				} else {
					float endHandleX = computeSelectionX(origX, origY) + getColumnOffset();
					float startHandleX = computeHandleX(startX, startY) + getColumnOffset() - pageCount;
					float startLine = computeScrollOffset(startY);
					float touchLine = computeScrollOffset(origY);
					keep = (endHandleX - pageCount == startHandleX && touchLine == startLine) || touchLine < startLine;
				}
				if (!keep) {
                    endX = origX;
                    endY = origY;
                }
            } else if (offset > pos.getEndOffset()
                    && offset < pos.getTimestamp()) {
                if (handleSide == -1) {
                    if (offset < pos.getTimestamp() && offset != pos.getTimestamp()) {
						boolean sameLine;
						if (settings.getPageMode() == 0) {
							sameLine = computeSelectionX(endX, endY) == computeHandleX(origX, origY)
									&& computeScrollOffset(origY) == computeScrollOffset(endY);
						} else {
							float columnX = computeSelectionX(endX, endY) + getColumnOffset();
							sameLine = columnX - pageCount == computeHandleX(origX, origY) + getColumnOffset() - pageCount
									&& computeScrollOffset(origY) == computeScrollOffset(endY);
						}
						if (!sameLine) {
                            startX = origX;
                            startY = origY;
                        }
                    }
                } else if (handleSide == 1) {
					if (offset > pos.getEndOffset()
							&& offset != pos.getEndOffset()) {
                        endX = origX;
                        endY = origY;
                    }
                } else {
                    // Nearer by offset distance. For a range from 100 to 200, offset 130 is 30
                    // from the start and 70 from the end, so the start moves, but only if the
                    // touch lies above endY, or on the same y and to its left.
                    if (Math.abs(offset - pos.getEndOffset()) < Math.abs(offset
                            - pos.getTimestamp())) {
						if (origY < endY
								|| (origY == endY && origX < endX)) {
                            startX = origX;
                            startY = origY;
                        }
                    } else {
						if (origY > startY
								|| (origY == startY && origX > startX)) {
                            endX = origX;
                            endY = origY;
                        }
                    }
                }
            } else if (offset == pos.getTimestamp()) {
				if (handleSide == -1) {
					boolean keep;
					if (settings.getPageMode() == 0) {
						float endHandleX = computeSelectionX(endX, endY);
						float startHandleX = computeHandleX(origX, origY);
						float endLine = computeScrollOffset(endY);
						float touchLine = computeScrollOffset(origY);
						keep = (endHandleX == startHandleX && touchLine == endLine) || touchLine > endLine;
					} else {
						float endHandleX = computeSelectionX(endX, endY) + getColumnOffset();
						float startHandleX = computeHandleX(origX, origY) + getColumnOffset() - pageCount;
						float endLine = computeScrollOffset(endY);
						float touchLine = computeScrollOffset(origY);
						keep = (endHandleX - pageCount == startHandleX && touchLine == endLine) || touchLine > endLine;
					}
					if (!keep) {
                        startX = origX;
                        startY = origY;
                    }
                } else {
					boolean keep;
					if (settings.getPageMode() == 0) {
						float endHandleX = computeSelectionX(origX, origY);
						float startHandleX = computeHandleX(startX, startY);
						float startLine = computeScrollOffset(startY);
						float touchLine = computeScrollOffset(origY);
						keep = (endHandleX == startHandleX && touchLine == startLine) || touchLine < startLine;
					} else {
						float endHandleX = computeSelectionX(origX, origY) + getColumnOffset();
						float startHandleX = computeHandleX(startX, startY) + getColumnOffset() - pageCount;
						float startLine = computeScrollOffset(startY);
						float touchLine = computeScrollOffset(origY);
						keep = (endHandleX - pageCount == startHandleX && touchLine == startLine) || touchLine < startLine;
					}
					if (!keep) {
                        endX = origX;
                        endY = origY;
                    }
                }
            }
        }
        // Horizontal anchor for the popup. The start handle uses its snapped x. The end handle
        // uses its snapped x, capped at the right text edge (page height plus column offset minus
        // pageCount minus the right margin).
        int x = (int) event.getX();
        if (handleSide == -1) {
            x = (int) computeHandleX(startX, startY);
            if (settings.getPageMode() == 1)
                x = x + getColumnOffset() - pageCount;
        } else if (handleSide == 1) {
            x = host.getPageHeight() + getColumnOffset() - pageCount - TextPanelInsets.marginRight;
            int endHandleX = (int) computeSelectionX(endX, endY);
            if (settings.getPageMode() == 1)
                endHandleX = endHandleX + getColumnOffset() - pageCount;
            if (endHandleX <= x)
                x = endHandleX;
        }

        if (offset != -1) {
            // The range is not rewritten when the start handle sits on or after the range end or
            // on the range start, or when the end handle sits on or before the range start or on
            // the range end. In those cases only the popup's height is updated.
            boolean updateRange = !(handleSide == -1 && (offset > pos.getTimestamp() || offset == pos.getEndOffset()));
            try {
                if (handleSide == 1 && (offset < pos.getEndOffset() || offset == pos.getTimestamp()))
                    updateRange = false;

                zoomBitmap = loadMagnifierDown().getBitmap();
                zoomView.setZoomBitmap(zoomBitmap);
                magnifierDown = true;
                // Top of the line under the dragged handle, in view coordinates; the crop is
                // centred vertically on it.
                int offsetY = (int) computeScrollOffset(handleSide == -1 ? startY : endY) + getTopInset();
                int popupY = (int) (event.getY() - zoomBitmap.getHeight() - gapAbove);
                if (popupY < 0) {
                    popupY = (int) (event.getY() + gapBelow);
                    zoomBitmap = loadMagnifierUp().getBitmap();
                    zoomView.setZoomBitmap(zoomBitmap);
                    magnifierDown = false;
                }
                zoomView.setMagnifierDown(magnifierDown);
                if (updateRange) {
                    popupOffset.set(x - zoomBitmap.getWidth() / 2, popupY);
                } else {
                    // Without a range update the popup keeps its x and only follows the finger
                    // vertically.
                    popupOffset.set(popupOffset.x, popupY);
                }
                if (updateRange) {
                    // The start offset comes from the start point and the exact offset from the
                    // end point. When they are equal (say both 120), the end is looked up again
                    // including one more character, giving perhaps 121, so the range is not empty;
                    // if that second lookup returns -1 the end stays 120.
                    long start = findOffset(startX, endX, startY, endY);
                    long exact = findOffsetExact(startX, endX, startY, endY, false);
                    long end;
                    if (start != exact || (end = findOffsetExact(startX, endX, startY, endY, true)) == -1) {
                        end = exact;
                    }
                    // A candidate range that would cover or cut into a stored position is thrown
                    // away.
                    if (overlapsRange(start, end)) {
                        return true;
                    }
                    // Only the dragged handle's bound is written, and only while it stays on its
                    // own side of the other bound.
                    if (handleSide == -1 && start != -1 && start < pos.getTimestamp()) {
                        pos.setEndOffset(start);
                    }
                    if (handleSide == 1 && end != -1 && end > pos.getEndOffset()) {
                        pos.setTimestamp(end);
                    }
                    pos.setMarkStyle(settings.getMarkStyle());
                    ReadState.setCurrentBook(pos);
                    // Lays out again before capturing, so the drawing cache already shows the new
                    // highlight.
                    host.relayout();
                    View view = host.getView();
                    ((View) view.getParent()).setDrawingCacheEnabled(true);
                    ((View) view.getParent()).buildDrawingCache(true);
                    // The crop comes from the parent view's cache, so it includes whatever the
                    // parent draws around the text.
                    Bitmap bmp = ((View) view.getParent()).getDrawingCache(true);
                    if (bmp == null) {
                        // If no cache could be built, 32-bit caching is switched off and the cache
                        // is built once more.
                        disable32BitDrawingCache();
                        ((View) view.getParent()).buildDrawingCache(true);
                        bmp = ((View) view.getParent()).getDrawingCache(true);
                    }
                    if (bmp != null) {
                        // Crop size: two view heights plus one view width tall, scaled so it fills
                        // the frame minus 25dp of height; its width is the frame width minus 10dp,
                        // divided by that scale. With W 40, H 20 and a 300x200 frame at density 1,
                        // the crop is 80 tall, the scale is 175/80 = 2.1875, and the crop is 132
                        // wide.
                        int availableWidth = host.getViewWidth();
                        int availableHeight = host.getViewHeight();
                        int top = (offsetY < 0 ? 0 : offsetY) - availableHeight / 2;
                        int desiredMagnifierHeight = availableHeight * 2 + availableWidth;
                        float scale = (float) (zoomBitmap.getHeight() - UiUtils.roundDipToPx(25.0F)) / desiredMagnifierHeight;
                        int desiredMagnifierWidth = (int) ((zoomBitmap.getWidth() - UiUtils.roundDipToPx(10.0F)) / scale);
                        // Snaps the crop's left edge to columns one view width plus pageCount
                        // wide, centred on the anchor's column, with one column of shift for the
                        // start handle. With colWidth 44, colCount 3, an anchor at 300 and a left
                        // margin of 20: col is 6, and for the end handle left is 20 + 264 - 44 =
                        // 240.
                        int colWidth = availableWidth + pageCount;
                        int colCount = desiredMagnifierWidth / colWidth;
                        int col = (x - TextPanelInsets.marginLeft) / colWidth;
                        if (handleSide == -1)
                            col--;
                        int left = TextPanelInsets.marginLeft + col * colWidth - (colCount - 1) / 2 * colWidth;
                        if (left < 0)
                            left = 0;
                        if (settings.getPageMode() == 1) {
                            left += PageTurnHelper.getBoxPadding().left;
                        }
                        // Steps left back one pixel at a time until the crop fits, which ends with
                        // left at the cache width minus the crop width.
                        if (left + desiredMagnifierWidth > bmp.getWidth()) {
                            while (left + desiredMagnifierWidth > bmp.getWidth()) {
                                left--;
                            }
                        }
                        // Pulls the crop up to fit the cache's height, then clamps it at the top
                        // edge.
                        if (top + desiredMagnifierHeight > bmp.getHeight()) {
                            top = bmp.getHeight() - desiredMagnifierHeight;
                        }
                        if (top < 0)
                            top = 0;
                        try {
                            // Recycles the previous crop before making the new one. An
                            // OutOfMemoryError while copying or scaling is printed and leaves the
                            // ZoomView content as it was.
                            if (contentBitmap != null
                                    && !contentBitmap.isRecycled())
                                contentBitmap.recycle();
                            Bitmap temp = Bitmap.createBitmap(bmp, left,
                                    top, desiredMagnifierWidth,
                                    desiredMagnifierHeight);
                            scaleMatrix.reset();
                            // A uniform scale on the reused matrix, with filtering on, brings the
                            // crop up to the frame size.
                            scaleMatrix.postScale(scale, scale);
                            contentBitmap = Bitmap.createBitmap(temp, 0, 0,
                                    desiredMagnifierWidth, desiredMagnifierHeight,
                                    scaleMatrix, true);
                            if (temp != null && !temp.isRecycled())
                                temp.recycle();
                            zoomView.setContentBitmap(contentBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the delayed show has not fired yet, it runs now so the popup appears during
                // the drag.
                if (popupRequested && !magnifierPopup.isShowing()) {
                    magnifierUpdater.run();
                }
                // Passing -1 for width and height keeps the popup's current size and only moves
                // it.
                magnifierPopup.update(host.getView().getLeft() + popupOffset.x,
                        host.getView().getTop() + popupOffset.y, -1, -1);
                if (magnifierPopup.isShowing()) {
                    zoomView.invalidate();
                }
                return true;
            } catch (Exception e) {
                // Any runtime failure in the update is logged, and the move still counts as
                // handled.
                Logger.debug(e);
            }
        }
        return true;
    }

	protected void drawHighlight(Canvas canvas) {
        float yStart = startY;
        float yEnd = endY;
        // Highlights the paragraphs on the pages at the start and end points.
        drawHighlights(canvas, yStart, yEnd);
    }

	/**
	 * locateRow returns null outside page mode 0, so this draws only in scroll mode; page mode 1
	 * highlights go through drawSecondColumn.
	 */
	protected void drawHighlights(Canvas canvas, float top, float bottom) {
        configurePaint();

		PageList<PageLayout> pages = host.getPageList();
        if (pages == null)
            return;
		TextDraw.PagePosition startPos = locateRow(top);
		PageLayout end = null;
		PageLayout start = startPos == null ? null : pages.getPage(startPos.pageIndex);
		if (start != null) {
			canvas.save();
			// Shifts the canvas down by the page's touch value so that page-relative paragraph
			// positions line up with the view.
			canvas.translate(0.0F, start.getTouchX());
			start.drawParagraphs(canvas, highlightPaint,
                    ReadState.getCurrentBook());
            canvas.restore();
        }
		TextDraw.PagePosition endPos = locateRow(bottom);
		if (endPos != null)
			end = pages.getPage(endPos.pageIndex);
		// The end page is drawn only when it differs from the start page, so a selection on one
		// page is not painted twice at alpha 50.
		if (end != null && end != start) {
			canvas.save();
			canvas.translate(0.0F, end.getTouchX());
			end.drawParagraphs(canvas, highlightPaint,
                    ReadState.getCurrentBook());
			canvas.restore();
		}
    }

	protected void drawSecondColumn(Canvas canvas) {
		// Draws page 2's paragraphs, shifted right by the column offset, with the current
		// selection's highlight.
		configurePaint();
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null)
			return;
		PageLayout column2 = pages.getPage(2);
		if (column2 == null)
			return;
		canvas.save();
		canvas.translate(getColumnOffset(), 0.0F);
		column2.drawParagraphs(canvas, highlightPaint, ReadState.getCurrentBook());
		canvas.restore();
	}

    /**
     * setColor also replaces the alpha, so setAlpha(50) must come after it to keep the highlight
     * translucent.
     */
    private void configurePaint() {
        highlightPaint.setColor(ReadState.defaultColor);
        highlightPaint.setAlpha(50);
    }

	/**
	 * In page mode 0, maps a view y to a page position through the line top and the scroll sign;
	 * in other modes it returns null.
	 */
	private TextDraw.PagePosition locateRow(float y) {
        if (host.getPageList() == null)
            return null;

		if (settings.getPageMode() == 0) {
            float scrollY = host.getScrollY();
            if (scrollY <= 0) {
                scrollY -= computeScrollOffset(y);
            } else {
                scrollY += computeScrollOffset(y);
            }

			return host.locateLineExact(scrollY, false);
        }
        return null;
    }

	/**
	 * Returns the x that PageLayout.getLineX gives for the line under y, or returns x itself when
	 * there are no pages or the page is missing. An empty page falls back to the page before it,
	 * and the paragraph index is clamped into range.
	 */
	protected float computeHandleX(float x, float y) {
		PageList<PageLayout> pages = host.getPageList();

		if (pages == null) {
            return x;
        }

		if (settings.getPageMode() == 0) {
            float scrollY = host.getScrollY();
            if (scrollY <= 0) {
                scrollY -= computeScrollOffset(y);
			} else {
                scrollY += computeScrollOffset(y);
            }

			TextDraw.PagePosition pliPos = host.locateLineExact(scrollY, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);
			if ((pliPos.pageIndex > pages.size()) || (curr == null)) {
                return x;
            }

			if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
				curr = pages.getPage(pliPos.pageIndex - 1);
            }

			PageLayout.LinePosition offset = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
                            host.getLineSpacing());

            int pareIndex = offset.index;
            if (pareIndex < 0) {
                pareIndex = 0;
            }
            if (pareIndex >= curr.getParagraphs().size()) {
                pareIndex = curr.getParagraphs().size() - 1;
            }

            ChapterPage item = curr
					.getParagraphs().get(pareIndex);
			return curr.getLineX(pareIndex, item.getLineStart(offset.offset), x);
        } else {
			// In page mode 1 the line is found on page 2, directly from y minus the top inset.
			PageLayout curr = pages.getPageAt(2);
			PageLayout.LinePosition offset = curr
					.getPosition(y - getTopInset(), this.settings.getParagraphSpacing(),
                            host.getLineSpacing());

            int pareIndex = offset.index;
            if (pareIndex < 0) {
                pareIndex = 0;
            }
            if (pareIndex >= curr.getParagraphs().size()) {
                pareIndex = curr.getParagraphs().size() - 1;
            }

            ChapterPage item = curr
					.getParagraphs().get(pareIndex);
			return curr.getLineX(pareIndex, item.getLineStart(offset.offset), x);
        }
    }

    public void drawHandles(Canvas canvas) {
        // Handles are drawn only while magnifying, with a current range whose end is not before
        // its start, and only once all four circle bitmaps are loaded.
        if (magnifying && ReadState.getCurrentBook() != null
                && (ReadState.getCurrentBook().getTimestamp() >= ReadState.getCurrentBook().getEndOffset())
                && ChapterPage.getNoteStartCircle() != null
                && ChapterPage.getNoteEndCircle() != null
                && ChapterPage.getNoteStartCircleScaled() != null
                && ChapterPage.getNoteEndCircleScaled() != null) {
            float startX = computeHandleX(this.startX, this.startY);
			int columnOffset = 0;
			final boolean hasSecondColumn = ReadSettings.getInstance().getPageMode() != 0;
			if (hasSecondColumn)
				columnOffset = getColumnOffset();
			// Centres the start circle on the snapped start x by subtracting half its width, and
			// places it 3dp above the start line's top.
			startX = startX + columnOffset
					- host.getPageCount()
                    - (ChapterPage.getNoteStartCircle().getWidth() >> 1);
            int startY = ((int) computeScrollOffset(this.startY)
					+ getTopInset() - AppUtils
                    .dipToPixelsInt(3.0F));

			canvas.drawBitmap(ChapterPage.getNoteStartCircleScaled(), startX,
                    startY, host.getPaint());

			float endY = computeScrollOffset(this.endY) + getTopInset();
			float endX = computeSelectionX(this.endX, this.endY) + columnOffset
					- host.getPageCount();
			float endHandleOffset;
			// The end circle's x is capped at the right text edge; in page mode 1 that edge is
			// shifted by the column offset.
			if (settings.getPageMode() == 1) {
				endHandleOffset = host.getPageHeight() + columnOffset
						- TextPanelInsets.marginRight;
			} else {
				endHandleOffset = host.getPageHeight() - TextPanelInsets.marginRight;
			}
			if (endX > endHandleOffset) {
				endX = endHandleOffset;
			}
			// An x exactly pageCount short of the edge also snaps to the edge. With an edge of 700
			// and pageCount 4, 696 becomes 700.
			if (endX + host.getPageCount() == endHandleOffset) {
				endX = endHandleOffset;
			}
			// The end circle is centred using the start circle's width, and placed 1dp below the
			// end line's top.
			endX = endX
					- (ChapterPage.getNoteStartCircle().getWidth() >> 1);
			endY = endY + AppUtils.dipToPixelsInt(1.0F);

			canvas.drawBitmap(ChapterPage.getNoteEndCircleScaled(), endX, endY,
                    host.getPaint());
		}
	}

	/**
	 * Like computeHandleX, but the page mode 0 branch does not clamp the paragraph index, and the
	 * page mode 1 branch clamps it only for choosing the paragraph.
	 */
	private float computeSelectionX(float x, float y) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null)
			return x;

		if (settings.getPageMode() == 0) {
			final float scrollY = host.getScrollY();
			float offset = scrollY <= 0 ? scrollY - computeScrollOffset(y)
					: scrollY + computeScrollOffset(y);
			TextDraw.PagePosition pliPos = host.locateLineExact(offset, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);
			if ((pliPos.pageIndex > pages.size()) || (curr == null))
				return x;
			if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
				curr = pages.getPage(pliPos.pageIndex - 1);
			}

			PageLayout.LinePosition linePos = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			ChapterPage item = curr
					.getParagraphs().get(linePos.index);
			int pos = item.getLineStart(linePos.offset);
			return curr.getLineX(linePos.index, pos, x);
		} else {
			PageLayout curr = pages.getPageAt(2);
			PageLayout.LinePosition linePos = curr
					.getPosition(y - getTopInset(), this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			int pareIndex = linePos.index;
			if (pareIndex < 0) {
				pareIndex = 0;
			}
			if (pareIndex >= curr.getParagraphs().size()) {
				pareIndex = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(pareIndex);
			return curr.getLineX(
					linePos.index,
					item.getLineStart(linePos.offset),
					x);
		}
	}

	private boolean isInStartHandle(float x, float y) {
		Bitmap start = ChapterPage.getNoteStartCircle();
		if (start != null) {
			if (host.isScrolling()) {
				// Touch area for the start handle: 25dp to the left of its snapped x, and from
				// 25dp plus one circle height above the line top down to the scaled circle's
				// height plus 25dp below it. When host.isScrolling() is true, the right edge stops
				// at the circle's width; otherwise it goes 25dp further. With x 100, a circle
				// width of 30 and 25dp = 25, that gives 75–130 or 75–155.
				float curX = computeHandleX(startX, startY);
				float leftX = (settings.getPageMode() == 1 ? curX + getColumnOffset() - host.getPageCount()
						: curX) - UiUtils.dipToPx(25.0F);
				float rightX = ChapterPage.getNoteStartCircle().getWidth() + leftX
						+ UiUtils.dipToPx(25.0F);
				float topY = computeScrollOffset(startY)
						- ChapterPage.getNoteStartCircle().getHeight();
				float bottomY = ChapterPage.getNoteStartCircle().getHeight()
						+ topY
						+ ChapterPage.getNoteStartCircleScaled().getHeight()
						+ UiUtils.dipToPx(25.0F);
				topY = topY - UiUtils.dipToPx(25.0F);
				RectF rect = new RectF(leftX, topY, rightX, bottomY);
				if (rect.contains(x, y))
					return true;
			} else {
				float curX = computeHandleX(startX, startY);
				if (settings.getPageMode() == 1)
					curX = curX + getColumnOffset() - host.getPageCount();
				float rightX = ChapterPage.getNoteStartCircle().getWidth() + curX
						+ UiUtils.dipToPx(25.0F);
				float leftX = curX - UiUtils.dipToPx(25.0F);
				float topY = computeScrollOffset(startY)
						- ChapterPage.getNoteStartCircle().getHeight();
				float bottomY = ChapterPage.getNoteStartCircle().getHeight()
						+ topY
						+ ChapterPage.getNoteStartCircleScaled().getHeight()
						+ UiUtils.dipToPx(25.0F);
				topY = topY - UiUtils.dipToPx(25.0F);
				RectF rect = new RectF(leftX, topY, rightX, bottomY);

				if (rect.contains(x, y))
					return true;
			}
		}
		return false;
    }

	private int getColumnOffset() {
		// Left padding of the page box from PageTurnHelper, less its shadow inset; this is the x
		// at which the second column starts.
		return PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left);
	}

	private boolean isInEndHandle(float x, float y) {
		Bitmap end = ChapterPage.getNoteEndCircle();
		if (end != null) {
			if (host.isScrolling()) {
				// Touch area for the end handle, measured from the end line's top plus the top
				// inset. When host.isScrolling() is true, the width term is the end circle's
				// height; otherwise it is the start circle's width. Both add 25dp on each side,
				// and the area reaches down by both circle heights plus 25dp.
				float curX = computeSelectionX(this.endX, this.endY);
				if (settings.getPageMode() == 1)
					curX = curX + getColumnOffset() - host.getPageCount();
				float rightX = ChapterPage.getNoteEndCircle().getHeight() + curX
						+ UiUtils.dipToPx(25.0F);
				float leftX = curX - UiUtils.dipToPx(25.0F);
				float topY = computeScrollOffset(endY) + getTopInset();
				float bottomY = ChapterPage.getNoteStartCircle().getHeight()
						+ topY
						+ ChapterPage.getNoteStartCircleScaled().getHeight()
						+ UiUtils.dipToPx(25.0F);
				topY = topY - UiUtils.dipToPx(25.0F);
				RectF rect = new RectF(leftX, topY, rightX, bottomY);

				if (rect.contains(x, y))
					return true;
			} else {
				float curX = computeSelectionX(this.endX, this.endY);
				if (settings.getPageMode() == 1)
					curX = curX + getColumnOffset() - host.getPageCount();
				float rightX = ChapterPage.getNoteStartCircle().getWidth() + curX
						+ UiUtils.dipToPx(25.0F);
				float leftX = curX - UiUtils.dipToPx(25.0F);
				float topY = computeScrollOffset(endY) + getTopInset();
				float bottomY = ChapterPage.getNoteEndCircleScaled().getHeight() + topY
						+ ChapterPage.getNoteStartCircle().getHeight()
						+ UiUtils.dipToPx(25.0F);
				topY = topY - UiUtils.dipToPx(25.0F);
				RectF rect = new RectF(leftX, topY, rightX, bottomY);
				if (rect.contains(x, y))
					return true;
			}
		}
		return false;
	}

	public float getEndY() {
		return endY;
	}

	public float getStartY() {
		return startY;
	}

	/**
	 * Returns the top of the text line under y, relative to the content area.
	 */
	public float computeScrollOffset(float y) {
		// Page mode 0 asks for the touch link at scrollY minus y; other modes pass y directly.
		// Only a non-null, disabled link leads to a line lookup; every other case returns 0.
		TextDraw.TouchLink urlStart;
		if (settings.getPageMode() == 0) {
			urlStart = host.getCharOffsetAt(host.getScrollY() - y);
		} else {
			urlStart = host.getCharOffsetAt(y);
		}
		if (urlStart != null && !urlStart.enabled) {
			// The lookup y is capped at half a line above the top margin.
			float lineY = y - getTopInset();
			if (lineY > host.getTopMargin()) {
				lineY = host.getTopMargin() - host.getLineSpacing() / 2.0F;
			}

			PageList<PageLayout> pages = host.getPageList();
			int topMargin = host.getTopMargin();
			int width = host.getViewWidth();
			int height = host.getViewHeight();
			float rvl;
			if (settings.getPageMode() == 0) {
				TextDraw.PagePosition pliPos = host.locateLineExact(host.getScrollY() - lineY, false);
				int pageIndex = pliPos.pageIndex;

				// Returns 0 when the page index is out of range, the page is missing, or the page
				// has no paragraphs.
				if (pageIndex < 0 || pageIndex >= pages.size() || pages.getPage(pageIndex) == null) {
					return 0.0F;
				}
				if (pages.getPage(pageIndex).getParagraphs().size() == 0) {
					return 0.0F;
				}
				PageLayout.LinePosition offset = pages.getPage(pageIndex)
						.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
								host.getLineSpacing());
				// The line's y within its page, plus the scroll position and that page's offset.
				float lineOffset = host.getScrollY() + host.getLineOffset(pageIndex);
				rvl = offset.y + lineOffset;

				// step upwards until the line fits inside the content area
				while (width + rvl > topMargin) {
					// Moves up one pixel and recomputes through recursion. Once lineY drops below
					// 0, the result is held at 0; the loop then ends when the view width is no
					// more than the top margin.
					lineY -= 1.0F;
					if (lineY < 0.0F) {
						rvl = 0.0F;
						continue;
					}
					rvl = computeScrollOffset(lineY);
				}
			} else {
				PageLayout curr = pages.getPageAt(2);
				// In page mode 1, when page 2's content reaches past the top margin, the lookup y
				// is capped at the content bottom minus the view width plus the view height; after
				// that it steps up one pixel at a time, just like the scroll case.
				if (curr.getContentBottom() > topMargin) {
					if (lineY > curr.getContentBottom() - width + height) {
						lineY = curr.getContentBottom() - width + height;
					}
				}
				PageLayout.LinePosition offset = curr.getPosition(lineY,
						this.settings.getParagraphSpacing(), (float) (height + width));
				rvl = offset.y;
				while (width + rvl > topMargin) {
					lineY -= 1.0F;
					offset = curr.getPosition(lineY, this.settings.getParagraphSpacing(),
							(float) (height + width));
					rvl = offset.y;
				}
			}
			return rvl;
		}
		return 0.0F;
	}

	public long findOffsetExact(float pnt_x, float pnt_xa, float pnt_y,
			float pnt_ya, boolean returnValid) {
		// Only the second point (pnt_xa, pnt_ya) is used. Page mode 1 goes to the column lookup
		// with the top inset removed.
		if (settings.getPageMode() == 1)
			return findOffsetInColumnExact(pnt_x, pnt_xa, pnt_y - getTopInset(),
					pnt_ya - getTopInset(), returnValid);
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null || pages.size() == 0)
			return -1;

		float lineY = pnt_ya - getTopInset();
		if (lineY > host.getTopMargin())
			lineY = host.getTopMargin() - host.getLineSpacing() / 2.0F;

		// The last argument is true here, unlike the other lookups in page mode 0.
		TextDraw.PagePosition pliPos = host.locateLineExact(host.getScrollY() - lineY, true);

		int index = pliPos.pageIndex;
		// An empty page falls back to the page before it; an empty first page returns -1.
		if (pages != null && pages.getPage(index) != null
				&& pages.getPage(index).getParagraphs() != null
				&& pages.getPage(index).getParagraphs().size() == 0) {
			if (index == 0)
				return -1;
			index--;
		}

		PageLayout.LinePosition offset = pages.getPage(index)
				.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
						host.getLineSpacing());
		int lineIndex = offset.index;
		ChapterPage item = pages.getPage(index)
				.getParagraphs().get(offset.index);
		int pos = item.getLineStart(offset.offset);
		int charIndex = pages.getPage(index).getLineCharIndex(lineIndex, pos,
				pnt_xa);
		// Moves one character past the one under x, and one more when returnValid is set. A
		// character index of 5 becomes 6, or 7.
		charIndex = charIndex + 1;
		if (returnValid) {
			charIndex = charIndex + 1;
		}
		long offsetRvl = pages.getPage(index).getLineOffset(lineIndex,
				charIndex, true);
		// Results below -1 are compared by absolute value with the reader's current offset. For
		// -1203 against a current offset of 1200 the gap is 3, so 1200 is returned. A farther
		// value stays negative, and an IOException counts as offset 0, which turns snapping off.
		if (offsetRvl < -1) {
			long curr;
			try {
				curr = host.getCurrentOffset();
			} catch (Exception e) {
				Logger.debug(e);
				curr = 0;
			}
			// snap to the current reading offset when it is only a few characters away
			if (curr > 0 && Math.abs(Math.abs(offsetRvl) - curr) <= 4)
				offsetRvl = curr;
		}
		return offsetRvl;
	}

	/**
	 * Looks up the exact offset on page 2 for page mode 1. It returns -1 with no pages, no page 2,
	 * or a y below the content.
	 */
	public long findOffsetInColumnExact(float pnt_x, float pnt_xa,
			float pnt_y, float pnt_ya, boolean column2) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null)
			return -1;
		PageLayout curr = pages.getPageAt(2);
		if (curr != null) {
			if (pnt_ya > curr.getContentBottom())
				return -1;

			PageLayout.LinePosition position = curr.getPosition(pnt_ya,
					this.settings.getParagraphSpacing(),
					(float) (host.getViewWidth() + host.getViewHeight()));
			int height = (int) position.y;

			// Moves y up one pixel at a time until the line's y plus the view width no longer
			// passes the top margin.
			while (height + host.getViewWidth() > host.getTopMargin()) {
				position = pages.getPageAt(2).getPosition(
								--pnt_ya,
								this.settings.getParagraphSpacing(), host.getLineSpacing());
				height = (int) position.y;
			}

			int index = position.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(index);
			int pos = item.getLineStart(position.offset);
			int lineIndex = position.index;
			int charIndex = curr.getLineCharIndex(lineIndex, pos,
					pnt_xa);
			// Adds one character, and one more when column2 is set, as in findOffsetExact; results
			// below -1 are snapped the same way.
			charIndex = charIndex + 1;
			if (column2) {
				charIndex = charIndex + 1;
			}
			long offsetRvl = curr.getLineOffset(position.index,
					charIndex, true);
			if (offsetRvl < -1) {
				long cur;
				try {
					cur = host.getCurrentOffset();
				} catch (Exception e) {
					Logger.debug(e);
					cur = 0;
				}
				if (cur > 0 && Math.abs(Math.abs(offsetRvl) - cur) <= 4)
					offsetRvl = cur;
			}
			return offsetRvl;
		}
		return -1;
	}

	/**
	 * Returns true when the range between the current selection and the touch would cross or
	 * enclose a stored position. For a stored position from 50 to 60, a current range from 70 to
	 * 80 and a touch at 40, the first test holds (40 < 60 and 70 > 60). With no current selection
	 * it returns false.
	 */
	private boolean overlapsSelection(float x, float y) {
		BookPosition pos = ReadState.getCurrentBook();
		if (pos == null)
			return false;

		long touchOffset = findOffset(x, x, y, y);
		long start = pos.getEndOffset();
		long end = pos.getTimestamp();
		if (ReadState.getBooks() != null && ReadState.getBooks().size() > 0) {
			for (BookPosition book : ReadState.getBooks()) {
				if ((touchOffset < book.getTimestamp() && start > book
						.getTimestamp())
						|| (touchOffset > book.getTimestamp() && end < book
								.getEndOffset())
						|| (touchOffset <= book.getEndOffset() && end >= book
								.getTimestamp())
						|| (start <= book.getEndOffset() && touchOffset >= book
								.getTimestamp())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isInSelection(long offset, int handleSide) {
		// For the start handle, a stored position blocks offsets from its start up to but not
		// including its end; for the end handle it blocks offsets after its start up to and
		// including its end. For a position from 50 to 60, the start handle is blocked at 50 but
		// not at 60, and the end handle at 60 but not at 50.
		if (handleSide == -1) {
			if (ReadState.getBooks() != null && ReadState.getBooks().size() > 0) {
				for (BookPosition book : ReadState.getBooks()) {
					if (offset < book.getTimestamp() && offset >= book
							.getEndOffset()) {
						return true;
					}
				}
			}
		} else {
			if (ReadState.getBooks() != null && ReadState.getBooks().size() > 0) {
				for (BookPosition book : ReadState.getBooks()) {
					if ((offset > book.getEndOffset()
							&& offset <= book.getTimestamp())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the candidate range encloses a non-empty stored position, or when either
	 * of its ends falls inside one under the half-open rules of isInSelection. Against a position
	 * from 50 to 60: 40–70 and 55–70 overlap, but 40–50 does not.
	 */
	private boolean overlapsRange(long start, long end) {
		if (ReadState.getBooks() != null && ReadState.getBooks().size() > 0) {
			for (BookPosition book : ReadState.getBooks()) {
				if ((book.getEndOffset() != book.getTimestamp()
						&& start <= book.getEndOffset()
						&& end >= book.getTimestamp())
						|| (start >= book.getEndOffset() && start < book
								.getTimestamp())
						|| (end > book.getEndOffset() && end <= book
								.getTimestamp()))
					return true;
			}
		}
		return false;
	}

	public void clearSelection() {
		// Clears only the current range in ReadState; the popup and the flags are left alone.
		ReadState.setCurrentBook((BookPosition) null);
	}

	private final int getTopInset() {
		// Page mode 1 measures y from the view's top; the other modes measure it below the top
		// margin.
		return settings.getPageMode() == 1 ? 0
				: TextPanelInsets.marginTop;
    }

	/**
	 * Uses only the first point (pnt_x, pnt_y). In page mode 0 it returns 0 when there are no
	 * pages and -1 when the page is missing. Results below -1 come back as absolute values, so
	 * -1203 becomes 1203.
	 */
	public long findOffset(float pnt_x, float pnt_xa, float pnt_y, float pnt_ya) {
		if (settings.getPageMode() == 1)
			return findOffsetInColumn(pnt_x, pnt_xa, pnt_y - getTopInset(),
					pnt_ya - getTopInset());
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null || pages.size() == 0)
			return 0;

		float scrollY = host.getScrollY();
		if (scrollY <= 0) {
			scrollY -= pnt_y - getTopInset();
		} else {
			scrollY += pnt_y - getTopInset();
		}

		TextDraw.PagePosition pliPos = host.locateLineExact(scrollY, false);
		PageLayout curr = pages.getPage(pliPos.pageIndex);

		if ((pliPos.pageIndex > pages.size()) || (curr == null))
			return -1;
		if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
			curr = pages.getPage(pliPos.pageIndex - 1);
		}

		PageLayout.LinePosition offset = curr.getPosition(pliPos.offset,
				this.settings.getParagraphSpacing(), host.getLineSpacing());
		int pos = curr.getParagraphs().get(offset.index)
				.getLineStart(offset.offset);
		long offsetRvl = curr.getLineOffset(offset.index,
				curr.getLineCharIndex(offset.index, pos, pnt_x), false);
		if (offsetRvl < -1)
			return Math.abs(offsetRvl);
		return offsetRvl;
	}

	/**
	 * Column version for page mode 1. It returns -1 when pnt_y is above the content or pnt_ya is
	 * below it; the line is then found from pnt_y and the clamped paragraph index.
	 */
	public long findOffsetInColumn(float pnt_x, float pnt_xa, float pnt_y,
			float pnt_ya) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null)
			return -1;
		PageLayout curr = pages.getPageAt(2);
		if (curr != null) {
			if (pnt_y < curr.getContentTop())
				return -1;
			if (pnt_ya > curr.getContentBottom())
				return -1;

			PageLayout.LinePosition offset = curr.getPosition(pnt_y,
					this.settings.getParagraphSpacing(),
					(float) (host.getViewWidth() + host.getViewHeight()));
			int index = offset.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			int pos = curr.getParagraphs().get(index)
					.getLineStart(offset.offset);
			long offsetRvl = curr.getLineOffset(index,
					curr.getLineCharIndex(index, pos, pnt_x),
					false);

			if (offsetRvl < -1)
				return Math.abs(offsetRvl);
			return offsetRvl;
		}
		return -1;
	}

	/**
	 * Reports whether the paragraph under y marks its line as selected, using the same page and
	 * line lookup as computeHandleX; it returns false when there are no pages or the page is
	 * missing.
	 */
	private boolean isLineBreak(float y) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null)
			return false;

		if (settings.getPageMode() == 0) {

			float scrollY = host.getScrollY();
			float offset = scrollY <= 0 ? scrollY - computeScrollOffset(y)
					: scrollY + computeScrollOffset(y);
			TextDraw.PagePosition pliPos = host.locateLineExact(offset, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);
			if ((pliPos.pageIndex > pages.size()) || (curr == null))
				return false;
			if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
				curr = pages.getPage(pliPos.pageIndex - 1);
			}

			PageLayout.LinePosition linePos = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			int index = linePos.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(index);
			return item.isSelected(linePos.offset);

		} else {
			PageLayout curr = pages.getPageAt(2);
			PageLayout.LinePosition linePos = curr
					.getPosition(y - getTopInset(), this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			int index = linePos.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(index);
			return item.isSelected(linePos.offset);
		}
	}

	/**
	 * Returns the line spacing of the paragraph under y: 0 when there are no pages, and -1 in page
	 * mode 0 when the page is missing.
	 */
	private float getLineAscent(float y) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null) {
			return 0.0F;
		}
		if (settings.getPageMode() == 0) {

			float scrollY = host.getScrollY();
			float offset = scrollY <= 0 ? scrollY - computeScrollOffset(y)
					: scrollY + computeScrollOffset(y);
			TextDraw.PagePosition pliPos = host.locateLineExact(offset, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);
			if ((pliPos.pageIndex > pages.size()) || (curr == null))
				return -1.0F;
			if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
				curr = pages.getPage(pliPos.pageIndex - 1);
			}

			PageLayout.LinePosition linePos = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			int index = linePos.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(index);
			return item.getLineSpacing();

		} else {
			y = y - getTopInset();
			PageLayout curr = pages.getPageAt(2);
			PageLayout.LinePosition linePos = curr.getPosition(y,
					this.settings.getParagraphSpacing(), host.getLineSpacing());
			int index = linePos.index;
			if (index < 0) {
				index = 0;
			}
			if (index >= curr.getParagraphs().size()) {
				index = curr.getParagraphs().size() - 1;
			}

			ChapterPage item = curr
					.getParagraphs().get(index);
			return item.getLineSpacing();
		}
	}

	/**
	 * Returns the width of the line under y, with the same results when pages are absent; here the
	 * paragraph index is not clamped.
	 */
	private float getLineDescent(float y) {
		PageList<PageLayout> pages = host.getPageList();
		if (pages == null) {
			return 0.0F;
		}
		if (settings.getPageMode() == 0) {

			float scrollY = host.getScrollY();
			float offset = scrollY <= 0 ? scrollY - computeScrollOffset(y)
					: scrollY + computeScrollOffset(y);
			TextDraw.PagePosition pliPos = host.locateLineExact(offset, false);
			PageLayout curr = pages.getPage(pliPos.pageIndex);
			if ((pliPos.pageIndex > pages.size()) || (curr == null))
				return -1.0F;
			if ((curr.getParagraphs().size() == 0) && (pliPos.pageIndex != 0)) {
				curr = pages.getPage(pliPos.pageIndex - 1);
			}

			PageLayout.LinePosition linePos = curr
					.getPosition(pliPos.offset, this.settings.getParagraphSpacing(),
							host.getLineSpacing());
			ChapterPage item = curr
					.getParagraphs().get(linePos.index);
			return item.getLineWidth(linePos.offset);
		} else {
			y = y - getTopInset();
			PageLayout curr = pages.getPageAt(2);
			PageLayout.LinePosition linePos = curr.getPosition(y,
					this.settings.getParagraphSpacing(), host.getLineSpacing());
			ChapterPage item = curr
					.getParagraphs().get(linePos.index);
			return item.getLineWidth(linePos.offset);
		}
	}
    /**
     * The long-press event, kept for the host through getLastEvent.
     */
    private MotionEvent			lastEvent			= null;
    /**
     * Frame drawables, each loaded once and then reused; releaseResources drops them.
     */
    private BitmapDrawable		magnifierDownDrawable	= null;
    private BitmapDrawable		magnifierUpDrawable	= null;

	/**
	 * Non-null from a long press until a cancel path clears it; the task does not clear it after
	 * running. isTimerIdle reports whether it is null.
	 */
	private Timer				longPressTimer		= null;

	/**
	 * Handles the down and up parts of a drag. On ACTION_DOWN it either dismisses the selection or
	 * picks a handle and prepares the magnifier crop; on ACTION_UP it hides the popup. Every other
	 * action leaves ofs at -1 and does nothing. It returns false unless the down dismisses or hits
	 * a stored position.
	 */
	protected boolean handleMagnifierTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float origX = event.getX();
        float origY = event.getY();
		if (origY < getTopInset())
			origY = getTopInset();
		int height = host.getContentHeight();
		if (origY > getTopInset() + height)
			origY = getTopInset() + height;

        try {
            long ofs;
            if (action == MotionEvent.ACTION_DOWN) {
                // Every new touch re-enables moveSelection after a long press.
                selectionStarted = false;
                BookPosition pos = ReadState.getCurrentBook();
                if (pos != null) {
					long touchOffset = findOffsetExact(origX, origX, origY, origY, false);
					startHandleTouched = isInStartHandle(origX, origY);
					endHandleTouched = isInEndHandle(origX, origY);

					// a touch outside both handles and outside the selection dismisses it
					if (!startHandleTouched && !endHandleTouched
							&& (touchOffset < pos.getEndOffset()
								|| touchOffset > pos.getTimestamp()
								|| origY < computeScrollOffset(startY)
								|| origY > computeScrollOffset(endY))) {
						setMagnifying(false);
						clearSelection();
						host.relayout();
						// The host can read this through isDismissed and reset it with
						// setDismissed.
						dismissed = true;
						host.setPageIndex(100007);
						return true;
					}

					// One line height, used to shift the touch by a handle height, just as
					// moveSelection does.
					float lineHeight = host.getViewWidth() + host.getViewHeight();
					if (startHandleTouched && origY > lineHeight) {
						origY += ChapterPage.getNoteStartCircle().getHeight();
					} else if (origY < host.getReadMode() - TextDraw.bottomGap2 - lineHeight
							&& endHandleTouched) {
						origY -= ChapterPage.getNoteEndCircle().getHeight();
					}
					ofs = findOffsetExact(origX, origX, origY, origY, false);

                    if (selectRegion(origX, origY)) {
                        return true;
                    }

                    if (overlapsSelection(origX, origY)) {
                        return true;
                    }

                    // A touch at or before the range start, or on the start handle, drags the
                    // start; one at or after the end drags the end. Inside the range the nearer
                    // bound wins, and ties go to the end: for a range from 100 to 200, offset 150
                    // picks the end.
                    if (ofs != -1) {
                        if (ofs <= pos.getEndOffset() || startHandleTouched) {
                            handleSide = -1;
						} else if (ofs >= pos.getTimestamp()) {
                            handleSide = 1;
						} else if ((ofs > pos.getEndOffset() && ofs < pos
								.getTimestamp())) {
							if (Math.abs(ofs - pos.getEndOffset()) < Math
									.abs(ofs - pos.getTimestamp())) {
                                handleSide = -1;
							} else {
                                handleSide = 1;
                            }
                        }
                    }

                    // When both handle areas contain the touch, the nearer snapped x wins. On a
                    // tie, a touch in the lower half of the content drags the start and one in the
                    // upper half drags the end.
                    if (startHandleTouched && endHandleTouched) {
                        float start = computeHandleX(startX, startY);
                        float end = computeSelectionX(endX, endY);
						float toStart = Math.abs(origX - start);
						float toEnd = Math.abs(origX - end);
						if (toStart < toEnd)
                            handleSide = -1;
						else if (toStart > toEnd)
                            handleSide = 1;
						else if (origY > height / 2) {
                            handleSide = -1;
                        } else {
                            handleSide = 1;
						}
					} else if (startHandleTouched) {
                        handleSide = -1;
					}
				} else {
					// With no current selection ofs is -1; the check below tests ofs before
					// reading pos, so the null pos is never used.
					ofs = -1;
				}

				int popupViewX = (int) event.getX();
				if (handleSide == -1) {
					popupViewX = (int) startX;
				} else if (handleSide == 1) {
					popupViewX = (int) endX;
				}

				View view = host.getView();
				// The crop is prepared only for a touch that is off both bounds and on a handle's
				// own side, the same rule moveSelection applies before rewriting the range.
				if (ofs != -1 && ofs != pos.getEndOffset()
						&& ofs != pos.getTimestamp()) {
					if (!(handleSide == -1 && (ofs > pos.getTimestamp() || ofs == pos.getEndOffset()))
							&& !(handleSide == 1 && (ofs < pos.getEndOffset() || ofs == pos.getTimestamp()))) {
						zoomBitmap = loadMagnifierDown().getBitmap();
						zoomView.setZoomBitmap(zoomBitmap);
						magnifierDown = true;
						int offsetY = (int) computeScrollOffset(handleSide == -1 ? startY : endY) + getTopInset();
						int popupY = (int) (event.getY() - zoomBitmap.getHeight() - gapAbove);
						if (popupY < 0) {
							popupY = (int) (event.getY() + gapBelow);
							zoomBitmap = loadMagnifierUp().getBitmap();
							zoomView.setZoomBitmap(zoomBitmap);
							magnifierDown = false;
						}
						zoomView.setMagnifierDown(magnifierDown);
						popupOffset.set(popupViewX - zoomBitmap.getWidth() / 2, popupY);
						((View) view.getParent()).setDrawingCacheEnabled(true);
						((View) view.getParent()).buildDrawingCache(true);
						Bitmap bmp = ((View) view.getParent()).getDrawingCache(true);

						if (bmp == null) {
							disable32BitDrawingCache();
							((View) view.getParent()).buildDrawingCache(true);
							bmp = ((View) view.getParent()).getDrawingCache(true);
						}
						if (bmp != null) {
							// Same crop rules as in moveSelection, anchored at the dragged
							// handle's stored x.
							int pageCount = host.getPageCount();
							int availableWidth = host.getViewWidth();
							int availableHeight = host.getViewHeight();
							int top = (offsetY < 0 ? 0 : offsetY) - availableHeight / 2;
							int desiredMagnifierHeight = availableHeight * 2 + availableWidth;
							float scale = (float) (zoomBitmap.getHeight() - UiUtils.roundDipToPx(25.0F)) / desiredMagnifierHeight;
							int desiredMagnifierWidth = (int) ((zoomBitmap.getWidth() - UiUtils.roundDipToPx(10.0F)) / scale);
							int colWidth = availableWidth + pageCount;
							int colCount = desiredMagnifierWidth / colWidth;
							int col = (popupViewX - TextPanelInsets.marginLeft) / colWidth;
							if (handleSide == -1)
								col--;
							int left = TextPanelInsets.marginLeft + col * colWidth - (colCount - 1) / 2 * colWidth;
							if (left < 0)
								left = 0;
							if (left + desiredMagnifierWidth > bmp.getWidth()) {
								while (left + desiredMagnifierWidth > bmp.getWidth()) {
									left--;
								}
							}

							if (top + desiredMagnifierHeight > bmp.getHeight()) {
								top = bmp.getHeight() - desiredMagnifierHeight;
							}
							if (top < 0)
								top = 0;
							try {
								if (contentBitmap != null
										&& !contentBitmap.isRecycled())
									contentBitmap.recycle();
								Bitmap temp = Bitmap.createBitmap(bmp, left,
										top, desiredMagnifierWidth,
										desiredMagnifierHeight);
								scaleMatrix.reset();
								scaleMatrix.postScale(scale, scale);

								contentBitmap = Bitmap.createBitmap(temp,
										0,
										0,
										desiredMagnifierWidth,
										desiredMagnifierHeight,
										scaleMatrix,
										true);
								if (temp != null && !temp.isRecycled())
									temp.recycle();
								zoomView.setContentBitmap(contentBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				ofs = -1;
			}

			if (ofs != -1) {
				if (action == MotionEvent.ACTION_DOWN) {
					// Replaces any pending show with one delayed by showDelay; the ACTION_UP
					// branch removes it again if the finger lifts first.
					host.postUpdate(magnifierUpdater);
					popupRequested = true;
					host.getView()
							.postDelayed(magnifierUpdater, showDelay);
				} else {
					if (popupRequested && !magnifierPopup.isShowing()) {
						magnifierUpdater.run();
					}
					magnifierPopup.update(
							host.getView().getLeft()
									+ popupOffset.x, host
									.getView().getTop()
									+ popupOffset.y, -1, -1);
				}
				if (magnifierPopup.isShowing()) {
					zoomView.invalidate();
				}
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
		if (action == MotionEvent.ACTION_UP) {
			// Lifting the finger ends the drag: no handle, no pending show, and the popup is
			// hidden.
			handleSide = 0;
			host.postUpdate(magnifierUpdater);
			popupRequested = false;

			if (magnifierPopup != null && magnifierPopup.isShowing()) {
				magnifierPopup.dismiss();
			}
		}
		return false;

	}

	/**
	 * Whether the downward frame is in use; the ZoomView is told after every frame change.
	 */
	private boolean magnifierDown		= true;
	private boolean			updatePending		= false;

	/**
	 * Reused for every crop so each capture only resets and rescales it.
	 */
	private Matrix			scaleMatrix			= new Matrix();

	/**
	 * Paint for the selection highlight; configurePaint sets its colour and alpha before each
	 * draw.
	 */
	Paint highlightPaint = new Paint();
	/**
	 * True from a long press until the next ACTION_DOWN; moveSelection does nothing while it is
	 * set.
	 */
	private boolean selectionStarted = false;

	/**
	 * Posted on the UI thread through the view, and also run directly by the move paths. It always
	 * lays out again; after a long press it also captures a crop around the start point, and it
	 * shows the popup when one was requested and none is showing. Any Throwable is logged.
	 */
	Runnable	magnifierUpdater		= new Runnable() {
		@Override
		public void run() {
			try {
				host.relayout();
				if (updatePending) {
					updatePending = false;
					try {
						zoomBitmap = loadMagnifierDown().getBitmap();
						zoomView.setZoomBitmap(zoomBitmap);
						magnifierDown = true;
						float lineY = startY;
						int offsetY = (int) computeScrollOffset(lineY) + getTopInset();
						// Here the popup is placed from startY rather than from a touch y, using
						// the same above-or-below rule.
						int popupY = (int) (startY - zoomBitmap.getHeight() - gapAbove);
						if (popupY < 0) {
							popupY = (int) (startY + gapBelow);
							zoomBitmap = loadMagnifierUp().getBitmap();
							zoomView.setZoomBitmap(zoomBitmap);
							magnifierDown = false;
						}
						zoomView.setMagnifierDown(magnifierDown);
						popupOffset.set((int) startX - zoomBitmap.getWidth() / 2, popupY);
						View view = host.getView();
						((View) view.getParent()).setDrawingCacheEnabled(true);
						((View) view.getParent()).buildDrawingCache(true);
						Bitmap bmp = ((View) view.getParent()).getDrawingCache(true);
						if (bmp == null) {
							disable32BitDrawingCache();
							((View) view.getParent()).buildDrawingCache(true);
							bmp = ((View) view.getParent()).getDrawingCache(true);
						}
						if (bmp != null) {
							int availableWidth = host.getViewWidth();
							int availableHeight = host.getViewHeight();
							int pageCount = host.getPageCount();
							int top = (offsetY < 0 ? 0 : offsetY) - availableHeight / 2;
							int desiredMagnifierHeight = availableWidth + availableHeight * 2;
							float scale = (float) (zoomBitmap.getHeight() - UiUtils.roundDipToPx(25.0F)) / desiredMagnifierHeight;
							int desiredMagnifierWidth = (int) ((zoomBitmap.getWidth() - UiUtils.roundDipToPx(10.0F)) / scale);
							int colWidth = availableWidth + pageCount;
							int colCount = desiredMagnifierWidth / colWidth;
							int col = ((int) startX - TextPanelInsets.marginLeft) / colWidth;
							if (handleSide == -1)
								col--;
							int left = TextPanelInsets.marginLeft + col * colWidth - (colCount - 1) / 2 * colWidth;
							if (left < 0)
								left = 0;
							if (settings.getPageMode() == 1) {
								left += PageTurnHelper.getBoxPadding().left;
							}
							if (left + desiredMagnifierWidth > bmp.getWidth()) {
								while (left + desiredMagnifierWidth > bmp.getWidth()) {
									left--;
								}
							}
							if (top + desiredMagnifierHeight > bmp.getHeight()) {
								top = bmp.getHeight() - desiredMagnifierHeight;
							}
							if (top < 0)
								top = 0;
							try {
								if (contentBitmap != null && !contentBitmap.isRecycled())
									contentBitmap.recycle();
								Bitmap temp = Bitmap.createBitmap(bmp, left, top,
										desiredMagnifierWidth, desiredMagnifierHeight);
								scaleMatrix.reset();
								scaleMatrix.postScale(scale, scale);
								contentBitmap = Bitmap.createBitmap(temp, 0, 0,
										desiredMagnifierWidth, desiredMagnifierHeight,
										scaleMatrix, true);
								if (temp != null && !temp.isRecycled())
									temp.recycle();
								zoomView.setContentBitmap(contentBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						Logger.debug(e);
					}
				}
				// Only the first show happens here; later moves just reposition the popup.
				if (popupRequested && magnifierPopup != null && !magnifierPopup.isShowing()) {
					magnifierPopup.showAtLocation(host.getView(), Gravity.NO_GRAVITY,
							host.getView().getLeft() + popupOffset.x,
							host.getView().getTop() + popupOffset.y);
				}
			} catch (Throwable th) {
				Logger.error(th);
			}
		}
	};

	/**
	 * The cast to BitmapDrawable requires the magnifier_up resource to be a bitmap drawable.
	 */
	private BitmapDrawable loadMagnifierUp() {
		if (magnifierUpDrawable == null)
			magnifierUpDrawable = ((BitmapDrawable) host
					.getContext().getResources()
					.getDrawable(R.drawable.magnifier_up));
		return magnifierUpDrawable;
    }

	private BitmapDrawable loadMagnifierDown() {
		if (magnifierDownDrawable == null)
			magnifierDownDrawable = ((BitmapDrawable) host
					.getContext().getResources()
					.getDrawable(R.drawable.magnifier_down));
		return magnifierDownDrawable;
    }

	/**
	 * Turns off the 32-bit drawing cache of the content parent so that a cache can still be built.
	 */
	private void disable32BitDrawingCache() {
		try {
			// Reflection reaches the parent's mAttachInfo and sets its mUse32BitDrawingCache field
			// to false. If anything fails (a missing field, denied access, or a null attach info),
			// the failure is logged and the caller retries with the cache unchanged.
			Class<?> viewClass = Class.forName("android.view.View");
			View parent = (View) host.getView().getParent();
			Field attachInfoField = viewClass.getDeclaredField("mAttachInfo");
			attachInfoField.setAccessible(true);
			Object attachInfo = attachInfoField.get(parent);
			Field use32BitField = Class.forName("android.view.View$AttachInfo")
					.getDeclaredField("mUse32BitDrawingCache");
			use32BitField.setAccessible(true);
			use32BitField.setBoolean(attachInfo, false);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	private boolean	magnifying	= false;

	public void setMagnifying(boolean magnifying) {
		this.magnifying = magnifying;

		// Turning magnifying off hides the popup, cancels the pending show and the long-press
		// timer, and clears the current range.
		if (!magnifying) {
			if (magnifierPopup != null && magnifierPopup.isShowing()) {
				host.postUpdate(magnifierUpdater);
				popupRequested = false;
				magnifierPopup.dismiss();
			}
			if (longPressTimer != null) {
				longPressTimer.cancel();
				longPressTimer = null;
			}
			clearSelection();
        }

    }

	/**
	 * Hides the popup and stops the timer in every case. Only with a current range does it also
	 * end magnifying, clear the range, optionally end the page through the host, and lay out
	 * again.
	 */
	public void dismissSelection(boolean notifyPageEnd) {
		if (magnifierPopup != null && magnifierPopup.isShowing()) {
			host.postUpdate(magnifierUpdater);
			popupRequested = false;
			magnifierPopup.dismiss();
		}
		if (longPressTimer != null) {
			longPressTimer.cancel();
			longPressTimer = null;
		}
		if (ReadState.getCurrentBook() != null) {
			setMagnifying(false);
			clearSelection();
			if (notifyPageEnd) {
				host.onPageEnd();
			}
			host.relayout();
		}
	}

	/**
	 * Set when an ACTION_DOWN outside the selection dismisses it.
	 */
	private boolean	dismissed	= false;

	public MotionEvent getLastEvent() {
		return lastEvent;
    }

	public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

	public boolean isDismissed() {
		return dismissed;
    }

	public void cancelLongPress() {
        // Notifies the host only when a timer was actually pending.
        if (longPressTimer != null) {
			longPressTimer.cancel();
			longPressTimer = null;
			host.setSelecting(false);
		}
    }

	public boolean isTimerIdle() {
		return longPressTimer == null;
    }

	/**
	 * Frees the crop and frame drawables and drops the ZoomView and popup without dismissing them;
	 * the next long press creates a new ZoomView and popup.
	 */
	public void releaseResources() {

		if (contentBitmap != null && !contentBitmap.isRecycled()) {
			contentBitmap.recycle();
        }

        if (magnifierDownDrawable != null) {
            magnifierDownDrawable.setCallback(null);
            magnifierDownDrawable = null;
        }

        if (magnifierUpDrawable != null) {
            magnifierUpDrawable.setCallback(null);
            magnifierUpDrawable = null;
        }
        zoomView = null;
        magnifierPopup = null;
    }

	/** Drawing of the selection is switched off: the selection is cleared. */
	public void resetSelection(boolean enabled) {
		// Passing true leaves the selection as it is.
		if (!enabled) {
			clearSelection();
		}
	}
}
