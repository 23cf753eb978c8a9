/*
 * Lists credit tasks, each with an icon, a title, an HTML description, an HTML progress text and
 * an action button whose label and colours show the task's state. createViewHolder inflates a row
 * and attaches the click listener to its action button. onBindData fills the row and tags the
 * button with the task, so the listener can tell which task was tapped.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;

public class TaskAdapter extends com.tormelin.commonlib.adapter.ViewHolderListAdapter<JiFenTaskItem, TaskAdapter.CreditTaskHolder> {

    private View.OnClickListener clickListener;


    public TaskAdapter(Context context) {
        super(context);
    }

    @Override
    protected CreditTaskHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.list_item_credit_task);
       final CreditTaskHolder holder = new CreditTaskHolder(view);
        // The listener is attached only when a holder is created, so setClickListener must be
        // called before rows are created. Holders made earlier keep no listener.
        if (this.clickListener != null) {
            holder.actionView.setOnClickListener(this.clickListener);
        }
        return holder;
    }
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
    public static class CreditTaskHolder extends ItemHolder<JiFenTaskItem> {
        public CreditTaskHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.imageView);
            this.titleView = view.findViewById(butterknife.R.id.text);
            this.subtitleView = view.findViewById(R.id.sub_title);
            this.actionView = view.findViewById(R.id.action);
            this.progressView = view.findViewById(R.id.progress);
            // The colours are parsed once per holder and reused on every bind.
            this.grayBgColor = Color.parseColor("#e5e5e5");
            this.orangeBgColor = Color.parseColor("#ff834c");
            this.blueColor = Color.parseColor("#3399ff");
            this.whiteColor = Color.parseColor("#ffffff");
            this.grayTextColor = Color.parseColor("#b9b9b9");
        }

        @Override
        protected void onBindData(JiFenTaskItem data) {
            TextView bgColor;
            this.titleView.setText(data.name);
            this.subtitleView.setText(Html.fromHtml(data.description));
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, this.iconView);
            // A claimed reward shows "completed", a finished task whose reward is not yet claimed
            // shows "can send", and any other task shows "to complete".
            this.actionView.setText(ResourceUtils.getString(data.hasGetReward ? com.fenberen.pay.base.R.string.title_completed : data.hasFinished ? com.fenberen.pay.base.R.string.can_send : com.fenberen.pay.base.R.string.title_to_complete));
            this.progressView.setVisibility(View.VISIBLE);
            this.progressView.setText(Html.fromHtml(data.progress));
            // The click listener can read the task from this keyed tag on the action view.
            this.actionView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, data);
            // A claimed task tints the button background gray and a finished one tints it orange.
            // Otherwise colorRes stays 0 and the untinted drawable is used.
            int colorRes = 0;
            if (data.hasGetReward) {
                colorRes = this.grayBgColor;
            } else if (data.hasFinished) {
                colorRes = this.orangeBgColor;
            }
            bgColor = this.actionView;
            Drawable drawable = colorRes != 0 ? ResourceUtils.getTintedDrawable(colorRes, com.fenberen.pay.base.R.drawable.bind_phone_confirm_bg) : ResourceUtils.getDrawable(com.fenberen.pay.base.R.drawable.bind_phone_confirm_bg);
            ViewUtils.setBackground(bgColor, drawable);
            // Gray text is used only after the reward is claimed. Every other state uses white
            // text.
            this.actionView.setTextColor(data.hasGetReward ? this.grayTextColor : this.whiteColor);
        }

        ImageView iconView;
        int grayBgColor;
        int orangeBgColor;
        int blueColor;
        int whiteColor;
        int grayTextColor;
        TextView titleView;
        TextView subtitleView;
        TextView actionView;
        TextView progressView;
    }
}
