/*
 * Declares the bind call that BaseRecyclerAdapter's default bindItem makes with each item and its
 * data index.
 */
package com.tormelin.commonlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(D wrapData, int position);
}
