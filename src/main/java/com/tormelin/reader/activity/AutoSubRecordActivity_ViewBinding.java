/*
 * Connects the four view fields of AutoSubRecordActivity to their layout ids and clears them
 * again. The one-argument constructor searches the window's decor view. Each lookup is required
 * and fails, naming the quoted field, if the id is missing or has the wrong type. unbind nulls the
 * fields and works only once; a second call throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class AutoSubRecordActivity_ViewBinding implements Unbinder {
  private AutoSubRecordActivity target;

  @UiThread
  public AutoSubRecordActivity_ViewBinding(AutoSubRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AutoSubRecordActivity_ViewBinding(AutoSubRecordActivity target, View source) {
    this.target = target;

    target.autoSubTitle = Utils.findRequiredViewAsType(source, R.id.auto_sub_title, "field 'autoSubTitle'", TextView.class);
    target.autoList = Utils.findRequiredViewAsType(source, R.id.auto_list, "field 'autoList'", SwipeRecyclerView.class);
    target.noneText = Utils.findRequiredViewAsType(source, R.id.none_text, "field 'noneText'", TextView.class);
    // noDataLayout is declared as a plain View, so no type is checked for it.
    target.noDataLayout = Utils.findRequiredView(source, R.id.no_data_layout, "field 'noDataLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoSubRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoSubTitle = null;
    target.autoList = null;
    target.noneText = null;
    target.noDataLayout = null;
  }
}
