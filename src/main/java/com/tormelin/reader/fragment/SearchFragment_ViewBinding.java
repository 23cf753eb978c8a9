/*
 * Binds the views of a search screen's layout onto fields of a SearchFragment, then lets the
 * fragment drop those references. The constructor looks up each view by resource ID inside the
 * given root view and assigns it, casting to the widget class the field needs. unbind later nulls
 * the same fields and the stored target. The constructor must run first, and unbind may run only
 * once per instance.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.google.android.flexbox.FlexboxLayout;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private SearchFragment target;

  /**
   * Every lookup is required, so an ID missing from source makes Utils throw, with the quoted
   * field description in its message, instead of leaving the field null.
   */
  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.defaultLayout = Utils.findRequiredViewAsType(source, R.id.default_layout, "field 'defaultLayout'", ScrollView.class);
    target.searchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'searchList'", RecyclerView.class);
    target.searchResultLl = Utils.findRequiredViewAsType(source, R.id.search_result_ll, "field 'searchResultLl'", LinearLayout.class);
    target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
    target.searchRl = Utils.findRequiredViewAsType(source, R.id.search_rl, "field 'searchRl'", RelativeLayout.class);
    // Fields bound with findRequiredView, not the typed variant, stay plain View, so no widget
    // class is checked for them.
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.clearHistoryIv = Utils.findRequiredView(source, R.id.clear_history_iv, "field 'clearHistoryIv'");
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'searchEt'", EditText.class);
    target.removeTv = Utils.findRequiredViewAsType(source, R.id.remove_tv, "field 'removeTv'", TextView.class);
    target.hotSearchList = Utils.findRequiredViewAsType(source, R.id.hot_search_list, "field 'hotSearchList'", ExpandableHeightListView.class);
    target.searchHistoryFlex = Utils.findRequiredViewAsType(source, R.id.search_history_flex, "field 'searchHistoryFlex'", FlexboxLayout.class);
    target.searchWorkTv = Utils.findRequiredViewAsType(source, R.id.search_work_tv, "field 'searchWorkTv'", TextView.class);
    target.searchCountTv = Utils.findRequiredViewAsType(source, R.id.search_count_tv, "field 'searchCountTv'", TextView.class);
    target.searchTipList = Utils.findRequiredViewAsType(source, R.id.search_tip_list, "field 'searchTipList'", ListView.class);
    target.searchTipRl = Utils.findRequiredViewAsType(source, R.id.search_tip_rl, "field 'searchTipRl'", RelativeLayout.class);
    target.noDataLayout = Utils.findRequiredView(source, R.id.no_data_layout, "field 'noDataLayout'");
    target.searchHistoryGroup = Utils.findRequiredView(source, R.id.search_history_group, "field 'searchHistoryGroup'");
    // The back view's ID comes from another module's R class, so the layout inflated into source
    // must still contain a view with that ID or construction throws.
    target.backView = Utils.findRequiredView(source, com.fenberen.pay.base.R.id.common_back, "field 'backView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above instead
    // of clearing them again.
    this.target = null;

    target.defaultLayout = null;
    target.searchList = null;
    target.searchResultLl = null;
    target.refreshGroup = null;
    target.searchRl = null;
    target.titleBar = null;
    target.clearHistoryIv = null;
    target.searchEt = null;
    target.removeTv = null;
    target.hotSearchList = null;
    target.searchHistoryFlex = null;
    target.searchWorkTv = null;
    target.searchCountTv = null;
    target.searchTipList = null;
    target.searchTipRl = null;
    target.noDataLayout = null;
    target.searchHistoryGroup = null;
    target.backView = null;
  }
}
