/*
 * Shows the store home page as a vertical list of cards from IndexViewModel, with a card layout
 * for each type index in layoutIds. Loading and pull-to-refresh both call loadIndex, and the card
 * LiveData replaces the whole list. A guess-like tap reloads a single card, and its LiveData
 * replaces only the item at the view model's card index. Book taps open the book detail screen,
 * and "more" taps are routed through openLink.
 */
package com.tormelin.reader.fragment;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.adapter.HomeCardAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.view.decoration.DividerItemDecoration;
import com.tormelin.reader.viewmodel.IndexViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class StoreIndexFragment extends BaseFragment {

    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;
    @BindView(R.id.store_index_list)
    RecyclerView storeIndexList;
    /**
     * Created with no items. It is filled only by the local-cards observer.
     */
    private HomeCardAdapter indexAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.store_index_layout;
    }

    @Override
    protected void initView() {
        refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                StoreIndexFragment.this.getViewModel(IndexViewModel.class).loadIndex();
            }
        });
        refreshGroup.setEnableLoadMore(false);

        // layoutIds is declared further down, but field initializers run at construction, before
        // initView, so it is already set here.
        indexAdapter = new HomeCardAdapter(null, layoutIds);
        indexAdapter.setListener(new HomeCardAdapter.CardClickListener() {
            @Override
            public void onBookClick(BookData bookData) {
                BookDetail2Activity.start(getActivity(), String.valueOf(bookData.BookId));
            }

            @Override
            public void onMoreClick(BookData bookGroupData) {
                // The group's Url is handed to openLink. An empty Url does nothing.
                openLink(bookGroupData.Url, bookGroupData.Title);
            }

            @Override
            public void onGuessLikeClick() {
                // The new card arrives through the guess-like LiveData observed below, not through
                // a return value.
                getViewModel(IndexViewModel.class).loadGuessLike();
            }
        });
        storeIndexList.setNestedScrollingEnabled(true);
        storeIndexList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        storeIndexList.setAdapter(indexAdapter);
        storeIndexList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A vertical divider 6dp high, in the uniform gray colour.
        storeIndexList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, DisplayUtils.dpToPx(6f), getResources().getColor(R.color.uniform_gray_color)));
        IndexViewModel viewModel = getViewModel(IndexViewModel.class);
        if (storeIndexList != null) {
            storeIndexList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Image requests resume only while the list is dragged or settling, not when
                    // it comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        ImageLoadHelper.resumeRequests();
                    }
                }
            });
        }
        viewModel.loadIndex();
        viewModel.getLocalCardsLiveData().observe(this, new Observer<List<LocalCardData>>() {
            @Override
            public void onChanged(List<LocalCardData> localCardDatas) {
                bindCards(localCardDatas);
            }

            private void bindCards(List<LocalCardData> localCardDatas) {
                // Ends the pull-to-refresh animation and replaces every card in one step.
                refreshGroup.finishRefresh();
                indexAdapter.setItems(localCardDatas);
            }
        });
        viewModel.getGuessLikeLiveData().observe(this, new Observer<LocalCardData>() {
            @Override
            public void onChanged(LocalCardData localCardData) {
                bindGuessLike(localCardData);
            }

            private void bindGuessLike(LocalCardData localCardData) {
                // A value of -1 or below means no card position is known, so the new card is
                // dropped. Otherwise only that one position is replaced.
                int cardIndex = viewModel.getCardIndex();
                if (cardIndex > -1) {
                    indexAdapter.setItem(cardIndex, localCardData);
                }
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /**
     * Order matters: the trailing numbers mark each layout's index, and reordering would change
     * which layout a card type gets.
     */
    private int[] layoutIds = new int[]{
            R.layout.store_index_banner,                 //0
            R.layout.store_index_type_1_layout,          //1
            R.layout.store_index_type_2_layout,          //2
            R.layout.store_index_type_with_anim_layout,  //3
            R.layout.store_index_type_4_layout,          //4
            R.layout.store_index_type_5_layout,          //5
            R.layout.store_index_type_6_layout,          //6

    };

    /**
     * Resolves a card link in a fixed order. An empty link returns at once. Next, the hosting
     * BaseActivity may handle it, and when handleNdAction returns true nothing else happens. Links
     * starting with "http" (https included) open in the in-app browser. Any other link is read as
     * a query string.
     */
    private void openLink(final String goToString, final String title) {
        if (TextUtils.isEmpty(goToString)) {
            return;
        }

        boolean ndAndActive = true;
        if (getActivity() instanceof BaseActivity) {
            ndAndActive = !((BaseActivity) getActivity()).handleNdAction(goToString);
        }
        if (ndAndActive) {

            try {
                if (goToString.startsWith("http")) {
                    SimpleBrowserActivity.start(getActivity(), goToString);
                } else {
                    try {
                        // A fixed URL prefix turns the link into a parsable query. For example,
                        // "actionid=9002&bookid=123" opens the book detail screen for book 123.
                        // With no actionid, the null comparison throws, and the throwable is
                        // caught and printed below.
                        Uri uri = Uri.parse("https://www.baidu.com?" + goToString);
                        String actionId = uri.getQueryParameter("actionid");
                        if (actionId.equalsIgnoreCase("9004")) {
                            // A missing title falls back to the book store string.
                            BookListActivity.startWithSource(getActivity(), TextUtils.isEmpty(title) ? getActivity().getString(R.string.book_store) : title,
                                    uri.getQueryParameter("id"), uri.getQueryParameter("type"),"3001000");
                        }
                        if (actionId.equalsIgnoreCase("9002")) {
                            // 打开书籍
                            BookDetail2Activity.start(getActivity(), uri.getQueryParameter("bookid"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
