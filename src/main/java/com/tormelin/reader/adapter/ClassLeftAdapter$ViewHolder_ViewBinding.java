/*
 * Fills the two view fields of a ClassLeftAdapter.ViewHolder from a row and clears them again.
 * unbind may be called only once.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class ClassLeftAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ClassLeftAdapter.ViewHolder target;

    @UiThread
    public ClassLeftAdapter$ViewHolder_ViewBinding(ClassLeftAdapter.ViewHolder target, View source) {
        this.target = target;
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        // flag is found without a class check, as a plain View.
        target.flag = Utils.findRequiredView(source, R.id.flag, "field 'flag'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ClassLeftAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first makes any repeated unbind fail the check above.
        this.target = null;

        target.name = null;
        target.flag = null;
    }
}
