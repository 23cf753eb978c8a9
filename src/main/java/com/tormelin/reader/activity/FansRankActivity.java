/*
 * Shows a book's fan ranking as a paged list, plus a header card with the current user's own rank,
 * avatar, level and points. The book id comes from the launching intent and goes into
 * FansRankViewModel. initViews then starts a load, builds the adapter and registers observers on
 * three LiveData streams. The list and has-more streams drive the SmartRefreshLayout load-more
 * state, and the current-user stream fills the header. The nav-bar right button opens the view
 * model's about URL in SimpleBrowserActivity. The reward button runs the view model's reward
 * action and reloads everything when that action calls back.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.beandata.fans.CurrentUserFans;
import com.tormelin.beandata.fans.FansRankAdapterData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.FansRankAdapter;
import com.tormelin.reader.viewmodel.FansRankViewModel;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class FansRankActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.fans_list)
    RecyclerView fansList;
    @BindView(R.id.refresh_group)
    SmartRefreshLayout refreshGroup;

    @BindView(R.id.my_rank)
    TextView myRank;
    @BindView(R.id.my_header)
    RoundedImageView myHeader;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.jifen)
    TextView jifen;
    @BindView(R.id.do_reward)
    TextView doReward;
    @BindView(R.id.my_level)
    ImageView myLevel;
    @BindView(R.id.level_tip)
    TextView levelTip;
    /**
     * Set in initViews. The reward click handler checks it for null because a click could in
     * principle arrive before initViews has run.
     */
    FansRankViewModel viewModel;

    /**
     * Created in initViews before observeData registers the list observer, so bindFans always has
     * an adapter to fill.
     */
    FansRankAdapter adapter;

    @Override
    public void initViews() {
        showLoadingIfNeeded();

        navigationBar.setRightText(ResourceUtils.getString(com.fenberen.pay.base.R.string.title_explain));
        navigationBar.setUpRightViewTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When matchesMask rejects the clicked view's id, the click is only reported to
                // the analytics helper and the about page is not opened.
                if (!AppMetaUtils.matchesMask(v.getId(), 1500)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String url = viewModel.aboutUrl;
                // If the view model has no about URL yet, for example before the first load
                // returns, the click only records analytics.
                if (!TextUtils.isEmpty(url)) {
                    UrlBuilder urlBuilder = new UrlBuilder();
                    String finalUrl = urlBuilder.appendParams(FansRankActivity.this, url);
                    SimpleBrowserActivity.start(FansRankActivity.this, finalUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewModel = getViewModel(FansRankViewModel.class);
        // The book id is handed over before reload() further down starts any request. It is null
        // when the activity was started without a "bookId" extra.
        viewModel.setBookId(getBookId());
        myHeader.setOval(true);
        // Pull-to-refresh is off and only load-more at the bottom is used. Each load-more asks the
        // view model for the next page with loadFans(true).
        refreshGroup.setEnableRefresh(false);
        refreshGroup.setEnableAutoLoadMore(true);
        refreshGroup.setEnableOverScrollBounce(false);
        refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                viewModel.loadFans(true);
            }
        });
        // Gives the reward button a white background with 12dp rounded corners.
        GradientDrawable drawable = DrawableUtils.solidDrawableWithRadius(this, Color.parseColor("#ffffff"), DisplayUtils.dpToPx(12f));
        ViewUtils.setBackgroundDrawable(doReward, drawable);

        // 加载粉丝数据
        viewModel.reload();

        // 初始化 RecycleView
        adapter = new FansRankAdapter();
        // The list observer is registered after reload() has been called. LiveData still hands a
        // newly active observer the latest value, so a result that arrives early is not lost.
        fansList.setAdapter(adapter);
        fansList.setLayoutManager(new LinearLayoutManager(this));

        observeData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_fans_rank_layout;
    }

    private void observeData() {
        // 粉丝排名
        viewModel.getFansRankLiveData().observe(this, new Observer<List<FansRankAdapterData>>() {

            @Override
            public void onChanged(List<FansRankAdapterData> list) {
                bindFans(list);
            }

            public void bindFans(List<FansRankAdapterData> list) {
                // Both this observer and the current-user observer dismiss the loading indicator,
                // so whichever result arrives first hides it.
                dismissLoading();

                // Ends any load-more animation in progress before the new list is set. The whole
                // list returned by the view model replaces the adapter's items.
                refreshGroup.finishLoadMore();

                adapter.setItems(list);
            }

        });

        viewModel.getHasMoreLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                bindLoadState(aBoolean);
            }

            // Load-more stays enabled only while the view model reports more pages.
            public void bindLoadState(Boolean hasMore) {
                refreshGroup.finishLoadMore();

                // A null value counts as "no more pages", because only Boolean.TRUE passes equals.
                // Load-more is then disabled until a later true value arrives.
                refreshGroup.setEnableLoadMore(Boolean.TRUE.equals(hasMore));
            }
        });

        // 我的排名
        viewModel.getCurrentUserFansLiveData().observe(this, new Observer<CurrentUserFans>() {
            @Override
            public void onChanged(CurrentUserFans currentUserFans) {
                bindCurrentUser(currentUserFans);
            }

            private void bindCurrentUser(CurrentUserFans currentUserFans) {
                dismissLoading();

                // With a null user the header keeps its previous contents, but the loading
                // indicator has already been dismissed.
                if (currentUserFans != null) {
                    ImageLoaderHolder.getImageLoader().pullForImageView(currentUserFans.headImg, myHeader);
                    ImageLoaderHolder.getImageLoader().pullForImageView(currentUserFans.fansLevelImg, myLevel);
                    nickName.setText(currentUserFans.nick);
                    jifen.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.fans_list_value,
                            currentUserFans.fansValue));
                    levelTip.setText(currentUserFans.nextLevelInfo);
                    String rank = "100+";
                    // Only ranks from 1 to 100 are shown as numbers. A rank of 37 shows "37",
                    // while 0, a negative value or 150 all show "100+".
                    if (currentUserFans.rank <= 100 && currentUserFans.rank >= 1) {
                        rank = String.valueOf(currentUserFans.rank);
                    }
                    myRank.setText(rank);

                }
            }
        });
    }

    private String getBookId() {
        return getIntent().getStringExtra("bookId");
    }

    /**
     * The one place in this class that supplies the "bookId" extra that getBookId reads back.
     */
    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, FansRankActivity.class);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    @OnClick(R.id.do_reward)
    public void onClick() {
        if (viewModel != null) {
            // The handler's callback reloads both the fan list and the user's own rank, so a
            // reward shows up right away. It checks viewModel for null again because the callback
            // runs later.
            handleNdActionWithCallback(viewModel.rewardAction, new NdActionHandler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (viewModel != null) {
                        viewModel.reload();
                    }
                }
            });
        }
    }

}
