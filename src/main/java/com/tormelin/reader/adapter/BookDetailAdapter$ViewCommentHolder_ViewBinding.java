/*
 * Binds and releases the eight base views of a BookDetailAdapter.ViewCommentHolder row, resolving
 * ids from three different R classes. The CommentViewHolder binding chains to this constructor and
 * to unbind, so these fields are filled first and cleared last.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.UserHeadView;
import com.jr.changduxiaoshuo.R;

public class BookDetailAdapter$ViewCommentHolder_ViewBinding implements Unbinder {

    private BookDetailAdapter.ViewCommentHolder holder;

    @UiThread
    public BookDetailAdapter$ViewCommentHolder_ViewBinding(BookDetailAdapter.ViewCommentHolder holder, View view) {
        this.holder = holder;

        // Each lookup throws an exception naming the field if the row layout lacks the id or holds
        // another view type, so every layout used with this holder must contain all eight views.
        holder.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", UserHeadView.class);
        holder.userName = Utils.findRequiredViewAsType(view, R.id.user_name, "field 'userName'", TextView.class);
        holder.content = Utils.findRequiredViewAsType(view, com.fenberen.pay.base.R.id.content, "field 'content'", TextView.class);
        holder.time = Utils.findRequiredViewAsType(view, butterknife.R.id.time, "field 'time'", TextView.class);
        holder.zan = Utils.findRequiredViewAsType(view, R.id.zan, "field 'zan'", TextView.class);
        holder.reply = Utils.findRequiredViewAsType(view, R.id.reply, "field 'reply'", TextView.class);
        holder.chapterName = Utils.findRequiredViewAsType(view, R.id.chapter_name, "field 'chapterName'", TextView.class);
        holder.score = Utils.findRequiredViewAsType(view, R.id.score, "field 'score'", TextView.class);
    }


    /**
     * CallSuper obliges subclass bindings to call this method, and the null holder check makes a
     * second call throw instead of clearing twice.
     */
    @Override
    @androidx.annotation.CallSuper
    public void unbind() {
        BookDetailAdapter.ViewCommentHolder holder = this.holder;

        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            holder.header = null;
            holder.userName = null;
            holder.content = null;
            holder.time = null;
            holder.zan = null;
            holder.reply = null;
            holder.chapterName = null;
            holder.score = null;
        }
    }
}
