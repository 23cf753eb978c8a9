/*
 * Shows a book's chapter-reward screen: the cover, boost counts, a detail line, the top three fans
 * and the user's rank, a scrolling barrage of rewards, and a grid of reward options the user can
 * send. initViews sets up the views, asks RewardViewModel for reward info for the book id in the
 * intent, and registers two LiveData observers; each emission redraws its part of the screen. All
 * button clicks go through onClick. Sending the selected reward refreshes account info and, 1200
 * ms later, reloads reward info, which flows back through the same observer.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.chapterreward.RewardChapterAdapter;
import com.tormelin.reader.chapterreward.RewardDisplayItem;
import com.tormelin.reader.chapterreward.RewardViewHolder;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.RewardViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;
import com.orient.tea.barragephoto.adapter.BarrageAdapter;
import com.orient.tea.barragephoto.model.DataSource;
import com.orient.tea.barragephoto.ui.BarrageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class RewardChapterActivity extends BaseViewModelActivity {

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.barrage)
    BarrageView barrageView;

    @BindView(R.id.dm_switch)
    ImageView dmSwitch;

    @BindView(R.id.book_cover)
    ImageView bookCover;

    @BindView(R.id.today_add_num_group)
    RelativeLayout todayAddNumGroup;

    @BindView(R.id.today_total_num_group)
    RelativeLayout todayTotalNumGroup;

    @BindView(R.id.reward_list)
    ExpandableHeightGridView rewardList;

    @BindView(R.id.banlance)
    TextView banlance;

    @BindView(R.id.do_reward)
    TextView doReward;

    @BindView(R.id.add_chapter_num)
    TextView addChapterNum;

    @BindView(R.id.total_add_num)
    TextView totalAddNum;

    @BindView(R.id.dashang_datails_info)
    TextView dashangDatailsInfo;

    @BindView(R.id.rule_content)
    TextView ruleContent;

    @BindView(R.id.rule_group)
    LinearLayout ruleGroup;

    @BindView(R.id.rule_root)
    RelativeLayout ruleRoot;

    /**
     * This view is bound from the pay base module's R rather than this app's R. initViews also
     * puts the rank panel on its right side.
     */
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;


    /**
     * ButterKnife.bind fills this holder in initViews. Its views then live in the navigation bar's
     * right panel, not in the activity layout.
     */
    RightTopHolder rightTopHolder;


    /**
     * Set first thing in initViews. The click handlers and the delayed reload read it, so they
     * depend on initViews having run.
     */
    RewardViewModel rewardViewModel;

    /**
     * Created in setupRewardList, which initViews calls before observeViewModels, so the
     * reward-items observer finds it set.
     */
    RewardChapterAdapter rewardAdapter;

    /**
     * Created in initViews before the observers are registered. The reward-info observer either
     * loads the fetched rewards into it or adds a single item.
     */
    BarrageAdapter barrageAdapter;

    /**
     * Holds the three top-fan avatars and the user's rank label from the navigation bar panel. The
     * fields are public so RightTopHolder_ViewBinding can assign them.
     */
    public class RightTopHolder {

        @BindView(R.id.rank_1)
        public UserHeadView rank1;

        @BindView(R.id.rank_2)
        public UserHeadView rank2;

        @BindView(R.id.rank_3)
        public UserHeadView rank3;

        @BindView(R.id.my_rank)
        public TextView myRank;

    }


    @Override
    protected void onPreCreate() {
        // Requests portrait on every API level except 26 (Android O), where no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void initViews() {
        rewardViewModel = this.getViewModel(RewardViewModel.class);
        // Results that arrive before the observers are registered are not lost, because LiveData
        // hands its latest value to a new observer once it is active.
        rewardViewModel.loadRewardInfo(getBookId());

        navigationBar.applyBarOpaque(0.0F, true);

        rightTopHolder = new RightTopHolder();

        // The panel is inflated with a null parent, so it gets no layout params from a container
        // until setUpRightPanel adds it.
        View diyView = LayoutInflater.from(this).inflate(R.layout.act_reward_chapter_right, null);

        navigationBar.setUpRightPanel(diyView);

        // This bind must run before the myRank listener below, because the holder's fields stay
        // null until it assigns them.
        ButterKnife.bind(rightTopHolder, diyView);

        ImmersionBar.with(this).titleBar(titleBar).init();

        // Passes the latest reward info's actionUrl to handleNdAction. A tap before the first load
        // does nothing except the tracking call.
        rightTopHolder.myRank.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                Response_40010 chapterRewardInfo = (Response_40010) rewardViewModel.getRewardInfo().getValue();
                if(chapterRewardInfo != null) {
                    handleNdAction(chapterRewardInfo.actionUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // 弹幕
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        final int y = DisplayUtils.dpToPx(370);
        final int barrageRowTotal = 6;
        // Splits the screen height left below a fixed 370dp area into six barrage rows, then
        // subtracts 30dp from each, using integer division. For example, at 3x density a 2400px
        // screen gives (2400 - 1110) / 6 - 90 = 215 - 90 = 125px per row.
        int barrageRowHeight = (screenHeight - y) / barrageRowTotal - DisplayUtils.dpToPx(30);
        // Row height comes from the value computed above, and clicks on barrage items are turned
        // off. The other option values are passed as they stand.
        BarrageView.Options options = new BarrageView.Options()
                .setGravity(7)
                .setInterval(130L)
                .setSpeed(220, 70)
                .setModel(1)
                .setRepeat(Color.WHITE)
                .setBarrageHeight(barrageRowHeight)
                .setClick(false);

        barrageView.setOptions(options);

        // Every barrage item inflates the same layout and is wrapped in a RewardViewHolder, which
        // does the per-item binding.
        barrageAdapter = new BarrageAdapter(null, this) {
            @Override
            protected BarrageAdapter.BarrageViewHolder onCreateViewHolder(View itemView, int type) {
                return new RewardViewHolder(itemView);
            }
            @Override
            public int getItemLayout(DataSource data) {
                return R.layout.chapter_reward_danmu_item_layout;
            }
        };

        barrageView.setAdapter(barrageAdapter);

        // Gives the rules panel a white fill with 12dp rounded corners.
        GradientDrawable ruleDrawable = DrawableUtils.solidDrawableWithRadius(this,
                Color.parseColor("#ffffff"),
                DisplayUtils.dpToPx(12));

        ViewUtils.setBackground(ruleGroup, ruleDrawable);


        // 奖品列表
        setupRewardList();
        // 订阅数据变化
        observeViewModels();

        // Both observers call dismissLoading(), so whichever result arrives first ends the loading
        // state.
        showLoadingIfNeeded();
    }



    /**
     * Both observers use this activity as lifecycle owner, so updates stop once it is destroyed.
     * Reward items feed the grid adapter; reward info redraws everything else.
     */
    private void observeViewModels() {

        // 监听奖品列表变化
        this.getViewModel(RewardViewModel.class).getRewardItems().observe(this, new Observer<List<Response_40010.RewardItem>>() {
            @Override
            public void onChanged(List<Response_40010.RewardItem> rewardItems) {
                onRewardsLoaded(rewardItems);
            }

            // A null list leaves the grid as it is, for example still showing the placeholders
            // from setupRewardList. A real list replaces the items, and selectPosition(0) runs
            // after setItems so it indexes the new list.
            public void onRewardsLoaded(List<Response_40010.RewardItem> items) {
                dismissLoading();
                if(items != null) {
                    rewardAdapter.setItems(items);
                    rewardAdapter.selectPosition(0);
                }

            }

        });


        // 监听打赏详情变化
        this.getViewModel(RewardViewModel.class).getRewardInfo().observe(this, new Observer<Response_40010>() {
            @Override
            public void onChanged(Response_40010 chapterRewardInfo) {
                onBookRewardLoaded(chapterRewardInfo);
            }

            // Redraws the page from one reward-info response. It runs on the first load and again
            // after each successful send.
            public void onBookRewardLoaded(Response_40010 chapterRewardInfo) {
                dismissLoading();
                // A non-empty bookUserRewards list becomes the barrage. Only when that list is
                // null or empty is a single item built from anInfo added. With neither, the
                // barrage is left unchanged.
                if (chapterRewardInfo.bookUserRewards != null && chapterRewardInfo.bookUserRewards.size() > 0) {
                    List<RewardDisplayItem> items = new ArrayList<>();
                    for (TodayBookUserReward reward : chapterRewardInfo.bookUserRewards) {
                        RewardDisplayItem item = new RewardDisplayItem();
                        item.reward = reward;
                        items.add(item);
                    }

                    try {
                        // destroy() is called on the adapter before the fresh list goes in. An
                        // exception from it is printed and does not stop the add.
                        barrageAdapter.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    barrageAdapter.addList(items);
                } else if (chapterRewardInfo.anInfo != null ) {
                    // The anInfo item copies the avatar and nick into a new reward and carries
                    // message as its text.
                    RewardDisplayItem item = new RewardDisplayItem();
                    item.reward = new TodayBookUserReward();
                    item.reward.headImg = chapterRewardInfo.anInfo.anHeadImg;
                    item.reward.nick = chapterRewardInfo.anInfo.anNick;
                    item.text = chapterRewardInfo.anInfo.message;
                    barrageAdapter.add(item);
                }

                ImageLoaderHolder.getImageLoader().pullForImageView(chapterRewardInfo.bookCover, R.drawable.default_book_cover, bookCover);

                addChapterNum.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.dashang_add_chapter, chapterRewardInfo.addMoreCount));
                totalAddNum.setText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.dashang_add_chapter, chapterRewardInfo.addMoreLimit));

                // Ranks outside 1..100 show as "100+": 0 or 150 give "100+", while 7 gives "7".
                // The rank label comes before the value and " >" after it.
                rightTopHolder.myRank.setText(ResourceUtils.getString(com.fenberen.pay.base.R.string.dashang_add_rank) + ( chapterRewardInfo.currentUserRank > 100 || chapterRewardInfo.currentUserRank <= 0 ? "100+" : chapterRewardInfo.currentUserRank) + " >");

                String info;

                // Once today's boost count reaches its limit (e.g. 3 of 3), the upper-limit text
                // shows only rewardAmount. Below the limit, the text also carries addRewardAmount.
                if (chapterRewardInfo.addMoreCount >= chapterRewardInfo.addMoreLimit) {
                    info = ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.dashang_upper_info, chapterRewardInfo.rewardAmount);
                } else {
                    info = ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.dashang_datails_info, chapterRewardInfo.rewardAmount, chapterRewardInfo.addRewardAmount);
                }

                // The text is passed through colorNumbers with the same color that is used for the
                // balance line.
                dashangDatailsInfo.setText(SpanTextUtils.colorNumbers(RewardChapterActivity.this, info, Color.parseColor("#ff5959")));

                // With a null topFansRank, the three avatars keep their previous visibility and
                // images. Otherwise slot x shows fan x; for example, two fans fill rank1 and rank2
                // and set rank3 to GONE.
                if (chapterRewardInfo.topFansRank != null) {

                    UserHeadView[] rankHeads = { rightTopHolder.rank1, rightTopHolder.rank2, rightTopHolder.rank3 };

                    for (int x = 0 ; x < rankHeads.length; x++) {

                        boolean show = x < chapterRewardInfo.topFansRank.size();

                        rankHeads[x].setVisibility(show ? View.VISIBLE : View.GONE);

                        if(show) {
                            rankHeads[x].setHeadUrl(chapterRewardInfo.topFansRank.get(x).headImg);
                            rankHeads[x].setBadgeUrl(false, chapterRewardInfo.topFansRank.get(x).headFrameImg);
                        }
                    }
                }

                if(chapterRewardInfo.addMoreDetail != null) {
                    // Joins the rule strings with a blank line between them and none after the
                    // last, so rules a, b, c become "a\n\nb\n\nc". An empty list sets empty text;
                    // a null list keeps the old text.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int x = 0; x < chapterRewardInfo.addMoreDetail.size(); x ++) {
                        stringBuilder.append(chapterRewardInfo.addMoreDetail.get(x).ruleStr);
                        if (x < chapterRewardInfo.addMoreDetail.size() - 1) {
                            stringBuilder.append("\n");
                            stringBuilder.append("\n");
                        }
                    }
                    ruleContent.setText(stringBuilder.toString());
                }

                // Builds the remaining-money label, ": ", the coin count and the money unit
                // string, e.g. with coin 120 the number sits between the two resource strings.
                String balance = ResourceUtils.getString(com.fenberen.pay.base.R.string.remain_money) + ": " + chapterRewardInfo.coin + ResourceUtils.getString(com.fenberen.pay.base.R.string.money);

                banlance.setText(SpanTextUtils.colorNumbers(RewardChapterActivity.this, balance, Color.parseColor("#ff5959")));

            }
        });
    }


    /**
     * Sets up the three-column reward grid and its click handling before any data arrives.
     */
    private void setupRewardList() {
        // 初始化奖品列表
        rewardAdapter = new RewardChapterAdapter(this, true, true);

        rewardAdapter.setOnItemClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        // Each cell carries its RewardItem as a tag under style_click_wrap_data. A
                        // click on a view without such a tag changes nothing but is still tracked.
                        Object toRewardItem = view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                        if (toRewardItem instanceof Response_40010.RewardItem) {
                            // The tapped item goes to selectOnly. do_reward later sends the first
                            // entry of getSelectedItems.
                            rewardAdapter.selectOnly((Response_40010.RewardItem) toRewardItem);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                }
        );

        rewardList.setAdapter(rewardAdapter);

        rewardList.setNumColumns(3);

        // When AppConfig.configLoaded is set, six blank RewardItems fill two rows of three until
        // onRewardsLoaded replaces them. Otherwise the grid stays empty until then.
        if (AppConfig.configLoaded) {
            ArrayList<Response_40010.RewardItem> items = new ArrayList<>();

            for (int x = 0; x < 6; x++) {
                items.add(new Response_40010.RewardItem());
            }

            // 显示占位
            rewardAdapter.setItems(items);
        }

    }

    private String getBookId() {
        // Reads the extra that start() writes, so the key must match there. Without the extra, the
        // result is null.
        return getIntent().getStringExtra("bookId");
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_reward_chapter_layout;
    }

    /**
     * Puts bookId under the same key that getBookId reads.
     */
    public static void start(Activity cxt, String bookId) {
        Intent intent = new Intent(cxt, RewardChapterActivity.class);
        intent.putExtra("bookId", bookId);
        cxt.startActivity(intent);
    }

    /**
     * Receives clicks from the five views that RewardChapterActivity_ViewBinding wires up. Every
     * branch falls through to the tracking call at the end.
     */
    @SensorsDataInstrumented
    @OnClick(value = { R.id.dm_switch, R.id.do_reward, R.id.my_rank, R.id.close_rule, R.id.add_rules })
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.dm_switch: {
                // Flips the switch's selected state and toggles the barrage between VISIBLE and
                // INVISIBLE. INVISIBLE keeps the barrage's space in the layout.
                dmSwitch.setSelected(!dmSwitch.isSelected());
                boolean visibility = barrageView.getVisibility() == View.VISIBLE;
                barrageView.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                break;
            }
            case R.id.do_reward: {
                // With nothing selected the tap does nothing. Otherwise the reward value of the
                // first selected item is sent for this book.
                if (rewardAdapter.getSelectedItems().size() > 0) {
                    rewardViewModel.sendReward(getBookId(), ((Response_40010.RewardItem) rewardAdapter.getSelectedItems().get(0)).reward, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Refreshes the account, then waits 1200 ms before reloading reward
                            // info for the same book. The reload lands in the reward-info observer
                            // and redraws the page.
                            getViewModel(AccountViewModel.class).loadUserInfo();

                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rewardViewModel.loadRewardInfo(getBookId());
                                }
                            }, 1200L);
                        }
                        @Override
                        public void onFailed(String error) {

                            // An error containing a comma is split at every comma; the first field
                            // is dropped and the rest is rejoined with commas, so "10001,a,b"
                            // gives "a,b". An error without a comma is toasted whole.
                            if (error.contains(",")) {
                                String[] errors = error.split(",");

                                StringBuilder errorBuilder = new StringBuilder();

                                for (int x = 1 ; x < errors.length; x++) {
                                    errorBuilder.append(errors[x]);
                                    if (x != errors.length - 1) {
                                        errorBuilder.append(",");
                                    }
                                }

                                // Only this first field opens the two-button dialog, whose second
                                // button starts RechargeActivity. Any other first field toasts the
                                // whole error string, first field included.
                                if ("10001".equalsIgnoreCase(errors[0])){
                                    TwoButtonDialog dialog = new TwoButtonDialog(
                                            getContext(),
                                            errorBuilder.toString(),
                                            ResourceUtils.getString(com.fenberen.pay.base.R.string.cancel),
                                            ResourceUtils.getString(com.fenberen.pay.base.R.string.comfirm),
                                            true);

                                    dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
                                        @Override
                                        public void onButton2Click(boolean flag) {
                                            RechargeActivity.start(getContext());
                                        }

                                        @Override
                                        public void onButton1Click() {
                                        }
                                    });
                                    // 隐藏提示
                                    dialog.show();
                                    // hideTip runs after show(), on the dialog that is already on
                                    // screen.
                                    dialog.hideTip();

                                } else {
                                    ToastUtils.showShortText(error);
                                }
                            } else {
                                ToastUtils.showShortText(error);
                            }

                        }
                    });
                }
                break;
            }

            // my_rank gets no action here beyond the tracking call below.
            case R.id.my_rank: {
                break;
            }

            case R.id.add_rules: {
                // add_rules shows the rules overlay and close_rule hides it again.
                ruleRoot.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.close_rule: {
                ruleRoot.setVisibility(View.GONE);
                break;
            }

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDestroy() {
        // barrageView can be null here once the bindings have been cleared. destroy() runs before
        // super.onDestroy().
        if (barrageView != null) {
            barrageView.destroy();
        }
        super.onDestroy();
    }

}
