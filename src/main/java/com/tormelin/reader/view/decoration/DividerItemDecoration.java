/*
 * Reserves a gap of dividerSize below each list row and paints a divider on every draw, one bar
 * per visible child. The divider comes from the theme's listDivider attribute, from a drawable
 * resource, or from a solid colour Paint, and onDraw paints whichever of the drawable and the
 * paint are set. Rows whose CommonViewHolder reports itself not visible get no gap.
 */
package com.tormelin.reader.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.adapter.CommonViewHolder;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	
	/**
	 * One theme attribute, read at index 0 in the constructor.
	 */
	private static final int[] ATTRS=new int[]{
			android.R.attr.listDivider,
	};
	private Drawable divider;
	private Paint paint;
	/**
	 * 布局的方向
	 */
	private int orientation;
	/**
	 * Pixels used both as the bottom offset and as the bar thickness; the colour constructor
	 * replaces it, and the drawable constructor takes the drawable's height.
	 */
	private int dividerSize = 2;
	public DividerItemDecoration(Context context, int orientation) {
		// Any orientation other than VERTICAL or HORIZONTAL is rejected with
		// IllegalArgumentException before any resource is read.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;
		final TypedArray array = context.obtainStyledAttributes(ATTRS);
		divider = array.getDrawable(0);
		array.recycle();
	}
	/**
	 * 自定义Divider的drawable
	 * @param drawableId 分隔线图片
	 */
	public DividerItemDecoration(Context context, int orientation, int drawableId) {
		this(context,orientation);
		divider = ContextCompat.getDrawable(context, drawableId);
		// The size comes from the drawable's intrinsic height; a drawable with no intrinsic
		// size (-1) keeps the default size.
		if (divider.getIntrinsicHeight() >= 0) {
			dividerSize = divider.getIntrinsicHeight();
		}
	}
	/**
	 * 自定义分隔线高度和颜色
	 * @param orientation 列表方向
	 * @param dividerSize  分隔线高未多少
	 * @param dividerColor 分隔线颜色
	 */
	public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor){
		// Chaining to the base constructor still loads the theme divider, so the drawable and the
		// paint may both be set.
		this(context,orientation);
		this.dividerSize = dividerSize;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
	}
	/**
	 * 获取分割线尺寸
	 */
	@Override  
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,  
            RecyclerView.State state) {  
        super.getItemOffsets(outRect, view, parent, state);  
		RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
		// Only holders of this type can opt out; every other row always gets the bottom gap.
		if (vh instanceof CommonViewHolder && !((CommonViewHolder)vh).isVisible()) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		outRect.set(0, 0, 0, dividerSize);
    }  
	
	/**
	 * 绘制分隔线
	 */
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// A VERTICAL list gets bars under each child, in the bottom space the offsets reserve; a
		// horizontal one gets bars to the right of each child.
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawHorizontal(c,parent);
		} else {
			drawVertical(c, parent);
		}
	}
	/**
	 * 绘制分隔线
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		// For a child whose right edge is 200, with a right margin of 8 and dividerSize 2, the bar
		// spans x 208 to 210 over the parent's padded height.
		final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}

            if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
        }
    }
	/**
	 * 绘制分隔线
	 */
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		// For a child whose bottom is 100, with a bottom margin of 4 and dividerSize 2, the bar
		// spans y 104 to 106 across the parent's padded width.
		final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth()
                - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
        }
	}
}
