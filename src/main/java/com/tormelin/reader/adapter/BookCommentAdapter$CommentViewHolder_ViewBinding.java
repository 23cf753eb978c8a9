/*
 * Fills CommentViewHolder's reply-preview fields on top of the base comment fields. The superclass
 * constructor binds the header, name, content and other base views first, then this class binds
 * the five reply rows, the childMore text and the two group layouts. unbind clears this class's
 * fields before delegating to the base unbind, which releases the rest.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class BookCommentAdapter$CommentViewHolder_ViewBinding extends BookDetailAdapter$ViewCommentHolder_ViewBinding {

    private BookCommentAdapter.CommentViewHolder holder;

    @UiThread
    public BookCommentAdapter$CommentViewHolder_ViewBinding(BookCommentAdapter.CommentViewHolder holder, View view) {
        super(holder, view);
        // The holder reference doubles as the bound flag, and unbind treats null as already
        // released.
        this.holder = holder;

        holder.child1 = Utils.findRequiredViewAsType(view, R.id.child_1, "field 'child1'", TextView.class);
        holder.child2 = Utils.findRequiredViewAsType(view, R.id.child_2, "field 'child2'", TextView.class);
        holder.child3 = Utils.findRequiredViewAsType(view, R.id.child_3, "field 'child3'", TextView.class);
        holder.child4 = Utils.findRequiredViewAsType(view, R.id.child_4, "field 'child4'", TextView.class);
        holder.child5 = Utils.findRequiredViewAsType(view, R.id.child_5, "field 'child5'", TextView.class);
        holder.childMore = Utils.findRequiredViewAsType(view, R.id.child_more, "field 'childMore'", TextView.class);
        holder.childGroup = Utils.findRequiredViewAsType(view, R.id.child_group, "field 'childGroup'", LinearLayout.class);
        holder.childGroupRoot = Utils.findRequiredViewAsType(view, R.id.child_group_root, "field 'childGroupRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BookCommentAdapter.CommentViewHolder holder = this.holder;

        // A second unbind throws here before touching the base bindings, whose own holder
        // reference is cleared by super.unbind.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            holder.child1 = null;
            holder.child2 = null;
            holder.child3 = null;
            holder.child4 = null;
            holder.child5 = null;
            holder.childMore = null;
            holder.childGroup = null;
            holder.childGroupRoot = null;
            super.unbind();
        }
    }
}
