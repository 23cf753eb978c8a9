/*
 * Shows the list of conversations in a swipeable list, reloading it through TalkViewModel each
 * time the screen resumes and rendering whatever the view model's live data publishes. initViews
 * sets up the navigation bar icon, then the list with its delete menu and row clicks, then the
 * observers. observeMessages must run after initRecyclerView because it uses the adapter created
 * there. An empty result or the removal of the last row hides the list, and tapping a row or the
 * right icon opens MessageActivity.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.adapter.TalkListAdapter;
import com.tormelin.reader.viewmodel.TalkViewModel;
import com.tormelin.reader.view.decoration.EdgeOffsetItemDecoration;
import com.jr.changduxiaoshuo.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.Collections;
import java.util.List;

public class MessageListActivity extends BaseViewModelActivity {

  /**
   * These fields are filled by MessageListActivity_ViewBinding and cleared by its unbind.
   */
  @BindView(R.id.message_list)
  SwipeRecyclerView messageList;
  @BindView(R.id.none_text)
  TextView noneText;
  @BindView(com.fenberen.pay.base.R.id.navigationBar)
  NavigationBar navigationBar;
  private TalkListAdapter adapter;


  @Override
  public int getLayoutId() {
    return R.layout.act_message_list_layout;
  }

  @Override
  public void initViews() {
    initRightPanel();
    initRecyclerView();
    observeMessages();
  }

  private void initRightPanel() {
    ImageView rightIv = new ImageView(getContext());
    rightIv.setImageResource(R.drawable.message_list_to_kf_icon);
    // Padding is converted from dp so it scales with screen density, with extra room (10dp) on the
    // right edge.
    rightIv.setPadding(DisplayUtils.dpToPxAlt(2.0F), DisplayUtils.dpToPxAlt(2.0F), DisplayUtils.dpToPxAlt(10.0F), DisplayUtils.dpToPxAlt(2.0F));
    rightIv.setOnClickListener(v -> {
      // The launch happens only when AppMetaUtils.matchesMask, given the view id and 1000, returns
      // true.
      if (AppMetaUtils.matchesMask(v.getId(), 1000)) {
        MessageActivity.launch(this);
      }
    });
    navigationBar.setUpRightPanel(rightIv);
  }

  /**
   * Called from onResume, so data reloads both on first show and on every return to this screen.
   * Exceptions are printed and swallowed, which leaves the current list unchanged.
   */
  private void refreshMessages() {
    try {
      getViewModel(TalkViewModel.class).loadTalks();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initRecyclerView() {
    adapter = new TalkListAdapter();
    messageList.setLayoutManager(new LinearLayoutManager(this));
    //设置侧滑
    messageList.setOnItemMenuClickListener((menuBridge, position) -> {
      // Runs when the delete item is tapped. The menu closes first, then countTalks is called with
      // the entry's uid and the row is removed from the adapter.
      menuBridge.closeMenu();
      TalkEntry data = adapter.getItems().get(position);
      if (null != data) {
        getViewModel(TalkViewModel.class).countTalks(data.uid);
        // 删除
        adapter.removeAt(position);
      }
    });
    //设置item点击
    messageList.setOnItemClickListener((view, adapterPosition) -> {
        // Row clicks proceed only when AppMetaUtils.matchesMask(1000, 1000) returns true. The
        // entry's uid, headUrl, nickName and headFrameUrl are then passed to MessageActivity.
        if (!AppMetaUtils.matchesMask(1000, 1000)){
          return;
        }
        TalkEntry talkEntry = adapter.getItems().get(adapterPosition);
        if (talkEntry != null) {
          MessageActivity.launchWithUser(this, talkEntry.uid, talkEntry.headUrl, talkEntry.nickName, talkEntry.headFrameUrl);
        }
      }
    );
    //设置滑出菜单
    messageList.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, position) -> {
        // Each row gets a single right-side delete item, 77dp wide and as tall as the row.
        int width = DisplayUtils.dpToPx(77.0F);
        SwipeMenuItem deleteItem = new SwipeMenuItem(this).setText(R.string.delete)
            .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRightMenu.addMenuItem(deleteItem);
      }
    );
    //设置Item边缘和ItemView间距
    messageList.addItemDecoration(new EdgeOffsetItemDecoration(false, DisplayUtils.dpToPx(15.0F)));
    messageList.setAdapter(adapter);
    messageList.setSwipeItemMenuEnabled(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshMessages();
  }

  private void observeMessages() {
    getViewModel(TalkViewModel.class).getTalkLiveData().observe(this, new Observer() {
      @Override
      public void onChanged(Object o) {
        // The observer is raw, so the value is cast unchecked; a value that is not a List throws
        // ClassCastException here.
        List<TalkEntry> datas = (List<TalkEntry>) o;
        showTalks(datas);
      }

      public void showTalks(List<TalkEntry> talks) {
        if (talks == null || talks.isEmpty()) {
          messageList.setVisibility(View.GONE);
        } else {
          // The published list is reversed in place before it goes to the adapter, so rows appear
          // in the opposite order to the loaded list: for example, [a, b, c] is shown as c, b, a.
          Collections.reverse(talks);
          messageList.setVisibility(View.VISIBLE);
          adapter.setItems(talks);
        }
      }
    });

    // Keeps the list's visibility in step with local removals, which do not pass through the live
    // data.
    adapter.setListener(new TalkListAdapter.TalkListListener() {
      @Override
      public void onTalkListChanged(List<TalkEntry> items) {
        if (items == null || items.isEmpty()) {
          messageList.setVisibility(View.GONE);
        } else {
          messageList.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // The AppConfigStore mark is made before the base class tears the screen down.
    AppConfigStore.getInstance().markFromMessage();
    super.onDestroy();
  }

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, MessageListActivity.class));
  }
}
