/*
 * Renders the last day of the weekly strip, which lists its totals as text lines instead of reward
 * icons, and reveals the signed stamp after a sign-in. bindItem fills the sub-title only for
 * today's card or in debug builds, with one HTML line per non-zero reward total. showSignResult
 * ignores its response and only animates the stamp.
 */
package com.tormelin.reader.sign;

import android.animation.ValueAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.CommonConfig;
import com.tormelin.commonlib.common.ResourceUtils;
import com.jr.changduxiaoshuo.R;

public class WeekSignLastHolder implements SignCardHolder {

    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.is_sign)
    ImageView isSign;

    /**
     * Root card view; it is marked selected for today's card.
     */
    View itemView;

    public WeekSignLastHolder(View itemView) {
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Keys on item.isToday rather than dayFlag. Other days only get the title and stamp, and the
     * sub-title keeps its existing colours and text.
     */
    @Override
    public void bindItem(Response_6002.SignItem item) {
        // 标题
        title.setText(item.title);
        isSign.setVisibility(item.hasSigned ? View.VISIBLE : View.GONE);

        // 礼包
        if (item.isToday || CommonConfig.debug) {
            // CommonConfig.debug forces the today styling and, below, adds the jifen line even
            // when its total is 0.
            itemView.setSelected(true);
            title.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            subTitle.setTextColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.white));
            StringBuffer buffer = new StringBuffer();

            // Any positive sign-card gain wraps each amount in an orange-red font tag with a
            // trailing space; otherwise the bare number is appended.
            boolean hasGainAdd = item.signCardGainMoney > 0 || item.signCardGainGift > 0 || item.signCardGainJiFen > 0;
            boolean isSp = ResourceUtils.getBool(com.fenberen.pay.base.R.bool.is_ereader_spain_product);
            // The Spain product uses 7 (in setTextSize's default unit, sp) and adds a space
            // between amount and label.
            if (isSp) {
                subTitle.setTextSize(7);
            }
            if (item.totalGainMoney > 0) {
                if (hasGainAdd) {
                    buffer.append(String.format("<font color='#ff4902'>%d </font>", item.totalGainMoney));
                } else {
                    buffer.append(String.valueOf(item.totalGainMoney));
                }

                if (isSp) {
                    buffer.append(" ");
                }
                buffer.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.money));
            }
            // Lines after the first are joined with <br>. E.g. totalGainMoney 20, no gift,
            // totalGainJiFen 5, no sign-card gain and not Spain give "20" plus the money label,
            // then <br>, then "5" plus the credit label.
            if (item.totalGainGift > 0) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("<br>");
                }
                if (hasGainAdd) {
                    buffer.append(String.format("<font color='#ff4902'>%d </font>", item.totalGainGift));
                } else {
                    buffer.append(String.valueOf(item.totalGainGift));
                }
                if (isSp) {
                    buffer.append(" ");
                }
                buffer.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.gift_money));
            }
            if (item.totalGainJiFen > 0 || CommonConfig.debug) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append("<br>");
                }
                if (hasGainAdd) {
                    buffer.append(String.format("<font color='#ff4902'>%d </font>", item.totalGainJiFen));
                } else {
                    buffer.append(String.valueOf(item.totalGainJiFen));
                }
                if (isSp) {
                    buffer.append(" ");
                }
                buffer.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.credit));
            }

            // An empty buffer leaves the sub-title's existing text in place.
            if (!TextUtils.isEmpty(buffer.toString())) {
                subTitle.setText(Html.fromHtml(buffer.toString()));
            }
        }
    }

    /**
     * The response is not read; the animation runs whether or not it is null.
     */
    @Override
    public void showSignResult(Response_6001 response_6001) {
        // isSign is null after unbind, and then nothing is animated.
        if (isSign == null) {
            return;
        }
        isSign.post(new Runnable() {
            @Override
            public void run() {
                // Alpha steps through 0, 0.5 and 1 over 500 ms. The stamp becomes visible on the
                // first update, and the null check covers an unbind mid-animation.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 0.5f, 1f);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (isSign != null) {
                            if (isSign.getVisibility() != View.VISIBLE) {
                                isSign.setVisibility(View.VISIBLE);
                            }
                            isSign.setAlpha(value);
                        }
                    }
                });
                valueAnimator.start();
            }
        });
    }
}
