/*
 * Draws a horizontal control whose track carries one node per gear, a text label above each node
 * and a draggable thumb that always settles on a gear with an animation. onTouchEvent turns
 * presses, drags and taps into changes of selectedIndex, targetIndex and previousIndex, and starts
 * two Scrollers: scroller moves the thumb sideways and labelScroller slides the chosen label up.
 * computeScroll copies the thumb animation into touchPoint and fixes selectedIndex when it ends,
 * and onDraw paints track, gears and thumb from that shared state. onMeasure must run first
 * because it sets width, height, gearSpacing and startOffset, and nothing is drawn until setGears
 * has supplied at least one gear and every drawable is valid.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.util.UiUtils;

/**
 * 刻度控制带<br>
 * <br>
 * 该控制带以“刻度”作为操作单位，滑块会在刻度之间以动画效果自动跳至最近的刻度位置。<br>
 */
public class ScaleBar extends SuperView {
	
	private static final boolean DEBUG = false;
	
	/** 动画时间 (毫秒) */
	private static final int ANIMATION_DURATION = 500;
	
	/** 刻度标签字体尺寸 */
	private static final int TEXT_SIZE = 12;
	
	/** 标签距离刻度的间隙 (px) */
	private static final int GAP = UiUtils.roundDipToPx(4);
	
	/** 控制条底部的留白，同时用作触摸范围的扩展距离 */
	private static final int PADDING_TOP = UiUtils.roundDipToPx(5);
	
	/**
	 * ScaleBar上的刻度范围标签
	 */
	public static class Gear<V> {
		/** 标签内容 */
		public String        label;
		
		/** 该刻度的值 */
		public V             value;
		
		public Gear(String label, V value) {
			this.label = label;
			this.value = value;
		}
		
		/**
		 * The label text is resolved once, here, from LocalViewCacheManager's context.
		 */
		public Gear(int labelRes, V value) {
			this.label = LocalViewCacheManager.getContext().getString(labelRes);
			this.value = value;
		}
		
		/**
		 * A gear counts as valid only with a non-empty label and a non-null value.
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(label) && value != null;
		}
	}
	
	/**
	 * ScaleBar上的可变组件
	 */
	public static class ThumbDrawable {
		/** 资源ID */
		public int         resId;
		
		/** 组件图片 */
		public Drawable    drawable;
		
		/** 组件宽度 */
		public int         width;
		
		/** 组件高度 */
		public int         height;
		
		/**
		 * A resId of 0 leaves drawable null and both sizes 0, so isValid is false; otherwise the
		 * sizes are the drawable's intrinsic ones.
		 */
		public ThumbDrawable(int resId) {
			super();
			this.resId = resId;
			
			if (resId != 0) {
				Resources r = LocalViewCacheManager.getContext().getResources();
				drawable = r.getDrawable(resId);
				
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
			}
		}
		
		/**
		 * 当前已经设置过的图片，它将以 Bitmap 类型返回。
		 * 
		 * @return 为空表示当前没有设置图片，或者当前设置的图片不能够转换成 Bitmap 格式。
		 */
		public Bitmap createBitmap() {
			Bitmap bmp = null;
			if (drawable != null) {
				if (drawable instanceof StateListDrawable) {
					StateListDrawable s = (StateListDrawable) drawable;
					// Resetting a StateListDrawable to the empty state makes the bitmap show its
					// default image; this changes the state of the shared drawable itself.
					s.setState(EMPTY_STATE_SET);
					bmp = BitmapUtils.toBitmap(s.getCurrent());
					
				} else {
					bmp = BitmapUtils.toBitmap(drawable);
				}
			}
			
			return bmp;
		}
		
		public boolean isValid() {
			// All four checks must pass; a drawable without an intrinsic size reports -1 and so
			// fails here.
			return resId != 0 && drawable != null && width > 0 && height > 0;
		}
	}
	
	/**
	 * ScaleBar上控制带的资源组
	 */
	public static class TrackDrawables {
		/** 左侧控制节点 */
		public static final int     NODE_LEFT   = 0;
		
		/** 中间控制节点 */
		public static final int     NODE_MIDDLE = 1;
		
		/** 右侧控制节点 */
		public static final int     NODE_RIGHT  = 2;
		
		/** 控制带干道 */
		public ThumbDrawable        track;
		
		/** 节点，0: 左侧 1: 中间 2: 右侧 */
		public ThumbDrawable[]      nodes;
		
		/**
		 * Each node drawable is stored at its NODE_* index, and isReady needs the track and all
		 * three nodes to be valid.
		 */
		public TrackDrawables(int trackRes, int nodeRes1, int nodeRes2, int nodeRes3) {
			nodes = new ThumbDrawable[3];
			track = new ThumbDrawable(trackRes);
			
			nodes[NODE_LEFT] = new ThumbDrawable(nodeRes1);
			nodes[NODE_MIDDLE] = new ThumbDrawable(nodeRes2);
			nodes[NODE_RIGHT] = new ThumbDrawable(nodeRes3);
		}
		
		public boolean isReady() {
			return track != null && track.isValid() && nodes[NODE_LEFT] != null
					&& nodes[NODE_LEFT].isValid() && nodes[NODE_MIDDLE] != null
					&& nodes[NODE_MIDDLE].isValid() && nodes[NODE_RIGHT] != null
					&& nodes[NODE_RIGHT].isValid();
		}
	}
	
	/**
	 * 刻度控制带的事件监听器
	 */
	public interface OnScaleGearChangeListener {
		/**
		 * 当刻度控制带的标签滑动时
		 * 
		 * @param bar
		 * @param gear 滑动时到达的标签位置
		 * @param gearInfo 当前刻度的说明信息
		 */
		void onGearScrolled(ScaleBar bar, int gear, Gear<?> gearInfo);
		
		/**
		 * 当刻度控制带被按下时
		 * 
		 * @param bar
		 * @param gear 当前选中的刻度位置
		 * @param gearInfo 当前刻度的说明信息
		 */
		void onGearPressed(ScaleBar bar, int gear, Gear<?> gearInfo);
		
		/**
		 * 当刻度控制带的标签发生变更时
		 * 
		 * @param bar
		 * @param gear 当前的刻度位置
		 * @param gearInfo 当前刻度的说明信息
		 */
		void onGearChanged(ScaleBar bar, int gear, Gear<?> gearInfo);
	}
	
	/** 刻度 */
	private Gear<?>[]           gears;
	
	/** 可拖动组件 */
	private ThumbDrawable       thumb;
	
	/** 控制干道 */
	private TrackDrawables      track;
	
	/** 控制带的表面画笔 */
	private Paint               paint;
	
	/** 字体大小 */
	private float               textSize;
	
	/** 刻度字体颜色 */
	private ColorStateList      textColors;
	
	/** 默认刻度字体颜色 */
	private int                 fallbackColor;
	
	/** 边缘留白距离 */
	private int                 edgePadding;
	
	/** 刻度控制条事件监听器 */
	private OnScaleGearChangeListener listener;
	
	/** 滑动动画处理器 */
	private Scroller            scroller;
	
	/** 标签滑动动画处理器 */
	private Scroller            labelScroller;
	
	/** 刻度偏移起始绘制点 */
	private int                 startOffset;
	
	/** 刻度距离 */
	private int                 gearSpacing;
	
	/** 刻度控制条高度 */
	private int                 height;
	
	/** 刻度控制条宽度 */
	private int                 width;
	
	/** 已选中的刻度位置 */
	private int                 selectedIndex;
	
	/** 目标位置，记录当前控制带上显示的标签位置，它指定标签需要滑动的距离 */
	private int                 targetIndex;
	
	/** 前一个标签位置 */
	private int                 previousIndex;
	
	/** 最近一次触摸或动画所在的坐标点 */
	private Point               touchPoint;
	
	/** 按下状态 */
	private boolean             thumbPressed;
	
	/** 控制带移动状态 */
	private boolean             slidePending;
	
	/** 上一次记录的按下时间 */
	private long                lastDownTime;
	
	/**
	 * Masked action of the last event seen by onTouchEvent; drawThumb reads it to choose the thumb
	 * image and whether the thumb follows touchPoint.
	 */
	private int                 touchAction;
	
	/**
	 * Each constructor calls init after super, so drawables, paint and scrollers exist before any
	 * measure, draw or touch.
	 */
	public ScaleBar(Context context) {
		super(context);
		init(context);
	}
	
	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 配置刻度标签
	 * 
	 * @param gears
	 */
	public void setGears(Gear<?>... gears) {
		// A null or empty array is ignored and the previous gears stay; requestLayout makes
		// onMeasure recompute gearSpacing for the new count.
		if (gears != null && gears.length > 0) {
			this.gears = gears;
			requestLayout();
		}
	}
	
	/**
	 * 设置刻度位置
	 * 
	 * @param gear
	 */
	public void setSelected(int gear) {
		// The old target becomes previousIndex and the new gear becomes both selection and target;
		// no animation, redraw or listener call follows.
		previousIndex = targetIndex;
		selectedIndex = gear;
		targetIndex = selectedIndex;
	}
	
	/**
	 * 获取刻度
	 * 
	 * @param index
	 * @return 未找到时，返回null
	 */
	public Gear<?> getGear(int index) {
		// Out-of-range indexes and a missing gear array both give null, which the listener
		// callbacks then receive as gearInfo.
		if (gears != null && index >= 0 && index < gears.length) {
			return gears[index];
		} else {
			return null;
		}
		
	}
	
	/**
	 * 设置刻度控制带的事件监听器
	 * 
	 * @param listener
	 */
	public void setOnScaleGearChangeListener(OnScaleGearChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		
		if (action == MotionEvent.ACTION_DOWN) {
			long downTime = System.currentTimeMillis();
			// A down that arrives while the thumb is still snapping returns false, so this view
			// takes no part in the rest of that gesture.
			if (!isThumbScrolling()) {
				lastDownTime = downTime;
				stopThumbScroll();
				// A label slide still running is aborted, so the new press starts from settled
				// labels.
				stopLabelScroll();
				
			} else {
				return false;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		touchAction = event.getAction() & MotionEvent.ACTION_MASK;
		
		if (touchAction == MotionEvent.ACTION_DOWN) {
			setTouchPoint((int) event.getX(), (int) event.getY());
			
			// The hit area depends on the gear under the finger: the thumb's rect if that gear is
			// selected, otherwise that gear's node rect, both grown by PADDING_TOP.
			int index = getGearIndex(touchPoint.x);
			Rect bounds;
			if (index == selectedIndex) {
				bounds = getThumbRect(PADDING_TOP);
			} else {
				bounds = getNodeRect(index, PADDING_TOP);
			}
			
			if (bounds.contains(touchPoint.x, touchPoint.y)) {
				consume = true;
				if (index == selectedIndex) {
					// Grabbing the thumb starts a drag, and the parent is told not to intercept,
					// so a scrolling container cannot take the moves.
					thumbPressed = true;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					
				} else {
					// Pressing another node only marks a pending tap; the jump is decided on
					// ACTION_UP.
					slidePending = true;
				}
				
				if (listener != null) {
					// The callback reports the currently selected gear, not the gear that was
					// touched.
					listener.onGearPressed(this, selectedIndex, getGear(selectedIndex));
				}
				
				invalidate();
			}
			
		} else if (touchAction == MotionEvent.ACTION_MOVE) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			setTouchPoint(x, y);
			
			if (thumbPressed) {
				int gear = getGearIndex(touchPoint.x);
				consume = true;
				// Only when the finger enters a gear other than previousIndex does the old target
				// become previous, the label slide start and onGearScrolled fire.
				if (gear != previousIndex) {
					previousIndex = targetIndex;
					targetIndex = gear;
					animateLabel();
					
					if (listener != null) {
						listener.onGearScrolled(this, gear, getGear(gear));
					}
				}
				
				// The thumb is redrawn on every move because drawThumb places it at touchPoint
				// during a drag.
				invalidate();
				
			} else if (slidePending) {
				// While a node tap is pending, moves are consumed so the parent does not get them.
				consume = true;
				ViewConfiguration cfg = ViewConfiguration.get(getContext());
				if (Math.abs(touchPoint.x - x) > cfg.getScaledTouchSlop()) {
					slidePending = false;
				}
			}
			
		} else if (touchAction == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			int gear = getGearIndex(x);
			
			if (thumbPressed) {
				thumbPressed = false;
				// The thumb snaps from touchPoint to the nearest gear; selectedIndex is not
				// changed here but in computeScroll once that animation ends.
				animateToPosition(x, y);
				
				consume = true;
				
				// onGearChanged fires only when the lift lands on a gear other than the current
				// selection.
				if (selectedIndex != gear && listener != null) {
					listener.onGearChanged(this, gear, getGear(gear));
				}
				
				invalidate();
				
			} else if (slidePending) {
				Rect bounds = getNodeRect(gear, PADDING_TOP);
				// The tap counts only if touchPoint, the last down or move point, lies inside the
				// node rect of the gear under the lift x.
				if (bounds.contains(touchPoint.x, touchPoint.y)) {
					consume = true;
					if (gear != selectedIndex) {
						slidePending = true;
						previousIndex = targetIndex;
						targetIndex = gear;
						
						// The label slides up while the thumb animates from the previous node to
						// the tapped one, and both listener callbacks report the tapped gear.
						animateLabel();
						animateToSelected();
						
						if (selectedIndex != gear) {
							if (listener != null) {
								listener.onGearScrolled(this, gear, getGear(gear));
								listener.onGearChanged(this, gear, getGear(gear));
							}
						}
					}
					
					invalidate();
				}
			}
			
			ViewParent parent = getParent();
			if (parent != null) {
				// Interception is handed back to the parent on every lift, whichever branch ran.
				parent.requestDisallowInterceptTouchEvent(false);
			}
			
		} else if (touchAction == MotionEvent.ACTION_CANCEL) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int gear = getGearIndex(x);
			
			if (thumbPressed) {
				thumbPressed = false;
				animateToPosition(x, y);
				
				// A cancelled drag still snaps the thumb and may report a change, but the event is
				// left unconsumed.
				consume = false;
				
				if (selectedIndex != gear && listener != null) {
					listener.onGearChanged(this, gear, getGear(gear));
				}
			} else if (slidePending) {
				consume = true;
				slidePending = false;
				invalidate();
			}
			
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		
		return consume || super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Order sets the stacking: track at the bottom, nodes and labels over it, thumb on top.
		drawTrack(canvas);
		drawGears(canvas);
		drawThumb(canvas);
		drawForeground(canvas);
	}
	
	private void drawTrack(Canvas canvas) {
		if (canvas != null && isConfigured()) {
			canvas.save();
			
			Rect src = new Rect(0, 0, track.track.width, track.track.height);
			// The track stretches between the first and last node centres; the bit shift binds
			// looser than +, so top centres the track on the thumb, e.g. height 50, thumb 30,
			// track 4 gives top 50-17=33.
			int left = edgePadding + startOffset;
			int top = height - (thumb.height + track.track.height >> 1);
			int right = width - startOffset - edgePadding;
			int bottom = top + track.track.height;
			
			Rect target = new Rect(left, top, right, bottom);
			// A bitmap is created from the track drawable on every draw.
			Bitmap drawable = track.track.createBitmap();
			canvas.drawBitmap(drawable, src, target, paint);
			canvas.restore();
		}
	}
	
	/**
	 * 获取刻度的类型
	 * 
	 * @param index 刻度位置
	 * @return TrackDrawables.NODE_XXX
	 */
	private int getNodeType(int index) {
		// The first gear uses the left node and the last the right node; with a single gear, index
		// 0 matches first and gets the left node.
		int type = TrackDrawables.NODE_MIDDLE;
		
		if (index == 0) {
			type = TrackDrawables.NODE_LEFT;
		} else if (index == gears.length - 1) {
			type = TrackDrawables.NODE_RIGHT;
		}
		
		return type;
	}
	
	/**
	 * 获取刻度在控制条的Y坐标点
	 * 
	 * @param type 使用 TrackDrawables.NODE_XXX中的某一个常量值
	 * @return 计算当前控制带刻度的Y坐标点
	 */
	private int getNodeY(int type) {
		if (!isConfigured()) {
			return 0;
		} else {
			// Uses the same centring as the track, e.g. height 50, thumb 30, node 10 gives top 30,
			// so the node centre at 35 matches the track's centre.
			return height - (thumb.height + track.nodes[type].height >> 1);
		}
	}
	
	/**
	 * 获取刻度控制条上指定刻度的X坐标
	 * 
	 * @param index
	 */
	private int getNodeX(int index) {
		// Centre x of a node, e.g. edgePadding 6, startOffset 20, gearSpacing 62 and index 2 give
		// 150.
		return edgePadding + startOffset + gearSpacing * index;
	}
	
	/**
	 * 绘制单个刻度及其标签
	 * 
	 * @param canvas
	 * @param index
	 */
	private void drawGear(Canvas canvas, int index) {
		if (canvas != null) {
			if (index >= 0 && index < gears.length) {
				canvas.save();
				
				int type = getNodeType(index);
				int left = getNodeX(index);
				int top = getNodeY(type);
				
				ThumbDrawable d = track.nodes[type];
				Bitmap drawable = track.nodes[type].createBitmap();
				// The node bitmap is centred horizontally on the node x.
				canvas.drawBitmap(drawable, left - (d.width >> 1), top, paint);
				
				// drawText uses labelTop as the text baseline, so by default labels sit GAP above
				// their node.
				int labelTop = top - GAP;
				boolean fakeBold = false;
				int labelColor = textColors.getDefaultColor();
				
				if (isLabelScrolling()) {
					// While the label slide runs, the target label's baseline follows
					// labelScroller's y, and wave is how far it has moved from its resting spot,
					// which pushes the previous label down from the raised position.
					int wave = labelTop - labelScroller.getCurrY();
					if (index == targetIndex) {
						labelTop = labelScroller.getCurrY();
						labelColor = textColors.getColorForState(SELECTED_STATE_SET, fallbackColor);
						fakeBold = true;
						
					} else if (index == previousIndex) {
						// Raised baseline is height minus thumb width minus GAP, e.g. 50-30-4=16;
						// the target and previous labels both take the selected colour, with
						// fallbackColor if the list lacks that state.
						labelTop = (height - thumb.width) - GAP + wave;
						labelColor = textColors.getColorForState(SELECTED_STATE_SET, fallbackColor);
					}
				} else {
					if (index == targetIndex) {
						labelTop = (height - thumb.width) - GAP;
						labelColor = textColors.getColorForState(SELECTED_STATE_SET, fallbackColor);
						fakeBold = true;
					}
				}
				
				paint.setColor(labelColor);
				paint.setFakeBoldText(fakeBold);
				
				// Labels are centred on the node x; the first is kept from starting left of 0.
				int labelLeft = left - ((int) paint.measureText(gears[index].label) >> 1);
				if (index == 0) {
					if (labelLeft < 0) {
						labelLeft = 0;
					}
				} else {
					if (index == gears.length - 1) {
						if (left + ((int) paint.measureText(gears[index].label) >> 1) > width) {
							// An overflowing last label is right-aligned, using twice the halved
							// text width, e.g. width 31 gives 15, then 30, so labelLeft is
							// width-30.
							labelLeft = width - ((int) paint.measureText(gears[index].label) >> 1 << 1);
						}
					}
				}
				// Colour and bold are set for each label before drawing because the paint is
				// shared across gears.
				canvas.drawText(gears[index].label, labelLeft, labelTop, paint);
				
				
				canvas.restore();
			}
		}
	}
	
	/**
	 * 绘制刻度
	 * 
	 * @param canvas
	 */
	private void drawGears(Canvas canvas) {
		if (canvas != null && isConfigured()) {
			for (int i = 0; i < gears.length; i++) {
				drawGear(canvas, i);
			}
		}
	}
	
	/**
	 * 绘制滑块上的覆盖层（空实现）
	 * 
	 * @param canvas
	 */
	private void drawOverlay(Canvas canvas, int thumbLeft, int thumbTop) {}
	
	/**
	 * 绘制滑动组件
	 * 
	 * @param canvas
	 */
	private void drawThumb(Canvas canvas) {
		if (canvas != null && isConfigured()) {
			canvas.save();
			
			Bitmap bmp;
			// The default image is used when idle or when the thumb drawable has no states;
			// otherwise touchAction picks the state sets, and after a lift the empty sets are
			// passed.
			if ((!(thumbPressed || isThumbScrolling()))
					|| !(thumb.drawable instanceof StateListDrawable)) {
				// 默认状态
				bmp = thumb.createBitmap();
			} else {
				if (touchAction == MotionEvent.ACTION_DOWN) {
					bmp = BitmapUtils.selectStateBitmap((StateListDrawable) thumb.drawable,
							FOCUSED_STATE_SET, SELECTED_STATE_SET);
				} else if (touchAction == MotionEvent.ACTION_MOVE) {
					bmp = BitmapUtils.selectStateBitmap((StateListDrawable) thumb.drawable,
							new int[] { android.R.attr.state_pressed }, SELECTED_STATE_SET);
				} else {
					bmp = BitmapUtils.selectStateBitmap((StateListDrawable) thumb.drawable,
							EMPTY_STATE_SET, EMPTY_STATE_SET);
				}
			}
			
			
			int top = height - thumb.height;
			int left;
			// While dragging or snapping, the thumb is centred on touchPoint.x; at rest,
			// edgePadding plus gearSpacing times selectedIndex equals the selected node x minus
			// startOffset, centring it on that node.
			if ((thumbPressed && touchAction == MotionEvent.ACTION_MOVE) || isThumbScrolling()) {
				left = touchPoint.x - startOffset;
			} else {
				left = edgePadding + gearSpacing * selectedIndex;
			}
			
			// The thumb is kept between edgePadding and width-edgePadding-thumb.width, e.g. width
			// 300, padding 6, thumb 40 gives 6 to 254.
			int max = width - edgePadding - thumb.width;
			if (left < edgePadding) {
				left = edgePadding;
			} else if (left > max) {
				left = max;
			}
			
			canvas.drawBitmap(bmp, left, top, paint);
			canvas.restore();
			
			// The overlay gets the clamped position at which the thumb was drawn.
			drawOverlay(canvas, left, top);
		}
	}
	
	/**
	 * 绘制表面特效（空实现）
	 * 
	 * @param canvas
	 */
	private void drawForeground(Canvas canvas) {}
	
	/**
	 * 计算控件宽度
	 * 
	 * @param widthMeasureSpec
	 */
	private int measureWidth(int widthMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		
		// Without gears or a valid thumb the preferred width is padding alone.
		int width = getPaddingLeft() + getPaddingRight();
		
		if (gears != null && thumb != null && thumb.isValid()) {
			int count = Math.max(gears.length, 2);
			// Preferred width gives each gear two thumb widths, minus one thumb width, with at
			// least 2 gears. For 5 gears and a thumb of 40 this is 360 plus padding, capped to the spec size.
			width += count * (thumb.width << 1) - thumb.width;
		}
		
		// EXACTLY returns the spec size, AT_MOST the smaller of preferred and spec, and any other
		// mode the preferred width.
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		} else if (mode == MeasureSpec.AT_MOST) {
			return width > size ? size : width;
		}
		return width;
	}
	
	/**
	 * 播放当前控制带滑动控制的动画
	 * 
	 * 该方法会记录当前滑块控制的起始位置和目标位置。以实现从起始位置到目标位置的播放效果。
	 * 
	 * @param x
	 * @param y
	 */
	private void animateToPosition(int x, int y) {
		// A fresh Scroller replaces the old one on each release, so animateToSelected later runs
		// on this instance.
		scroller = new Scroller(getContext());
		if (scroller != null) {
			int index = getGearIndex(x);
			
			// The distance runs from x to the centre of the gear under x, e.g. x 140 with
			// edgePadding 6, startOffset 20 and spacing 62 finds gear 2 at 150, so dx is 10; y
			// stays unchanged.
			int finalX = (edgePadding + startOffset) + (gearSpacing * index) - x;
			scroller.startScroll(touchPoint.x, touchPoint.y, finalX, 0, ANIMATION_DURATION);
		}
	}
	
	/**
	 * 播放滑块从前一个刻度滑到目标刻度的动画
	 */
	private void animateToSelected() {
		if (scroller != null) {
			// The thumb starts at the previous node's centre and moves by whole gears, e.g.
			// previous 1, target 3, spacing 62 gives 124.
			int finalX = gearSpacing * (targetIndex - previousIndex);
			
			int startX = getNodeX(previousIndex);
			int type = getNodeType(previousIndex);
			int startY = getNodeY(type);
			
			scroller.startScroll(startX, startY, finalX, 0, ANIMATION_DURATION);
		}
	}
	
	/**
	 * 播放目标刻度标签的纵向滑动动画
	 */
	private void animateLabel() {
		if (labelScroller != null) {
			// Only the y of this scroll is read in drawGear; it starts GAP above the target node
			// and moves by (node height minus thumb width)/2, e.g. node 10, thumb 30 gives -10,
			// from 26 to the raised baseline 16.
			int type = getNodeType(targetIndex);
			int startY = getNodeY(type) - GAP;
			int dy = track.nodes[type].height - thumb.width >> 1;
			labelScroller.startScroll(touchPoint.x, startY, 0, dy, ANIMATION_DURATION);
		}
	}
	
	/**
	 * 计算控件高度
	 * 
	 * @param heightMeasureSpec
	 */
	private int measureHeight(int heightMeasureSpec) {
		// heightMeasureSpec is not consulted; with gears and a valid thumb the height is padding
		// plus thumb, gap, text size and PADDING_TOP, and the float text size is truncated by the
		// compound assignment.
		int height = getPaddingTop() + getPaddingBottom();
		
		if (gears != null && thumb != null && thumb.isValid()) {
			height += thumb.height + (GAP + textSize + PADDING_TOP);
		}
		
		return height;
	}
	
	private void init(Context context) {
		thumb = new ThumbDrawable(R.drawable.scale_thumb_selector);
		track = new TrackDrawables(R.drawable.scale_line,
			R.drawable.scale_node_left,
			R.drawable.scale_node_middle,
			R.drawable.scale_node_right);
		
		textSize = UiUtils.spToPxOrDefault(TEXT_SIZE);
		// The cast binds before the shift, so a text size of 36.0 gives an edge padding of 18.
		edgePadding = (int) textSize >> 1;
		textColors = loadTextColors(0);
		fallbackColor = getResources().getColor(R.color.common_black);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		
		scroller = new Scroller(context);
		labelScroller = new Scroller(context);
		
		touchPoint = new Point();
	}
	
	private ColorStateList loadTextColors(int colorsRes) {
		// A resource id of 0 selects R.color.setting_typeset_color.
		if (colorsRes == 0) {
			colorsRes = R.color.setting_typeset_color;
		}
		
		return getResources().getColorStateList(colorsRes);
	}
	
	/**
	 * 设置当前按下坐标
	 * 
	 * @param x
	 * @param y
	 */
	private void setTouchPoint(int x, int y) {
		this.touchPoint.x = x;
		this.touchPoint.y = y;
	}
	
	/**
	 * 获取刻度控制条上，指定刻度的矩形范围。
	 * 
	 * @param inset 范围扩大的界限
	 */
	private Rect getNodeRect(int gear, int inset) {
		int type = getNodeType(gear);
		
		int left = getNodeX(gear);
		
		ThumbDrawable d = track.nodes[type];
		// The rect covers the node bitmap as drawn, centred on the node x with its top at the node
		// y, then grown by inset on every side.
		left -= (d.width >> 1);
		
		int top = getNodeY(type);
		int right = left + d.width;
		int bottom = top + d.height;
		Rect bounds = new Rect(left - inset, top - inset, right + inset, bottom + inset);
		return bounds;
	}
	
	/**
	 * 获取可拖动组件的矩形范围
	 * 
	 * @param inset 范围延伸的边界
	 */
	private Rect getThumbRect(int inset) {
		// The rect sits at the thumb's resting spot for selectedIndex; its bottom is the height
		// field, already reduced by PADDING_TOP in onMeasure, so a bottom inset reaches into that
		// strip.
		int startX = edgePadding + (gearSpacing * selectedIndex);
		int startY = height - thumb.height;
		
		Rect bounds = new Rect(startX - inset, startY - inset, startX + thumb.width + inset, height
				+ inset);
		return bounds;
	}
	
	/**
	 * 根据坐标定位到进度条的第几个刻度上
	 * 
	 * @param x
	 * @return 滑动停止时的刻度位置
	 */
	private int getGearIndex(int x) {
		int index = 0;
		
		// Returns 0 until the view is configured; x is clamped to the view width first.
		if (isConfigured()) {
			// halfSpacing is the midpoint between the first two node centres; e.g. spacing 62,
			// edgePadding 6, startOffset 20 gives 57, so x 140 maps to (140-57)/62+1=2.
			int halfSpacing = (gearSpacing >> 1) + edgePadding + startOffset;
			if (x < 0) {
				// 不越界
				x = 0;
			} else if (x > width) {
				// 防止越界
				x = width;
			}
			
			if (x > (width - halfSpacing)) {
				// 置于边界内
				index = gears.length - 1;
			} else if (x > halfSpacing) {
				// 根据计算尺寸得来
				index = (x - halfSpacing) / gearSpacing + 1;
			}
		}
		
		return index;
	}
	
	/**
	 * 停止当前Thumb的动画播放，以使断开连续的滑动动画停留在当前位置上。
	 */
	private void stopThumbScroll() {
		if (isThumbScrolling()) {
			// Aborting also ends any press or pending tap and gives touch interception back to the
			// parent.
			scroller.abortAnimation();
			
			thumbPressed = false;
			slidePending = false;
			
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}
	
	/**
	 * 停止当前标签的动画播放
	 */
	private void stopLabelScroll() {
		// computeScrollOffset advances the animation as part of this check, so calling it has a
		// side effect.
		if (labelScroller != null && labelScroller.computeScrollOffset()
				&& !labelScroller.isFinished()) {
			labelScroller.abortAnimation();
			
			thumbPressed = false;
			slidePending = false;
			
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}
	
	/**
	 * 当前正在播放thumb动画效果
	 */
	private boolean isThumbScrolling() {
		// This check also advances the scroller through computeScrollOffset, so calling it moves
		// the animation forward.
		return (scroller != null && scroller.computeScrollOffset() && !scroller.isFinished());
	}
	
	/**
	 * 当前正在播放label动画效果
	 */
	private boolean isLabelScrolling() {
		return (labelScroller != null && labelScroller.computeScrollOffset() && !labelScroller
				.isFinished());
	}
	
	private boolean isConfigured() {
		// Every drawing and geometry path is guarded by this check, so the view stays blank until
		// gears and all drawables are present.
		return gears != null && gears.length > 0 && thumb != null && thumb.isValid() && track != null
				&& track.isReady();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		if (scroller != null) {
			if (scroller.computeScrollOffset()) {
				// touchPoint follows the scroller so drawThumb places the thumb at the animated x.
				setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
				if (touchPoint.x == scroller.getFinalX() && touchPoint.y == scroller.getFinalY()) {
					// When the end point is reached or the scroller finishes, selectedIndex
					// becomes the gear under that x, which is how a drag or tap finally commits.
					selectedIndex = getGearIndex(touchPoint.x);
					scroller.abortAnimation();
				} else {
					if (scroller.isFinished()) {
						selectedIndex = getGearIndex(touchPoint.x);
					}
				}
				
				// Redrawing while either scroller runs keeps computeScroll being called for the
				// next frame.
				invalidate();
			}
		}
		
		if (labelScroller != null) {
			if (labelScroller.computeScrollOffset()) {
				if (labelScroller.getCurrY() == labelScroller.getFinalY()
						&& labelScroller.getCurrX() == labelScroller.getFinalX()) {
					// The label scroller is aborted once at its end point so isLabelScrolling
					// turns false and labels return to their resting layout.
					labelScroller.abortAnimation();
				}
				
				invalidate();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width and height fields keep the measured size, and height is then reduced by
		// PADDING_TOP so the thumb's bottom edge leaves that strip free.
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		
		height -= PADDING_TOP;
		
		if (isConfigured()) {
			// Divides the usable width evenly between gears, e.g. width 300, thumb 40, edgePadding
			// 6 gives (300-40-12)/(n-1). A single gear uses a divisor of one.
			gearSpacing = (width - thumb.width - (edgePadding << 1)) / Math.max(gears.length - 1, 1);
			
			// 刻度条的资源组件在绘制时会以中心为起始点，因此起始偏移为组件宽度的一半。
			startOffset = thumb.width >> 1;
		}
	}
}
