/*
 * Tracks a page-turn gesture and paints it onto a Canvas. Drag start, current touch and drag end
 * points are fed in, and a peel origin (corner) and fold geometry are derived from them. The
 * current and next PageLayout are then drawn with clipping paths and gradient shadows. There are
 * two geometries: when mCurling is set, the lifted part is a vertical strip bounded by rectangles;
 * otherwise two quadratic Bezier curves meeting at the touch point form a peeled corner. mState
 * gates when the touch setters may move the origin, so a drag start setter has to run before them.
 * drawPages and drawFlatPages run their own compute step before drawing, and every draw helper
 * reads the geometry fields that step leaves behind.
 */
package com.tormelin.bookread.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.PageLayout;
import com.tormelin.bookread.util.UiUtils;

public class PageTurner {
	/**
	 * Direction and turn-mode codes. The two _ANIM values are what getTurnMode returns for a
	 * reversed or cancelled drag, and getPageWidth and getPageHeight map both of them to
	 * DEFAULT_SIZE.
	 */
	public final static int MODE_NONE = 0;
	public final static int MODE_LEFT = 1;
	public final static int MODE_RIGHT = 2;
	public final static int MODE_LEFT_ANIM = 65;
	public final static int MODE_RIGHT_ANIM = 66;

	/**
	 * Placeholder size only; the constructor calls setScreenSize straight away and overwrites it.
	 */
	private ScreenSize mScreen = new ScreenSize(320, 480);
	/**
	 * Set by decideDirection when it decides while the state is MODE_RIGHT, so later calls in that
	 * state return the stored direction instead of deciding again. Every drag start and drag end
	 * setter clears it.
	 */
	private boolean mLocked;
	/**
	 * Result of the last clampTouchPoint call. True selects the strip geometry and the
	 * rectangle-based clipping; false selects the Bezier curl.
	 */
	private boolean mCurling;
	/**
	 * Chooses which gradient orientation the shadow and back-page painters use. It comes from
	 * whether the origin sits at a corner, and the strip geometry overwrites it from the turn
	 * mode.
	 */
	private boolean mFlipFlag;
	/**
	 * Lets the origin follow the touch only on the first update while mState is 2; any drag start
	 * or end setter clears it again.
	 */
	private boolean mStateLatched;
	private static final int DEFAULT_SIZE = 400;

	/**
	 * These are static, so they are shared by every instance. setScreenSize raises them to 450 on
	 * a large screen, and nothing in this class lowers them back.
	 */
	private static int widthRight = DEFAULT_SIZE, widthLeft = DEFAULT_SIZE;
	private static int heightLeft = DEFAULT_SIZE,heightRight=DEFAULT_SIZE;
	/**
	 * Screen diagonal, passed to the strip-rectangle helpers to size the shadows.
	 */
	private float mDiagonal;

	/**
	 * Gesture phase: 0 after a drag start, 1 after a drag end, 3 after reset, or any value given
	 * to setState.
	 */
	private int mState;
	private int mDirection;

	// 页面右边界、折线和翻起页边的上下端点
	private PointF mTopRight = new PointF(0, 0);
	private PointF mBottomRight = new PointF(0, 0);
	private PointF mTopFold = new PointF(0, 0);
	private PointF mBottomFold = new PointF(0, 0);
	private PointF mTopCorner = new PointF(0, 0);
	private PointF mBottomCorner = new PointF(0, 0);

	/**
	 * Corner the page peels from; all fold geometry is measured from here to mTouch.
	 */
	private PointF mOrigin = new PointF();
	private PointF mMid = new PointF();
	private PointF mDragStart = new PointF(0, 0);
	private PointF mTouch = new PointF(.01f, .01f);
	private PointF mDragEnd = new PointF(0, 0);

	/**
	 * Curve A lies along the horizontal edge at mOrigin.y and curve B along the vertical edge at
	 * mOrigin.x. Each holds a start, control, end and vertex point.
	 */
	private PageTurnHelper.CurlPoints mCurveA = new PageTurnHelper.CurlPoints();
	private PageTurnHelper.CurlPoints mCurveB = new PageTurnHelper.CurlPoints();
	/**
	 * Straight-line distance from origin to touch; 0.17 of it is the width of the shadow strips.
	 */
	private float mDistance;
	private float mAngle;
	private Paint mPaint;

	private boolean mAntiAliasEnabled=false;
	private View mView;

	public PageTurner(int width, int height) {
		// Throws unless the constructor runs on the main thread.
		if (!UiUtils.isMainThread()) {
			throw new RuntimeException("PageTurnner need to running in main thread!");
		}

		setScreenSize(width, height);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);

	}

	/**
	 * 开启抗锯齿
	 */
	public void setAntiAliasEnabled(boolean flag) {
		// When true, large screens switch paint anti-aliasing per draw call. drawPages also skips
		// shadows once curve B's control x is not positive.
		mAntiAliasEnabled= flag;
	}

	public void setPaint(Paint paint){
		mPaint = paint;
	}


	public void setScreenSize(int width, int height) {
		// The usable width loses the right box padding when box padding is on, while landscape is
		// decided from the unpadded width.
		int paddingRight = 0;
		if (ReadSettings.getInstance().isBoxPaddingEnabled()) {
			paddingRight = PageTurnHelper.getBoxPadding().right;
			mScreen.width = width - paddingRight;	
		} else {
			mScreen.width = width;
		}
		
		
		mScreen.height = height;
		mScreen.landscape = width > height;
		if(isLargeScreen()){//超大屏需要把拖动页宽调大
			widthRight = 450;
			widthLeft = 450;
		}
		mDiagonal = (float) mScreen.getDiagonal();
	}

	// 判断是否是超大屏
	private boolean isLargeScreen() {
		// Uses the padded width, so a 1920-wide screen with any right padding can fall below the
		// 1900 limit.
		return mScreen.width>1900 || mScreen.height >1900;
	}
	
	public int getPageWidth(int direction){
		int width ;
		// Example: MODE_LEFT_ANIM gives 400, MODE_LEFT gives widthLeft, and MODE_NONE or
		// MODE_RIGHT both fall through to widthRight.
		if(direction == MODE_LEFT_ANIM || direction == MODE_RIGHT_ANIM) width = DEFAULT_SIZE;
		else if ( direction == MODE_LEFT)  width =  widthLeft;
		else  width =  widthRight;
		
		return width;
	}

	public int getPageHeight(int direction) {
		int height;
		if(direction == MODE_LEFT_ANIM || direction == MODE_RIGHT_ANIM) height = DEFAULT_SIZE;
		else if ( direction==MODE_LEFT) height =  heightLeft;
		else height =  heightRight;
		
		return height;
	}
    public void updateCurlState (float x, float y,boolean isDragging){
    	// Clamps the touch through the helper and records whether that puts the gesture into strip
    	// mode. The origin is picked from the drag start and touch only in state 0, or on the
    	// first call in state 2.
    	mCurling = PageTurnHelper.clampTouchPoint(mScreen,mTouch,mDragStart,x,y,isDragging);
		if(mState == 0 || !mStateLatched && mState == 2){
			PageTurnHelper.setCornerByDirection(mOrigin, mDragStart, mTouch, mScreen);
			mFlipFlag = PageTurnHelper.isPointAtCorner(mScreen, mOrigin);
			mStateLatched = mState==2;
		}
	}
	public void setTouch(float x, float y){
		// Unlike updateCurlState, this uses the touch itself as the origin when the state allows
		// it.
		PageTurnHelper.setPoint(mTouch, x, y);
		if(mState == 0 || (!mStateLatched && mState == 2))
			{
			PageTurnHelper.copyPointValues(mOrigin, mTouch);
			mFlipFlag = PageTurnHelper.isPointAtCorner(mScreen,mOrigin);
			mStateLatched = mState==2;
			}
	}
	
	public void offsetTouch(float x, float y){
		PageTurnHelper.assignCoords(mTouch, x, y);
		if(mState == 0 || (!mStateLatched && mState == 2)){
			PageTurnHelper.copyPointValues(mOrigin, mTouch);
			mFlipFlag = PageTurnHelper.isPointAtCorner(mScreen,mOrigin);
			mStateLatched = mState==2;
		}
	}
	
	public PointF getOrigin (){
		return mOrigin;
	}
	
	public float getTouchY(){
		return mTouch.y;
	}
	
	// 开始拖动翻页
	public void startDrag(float x,float y,boolean flag){
		// Starts a new gesture: clears both latches and the direction and returns to state 0, so
		// the next touch updates may place a fresh origin.
		mLocked = false;
		mStateLatched = false;
		setDirection(MODE_NONE);
		mState = 0;
		mCurling = PageTurnHelper.clampTouchPoint(mScreen,mDragStart,null,x,y,flag);
	}
	
	public void setDragStart(float x,float y) {
		mLocked = false;
		mStateLatched = false;
		setDirection(MODE_NONE);
		mState = 0;
		PageTurnHelper.setPoint(mDragStart, x, y);
	}
	
	public void moveDragStart(float x,float y){
		mLocked = false;
		mStateLatched = false;
		setDirection(MODE_NONE);
		mState = 0;
		PageTurnHelper.assignCoords(mDragStart, x, y);
	}
	
	public PointF getDragStart(){
		return mDragStart;
	}
	
	public PointF getDragEnd(){
		return mDragEnd;
	}

	public void startDragEnd(float x,float y,boolean flag){
		// Moves to state 1, which stops the touch setters from changing the origin, and keeps the
		// current direction.
		mLocked = false;
		mStateLatched = false;
		mState = 1;
		mCurling = PageTurnHelper.clampTouchPoint(mScreen,mDragEnd,mDragStart,x,y,flag);
	}
	public void setDragEnd(float x,float y) {
		mLocked = false;
		mStateLatched = false;
		mState = 1;
		PageTurnHelper.setPoint(mDragEnd, x, y);
	}
	
	public void moveDragEnd(float x,float y) {
		mLocked = false;
		mStateLatched = false;
		mState = 1;
		PageTurnHelper.assignCoords(mDragEnd, x, y);
	}
	
    public void setState (int state){
    	mState = state;
    }

	public int decideDirection(float x, float y, int state) {
		int ret;
		//if we were locked just grab the current direction
		// otherwise we want to decide the best movement for the situation
		float deltax=mDragStart.x - x;
		if (state == 0 || (!mLocked && state == MODE_RIGHT && deltax !=0)) {
			// If the were not locked in one direction, 
			// determine the best drag orientation
			if (deltax < -PageTurnHelper.TURN_THRESHOLD || (!(deltax >  PageTurnHelper.TURN_THRESHOLD) && x < mScreen.width/3 && !ReadSettings.getInstance().isLeftTapNextPage()))
				ret = MODE_LEFT;
			else
				ret = MODE_RIGHT;
			setDirection(ret);
			// Only a decision made in state 2 locks the direction; a state-0 decision can still be
			// revised.
			mLocked = state == MODE_RIGHT;
		} else {
			ret = getDirection();
		}
		return ret;
	}
	

	public int resolveDirection(float x, float y) {
		return decideDirection(x, y, mState);
	}

	public int getDirection() {
		return mDirection;
	}
	public void setDirection(int direction) {
		mDirection = direction;
	}

	public int getTurnMode() {
		int direction = getDirection();
		// Forward moves need 1/24 of the width, while reversals need only TURN_THRESHOLD. Example:
		// width 1080 gives 45, so MODE_RIGHT with start 900 and end 850 (distance 50) returns
		// MODE_RIGHT.
		float distance = mDragStart.x - mDragEnd.x; //negative left; positive right
		
		if (direction == MODE_LEFT && distance < -mScreen.width/24) { //left forward
			return MODE_LEFT;
		}
		if (direction == MODE_LEFT && distance > PageTurnHelper.TURN_THRESHOLD) { //left backward
			return MODE_LEFT_ANIM;
		}
		if (direction == MODE_RIGHT && distance > mScreen.width/24) { //right forward
			return MODE_RIGHT;
		}
		if (direction == MODE_RIGHT && distance < -PageTurnHelper.TURN_THRESHOLD) { //right backward
			return MODE_RIGHT_ANIM;
		}
		// These checks apply only when neither distance test matched; they decide by which side of
		// the one-third line the drag ended on.
		if (direction == MODE_LEFT && mDragEnd.x < mScreen.width /3 ) { //left full
			return MODE_LEFT;
		}
		if (direction == MODE_LEFT && mDragEnd.x > mScreen.width /3 ) { //left cancel
			return MODE_LEFT_ANIM;
		}
		if (direction == MODE_RIGHT && mDragEnd.x > mScreen.width/3  ) { //right full
			return MODE_RIGHT;
		}
		if (direction == MODE_RIGHT && mDragEnd.x < mScreen.width/3 && !ReadSettings.getInstance().isLeftTapNextPage()) { //right cancel
			return MODE_RIGHT_ANIM;
		}
		if (direction == MODE_RIGHT && mDragEnd.x < mScreen.width/3) {
			return MODE_RIGHT;
		}
		return MODE_NONE;//cancel
	}
	
	public boolean isMoved()
	{
		// True once the touch is more than a tenth of the width from the origin, for example 108
		// px on a 1080-wide screen.
		return Math.hypot(mTouch.x-mOrigin.x, mTouch.y-mOrigin.y) > mScreen.width/10;
	}
	
    public float getSpeedFactor(){
    	// Example: width 1080 gives 45 + 1 = 46.
    	return mScreen.width/24+1;
    }
    public boolean isCurling(){
    	return mCurling;
    }


	public PointF getEdgePoint(int turnMode){
		PointF point = new PointF();
		// Left mode targets the left edge at half height; every other mode targets the
		// bottom-right corner. The 0.1 inset keeps x just inside the screen.
		if(turnMode ==MODE_LEFT ){
			point.x = 0.1f;
			
			int yy = mScreen.height>>1;
			point.y = yy;
			
		}else{
			point.x = mScreen.width-0.1f;
			int yy = mScreen.height;
			point.y = yy;
		}
		
		return point;
	}
	
	
	public PointF getEdgePointCopy(int turnMode){
		PointF point = new PointF();
		if(turnMode ==MODE_LEFT ){
			point.x = 0.1f;
			
			int yy = mScreen.height>>1;
			point.y = yy;
			
		}else{
			point.x = mScreen.width-0.1f;
			int yy = mScreen.height;
			point.y = yy;
		}
		
		return point;
	}
	
	public float getPeelFactor()
	{
		// Uses TURN_THRESHOLD while the drag is starting (state 0) and 1.3 in every other state.
		return mState == 0? PageTurnHelper.TURN_THRESHOLD: 1.3f;
	}
	
		public void drawPages(Canvas canvas, PageLayout current, PageLayout next, int turnMode) throws Throwable {
			canvas.save();
			// Runs first because the page swap below and every draw helper read the geometry it
			// leaves in the fields.
			computeFoldGeometry(turnMode);//因为会使用这部分信息
			switch(turnMode) {
				// For a left turn the incoming page is the one that peels, so next and current
				// swap roles. Pages whose cache is invalid are dropped, and an unknown mode draws
				// no page.
				case MODE_LEFT:
				case MODE_LEFT_ANIM:
					if (current == null || !current.isCacheValid()) {
						current = null;
					}
					PageLayout temLayout = current;
					current = next == null || !next.isCacheValid() ? null : next;
					next = temLayout;
					break;
				case MODE_RIGHT:
				case MODE_RIGHT_ANIM:
					current = (current == null || !current.isCacheValid()) ? null : current;
					next = (next == null || !next.isCacheValid()) ? null : next;
					break;
				default:
					current = null;
					next = null;
					break;
			}

			Path path = null;
			// The under page needs the path from the current page; with no current page the path
			// stays null and drawUnderPage draws nothing.
			if (current != null) {
				path = drawCurrentPage(canvas, current);
				drawBackPage(canvas, current,path);
			}
			if (next != null) {
				drawUnderPage(canvas, next, path);
			}
			// With anti-aliasing on, shadows are skipped once curve B's control point is at or
			// left of x 0.
			if(!mAntiAliasEnabled || mCurveB.control.x > 0)
			{
				if(mCurling)
					drawFoldShadow(canvas,path);
				else
					drawCurlShadows(canvas,path);
			}
			canvas.restore();
		}

		public void drawWithBitmap(Bitmap bitmap,Canvas canvas,PageLayout current,PageLayout next,int turnMode) throws Throwable {
			// Draws the next page and then the current one, both in full with no clipping, so the
			// current page ends up on top.
			if(next !=null){
				drawSecondPage(canvas,next);
			}
			if(current!=null){
				drawBitmapPage(bitmap,canvas,current);
			}
		}
	
	public void drawFlatPages(Canvas canvas, PageLayout current, PageLayout next, int turnMode) throws Throwable {
		// Flat turns swap pages the opposite way to drawPages: the right modes move the incoming
		// page into the current slot.
		computeFlatGeometry(turnMode);//因为会使用这部分信息

		switch(turnMode) {
			case MODE_LEFT:
			case MODE_LEFT_ANIM:
				if (current == null || !current.isCacheValid()) {
					current = null;
				}
				next = next == null || !next.isCacheValid() ? null : next;
				break;
			case MODE_RIGHT:
			case MODE_RIGHT_ANIM:
				if (current == null || !current.isCacheValid()) {
					current = null;
				}
				PageLayout temLayout = current;
				current = next == null || !next.isCacheValid() ? null : next;
				next = temLayout;
				break;
			default:
				current = null;
				next = null;
				break;
		}

		// The path is the rectangle from the corner x to the right edge, shared by both page
		// draws.
		Path path = PageTurnHelper.buildClosedPolygon(mBottomCorner, mBottomRight, mTopRight, mTopCorner);

		if (current != null) {
			drawFlatPage(canvas, current, path);
		}
		if (next != null) {
			drawPageWithPath(canvas, next, path);
		}
	}

	
	public boolean isAtLeftEdge(){
		// Exact comparison; true only when the origin was set to x 0.
		return mOrigin.x == 0;
	}

	public Point getCornerPoint(int turnMode){
		return PageTurnHelper.calcCornerDrawPoint(mDragEnd,mOrigin,mScreen,turnMode);
	}

	public Point getCornerPointB(int turnMode){
		return PageTurnHelper.calcEdgeDrawPoint(mDragEnd,mScreen,turnMode);
	}

	public Point getCornerPointC(int turnMode){
		return PageTurnHelper.calcMirroredDrawPoint(mDragEnd,mOrigin,mScreen,turnMode);
	}
	
	private void computeFoldGeometry(int turnMode) {
		// Left turns first move the touch to an anchor computed from the screen, the drag start
		// and the current touch.
		if(turnMode == MODE_LEFT||turnMode==MODE_LEFT_ANIM){
			PointF anchor = PageTurnHelper.calcCornerAnchor(mScreen,mDragStart,mTouch);
			mTouch.x = anchor.x;
			mTouch.y = anchor.y;
		}
		//最大距离不能超过起点
		PageTurnHelper.checkIllegalPoint(mTouch,mOrigin);
		// Nudges the touch up by one pixel when it is level with the origin, because curve B's
		// control divides by origin.y minus mid.y.
		if (mTouch.y == mOrigin.y) 
			mTouch.y -= 1;

		mMid.x = (mTouch.x + mOrigin.x) * .5f;
		mMid.y = (mTouch.y + mOrigin.y) * .5f;
		
		// Each control point is where the perpendicular bisector of origin–touch meets that
		// curve's edge. Example: origin (1080,1920), touch (780,1620), mid (930,1770) gives
		// control A x = 930 - 150*150/150 = 780.
		mCurveA.control.x = mMid.x - (mOrigin.y - mMid.y) * (mOrigin.y - mMid.y) / (mOrigin.x - mMid.x);
		mCurveA.control.y = mOrigin.y;
		
		mCurveB.control.x = mOrigin.x;
		mCurveB.control.y = mMid.y - (mOrigin.x - mMid.x) * (mOrigin.x - mMid.x) / (mOrigin.y - mMid.y);
		
		// The start sits half the origin-to-control gap beyond the control. Continuing the
		// example: 780 - 300*0.5 = 630.
		mCurveA.start.x =  mCurveA.control.x - (mOrigin.x - mCurveA.control.x) * .5f;
		mCurveA.start.y = mOrigin.y;
		
		if (mTouch.x>0 && mTouch.x<mScreen.width){
			// If curve A starts off screen, the touch is pulled toward the origin along the same
			// line by the ratio width/start.x, scaling y equally, and the curve is recomputed. A
			// negative start is first mirrored past the right edge so that ratio stays below one.
			if(mCurveA.start.x < 0 || mCurveA.start.x > mScreen.width){// 曲线起点超出屏幕时，按比例收回跟手点并重新计算

				if (mCurveA.start.x < 0) {
					mCurveA.start.x = mScreen.width - mCurveA.start.x;
				}
				float f1 = Math.abs(mOrigin.x - mTouch.x); //x方向偏移多少
				float f2 = mScreen.width * f1 / mCurveA.start.x;
				mTouch.x = Math.abs(mOrigin.x - (f2)); //跟手点x
				f2 = Math.abs(mOrigin.x - mTouch.x) * Math.abs(mOrigin.y - mTouch.y) / f1;
				mTouch.y = Math.abs(mOrigin.y - f2);//跟手点y
				mMid.x = (mTouch.x + mOrigin.x) * .5f;
				mMid.y = (mTouch.y + mOrigin.y) * .5f;

				mCurveA.control.x = mMid.x - (mOrigin.y - mMid.y) * (mOrigin.y - mMid.y) / (mOrigin.x - mMid.x);
				mCurveA.control.y = mOrigin.y;

				mCurveB.control.x = mOrigin.x;
				mCurveB.control.y = mMid.y - (mOrigin.x - mMid.x) * (mOrigin.x - mMid.x) / (mOrigin.y - mMid.y);

				mCurveA.start.x = mCurveA.control.x - (mOrigin.x - mCurveA.control.x) * .5f;
			}
		}
		mDistance = (float)Math.hypot(mTouch.x-mOrigin.x, mTouch.y-mOrigin.y);
		mAngle = PageTurnHelper.toDegrees(mCurveA.control.x - mOrigin.x, mCurveB.control.y - mOrigin.y);
		
		// need to determine direction at this point 
		if(mCurling){
			// Strip mode forces the flip flag from the mode: true for MODE_LEFT and
			// MODE_RIGHT_ANIM.
			mFlipFlag =  (turnMode==MODE_LEFT|| turnMode==MODE_RIGHT_ANIM)?true:false;
		
			mTopRight.x = mScreen.width;
			mTopRight.y = 0;
			mBottomRight.x = mTopRight.x;
			mBottomRight.y = mScreen.height;
			
			// The fold line sits 40% of the way from the touch to the right edge. Example: width
			// 1080, touch x 580 gives 780.
			mTopFold.x = mTouch.x + (mScreen.width - mTouch.x)*0.4f;
			mTopFold.y = 0;
			
			mBottomFold.x = mTopFold.x;
			mBottomFold.y = mScreen.height;
			
			mTopCorner.x = mTouch.x;
			mTopCorner.y = 0;
			
			mBottomCorner.x = mTopCorner.x;
			mBottomCorner.y = mScreen.height;
		} else {
			mCurveB.start.x = mOrigin.x;
			// Mirrors curve A's start: half the origin-to-control gap above control B. In the
			// example this is 1620 - 150 = 1470.
			mCurveB.start.y = mCurveB.control.y - (mOrigin.y - mCurveB.control.y) * .5f;

			// Each curve ends where the line from the touch through its control point crosses the
			// line joining the two start points.
			PageTurnHelper.computeIntersection(mCurveA.end,mTouch,mCurveA.control,mCurveA.start,mCurveB.start);
			PageTurnHelper.computeIntersection(mCurveB.end,mTouch,mCurveB.control,mCurveA.start,mCurveB.start);
			
			// The vertex is the quadratic Bezier point at t = 0.5, that is (start + 2*control +
			// end)/4.
			mCurveA.vertex.x = (mCurveA.start.x + 2 * mCurveA.control.x  + mCurveA.end.x) * 0.25f;
			mCurveA.vertex.y = (mCurveA.control.y * 2+ mCurveA.start.y + mCurveA.end.y) * 0.25f;
			
			mCurveB.vertex.x = (mCurveB.start.x + 2 * mCurveB.control.x + mCurveB.end.x) * 0.25f;
			mCurveB.vertex.y = (mCurveB.control.y * 2+ mCurveB.start.y + mCurveB.end.y) * 0.25f;
		}
	}

	private void computeFlatGeometry(int turnMode){
		if(turnMode == MODE_LEFT || turnMode == MODE_LEFT_ANIM){
			PointF edge = PageTurnHelper.calcEdgeAnchor(mScreen,mDragStart,mTouch);
			mTouch.x = edge.x;
			mTouch.y = edge.y;
		}
		mTopRight.x = mScreen.width;
		mTopRight.y = 0;
		mBottomRight.x = mTopRight.x;
		mBottomRight.y = mScreen.height;

		// The fold x is the touch x capped at the width, then shifted left by the left box
		// padding.
		float boundaryX = mTouch.x > mScreen.width ? mScreen.width : mTouch.x;
		mTopFold.x = boundaryX -  PageTurnHelper.getBoxPadding().left;
		mTopFold.y = 0;

		mBottomFold.x = mTopFold.x;
		mBottomFold.y = mScreen.height;

		switch(turnMode){
			case MODE_RIGHT:
				// For MODE_RIGHT the edge moves by the drag distance, not to the finger. Example:
				// width 1080, drag start 900, touch 600 gives 1080 - 300 = 780.
				mTopCorner.x = mTouch.x > mScreen.width || !(mTouch.x < mDragStart.x) ?
						mScreen.width:mScreen.width - (mDragStart.x - mTouch.x);
				break;
			case MODE_RIGHT_ANIM:
				mTopCorner.x = mScreen.width;
				break;
			case MODE_LEFT:
			case MODE_LEFT_ANIM:
			default:
				mTopCorner.x = mTouch.x > mScreen.width ? mScreen.width : mTouch.x;
		}
		mTopCorner.y = 0;

		mBottomCorner.x = mTopCorner.x;
		mBottomCorner.y = mScreen.height;
	}

	// 在翻起区域之外绘制当前页，返回翻起区域的路径
	private Path drawCurrentPage(Canvas canvas ,PageLayout current) throws Throwable {

		// Builds the lifted region (a rectangle in strip mode, the curl outline otherwise), draws
		// the current page everywhere outside it, and returns the path for the other painters.
		Path path = new Path();

        if (canvas!=null) {
			canvas.save();
			if(mCurling){
				path = PageTurnHelper.buildClosedPolygon(mBottomCorner,mBottomRight,mTopRight,mTopCorner);
			}else{
				path = PageTurnHelper.buildPageCurlPath(mCurveA,mCurveB,mTouch,mOrigin);
			}
			if (mAntiAliasEnabled){
				// With anti-aliasing on and curve B's control left of x 0, it returns the path
				// without drawing the page.
				if(mCurveB.control.x < 0){
					return path;
				}
				if (isLargeScreen()) {
					mPaint.setAntiAlias(mTouch.x >0);
					mPaint.setSubpixelText(mTouch.x >0);
					
				}
			}
			int version = Build.VERSION.SDK_INT;
			// Excludes the lifted region from drawing: DIFFERENCE on API 26 and later, XOR on
			// older versions.
			if(version>=26){// 新版本用 DIFFERENCE 代替 XOR 裁剪
				canvas.clipPath(path, Region.Op.DIFFERENCE );
			}else{
				canvas.clipPath(path, Region.Op.XOR );
			}
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);
			current.drawPage(canvas,PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left) , 0, mPaint );
			canvas.restore();
		}
		return path;
	}
	
	private Path drawSecondPage(Canvas canvas, PageLayout current) throws Throwable {
        // Paints the page over the whole canvas with no clip; the returned value is always null.
        if (canvas!=null) {
			canvas.save();

			if (mAntiAliasEnabled){
				if (isLargeScreen()) {

					mPaint.setAntiAlias(mTouch.x <0);
					mPaint.setSubpixelText(mTouch.x <0);
				}
			}
			current.drawPage(canvas, PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left), 0, mPaint);

			canvas.restore();
		}
		return null;
	}

	private Path drawBitmapPage(Bitmap bitmap,Canvas canvas ,PageLayout current) throws Throwable {

        if (canvas!=null) {
			canvas.save();
			if (mAntiAliasEnabled){
				if (isLargeScreen()) {
					mPaint.setAntiAlias(mTouch.x >0);
					mPaint.setSubpixelText(mTouch.x >0);
				}
			}
			// Passes the touch y as the vertical offset, so this page follows the finger up and
			// down.
			current.drawPage(bitmap,canvas,PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left),mTouch.y,mPaint);
			canvas.restore();
		}
		return null;
	}

	private Path drawPageWithPath(Canvas canvas ,PageLayout current,Path pri) throws Throwable {
        // Draws the page outside the given path, shifted left by how far the corner has moved from
        // the right edge.
        if (canvas!=null) {
			canvas.save();
			if (mAntiAliasEnabled){
				if (isLargeScreen()) {
					mPaint.setAntiAlias(mTouch.x >0);
					mPaint.setSubpixelText(mTouch.x >0);
				}
			}
			int version = Build.VERSION.SDK_INT;
			if(version>=26){// 新版本用 DIFFERENCE 代替 XOR 裁剪
				canvas.clipPath(pri, Region.Op.DIFFERENCE );
			}else{
				canvas.clipPath(pri, Region.Op.XOR );
			}
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);


			current.drawPage(canvas, mBottomCorner.x-mScreen.width + PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left),0,mPaint);

			canvas.restore();
		}
		return pri;
	}

	private void drawUnderPage(Canvas canvas ,PageLayout next,Path pri) throws Throwable {
        // Shows the next page inside the lifted region, limited to the part the flap no longer
        // covers. Requires a non-null path.
        if (canvas!=null && pri!=null) {
			canvas.save();
			if(mAntiAliasEnabled){
				if(isLargeScreen()) {
					mPaint.setAntiAlias(mTouch.x < 0);
					mPaint.setSubpixelText(mTouch.x < 0);
				}
			}
			if(mCurling) {
				// Strip mode reveals only the band between the fold line and the right edge.
				canvas.clipPath(pri);
				canvas.clipPath(PageTurnHelper.buildClosedPolygon(mBottomFold,mBottomRight,mTopRight,mTopFold), Region.Op.INTERSECT);
				canvas.clipRect(0, 0, mScreen.width, mScreen.height);

				canvas.save();
				canvas.translate(PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left), 0);//这里的位图将整体发生偏移，
				next.drawPage(canvas,0,0,mPaint);
				canvas.restore();

				if (!PageTurnHelper.isNightMode()){
					GradientDrawable shadowDrawable = PageTurnHelper.getFoldGradient();
					shadowDrawable.setBounds(PageTurnHelper.calcFoldStripRect(mBottomCorner, mBottomFold, mScreen));
					shadowDrawable.draw(canvas);
				}
			}else {
				// The visible part in curl mode is the polygon from curve A's start through both
				// vertices and curve B's start to the origin.
				Path pUnderShadow = PageTurnHelper.buildPolygonPath(new PointF[]{mCurveA.start, mCurveA.vertex, mCurveB.vertex, mCurveB.start, mOrigin});

				canvas.clipPath(pri);
				canvas.clipPath(pUnderShadow, Region.Op.INTERSECT);
				canvas.clipRect(0, 0, mScreen.width, mScreen.height);

				canvas.save();
				canvas.translate(PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left), 0);//这里的位图将整体发生偏移，
				next.drawPage(canvas, 0, 0, mPaint);
				canvas.restore();

				// Rotates around curve A's start so that the strip shadow lines up with the fold.
				canvas.rotate(mAngle, mCurveA.start.x, mCurveA.start.y);

				if (!PageTurnHelper.isNightMode()){
					GradientDrawable shadowDrawable;
					if (mFlipFlag){
						shadowDrawable = PageTurnHelper.getFoldGradient();
					}
					else{
						shadowDrawable = PageTurnHelper.getFoldGradientReversed();
					}
					shadowDrawable.setBounds(PageTurnHelper.calcLeftStripRect(mFlipFlag, mCurveA, mDiagonal, mDistance));
					shadowDrawable.draw(canvas);
				}
			}
			canvas.restore();
		}
	}

	private void drawFlatPage(Canvas canvas ,PageLayout next,Path pri) throws Throwable {
        // Draws the incoming page clipped to both the corner rectangle and the fold band, then
        // adds a shadow strip placed from the corner.
        if (canvas!=null && pri!=null) {
			canvas.save();
			if(mAntiAliasEnabled){
				if(isLargeScreen()) {
					mPaint.setAntiAlias(mTouch.x <0);
					mPaint.setSubpixelText(mTouch.x <0);
				}
			}
			canvas.clipPath(pri);
			canvas.clipPath(PageTurnHelper.buildClosedPolygon(mBottomFold,mBottomRight,mTopRight,mTopFold), Region.Op.INTERSECT);
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);

			canvas.translate(PageTurnHelper.subtractShadowInset(PageTurnHelper.getBoxPadding().left), 0);//这里的位图将整体发生偏移，
			next.drawPage(canvas,0,0,mPaint);

			GradientDrawable shadowDrawable = PageTurnHelper.getFoldGradient();
			shadowDrawable.setBounds(PageTurnHelper.calcShadowStripRect(mBottomCorner, mScreen));
			shadowDrawable.draw(canvas);

			canvas.restore();
		}
	}

	public void drawFoldShadow(Canvas canvas, Path pri) {
        // Adds an edge shadow outside the lifted region, in a strip 0.17 of the origin–touch
        // distance wide.
        if (canvas!=null && pri!=null) {
			canvas.save();
			int version = Build.VERSION.SDK_INT;
			if(version>=26){// 新版本用 DIFFERENCE 代替 XOR 裁剪
				canvas.clipPath(pri, Region.Op.DIFFERENCE );
			}else{
				canvas.clipPath(pri, Region.Op.XOR );
			}
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);

			if (!PageTurnHelper.isNightMode()) {
				//绘制阴影
				GradientDrawable shadowDrawable = PageTurnHelper.getEdgeGradientRight();
				shadowDrawable.setBounds(PageTurnHelper.calcHalfStripRect(mBottomCorner, mBottomFold, mDistance * 0.17f, mScreen));
				shadowDrawable.draw(canvas);
			}
			canvas.restore();
		}
	}

	public void drawCurlShadows(Canvas canvas, Path pri) throws Throwable {
		if( canvas==null ||  pri == null) return;

		// Example: a distance of 500 gives shadow strips 85 px wide.
		float gradientUnitWidth = mDistance * 0.17f;
		PointF pArrow = PageTurnHelper.calcCurlEndPoint(mCurveA, mTouch, mFlipFlag, gradientUnitWidth);
		// 曲线 A 一侧的阴影
		float curveADegrees = PageTurnHelper.toDegrees(mTouch.x-mCurveA.control.x, mCurveA.control.y-mTouch.y);
		// Each shadow is drawn only when the origin lies on the top or bottom edge and its angle
		// falls in the range tested; with the origin anywhere else neither is drawn.
		if ((mOrigin.y == mScreen.height && curveADegrees > -89f)||
			(mOrigin.y == 0 && (curveADegrees <-95f || curveADegrees>0f))) {
			canvas.save();
			int version = Build.VERSION.SDK_INT;
			if(version>=26){// 新版本用 DIFFERENCE 代替 XOR 裁剪
				canvas.clipPath(pri, Region.Op.DIFFERENCE );
			}else{
				canvas.clipPath(pri, Region.Op.XOR );
			}
			// Curve A's shadow is limited to outside the lifted region and inside the
			// quadrilateral from the computed end point through the touch, control A and start A.
			canvas.clipPath(PageTurnHelper.buildClosedPolygon(pArrow,mTouch,mCurveA.control,mCurveA.start), Region.Op.INTERSECT);
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);

			if (!PageTurnHelper.isNightMode()) {
				GradientDrawable shadowDrawable;
				if (mFlipFlag) {
					shadowDrawable = PageTurnHelper.getEdgeGradientLeft();
				}else{
					shadowDrawable = PageTurnHelper.getEdgeGradientRight();
				}
				float rotates = PageTurnHelper.toDegrees(mTouch.x-mCurveA.control.x, mCurveA.control.y-mTouch.y);
				shadowDrawable.setBounds(PageTurnHelper.calcBottomStripRect(mFlipFlag, mCurveA, mDiagonal, gradientUnitWidth));
				canvas.rotate(rotates, mCurveA.control.x, mCurveA.control.y);
				shadowDrawable.draw(canvas);
			}

			canvas.restore();
		}
		// 曲线 B 一侧的阴影
		float curveBDegrees = PageTurnHelper.toDegrees(mCurveB.control.y-mTouch.y, mCurveB.control.x-mTouch.x);
		// Curve B uses the same scheme with its own angle window of ±85 degrees.
		if ((mOrigin.y ==mScreen.height && curveBDegrees <85f   ) ||
			(mOrigin.y ==0 && curveBDegrees >-85f)) {
			// Apply the gradient.
			canvas.save();
			int version = Build.VERSION.SDK_INT;
			if(version>=26){// 新版本用 DIFFERENCE 代替 XOR 裁剪
				canvas.clipPath(pri, Region.Op.DIFFERENCE );
			}else{
				canvas.clipPath(pri, Region.Op.XOR );
			}
			canvas.clipPath(PageTurnHelper.buildClosedPolygon(pArrow,mTouch,mCurveB.control,mCurveB.start), Region.Op.INTERSECT);
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);
			if (!PageTurnHelper.isNightMode()) {
				GradientDrawable shadowDrawable;
				if (mFlipFlag) {
					shadowDrawable = PageTurnHelper.getEdgeGradientUp();
				}else{
					shadowDrawable = PageTurnHelper.getEdgeGradientDown();
				}
				shadowDrawable.setBounds(PageTurnHelper.calcShadowCurveRect(mFlipFlag, mCurveB, mDiagonal, gradientUnitWidth, mScreen));
				canvas.rotate(curveBDegrees, mCurveB.control.x, mCurveB.control.y);
				shadowDrawable.draw(canvas);
			}
			canvas.restore();
		}
	}

	private void drawBackPage(Canvas canvas, PageLayout current, Path pri) throws Throwable {
		// Paints the back of the flap using the night colour filter, then puts the caller's filter
		// back on the shared paint.
		if( canvas==null ||  pri == null) return;

		ColorFilter filter = mPaint.getColorFilter();
		mPaint.setColorFilter(PageTurnHelper.getNightColorFilter());

		canvas.save();

		Matrix matrix = null ;
		Path pathFrom;
		if(mCurling){
			canvas.clipPath(pri);
			// Strip mode: the back shows in the band between the corner edge and the fold line,
			// drawn through a flip matrix built from the corner.
			canvas.clipPath(PageTurnHelper.buildClosedPolygon(mBottomCorner,mBottomFold,mTopFold,mTopCorner), Region.Op.INTERSECT);
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);

			matrix = PageTurnHelper.calcFlipMatrix(mScreen, mTopCorner);

			canvas.save();
			canvas.setMatrix(matrix);
			current.drawPage(canvas, PageTurnHelper.getBoxPadding().right,0,mPaint);
			canvas.restore();

			canvas.drawColor(PageTurnHelper.getThemeColor(false));

			if(!PageTurnHelper.isNightMode()){

				GradientDrawable shadowDrawable = PageTurnHelper.getCurlGradient();
				shadowDrawable.setBounds(PageTurnHelper.calcNarrowShadowRect(mBottomCorner,mBottomFold,mScreen));
				shadowDrawable.draw(canvas);
			}
		}else{
			// Curl mode: the back is the polygon bounded by both vertices, both curve ends and the
			// touch point.
			pathFrom = PageTurnHelper.buildPolygonPath(new PointF[]{mCurveB.vertex,mCurveA.vertex,mCurveA.end,mTouch,mCurveB.end});

			canvas.clipPath(pri);
			canvas.clipPath(pathFrom, Region.Op.INTERSECT);
			canvas.clipRect(0, 0, mScreen.width, mScreen.height);

			// Reflects the page across the fold defined by the origin and both curves, after
			// applying the page matrix for the orientation and canvas width.
			matrix = PageTurnHelper.calcReflectMatrix(mOrigin,mCurveA,mCurveB);
			matrix.preConcat(PageTurnHelper.createPageMatrix(mScreen.landscape,canvas.getWidth()));

			canvas.save();
			canvas.setMatrix(matrix);
			current.drawPage(canvas,PageTurnHelper.getBoxPadding().right,0,mPaint);
			canvas.restore();

			canvas.drawColor(PageTurnHelper.getThemeColor(false));
			canvas.rotate(mAngle,mCurveA.start.x,mCurveA.start.y);

			if(!PageTurnHelper.isNightMode()){
				GradientDrawable shadowDrawable;
				if(mFlipFlag){
					shadowDrawable = PageTurnHelper.getCurlGradient();
				} else {
					shadowDrawable = PageTurnHelper.getCurlGradientReversed();
				}
				shadowDrawable.setBounds(PageTurnHelper.calcCurlShadowRect(mFlipFlag,mCurveA,mCurveB,mDiagonal));
				shadowDrawable.draw(canvas);
			}
		}

		canvas.restore();
		
		//restore mPaint
		mPaint.setColorFilter(filter);
	}
	
	public void setView(View view){
		mView = view;
	}
	
	public Bitmap getPageBitmap() {
		// Returns null when no view is set or the view yields no drawing cache. The bitmap is
		// taken before the cache is switched off again.
		Bitmap result = null;
		if (mView!= null) {
			mView.setDrawingCacheEnabled(true);
			mView.buildDrawingCache(true);
			Bitmap bitmap = mView.getDrawingCache(true);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(Bitmap.createBitmap(bitmap));
				drawable.setTargetDensity(ReadSettings.getInstance().getDensityDpi());
				result = drawable.getBitmap();
			}
			mView.setDrawingCacheEnabled(false);
		}
		return result;
	}
		
	public void reset() {
		// State 3 is neither 0 nor 2, so the touch setters leave the origin alone until a drag
		// start setter runs.
		mDragStart.set(0,0);
		mTouch.set(0.01f, 0.01f);
		mDragEnd.set(0, 0);
		
		mState = 3;
	}

    public boolean isAngleZero() {
    	if (mAngle==0) return true;
    	else return false;
    }
    
    public void resetAngle(){
    	mAngle = 0;
    }
    
    public void release(){
    }
}
