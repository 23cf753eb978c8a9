/*
 * Runs the membership card screen: a vertical ViewPager2 of one or two cards, with a reward task,
 * an icon grid, category banners and a book grid below it, all filled from VipViewModel's vip info
 * response. initViews wires the adapters and listeners and then loads vip info. bindResponse
 * builds the card list and fills every section, and swiping to another card rebinds the task, icon
 * grid and bottom button for that card's viewType. The bottom button, or a card tap that passes
 * AppMetaUtils.matchesMask, loads action info, whose observer opens
 * ChangXiangVipChargePopupWindow. A successful payment closes the popup and reloads vip info one
 * second later.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.vip.ChangxiangCard;
import com.tormelin.beandata.vip.IconTextItem;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.beandata.vip.Response_33001;
import com.tormelin.beandata.vip.UserInfo1;
import com.tormelin.beandata.vip.VipBookData;
import com.tormelin.beandata.vip.VipCate;
import com.tormelin.beandata.vip.VipRewardTask;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.NestedScrollListenerView;
import com.tormelin.reader.adapter.CardPageAdapter2;
import com.tormelin.reader.adapter.ChangxiangVipAdapter;
import com.tormelin.reader.adapter.IconGridAdapter;
import com.tormelin.reader.adapter.VipBannerAdapter;
import com.tormelin.reader.adapter.VipBookAdapter;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.VipViewModel;
import com.tormelin.reader.pop.ChangXiangVipChargePopupWindow;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 畅享卡
 */
public class ChangXiangActivity extends BaseViewModelActivity implements View.OnClickListener {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    IconGridAdapter iconAdapter;
    VipBannerAdapter bannerAdapter;

    @BindView(R.id.panel_icons)
    ExpandableHeightGridView panelIcons;

    @BindView(R.id.panel_task)
    LinearLayout panelTask;

    @BindView(R.id.task_title)
    TextView taskTitle;
    @BindView(R.id.task_subTitle)
    TextView taskSubTitle;

    @BindView(R.id.panel_vip_card)
    ExpandableHeightGridView panelVipCard;

    @BindView(R.id.vipTitle)
    TextView vipTitle;
    @BindView(R.id.vipMore)
    TextView vipMore;

    @BindView(R.id.banner_line)
    View bannerLine;
    @BindView(R.id.banner)
    RoundedImageView banner;

    VipBookAdapter vipBookAdapter;
    @BindView(R.id.book_title)
    TextView bookTitle;

    @BindView(R.id.book_vip_card)
    ExpandableHeightGridView bookVipCard;

    @BindView(R.id.book_more)
    TextView bookMore;

    @BindView(R.id.cards)
    ViewPager2 cards;

    @BindView(R.id.bottom_open)
    TextView bottomOpen;

    ChangxiangVipAdapter vipCardAdapter;
    CardPageAdapter2 cardAdapter;

    /**
     * Holds the latest popup, so showChargePopup can skip building another while it is showing and
     * the pay callback can dismiss it.
     */
    ChangXiangVipChargePopupWindow chargePopup;

    @BindView(R.id.scroll_view)
    NestedScrollListenerView scrollView;

    // 固定数量的卡片槽位
    private final int cardSlots = 3;

    // 在 initViews 中按屏幕高度计算
    private int scrollThreshold = 0;
    /**
     * The scroll span past scrollThreshold over which bottomOpen's alpha rises; alpha reaches 1 at
     * 70 dp beyond the threshold.
     */
    private int fadeDistance = DisplayUtils.dpToPx(70); // 提前计算渐变距离

    /**
     * Format for the pay action built in showChargePopup; in order it takes an int price, a string
     * shop item code, a string item id and an int pay type.
     */
    private String checkinUrlFormat =
            "ndaction:tocheckincard(money=%d&shopItemId=%s&itemId=%s&payType=%d)";

    @Override
    public void initViews() {
        // 使用系统资源获取屏幕信息
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // One quarter of the screen height; for example, 2400 px gives 600 px, so the bottom
        // button starts fading in after 600 px of scroll.
        scrollThreshold = screenHeight / 4;

        panelTask.setOnClickListener(this);
        vipMore.setOnClickListener(this);
        banner.setOnClickListener(this);
        bookMore.setOnClickListener(this);
        bottomOpen.setOnClickListener(this);

        iconAdapter = new IconGridAdapter(this);
        panelIcons.setAdapter(iconAdapter);
        panelIcons.setExpanded(true);

        bannerAdapter = new VipBannerAdapter(this);
        panelVipCard.setNumColumns(2);
        panelVipCard.setAdapter(bannerAdapter);
        panelVipCard.setTouchable(true);
        panelVipCard.setExpanded(true);
        // The position indexes straight into cateForm.vipCates of the current vip info; a missing
        // response or index throws and is swallowed, so the tap does nothing but is still tracked.
        panelVipCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    Response_33001 response = getViewModel(VipViewModel.class).getVipInfo().getValue();
                    VipCate vipCate = response.cateForm.vipCates.get(position);
                    handleNdAction(vipCate.url);
                } catch (Exception e) {
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        vipBookAdapter = new VipBookAdapter(this);
        bookVipCard.setNumColumns(3);
        bookVipCard.setAdapter(vipBookAdapter);
        bookVipCard.setTouchable(true);
        bookVipCard.setExpanded(true);
        bookVipCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same lookup as the category grid, but into bookForm.books; any failure is
                // swallowed and the tap is only tracked.
                try {
                    Response_33001 response = getViewModel(VipViewModel.class).getVipInfo().getValue();
                    VipBookData vipBook = response.bookForm.books.get(position);
                    handleNdAction(vipBook.url);
                } catch (Exception e) {
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });


        cardAdapter = new CardPageAdapter2(this);
        cardAdapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // When matchesMask rejects the view's hash code, the click is only tracked and no
                // action info is loaded.
                if (!AppMetaUtils.matchesMask(view.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                UserInfo1 data = (UserInfo1) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);

                getViewModel(VipViewModel.class).loadActionInfo();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        cardAdapter.setLoop(true);
        cards.setAdapter(cardAdapter);

        // 计算卡片高度
        int windowWidth =
                this.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPxAlt(13) * 2;
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.bg_changxiang_card);
        int height = windowWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

        // With use_google set, the adapter's position offset is 90% of the card height, 450 for a
        // 500 px card; otherwise it is the full height.
        int offsetYPX = ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_google) ? (int) (height * 0.90f) : height;
        cardAdapter.setPosition(offsetYPX);

        // Makes the pager 20% taller than one card, so 500 becomes 600; bindResponse overwrites
        // this height once data arrives.
        cards.getLayoutParams().height = (int) (height * 1.20f);

        cards.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps up to three pages on each side of the current one attached, so the page
        // transformer can act on neighbouring cards.
        cards.setOffscreenPageLimit(cardSlots);
        cards.setPageTransformer(cardAdapter);
        cards.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On each page change, the sections below are rebound for the selected card's
                // viewType; passing null makes each bind method read the latest vip info from the
                // view model.
                ChangxiangCard card = (ChangxiangCard) cardAdapter.getItem(position);
                if (card != null) {
                    bindRewardTask(null, card.viewType);
                    bindIconGrid(null, card.viewType);
                    bindBottomButton(null, card.viewType);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        bindScrollListener();
        showLoadingIfNeeded();
        // Loading starts before observing, and LiveData still delivers the value to this observer
        // when it arrives; the observer then dismisses the loading view and binds the response.
        VipViewModel model = getViewModel(VipViewModel.class);
        model.loadVipInfo();
        model.getVipInfo().observe(this, new Observer<Response_33001>() {
            @Override
            public void onChanged(Response_33001 response_33001) {
                dismissLoading();
                bindResponse(response_33001);
            }
        });
        model.getActionInfo().observe(this, new Observer<Response_10301>() {
            @Override
            public void onChanged(Response_10301 response_10301) {
                int currentIndex = cards.getCurrentItem();

                // With looping, the pager index can exceed the card count, so it is reduced modulo
                // the list size; for example, index 7 with two cards gives 1.
                int realIndex = currentIndex % cardAdapter.getDataList().size();

                // For the first card, a response allowing canUpSvip sends position 2 to the popup
                // instead of 0.
                if (realIndex == 0 && response_10301.canUpSvip()) {
                    realIndex = 2;
                }
                showChargePopup(response_10301, realIndex);
            }
        });
    }

    private void bindScrollListener() {

        // 绑定
        scrollView.setOnScrollListener(new NestedScrollListenerView.NestedScrollChangeListener() {
            @Override
            public void onScrolled(int scrollY) {
                // The button is only shown or hidden here for a card with user info that has no
                // expiry string, or for any such card when use_google is off; other cards leave
                // the button as it is.
                int position = cards.getCurrentItem();
                ChangxiangCard card = null;
                try {
                    card = (ChangxiangCard) cardAdapter.getItem(position);
                } catch (Throwable e) {
                }

                if (card != null && card.userInfo1 != null && (TextUtils.isEmpty(card.userInfo1.expireTimeStr)
                        || !ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_google))) {
                    // 判断逻辑：如果滚动超过阈值
                    if (scrollY > scrollThreshold) {
                        // 计算透明度
                        float alpha = (float) (scrollY - scrollThreshold) / fadeDistance;

                        bottomOpen.setAlpha(alpha);
                        // 确保控件可见
                        if (bottomOpen.getVisibility() != View.VISIBLE) {
                            bottomOpen.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // 隐藏按钮
                        if (bottomOpen.getVisibility() != View.GONE) {
                            bottomOpen.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    public void bindResponse(Response_33001 data) {
        UserInfo1 userInfo1 = data.uInfo;

        List<ChangxiangCard> cardList = new ArrayList<>();
        // 谷歌渠道， 双卡、
        if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_google)) {
            // 第一张展示 vipUInfo， 第二张展示 uInfo
            ChangxiangCard card1 = new ChangxiangCard();
            card1.userInfo1 = data.vipUInfo;
            card1.viewType = 0;
            cardList.add(card1);

            ChangxiangCard card2 = new ChangxiangCard();
            card2.userInfo1 = data.uInfo;
            card2.viewType = 1;
            cardList.add(card2);
        } else {
            // 非谷歌渠道单卡
            ChangxiangCard card1 = new ChangxiangCard();
            card1.userInfo1 = data.vipUInfo;
            card1.viewType = 0;
            cardList.add(card1);
        }

        // Replaces the previous cards, so the reload after a payment rebuilds the pager instead of
        // adding to it.
        cardAdapter.replaceAll(cardList);

        // Looping and the page transformer are turned on only with more than one card; a single
        // card gets no transformer.
        boolean hasMultiCard = cardList.size() > 1;
        cards.getLayoutParams().height = (int) (cardAdapter.getDataCount() * (hasMultiCard ? 1.2f : 1f));
        cards.setPageTransformer(hasMultiCard ? cardAdapter : null);
        cardAdapter.setLoop(hasMultiCard);

        // The start index is the adapter's item count divided by the card count, plus showVipView.
        // With 1000 items and two cards, index 500 maps to the first card and 501 to the second.
        cards.setCurrentItem(cardAdapter.getItemCount() / cardList.size() + data.showVipView, false);

        // These use the response passed in rather than the LiveData value, bound for showVipView.
        bindRewardTask(data, data.showVipView);
        bindIconGrid(data, data.showVipView);
        bindBottomButton(data, data.showVipView);


        // A section whose form is null keeps its earlier content.
        if (data.cateForm != null) {
            vipTitle.setText(data.cateForm.title);
            vipMore.setText(data.cateForm.moreText);
            vipMore.setTag(data.cateForm.moreUrl);

            bannerAdapter.setItems(data.cateForm.vipCates);
        }

        try {
            if (data.banner != null) {
                bannerLine.setVisibility(View.VISIBLE);
                banner.setVisibility(View.VISIBLE);
                // Stores the jump url under the banner's own id as tag key; onClick reads it back
                // with the same key.
                banner.setTag(banner.getId(), data.banner.jumpUrl);
                ImageLoaderHolder.getImageLoader()
                        .pullForImageView(data.banner.imgUrl, R.drawable.platform_icon, banner);
            } else {
                banner.setVisibility(View.GONE);
                bannerLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data.bookForm != null) {
            bookTitle.setText(data.bookForm.title);
            bookMore.setText(data.bookForm.moreText);
            bookMore.setTag(data.bookForm.moreUrl);

            vipBookAdapter.setItems(data.bookForm.books);
        }
    }

    /**
     * Position 0 picks the vip reward task and any other value the normal one; a null task hides
     * the panel. The title falls back to getTitle when _title is empty, and an empty subtitle
     * leaves the previous text in place.
     */
    private void bindRewardTask(Response_33001 data, int position) {

        // onPageSelected passes null, so this falls back to the latest vip info and returns if
        // none has arrived yet.
        if (data == null) {
            data = getViewModel(VipViewModel.class).getVipInfo().getValue();
        }
        if (data == null) {
            return;
        }

        VipRewardTask rewardTask = null;

        if (position == 0) {
            rewardTask = data.rewardTaskVip;
        } else {
            rewardTask = data.rewardTask;
        }

        panelTask.setVisibility(rewardTask == null ? View.GONE : View.VISIBLE);

        if (null != rewardTask) {
            if (TextUtils.isEmpty(rewardTask._title)) {
                taskTitle.setText(rewardTask.getTitle());
            } else {
                taskTitle.setText(rewardTask._title);
            }
            if (!TextUtils.isEmpty(rewardTask.subTitle)) {
                taskSubTitle.setText(Html.fromHtml(rewardTask.subTitle));
            }
        }
    }

    private void bindIconGrid(Response_33001 data, int position) {

        if (data == null) {
            // Same fallback as bindRewardTask; without any vip info the grid is left unchanged.
            data = getViewModel(VipViewModel.class).getVipInfo().getValue();
        }
        if (data == null) {
            return;
        }

        ArrayList<IconTextItem> list = null;
        if (position == 0) {
            list = data.iconVipTextItems;
        } else {
            list = data.iconTextItems;
        }

        iconAdapter.setItems(list);


        // The column count equals the list size for up to three items and is three otherwise; a
        // null list gives three columns and an empty list gives zero.
        panelIcons.setNumColumns(list != null && list.size() <= 3 ? list.size() : 3);
    }

    /**
     * Position 0 uses vipUInfo and others use uInfo; a null user info leaves the button unchanged.
     */
    private void bindBottomButton(Response_33001 data, int position) {

        if (data == null) {
            data = getViewModel(VipViewModel.class).getVipInfo().getValue();
        }
        if (data == null) {
            return;
        }

        UserInfo1 userInfo = null;
        if (position == 0) {
            userInfo = data.vipUInfo;
        } else {
            userInfo = data.uInfo;
        }

        // The data tag and fade apply only when expireTimeStr is empty or use_google is off.
        // Visibility and title then follow isShowVipBtn and btnTitle for any non-null user info.
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.expireTimeStr)
                    || !ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_google)) {
                bottomOpen.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, userInfo);
                if (userInfo.isShowVipBtn) {
                    int currentScrollY = scrollView.getScrollY();

                    // 这里直接通过 scrollThreshold 和 fadeDistance 计算透明度
                    int offset = currentScrollY - scrollThreshold;
                    // The alpha is recomputed from the current scroll only past the threshold, so
                    // a card switch keeps it matching the scroll; below the threshold the old
                    // alpha is kept.
                    if (offset > 0) {
                        float alpha = offset / (float) fadeDistance;
                        bottomOpen.setAlpha(alpha);
                    }
                }
            }

            // 按钮控制
            bottomOpen.setVisibility(userInfo.isShowVipBtn ? View.VISIBLE : View.GONE);
            bottomOpen.setText(userInfo.btnTitle);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // btn_open and bottom_open both load action info, and its observer in initViews opens the
        // charge popup.
        switch (v.getId()) {
            case R.id.btn_open:
            case R.id.bottom_open:
                // 弹出升级窗
                getViewModel(VipViewModel.class).loadActionInfo();
                break;
            case R.id.banner:
                // The banner's url sits under the tag keyed by the view's id, set in bindResponse;
                // a non-string tag does nothing.
                Object tag = v.getTag(v.getId());
                if (tag instanceof String) {
                    handleNdAction((String) tag);
                }
                break;
            case R.id.vipMore:
            case R.id.book_more:
                // vipMore and bookMore carry their more url as the plain tag, set in bindResponse.
                handleNdAction((String) v.getTag());
                break;
            case R.id.panel_task:

                Response_33001 data = getViewModel(VipViewModel.class).getVipInfo().getValue();
                if (null != data) {
                    // Uses the normal reward task's link, falling back to the vip task's link when
                    // that one is empty.
                    String link = data.rewardTask != null ? data.rewardTask.link : "";
                    if (TextUtils.isEmpty(link) && null != data.rewardTaskVip) {
                        link = data.rewardTaskVip.link;
                    }
                    handleNdAction(link);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Waits one second before reloading vip info, posting on bottomOpen; the check inside skips
     * the reload if the field has been cleared by then.
     */
    private void reloadCardsDelayed() {
        if (bottomOpen != null) {
            // 延迟一秒刷新
            bottomOpen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomOpen != null) {
                        getViewModel(VipViewModel.class).loadVipInfo();
                    }
                }
            }, 1000);
        }
    }

    public void showChargePopup(Response_10301 response, int position) {
        // A new popup is built only when none is showing, so action info that arrives while one is
        // open is ignored.
        if (chargePopup == null || !chargePopup.isShowing()) {
            UserInfoData userInfoData = getViewModel(AccountViewModel.class).getUserCache().getValue();

            chargePopup =
                    new ChangXiangVipChargePopupWindow(ChangXiangActivity.this, response,
                            userInfoData != null ? userInfoData.vip : null, position);
            chargePopup.showPopup();
            chargePopup.setListener(new ChangXiangVipChargePopupWindow.PayCallback() {
                @Override
                public void onPayRequested(int purpose, String code, String itemId, int price,
                                           String title) {
                    //点击充值按钮
                    String ndAction =
                            String.format(checkinUrlFormat, price, code, itemId, purpose)
                                    .toLowerCase();
                    handleNdActionWithCallback(ndAction, new NdActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only message 10000 is handled: it dismisses the popup and schedules
                            // the delayed reload; other messages are ignored.
                            if (msg.what == 10000) {
                                if (chargePopup != null) {
                                    chargePopup.dismiss();

                                }
                                reloadCardsDelayed();
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // 只取消关闭，无其他动作
                }
            });
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_chang_xiang;
    }

    /**
     * Needs no extras; all content comes from VipViewModel once the screen starts.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ChangXiangActivity.class));
    }
}
