/*
 * Shows a bottom popup where the user writes either a rated comment on a book or a reply to an
 * existing comment, and posts it to the server. setBookId and setReplyTarget switch the shared
 * isBookMode flag and decide whether the draft text is kept. The send button then calls
 * sendBookComment or sendReply according to that flag. Both senders build a URL with UrlBuilder
 * and pull a BaseData response through DataPuller; on success they clear the draft and notify the
 * SendListener. CommentViewHolder owns the views and switches between the soft keyboard and the
 * smiley panel.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.SpanEditText;
import com.tormelin.commonlib.view.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class CommentPop extends BottomPopup {
    /**
     * Target book; it is used only while isBookMode is true.
     */
    private String bookId;
    /**
     * Id of the user being replied to. When it is empty, the reply is posted without a ReplyId and
     * without the name prefix.
     */
    private String replyId;
    private String commentId;

    /**
     * Name put into the reply prefix in sendReply.
     */
    private String replyName;
    private SendListener sendListener;
    // server actions for posting a book comment and a reply
    private int commentRequestId = 30001;
    private int replyRequestId = 30004;
    /**
     * Set to true by setBookId and to false by setReplyTarget. It picks which request the send
     * button makes and whether the rating bar is shown.
     */
    private boolean isBookMode = false;

    @Override
    protected ViewHolder createViewHolder() {
        return newViewHolder();
    }

    /**
     * Called after the server accepts a comment or reply, just before the draft is cleared.
     */
    public interface SendListener {
        void onSent();
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * setupInput and the later focus calls reach views through getViewHolder(), so a bound
     * CommentViewHolder must already be available once super(context) returns.
     */
    public CommentPop(Context context) {
        super(context);

        setupInput(context);

        setFocusable(true);

        setOutsideTouchable(false);
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);

        // The popup asks for the input method. With ADJUST_RESIZE, the window is resized to make
        // room for the soft keyboard instead of being covered by it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    public String getBookId() {
        return bookId;
    }

    @Override
    protected void onDismissed() {
        // The keyboard is hidden through the activity's decor view, 500 ms after dismissal, rather
        // than through the edit text.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(getActivity(context).getWindow().getDecorView());
            }
        }, 500);
        super.onDismissed();
    }

    public void setSmsHint(CharSequence hint) {
        ((CommentViewHolder) getViewHolder()).smsEdit.setHint(hint);
    }

    /**
     * Clears the draft when the book differs (case-insensitively) from the previous one, or when
     * the popup was in reply mode. For example, calling setBookId("12") twice keeps the typed
     * text, but calling it after setReplyTarget empties it. bookId must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    public void setBookId(String bookId) {
        if (!bookId.equalsIgnoreCase(this.bookId) || !isBookMode) {
            ((CommentViewHolder) getViewHolder()).smsEdit.setText("");
        }
        this.bookId = bookId;
        this.isBookMode = true;
        ((CommentViewHolder) this.getViewHolder()).setRatingVisible(true);
    }

    /**
     * 评论回复id
     *
     * @param commentId 评论id
     * @param toUserId  目标用户id
     * @param userName  目标用户名称
     */
    public void setReplyTarget(String commentId, String toUserId, String userName) {
        // The draft survives only if the same comment and the same target user are set again while
        // already in reply mode. Any change, or a switch from book mode, empties it. commentId and
        // toUserId must be non-null.
        if (!commentId.equalsIgnoreCase(this.commentId)
                || !toUserId.equalsIgnoreCase(this.replyId)
                || isBookMode)
            ((CommentViewHolder) getViewHolder()).smsEdit.setText("");
        this.replyId = toUserId;
        this.commentId = commentId;
        this.replyName = userName;
        this.isBookMode = false;
        ((CommentViewHolder) this.getViewHolder()).setRatingVisible(false);
    }

    @Override
    public void showPopup() {
        super.showPopup();
        ((CommentViewHolder) getViewHolder()).smsEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((CommentViewHolder) getViewHolder()).smsEdit.requestFocus();
            }
        }, 500);
        // The keyboard is requested at once, while focus is requested on the edit text 500 ms
        // later.
        KeyboardUtils.showKeyboard(((CommentViewHolder) getViewHolder()).smsEdit);
    }

    private void sendBookComment() {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("bookId", bookId);
        builder.putParam("content", ((CommentViewHolder) getViewHolder()).smsEdit.getText().toString());
        // A failure while reading the rating is swallowed, so the comment is still sent, just
        // without a score.
        try {
            // The rating is truncated to an int, so 3.5 stars is sent as 3.
            builder.putParam("score", (int) ((CommentViewHolder) getViewHolder()).rating.getRating());
        } catch (Throwable e) {

        }
        String url = builder.buildUrlWithAction(commentRequestId);

        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {
            @Override
            public void onData(String cacheKey, BaseData data) {
                // On success the listener runs and the draft is cleared. The server's Description
                // is toasted in every case, success or not, while onError does nothing.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (sendListener != null)
                        sendListener.onSent();
                    ((CommentViewHolder) getViewHolder()).smsEdit.setText("");
                }
                ToastUtils.showTextLong(data.Description);
            }

            @Override
            public void onError(String cacheKey, int errCode) {

            }
        }, new TypedDataParser(BaseData.class));
    }

    private void sendReply() {
        UrlBuilder builder = new UrlBuilder();
        String content = ((CommentViewHolder) getViewHolder()).smsEdit.getText().toString();
        // With a target user, the text gets the formatted replay_to string with replyName as a
        // prefix, and ReplyId is added. Otherwise only commentId and the plain text are sent.
        if (!TextUtils.isEmpty(replyId)) {
            content = ResourceUtils.getFormattedString(R.string.replay_to, replyName) + content;
            builder.putParam("ReplyId", replyId);
        }
        builder.putParam("commentId", commentId);
        builder.putParam("content", content);
        String url = builder.buildUrlWithAction(replyRequestId);

        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {
            @Override
            public void onData(String cacheKey, BaseData data) {
                // Unlike sendBookComment, no toast is shown here, and onError does nothing.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (sendListener != null)
                        sendListener.onSent();
                    ((CommentViewHolder) getViewHolder()).smsEdit.setText("");
                }
            }

            @Override
            public void onError(String cacheKey, int errCode) {

            }
        }, new TypedDataParser(BaseData.class));
    }

    /**
     * The posted runnable runs after bindListeners has returned. So performClick reaches the edit
     * text's click listener, which requests focus and shows the keyboard.
     */
    private void setupInput(Context context) {
        ((CommentViewHolder) getViewHolder()).smsEdit.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(((CommentViewHolder) getViewHolder()).smsEdit);
                ((CommentViewHolder) getViewHolder()).smsEdit.performClick();
            }
        });

        bindListeners();
    }

    private void bindListeners() {
        ((CommentViewHolder) getViewHolder()).sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Only the target of the current mode is used: a book comment in book mode,
                // otherwise a reply. Neither id is cleared when the mode
                // changes.
                if (isBookMode && !TextUtils.isEmpty(bookId)) {
                    sendBookComment();
                }

                if (!isBookMode && !TextUtils.isEmpty(commentId)) {
                    sendReply();
                }

                // The keyboard is hidden on every tap, even when neither branch sent anything.
                KeyboardUtils.hideKeyboard(((CommentViewHolder) getViewHolder()).smsEdit);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((CommentViewHolder) getViewHolder()).imgSmiley.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the smiley icon switches to whichever of the smiley panel and the
                // keyboard is not showing, judged by whether the panel is visible now.
                if (((CommentViewHolder) getViewHolder()).isSmileyShown()) {
                    ((CommentViewHolder) getViewHolder()).showKeyboard();
                } else {
                    ((CommentViewHolder) getViewHolder()).showSmiley();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((CommentViewHolder) getViewHolder()).smsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                v.requestFocus();
                ((CommentViewHolder) getViewHolder()).showKeyboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((CommentViewHolder) getViewHolder()).smsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard; gaining focus does nothing here.
                if (!hasFocus) {
                    KeyboardUtils.hideKeyboard(((CommentViewHolder) getViewHolder()).smsEdit);
                }
            }
        });

        ((CommentViewHolder) getViewHolder()).close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(((CommentViewHolder) getViewHolder()).smsEdit);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((CommentViewHolder) getViewHolder()).smsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only when the text has a non-blank character, so a draft of only
                // spaces keeps it disabled.
                if (s.toString().trim().length() > 0) {
                    ((CommentViewHolder) getViewHolder()).sendBtn.setEnabled(true);
                } else {
                    ((CommentViewHolder) getViewHolder()).sendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the untrimmed length against a fixed 1000; for example, "ab "
                // shows "3/1000". Nothing here stops input past 1000.
                int len = s.length();
                ((CommentViewHolder) getViewHolder()).wordCount.setText(len + "/" + 1000);
            }
        });
    }

    @Override
    protected View createView(Context context) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied at
        // inflation.
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.pop_comment_layout, null);
    }

    protected CommentViewHolder newViewHolder() {
        return new CommentViewHolder();
    }

    @Override
    protected boolean isFocusableOutside() {
        return false;
    }

    /**
     * Holds the popup's views, bound by ButterKnife from the inflated content view, and switches
     * between the keyboard and the smiley panel.
     */
    public static class CommentViewHolder implements PopupHolder {
        @BindView(R.id.close)
        ImageView close;

        @BindView(com.jr.changduxiaoshuo.R.id.img_smiley)
        ImageView imgSmiley;

        @BindView(com.jr.changduxiaoshuo.R.id.rating)
        MaterialRatingBar rating;

        @BindView(com.jr.changduxiaoshuo.R.id.send_btn)
        TextView sendBtn;

        @BindView(com.jr.changduxiaoshuo.R.id.sms_edit)
        SpanEditText smsEdit;

        @BindView(com.jr.changduxiaoshuo.R.id.word_count)
        TextView wordCount;

        @BindView(com.jr.changduxiaoshuo.R.id.smileyView)
        SmileyView smileyView;

        @BindView(com.jr.changduxiaoshuo.R.id.main_group)
        LinearLayout mainGroup;

        @Override
        public void bind(View contentView) {
            // Binding must come first, because setupSmiley and the styling below use the bound
            // fields.
            ButterKnife.bind(this, contentView);
            setupSmiley();

            // 背影处理
            GradientDrawable drawable = DrawableUtils.solidRoundedDrawable(contentView.getContext(), Color.WHITE, new float[]{
                    DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15),
                    DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15),
                    0, 0, 0, 0
            });
            // mainGroup gets a white background whose radii array rounds the top-left and
            // top-right corners by 15 dp. The four bottom values are 0, so the bottom corners stay
            // square.
            ViewUtils.setBackground(mainGroup, drawable);

            ColorStateList stateList = ColorUtils.createEnabledColorStateList(Color.parseColor("#80999999") // 默认按钮颜色
                    , ResourceUtils.getColor(R.color.main_color));
            sendBtn.setTextColor(stateList);
            // The button starts disabled; CommentPop's TextWatcher enables it once non-blank text
            // is typed, and the colour list follows that state.
            sendBtn.setEnabled(false);
        }

        private void setupSmiley() {
            // The smiley panel writes into smsEdit, opens on tab 1 and starts hidden.
            smileyView.setParam(smsEdit);
            smileyView.selectTab(1);
            smileyView.setShow(false);
            smileyView.setIsShowSmileyFunc(false);
        }

        /**
         * Shows the keyboard. Then, 32 ms later, if the smiley panel is open, it restores the
         * smiley icon and hides the panel.
         */
        public void showKeyboard() {
            KeyboardUtils.showKeyboard(smsEdit);
            smileyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (smileyView.isSmileyVisible()) {
                        imgSmiley.setImageResource(com.jr.changduxiaoshuo.R.drawable.icon_smiley_catch);
                        smileyView.setShow(false);
                    }
                }
            }, 32);
        }

        public boolean isSmileyShown() {
            return smileyView.isSmileyVisible();
        }

        /**
         * Hides the keyboard first. After 100 ms it switches the icon to the keyboard image and
         * shows the panel, so the next tap on the icon goes back to typing.
         */
        public void showSmiley() {
            KeyboardUtils.hideKeyboard(smsEdit);
            smsEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgSmiley.setImageResource(R.drawable.icon_key_catch);
                    smileyView.setShow(true);
                }
            }, 100);
        }

        /**
         * GONE rather than INVISIBLE, so in reply mode the rating bar takes no space.
         */
        public void setRatingVisible(boolean isBookMode) {
            this.rating.setVisibility(isBookMode ? View.VISIBLE : View.GONE);
        }
    }
}
