/*
 * Wires a MessageActivity's view fields and click handlers to views found in its layout, and tears
 * them down again. The constructor looks up each required view by id under the source view, which
 * is the window's decor view by default, and casts it into the activity's field. For clickable
 * views it also keeps a private reference and installs a debouncing listener that forwards to the
 * activity's onClick or onViewClicked. unbind should be called once after construction: it nulls
 * the bound fields and detaches the stored listeners, and a second call throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.smiley.SmileyView;

public class MessageActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set to null by unbind, which is how a repeated unbind is detected.
   */
  private MessageActivity target;

  /**
   * Click-target views are held here only so unbind can detach the listeners set on them.
   * image_pick has no activity field, so this class is the only place that keeps it.
   */
  private View viewSmsEdit;

  private View viewCloseService;

  private View viewHelpInfo;

  private View viewTypeSelect;

  private View viewSend;

  private View viewImagePick;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Uses the activity's decor view as the search root, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing from the source tree or the view has the
    // wrong type, so a layout lacking any of these ids fails at bind time. The quoted string names
    // the field in that error.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.listView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.lv_more, "field 'listView'", ListView.class);
    target.messageContent = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.message_content, "field 'messageContent'", RelativeLayout.class);
    // smsEdit is both a field and a click target: it is found once, cast into the field, and kept
    // in viewSmsEdit for unbind.
    View view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.sms_edit, "field 'smsEdit' and method 'onClick'");
    target.smsEdit = Utils.castView(view, com.jr.changduxiaoshuo.R.id.sms_edit, "field 'smsEdit'", EditText.class);
    viewSmsEdit = view;
    // Repeated clicks are debounced before reaching the activity. Every listener passing the
    // clicked view shares one onClick, which must tell the sources apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.panelBottom = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.panel_bottom, "field 'panelBottom'", LinearLayout.class);
    target.quick_tips = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.quick_tips, "field 'quick_tips'", RecyclerView.class);
    viewCloseService = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.close_service, "field 'closeService' and method 'onClick'");
    target.closeService = Utils.castView(viewCloseService, com.jr.changduxiaoshuo.R.id.close_service, "field 'closeService'", TextView.class);
    viewCloseService.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    viewHelpInfo = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.tv_help_info, "field 'tv_help_info' and method 'onClick'");
    target.tv_help_info = Utils.castView(viewHelpInfo, com.jr.changduxiaoshuo.R.id.tv_help_info, "field 'tv_help_info'", TextView.class);
    viewHelpInfo.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.smileyView = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.smileyView, "field 'smileyView'", SmileyView.class);
    viewTypeSelect = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.chat_img_type_selected, "field 'typeSelectImg' and method 'onClick'");
    target.typeSelectImg = Utils.castView(viewTypeSelect, com.jr.changduxiaoshuo.R.id.chat_img_type_selected, "field 'typeSelectImg'", ImageView.class);
    viewTypeSelect.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These two are bound as plain View with no cast, so any view type under these ids is
    // accepted.
    target.chat_layout_type_selected = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.chat_layout_type_selected, "field 'chat_layout_type_selected'");
    target.line = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.line, "field 'line'");
    // The send button is the only click target routed to onViewClicked, which receives no view
    // argument.
    viewSend = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.btn_send, "field 'sendBtn' and method 'onViewClicked'");
    target.sendBtn = Utils.castView(viewSend, com.jr.changduxiaoshuo.R.id.btn_send, "field 'sendBtn'", ImageView.class);
    viewSend.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    // image_pick is bound only for its click listener; no activity field receives it.
    viewImagePick = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.image_pick, "method 'onClick'");
    viewImagePick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken before the field is cleared, so the rest of the method can still reach
    // the activity.
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.listView = null;
    target.messageContent = null;
    target.smsEdit = null;
    target.panelBottom = null;
    target.quick_tips = null;
    target.closeService = null;
    target.tv_help_info = null;
    target.smileyView = null;
    target.typeSelectImg = null;
    target.chat_layout_type_selected = null;
    target.line = null;
    target.sendBtn = null;

    // Listeners are removed rather than just dropping the references, because each anonymous
    // listener captures target and would otherwise still call into the activity on a click.
    viewSmsEdit.setOnClickListener(null);
    viewSmsEdit = null;
    viewCloseService.setOnClickListener(null);
    viewCloseService = null;
    viewHelpInfo.setOnClickListener(null);
    viewHelpInfo = null;
    viewTypeSelect.setOnClickListener(null);
    viewTypeSelect = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewImagePick.setOnClickListener(null);
    viewImagePick = null;
  }
}
