/*
 * Drives the panel shown over a locked chapter: it turns a pay response into cost and balance
 * text, a main button, charge tips, footer links, rewarded-ad entries, a batch-buy section and a
 * VIP panel. The views are looked up in onFinishInflate, so that must run before any bind or theme
 * call. bindPayInfo is the entry point: it sets up the main button first, then either
 * bindActionResponse or bindBuyResponse, and those call bindFootLinks, showMulityInfo and
 * showVipPanel in that order. Button taps pass their tag strings through dispatchAction to the
 * hosting BaseActivity, together with the NdActionHandler built in initHandler. That handler turns
 * replies 10000 and 3103 into TextViewerReceiver refreshes. Static fields carry the checkbox
 * choice and chapter indices from one panel instance to the next.
 */
package com.tormelin.bookread.text.readfile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.TintContextWrapper;

import com.alibaba.fastjson.JSON;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.FileUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.common.BuyHintStore;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.ad.AdCodeConverter;
import com.tormelin.commonlib.ad.AdLoader;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.net.response.Action_20018_Response;
import com.tormelin.commonlib.net.response.MulityWMLInfo;
import com.tormelin.commonlib.net.response.Response20018Wapper;
import com.tormelin.commonlib.net.response.Response_20002_Admob;
import com.tormelin.commonlib.net.response.Response_20002_AmountNotEnough;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.Response1033Wrapper;
import com.tormelin.content.response.Response_1033;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayInfoView extends LinearLayout implements ViewPage.ClickHandler
{
    /**
     * Set by bindPayInfo. Before that it is null, and only some click paths check for null before
     * reading bookId or the chapter id.
     */
    public BookChapterInfo bookInfo;
    /**
     * Refresh mode passed to TextViewerReceiver.sendRefresh by the handler and by
     * refreshReadState. It stays 1 in this class; the refresh button's listener works out its own
     * local mode instead.
     */
    private int dismissMode = 1;
    /**
     * Created in every constructor and passed with each dispatched action, so results from the
     * activity come back through its handleMessage.
     */
    private NdActionHandler handler;
    /**
     * Day-mode text colors used by applyTheme; dark text on light backgrounds, gray for secondary
     * text.
     */
    public int grayColor = Color.parseColor("#8f8f8f");
    public int darkColor = Color.parseColor("#333333");

    TextView tipText;
    TextView costText;
    /** 系统金额 */
    TextView balanceText;
    TextView goToGpButton;
    TextView refreshText;
    View refreshImg;
    TextView chargeTip;
    TextView chargeTip2;

    TextView unlockHint;
    View unlockHintLeft;
    View unlockHintRight;
    /** 更多充值选项文本 */
    TextView optionsText;

    View moneyGroup;

    TextView batch1Text;
    TextView batch2Text;
    /** 贴片视频视图标识 */
    View watchAd1Layout;
    /**
     * The two ad entries share one listener and both carry the same Response_20002_Admob tag;
     * bindFootLinks shows at most one of them.
     */
    View watchAd2Layout;
    TextView watchAd1Text;
    TextView watchAd2Text;
    ImageView watchAd1Img;
    ImageView watchAd2Img;
    /**
     * Made visible only when footLinkGroup1 has exactly two visible children, see the end of
     * bindFootLinks.
     */
    Space linkSpace;
    /** 底部链接第一行 */
    ViewGroup footLinkGroup1;
    /** 底部链接第二行 */
    ViewGroup footLinkGroup2;
    /** 底部链接文本组 */
    TextView[] footLinks;
    /**
     * Visible only while the batch-buy section is shown; showMulityInfo null-checks it because the
     * layout may not contain it.
     */
    View mulityDivider;
    /**
     * Wraps the batch-buy sub-layout and receives this panel as its click handler; its views are
     * added after this panel's own views in getClickableViews.
     */
    private BatchBuyView mulityPart;

    TextView checkHintText;
    View checkHintPanel;
    ImageView checkHintImg;

    View vipPanel;
    TextView vipText;

    ImageView vipTip;

    /**
     * Tag on goToGpButton meaning a VIP chapter can open at once. A tap then only refreshes and
     * records no buy hint. showVipPanel also puts this tag on unlockHint.
     */
    public static final String unlockVipSpeedTag = "UNLOCK_VIP_SPEED";

    /**
     * Tag on goToGpButton when the chapter can be opened directly. A tap then refreshes in mode 1,
     * and if the checkbox is ticked it also stores a buy hint for the book.
     */
    private static final String unlockTag = "unlock";

    private static final String TAG = "payInfoView";

    /**
     * Filled by the batch buttons with book id then chapter id; for bookid 123 and chapter 45 it
     * yields "ndaction:dobatch(bookid=123&chapterid=45)".
     */
    public static String batchActionFormat = "ndaction:dobatch(bookid=%s&chapterid=%s)";

    /**
     * Static, so the value from the last bind survives when a new panel is created for the next
     * page. bindPayInfo compares it with currentChapterIndex to spot chapter changes.
     */
    private static int previousChapterIndex = 0;
    /**
     * Public and written outside this class; bindPayInfo treats any difference from
     * previousChapterIndex as a direct chapter change.
     */
    public static int currentChapterIndex = 0;
    /**
     * Chapter index read from the view tag at the last bindPayInfo; a different tag on the next
     * bind resets the checkbox to ticked.
     */
    private static int previousChapterTag = 0;

    /**
     * Key under which the chapter index is stored as a view tag. bindPayInfo casts that tag to
     * int, so it must be set to an Integer before binding or unboxing fails.
     */
    public static int chapterIndexKey = "chapter_index".hashCode();

    /**
     * Shared checkbox state. It is kept from the user's last toggle and forced back to true
     * whenever bindPayInfo sees a chapter change.
     */
    private static boolean autoCheck = true;
    /**
     * Set when the main button is tapped; the refresh listener then uses mode 1 instead of 2 for
     * Action_20018_Response panels.
     */
    private boolean userClicked = false;
    /**
     * Put on unlockHint when a BuyResponse has resultState 10015; applyTheme then paints the hint
     * red with full alpha instead of the normal colors.
     */
    private static String dispenseNewUserTag = "DISPENSE_XML_ND_NEWUSER";

    /**
     * Every constructor ends in initHandler, so handler is never null after construction.
     */
    public PayInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHandler(context);
    }

    public PayInfoView(Context context)
    {
        super(context);
        initHandler(context);
    }

    public PayInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initHandler(context);
    }

    /**
     * Four-argument constructor, available only from API 21 on as the annotations state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = 21)
    public PayInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHandler(context);
    }

    /**
     * Builds the handler that receives action results. Message 10000 refreshes in mode 1; message
     * 3103 resets the reader and refreshes with a delay.
     */
    private void initHandler(Context context)
    {
        LocaleUtils.wrapContext(context);
        handler = new NdActionHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Unless the button is in the direct-unlock state or the checkbox is ticked, the
                // stored buy hint for this book is removed before the refresh.
                if (msg.what == 10000)
                {
                    if (goToGpButton != null && !unlockTag.equals(goToGpButton.getTag())
                            && checkHintImg != null && !checkHintImg.isSelected())
                    {
                        if (bookInfo != null)
                            BuyHintStore.removeHint(bookInfo.bookId);
                    }
                    TextViewerReceiver.sendRefresh(1);
                }
                // Acts only inside a ViewerActivity. For TextViewerActivity it first resets the
                // read view model and, when obj is a String, skips to that chapter id. The refresh
                // is then posted 200 ms later rather than sent at once.
                if (msg.what == 3103)
                {
                    if (getContext() instanceof ViewerActivity)
                    {
                        if (getContext() instanceof TextViewerActivity) {
                            TextViewerActivity activity = (TextViewerActivity) getContext();
                            activity.getReadViewModel().reset();

                            if (msg.obj instanceof String) {
                                String skipId = (String) msg.obj;
                                activity.getReadViewModel().skipChapter(skipId);
                            }
                        }

                        if (handler != null)
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TextViewerReceiver.sendRefresh(dismissMode);
                                }
                            }, 200);
                        else
                            TextViewerReceiver.sendRefresh(dismissMode);
                    }
                }
            }
        };
    }

    /**
     * Binds every child view and click listener. Later methods dereference most of these fields
     * without null checks; only vipPanel, vipTip and mulityDivider are checked.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        vipPanel = this.findViewById(R.id.panel_vip);
        vipText = (TextView) this.findViewById(R.id.vip_text);
        vipTip = (ImageView) this.findViewById(R.id.vip_tip);
        goToGpButton = (TextView) this.findViewById(R.id.goToGp);
        chargeTip = (TextView) this.findViewById(R.id.charge_tip);
        chargeTip2 = (TextView) this.findViewById(R.id.charge_tip_2);
        checkHintText = (TextView) this.findViewById(R.id.check_hint);
        checkHintPanel = this.findViewById(R.id.panel_check_hint);
        checkHintImg = (ImageView) this.findViewById(R.id.img_check_hint);
        footLinks = new TextView[]{
                (TextView) this.findViewById(R.id.foot_link),
                (TextView) this.findViewById(R.id.foot_link1), (TextView) this.findViewById(R.id.foot_link2)
        };
        balanceText = (TextView) this.findViewById(R.id.tx_balance);
        costText = (TextView) this.findViewById(R.id.tx_cost);
        tipText = (TextView) this.findViewById(R.id.tip);
        unlockHint = (TextView) this.findViewById(R.id.unlock_hint);
        unlockHintLeft = this.findViewById(R.id.unlock_hint_left);
        unlockHintRight = this.findViewById(R.id.unlock_hint_right);
        optionsText = (TextView) this.findViewById(R.id.options);
        refreshText = (TextView) this.findViewById(R.id.refresh);
        refreshImg = findViewById(R.id.refresh_img);

        // The batch-buy view is built around the sub-layout with this panel as its click handler,
        // so its taps go through the same handler path.
        mulityPart = new BatchBuyView(getContext(), findViewById(R.id.mulity_part), this);

        batch1Text = (TextView) this.findViewById(R.id.batch_1);
        batch2Text = (TextView) this.findViewById(R.id.batch_2);
        watchAd1Layout = this.findViewById(R.id.watch_ad_1);
        watchAd1Text = (TextView) this.findViewById(R.id.watch_ad_1_text);
        watchAd1Img = (ImageView) this.findViewById(R.id.watch_ad_1_img);

        watchAd2Layout = this.findViewById(R.id.watch_ad_2);
        watchAd2Text = (TextView) this.findViewById(R.id.watch_ad_2_text);
        watchAd2Img = (ImageView) this.findViewById(R.id.watch_ad_2_img);

        linkSpace = (Space) this.findViewById(R.id.space_link_1);
        moneyGroup = this.findViewById(R.id.money_group);
        footLinkGroup2 = (ViewGroup) findViewById(R.id.foot_link_group_2);
        footLinkGroup1 = (ViewGroup) findViewById(R.id.foot_link_group_1);
        mulityDivider = this.findViewById(R.id.mulity_divider);

        // Fixed list of thirteen of this panel's own views reported by getClickableViews; the
        // order here is the order callers receive.
        clickableViews = new View[]{
                goToGpButton,
                optionsText,
                watchAd1Layout,
                watchAd2Layout,
                checkHintPanel,
                refreshText,
                refreshImg,
                footLinks[0],
                footLinks[1],
                footLinks[2],
                batch1Text,
                batch2Text,
                vipTip,
        };

        // The initial text comes from an HTML string resource; bindFootLinks replaces it with
        // plain text when the response supplies charageMoreMoneyText.
        optionsText.setText(Html.fromHtml(getResources().getString(R.string.more_recharge_options)));
        goToGpButton.setOnClickListener(new OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v)
            {
                // When UiUtils.matchesPair rejects the view's hash code, the tap is only tracked
                // and otherwise ignored; the same gate guards most listeners here.
                if (!UiUtils.matchesPair(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Recorded before anything else so a later refresh tap on this panel picks dismiss
                // mode 1.
                userClicked = true;
                // Registers the delayed refresh with the interface manager before the action is
                // sent, so the refresh is armed whatever the action does.
                refreshReadState();
                Object tag;
                // A null tag dispatches nothing. The empty string set by setPayFirstActionView is
                // not null, so it is still dispatched as an empty action.
                if ((tag = v.getTag()) != null)
                {
                    String action = tag.toString();
                    // Both unlock tags skip dispatch and just refresh in mode 1. Only the plain
                    // unlock tag records a buy hint, and only when the checkbox is ticked.
                    if (unlockTag.equals(action) || unlockVipSpeedTag.equalsIgnoreCase(action))
                    {
                        // 已解锁
                        if (checkHintImg.isSelected() && unlockTag.equals(action))
                        {
                            if (bookInfo != null)
                                BuyHintStore.addHint(bookInfo.bookId);
                        }
                        TextViewerReceiver.sendRefresh(1);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    else
                    {
                        dispatchAction(action, handler);
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The tag is the Response_20002_Admob that bindFootLinks stored; a view without a tag does
        // nothing, and an admob with no AdInfos shows nothing.
        OnClickListener watchAdListener = new OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(final View v)
            {
                if (!UiUtils.matchesPair(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                Object tag = v.getTag();
                if (tag == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Response_20002_Admob admob = (Response_20002_Admob) tag;
                if (admob.AdInfos != null && admob.AdInfos.size() > 0)
                {
                    List<AdLoader.AdUnit> adList = AdCodeConverter.fromAdmobUnits(admob.AdInfos);
                    // Ads are shown inside the clicked entry's parent group, with the converted ad
                    // units and a reward callback.
                    AdLoader.showAds(
                            (ViewGroup) v.getParent(),
                            adList,
                            null,
                            0,
                            new RewardVideoCallback()
                            {
                                @Override
                                public void onAdError(AdvertiseError error)
                                {
                                    ToastUtils.showShortText(":" + error.errorMessage);
                                }

                                @Override
                                public void onVideoStart(AdSdkType sdkType, AdType type, String adAppId, String adUnitId)
                                {
                                    // When the video starts, the ad unit, SDK codes and book and
                                    // chapter ids (empty strings if bookInfo is null) are packed
                                    // into a Chooser with value 1033.
                                    Chooser interfaceData = new Chooser();
                                    Map<String, Object> stringObjectMap = new HashMap<>();
                                    stringObjectMap.put("AdmobID", adUnitId);
                                    stringObjectMap.put("BookId", bookInfo == null ? "" : bookInfo.bookId);
                                    stringObjectMap.put("ChapterId", bookInfo == null ? "" : bookInfo.getChapterId());
                                    stringObjectMap.put("adSdkType", AdCodeConverter.sdkTypeToCode(sdkType));
                                    stringObjectMap.put("adType", AdCodeConverter.adTypeToCode(type));
                                    stringObjectMap.put("adAppId", adAppId);
                                    interfaceData.data = stringObjectMap;
                                    interfaceData.value = 1033;
                                    // A return code of 0 with a String left in value means the
                                    // manager built a request key. DataPuller fetches it, and the
                                    // bytes are parsed by the Parser below.
                                    int errorCode = CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, interfaceData);
                                    if (errorCode == 0 && interfaceData.value instanceof String)
                                    {
                                        String key = (String) interfaceData.value;
                                        DataPuller.getInstance().pullData(key, new DataCallback()
                                        {
                                            @Override
                                            public void onPulled(String key, Object result)
                                            {
                                                handleResponse(key, (Response1033Wrapper) result);
                                            }

                                            public void handleResponse(String key, Response1033Wrapper responseWrapper)
                                            {
                                                // Acts only on a success status with rewardType "1".
                                                // rewardChapterIds is split on commas, so "12,13"
                                                // unlocks chapters "12" and "13" in the read view
                                                // model, followed by a refresh.
                                                if (responseWrapper.StatusCode == BaseData.SUCCESS_CODE)
                                                {
                                                    List<Response_1033> result = responseWrapper.ResponseObject;
                                                    if (result.size() > 0)
                                                    {
                                                        Response_1033 response = result.get(0);
                                                        if (response != null && response.rewardType.equalsIgnoreCase("1"))
                                                        {
                                                            String[] waterIds = response.rewardChapterIds.split(",");
                                                            if (getContext() instanceof TextViewerActivity) {
                                                                TextViewerActivity activity = (TextViewerActivity) getContext();
                                                                activity.getReadViewModel().unlockChapters(waterIds);
                                                            }
                                                            TextViewerReceiver.sendRefresh(dismissMode);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(String s, int i)
                                            {
                                            }
                                        }, new Parser()
                                        {
                                            @Override
                                            public Object analysis(byte[] bytes)
                                            {
                                                return parseResponse(bytes);
                                            }

                                            // The bytes are decoded with the platform default
                                            // charset before fastjson maps them onto
                                            // Response1033Wrapper.
                                            public Response1033Wrapper parseResponse(byte[] b)
                                            {
                                                return JSON.parseObject(new String(b), Response1033Wrapper.class);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onShown(AdSdkType sdkType, AdType type, String adAppId, String adUnitId)
                                {

                                }

                                @Override
                                public void onAdSuccess(AdSdkType sdkType, AdType type, String adAppId, String adUnitId)
                                {
                                    ToastUtils.showShortText("");
                                }

                                @Override
                                public void onClicked(AdSdkType sdkType, AdType type, String adAppId, String adUnitId)
                                {

                                }

                                @Override
                                public void onVideoEnd(AdSdkType sdkType, AdType type, String adAppId, String adUnitId)
                                {

                                }
                            }
                    );
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        watchAd1Layout.setOnClickListener(watchAdListener);
        watchAd2Layout.setOnClickListener(watchAdListener);

        // Toggling the checkbox also writes the static autoCheck, so the next panel starts with
        // the same choice until a chapter change resets it. sendInvalidate redraws the page.
        checkHintPanel.setOnClickListener(new OnClickListener()
        {
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                checkHintImg.setSelected(!checkHintImg.isSelected());
                autoCheck = checkHintImg.isSelected();
                TextViewerReceiver.sendInvalidate();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Its tag is always "ndaction:rechargecoin( )" after bindFootLinks, and that tag is
        // dispatched after the read-state refresh is armed.
        optionsText.setOnClickListener(new OnClickListener()
        {
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (!UiUtils.matchesPair(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                refreshReadState();
                Object tag;
                if ((tag = v.getTag()) != null)
                {
                    dispatchAction(tag.toString(), handler);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Shared by the refresh text and icon. bindPayInfo also triggers it through performClick
        // when the response is stale.
        OnClickListener refreshClickListener = new OnClickListener()
        {
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // This gate passes the view id with 1200, unlike the hash code and 1000 used by
                // the other listeners.
                if (!UiUtils.matchesPair(v.getId(), 1200)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // For example, a BuyResponse panel always gets mode 1, while an
                // Action_20018_Response panel gets 2 until the main button has been tapped.
                int dismissMode = payResponse instanceof BuyResponse || userClicked ? 1 : 2;
                TextViewerReceiver.sendRefresh(dismissMode);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        refreshText.setOnClickListener(refreshClickListener);
        refreshImg.setOnClickListener(refreshClickListener);

        // Each footer link's tag is the linkUrl copied in bindFootLinks; links without a tag
        // dispatch nothing.
        OnClickListener footLinkClickListener = new OnClickListener()
        {
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (!UiUtils.matchesPair(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                refreshReadState();
                Object tag;
                if ((tag = v.getTag()) != null)
                    dispatchAction(tag.toString(), handler);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        for (TextView textView : footLinks)
            textView.setOnClickListener(footLinkClickListener);

        // 批量购买按钮
        OnClickListener onClickListener2 = new OnClickListener()
        {
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (!UiUtils.matchesPair(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Both batch buttons build the dobatch action from the bound book and chapter,
                // send the buy request first, then dispatch the action.
                String action = String.format(batchActionFormat, bookInfo.bookId, bookInfo.getChapterId());
                sendBuyRequest();

                dispatchAction(action, handler);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        batch2Text.setOnClickListener(onClickListener2);
        batch1Text.setOnClickListener(onClickListener2);

        if (vipTip != null)
        {
            // The preview dialog text is the detailed description that showVipPanel stored under
            // style_click_wrap_data, styled for the current day or night mode.
            vipTip.setOnClickListener(new OnClickListener()
            {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v)
                {
                    // Null when showVipPanel never stored a description, though in that case the
                    // tip is hidden.
                    String jsonStr = (String) v.getTag(R.id.style_click_wrap_data);
                    SneakPreviewDialog previewDialog = new SneakPreviewDialog(v.getContext(), ResourceUtils.getString(R.string.sneak_preview), jsonStr, ReadSettings.getInstance().isDayMode());
                    previewDialog.showPopup();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Builds a Chooser with the book id, a fixed code and action "buy", with value 3500. If the
     * manager leaves a String key in value, the data is pulled with no callback or parser, so its
     * result is not used here. The return code is not read; only the type of value decides.
     */
    private void sendBuyRequest() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("S0", bookInfo.bookId);
        stringObjectMap.put("S1", "30020002");
        stringObjectMap.put("action", "buy");
        Chooser interfaceData = new Chooser();
        interfaceData.data = stringObjectMap;
        interfaceData.value = 3500;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, interfaceData);
        if (interfaceData.value instanceof String) {
            String key = (String) interfaceData.value;
            DataPuller.getInstance().pullData(key, null, null);
        }
    }

    /**
     * Last text color applied; starts at 0, so the first applyTheme applies everything unless the
     * theme color is exactly 0.
     */
    int lastTextColor;

    /**
     * Recolors the panel for day or night mode. The VIP panel is restyled on every call.
     * Everything else runs only when the reader text color differs from lastTextColor, so repeated
     * onDraw calls stay cheap.
     */
    public void applyTheme()
    {
        int themeColor = ReadSettings.getInstance().getTextColor();
        boolean dayMode = ReadSettings.getInstance().isDayMode();
        if (vipPanel != null)
        {
            vipPanel.setBackgroundColor(Color.parseColor(dayMode ? "#eeeeee" : "#1a1a1a"));
            vipText.setTextColor(dayMode ? grayColor : Color.WHITE);
            vipText.setAlpha(dayMode ? 1: 0.38f);
            vipTip.setImageResource(dayMode ? R.drawable.icon_vip_open_tip : R.drawable.icon_vip_open_tip_night);
        }
        // Text bound after this block ran, such as a new balance string, keeps its own spans until
        // the theme color changes again.
        if (themeColor != lastTextColor) {
            lastTextColor = themeColor;
            if (dayMode)
            {
                costText.setTextColor(themeColor);
                batch1Text.setTextColor(themeColor);
            }
            else
            {
                // Night mode brightens each channel by 1.5, capped at 255; red 128 becomes 192,
                // and 200 becomes 255. Alpha is scaled the same way.
                int themeColorLight = Color.argb((int) Math.min(255, Color.alpha(themeColor) * 1.5f), (int) Math.min(255, Color.red(themeColor) * 1.5f), (int) Math.min(255, Color.green(themeColor) * 1.5f), (int) Math.min(255, Color.blue(themeColor) * 1.5f));
                costText.setTextColor(themeColorLight);
                batch1Text.setTextColor(themeColorLight);
            }
            balanceText.setTextColor(dayMode ? grayColor : ColorUtils.withAlpha(Color.WHITE, 0.38f));
            // Recolors only the numbers inside the current balance text, so the balance must
            // already be bound for this to show.
            SpannableString spannableString = SpanTextUtils.colorNumbers(getContext(), balanceText.getText().toString(), dayMode ? darkColor : Color.WHITE);
            balanceText.setText(spannableString);
            balanceText.requestLayout();
            goToGpButton.setBackgroundResource(dayMode ? R.drawable.bg_buy_or_pay_spec : R.drawable.bg_buy_or_pay_night_spec);
            goToGpButton.setTextColor(Color.WHITE);
            goToGpButton.setAlpha(dayMode ? 1: 0.87f);

            // The new-user hint tag from bindPayInfo takes priority over normal coloring; any
            // other tag, such as the VIP one, gets the standard colors.
            if (unlockHint.getTag() != null && dispenseNewUserTag.equalsIgnoreCase(unlockHint.getTag().toString())) {
                unlockHint.setTextColor(Color.parseColor(dayMode ? "#ff2122" : "#d22a2a"));
                unlockHint.setAlpha(1f);
            } else {
                unlockHint.setTextColor(dayMode ? darkColor : Color.WHITE);
                unlockHint.setAlpha(dayMode ? 1 : 0.87f);
            }
            for (TextView textView : footLinks)
            {
                textView.setSelected(dayMode);
                textView.setTextColor(dayMode ? darkColor : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            }
            watchAd1Layout.setSelected(dayMode);
            watchAd1Text.setTextColor(dayMode ? darkColor : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            watchAd2Layout.setSelected(dayMode);
            watchAd2Text.setTextColor(dayMode ? darkColor : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            refreshText.setTextColor(themeColor);
            refreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            refreshText.getPaint().setAntiAlias(true);
            refreshText.setAlpha(0.7f);
            unlockHintLeft.setBackgroundColor(themeColor);
            unlockHintLeft.setAlpha(0.3f);
            unlockHintRight.setBackgroundColor(themeColor);
            unlockHintRight.setAlpha(0.3f);

            mulityDivider.setBackgroundColor(dayMode ? ColorUtils.withAlpha(Color.parseColor("#999999"), 0.1f) : ColorUtils.withAlpha(Color.WHITE, 0.2f));
            tipText.setTextColor(themeColor);
            tipText.setAlpha(0.5f);
            optionsText.setTextColor(dayMode ? Color.BLACK : Color.WHITE);
            optionsText.setAlpha(0.38f);
            checkHintText.setTextColor(dayMode ? Color.BLACK : Color.WHITE);
            checkHintText.setAlpha(0.38f);
            // The checkbox drawable is tinted with the reader text color, so its checked state
            // follows the theme.
            checkHintImg.setImageDrawable(DrawableUtils.tintedResourceDrawable(getContext(), themeColor, R.drawable.checkbox_2_selector));
            checkHintImg.setAlpha(0.7f);
            // The batch-buy section restyles itself the same way.
            mulityPart.refreshTheme();
        }
    }

    /**
     * Applies a SRC_ATOP color filter to the image's current drawable and reinstalls a mutated
     * copy; an image without a drawable is left unchanged.
     */
    private void tintImage(ImageView imageView, int color)
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null)
        {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawable.mutate());
        }
    }

    /**
     * Hands a Runnable to the interface manager through CommonInterfaceID(2, 11001); when it runs
     * is up to the manager. The runnable acts only under a ViewerActivity. It removes the book's
     * buy hint unless the button is in the unlock state or the checkbox is ticked, then refreshes.
     */
    private void refreshReadState()
    {
        Chooser action = new Chooser();
        action.data = new Runnable()
        {
            @Override
            public void run()
            {
                if (getBaseAct() instanceof ViewerActivity)
                {
                    if (!unlockTag.equals(goToGpButton.getTag()) && checkHintImg != null && !checkHintImg.isSelected())
                    {
                        if (bookInfo != null)
                            BuyHintStore.removeHint(bookInfo.bookId);
                    }
                    TextViewerReceiver.sendRefresh(dismissMode);
                }
            }
        };
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(2, 11001, action);
    }

    /**
     * Border background tinted to the given color.
     */
    private Drawable getBorderDrawable(int color)
    {
        return getTintedDrawable(color, R.drawable.bg_rectangle_green_border);
    }

    private Drawable getTintedDrawable(int color, int id)
    {
        // Mutated before the filter is set, so the tint does not spread to other users of the same
        // resource drawable.
        Drawable drawable = getResources().getDrawable(id).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable.mutate();
    }

    /**
     * Passes the action string and handler to the hosting activity; any exception is printed and
     * swallowed, so a failed action leaves the panel as it was.
     */
    private void dispatchAction(String action, NdActionHandler handler)
    {
        try
        {
            if (getBaseAct() != null && getBaseAct() instanceof BaseActivity)
                getBaseAct().handleNdActionWithCallback(action, handler);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Looks through one TintContextWrapper layer to find the activity; any other context yields
     * null, and then dispatched actions and read-state refreshes do nothing.
     */
    private BaseActivity getBaseAct()
    {
        Context context = getContext();
        if (getContext() instanceof TintContextWrapper)
        {
            context = ((TintContextWrapper) getContext()).getBaseContext();
        }

        if (context instanceof BaseActivity)
            return (BaseActivity) context;
        else
            return null;
    }

    View[] clickableViews;

    /**
     * Returns this panel's views followed by the batch section's; for example 13 own views and 4
     * batch views give an array of 17 with the batch views at indices 13 to 16.
     */
    @Override
    public View[] getClickableViews()
    {
        View[] mulityViews = mulityPart.getAllViews();

        View[] views = new View[clickableViews.length + mulityViews.length];
        for (int i = 0; i < clickableViews.length; i++)
        {
            views[i] = clickableViews[i];
        }
        for (int i = 0; i < mulityViews.length; i++)
        {
            views[clickableViews.length + i] = mulityViews[i];
        }
        return views;
    }

    /**
     * ClickHandler draw hook; only reapplies the theme, which does little when the color is
     * unchanged.
     */
    @Override
    public void onDraw()
    {
        applyTheme();
    }

    /**
     * Last bound response, either Action_20018_Response or BuyResponse; the refresh listener reads
     * its type to choose the dismiss mode.
     */
    private Object payResponse;

    /**
     * Binds one response. Any object that is not Action_20018_Response is cast to BuyResponse, so
     * other types fail with ClassCastException. createTime is compared with the current time to
     * decide whether to auto-refresh.
     */
    public void bindPayInfo(Object payResponse, long createTime, BookChapterInfo bookInfo)
    {
        this.payResponse = payResponse;
        this.bookInfo = bookInfo;
        // Runs before the type-specific binding, so the main button and options visibility are set
        // before the links and panels are laid out.
        setPayFirstActionView(payResponse);
        Response_20002_AmountNotEnough amountNotEnough = null;

        boolean autoOpen = false;
        boolean isMoneyEnough = false;
        // Only this response type carries isMoneyEnough; for BuyResponse it stays false, so charge
        // tips depend on their text alone.
        if (payResponse instanceof Action_20018_Response)
        {
            Action_20018_Response response = (Action_20018_Response) payResponse;
            bindActionResponse(response);
            amountNotEnough = response.forAmountNotEnough;
            isMoneyEnough = response.isMoneyEnough;
            // Numbers in the message are shown 1.1 times larger.
            unlockHint.setText(SpanTextUtils.sizeNumbers(getContext(), response.message, 1.1f));
            if (response.locktype == 1)
            {
                autoOpen = true;
            }
        }
        else
        {
            BuyResponse response = (BuyResponse) payResponse;
            bindBuyResponse(response);
            amountNotEnough = response.forAmountNotEnough;
            unlockHint.setText(SpanTextUtils.sizeNumbers(getContext(), response.message, 1.1f));
            // Set after bindBuyResponse, whose showVipPanel call has already written unlockHint's
            // tag, so for resultState 10015 the new-user tag replaces the VIP tag.
            if (response.resultState == 10015) {
                unlockHint.setTag(dispenseNewUserTag);
            }
            if (response.locktype == 1)
            {
                autoOpen = true;
            }
        }

        // locktype 1 means the chapter opens by itself, so the checkbox panel is hidden.
        if (autoOpen) {
            checkHintPanel.setVisibility(GONE);
        } else {
            checkHintPanel.setVisibility(VISIBLE);
        }

        boolean hasChargeTip = false;
        boolean hasChargeTip2 = false;
        // A missing amountNotEnough gives empty tips, which keeps both tip views hidden.
        String chargeTip1Content = amountNotEnough == null ? "" : amountNotEnough.chargeTip;
        String chargeTip2Content = amountNotEnough == null ? "" : amountNotEnough.chargeTip2;
        // Each tip shows only when its text is non-empty and money is not enough; for example, a
        // non-empty chargeTip with isMoneyEnough true stays hidden.
        if (!TextUtils.isEmpty(chargeTip1Content) && !isMoneyEnough)
        {
            hasChargeTip = true;
        }
        chargeTip.setVisibility(hasChargeTip ? VISIBLE : GONE);
        if (hasChargeTip)
        {
            chargeTip.setText(chargeTip1Content);
        }

        if (!TextUtils.isEmpty(chargeTip2Content) && !isMoneyEnough)
        {
            hasChargeTip2 = true;
        }
        chargeTip2.setVisibility(hasChargeTip2 ? VISIBLE : GONE);
        if (hasChargeTip2)
        {
            chargeTip2.setText(chargeTip2Content);
        }

        checkHintImg.setSelected(true);
        // Chapter index the caller stored on this view under chapterIndexKey.
        int chapterIndex = (int) getTag(chapterIndexKey);
        // Resets to ticked when the page's chapter tag differs from the last bind or the current
        // chapter moved. For example, a previous tag of 4 and a tag of 5 force autoCheck to true;
        // a repeat bind of 5 keeps the user's choice.
        boolean directChapterChange = currentChapterIndex != previousChapterIndex;
        if (chapterIndex != previousChapterTag || directChapterChange)
        {
            autoCheck = true;
        }
        // Overrides the true set just above with the shared choice.
        checkHintImg.setSelected(autoCheck);

        // Saved only after the comparison, so the next bind compares against this one.
        previousChapterIndex = currentChapterIndex;
        previousChapterTag = chapterIndex;

        try
        {
            // A response created more than 60,000 ms before or after now is treated as stale, and
            // the refresh is clicked 500 ms later. A context that is not an Activity throws on the
            // cast; that is printed and swallowed.
            if (Math.abs(createTime - System.currentTimeMillis()) > 1000 * 60)
                ((Activity) getContext()).getWindow().getDecorView().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (refreshText != null)
                            refreshText.performClick();
                    }
                }, 500);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return;
        }
    }

    /**
     * Fills cost and balance and lays out links, the batch section and the VIP panel. The plural
     * suffix is "s" only when need is above 1, so need 3 reads with "s" and need 1 without.
     */
    private void bindActionResponse(Action_20018_Response response)
    {
        String content1 = String.format(ResourceUtils.getString(R.string.read_pay_view_cost),
                response.need, response.need > 1 ? "s" : "");
        costText.setText(Html.fromHtml(content1, null, null));

        String originHtml = ResourceUtils.getString(R.string.read_pay_view_balance);
        balanceText.setText(
            ResourceUtils.getFormattedString(R.string.read_pay_view_balance, response.money, response.giftMoney));
        
        bindFootLinks(response.admob, response.forAmountNotEnough);
        String payDescription2 = response.prompt;

        batch2Text.setText(payDescription2);

        List<MulityWMLInfo> responseMutiylist = response.pandaMulityWMLInfoList;
        showMulityInfo(responseMutiylist, response.isMoneyEnough, response.status);

        // VIP特权
        showVipPanel(response.speedDescription, response.speedDetailedDescription);
    }

    /**
     * The batch section appears only when money is enough and the list has at least one item. It
     * then hides the footer links and both ad entries set by bindFootLinks, so it must run after
     * that method.
     */
    public void showMulityInfo(List<MulityWMLInfo> responseMutiylist, boolean isMoneyEnough, int status)
    {

        if (!isMoneyEnough || responseMutiylist == null || responseMutiylist.size() <= 0)
        {
            mulityPart.setPanelVisible(false);
            if (mulityDivider != null)
                mulityDivider.setVisibility(View.GONE);
        }
        else
        {
            for (TextView tv : footLinks)
            {
                tv.setVisibility(GONE);
            }
            // 批量够买不出贴片视频
            watchAd1Layout.setVisibility(GONE);
            watchAd2Layout.setVisibility(GONE);
            mulityPart.bindItems(responseMutiylist, status);
            mulityPart.setPanelVisible(true);
            if (mulityDivider != null)
                mulityDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定VIP信息
     */
    private void showVipPanel(String speedDescription, String speedDetailedDescription)
    {
        // Shows the panel only for a non-empty speedDescription and the tip icon only for a
        // non-empty detailed text. unlockHint is tagged with the VIP tag when the panel shows and
        // cleared otherwise. Layouts without vipPanel skip all of this.
        if (vipPanel != null)
        {
            // VIP特权描述
            boolean showVipPanel = !TextUtils.isEmpty(speedDescription);
            vipPanel.setVisibility(showVipPanel ? VISIBLE : GONE);
            if (showVipPanel)
            {
                vipText.setText(speedDescription);
            }
            boolean showVipTip = !TextUtils.isEmpty(speedDetailedDescription);
            vipTip.setVisibility(showVipTip ? VISIBLE : GONE);
            if (showVipTip)
            {
                vipTip.setTag(R.id.style_click_wrap_data, speedDetailedDescription);
            }
            if (unlockHint != null)
            {
                unlockHint.setTag(showVipPanel ? unlockVipSpeedTag : null);
            }
        }
    }

    /**
     * Same layout steps as bindActionResponse, but the balance goes through Html.fromHtml. The
     * batch list is copied field by field from ContentResponse items into MulityWMLInfo.
     */
    private void bindBuyResponse(BuyResponse response)
    {
        String content1 = String.format(ResourceUtils.getString(R.string.read_pay_view_cost),
                response.need, response.need > 1 ? "s" : "");
        costText.setText(Html.fromHtml(content1, null, null));

        String originHtml = String.format(ResourceUtils.getString(R.string.read_pay_view_balance),
                response.money, response.giftMoney);
        balanceText.setText(Html.fromHtml(originHtml));

        bindFootLinks(response.admob, response.forAmountNotEnough);
        String payDescription2 = response.prompt;

        batch2Text.setText(payDescription2);

        ArrayList<ContentResponse.MulityWMLInfo> originList = response.pandaMulityWMLInfoList;
        List<MulityWMLInfo> responseMutiylist = new ArrayList<>();
        if (originList != null) {
            for (ContentResponse.MulityWMLInfo info: originList) {
                MulityWMLInfo item = new MulityWMLInfo();
                item.autoID = info.autoID;
                item.discount = info.discount;
                item.href = info.href;
                item.name = info.name;
                item.value = info.value;
                responseMutiylist.add(item);
            }
        }
        // false is passed for isMoneyEnough, so the batch section is always hidden for BuyResponse
        // panels.
        showMulityInfo(responseMutiylist, false, response.status);

        // VIP特权
        showVipPanel(response.speedDescription, response.speedDetailedDescription);
    }

    /**
     * Chooses the main button's text and tag. Action_20018_Response with enough money: "unlock
     * now", tag VIP speed if locktype is 1 else unlock, options hidden. Otherwise, in order:
     * BuyResponse resultState 10015 gives "continue read" with the unlock tag. A charge offer with
     * chargeDesc uses that text and the chargeUrl tag. An offer without it uses txt_gp_quick
     * formatted with chargeMoney and the tag "". A bare locktype only sets the VIP tag.
     */
    private void setPayFirstActionView(Object payResponse)
    {
        boolean locktype = false;
        boolean chapterPrice0 = false;
        Response_20002_AmountNotEnough amountNotEnough = null;
        if (payResponse instanceof Action_20018_Response)
        {
            Action_20018_Response actionResponse = (Action_20018_Response) payResponse;
            amountNotEnough = actionResponse.forAmountNotEnough;
            locktype = actionResponse.locktype == 1;
            if (actionResponse.isMoneyEnough)
            {
                // 金额充足
                goToGpButton.setText(R.string.unlock_now);
                goToGpButton.setTag(locktype ? unlockVipSpeedTag : unlockTag);
                optionsText.setVisibility(View.GONE);
                return;
            }
        }
        else if (payResponse instanceof BuyResponse)
        {
            BuyResponse buyResponse = (BuyResponse) payResponse;
            amountNotEnough = buyResponse.forAmountNotEnough;
            chapterPrice0 = buyResponse.resultState == 10015;
            locktype = buyResponse.locktype == 1;
        }

        // Appended to the button text when present; chargeDesc "Top up" with tip " 0.99" shows
        // "Top up 0.99".
        String charageMoney = amountNotEnough == null ? "" : amountNotEnough.charageMoneyTip;

        if (chapterPrice0)
        {
            goToGpButton.setText(getResources().getString(R.string.continue_read));
            goToGpButton.setTag(unlockTag);
        }
        else if (amountNotEnough != null)
        {
            if (!TextUtils.isEmpty(amountNotEnough.chargeDesc))
            {
                goToGpButton.setText(amountNotEnough.chargeDesc + (TextUtils.isEmpty(charageMoney) ? "" : charageMoney));
                goToGpButton.setTag(amountNotEnough.chargeUrl);
            }
            else
            {
                goToGpButton.setText(String.format(getResources().getString(R.string.txt_gp_quick),
                        amountNotEnough == null ? 0 : amountNotEnough.chargeMoney) + (TextUtils.isEmpty(charageMoney) ? "" : charageMoney));
                goToGpButton.setTag("");
            }
        }
        else if (locktype)
        {
            // VIP章节以VIP提速可以直接解锁
            goToGpButton.setTag(unlockVipSpeedTag);
        }

        // Reached on every path except the money-enough return.
        optionsText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills up to three footer links from amountNotEnough.footLinks, ignoring entries beyond the
     * third, then arranges the two link rows, the ad entry and the spacer from how many links are
     * visible.
     */
    private void bindFootLinks(Response_20002_Admob admob, Response_20002_AmountNotEnough amountNotEnough)
    {
        if (amountNotEnough != null && !TextUtils.isEmpty(amountNotEnough.charageMoreMoneyText))
        {
            optionsText.setText(amountNotEnough.charageMoreMoneyText);
        }

        // No ad entry is shown when admob is missing or its quantity is zero or less.
        boolean noAd = admob == null || admob.quantity <= 0;
        ArrayList<Response_20002_AmountNotEnough.Response_20002_FootLink> footLinkses
                = amountNotEnough == null ? null : amountNotEnough.footLinks;

        // Links whose index is past the list end are hidden; a list of 2 shows links 0 and 1 and
        // hides link 2.
        int footCount = footLinks.length;
        int len = footLinkses == null ? 0 : footLinkses.size();
        for (int i = 0; i < footCount; i++)
        {
            boolean hasLink = i < len;
            if (hasLink && footLinkses != null && footLinkses.get(i) != null)
            {
                footLinks[i].setText(footLinkses.get(i).title);
                footLinks[i].setTag(footLinkses.get(i).linkUrl);
            }
            footLinks[i].setVisibility(hasLink ? View.VISIBLE : View.GONE);
        }

        // Both rows start hidden and are reopened below by the link count and then the ad.
        footLinkGroup1.setVisibility(GONE);
        footLinkGroup2.setVisibility(GONE);

        int visibility = 0;
        for (int i = 0; i < footLinks.length; i++)
        {
            if (footLinks[i].getVisibility() == View.VISIBLE)
            {
                visibility++;
            }
        }
        // Two links open the first row, three open both, and zero or one leave both closed.
        switch (visibility)
        {
            case 1:
                break;
            case 2:
                // 支持两行布局
                footLinkGroup1.setVisibility(VISIBLE);
                break;
            case 3:
                // 支持两行布局
                footLinkGroup1.setVisibility(VISIBLE);
                footLinkGroup2.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        watchAd1Layout.setVisibility(GONE);
        watchAd2Layout.setVisibility(GONE);

        // With up to two links the ad goes in the first row as entry 1; with three links it goes
        // in the second row as entry 2.
        if (!noAd)
        {
            switch (visibility)
            {
                case 0:
                case 1:
                case 2:
                    //支持两行布局
                    watchAd1Layout.setVisibility(VISIBLE);
                    footLinkGroup1.setVisibility(VISIBLE);
                    break;
                case 3:
                    watchAd2Layout.setVisibility(VISIBLE);
                    footLinkGroup2.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // Both entries get the title and tag even when quantity hides them, so the tap listener
        // always finds the latest admob.
        if (admob != null)
        {
            watchAd1Text.setText(admob.title);
            watchAd1Layout.setTag(admob);
            watchAd2Text.setText(admob.title);
            watchAd2Layout.setTag(admob);
        }
        // Fixed recharge action dispatched by the options text.
        optionsText.setTag("ndaction:rechargecoin( )");

        // The spacer shows only when exactly two children of the first row are visible, such as
        // two links, or one link and the ad entry.
        int count = 0;
        for (int i = 0; i < footLinkGroup1.getChildCount(); i++)
        {
            if (footLinkGroup1.getChildAt(i).getVisibility() == View.VISIBLE)
            {
                count++;
            }
        }
        linkSpace.setVisibility(GONE);
        if (count == 2)
        {
            linkSpace.setVisibility(VISIBLE);
        }
    }

    /**
     * Any throwable during accessibility dispatch is printed and dropped, so it cannot break the
     * reader.
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event)
    {
        try
        {
            super.sendAccessibilityEventUnchecked(event);
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    /**
     * Rewrites the cached purchase file next to the book. The JSON is read, the first
     * ResponseObject entry gets the new status, and the file is written back. A missing file
     * changes nothing, and any failure, including a null bookInfo, is printed and swallowed.
     */
    public void updateStatus(int status)
    {
        try
        {
            // The cache path is derived from the book's file path.
            String lockFile = PreviewFileHelper.toPurchaseFileName(bookInfo.filePath);
            if (new File(lockFile).exists())
            {
                byte[] cacheData = FileUtil.readBytes(lockFile);
                String json = new String(cacheData);
                Response20018Wapper cache = JSON.parseObject(json, Response20018Wapper.class);
                if (cache != null && cache.ResponseObject != null)
                {
                    // Only the first entry is updated; an empty list throws and is caught below,
                    // so nothing is written.
                    cache.ResponseObject.get(0).status = status;
                }

                String cacheString = JSON.toJSONString(cache);
                byte[] cacheBytes = cacheString.getBytes();
                FileUtil.saveBytes(cacheBytes, lockFile);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * 勾选时记录该书的勾选状态
     */
    public void recordUnlockIfChecked()
    {
        // Same check as the main button's unlock path: a ticked box with a bound book stores the
        // hint.
        if (checkHintImg.isSelected() && bookInfo != null)
        {
            BuyHintStore.addHint(bookInfo.bookId);
        }
    }

    /**
     * Runs the handler's logic directly on the caller's thread instead of queueing the message, so
     * 10000 and 3103 replies take effect at once.
     */
    public void dispatchMessage(Message message) {
        if (handler != null) {
            handler.handleMessage(message);
        }
    }

    /**
     * Touches are handled by the listeners set in onFinishInflate, so this callback does nothing.
     */
    @Override
    public void onClick2(MotionEvent event, BookChapterInfo chapterinfo)
    {

    }

    /**
     * Always reports clickable content, so callers route taps to the views from getClickableViews.
     */
    @Override
    public boolean hasClickable()
    {
        return true;
    }
}
