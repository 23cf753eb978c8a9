/*
 * Lets a user write either a scored book comment or a reply to a comment, chosen by the Intent
 * extras set in startBookComment or startReplyNamed. initViews reads the extras, styles the panel,
 * wires the length watcher and rating listener, then restores a matching unsent draft. finish
 * stores any non-empty text as a single JSON draft in SharedPreferences, and restoreLastComment
 * empties that slot after reading it. A send posts to one of two action codes and, on a success
 * status, clears the text, sets RESULT_OK and closes.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.comment.CommentLastData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.SpanEditText;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.helper.RealNameGuard;
import com.gyf.immersionbar.ImmersionBar;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * 写书评与回复评论的输入页面
 */


public class CommentActivity extends BaseViewModelActivity {

    /**
     * Intent extra keys plus the SharedPreferences file and draft key; the start methods write
     * these extras and initViews reads them back, so the names must match.
     */
    private static String bookIdKey = "book_id",
            commentIdKey = "comment_id",
            replyIdKey = "reply_id",
            replyNameKey = "reply_name",
            prefsName = "comment_sp",
            lastCommentKey = "comment_last";

    /**
     * hasBookId selects a book comment with a rating, hasCommentId a reply; both can be true, and
     * then the send button posts both.
     */
    private boolean hasCommentId = false, hasBookId = false; // 是否有评论ID， 是否有书籍Id
    private String bookId, commentId, replyId, replyName; //发送书评时用到的属性
    /**
     * Action codes handed to UrlBuilder.buildUrlWithAction to pick the request.
     */
    private int bookCommentApiCode = 30001;        // 写书评 api
    private int replyApiCode = 30004;              // 回复 api

    /**
     * Cap on the Editable's length in characters, enforced by the text watcher, shown in the
     * counter and passed to the smiley view.
     */
    private int maxWordCount = 300; // 限长

    @BindView(R.id.close)
    ImageView close;
    @BindView(com.jr.changduxiaoshuo.R.id.send_btn)
    TextView sendBtn;
    @BindView(com.jr.changduxiaoshuo.R.id.sms_edit)
    SpanEditText smsEdit;
    @BindView(com.jr.changduxiaoshuo.R.id.img_smiley)
    ImageView imgSmiley;
    @BindView(com.jr.changduxiaoshuo.R.id.rating)
    MaterialRatingBar rating;
    @BindView(com.jr.changduxiaoshuo.R.id.word_count)
    TextView wordCount;
    @BindView(com.jr.changduxiaoshuo.R.id.score_tv)
    TextView scoreTv;
    @BindView(com.jr.changduxiaoshuo.R.id.smileyView)
    SmileyView smileyView;
    @BindView(com.jr.changduxiaoshuo.R.id.main_group)
    LinearLayout mainGroup;
    @BindView(com.jr.changduxiaoshuo.R.id.comment_main)
    LinearLayout commentMain;

    @Override
    public void initViews() {
        // keyboardEnable has ImmersionBar adjust the layout when the soft keyboard opens, so the
        // bottom input panel is not covered.
        ImmersionBar.with(this).keyboardEnable(true).init();

        bookId = getIntent().getStringExtra(bookIdKey);
        if (!TextUtils.isEmpty(bookId)) hasBookId = true;
        commentId = getIntent().getStringExtra(commentIdKey);
        if (!TextUtils.isEmpty(commentId)) hasCommentId = true;  // 是评论
        replyId = getIntent().getStringExtra(replyIdKey);
        // With neither id there is nothing to send; finish() only schedules the close, so the rest
        // of initViews still runs.
        if (!hasCommentId && !hasBookId) finish();

        // smsEdit hint 设定
        replyName = getIntent().getStringExtra(replyNameKey);
        if (!TextUtils.isEmpty(replyName)) {
            String hint = getString(R.string.replay_comment) + replyName;
            smsEdit.setHint(hint);
        } else {
            smsEdit.setHint(ResourceUtils.getString(R.string.comment_hint));
        }

        setupSmileyView();
        // 顶部圆角的白色背景
        GradientDrawable drawable = DrawableUtils.solidRoundedDrawable(this, Color.WHITE,
                new float[]{DisplayUtils.dpToPx(15f), DisplayUtils.dpToPx(15f),
                        DisplayUtils.dpToPx(15f), DisplayUtils.dpToPx(15f),
                        0f, 0f, 0f, 0f});
        ViewUtils.setBackground(mainGroup, drawable);
        // 发送按钮，文字颜色
        ColorStateList sendColor = ColorUtils.createEnabledColorStateList(Color.parseColor("#80999999"), ResourceUtils.getColor(R.color.main_color));
        sendBtn.setTextColor(sendColor);
        sendBtn.setEnabled(false);

        // Focus and keyboard are requested 200 ms after setup rather than immediately; any
        // exception is only printed and the page stays open without the keyboard.
        smsEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    smsEdit.requestFocus();
                    KeyboardUtils.showKeyboard(smsEdit);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 200);

        // Rating and score label appear only for book comments; replies carry no score.
        rating.setVisibility(hasBookId ? View.VISIBLE : View.GONE);
        scoreTv.setVisibility(hasBookId ? View.VISIBLE : View.GONE);
        // rating star
        rating.setProgressDrawable(new me.zhanghai.android.materialratingbar.MaterialRatingDrawable(this, false));
        // 评分发生变更
        rating.setOnRatingChangeListener((r, score) -> updateScore(r, score));

        // sms_Edit 改变后，设置 word_count
        smsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 有非空白内容时才可发送
                if (s.toString().trim().length() > 0) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.length();
                // A 310-character paste is cut to its first 300; setText re-enters this watcher
                // with length 300, which no longer truncates, and this outer call's
                // updateWordCount(310) is clamped to "300/300".
                if (count > maxWordCount) {
                    smsEdit.setText(s.subSequence(0, maxWordCount));
                }
                updateWordCount(count);
            }
        });
        // Shows "0/300" before any text; a restored draft then fires the watcher, which updates
        // the counter.
        updateWordCount(0);

        // Runs last so restored text passes through the watcher already installed.
        restoreLastComment();
    }

    private void updateScore(MaterialRatingBar rating, float score) {
        scoreTv.setText(String.valueOf(score));
    }

    // 恢复上次写的评论
    private void restoreLastComment() {
        // Only one draft is stored. It is restored for a book comment when its bookId matches
        // ignoring case, and for a reply when commentId matches and either both replyIds match or
        // both are empty. Parse errors are only logged.
        SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
        String json = sp.getString(lastCommentKey, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                CommentLastData comment = JSON.parseObject(json, CommentLastData.class);
                if (hasBookId && bookId.equalsIgnoreCase(comment.bookId)) {
                    smsEdit.setText(Smileyhelper.getInstance().toSpannable(comment.content));
                    // Puts the cursor after the restored text.
                    smsEdit.setSelection(comment.content.length());
                }
                if (hasCommentId && commentId.equalsIgnoreCase(comment.commentId)) {
                    if (!TextUtils.isEmpty(replyId)) {
                        if (replyId.equalsIgnoreCase(comment.replyId)) {
                            smsEdit.setText(Smileyhelper.getInstance().toSpannable(comment.content));
                            smsEdit.setSelection(comment.content.length());
                        }
                    } else {
                        if (TextUtils.isEmpty(replyId) && TextUtils.isEmpty(comment.replyId)) {
                            smsEdit.setText(Smileyhelper.getInstance().toSpannable(comment.content));
                            smsEdit.setSelection(comment.content.length());
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Empties the slot unconditionally, so a draft for another book or comment, or one that
        // failed to parse, is discarded.
        sp.edit().putString(lastCommentKey, "").apply();
    }

    // 根据输入的词数，显示 wordcount  x/300   达到上限时前面的数字变红
    void updateWordCount(int count) {
        // Example: 120 characters shows "120/300"; 300 or more shows "300/300" with the first
        // three characters red, the span length taken from the digit count of maxWordCount.
        String text = count + "/" + maxWordCount;
        if (count >= maxWordCount) {
            text = maxWordCount + "/" + maxWordCount;
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff2122"));
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(span, 0, String.valueOf(maxWordCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            wordCount.setText(spannableString);
        } else {
            wordCount.setText(text);
        }
    }

    // 设置 SmileyView
    private void setupSmileyView() {
        smileyView.setParam(smsEdit); //绑定编辑框
        smileyView.selectTab(1); //设定起始页
        smileyView.setShow(false); //默认不显示
        smileyView.setIsShowSmileyFunc(false); //不显示表情功能
        smileyView.setMaxLength(maxWordCount); //设置最大长度
    }

    // 开始写书评
    public static void startBookComment(Activity context, String bookId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(bookIdKey, bookId);
        // Launched for a result so the caller gets RESULT_OK after a successful send.
        context.startActivityForResult(intent, commentRequestCode);
    }

    // 开始回复
    public static void startReply(Activity context, String commentId, String replyId) {
        // The empty name is treated like no name by initViews, which then uses the generic hint.
        startReplyNamed(context, commentId, replyId, "");
    }

    // 开始回复, 指定回复的人
    public static void startReplyNamed(Activity context, String commentId, String replyId, String replyName) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(commentIdKey, commentId);
        intent.putExtra(replyIdKey, replyId);
        intent.putExtra(replyNameKey, replyName);
        context.startActivityForResult(intent, commentRequestCode);
    }

    // 结束，保存未发送的内容
    @Override
    public void finish() {
        // Sets the root background fully transparent and hides the keyboard before closing.
        commentMain.setBackgroundColor(Color.parseColor("#00000000"));
        KeyboardUtils.hideKeyboard(smsEdit);
        // Any non-empty text, whitespace included, is saved with the current ids and overwrites
        // the previous draft; a successful send clears the box first, so nothing is saved then.
        if (!TextUtils.isEmpty(smsEdit.getText().toString())) {
            SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
            CommentLastData comment = new CommentLastData();
            comment.bookId = bookId;
            comment.commentId = commentId;
            comment.replyId = replyId;
            comment.content = smsEdit.getText().toString();
            String json = JSON.toJSONString(comment);
            sp.edit().putString(lastCommentKey, json).apply();
        }
        super.finish();
    }

    @OnClick({R.id.close, com.jr.changduxiaoshuo.R.id.img_smiley, com.jr.changduxiaoshuo.R.id.sms_edit,
            com.jr.changduxiaoshuo.R.id.send_btn, com.jr.changduxiaoshuo.R.id.rating,
            com.jr.changduxiaoshuo.R.id.word_count, com.jr.changduxiaoshuo.R.id.comment_main})
    public void onViewClicked(View view) {
        // Tapping the outer comment_main area acts like close and saves a draft; rating and
        // word_count are wired to this handler but match no case, so they do nothing.
        switch (view.getId()) {
            case com.jr.changduxiaoshuo.R.id.comment_main:
            case R.id.close:
                finish();
                break;
            case com.jr.changduxiaoshuo.R.id.img_smiley:
                if (smileyView != null) {
                    if (smileyView.isSmileyVisible()) {
                        hideSmileyPanel();
                    } else {
                        showSmileyPanel();
                    }
                }
                break;
            case com.jr.changduxiaoshuo.R.id.send_btn:
                KeyboardUtils.hideKeyboard(smsEdit);
                // A true result from RealNameGuard stops the send; the keyboard is already hidden
                // by then.
                if (RealNameGuard.redirectToBindPhone(this)) return;
                // When both flags are set, the same text is posted as a book comment and as a
                // reply.
                if (hasBookId) sendBookComment();
                if (hasCommentId) sendReply();
                break;
            case com.jr.changduxiaoshuo.R.id.sms_edit:
                hideSmileyPanel();
                break;
        }
    }

    public void hideSmileyPanel() {
        // Opens the keyboard first; 32 ms later the panel hides and the icon switches back, but
        // only if the panel is still showing.
        KeyboardUtils.showKeyboard(smsEdit);
        smileyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smileyView != null && smileyView.isSmileyVisible()) {
                    imgSmiley.setImageResource(com.jr.changduxiaoshuo.R.drawable.icon_smiley_catch);
                    smileyView.setShow(false);
                }
            }
        }, 32);
    }

    public void showSmileyPanel() {
        // The reverse order: the keyboard hides, then after 100 ms the keyboard icon and the panel
        // appear; a NullPointerException is only logged.
        KeyboardUtils.hideKeyboard(smsEdit);
        smsEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    imgSmiley.setImageResource(R.drawable.icon_key_catch);
                    smileyView.setShow(true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    // 发送评论的内容
    private void sendBookComment() {
        // 发表书评评分
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("bookId", bookId);
        builder.putParam("content", smsEdit.getText().toString());
        try {
            // The rating is truncated to an int, so 3.5 stars sends 3; any failure leaves score
            // out of the request.
            builder.putParam("score", (int) rating.getRating());
        } catch (Throwable e) {
        }

        String url = builder.buildUrlWithAction(bookCommentApiCode);
        // Errors are ignored, leaving the page open with the text intact; only a StatusCode equal
        // to SUCCESS_CODE clears the box, shows a toast, sets RESULT_OK and closes.
        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {
            @Override
            public void onError(String connectUrl, int error) {
            }

            @Override
            public void onData(String connectUrl, BaseData baseData) {
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    smsEdit.setText("");
                    ToastUtils.showTopRes(R.string.comment_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }, new TypedDataParser(BaseData.class));
    }

    // 发送回复评论的内容
    private void sendReply() {
        UrlBuilder builder = new UrlBuilder();
        String content = smsEdit.getText().toString();
        // When replying to a specific reply, a formatted prefix with replyName goes before the
        // content and ReplyId is sent; otherwise only commentId and content go out.
        if (!TextUtils.isEmpty(replyId)) {
            String replyContent = ResourceUtils.getFormattedString(R.string.replay_to, replyName);
            content = replyContent + content;
            builder.putParam("ReplyId", replyId);
        }
        builder.putParam("commentId", commentId);
        builder.putParam("content", content);

        String url = builder.buildUrlWithAction(replyApiCode);
        DataPuller.getInstance().pullData(url, new DataCallback<BaseData>() {
            @Override
            public void onError(String connectUrl, int error) {
            }

            @Override
            public void onData(String connectUrl, BaseData baseData) {
                // Same success path as a book comment; clearing the text first stops finish from
                // saving it as a draft.
                if (baseData.StatusCode == BaseData.SUCCESS_CODE) {
                    smsEdit.setText("");
                    ToastUtils.showTopRes(R.string.comment_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }, new TypedDataParser(BaseData.class));
    }

    @Override
    public int getLayoutId() {
        return com.jr.changduxiaoshuo.R.layout.act_comment_wtiter_layout;
    }

    /**
     * The request code comes from BookCommentActivity, so both activities report under the same
     * code.
     */
    public static int commentRequestCode = BookCommentActivity.requestCode;

}
