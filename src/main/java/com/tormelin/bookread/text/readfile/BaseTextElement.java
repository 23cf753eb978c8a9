/*
 * Base for page elements that sit on a ChapterPage and react to touches: it keeps a text buffer,
 * start and end offsets, chapter data and a press flag, and most interface methods return fixed
 * placeholder values for subclasses to override. measureItemWrapped calls the subclass's layout
 * and records in state whether the returned position stays within column. isOnScreen reads that
 * flag, and DropCapParagraph and ReloadElement check it before drawing. onTouch runs a
 * press-and-release sequence through the overridable hooks hitTest, onPress, onClick, onTap and
 * onRelease, so a subclass gets tap behaviour by supplying a hit area and those hooks.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.PageLayout;

public abstract class BaseTextElement extends ChapterPage implements PageElement, TouchHandler {

	/**
	 * Set on ACTION_DOWN when hitTest hits and cleared on a qualifying ACTION_UP; the copy
	 * constructor does not copy it, so a copy always starts unpressed.
	 */
	private transient boolean pressed = false;
	
	private int lineIndex = -1;
	
	protected StringBuffer text;
	/**
	 * Holds -1 after measureItemWrapped found the laid-out end no greater than column, and 0
	 * otherwise; isOnScreen and getPageCount read it.
	 */
	private int state = -1;
	/**
	 * Returned by getLength; only the copy constructor assigns it, so it keeps the value 1.
	 */
	private int mode = 1;

	private long startOffset;
	private long endOffset;
	
	private ChapterContent layout;
	
	/**
	 * Copies every field except pressed; text and the chapter data are the same objects as in
	 * other, so edits to the buffer show in both.
	 */
	public BaseTextElement(BaseTextElement other){
		super(other);
		this.lineIndex = other.lineIndex;
		this.state = other.state;
		this.mode = other.mode;
		this.startOffset = other.startOffset;
		this.endOffset = other.endOffset;
		this.layout = other.layout;
		this.text = other.text;
	}
	
	public BaseTextElement(StringBuffer _text) {
		super();
		text = _text;
	}

	@Override
	public boolean isLineStart(int idx) {
		lineIndex = idx;
		return true;
	}

	@Override
	public int getLength() {
		return mode;
	}

	@Override
	public int getLineTotal() {
		return lineIndex;
	}

	@Override
	public float measureItem(PageLayout layout, Paint paint, float topPos, int column, boolean paging) {
		return measureItemWrapped(layout, paint, topPos, false, column, paging);
	}

	@Override
	public float measureItemWrapped(PageLayout layout, Paint paint, float topPos, boolean forceBreak,
			int column, boolean paging) {
		if (layout.selectable) {
			if (topPos > layout.selectLimit && topPos < layout.selectLimit) {
				layout.selectTop = topPos;
				layout.selectBottom = layout.selectTop;
				topPos = layout.selectBottom + ReadSettings.getInstance().getSelectionSpacing();
			}
		}
		// layout is the subclass's own, so offsetY is that element's end position; e.g. with
		// column 800, an end of 640 sets state to -1 and one of 900 sets it to 0.
		float offsetY = layout( 0, topPos, column);
		if (offsetY <= column) {
			state = -1;
		} else {
			state = 0;
		}
		
		return offsetY;
	}


	@Override
	public long getEndOffset() {
		return startOffset;
	}

	@Override
	public StringBuffer getBuffer() {
		return text;
	}

	@Override
	public void setStartPosition(long offset) {
		startOffset = offset;
	}


	@Override
	public long getStartOffset() {
		return endOffset;
	}


	@Override
	public void setEndPosition(long endOffset) {
		this.endOffset = endOffset;
	}

	@Override
	public float getOffsetAt(int lineIndex, float endY) {
		return 0;
	}

	@Override
	public float measureRange(int beginIndex, int endIndex, float offset, int column, boolean toPage) {
		return 0;
	}

	@Override
	public int getPageCount() {
		return state;
	}
	
	@Override
	public ChapterContent getChapterData() {
		return layout;
	}

	@Override
	public void setChapterData(ChapterContent layout) {
		this.layout = layout;
	}
	
	/**
	 * Needs setChapterData to have run first, because the page index is turned into an offset by
	 * the chapter content.
	 */
	@Override
	public long getPageOffset(int pageIdx, boolean arg1) {
		return layout.indexToOffset(pageIdx);
	}
	
	@Override
	public String findIndexAt(float x, float y) {
		return null;
	}
	
	@Override
	public int getIndexAt(int pageIdx, float lineTop) {
		return pageIdx;
	}

	@Override
	public void setIndex(int pageCount) {
	}

	@Override
	public int getLineCount(int eventType) {
		return 0;
	}

	@Override
	public int[] getOffsets(int offset) {
		int[] result = findSentenceBounds(offset, text, false);
		return result;
	}

	@Override
	public int getLineStart(int index) {
		return 0;
	}

	@Override
	public int getLineEnd(int index) {
		return 0;
	}

	@Override
	public float getLineWidth(int index) {
		return 0;
	}

	@Override
	public float getCharWidth(int index) {
		return 0;
	}

	@Override
	public int getPageIndex() {
		return 0;
	}

	@Override
	public void setText(String text2) {
		
	}

	// TouchHandler start

	@Override
	public void setSelection(int position) {
		this.lineIndex = position;
	}

	/**
	 * True only while state is -1, which is both the initial value and the one measureItemWrapped
	 * stores when the end position is no greater than column.
	 */
	protected boolean isOnScreen() {
		return state == -1;
	}
	
	/**
	 * A gesture only counts when ACTION_DOWN lands inside hitTest. A later ACTION_UP inside, with
	 * isSelectable true, fires onClick and then onTap with truncated coordinates, while an UP
	 * outside returns false. When isPressable is false, MOVE events of a pressed gesture are
	 * consumed with true. Other events return false.
	 */
	@Override
	public boolean onTouch(float x, float y, int ToucEventType) {
		boolean contains = hitTest(x, y);
		if (ToucEventType == MotionEvent.ACTION_DOWN) {
			// onPress runs after pressed is set, so isPressed already reports true inside it.
			pressed = contains;
			if (pressed) {
				onPress();
			}
		}
		boolean pressable = isPressable();
		boolean handled = true;
		if (!pressable && pressed && ToucEventType == MotionEvent.ACTION_MOVE) {
			return true;
		}
		if (pressed && ToucEventType == MotionEvent.ACTION_UP && isSelectable()) {
			if (contains && pressed) {
				onClick();
				onTap((int) x, (int) y);
			} else {
				handled = false;
			}
			if (pressed) {
				// pressed is cleared before onRelease, so a redraw made in onRelease shows the
				// released look.
				pressed = false;
				onRelease();
			}
			pressed = false;
		} else {
			handled = false;
		}
		return handled;
	}

	protected boolean isPressed() {
		return pressed;
	}

	/** Horizontal space kept free inside the element, left and right, in pixels. */
	protected int getLeftPadding() {
		return 0;
	}

	protected int getRightPadding() {
		return 0;
	}

	/** The pressed state changed: the page is drawn again. */
	protected void updatePressedState() {
		refreshPanel();
	}

	protected void refreshState() {
		updatePressedState();
	}
	
	@Override
	public void clearCache() {
		
	}
	
	@Override
	public int getColumn(int type) {
		return 0;
	}
	
	@Override
	public long getPosition(int posY) {
		return 0;
	}
	
	@Override
	public boolean isSelected(int index) {
		return false;
	}
	@Override
	public float getCharOffset(int offset) {
		return -1;
	}
	
	@Override
	public String getTitle() {
		return "";
	}
	
	@Override
	protected boolean isHorizontal() {
		return false;
	}
	
	@Override
	protected boolean isVertical() {
		return false;
	}
	
	@Override
	public boolean isReady() {
		return false;
	}
	
	@Override
	public boolean isLoaded() {
		return false;
	}
	
	@Override
	public int getCharIndex(int offset) {
		return 0;
	}
	
	@Override
	public String getLineText(int lineOffset) {
		return "";
	}
	
	@Override
	public int getRowCount() {
		return 0;
	}
	
	/**
	 * 本元素的行间距
	 * @return
	 */
	@Override
	public int getLineSpacing() {
		return 0;
	}
	
	@Override
	public int getOffsetIn(int pos, String arg1) {
		return 0;
	}
	
	
	
	protected boolean isPressable() {
		return true;
	}


	protected boolean isSelectable() {
		return true;
	}
	protected void onClick() {
	}
	
	protected void onPress() {
	}

	protected void onRelease() {
	}

	protected void onTap(int x, int y) {
	}

	/**
	 * With this default nothing is ever pressed, so onTouch returns false for each event until a
	 * subclass supplies a hit area.
	 */
	protected boolean hitTest(float x, float y) {
		return false;
	}

	public boolean isYInRange(int sourceY, float destY) {
		return false;
	}

	protected void onMotionEvent(MotionEvent event) {
		
	}
	
	@Override
	public void setFlag(boolean flag) {
		
	}
}
