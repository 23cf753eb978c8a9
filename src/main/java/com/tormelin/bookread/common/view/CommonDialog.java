/*
 * Wraps the platform AlertDialog.Builder so reader code can build its dialogs through one type.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;

/**
 * The reader's plain dialogs (choices, messages), built on the platform's AlertDialog.
 */
public class CommonDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Applies the given theme and the cancelability together. The one-argument constructor
         * keeps the builder's default theme and leaves the dialog cancelable.
         */
        public Builder(Context context, int theme, boolean cancelable) {
            super(context, theme);
            setCancelable(cancelable);
        }
    }
}
