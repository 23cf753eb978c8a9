/*
 * Adds nothing to Type5ViewHolder; it binds and fills the same three views through the inherited
 * constructor.
 */
package com.tormelin.reader.adapter.viewbind.holder;

import android.view.View;

import com.tormelin.apilib.image.ImageLoader;

public class Type5ViewHolderCompat extends Type5ViewHolder {

    public Type5ViewHolderCompat(View itemView, ImageLoader imageLoader) {
        super(itemView, imageLoader);
    }
}
