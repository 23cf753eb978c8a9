/*
 * Wraps a RecyclerView row and caches child views by id, so a successful lookup is not repeated.
 * The chaining setters resolve their target through findView and return the holder, so calls can
 * be chained. create inflates a layout into a new holder, and LayoutRecyclerAdapter builds its
 * rows with it.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.reader.glideimageload.GlideLoader;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private SparseArray<View> viewCache;
    private boolean visible = true;

    public CommonViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.viewCache = new SparseArray<>();
    }

    public View getItemView() {
        return itemView;
    }

    public TextView findTextView(int id) {
        return findView(id);
    }

    public int getIdByName(String name) {
        Context context = itemView.getContext();
        // getIdentifier returns 0 when no id by that name exists in the app package, and
        // findViewByName then looks up id 0.
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id;
    }

    public View findViewByName(String name) {
        return findView(getIdByName(name));
    }

    /**
     * A null result is stored too, but SparseArray.get also returns null for it, so a missing id
     * is looked up again on every call. The cast is unchecked: asking for the wrong view type
     * fails with ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(int id) {
        View cachedView = viewCache.get(id);
        if (cachedView == null) {
            cachedView = itemView.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return (T) cachedView;
    }

    public CommonViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setText(int id, CharSequence text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setTextRes(int id, int strId) {
        TextView tv = findView(id);
        tv.setText(strId);
        return this;
    }

    public CommonViewHolder loadImage(int id, String url) {
        return loadImageWithPlaceholder(id, 0, url);
    }

    public CommonViewHolder loadImageWithPlaceholder(int id, int placeHolder, String url) {
        ImageView iv = findView(id);
        new GlideLoader().pullForImageView(url, placeHolder, iv);
        return this;
    }

    public CommonViewHolder setImageRes(int id, int resId) {
        ImageView iv = findView(id);
        iv.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView iv = findView(id);
        iv.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setVisibility(int id, int visibility) {
        View view = findView(id);
        view.setVisibility(visibility);
        return this;
    }


    public CommonViewHolder setTag(int id, int key, Object tag) {
        View view = findView(id);
        view.setTag(key, tag);
        return this;
    }

    public android.content.Context getContext() {
        return itemView.getContext();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A plain flag for callers; it changes no view.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSize(int id, int widthInPixels, int heightInPixels) {
        View view = findView(id);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // If the view has no layout params, nothing is changed.
        if (lp != null) {
            lp.width = widthInPixels;
            lp.height = heightInPixels;
            view.requestLayout();
        }
    }


    public void setLayoutParams(int id, ViewGroup.LayoutParams lp) {
        View view = findView(id);
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Only width and height are copied onto the existing params, so their type and any margins
        // they hold are kept. The given object is set directly only when the view has none.
        if (p != null) {
            p.width = lp.width;
            p.height = lp.height;
            view.requestLayout();
        } else {
            view.setLayoutParams(lp);
        }
    }

    public static <T extends CommonViewHolder> T create(int layout, ViewGroup parent) {
        // Passing attachToRoot as false lets the parent's layout params apply to the row while
        // leaving the attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (v == null) {
            v = new View(parent.getContext());
        }
        // The result is always a plain CommonViewHolder. T is an unchecked cast, so asking for a
        // subclass fails at the caller.
        return (T) new CommonViewHolder(v);
    }
}
