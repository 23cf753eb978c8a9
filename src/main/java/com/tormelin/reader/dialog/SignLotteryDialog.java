/*
 * A popup for a sign-in lottery that shows up to six prizes in a grid. Pressing the button starts
 * an endless highlight lap over the cells and, at the same time, requests a draw with action 3512.
 * On success every date in the shared sign-in data is marked as drawn and republished, and the
 * prize with the returned id is located. The animation is then redirected to slow down and stop on
 * that cell, and one second later the result panel replaces the grid. A failed request, an
 * unmatched id or dismissal cancels the animation and clears highlights; the animator field being
 * non-null is what marks a draw as running.
 */
package com.tormelin.reader.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.Response_40048_Items;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.reader.adapter.LotteryGridAdapter;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_3512;
import com.tormelin.reader.net.response.Response_40048;
import com.tormelin.reader.e.Response3503LiveData;
import com.jr.changduxiaoshuo.R;

import java.util.Iterator;
import java.util.List;

public class SignLotteryDialog extends AnimStylePopupWindow {

    /**
     * Milliseconds per one-cell step, so one lap of six cells takes 1800 ms.
     */
    public static final long SLOT_DURATION = 300;

    ValueAnimator animator;
    // 转动时依次高亮的格子下标
    final int[] slotOrder = {0, 1, 2, 5, 4, 3};
    final LotteryGridAdapter adapter;
    /**
     * Set on a successful draw and read by showResult for the prize name and links.
     */
    private Response_3512 lotteryResult;
    private BaseActivity activity;
    /**
     * Set by highlightItem; its image is loaded into the result panel.
     */
    private Response_40048_Items winningItem;
    private final Response3503LiveData dataStore;

    public SignLotteryDialog(final BaseActivity activity, final Response3503LiveData lotteryData, final Response_40048 result) {
        super(activity);
        this.adapter = new LotteryGridAdapter(activity);
        this.activity = activity;
        this.dataStore = lotteryData;
        LotteryViews views = (LotteryViews) getViewHolder();
        views.lotteryGrid.setAdapter(this.adapter);
        views.lotteryGrid.setExpanded(true);
        views.lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when drawing isn't allowed or a spin is already running. The
                // spin starts before the request so it covers the network wait.
                if (result != null && result.canLottery && animator == null) {
                    startLotteryAnimation();
                    requestLottery();
                }

            }
        });

        views.resultActionAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the award log link; showData hides this button when that link is empty.
                activity.handleNdAction(result.awardLog);
            }
        });

        showData(result);
    }

    private void showData(final Response_40048 result) {
        // Only the first six prizes are shown because slotOrder covers six cells, so eight items
        // show as the first six.
        List<Response_40048_Items> data = result.items.size() > 6 ? result.items.subList(0, 6) : result.items;
        adapter.setItems(data);

        LotteryViews views = (LotteryViews) getViewHolder();
        views.resultPanel.setVisibility(View.GONE);
        views.lotteriesPanel.setVisibility(View.VISIBLE);
        // The background only signals availability; the click handler checks canLottery again.
        views.lotteryButton.setBackgroundResource(result.canLottery ? R.drawable.btn_start_lottery : R.drawable.btn_start_lottery_disable);
        views.resultActionAlt.setVisibility(TextUtils.isEmpty(result.awardLog) ? View.GONE : View.VISIBLE);
    }

    public void requestLottery() {
        String url = new UrlBuilder().buildUrlWithAction(3512);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3512>() {
                            @Override
                            public void onData(String s, BaseData<Response_3512> data) {
                                // The server's description is toasted on every reply, success or
                                // not.
                                ToastUtils.showShortText(data.Description);
                                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                                    // Flags every date as drawn and pushes the data back, so
                                    // observers of the shared store see the draw used; a store
                                    // with no data is skipped.
                                    final Response_3503 response3503 = (Response_3503) dataStore.getData();
                                    if (response3503 != null) {
                                        for (Iterator<DateInfo> it = response3503.dateInfos.iterator();
                                             it.hasNext(); ) {
                                            DateInfo dateInfo = it.next();
                                            dateInfo.hasLottery = true;
                                        }
                                        dataStore.updateData(response3503);
                                    }
                                    final Response_3512 lotteryResult = data.get();
                                    SignLotteryDialog.this.lotteryResult = lotteryResult;
                                    // The winner is matched by lotteryId against the shown items;
                                    // if no shown item matches, the spin is stopped and reset.
                                    boolean found = false;
                                    // Every item whose lotteryId matches calls highlightItem, so
                                    // with duplicate ids the last match becomes winningItem and
                                    // restarts the stop.
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        Response_40048_Items item = (Response_40048_Items) adapter.getItem(i);
                                        if (item.lotteryId == lotteryResult.id) {
                                            found = true;
                                            highlightItem(item);
                                        }
                                    }
                                    if (!found) {
                                        resetLottery();
                                    }
                                } else {
                                    resetLottery();
                                }
                            }

                            @Override
                            public void onError(String param, int code) {
                                ToastUtils.showLongText("errorcode:" + code);
                                resetLottery();
                            }
                        },
                new TypedDataParser(Response_3512.class));
    }

    private void highlightItem(Response_40048_Items item) {
        SignLotteryDialog.this.winningItem = item;
        // Converts a grid index into its step in slotOrder, for example grid index 5 is step 3.
        int index = adapter.indexOf(item);
        if (index != -1) {
            int item2 = -1;
            for (int i = 0; i < 6; i++) {
                if (slotOrder[i] == index) {
                    item2 = i;
                    break;
                }
            }
            startSpin(item2);
        } else {
            resetLottery();
        }
    }

    private void startSpin(int item) {
        // A missing animator means the spin was already reset, for example by dismissal, so there
        // is nothing to steer.
        if (animator == null) {
            return;
        }
        int current = (int) animator.getAnimatedValue();
        animator.cancel();
        // The spin restarts from 0 and runs three full laps plus the target step. With current 4
        // and target step 3, value is 17, so it animates 0 to 21 over 5100 ms and stops on 21 % 6
        // = 3, which is cell 5.
        int value = item + slotOrder.length * 3 - current;
        animator.setIntValues(0, current + value);
        animator.setFrameDelay(current);
        animator.setDuration(value * SLOT_DURATION);
        // Ending the endless repeat is what lets the update listener reach its completion check.
        animator.setRepeatCount(0);
        // Deceleration makes the highlight slow down as it nears the winning cell.
        animator.setInterpolator(new DecelerateInterpolator(1.0f));
        animator.start();

    }

    private void startLotteryAnimation() {
        animator = ValueAnimator.ofInt(0, 6);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is reduced to a step and mapped to a cell, so value 9 gives
                // step 3 and lights cell 5.
                int offset = (int) animation.getAnimatedValue();
                int index = offset % 6;
                index = slotOrder[index];
                ExpandableHeightGridView views = ((LotteryViews) getViewHolder()).lotteryGrid;
                int count = views.getChildCount();
                View child;
                for (int i = 0; i < count; i++) {
                    child = views.getChildAt(i);
                    LotteryGridAdapter.LotteryHolder holder = (LotteryGridAdapter.LotteryHolder) child.getTag();
                    // Exactly one child, the one whose position equals the cell index, is lit on
                    // each frame.
                    holder.image.setSelected(i == index);
                }
                int repeatCount = animation.getRepeatCount();
                // During the endless phase the listener stops here; only the final, non-repeating
                // spin can finish.
                if (repeatCount != 0) {
                    return;
                }
                float fraction = animation.getAnimatedFraction();
                // At the last frame the winning cell stays lit for 1000 ms before the result panel
                // appears.
                if (fraction == 1f) {
                    ((LotteryViews) getViewHolder()).rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    }, 1000);
                }
            }
        });
        // One linear lap over all six cells, repeated until startSpin or resetLottery takes over.
        animator.setDuration(slotOrder.length * SLOT_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void showResult() {
        LotteryViews views = (LotteryViews) getViewHolder();
        views.lotteriesPanel.setVisibility(View.GONE);
        views.resultPanel.setVisibility(View.VISIBLE);
        views.resultButtons.setVisibility(View.VISIBLE);
        views.lotteryButton.setVisibility(View.GONE);
        // Without a draw result, only the panel switch happens and the texts and buttons keep
        // their previous state.
        if (lotteryResult != null) {
            views.lotteryName.setText(lotteryResult.rewardString);
            boolean hasLink = !TextUtils.isEmpty(lotteryResult.awardLogLink);
            // The result action appears only when there is a link; tapping it opens the link and
            // closes the dialog.
            views.resultAction.setVisibility(hasLink ? View.VISIBLE : View.GONE);
            if (hasLink) {
                views.resultAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleNdAction(lotteryResult.awardLogLink);
                        dismiss();
                    }
                });
            }
            views.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            views.watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the follow-up link but, unlike the result action, leaves the dialog
                    // open.
                    activity.handleNdAction(lotteryResult.gotoLink);
                }
            });


            views.watchButton.setVisibility(TextUtils.isEmpty(lotteryResult.gotoLink) ? View.GONE : View.VISIBLE);
        }
        if (winningItem != null) {
            ImageLoaderHolder.getImageLoader().pullForImageView(winningItem.imgSrc, views.lotteryImage);
        }
    }

    private void resetLottery() {
        // Nulling the animator re-enables the start button and makes a late startSpin return
        // early.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Any exception while clearing cell highlights is swallowed, so adapter.clearSelection
        // still runs.
        try {
            ExpandableHeightGridView views = ((LotteryViews) getViewHolder()).lotteryGrid;
            int count = views.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = views.getChildAt(i);
                LotteryGridAdapter.LotteryHolder holder = (LotteryGridAdapter.LotteryHolder) child.getTag();
                holder.image.setSelected(false);
            }
        } catch (Exception e) {
        }
        adapter.clearSelection();
    }

    @Override
    protected void onDismissed() {
        // Stops any running spin before the base dismissal so no update or delayed result touches
        // a closed popup's views.
        resetLottery();
        super.onDismissed();
    }

    @Override
    protected View createView(Context context) {
        return View.inflate(context, R.layout.dialog_sign_lottery, null);
    }

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return createLotteryViews();
    }

    /**
     * Overridable factory for the view holder that createViewHolder returns.
     */
    protected LotteryViews createLotteryViews() {
        return new LotteryViews();
    }

    /**
     * Holds the popup's views after bind looks them up in the inflated container.
     */
    public static class LotteryViews implements AbsPopupWindow.ViewHolder {

        View lotteryButton;
        ExpandableHeightGridView lotteryGrid;

        TextView lotteryName;
        ImageView lotteryImage;
        View resultAction;
        View resultActionAlt;

        private View resultPanel;
        private View resultButtons;
        private View dismissButton;

        private View watchButton;
        private View lotteriesPanel;
        private View rootView;


        @Override
        public void bind(View container) {
            lotteryButton = container.findViewById(R.id.lottery_btn);
            lotteryGrid = (ExpandableHeightGridView) container.findViewById(R.id.grid_lottery_item);
            resultPanel = container.findViewById(R.id.panel_lottery_result);
            resultButtons = container.findViewById(R.id.panel_result_btn);
            lotteriesPanel = container.findViewById(R.id.panel_lotteries);
            lotteryName = (TextView) container.findViewById(R.id.lottery_name);
            lotteryImage = (ImageView) container.findViewById(R.id.img_lottery_item);
            resultAction = container.findViewById(R.id.result_action);
            resultActionAlt = container.findViewById(R.id.result_action_1);
            dismissButton = container.findViewById(R.id.action_dismiss);
            watchButton = container.findViewById(R.id.action_watch);
            // Kept so the update listener can post the delayed showResult on the popup's own view.
            rootView = container;
        }
    }
}
