/*
 * Binds a reply bubble in the chat. The base ChatViewHolder binds first; onBindData then shows
 * optional rich text, a picture sized from a size query parameter, a help link and a
 * helpful/not-helpful vote row. Each optional part is shown or hidden by whether its msgTrans
 * field is empty, and the vote row appears only for a positive numeric replyId. Clickable views
 * carry the entry in their style_click_wrap_data tag. The link and both vote views share
 * textClickListener, and the picture uses imageContentClickListener.
 */
package com.tormelin.reader.message.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.d.ExternalLinkHandler;
import com.tormelin.reader.message.TalkAdapter;
import com.jr.changduxiaoshuo.R;

public class ReplyMessageHolder extends TalkAdapter.ChatViewHolder {

    private final View container;
    public TextView contentText;
    public ImageView imageView;

    public TextView linkView;

    public TextView helpView;
    public TextView noHelpView;

    private final View voteDivider;
    private final View votePanel;
    /**
     * Height from the inflated layout, read once in the constructor. Each bind resets the picture
     * to it before any resizing.
     */
    private final int imageHeight;

    public ReplyMessageHolder(View itemView, TalkEntry entry,
                              View.OnClickListener textClickListener, View.OnClickListener imageClickListener, View.OnLongClickListener imageLongClickListener, View.OnClickListener deleteClickListener, View.OnClickListener imageContentClickListener) {
        super(itemView, entry, textClickListener, imageClickListener, imageLongClickListener, deleteClickListener);

        container = itemView.findViewById(R.id.sms_);

        contentText = itemView.findViewById(com.fenberen.pay.base.R.id.content);
        imageView = itemView.findViewById(com.fenberen.pay.base.R.id.image);
        imageHeight = imageView.getLayoutParams().height;

        linkView = itemView.findViewById(R.id.link);

        helpView = itemView.findViewById(R.id.help);
        noHelpView = itemView.findViewById(R.id.no_help);
        voteDivider = itemView.findViewById(R.id.divider_vote);
        votePanel = itemView.findViewById(R.id.panel_vote);

        imageView.setOnClickListener(imageContentClickListener);

        // Each icon switches between plain and highlighted art through the selected state, which
        // onBindData sets from msgTrans.vote.
        Drawable helpDrawable = DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.icon_help), ResourceUtils.getDrawable(R.drawable.icon_help_select));
        Drawable noHelpDrawable = DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.icon_no_help), ResourceUtils.getDrawable(R.drawable.icon_no_help_select));

        helpView.setCompoundDrawablesWithIntrinsicBounds(helpDrawable, null, null, null);
        noHelpView.setCompoundDrawablesWithIntrinsicBounds(noHelpDrawable, null, null, null);
        // Both vote views and the link are given the same textClickListener.
        helpView.setOnClickListener(textClickListener);
        noHelpView.setOnClickListener(textClickListener);

        linkView.setOnClickListener(textClickListener);
    }

    @Override
    protected void onBindData(TalkEntry entry) {
        super.onBindData(entry);
        if (entry.msgTrans == null) {
            return;
        }

        boolean hasText = !TextUtils.isEmpty(entry.msgTrans.content);
        contentText.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (hasText) {
            // Text and link colours depend on isReply. Replies use white; otherwise the body uses
            // #ff2122 and the link #333333.
            SpanTextUtils.setHtmlText(getContext(), contentText,
                    LocaleUtils.identity(entry.msgTrans.content), null, Linkify.WEB_URLS, entry.isReply ? Color.WHITE : Color.parseColor("#ff2122"), new ExternalLinkHandler(getContext()));
        }

        boolean hasBigPicture = !TextUtils.isEmpty(entry.msgTrans.bigPicture);
        // The picture is clickable only when a bigPicture URL exists. This setClickable overrides
        // the clickable flag that setOnClickListener set in the constructor.
        imageView.setClickable(hasBigPicture);
        if (hasBigPicture) {
            imageView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
        }

        boolean hasHelp = !TextUtils.isEmpty(entry.msgTrans.replyLinkUrl);
        linkView.setVisibility(hasHelp ? View.VISIBLE : View.GONE);
        // Tagged even when the link is hidden, so the tag always holds the entry of this bind.
        linkView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
        if (hasHelp) {
            String orgTxt = LocaleUtils.identity(entry.msgTrans.replyLinkUrl);
            // One trailing <br> is removed, matched without regard to case, e.g. "Help<BR>"
            // becomes "Help". Any earlier <br> tags stay.
            orgTxt = orgTxt.toLowerCase().endsWith("<br>") ? orgTxt.substring(0, orgTxt.toLowerCase().lastIndexOf("<br>")) : orgTxt;
            SpanTextUtils.setHtmlText(getContext(), linkView,
                    orgTxt, null, Linkify.WEB_URLS, entry.isReply ? Color.WHITE : Color.parseColor("#333333"), new ExternalLinkHandler(getContext()));
        }

        // replyId is parsed as a long. Null, empty or non-numeric text throws, is caught and
        // leaves 0, which hides the vote row. E.g. "57" shows the row, while "abc" or "0" does
        // not.
        long replyId = 0;
        try {
            replyId = Long.valueOf(entry.msgTrans.replyId);
        } catch (Throwable e) {

        }

        // hasHelp is reused here for the vote row, separate from the link check above.
        hasHelp = replyId > 0;

        voteDivider.setVisibility(hasHelp ? View.VISIBLE : View.GONE);
        votePanel.setVisibility(hasHelp ? View.VISIBLE : View.GONE);

        // With the vote row shown, the bubble is at least 223 dp wide; otherwise the minimum width
        // is removed.
        container.setMinimumWidth(hasHelp ? DisplayUtils.dpToPxAlt(223) : 0);

        if (hasHelp) {
            helpView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
            noHelpView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);

            // vote > 0 highlights helpful, vote < 0 highlights not helpful, and 0 leaves both
            // plain.
            helpView.setSelected(entry.msgTrans.vote > 0);
            noHelpView.setSelected(entry.msgTrans.vote < 0);
        }

        boolean isImage = !TextUtils.isEmpty(entry.msgTrans.picture);

        imageView.setVisibility(isImage ? View.VISIBLE : View.GONE);

        if (isImage) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Reset to wrap_content width and the layout's height first so an earlier bind's
            // fixed size does not carry into this measurement.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = imageHeight;

            ImageLoaderHolder.getImageLoader().pullForImageView(entry.msgTrans.picture, R.drawable.default_mask, imageView);

            float ratio = 0;
            int imageWidth = 0;
            try {
                // The size parameter holds width and height split by '|', e.g. size=300|200 gives
                // imageWidth 300 and ratio 1.5. A missing part or a non-number throws and is
                // caught. ratio then stays 0 and the picture keeps the reset size.
                String size = Uri.parse(entry.msgTrans.picture).getQueryParameter("size");
                if (!TextUtils.isEmpty(size)) {
                    String[] wLh = size.split("\\|");
                    imageWidth = Integer.valueOf(wLh[0]);
                    ratio = imageWidth / Float.valueOf(wLh[1]);
                }
            } catch (Throwable e) {

            }

            // The item view is measured at full screen width with unbounded height, so
            // contentPanel and imageView have measured widths to size against.
            if (ratio > 0) {
                //为了获得宽度
                getItemView().measure(View.MeasureSpec.makeMeasureSpec(
                        getItemView().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));

                // Available width is contentPanel's measured width minus the horizontal padding of
                // both contentPanel and container. The picture's side margins are taken off below.
                int maxWidth = contentPanel.getMeasuredWidth() - contentPanel.getPaddingLeft() - contentPanel.getPaddingRight() - container.getPaddingLeft() - container.getPaddingRight();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                    maxWidth = maxWidth - margin.leftMargin - margin.rightMargin;
                }

                // Width is the larger of the picture's measured width and its declared width,
                // capped at the available width. Height follows the ratio and is truncated. E.g.
                // measured 100, imageWidth 300 and maxWidth 600 give 300x200; with maxWidth 250
                // the result is 250x166.
                layoutParams.width = Math.min(Math.max(imageView.getMeasuredWidth(), imageWidth), maxWidth);
                layoutParams.height = (int) (layoutParams.width / ratio);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }
}
