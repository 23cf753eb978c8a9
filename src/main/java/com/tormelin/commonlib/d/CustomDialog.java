/*
 * Dialog that shows a caller-supplied view with the customDialog style, no title bar and a
 * transparent window background.
 */
package com.tormelin.commonlib.d;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tormelin.commonlib.R;

public class CustomDialog extends Dialog{

    public CustomDialog(Context context,View view) {
        super(context,R.style.customDialog);
        // Must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    } 

}
