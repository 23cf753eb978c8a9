/*
 * Binds a week of daily sign-in entries into list rows using two layouts, the second for the item
 * flagged isLastDay. Each bind runs applyStatus, applyTodayStyle and applyDayBackground on the row
 * views, then fills in the text. Ordinary days get one combined reward string from
 * buildRewardText, while the last day shows credit, money and gift in separate groups with
 * connector views between them. Today's unsigned entry pulses through an AnimatorSet kept in the
 * row view's tag and reused on later binds. The style helpers catch and print exceptions, so a
 * missing view only skips that styling.
 */
package com.tormelin.reader.sign;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.jr.changduxiaoshuo.R;

public class WeekSignAdapter extends LayoutRecyclerAdapter<Response_6002.SignItem> {

    /**
     * No data list is given here; bindItem expects view type 0 for normal days and 1, from
     * getItemViewType, for the last day.
     */
    public WeekSignAdapter() {
        super(null, new int[]{
                R.layout.week_sign_normal_layout,
                R.layout.week_sign_last_day_layout
        });
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Response_6002.SignItem item, int position) {
        // The type is read once and passed to applyTodayStyle, which picks the pulse size and
        // today background from it.
        int itemViewType = getItemViewType(position);
        applyStatus(holder, item);
        applyTodayStyle(holder,item,itemViewType);
        applyDayBackground(holder);
        if(itemViewType == 0){
            holder.setText(R.id.day,item.title);
            holder.setText(R.id.sign_data,buildRewardText(holder,item));
            // The signed mark is set both ways on every bind because a row is reused for other
            // days.
            holder.setVisibility(R.id.sign_status,item.hasSigned ? View.VISIBLE : View.GONE);
        }else if(itemViewType == 1){
            holder.setText(R.id.day,item.title);
            // Each reward group is shown only when its total and extra amounts sum above zero, and
            // is hidden otherwise so a reused row does not keep an old value.
            if(item.extGainJiFen + item.totalGainJiFen>0){
                holder.setVisibility(R.id.credit_group,View.VISIBLE);
                // With total 10 and extra 5 the markup is 10, a line break, a '+' inside the fontc
                // tag, a line break, then 5, giving three stacked lines; with total 0 and extra 5
                // only 5 appears.
                StringBuilder builder = new StringBuilder();
                if (item.totalGainJiFen > 0) {
                    builder.append(item.totalGainJiFen);
                }
                if (item.extGainJiFen > 0) {
                    if (item.totalGainJiFen > 0) {
                        builder.append("<br>");
                        builder.append("<fontc color='#f14827'>+</fontc>");
                        builder.append("<br>");
                    }
                    builder.append(item.extGainJiFen);
                }
                // The fontc tag is not standard HTML, so Html.fromHtml hands it to the
                // HtmlTagHandler.
                holder.setText(R.id.credit_text, Html.fromHtml(
                        builder.toString(),null,
                        new HtmlTagHandler()));
                // Only on API 23 and later, the text gets 1dp of extra spacing with a 0.6 line
                // multiplier, which pulls the stacked lines together.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    holder.findTextView(R.id.credit_text).setLineSpacing(
                            DisplayUtils.dpToPx(1), 0.6f);
                }
            }else{
                holder.setVisibility(R.id.credit_group,View.GONE);
            }
            if(item.extGainMoney + item.totalGainMoney>0){
                // The first connector appears between credit and money only when both groups are
                // shown.
                if(item.extGainJiFen + item.totalGainJiFen>0){
                    holder.setVisibility(R.id.and_1,View.VISIBLE);
                }else{
                    holder.setVisibility(R.id.and_1,View.GONE);
                }
                holder.setVisibility(R.id.money_group,View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                if (item.totalGainMoney > 0) {
                    builder.append(item.totalGainMoney);
                }
                if (item.extGainMoney > 0) {
                    if (item.totalGainMoney > 0) {
                        builder.append("<br>");
                        builder.append("<fontc color='#f14827'>+</fontc>");
                        builder.append("<br>");
                    }
                    builder.append(item.extGainMoney);
                }
                holder.setText(R.id.money_text, Html.fromHtml(
                        builder.toString(),null,
                        new HtmlTagHandler()));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    holder.findTextView(R.id.money_text).setLineSpacing(
                            DisplayUtils.dpToPx(1), 0.6f);
                }
            }else{
                holder.setVisibility(R.id.money_group,View.GONE);
                holder.setVisibility(R.id.and_1,View.GONE);
            }
            if(item.extGainGift + item.totalGainGift>0){
                // The second connector comes before the gift group when either earlier group is
                // shown.
                if(item.extGainMoney + item.totalGainMoney>0
                        ||item.extGainJiFen + item.totalGainJiFen>0){
                    holder.setVisibility(R.id.and_2,View.VISIBLE);
                }else{
                    holder.setVisibility(R.id.and_2,View.GONE);
                }
                holder.setVisibility(R.id.gift_group,View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                if (item.totalGainGift > 0) {
                    builder.append(item.totalGainGift);
                }
                if (item.extGainGift > 0) {
                    if (item.totalGainGift > 0) {
                        builder.append("<br>");
                        builder.append("<fontc color='#f14827'>+</fontc>");
                        builder.append("<br>");
                    }
                    builder.append(item.extGainGift);
                }
                holder.setText(R.id.gift_text, Html.fromHtml(
                        builder.toString(),null,
                        new HtmlTagHandler()));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    holder.findTextView(R.id.gift_text).setLineSpacing(
                            DisplayUtils.dpToPx(1), 0.6f);
                }
            }else{
                holder.setVisibility(R.id.gift_group,View.GONE);
                // and_2 is hidden here as well when there is no gift, since no group follows the
                // money group.
                holder.setVisibility(R.id.and_2,View.GONE);
            }
        }
    }

    private void applyDayBackground(CommonViewHolder holder) {
        try{
            View view = holder.findView(R.id.day);
            // Fills the day label with a fixed translucent colour; the 8-value radius array gives
            // 5dp to its first and third pairs and 0 to the others.
            Drawable drawable = DrawableUtils.strokedCornersDrawable(view.getContext(),0xd9ffe3de,0,0,new float[]{DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(5),0,0,DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(5),0,0});
            ViewUtils.setBackground(view,drawable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void applyTodayStyle(CommonViewHolder holder,Response_6002.SignItem item,int itemType){
        try{
            View view = holder.findView(R.id.root);
            // Scale is reset first because a reused row may still carry the scale left by an
            // earlier pulse.
            resetScale(view);
            AnimatorSet pulseAnimator = null;
            // The tag slot holds the animator created for this row on an earlier bind, if there
            // was one.
            if (view.getTag(R.id.sign_anim_key) instanceof AnimatorSet) {
                pulseAnimator = (AnimatorSet) view.getTag(R.id.sign_anim_key);
            }
            if(item.isToday && !item.hasSigned) {//今天且未签到,要执行动画
                if(pulseAnimator!=null){
                    // The existing pulse is cancelled and started again, so it restarts instead of
                    // a second animator being created for the same view.
                    view.clearAnimation();
                    pulseAnimator.cancel();
                    pulseAnimator.start();
                }else {
                    pulseAnimator = createPulseAnimator(view,itemType);
                    pulseAnimator.start();
                    // Stored so that later binds of this row can stop or restart it.
                    view.setTag(R.id.sign_anim_key, pulseAnimator);
                }
            }else{
                // Any other day stops a pulse the row may still run from a previous day.
                if(pulseAnimator!=null){
                    view.clearAnimation();
                    pulseAnimator.cancel();
                }
            }
            // The background depends on today and type: a drawable resource for a normal today, a
            // five-colour bottom-to-top gradient with a 5dp radius for a last-day today, and a
            // white rectangle with 5dp corners for every other day.
            if(item.isToday) {
                if (itemType == 0) {
                    ViewUtils.setBackground(view, ResourceUtils.getDrawable(R.drawable.week_sign_item_today_bg));
                } else if (itemType == 1) {
                    Drawable drawable = DrawableUtils.buildGradientDrawable(holder.getContext(),
                            new int[]{
                                    0xfeffc64e, 0xfeffbd27, 0xfeffb400, 0xffffd777, 0xfffff9ed
                            },
                            GradientDrawable.Orientation.BOTTOM_TOP,
                            0, 0,
                            0,
                            0,
                            DisplayUtils.dpToPx(5));
                    ViewUtils.setBackground(view, drawable);
                }
            }else{
                Drawable solidRect = DrawableUtils.solidDrawableWithRadius(holder.getContext(), ResourceUtils.getColor(R.color.white), DisplayUtils.dpToPx(5));
                ViewUtils.setBackground(view, solidRect);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重置View的缩放
     */
    private void resetScale(View view) {
        view.setScaleX(1);
        view.setScaleY(1);
    }
    /**
     * 创建循环缩放动画
     */
    private AnimatorSet createPulseAnimator(View itemView,int itemType) {
        // The normal row grows by 10 percent and the last-day row by 3 percent.
        float[] float_value;
        if(itemType == 0){
            float_value = new float[]{1.0f, 1.1f};
        }else{
            float_value = new float[]{1.00f, 1.03f};
        }
        ObjectAnimator scaleHorizontalAnimator =
                ObjectAnimator.ofFloat(itemView, "scaleX",
                        float_value);
        // Each half takes 1000 ms, and REVERSE with INFINITE repeats runs back and forth, so one
        // grow-and-shrink cycle lasts 2 seconds and never stops by itself.
        scaleHorizontalAnimator.setDuration(1000);

        scaleHorizontalAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleHorizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleVerticalAnimator =
                ObjectAnimator.ofFloat(itemView, "scaleY", float_value);
        scaleVerticalAnimator.setDuration(1000);

        scaleVerticalAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleVerticalAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        // Both axes play together so the view scales evenly.
        mAnimatorSet.play(scaleHorizontalAnimator).with(scaleVerticalAnimator);

        return mAnimatorSet;
    }

    private void applyStatus(CommonViewHolder holder, Response_6002.SignItem item) {
        try{
            View foreground = holder.findView(R.id.foreground);
            // Unsigned days keep the foreground overlay; only today, signed or not, gets the red
            // 2dp stroke with 4dp corners, and a holder rebound to another day loses it.
            if(!item.hasSigned || item.isToday){
                if(item.isToday){
                    Drawable d = DrawableUtils.strokedDrawable(holder.getContext(),
                            ResourceUtils.getColor(R.color.transparent),
                            0xffd14222, DisplayUtils.dpToPx(2),DisplayUtils.dpToPx(4));
                    ViewUtils.setBackground(foreground,d);
                }else{
                    ViewUtils.setBackground(foreground,null);
                }
                foreground.setVisibility(View.VISIBLE);
            }else{
                foreground.setVisibility(View.GONE);
            }
            View root = holder.findView(R.id.root);
            // Days that are neither signed nor today are dimmed to 75 percent opacity; signed days
            // and today stay fully opaque.
            root.setAlpha(item.hasSigned || item.isToday ?1.0f:0.75f);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one section for each reward kind whose sum is positive, in the order credit, money,
     * gift. Each section holds the amounts, a line break and the localized label, and sections are
     * separated by line breaks. For example, credit total 10 with extra 5 plus gift total 3 gives
     * 10, the small '+', 5, the credit label, then 3 and the gift label on the following lines. No
     * rewards yields empty text.
     */
    private SpannableString buildRewardText(CommonViewHolder holder,Response_6002.SignItem item) {
        StringBuilder builder = new StringBuilder();
        if(item.extGainJiFen + item.totalGainJiFen>0){
            // The builder is still empty at this point, so no break is added before the credit
            // section.
            if(builder.length()>0){
                builder.append("<br>");
            }
            if (item.totalGainJiFen > 0) {
                builder.append(item.totalGainJiFen);
            }
            if (item.extGainJiFen > 0) {
                if (item.totalGainJiFen > 0) {
                    builder.append("<fontc color='#000000' size ='11'>+</fontc>");
                }
                builder.append(item.extGainJiFen);
            }
            builder.append("<br>");
            builder.append(ResourceUtils.getString(R.string.credit));
        }
        if(item.extGainMoney + item.totalGainMoney>0){
            if(builder.length()>0){
                builder.append("<br>");
            }
            if (item.totalGainMoney > 0) {
                builder.append(item.totalGainMoney);
            }
            if (item.extGainMoney > 0) {
                if (item.totalGainMoney > 0) {
                    builder.append("<fontc color='#000000' size ='11'>+</fontc>");
                }
                builder.append(item.extGainMoney);
            }
            builder.append("<br>");
            builder.append(ResourceUtils.getString(R.string.money));
        }
        if(item.extGainGift + item.totalGainGift>0){
            if(builder.length()>0){
                builder.append("<br>");
            }
            if (item.totalGainGift > 0) {
                builder.append(item.totalGainGift);
            }
            if (item.extGainGift > 0) {
                if (item.totalGainGift > 0) {
                    builder.append("<fontc color='#000000' size ='11'>+</fontc>");
                }
                builder.append(item.extGainGift);
            }
            builder.append("<br>");
            builder.append(ResourceUtils.getString(R.string.gift_money));
        }
        // The parsed markup goes through SpanTextUtils.colorNumbers with black and then
        // sizeNumbers with a 1.2 factor.
        SpannableString spannableString = SpanTextUtils.colorNumbers(holder.getContext(),Html.fromHtml(builder.toString(),null,new HtmlTagHandler()),ResourceUtils.getColor(R.color.black));
        spannableString = SpanTextUtils.sizeNumbers(holder.getContext(), spannableString, 1.2f);
        return spannableString;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or null item falls through to the superclass type instead of being treated
        // as the last day.
        if(items!=null){
            Response_6002.SignItem item = items.get(position);
            if(item!=null && item.isLastDay){
                return 1;
            }
        }
        return super.getItemViewType(position);
    }
}
