/*
 * Shows the comments on one paragraph of a chapter in a popup window placed above or below a touch
 * point, with paging, liking and day/night styling. The constructor inflates the layout, binds the
 * views and the adapter, seeds the list from the item's preview comments through setData, then
 * fetches page one. Every data change (setData, a loaded page or an added comment) goes through
 * updateHeight and refreshPosition. These resize the window, and re-show it on the other side of
 * the anchor when the chosen gravity flips. The nested adapter and its row holder render each
 * comment and send like or unlike requests, updating the entity in place when the server reports
 * success.
 */
package com.tormelin.bookread.note;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.note.Response_31002.PCommentEntity;
import com.tormelin.beandata.note.Response_31002.Response_31002_Item;
import com.tormelin.beandata.note.Response_31002.SingleStringList;
import com.tormelin.beandata.note.Response_31003;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.BaseItemAdapter;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.UserHeadView;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * anchorX, anchorY and gravity are recorded by showAt and read by refreshPosition, which uses them
 * to decide whether a resize needs a full re-show.
 */
public class ParagraphMarkPopup extends PopupWindow {
    private final int paddingHorizontal = DisplayUtils.dpToPxAlt(15.0f);
    /**
     * Passed to ParagraphMarkActivity.start when the hint text is tapped.
     */
    public static int defaultHeight = 291;
    public static int margin = 10;
    private final int maxHeight = DisplayUtils.dpToPxAlt(200.0f);
    private final int minHeight = DisplayUtils.dpToPxAlt(50.0f);
    private final int popupWidth = DisplayUtils.dpToPxAlt(345.0f);
    private ExpandableHeightListView listView;
    private TextView hintView;
    private SmartRefreshLayout refreshLayout;
    private TextView topIndicator;
    private TextView bottomIndicator;
    /**
     * Gap between the anchor y and the popup edge; showAt overwrites it, and updateIndicators then
     * resets it to paddingHorizontal in portrait or 0 in landscape.
     */
    private int verticalOffset = paddingHorizontal;
    private int innerMargin = DisplayUtils.dpToPxAlt(5.0f);
    private List<PCommentEntity> commentList;
    private Response_31002_Item item;
    /**
     * 1-based page for the comment request; load-more increments it before calling loadComments,
     * and setData resets it to 1.
     */
    public int pageNumber = 1;
    private int paragraphIndex = 0;
    private String chapterId;
    private View mainLayout;
    private View dividerLine;
    private int anchorX = 0;
    private int anchorY = 0;
    private int gravity;
    private String bookId;
    /**
     * Total comment count taken from the item; below 3 the height is measured from the rows,
     * otherwise the maximum height is used.
     */
    private int commentCount = 0;
    /**
     * Height last given to the window, computed by updateHeight.
     */
    private int realHeight;
    private Activity activity;

    /**
     * Renders PCommentEntity rows, one CommentItemHolder per recycled row view.
     */
    static class ParagraphMarkAdapter extends BaseItemAdapter<PCommentEntity> {
        private Context context;

        public ParagraphMarkAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentItemHolder holder;

            // Inflates a row only when there is none to recycle; the holder is kept in the view
            // tag so recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.para_mark_show_item, null);
                holder = new CommentItemHolder();
                holder.bindItemView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentItemHolder) convertView.getTag();
            }
            // Theming runs before data binding on every call, because a recycled row may have been
            // styled for the other mode.
            holder.applyNightTheme();
            PCommentEntity item = getItem(position);
            holder.bindData(item);
            // Passes true only for the last row.
            holder.setDividerVisible(position == getCount() - 1);
            return convertView;
        }

        static class CommentItemHolder {
            private View itemView;
            private UserHeadView headerView;
            private TextView timeView;
            private TextView nameView;
            private TextView zanCountView;
            private TextView contentView;
            private ImageView readSelfIcon;
            private View zanWrapper;
            private ImageView zanIcon;
            private View dividerView;
            /**
             * Mode last applied to this row, null until the first applyNightTheme call; used to
             * skip recolouring when the mode has not changed.
             */
            private Boolean dayMode;
            private ImageLoader requestClient = ImageLoaderHolder.getImageLoader();

            /**
             * Four badge slots, filled by bindItemView from the resource ids named icon_1 to
             * icon_4.
             */
            private ImageView[] iconViews = new ImageView[4];
            /**
             * Per-row guard, so a tap while a like request is in flight is ignored.
             */
            private boolean isRequesting = false;

            public void bindItemView(View itemView) {
                this.itemView = itemView;
                headerView = itemView.findViewById(R.id.header);
                timeView = itemView.findViewById(R.id.time);
                nameView = itemView.findViewById(R.id.name);
                zanCountView = itemView.findViewById(R.id.zan);
                contentView = itemView.findViewById(R.id.content);
                readSelfIcon = itemView.findViewById(R.id.read_self);

                zanWrapper = itemView.findViewById(R.id.zan_wrapper);
                zanIcon = itemView.findViewById(R.id.zan_icon);
                for (int i = 0; i < iconViews.length; i++) {
                    // Looks ids up by name, so a layout lacking one of these ids leaves that slot
                    // null.
                    iconViews[i] = itemView.findViewById(itemView.getContext().getResources().getIdentifier("icon_" + (i + 1), "id", itemView.getContext().getPackageName()));
                }
                dividerView = itemView.findViewById(R.id.divider);

                // The listener reads the bound entity from the wrapper's tag, which bindData sets.
                zanWrapper.setOnClickListener(zanClickListener);
            }

            public void bindData(PCommentEntity item) {
                //显示评论内容
                headerView.setHeadUrl(item.headImgUrl);
                timeView.setText(DateUtils.formatDisplayTime(item.dateTimeStr));
                nameView.setText(item.nick);

                // The HTML content is parsed into spans first, and smiley images are then applied
                // on top of it.
                SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(item.content));
                contentView.setText(Smileyhelper.getInstance().applySmileys(content));

                String zan = item.upCount;
                // A count of three or more characters after trimming shows as 99+; "42" shows as
                // is, "100" shows 99+.
                if (zan.trim().length() >= 3) {
                    zanCountView.setText("99+");
                } else {
                    zanCountView.setText(item.upCount);
                }
                // The selected state drives the like icon and text selectors, and it tells the
                // click listener whether the comment is currently liked.
                zanWrapper.setSelected(item.hasUpVote == 1);
                zanWrapper.setTag(item);

                if (item.IsSecret == 1) {//只对自己可见，隐藏赞
                    zanWrapper.setVisibility(View.GONE);
                    readSelfIcon.setVisibility(View.VISIBLE);
                } else {
                    zanWrapper.setVisibility(View.VISIBLE);
                    readSelfIcon.setVisibility(View.GONE);
                }

                headerView.setBadgeUrl(item.IsVip == 1, item.headFrameUrl);

                // Slot i shows only when IconList has a non-null i-th entry with a non-empty
                // IconUrl. Every other slot is set GONE, so a recycled row keeps no icon from its
                // previous comment.
                for (int i = 0; i < iconViews.length; i++) {
                    if (i < item.IconList.size()) {
                        SingleStringList iconView = item.IconList.get(i);
                        if (iconView != null) {
                            if (!TextUtils.isEmpty(iconView.IconUrl)) {
                                requestClient.pullForImageView(iconView.IconUrl, iconViews[i]);
                                iconViews[i].setVisibility(View.VISIBLE);
                            } else {
                                iconViews[i].setVisibility(View.GONE);
                            }
                        } else {
                            iconViews[i].setVisibility(View.GONE);
                        }

                    } else {
                        iconViews[i].setVisibility(View.GONE);
                    }

                }
            }

            public void setDividerVisible(boolean visible) {
                if (visible) {
                    // INVISIBLE rather than GONE keeps the divider's space in the row.
                    dividerView.setVisibility(View.INVISIBLE);
                } else {
                    if (dividerView.getVisibility() != View.VISIBLE) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            private View.OnClickListener zanClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    // Clicks whose id fails AppMetaUtils.matchesMask with 1000 are only reported
                    // to the analytics tracker and do nothing else.
                    if (!AppMetaUtils.matchesMask(v.getId(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (v.getTag() instanceof PCommentEntity) {
                        // The requested state is the opposite of the current selection, so tapping
                        // a liked comment unlikes it.
                        boolean state = !v.isSelected();
                        toggleZan((PCommentEntity) v.getTag(), state);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            /**
             * 点赞
             *
             * @param entity
             */
            public void toggleZan(final PCommentEntity entity, final boolean zan) {
                // isRequesting is cleared only in onData, so until a response arrives, further
                // toggles on this row are dropped.
                if (isRequesting) {
                    return;
                }

                isRequesting = true;
                UrlBuilder urlBuilder = new UrlBuilder();
                urlBuilder.putParam("CommentId", Long.valueOf(entity.pCommentId));
                // DoType is 0 to like and 1 to unlike.
                urlBuilder.putParam("DoType", Integer.valueOf(zan ? 0 : 1));
                String url = urlBuilder.buildUrlWithAction(31004);
                DataPuller.getInstance().pullData(
                        url,
                        new DataCallback<Void>() {
                            @Override
                            public void onData(String url, BaseData<Void> data) {
                                isRequesting = false;
                                // The entity is changed and rebound only on SUCCESS_CODE; the
                                // toast with the server's description shows either way.
                                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                                    int zanCount;
                                    // An empty or non-numeric count is treated as 0.
                                    try {
                                        zanCount = Integer.valueOf(entity.upCount);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        zanCount = 0;
                                    }
                                    // For an upCount of "7", a like stores hasUpVote 1 and "8",
                                    // while an unlike stores 0 and "6". bindData then redraws the
                                    // row from the changed entity.
                                    if (zan) {
                                        entity.hasUpVote = 1;
                                        entity.upCount = (zanCount + 1) + "";
                                    } else {
                                        entity.hasUpVote = 0;
                                        entity.upCount = (zanCount - 1) + "";
                                    }
                                    bindData(entity);
                                }
                                ToastUtils.showShortText(data.Description);
                            }
                        },
                        new TypedDataParser(Void.class)
                );
            }

            /**
             * 设置夜间模式
             */
            public void applyNightTheme() {
                try {
                    // Recolours only on the first call or when the reader mode has changed since
                    // the last one. Any exception from settings or resources is printed, and the
                    // row keeps its previous colours.
                    if (dayMode == null || dayMode.booleanValue() != ReadSettings.getInstance().isDayMode()) {
                        dayMode = ReadSettings.getInstance().isDayMode();
                        nameView.setTextColor(dayMode.booleanValue() ? getColor(R.color.uniform_text_2) : Color.parseColor("#808080"));
                        timeView.setTextColor(dayMode.booleanValue() ? getColor(R.color.uniform_text_21) : Color.parseColor("#595959"));
                        zanCountView.setTextColor(getColorStateList(dayMode.booleanValue() ? R.color.para_zan_color_selector : R.color.night_para_zan_color_selector));
                        zanIcon.setImageResource(dayMode.booleanValue() ? R.drawable.para_zan_selector : R.drawable.night_para_zan_selector);
                        contentView.setTextColor(getColor(dayMode.booleanValue() ? R.color.uniform_text_1 : R.color.uniform_text_21));
                        dividerView.setBackgroundColor(Color.parseColor(dayMode.booleanValue() ? "#e5e5e5" : "#333333"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Reads through the row's context, so bindItemView must have run first.
             */
            public int getColor(int colorId) {
                return itemView.getContext().getResources().getColor(colorId);
            }

            public ColorStateList getColorStateList(int colorId) {
                return itemView.getContext().getResources().getColorStateList(colorId);
            }
        }
    }

    private ParagraphMarkAdapter adapter;
    /**
     * screenLocation[1] is used as the height that decides above-or-below placement and the bottom
     * offset. screenLocation[0] is used as the width the popup is centred in when the indicators
     * are placed.
     */
    private int[] screenLocation;
    private String requestKey;

    /**
     * Order matters here: bindViews creates the adapter and refresh layout that setData uses.
     * loadComments reads the chapterId and paragraphIndex that setData stores, so it runs last and
     * replaces the preview comments with page one.
     */
    public ParagraphMarkPopup(Activity activity, Response_31002_Item item, String requestKey, String chapterId, int paragraphIndex, String bookId, int[] screenLocation) {
        super(activity);
        this.item = item;
        this.activity = activity;
        // Provisional height before any rows exist; activity must already be assigned because the
        // display size comes from it.
        realHeight = calculateMaxHeight();
        this.requestKey = requestKey;
        this.screenLocation = screenLocation;

        View content = LayoutInflater.from(activity).inflate(R.layout.paragraph_mark_show_layout, null);
        setContentView(content);
        bindViews(content);

        setFocusable(true);
        setWidth(popupWidth);

        // A non-null background, together with focus and outside touchability, lets a tap outside
        // the window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setData(item, chapterId, paragraphIndex, bookId);
        loadComments();
    }

    /**
     * Caps the height at 310dp or at half the display minus 10dp and verticalOffset, whichever is
     * smaller. With a 2000 px display, 10dp as 30 px and an offset of 45 px, the second value is
     * 925 px, so a 310dp value of 930 px would lose to it.
     */
    private int calculateMaxHeight() {
        int maxHeight = Math.min(
                DisplayUtils.dpToPxAlt(310.0f),
                (activity.getWindowManager().getDefaultDisplay().getHeight() / 2) - DisplayUtils.dpToPxAlt(10.0f) - verticalOffset);
        return maxHeight;
    }

    public void setLocation(int[] screenLocation) {
        this.screenLocation = screenLocation;
    }

    /**
     * Sets the window height from the content. With no adapter it uses the cap. With fewer than 3
     * comments it starts at minHeight and adds each measured row, stopping once the cap is
     * reached. With 3 or more comments it uses the cap.
     */
    void updateHeight() {
        final int maxHeight = calculateMaxHeight();
        if (adapter == null) {
            realHeight = maxHeight;
        } else {
            // The maxHeight used below is the local cap from calculateMaxHeight, not the 200dp
            // field.
            int height = minHeight;

            if (commentCount < 3) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Each row is inflated fresh and measured at most popupWidth wide with
                    // unlimited height. Rows of 120 and 150 px over a 150 px minHeight give 420
                    // px, unless the cap is lower.
                    View view = adapter.getView(i, null, null);
                    view.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height += view.getMeasuredHeight();
                    if (height >= maxHeight) {
                        break;
                    }
                }
                realHeight = Math.min(height, maxHeight);
            } else {
                realHeight = maxHeight;
            }
        }
        setHeight(realHeight);
    }

    private void bindViews(View content) {
        listView = content.findViewById(R.id.list_mark);
        listView.setTouchable(true);
        hintView = content.findViewById(R.id.text_hint);
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its
        // intrinsic size first, or the icon would not appear.
        Drawable drawable = ReadSettings.getInstance().isDayMode() ? ResourceUtils.getDrawable(R.drawable.para_edit_icon)
                : ResourceUtils.getDrawable(R.drawable.para_edit_icon_night);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        hintView.setCompoundDrawables(drawable, null, null, null);

        refreshLayout = content.findViewById(R.id.refreshGroup);
        topIndicator = content.findViewById(R.id.indicator_top);
        bottomIndicator = content.findViewById(R.id.indicator_bottom);

        adapter = new ParagraphMarkAdapter(activity);
        listView.setAdapter(adapter);


        // Only load-more is enabled, and only on a user pull; each pull advances the page and
        // fetches it.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNumber++;
                loadComments();
            }
        });

        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!AppMetaUtils.matchesMask(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (activity != null) {
                    // Opens the full paragraph note screen for the same book, chapter and
                    // paragraph.
                    ParagraphMarkActivity.start(activity, bookId, requestKey, chapterId, paragraphIndex, defaultHeight);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mainLayout = content.findViewById(R.id.main_layout);
        dividerLine = content.findViewById(R.id.line);

    }

    /**
     * The verticalOffset argument affects only the gravity decision, because updateIndicators
     * resets the field before the window is placed.
     */
    public void showAt(int x, int y, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        applyTheme();
        anchorX = x;
        anchorY = y;
        int height = screenLocation[1];

        // With a height of 2000, y at 600, a cap of 900 and an offset of 45, the sum 1545 is below
        // 2000, so the popup opens below the anchor. With y at 1300 the sum is 2245, so it opens
        // above.
        gravity = calculateGravity(height, y);
        boolean isTop = (gravity & Gravity.TOP) == Gravity.TOP;
        updateIndicators(isTop);
        adjustIndicatorMargins(x);
        View anchor = getAnchorView();
        if (isTop) {
            setAnimationStyle(R.style.popwin_bottom_anim);
            // With TOP gravity, y is measured from the top, so the popup starts verticalOffset
            // below the anchor.
            showAtLocation(anchor, gravity, 0, y + this.verticalOffset);
        } else {
            setAnimationStyle(R.style.popwin_down_to_up_anim);
            try {
                // With BOTTOM gravity, y is measured from the bottom, so height minus y puts the
                // popup's lower edge at the anchor, raised by verticalOffset and the navigation
                // bar height.
                showAtLocation(anchor, gravity, 0, height - y + this.verticalOffset + ImmersionBar.getNavigationBarHeight(activity));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Day mode hides the background's night layer with alpha 0, and night mode shows it with alpha
     * 255. The indicator arrows and divider line are switched to match.
     */
    private void applyTheme() {
        Drawable drawable = mainLayout.getBackground();
        Drawable night = null;
        if (drawable instanceof LayerDrawable) {
            night = ((LayerDrawable) (drawable)).findDrawableByLayerId(R.id.night);
        }
        boolean isDayMode = ReadSettings.getInstance().isDayMode();
        if (isDayMode) {
            bottomIndicator.setBackgroundResource(R.drawable.indicator_bottom);
            topIndicator.setBackgroundResource(R.drawable.indicator_top);
            if (night != null) {
                night.setAlpha(0);
            }
        } else {
            bottomIndicator.setBackgroundResource(R.drawable.indicator_bottom_night);
            topIndicator.setBackgroundResource(R.drawable.indicator_top_night);
            if (night != null) {
                night.setAlpha(255);
            }
        }
        dividerLine.setBackgroundColor(isDayMode ? Color.parseColor("#e6e6e6") : ResourceUtils.getColor(R.color.uniform_text_1));
    }

    /**
     * In portrait, only the arrow on the side facing the anchor shows. In landscape, both arrows
     * are hidden and the offset drops to 0, so the popup touches the anchor line.
     */
    void updateIndicators(boolean isTop) {
        if (isTop) {
            bottomIndicator.setVisibility(View.GONE);
            topIndicator.setVisibility(View.VISIBLE);
        } else {
            bottomIndicator.setVisibility(View.VISIBLE);
            topIndicator.setVisibility(View.GONE);
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            verticalOffset = paddingHorizontal;
        } else {
            bottomIndicator.setVisibility(View.GONE);
            topIndicator.setVisibility(View.GONE);
            verticalOffset = 0;
        }
    }


    private void adjustIndicatorMargins(int x) {
        View[] viewArray = {bottomIndicator, topIndicator};
        adjustViewMargins(x, viewArray);
    }

    /**
     * Places each arrow under x. With screenLocation[0] 1080 and popupWidth 1035, winLeft is 22. A
     * 40 px arrow at x 500 gets (500 - 22) - 20 = 458. At x 1040, 1080 exceeds 1057, so the arrow
     * is pinned at 1035 - 40 - innerMargin. Any x at or left of winLeft gives winLeft + 20.
     */
    private void adjustViewMargins(int x, View[] viewArray) {
        for (int i = 0; i < viewArray.length; i++) {
            ViewGroup.LayoutParams layoutParams = viewArray[i].getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                int winLeft = (screenLocation[0] - popupWidth) / 2;
                int marginLeft;
                if (layoutParams.width + x > winLeft + popupWidth) {
                    marginLeft = popupWidth - layoutParams.width - innerMargin;
                } else {
                    marginLeft = (x - winLeft) - layoutParams.width / 2;
                }
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = winLeft < x ? marginLeft : (winLeft + layoutParams.width / 2);
            }
        }
    }

    /**
     * Chooses TOP (popup below the anchor) when the capped height plus offset fits between y and
     * the given height, and BOTTOM (popup above the anchor) otherwise.
     */
    private int calculateGravity(int height, int y) {
        Logger.error("============y=" + y + "======mRealHeight=" + realHeight + "==y + mRealHeight=" + (realHeight + y) + "============height=" + height);
        if (y + calculateMaxHeight() + verticalOffset < height) {
            return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
    }

    private View getAnchorView() {
        // The activity's content view is the anchor, so showAtLocation offsets are relative to the
        // window, not to a tapped view.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public void loadComments() {
        // Page 1 replaces the adapter's rows, and later pages are appended. Height and placement
        // are then recomputed for the new content.
        NoteRequests.loadParagraphComments(requestKey, chapterId, paragraphIndex, pageNumber, new NoteRequests.ParagraphCommentsCallback() {
            @Override
            public void onLoaded(Response_31003 data) {
                if (pageNumber == 1) {
                    adapter.setItems(data.commentData);
                } else {
                    adapter.addItems(data.commentData);
                }
                adapter.notifyDataSetChanged();
                refreshPosition();
                // A null or empty page marks the list finished so no further load-more is offered;
                // setData clears that mark.
                if (data.commentData == null || data.commentData.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Ends the pull animation whether or not more data remains.
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void addComment(PCommentEntity data) {
        Logger.error("=======================add=");
        if (data == null) return;
        // A new comment goes to the top of the list; a null comment is ignored.
        adapter.getItems().add(0, data);
        adapter.notifyDataSetChanged();
        refreshPosition();
    }

    /**
     * Recomputes the height. If the new gravity differs from the one in use, a showing popup is
     * dismissed and shown again at the stored anchor. Otherwise the window is resized in place.
     */
    private void refreshPosition() {
        updateHeight();
        if (calculateGravity(screenLocation[1], anchorY) != gravity) {
            setHeight(realHeight);
            if (isShowing()) {
                dismiss();
                showAt(anchorX, anchorY, verticalOffset);
            }
        } else {
            this.update(popupWidth, realHeight);
        }
    }

    /**
     * Re-targets the popup to another paragraph. It resets paging to page 1 and shows the item's
     * preview comments, but fetches nothing itself, so callers wanting fresh data call
     * loadComments afterwards.
     */
    public void setData(Response_31002_Item oldItem, String chapterId, int paragraphIndex, String bookId) {
        commentCount = oldItem.commentCount;
        pageNumber = 1;
        item = oldItem;
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        commentList = oldItem.commentData;
        this.bookId = bookId;
        adapter.setItems(commentList);
        adapter.notifyDataSetChanged();
        // Re-enables load-more in case an earlier paragraph had exhausted its pages.
        refreshLayout.setNoMoreData(false);

        updateHeight();

        onDataChanged();
    }

    private void onDataChanged() {

    }
}
