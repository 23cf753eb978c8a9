/*
 * Blank activity that runs the action string passed in its "act" extra and closes once that action
 * signals it is done. initViews creates an ActionHandler and passes it, together with the action,
 * to handleNdActionWithCallback. If that call returns false the activity finishes at once;
 * otherwise it stays open until the handler receives WHAT_FINISH.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.jr.changduxiaoshuo.R;

import java.lang.ref.WeakReference;

public class NdActionActivity extends BaseViewModelActivity {
  public static final int WHAT_FINISH = 123;
  public static final String EXTRA_ACT = "act";

  @Override
  public int getLayoutId() {
    return R.layout.empty_layout;
  }

  @Override
  public void initViews() {
    actionHandler = new ActionHandler(this);

    boolean success = handleNdActionWithCallback(getIntent().getStringExtra(EXTRA_ACT),
      actionHandler);

    if (!success) {
      finish();
    }
  }

  private ActionHandler actionHandler;

  @Override
  protected void onDestroy() {
    actionHandler = null;

    super.onDestroy();
  }

  /**
   * Holds the activity weakly so a pending message does not keep a destroyed activity alive.
   * Messages with any other what code are ignored.
   */
  private static class ActionHandler extends NdActionHandler {
    private WeakReference<Activity> activityRef;
    public ActionHandler(Activity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg == null) {
        return;
      }
      if (msg.what == WHAT_FINISH && activityRef.get() != null) {
        activityRef.get().finish();
      }
    }
  }

  // ================= 工具方法
  public static void start(Activity activity, String act) {
    Intent intent = new Intent(activity, NdActionActivity.class);
    intent.putExtra(EXTRA_ACT, act);
    activity.startActivity(intent);
  }
}
