/*
 * A MessageDialog whose body comes from the dialog_sneak_preview layout, with button texts and
 * cancelability passed to the base dialog.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.common.MessageDialog;

/**
 * 悄悄看样式提示弹窗
 */

public class SneakPreviewDialog extends MessageDialog {

    public SneakPreviewDialog(Context context, String btnTextLeft, String btnTextRight, boolean cancelable) {
        super(context, btnTextLeft, btnTextRight, cancelable);
    }

    @Override
    protected View createView(Context context) {
        return View.inflate(context, R.layout.dialog_sneak_preview, null);
    }
}
