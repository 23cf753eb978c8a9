/*
 * Runs a book search screen on top of SearchViewModel. Typing in the box schedules a tip request
 * one second after the last edit. Submitting a term from the keyboard, a tip, a history chip or a
 * hot tag goes through search, which trims it, stores it in AppConfigStore history, shows a wait
 * dialog and asks the view model for results. Four LiveData observers registered in initView push
 * tags, history, books and tips into the views. setResultVisible keeps the default panel and the
 * results panel mutually exclusive, and the refresh layout pages further results through
 * loadNextPage.
 */
package com.tormelin.reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.fenberen.pay.base.R;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.adapter.SearchBookAdapter2;
import com.tormelin.reader.adapter.SearchTagAdapter;
import com.tormelin.reader.adapter.TextItemAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.SearchViewModel;
import com.google.android.flexbox.FlexboxLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    public static String VIP_KEY_ARG = "is_vip_key";
    /**
     * The unqualified R is the imported com.fenberen.pay.base.R. common_back and the search_empty
     * and search_tip strings come from that package, while the other ids are qualified with the
     * app's R.
     */
    @BindView(R.id.common_back)
    View backView;
    @BindView(com.jr.changduxiaoshuo.R.id.clear_history_iv)
    View clearHistoryIv;
    @BindView(com.jr.changduxiaoshuo.R.id.default_layout)
    ScrollView defaultLayout;
    private SearchBookAdapter2 searchResultAdapter;
    private TextItemAdapter searchTipAdapter;
    @BindView(com.jr.changduxiaoshuo.R.id.hot_search_list)
    ExpandableHeightListView hotSearchList;
    private SearchTagAdapter hotTagAdapter;
    @BindView(com.jr.changduxiaoshuo.R.id.no_data_layout)
    View noDataLayout;
    @BindView(com.jr.changduxiaoshuo.R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(com.jr.changduxiaoshuo.R.id.remove_tv)
    TextView removeTv;
    @BindView(com.jr.changduxiaoshuo.R.id.search_count_tv)
    TextView searchCountTv;
    @BindView(com.jr.changduxiaoshuo.R.id.search_et)
    EditText searchEt;
    @BindView(com.jr.changduxiaoshuo.R.id.search_history_flex)
    FlexboxLayout searchHistoryFlex;
    @BindView(com.jr.changduxiaoshuo.R.id.search_history_group)
    View searchHistoryGroup;
    @BindView(com.jr.changduxiaoshuo.R.id.search_list)
    RecyclerView searchList;
    @BindView(com.jr.changduxiaoshuo.R.id.search_result_ll)
    LinearLayout searchResultLl;
    @BindView(com.jr.changduxiaoshuo.R.id.search_rl)
    RelativeLayout searchRl;
    @BindView(com.jr.changduxiaoshuo.R.id.search_tip_list)
    ListView searchTipList;
    @BindView(com.jr.changduxiaoshuo.R.id.search_tip_rl)
    RelativeLayout searchTipRl;
    @BindView(com.jr.changduxiaoshuo.R.id.search_work_tv)
    TextView searchWorkTv;
    @BindView(com.jr.changduxiaoshuo.R.id.title_bar)
    View titleBar;
    private SparseArray<TextView> tagViews = new SparseArray<>();
    private SparseArray<TextView> historyViews = new SparseArray<>();
    /**
     * Shared by every history chip. The chip's own text becomes the query, the cursor moves to its
     * end, the search runs and the click is reported with a fixed code. Clicks on a view that is
     * not a TextView are only tracked.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v instanceof TextView) {
                String term = ((TextView) v).getText().toString();
                SearchFragment.this.searchEt.setText(term);
                SearchFragment.this.searchEt.setSelection(term.length());
                SearchFragment.this.search(term);
                ReportUtils.report("click", term, "70020001");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Reads the box when it runs, not when it is posted, so after the one-second delay the tips
     * match the latest text. It is posted on searchTipRl, so removeCallbacks on that same view is
     * what cancels a pending request.
     */
    private Runnable searchTipRunnable = new Runnable() {
        @Override
        public void run() {
            SearchFragment.this.getViewModel(SearchViewModel.class).searchTips(SearchFragment.this.searchEt.getText().toString());
        }
    };

    @Override
    protected int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.search_layout;
    }

    @Override
    protected void initView() {
        // Uses titleBar as the status bar spacer and switches the status bar to dark icons.
        ImmersionBar.with(this).statusBarView(this.titleBar).statusBarDarkFont(true).init();
        SearchViewModel searchViewModel = getViewModel(SearchViewModel.class);
        Bundle arguments = getArguments();
        // Only a true flag changes the view model. A missing bundle, a missing key or false leaves
        // its default area setting.
        if (arguments != null && arguments.getBoolean(VIP_KEY_ARG, false)) {
            searchViewModel.setVipArea(true);
        }
        setSearchBoxBackground();
        // Both loads answer through the tag and history LiveData observed below, not through
        // return values.
        searchViewModel.loadTags();
        searchViewModel.loadHistory();
        // These observers write to adapters that are created further down in this method, so those
        // assignments must happen before any value is delivered.
        searchViewModel.getTagLiveData().observe(this, new Observer<List<SearchTagData>>() {
            @Override
            public void onChanged(List<SearchTagData> list) {
                SearchFragment.this.hotTagAdapter.setItems(list);
            }
        });
        searchViewModel.getHistoryLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> list) {
                // A null list leaves the chips as they are. Otherwise all chips are rebuilt from
                // the end of the list backwards, so for [a, b, c] the row shows c, b, a, with the
                // last stored term first.
                if (list != null) {
                    if (list.isEmpty()) {
                        SearchFragment.this.searchHistoryGroup.setVisibility(View.GONE);
                        SearchFragment.this.clearHistoryIv.setVisibility(View.GONE);
                    } else {
                        SearchFragment.this.searchHistoryGroup.setVisibility(View.VISIBLE);
                        SearchFragment.this.clearHistoryIv.setVisibility(View.VISIBLE);
                    }
                    SearchFragment.this.searchHistoryFlex.removeAllViews();
                    for (int index = list.size() - 1; index >= 0; index--) {
                        SearchFragment.this.searchHistoryFlex.addView(SearchFragment.this.createHistoryView(index, list.get(index)));
                    }
                }
            }
        });
        searchViewModel.getBookLiveData().observe(this, new Observer<List<SearchBookData>>() {
            @Override
            public void onChanged(List<SearchBookData> list) {
                // Any delivery, even null, ends the wait dialog. It switches to the result panel
                // only while the search box holds text.
                SearchFragment.this.hideWaitDialog();
                if (!TextUtils.isEmpty(SearchFragment.this.searchEt.getText())) {
                    SearchFragment.this.setResultVisible(true);
                }
                // A non-null list replaces the result items. Null is taken as the end of paging
                // and stops further load-more requests until resetNoMoreData is called.
                if (list != null) {
                    SearchFragment.this.searchResultAdapter.setItems(list);
                } else {
                    SearchFragment.this.refreshGroup.finishLoadMoreWithNoMoreData();
                }
                // The no-data view follows the adapter's count after the update. An empty first
                // page shows it, and a later non-empty delivery hides it again.
                if (SearchFragment.this.searchResultAdapter != null) {
                    if (SearchFragment.this.searchResultAdapter.getItemCount() == 0) {
                        SearchFragment.this.noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        SearchFragment.this.noDataLayout.setVisibility(View.GONE);
                    }
                }
                SearchFragment.this.refreshGroup.finishLoadMore();
            }
        });
        searchViewModel.getTipLiveData().observe(this, new Observer<List<CharSequence>>() {
            @Override
            public void onChanged(List<CharSequence> list) {
                // A null tip list hides the tip panel; any non-null list, even an empty one, shows
                // it.
                if (list == null) {
                    SearchFragment.this.searchTipRl.setVisibility(View.GONE);
                } else {
                    SearchFragment.this.searchTipRl.setVisibility(View.VISIBLE);
                    SearchFragment.this.searchTipAdapter.setItems(list);
                }
            }
        });
        this.searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener returns true for every action, so other actions are consumed too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchFragment.this.search(v.getText().toString());
                }
                return true;
            }
        });
        this.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounces tip requests. Every edit cancels the pending request and, if text
                // remains, posts a new one for 1000 ms later, so typing abc quickly sends one
                // request for abc. Empty text instead hides the tips, returns to the default panel
                // and clears results. Clearing the box through setText reaches this branch too.
                if (SearchFragment.this.searchTipRl != null) {
                    SearchFragment.this.searchTipRl.removeCallbacks(SearchFragment.this.searchTipRunnable);
                    if (!TextUtils.isEmpty(s.toString())) {
                        SearchFragment.this.searchTipRl.postDelayed(SearchFragment.this.searchTipRunnable, 1000);
                        return;
                    }
                    SearchFragment.this.searchTipRl.setVisibility(View.GONE);
                    SearchFragment.this.setResultVisible(false);
                    SearchFragment.this.getViewModel(SearchViewModel.class).clearResults();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.searchResultAdapter = new SearchBookAdapter2();
        this.searchList.setAdapter(this.searchResultAdapter);
        this.searchList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each result view's tag carries its SearchBookData. The book id is passed to the detail
        // screen as a string and reported; views whose tag is something else are only tracked.
        this.searchResultAdapter.setOnClickListener2(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v.getTag() instanceof SearchBookData) {
                    long bookId = ((SearchBookData) v.getTag()).bookId;
                    BookDetail2Activity.start(SearchFragment.this.getActivity(), String.valueOf(bookId));
                    ReportUtils.report("click", String.valueOf(bookId), "70010000");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Pull-to-refresh is off and only load-more is used. With auto load-more on, reaching the
        // end of the list triggers loadNextPage.
        this.refreshGroup.setEnableAutoLoadMore(true).setEnableLoadMore(true);
        this.refreshGroup.setEnableRefresh(false);
        this.refreshGroup.resetNoMoreData();
        this.refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                SearchFragment.this.getViewModel(SearchViewModel.class).loadNextPage();
            }
        });
        this.searchTipAdapter = new TextItemAdapter(getActivity());
        this.searchTipList.setAdapter(this.searchTipAdapter);
        this.searchTipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // toString drops any styling the tip carries, so the query is plain text.
                String tip = SearchFragment.this.searchTipAdapter.getItems().get(position).toString();
                SearchFragment.this.searchEt.setText(tip);
                SearchFragment.this.searchEt.setSelection(tip.length());
                SearchFragment.this.search(tip);
                ReportUtils.report("click", tip, "70020002");
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            }
        });
        this.hotTagAdapter = new SearchTagAdapter(getActivity());
        this.hotSearchList.setAdapter(this.hotTagAdapter);
        this.hotSearchList.setExpanded(true);
        this.hotSearchList.setTouchable(true);
        this.hotSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click acts only when AppMetaUtils.matchesMask(10000, 1000) holds and the
                // position is inside the current items; otherwise it is only tracked.
                if (AppMetaUtils.matchesMask(10000, 1000) && SearchFragment.this.hotTagAdapter.getItems().size() > position) {
                    SearchTagData searchTagData = (SearchTagData) SearchFragment.this.hotTagAdapter.getItems().get(position);
                    SearchFragment.this.searchEt.setText(searchTagData.bookName);
                    SearchFragment.this.searchEt.setSelection(searchTagData.bookName.length());
                    SearchFragment.this.search(searchTagData.bookName);
                    ReportUtils.report("click", searchTagData.bookName, "70020000");
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            }
        });
        // Gives the hot list a white background with 7 dp rounded corners.
        ViewCompat.setBackground(this.hotSearchList, DrawableUtils.solidDrawableWithRadius(getActivity(), Color.parseColor("#ffffff"), DisplayUtils.dpToPx(7.0f)));
        // Posted so it runs after the work already queued on the main thread, removing any focus
        // the box took during setup. The null check covers the field being null by then.
        this.searchEt.post(new Runnable() {
            @Override
            public void run() {
                if (SearchFragment.this.searchEt != null) {
                    SearchFragment.this.searchEt.clearFocus();
                }
            }
        });
        bindClickListeners();
    }

    private void setSearchBoxBackground() {
        // Grey search box background with 5 dp corners, drawn in code.
        ViewUtils.setBackground(this.searchRl, DrawableUtils.solidDrawableWithRadius(getActivity(), Color.parseColor("#ededed"), DisplayUtils.dpToPx(5.0f)));
    }

    private void search(String keyword) {
        // A blank or whitespace-only keyword shows a toast and stops. Otherwise the trimmed form
        // is used for history, the header and the request, so "  tea " is searched as "tea".
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showShortText(getActivity().getString(R.string.search_empty));
            return;
        }
        String trim = keyword.trim();
        if (!TextUtils.isEmpty(trim)) {
            AppConfigStore.getInstance().addHistory(trim);
        }
        String tipFormat = getString(R.string.search_tip);
        showWaitDialog();
        this.searchResultAdapter.getItems();
        this.searchList.scrollToPosition(0);
        // The search_tip string is a format whose placeholder receives the term, and the formatted
        // result is parsed as HTML before it is displayed.
        this.searchWorkTv.setText(Html.fromHtml(String.format(tipFormat, trim)));
        this.searchTipRl.setVisibility(View.GONE);
        // Callers set the box text just before calling here, and that edit posted a tip request
        // through the text watcher. Removing the request keeps the tips from reopening over the
        // results.
        this.searchTipRl.removeCallbacks(this.searchTipRunnable);
        SearchViewModel searchViewModel = getViewModel(SearchViewModel.class);
        // History is reloaded so the new entry appears. Old results are cleared before the
        // request, so the new term's first page does not mix with the previous list.
        searchViewModel.loadHistory();
        searchViewModel.clearResults();
        // On failure this callback hides the dialog and shows the message. Success needs nothing
        // here, because results arrive through the book observer, which hides the dialog itself.
        searchViewModel.search(trim, new ActionCallback() {
            @Override
            public void onFailed(String message) {
                SearchFragment.this.hideWaitDialog();
                ToastUtils.showShortText(message);
            }

            @Override
            public void onSuccess() {
            }
        });
        // Re-enables load-more in case the previous term reached its last page.
        this.refreshGroup.resetNoMoreData();
        hideKeyboard();
    }

    /**
     * Any view attached to the window supplies the token; searchWorkTv is used only for that.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchWorkTv.getWindowToken(), 0);
    }

    private void setResultVisible(boolean visible) {
        // Does nothing if either panel view is null. Otherwise exactly one of the results panel
        // and the default panel is shown.
        if (this.searchResultLl != null && this.defaultLayout != null) {
            this.searchResultLl.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.defaultLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reuses the cached view for the index if there is one. The layout params and text are always
     * reset, so a reused view shows the new term.
     */
    private View createHistoryView(int index, String term) {
        TextView textView = this.historyViews.get(index);
        if (textView == null) {
            textView = new TextView(getActivity());
            textView.setTextColor(getResources().getColor(com.jr.changduxiaoshuo.R.color.search_history_item_text_color));
            textView.setBackgroundResource(com.jr.changduxiaoshuo.R.drawable.history_search_item_bg);
            textView.setTextSize(13.0f);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setOnClickListener(this.historyClickListener);
        }
        // Layout params are built fresh on each call: 9 dp bottom margin, 10 dp right margin, and
        // a minimum size of 54 by 29 dp.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(9.0f);
        layoutParams.rightMargin = DisplayUtils.dpToPx(10.0f);
        layoutParams.setMinWidth(DisplayUtils.dpToPx(54.0f));
        layoutParams.setMinHeight(DisplayUtils.dpToPx(29.0f));
        textView.setLayoutParams(layoutParams);
        textView.setText(term);
        return textView;
    }

    @Override
    public boolean isRefreshable() {
        // Returns true only while the default panel is showing. Otherwise it returns to that panel
        // and reports false: it clears the input when removeTv is bound, or just switches panels
        // when it is not.
        if (this.defaultLayout == null || this.defaultLayout.getVisibility() != View.VISIBLE) {
            if (this.removeTv != null) {
                clearSearchInput();
            } else {
                setResultVisible(false);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isResumeRefreshEnabled() {
        return false;
    }

    private void bindClickListeners() {
        // The fragment itself listens to these five views, and onClick tells them apart by id.
        this.removeTv.setOnClickListener(this);
        this.clearHistoryIv.setOnClickListener(this);
        this.searchEt.setOnClickListener(this);
        this.searchRl.setOnClickListener(this);
        this.backView.setOnClickListener(this);
    }

    @Override
    public void onDataRefresh() {
        // Empties the box and returns to the default panel with results cleared.
        clearSearchInput();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing stored history and then reloading hands the history observer an empty list,
            // which hides the group and the clear button.
            case com.jr.changduxiaoshuo.R.id.clear_history_iv:
                AppConfigStore.getInstance().clearHistory();
                getViewModel(SearchViewModel.class).loadHistory();
                break;
            case R.id.common_back:
                // Hides the keyboard, then finishes the whole hosting activity, not just this
                // fragment.
                KeyboardUtils.hideKeyboard(this.searchEt);
                getActivity().finish();
                break;
            case com.jr.changduxiaoshuo.R.id.remove_tv:
                clearSearchInput();
                break;
            case com.jr.changduxiaoshuo.R.id.search_et:
            case com.jr.changduxiaoshuo.R.id.search_rl:
                // A tap on the box or its frame focuses the field and asks for the soft keyboard
                // explicitly.
                this.searchEt.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchEt, 0);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void clearSearchInput() {
        // setText with an empty string also runs the text watcher's empty-text branch, which
        // repeats the hiding and clearing done here.
        this.searchTipRl.setVisibility(View.GONE);
        this.searchEt.setText("");
        setResultVisible(false);
        getViewModel(SearchViewModel.class).clearResults();
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
