/*
 * Binds the views of the comment popup's holder from an inflated layout and later clears them. The
 * constructor looks up each required view by id and stores it on a holder field. unbind sets those
 * fields to null and drops the holder, so it works only once per binding.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.view.SpanEditText;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class CommentPop$CommentViewHolder_ViewBinding implements Unbinder {
    private CommentPop.CommentViewHolder target;

    /**
     * Every lookup is required. If a view is missing from source or has another type,
     * findRequiredViewAsType fails here and names the quoted field in its message.
     */
    @UiThread
    public CommentPop$CommentViewHolder_ViewBinding(CommentPop.CommentViewHolder target, View source) {
        this.target = target;

        // close is looked up by the id from the com.fenberen.pay.base R class, while the other views
        // use com.jr.changduxiaoshuo ids.
        target.close = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.close, "field 'close'", ImageView.class);
        target.sendBtn = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.send_btn, "field 'sendBtn'", TextView.class);
        target.smsEdit = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.sms_edit, "field 'smsEdit'", SpanEditText.class);
        target.imgSmiley = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.img_smiley, "field 'imgSmiley'", ImageView.class);
        target.rating = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.rating, "field 'rating'", MaterialRatingBar.class);
        target.wordCount = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.word_count, "field 'wordCount'", TextView.class);
        target.smileyView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.smileyView, "field 'smileyView'", SmileyView.class);
        target.mainGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.main_group, "field 'mainGroup'", LinearLayout.class);
    }

    /**
     * A second call finds target already null and throws, because the first call cleared it.
     */
    @Override
    @CallSuper
    public void unbind() {
        CommentPop.CommentViewHolder target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The holder reference is cleared first, so any later call hits the null check above.
            this.target = null;
            target.close = null;
            target.sendBtn = null;
            target.smsEdit = null;
            target.imgSmiley = null;
            target.rating = null;
            target.wordCount = null;
            target.smileyView = null;
            target.mainGroup = null;
        }
    }
}
