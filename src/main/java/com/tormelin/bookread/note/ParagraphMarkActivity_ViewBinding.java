/*
 * Assigns ParagraphMarkActivity's @BindView fields from the views under a root view and clears
 * them again on unbind. The one-argument constructor uses the activity window's decor view as the
 * root. Each lookup goes through ButterKnife's required-view helpers, which throw when an id is
 * absent. unbind nulls every bound field and can be called only once per binding.
 */
package com.tormelin.bookread.note;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.view.SpanEditText;

public class ParagraphMarkActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private ParagraphMarkActivity target;

    @UiThread
    public ParagraphMarkActivity_ViewBinding(ParagraphMarkActivity target) {
        // The decor view is the window's top-level view, so every id in the activity layout is
        // found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ParagraphMarkActivity_ViewBinding(ParagraphMarkActivity target, View source) {
        this.target = target;

        // The quoted field description is used in ButterKnife's error message when a view is
        // missing or has the wrong type.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar1, "field 'navigationBar'", NavigationBar.class);
        target.mNumCount = Utils.findRequiredViewAsType(source, R.id.num_count, "field 'mNumCount'", TextView.class);
        target.mTvParaContent = Utils.findRequiredViewAsType(source, R.id.paraStr, "field 'mTvParaContent'", TextView.class);
        target.mSpanEditText = Utils.findRequiredViewAsType(source, R.id.editText_content, "field 'mSpanEditText'", SpanEditText.class);
        target.mSmileSwich = Utils.findRequiredViewAsType(source, R.id.chat_img_type_selected, "field 'mSmileSwich'", ImageView.class);
        target.mMarkType = Utils.findRequiredViewAsType(source, R.id.mark_type, "field 'mMarkType'", TextView.class);
        target.mSendMark = Utils.findRequiredViewAsType(source, R.id.para_send, "field 'mSendMark'", TextView.class);
        target.chatLayoutTypeSelected = Utils.findRequiredViewAsType(source, R.id.chat_layout_type_selected, "field 'chatLayoutTypeSelected'", LinearLayout.class);
        target.panelBottom = Utils.findRequiredViewAsType(source, R.id.panel_bottom, "field 'panelBottom'", LinearLayout.class);
        target.mSmileyView = Utils.findRequiredViewAsType(source, R.id.smileyView, "field 'mSmileyView'", SmileyView.class);
        target.smileyContainer = Utils.findRequiredViewAsType(source, R.id.smiley_container, "field 'smileyContainer'", LinearLayout.class);
        // mainRoot and backView are bound as plain View, so no cast is checked for them.
        target.mainRoot = Utils.findRequiredView(source, R.id.main_root, "field 'mainRoot'");
        target.backView = Utils.findRequiredView(source, R.id.back, "field 'backView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ParagraphMarkActivity target = this.target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding drops its reference to the activity.
        this.target = null;

        // Every field set in the constructor is nulled here; the activity must not touch these
        // views after unbind.
        target.navigationBar = null;
        target.mNumCount = null;
        target.mTvParaContent = null;
        target.mSpanEditText = null;
        target.mSmileSwich = null;
        target.mMarkType = null;
        target.mSendMark = null;
        target.chatLayoutTypeSelected = null;
        target.panelBottom = null;
        target.mSmileyView = null;
        target.smileyContainer = null;
        target.mainRoot = null;
        target.backView = null;

    }
}
