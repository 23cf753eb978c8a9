/*
 * Binds MessageListActivity's three view fields by id from its layout and clears them on unbind,
 * without installing any click listeners. The one-argument constructor searches the window's decor
 * view, and unbind throws if it is called a second time.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.common.view.NavigationBar;
import com.jr.changduxiaoshuo.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class MessageListActivity_ViewBinding implements Unbinder {
  private MessageListActivity target;

  @UiThread
  public MessageListActivity_ViewBinding(MessageListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
    this.target = target;

    // Throws at bind time if any id is missing or refers to a view of the wrong type.
    target.messageList = Utils.findRequiredViewAsType(source, R.id.message_list, "field 'messageList'", SwipeRecyclerView.class);
    target.navigationBar = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.noneText = Utils.findRequiredViewAsType(source, R.id.none_text, "field 'noneText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageList = null;
    target.navigationBar = null;
    target.noneText = null;
  }
}
