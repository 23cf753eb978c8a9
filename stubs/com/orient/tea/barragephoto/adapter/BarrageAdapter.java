// Stand-in for the Orient-Ui BarrageView's BarrageAdapter: queues items and makes their views for the BarrageView.
package com.orient.tea.barragephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.orient.tea.barragephoto.model.DataSource;
import com.orient.tea.barragephoto.ui.BarrageView;

import java.util.LinkedList;
import java.util.List;

public abstract class BarrageAdapter<T extends DataSource> {
    private final AdapterListener<T> mListener;
    private final Context mContext;
    private final LinkedList<T> mQueue = new LinkedList<>();
    private BarrageView mBarrageView;

    public BarrageAdapter(AdapterListener<T> listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    protected abstract BarrageViewHolder<T> onCreateViewHolder(View root, int type);

    public abstract int getItemLayout(T t);

    public void setBarrageView(BarrageView barrageView) {
        mBarrageView = barrageView;
    }

    public void add(T data) {
        if (data == null) {
            return;
        }
        mQueue.add(data);
        if (mBarrageView != null) {
            mBarrageView.start();
        }
    }

    public void addList(List<T> dataList) {
        if (dataList == null) {
            return;
        }
        mQueue.addAll(dataList);
        if (mBarrageView != null) {
            mBarrageView.start();
        }
    }

    /** Drops the queued items and the items on screen. */
    public void destroy() {
        mQueue.clear();
        if (mBarrageView != null) {
            mBarrageView.clear();
        }
    }

    public T poll() {
        return mQueue.poll();
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public View createView(ViewGroupHolder parent, final T data) {
        View root = LayoutInflater.from(mContext).inflate(getItemLayout(data), parent.group, false);
        final BarrageViewHolder<T> holder = onCreateViewHolder(root, data.getType());
        holder.bind(data);
        if (mListener != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(holder, data);
                }
            });
        }
        return root;
    }

    /** The parent a view is inflated against. */
    public static class ViewGroupHolder {
        public final android.view.ViewGroup group;

        public ViewGroupHolder(android.view.ViewGroup group) {
            this.group = group;
        }
    }

    public abstract static class BarrageViewHolder<T> {
        public final View itemView;
        private T mItem;

        public BarrageViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public T getItem() {
            return mItem;
        }

        void bind(T data) {
            mItem = data;
            onBind(data);
        }

        protected abstract void onBind(T data);
    }
}
