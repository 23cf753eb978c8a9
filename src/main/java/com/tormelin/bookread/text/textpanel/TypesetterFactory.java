/*
 * Picks the typesetter implementation from a boolean resource flag: when the flag is true it
 * builds a ChineseTypesetter, otherwise a JustifyTextLayout. Both get the same paint and visible
 * width and height.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.common.ResourceUtils;

public class TypesetterFactory {

    public static BaseTypesetter createTypesetter(Paint mTextPaint, int visibleWidth, int visibleHeight){
        // Read on every call, so each new typesetter follows the current value of the resource.
        boolean isChinese = ResourceUtils.getBoolean2(R.bool.typeset_chinese);
        if(isChinese){
            return new ChineseTypesetter(mTextPaint, visibleWidth, visibleHeight);
        } else {
            return new JustifyTextLayout(mTextPaint, visibleWidth, visibleHeight);
        }
    }

}
