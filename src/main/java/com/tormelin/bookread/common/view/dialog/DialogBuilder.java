/*
 * Chains calls onto one AlertDialog.Builder. Each setter forwards to the builder and returns this,
 * so the title, content view and buttons can be set in one expression that ends in show. show
 * creates the dialog, displays it and returns it.
 */
package com.tormelin.bookread.common.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds and shows a reader dialog with a title, a content view and two buttons.
 */
public class DialogBuilder {
    /**
     * Every setter writes here. Calling show again builds and shows another dialog from the
     * settings made so far; a setter called after a show changes only later dialogs.
     */
    private final AlertDialog.Builder builder;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public DialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public DialogBuilder setContentView(View view) {
        builder.setView(view);
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public Dialog show() {
        return builder.show();
    }
}
