// Stand-in for com.changu.imageviewlib's RoundedImageView (a local copy of makeramen's, not served): the served
// com.makeramen:roundedimageview does the work. The app passes border widths in px, not as dimen ids.
package com.changu.imageviewlib.roundimageview;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBorderWidth(int px) {
        setBorderWidth((float) px);
    }
}
