/*
 * Adds the convertView reuse pattern to BaseListAdapter. getView creates an ItemHolder only for a
 * new row and stores it as the row view's tag, and on reuse reads it back from that tag. Each call
 * then binds the current item, so a holder keeps the last data it was given.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewHolderListAdapter<D, VH extends ViewHolderListAdapter.ItemHolder> extends BaseListAdapter<D> {

    public ViewHolderListAdapter(Context context) {
        super(context);
    }

    public ViewHolderListAdapter(Context context, List<D> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        if (convertView == null) {
            // position is that of the first row using this holder; later reuse binds other
            // positions to it.
            holder = createViewHolder(parent, position);
            view = holder.getItemView();
            view.setTag(holder);
        } else {
            // Assumes every recycled view came from this adapter; a view whose tag is not an
            // ItemHolder fails the cast.
            holder = (ItemHolder) convertView.getTag();
            view = convertView;
        }
        holder.bindData(getItem(position));
        return view;
    }

    protected abstract VH createViewHolder(ViewGroup parent, int position);

    protected View inflate(int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, null);
    }

    public static abstract class ItemHolder<D> implements ItemMarker {
        protected View itemView;
        private D data;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        public D getData() {
            return this.data;
        }

        void bindData(D data) {
            this.data = data;
            onBindData(data);
        }

        protected abstract void onBindData(D data);

        public Context getContext() {
            Context context = itemView.getContext();
            return context;
        }

        /**
         * Re-runs onBindData with the stored data, which is null until bindData has been called.
         */
        public void refresh() {
            onBindData(data);
        }
    }
}
