/*
 * Recycler adapter base that routes both the view type reported to RecyclerView and the binding
 * call through the subclass's getItemType, so bindItem receives the same type that chose the
 * layout.
 */
package com.tormelin.reader.base;

import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;

import java.util.List;

public abstract class BaseItemAdapter<T> extends LayoutRecyclerAdapter<T> {
    public BaseItemAdapter(List<T> dataList, int[] type) {
        super(dataList, type);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, T item, int position) {
        bindItem(holder, item, position, getItemType(position));
    }

    protected abstract void bindItem(CommonViewHolder holder, T item, int position, int viewType);

    protected abstract int getItemType(int position);
}
