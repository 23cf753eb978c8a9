package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.tormelin.ActivityFinder;
import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadState;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.common.PageTurner;
import com.tormelin.bookread.html.BookSource;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PositionHistory;
import com.tormelin.bookread.text.ReadBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.ScorePage;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private static final boolean DEBUG_DRAW = false;
	
	public static int FLIP_DONE_STATE = 3;

	public static ReentrantLock pageLock = new ReentrantLock();
	
	private ReadSettings settings;

	//Fling效果
	private Scroller scroller;
	private static final int CACHE_WINDOW = 3;

	private static final int LONG_PRESS_INTERVAL = 1000;

	public static final int PAGE_LOOKAHEAD = 2;
	/** Maximum number of pages to keep in the cache. */
	private static final int PAGE_CACHE_SIZE = 5;
	private static final int SCROLL_NONE = 0;

	/** Guards access to the cached pages. */
	private final byte[] cacheLock = new byte[0];
	
	private int textSize;
	private int lineSpacing;
	private int marginLeft;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private boolean reachedEnd;
	
	private int currentPageIndex = 0;
	
	private float scrollOffset = 0.0F;
	
	private BookSource bookReader = null;
	
	private float scrollOffset2 = 0.f;
	
	private PageTurner pageAnimator2;
	
	private int bottomGap = -1;
	
	private Handler drawFinishHandler = null;
	//功能按钮控制Handler
	private Handler uiHandler = null;
	//回调上层handler
	private Handler callbackHandler = null;
	
	private Handler adjustScrollHandler = null;
	
	private MessageState scrollAnimator;
	
	/** Cached pages. */
	private PageList<PageLayout> pageCache = new PageList<PageLayout>(PAGE_CACHE_SIZE);
	
	private BaseTypesetter bookInfo = null;
	
	private boolean atFirstPage = false;
	
	private boolean needsRedraw2 = false;

	private FlingScroller flingGesture = new FlingScroller();

	private boolean isFlinging = false;
	private volatile boolean isLayouting = false;
	private boolean actionEnabled = true;
	private boolean isDragging;
	private boolean hasPendingLoad;
	private boolean isPageLoading;
	private boolean listenSettingShow;

	private boolean heShown = false;
	private boolean isLocked = false;
	private boolean isFlinging2 = false;
	private boolean autoScroll = false;
	private boolean autoPage = false;
	private boolean allowFling = true;
	private boolean isLinkPressed = false;
	private boolean isLongPressHandled = false;
	private boolean isNoteMode = false;
	private boolean isMovingToPage = false;
	private boolean isEdgeFlinging = false;
	private BookPosition bookData = null;
	private PositionHistory pageAnimator = new PositionHistory();

	private boolean isInstantTurn;
	private boolean isEdgeReached = false;
	private PointF downPoint = new PointF();
	private PointF touchPoint = new PointF();

	private boolean isScrollConsumed;
	
	private int turnDirection;

	private int turnDirection2 = 0;
	private boolean isDoubleTapMode = false;
	private boolean isBookmarkShown = false;
	private boolean headLocked = false;
	private long lastLayoutTime = 0L;
	private int viewWidth = -1;
	private int viewHeight = -1;
	private TextSelector infoBarPainter;
	Handler uiHandler2;

	/** Whether the previous (1) or next (2) cached page holds any paragraphs. */
	private boolean hasPageText(int direction) {
		PageList<PageLayout> cache = this.pageCache;
		boolean result = false;
		if (cache != null) {
			synchronized (cacheLock) {
				// Slots 1 and 3 of the five-slot cache flank the current page in slot 2, so
				// direction 1 checks the page before it and direction 2 the page after it.
				PageLayout prevPage = this.pageCache.get(1);
				PageLayout nextPage = this.pageCache.get(3);
				// Without parentheses, && binds tighter than ||, so each direction is tested only
				// against its own page and any other direction value yields false.
				if (direction == 1 && prevPage != null && prevPage.getParagraphs() != null
						&& prevPage.getParagraphs().size() > 0
						|| direction == 2 && nextPage != null && nextPage.getParagraphs() != null
						&& nextPage.getParagraphs().size() > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (isInfoBarVisible() || isLongPressHandled)
			return true;

		if (!actionEnabled)
			return super.onTrackballEvent(event);
		if (isLocked)
			return true;

		if ((event.getAction() == 2) && (settings.getReadMode() == 0)
				&& (!isLayouting) && (!isPageLoading)) {
			if (Math.abs(event.getY()) > Math.abs(event.getX())) { // 判断是上下还是左右轨迹
				handleScroll(event.getY() * 15.0f);
			}
		}

		return super.onTrackballEvent(event);
	}

	public void setDrawFinishHandler(Handler paramHandler) {
		this.drawFinishHandler = paramHandler;
	}

	public void setinitFinishHandler(Handler paramHandler) {
		this.callbackHandler = paramHandler;
	}

	public void setAdjustScrollHandler(Handler paramHandler) {
		this.adjustScrollHandler = paramHandler;
	}

	public void setToolControlHandler(Handler paramHandler) {
		this.uiHandler = paramHandler;
	}

	public void markDirty() {
		this.needsRedraw2 = true;
	}

	public void endScroll() {
		if (isMovingToPage)
			return;
		this.isFlinging2 = false;
		this.isFlinging = false;
		this.scroller.forceFinished(true);
		refreshScrollPages();
		this.uiHandler2.sendEmptyMessage(1);
	}

	public void recycleChapters() {
		for (int i = 0; i < 5; i++) {
			PageLayout localChapterPageLayout = (PageLayout) this.pageCache
					.getAt(i);
			if (localChapterPageLayout != null)
				localChapterPageLayout.flushLayout();
		}

		ReadBackgroundManager.getInstance().releaseCache();
	}

	public ChapterPage getTempNoteStartPara() {
		return findParagraphAt(ReadState.getCurrentBook());
	}

	public ChapterPage findParagraphAt(BookPosition pos) {
		// In read mode 1 only the page in the middle slot, index 2, is searched; in the other
		// modes every cached page is scanned in slot order and the first match wins.
		if (ReadSettings.getInstance().getReadMode() == 1) {
			return findParagraphIn((PageLayout) pageCache.getAt(2), pos);
		} else { 
			for (int i = 0; i < pageCache.size(); i++) {
				PageLayout page = (PageLayout) pageCache.getAt(i);
				if (page != null) {
					ChapterPage paragraph = findParagraphIn(page, pos);
					if (paragraph != null) {
						return paragraph;
					}
				}
			}
		}
		return null;
	}
	
	public StringBuilder findNoteTextAt(BookPosition pos) {
		if (ReadSettings.getInstance().getReadMode() == 1) {
			return extractTextAt((PageLayout) pageCache.getAt(2),pos);
		} else {
			for (int i = 0; i < pageCache.size(); i++) {
				PageLayout page = (PageLayout) pageCache.getAt(i);
				if (page != null) {
					StringBuilder totext = extractTextAt(page,pos);
					if (totext != null) {
						return totext;
					}
				}
			}
		}
		return null;
	}
	
	private StringBuilder extractTextAt(PageLayout page, BookPosition bookData) {
		StringBuilder totext=new StringBuilder();
		if ((bookData != null) && (page != null)) {
			if (this.bookReader instanceof ChapterItem){
				try{
					// The text is read from the chapter item between the position's end offset and
					// its timestamp, both cast down to int. Any failure is only logged, so the
					// caller still gets an empty builder rather than null.
					totext.append(((ChapterItem)this.bookReader).getText((int)bookData.getEndOffset(),(int)bookData.getTimestamp()));
				}catch(Throwable e){
					e.printStackTrace();
				}	
			}
			// A non-null page and position always return a builder, even an empty one, which stops
			// the search loop in findNoteTextAt at the first non-null page.
			return totext;
		}
		return null;
	}
	
	private ChapterPage findParagraphIn(PageLayout page, BookPosition bookData) {
		if ((bookData != null) && (page != null)) {
			LinkedList<ChapterPage> paragraphs = page.getParagraphs();
			for (ChapterPage paragraph : paragraphs)
			{
				// A paragraph matches when the position's end offset is at least the paragraph's
				// end offset and below its start offset; both sides compare the same field of the
				// position.
				if ((bookData.getEndOffset() >= paragraph.getEndOffset())
						&& (bookData.getEndOffset() < paragraph.getStartOffset())) {
					return paragraph;
				} 
			}
		}
		return null;
	}

	public void saveReadPosition() {
		if ((this.viewWidth > 0) && (this.viewHeight > 0)) {
			ReadBackgroundManager.getInstance().layoutPage(
					ActivityFinder.getActivity(getContext()),this.viewWidth, this.viewHeight);
		}
	}

	public void alignRectToPage(Rect paramRect) {
		if (ReadSettings.getInstance().getReadMode() == 1) {
			paramRect
					.offset(
							PageTurnHelper.subtractShadowInset(
									PageTurnHelper.getBoxPadding().left), 0);
		}else{
			PagePosition pp = locatePage(touchPoint.y);
			if (pp == null) {
				paramRect.offsetTo(paramRect.left, (int) this.touchPoint.y);
			} else {
				paramRect.offsetTo(paramRect.left,
						(int) (this.touchPoint.y + (paramRect.centerY() - pp.offset)) - textSize / 3);
			}
		}
		
	}

	public boolean updateNoteContent(Response9085Data data, String scorePos) {
		// The update is posted to the view's thread so that the cache and the paragraph lists are
		// walked on the same thread that draws them. The caller always gets false back at once,
		// whatever the outcome.
		post(new Runnable() {
			@Override
			public void run() {
				if (((!(bookReader instanceof ChapterItem)))|| (!((ChapterItem) bookReader).isScoreEnabled())
						|| (pageCache == null))
					return;
				for (int i = 0; i < pageCache.size(); i++) {
					PageLayout page = (PageLayout) pageCache.getAt(i);
					if (page == null)
						continue;

					LinkedList<ChapterPage> paragraphs = page.getParagraphs();

					for (int i1 = 0; i1 < paragraphs.size(); i1++) {
						ChapterPage cp = (ChapterPage) paragraphs.get(i1);
						if (!(cp instanceof ScorePage)) {
							continue;
						}
						ScorePage sp = (ScorePage) cp;
						sp.updateScoreData(scorePos, data);

						// The page is marked for drawing again and the view invalidated once for
						// every score paragraph updated, not once per page.
						page.onDrawStart();
						postInvalidate();
					}
				}
			}
		});
		
		return false;
	}

	public void refreshNoteHighlights() {
		if ((!(this.bookReader instanceof ChapterItem))
				|| (!((ChapterItem) this.bookReader).isScoreEnabled()))
			return;

		PageLayout page = null;
		if (this.pageCache != null) {
			// In read mode 0 the page under the scroll position is used; in the other modes the
			// middle slot, index 2, is used.
			if (settings.getReadMode() == 0)
				page = this.pageCache.current();
			else {
				page = (PageLayout) this.pageCache.getAt(2);
			}
		}

		if (page != null) {
			LinkedList<ChapterPage> localLinkedList = page.getParagraphs();
			for (int i = 0; i < localLinkedList.size(); i++) {
				ChapterPage cp = (ChapterPage) localLinkedList.get(i);
				if (!(cp instanceof ScorePage)) {
					continue;
				}
				ScorePage sp = (ScorePage) cp;
				sp.loadScore();
			}
		}
	}

	public BookChapterInfo getReadChapterInfoUD() {
		if ((this.pageCache == null) || (this.pageCache.size() == 0))
			return null;

		// The page index comes from the current scroll offset. Any failure on lookup, such as an
		// empty slot, is logged and produces null.
		int pageIndex = locatePageAtOffset(scrollOffset2, true).pageIndex;
		try {
			return this.pageCache.getAt(pageIndex).getChapterInfo();
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}

	public BookChapterInfo getReadChapterInfoLR() {
		try {
			// Slot 2 holds the page being shown in the left-right mode. If that slot is empty, the
			// exception is swallowed and null is returned.
			return this.pageCache.get(2).getChapterInfo();
		} catch (Throwable e) {
		}
		return null;
	}

	public void shiftPagesForward() {
		PageLayout localChapterPageLayout = (PageLayout) this.pageCache
				.get(0);
		if (localChapterPageLayout != null) {
			// Once the oldest page is evicted, the cache no longer holds the book's first page, so
			// this flag is reset.
			this.atFirstPage = false;
			releasePage(localChapterPageLayout);
		}
		// Slot 0 is nulled before the shift, so the page just released cannot be copied forward by
		// the loop.
		this.pageCache.set(null, 0);
		// This moves slots 1..4 down into 0..3, counting upward so that each source slot is read
		// before it is overwritten; slot 4 is then emptied to receive a newly laid-out next page.
		for (int i = 0; i < 4; i++)
			this.pageCache.set(this.pageCache.get(i + 1), i);

		this.pageCache.set(null, 4);
	}

	public void shiftPagesBackward() {
		PageLayout localChapterPageLayout = (PageLayout) this.pageCache
				.get(4);
		// Dropping the last page means the end of the book is no longer the one held in the cache,
		// so the end flag is cleared.
		if (localChapterPageLayout != null) {
			this.reachedEnd = false;
			releasePage(localChapterPageLayout);
		}
		this.pageCache.set(null, 4);
		// The copy runs downward from slot 4 so that each slot is read before it is replaced; slot
		// 0 is then left empty for a newly loaded previous page.
		for (int i = 4; i > 0; i--)
			this.pageCache.set(this.pageCache.get(i - 1), i);
		this.pageCache.set(null, 0);
	}

	private void clearPendingPages() {
		PageLayout localChapterPageLayout = (PageLayout) this.pageCache
				.get(4);
		if (localChapterPageLayout != null)
			releasePage(localChapterPageLayout);
		this.pageCache.set(null, 4);
	}

	public void moveToChapterPage(int arg) {
		if (scroller.isFinished()) {
			isMovingToPage = true;
			if (!settings.isTurnEffectOn()) {
				computeScroll();
				invalidate();
			}

		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (isJumping()) {

			if (this.uiHandler != null) { 
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}

		if (isInfoBarVisible() || isLongPressHandled)
			return true;

		if (isLocked)
			return true;

		isFlinging = true;

		if (settings.getReadMode() == 0) {
			if (autoScroll) {
				applyPendingTop();
			}
			if (autoPage) {
				toggleAutoPage();
			}
		} else {
			// Modes other than 0 do not consume flings, so the listener's caller can handle them.
			return false;
		}

		// The fling velocity is inverted so that an upward swipe scrolls the content forward,
		// matching the sign of the scroll distances.
		velocityY = -velocityY;

		if (handleEdgeScroll(velocityY, true))
			return true;
		flingGesture.startFling((int) velocityY);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent paramMotionEvent) {
		if (this.isFlinging) {
			endScroll();
			this.isFlinging2 = false;
			return true;
		}
		return true;
	}

	public void setDrawEnabled(boolean enabled) {
		infoBarPainter.resetSelection(enabled);
	}

	public void cancelPendingDraw() {
		setDrawEnabled(false);
	}

	public void disableTouchInput() {
		allowFling = false;
	}

	public void enableTouchInput() {
		allowFling = true;
	}

	@Override
	public void onLongPress(MotionEvent paramMotionEvent) {
		
		if (!LocalViewCacheManager.getContext().getResources()
				.getBoolean(R.bool.use_long_press)) {
			return;
		}
		if ((!(bookReader instanceof ChapterItem))
				|| (!((ChapterItem) bookReader).isLongPressDisabled())) {
			if (isNoteMode)
				return;

			if (getContext() instanceof TextViewerActivity)
				if (((TextViewerActivity) getContext()).isRunning()) {
					return;
				}
			if (isListenSettingShow()) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-6);
				}

				return;
			}
			if (isJumping()) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-8);
				}
				return;
			}
			if (isBookmarkShown) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-12);
				}

				return;
			}
			if (heShown) {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-2);
					uiHandler.sendEmptyMessage(-1);
					uiHandler.sendEmptyMessage(-5);
					uiHandler.sendEmptyMessage(-12);
				}
				heShown = false;
				return;
			}
			if ((!allowFling) || isInfoBarVisible()
					|| isLongPressHandled
					|| (isMovingToPage) || (isLayouting)
					|| (isFlinging2) || isEdgeFlinging
					|| (isNoteMode)
					|| (isPageLoading)
					|| (this.isBookmarkShown)
					|| ((this.isDragging) && (this.hasPendingLoad))) {
				return;
			}

			// Long presses within one second of the last layout are ignored.
			if (System.currentTimeMillis() - lastLayoutTime < LONG_PRESS_INTERVAL) {
				return;
			}

			// The touch y is clamped to the text area, from the top padding down to the top
			// padding plus bottomGap, before it is used for selection.
			float y = paramMotionEvent.getY();
			if (y < getPaddingTop()) {
				y = getPaddingTop();
			}
			if (y > (bottomGap + getPaddingTop())) {
				y = bottomGap + getPaddingTop();
			}
			// Selection starts only when the press is not already on a selectable region and the
			// page cannot scroll at this y. The selection check is then repeated, because starting
			// a selection may change its result.
			if ((!this.infoBarPainter.selectRegion(paramMotionEvent.getX(),
					y))
					&& (!canScrollNext(y)) && (!canScrollPrev(y)))
				try {
					this.infoBarPainter.startSelection(paramMotionEvent);
				} catch (Throwable e) {
					Logger.error(e);
				}
			
			
			//选中文字，如果选中文字则可以划线，选不中不能划线
			if (this.infoBarPainter.selectRegion(paramMotionEvent.getX(), y)) {
				if (!this.isDragging || !this.hasPendingLoad) {
					this.infoBarPainter.setEndY(y);
					Message msg = new Message();
					msg.what = 100009;
					msg.obj = Float.valueOf(y);
					if (this.uiHandler != null) {
						this.uiHandler.sendMessage(msg);
					}
					this.isLinkPressed = true;
				}
			}
			
			return;
		}
	}

	private boolean canScrollBy(float paramFloat) {
		if ((this.pageCache == null) || (this.pageCache.first() == null)) {
			return false;
		}
		if (settings.getReadMode() != 0)
			return false;

		// While the scroll offset has not passed above the first page's content top and loading is
		// idle, the drag moves the header region. The target id becomes 5 once the drag goes
		// beyond the animator's size in pixels; otherwise it is -1001.
		if ((this.scrollOffset2 >= -this.pageCache.first().getContentTop())
				&& isLoadCancelled()) {
			this.scrollOffset2 -= paramFloat;
			if (this.scrollOffset2 + this.pageCache.first().getContentTop() > this.scrollAnimator
					.getSizePx())
				this.scrollAnimator.setTargetId(5);
			else {
				this.scrollAnimator.setTargetId(-1001);
			}
			this.scrollAnimator
					.setCounter((int) (scrollOffset2 - this.pageCache
							.first().getContentTop()));
			postInvalidate();
			return true;
		}
		if (isAtLastPage()) {
			// At the last page the counter only goes down to zero or below. For example, a counter
			// of -30 with a drag distance of -50 gives 20, which is clamped to 0. Reaching -size
			// selects target 1 when the head is locked and 112 when it is not.
			int i = (int) (this.scrollAnimator.getCounter() - paramFloat);
			if (i > 0)
				i = 0;
			this.scrollAnimator.setCounter(i);
			if (i <= -1 * this.scrollAnimator.getSizePx()) {
				if (this.headLocked)
					this.scrollAnimator.setTargetId(1);
				else
					this.scrollAnimator.setTargetId(112);
			} else {
				this.scrollAnimator.setTargetId(-1001);
			}
			this.scrollOffset2 -= paramFloat;
			postInvalidate();
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX ,
			float distanceY) {
		// The flag is cleared whatever the branch, so handleEdgeScroll runs at most once for each
		// time the flag is set.
		if (canScrollBy(distanceY)
				|| ((isScrollConsumed) && (handleEdgeScroll(distanceY, false)))){
			isScrollConsumed = false;
			return true;
		}
		isScrollConsumed = false;
		
		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (settings.getReadMode() == 0) {
			handleScroll(distanceY);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (settings.getReadMode() == 0) {
			return handleSingleTap(e);
		}
		return true;
	}

	private boolean handleSingleTap(MotionEvent paramMotionEvent) {
		// If the view has not yet been measured, its height is still -1, so the screen height is
		// used in its place to split the view into thirds.
		float f1 = this.viewHeight;
		if (f1 == -1.0F)
			f1 = getResources().getDisplayMetrics().heightPixels;

		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (this.heShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
				this.uiHandler.sendEmptyMessage(-1);
				this.uiHandler.sendEmptyMessage(-5);
				this.uiHandler.sendEmptyMessage(-12);
			}
			this.heShown = false;
			return true;
		}

		if ((!isMovingToPage) && (!isLayouting) && (!isFlinging2)
				&& (ReadState.getBooks() != null)) {
			String localObject = findTextAt(paramMotionEvent.getX(), paramMotionEvent.getY());
			if ((localObject != null) && (!localObject.equals(""))) {
				Message msg = new Message();
				msg.obj = localObject;
				msg.what = 100010;
				if (this.uiHandler != null) {
					this.uiHandler.sendMessage(msg);
				}
				return true;
			}

		}

		if (autoScroll) {
			applyPendingTop();
		}
		if (autoPage) {
			toggleAutoPage();
		}

		if (handleFling(paramMotionEvent)) {
			return true;
		}
		float f2 = paramMotionEvent.getY();
		float third = f1 / 3.0F;

		// A tap in the middle third, when no fling is active, toggles the tool controls, or the
		// double-tap adjust handler when that mode is on. A tap in the top third goes to the
		// previous page unless always-next is set. Any other tap runs isAtPageEnd.
		if ((f2 > third) && (f2 < 2.0F * third) && (!isFlinging)) {
			if (this.isDoubleTapMode) {

				if (adjustScrollHandler != null)
					adjustScrollHandler.sendMessage(adjustScrollHandler
							.obtainMessage(0, paramMotionEvent));
			} else if (this.uiHandler != null)
				this.uiHandler.sendEmptyMessage(2);
		} else {
			pageAnimator.clear();
			if ((f2 < third) && (!settings.isAlwaysTurnNext())) {
				try {
					requestPreviousPage();
				} catch (Exception localException2) {
					Logger.error(localException2);
				}
			} else {
				isAtPageEnd();
			}
		}
		return true;
	}

	private boolean handleCancel(MotionEvent paramMotionEvent) {

		if (isJumping()) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-8);
			}
			return true;
		}
		if (isPageLoading) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
			}
			return true;
		}
		if (isBookmarkShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-12);
			}
			return true;
		}
		if (this.heShown) {
			if (this.uiHandler != null) {
				this.uiHandler.sendEmptyMessage(-2);
				this.uiHandler.sendEmptyMessage(-1);
				this.uiHandler.sendEmptyMessage(-5);
				this.uiHandler.sendEmptyMessage(-12);
			}
			this.heShown = false;
			return true;
		}
		if ((!isMovingToPage)
				&& (!isLayouting)
				&& (!this.isFlinging2)
				&& ((!this.isDragging) || (!this.hasPendingLoad))
				&& (ReadState.getBooks() != null)) {
			String s2 = findTextAt(paramMotionEvent.getX(),
					paramMotionEvent.getY());
			if ((s2 != null) && (!s2.equals(""))) {
				float y = paramMotionEvent.getY();
				if (y < getPaddingTop()) {
					y = getPaddingTop();
				}
				if (y > (bottomGap + getPaddingTop())) {
					y = bottomGap + getPaddingTop();
				}
				// The selection point is nudged 40 px left and 15 px up from the clamped touch
				// point.
				this.infoBarPainter.selectRegion(paramMotionEvent.getX() - 40.0F,
						y - 15.0F);
				Message msg = new Message();
				msg.what = 100009;
				msg.obj = Float.valueOf(y);
				if (this.uiHandler != null) {
					this.uiHandler.sendMessage(msg);
				}
				this.isLinkPressed = true;
				return true;
			}
		}
		if (autoScroll) {
			applyPendingTop();
			return true;
		}
		if (autoPage) {
			toggleAutoPage();
			return true;
		}

		if (handleFling(paramMotionEvent)) {
			return true;
		}
		float f = paramMotionEvent.getX();
		// The page turns when the gesture was not a move or when a load is pending; otherwise the
		// tap is treated as a menu toggle.
		if (!handleMove(paramMotionEvent) || hasPendingLoad) {
			if (isPageBlocked())
				return true;
			try {
				pageAnimator.clear();
				if (settings.isTurnEffectOn()) {
					if (settings.getTurnEffect() == 0) {
						turnDirection = pageAnimator2.getTurnMode();
						boolean isNextPage = false;
						// Modes 65 and 66 count as a turn without requesting a page. For modes 1
						// and 2 the animation runs only if the page request succeeded.
						if (turnDirection == 1) {
							isNextPage = requestPreviousPage();
						} else if (turnDirection == 2) {
							isNextPage = isAtPageEnd();
						} else if (turnDirection == 65
								|| turnDirection == 66) {
							isNextPage = true;
						}
						if (isNextPage && !isInstantTurn) {
							this.isFlinging2 = true;
							// When the curl angle is zero, a full drag is simulated from the edge
							// point so the animation has a start state before the scroll begins.
							if (pageAnimator2.isAngleZero()) {
								isInstantTurn = false;
								PointF localPointF2 = this.pageAnimator2
										.getEdgePoint(this.turnDirection);
								this.pageAnimator2.startDrag(localPointF2.x,
										localPointF2.y, false);
								this.pageAnimator2.setDirection(turnDirection);
								this.pageAnimator2.updateCurlState(localPointF2.x,
										localPointF2.y, false);
								this.pageAnimator2.startDragEnd(localPointF2.x,
										localPointF2.y, false);
							}
							startHorizontalScroll(this.turnDirection);
						}
					} else {
						turnDirection = pageAnimator2.getTurnMode();
						boolean isNextPage = false;
						if (turnDirection == 1) {
							isNextPage = requestPreviousPage();
						} else if (turnDirection == 2) {
							isNextPage = isAtPageEnd();
						} else if (turnDirection == 65
								|| turnDirection == 66) {
							isNextPage = true;
						}
						if (isNextPage && !isInstantTurn) {
							this.isFlinging2 = true;
							startVerticalScroll(this.turnDirection);
						}
					}
				} else {
					turnDirection2 = computeTurnDirection(f, touchPoint.x,turnDirection2);
					switch (turnDirection2) {
					case 1:
						requestPreviousPage();
						break;
					case 2:
						isAtPageEnd();
						break;
					default:
						break;
					}
				}
			} catch (Exception localException3) {
			
				Logger.error(localException3);
			}
		} else {
			paramMotionEvent.getY();
			isFlinging2 = false;
			hasPendingLoad = false;
			isDragging = false;
			if (isDoubleTapMode){
				if (adjustScrollHandler != null)
					adjustScrollHandler.sendMessage(adjustScrollHandler
							.obtainMessage(0, paramMotionEvent));	
			} else if (uiHandler != null ) {
				uiHandler.sendEmptyMessage(2);
			}
		}
		return true;
	}

	private boolean handleFling(MotionEvent paramMotionEvent) {
		// Only an ACTION_UP (1) that lands within 10 px of the stored touch point on both axes
		// counts as a tap on a link or selection.
		if ((paramMotionEvent.getAction() & 0xFF) == 1) {
			if ((Math.abs(paramMotionEvent.getX() - touchPoint.x) < 10.0F)
					&& (Math.abs(paramMotionEvent.getY() - touchPoint.y) < 10.0F)) {
				float f = paramMotionEvent.getY();
				// In scroll mode the scroll offset minus the tap y is passed for the lookup; in
				// other modes the raw y is passed.
				TouchLink link = findPageAt(settings.getReadMode() == 0 ? scrollOffset2 - f : f);
				if ((link != null) && (link.enabled)
						&& (!TextUtils.isEmpty(link.label))) {
					Message msg = new Message();
					msg.obj = link.label;
					msg.what = 9;
					if (uiHandler != null) {
						uiHandler.sendMessage(msg);
					}
					return true;
				}
				if ((pageCache != null) && (pageCache.size() > 0)) {
					PageLayout local = (PageLayout) pageCache
							.get(2);
					if ((local != null)
							&& (local.isSelected(paramMotionEvent.getX(),
									paramMotionEvent.getY())))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first argument is the current x and the second the x of the press. The value f is press
	 * x minus current x, so it is positive when the finger moved left. With a previous direction
	 * of 1, a move right of more than width/24 gives back 1; with a previous direction of 2, a
	 * move left of more than width/24 gives 2. For example, on a 720 px width that distance is 30
	 * px. After that, the side of the screen the finger ends on decides, with the left half going
	 * back unless always-next is set. With no previous direction, the outer thirds of the press x
	 * decide, and the middle returns 0.
	 */
	public int computeTurnDirection(float paramFloat1, float paramFloat2,int paramInt) {
		int i = getWidth();
		float f = paramFloat2 - paramFloat1;
		if ((paramInt == 1) && (f < -i / 24)) {
			return 1;
		}
		if (((paramInt == 1) && (f > PageTurnHelper.TURN_THRESHOLD))
				|| ((paramInt == 2) && (f > i / 24))) {
			return 2;
		}
		if ((paramInt == 2) && (f < -PageTurnHelper.TURN_THRESHOLD)) {
			return 1;
		}
		// When the current x is exactly at the midpoint, neither half test matches, so the
		// decision falls through to the later checks.
		if ((paramInt == 1) && (paramFloat1 < i >> 1)) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		}
		if (((paramInt == 1) && (paramFloat1 > i >> 1))
				|| ((paramInt == 2) && (paramFloat1 > i >> 1))) {
			return 2;
		}
		if ((paramInt == 2) && (paramFloat1 < i >> 1)) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		}
		if (f < -PageTurnHelper.TURN_THRESHOLD) {
			return 1;
		}
		if (f > PageTurnHelper.TURN_THRESHOLD) {
			return 2;
		} else if (paramFloat2 < i / 3) {
			return ReadSettings.getInstance().isAlwaysTurnNext() ? 2 : 1;
		} else if (paramFloat2 > i * 2 / 3) {
			return 2;
		} else {
			return 0;
		}
	}

	public class PagePosition {
		public int pageIndex = 0;
		public float offset = 0.0F;
	}

	public class TouchLink {
		public boolean enabled = false;
		public float offset = 0.0F;
		public String label;

		public TouchLink(boolean arg1, float arg2, String arg3) {
			this.enabled = arg1;
			this.offset = arg2;
			this.label = arg3;
		}
	}
}
