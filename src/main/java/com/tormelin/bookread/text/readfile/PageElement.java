package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 所有文本结构元素的接口<br>
 * 
 */
public interface PageElement
{
	/**
	 * 返回放入指定位置后的结束位置
	 * 
	 * @param leftPoint
	 * @param currentPoint
	 * @param column
	 * @return
	 */
	float layout(float leftPoint, float currentPoint, int column);

	/**
	 * 往Android绘制窗口里面绘制
	 * 
	 * @param canvas 画布
	 * @param paint 画笔
	 */
	void draw2(Canvas canvas, Paint paint);
}
