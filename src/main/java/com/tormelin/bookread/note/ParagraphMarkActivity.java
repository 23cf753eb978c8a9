/*
 * Provides a screen where the user writes a note on one paragraph and posts it as public or
 * private. Callers open it with start, which passes the paragraph text, book id, chapter id and
 * paragraph index as extras for startActivityForResult. initViews reads them through initExtras
 * and finishes the screen if any is missing. It then wires the editor, smiley panel and keyboard
 * watcher, and applies day or night colors from ReadSettings. Every edit trims the text to
 * maxLength, refreshes the counter and enables send only for non-blank text. A successful post
 * through NoteRequests returns RESULT_OK with the ids and index so the caller can refresh that
 * paragraph.
 */
package com.tormelin.bookread.note;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.tormelin.bookread.common.KeyboardWatcher;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.smiley.SmileyView;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.SpanEditText;
import com.tormelin.commonlib.view.ViewUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 段落评论页面 【笔记】
 */

public class ParagraphMarkActivity extends BaseViewModelActivity implements View.OnClickListener {
    /**
     * TYPE_PUBLIC and TYPE_PRIVATE double as indexes into markLabels and markColors.
     */
    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_PRIVATE = 1;
    public static final int MAX_LENGTH_LIMIT = 500;

    @BindView(R.id.navigationBar1)
    NavigationBar navigationBar;
    @BindView(R.id.num_count)
    TextView mNumCount;
    @BindView(R.id.paraStr)
    TextView mTvParaContent;
    @BindView(R.id.editText_content)
    SpanEditText mSpanEditText;
    @BindView(R.id.chat_img_type_selected)
    ImageView mSmileSwich;
    @BindView(R.id.mark_type)
    TextView mMarkType;
    @BindView(R.id.para_send)
    TextView mSendMark;
    @BindView(R.id.chat_layout_type_selected)
    LinearLayout chatLayoutTypeSelected;

    @BindView(R.id.panel_bottom)
    LinearLayout panelBottom;


    @BindView(R.id.smileyView)
    SmileyView mSmileyView;
    @BindView(R.id.smiley_container)
    LinearLayout smileyContainer;
    @BindView(R.id.main_root)
    View mainRoot;
    @BindView(R.id.back)
    View backView;

    /**
     * Caps the editor text, the counter display and the smiley panel input.
     */
    private int maxLength = 400;
    /**
     * Loaded from R.array.para_switch; index 0 is the public label and index 1 the private one.
     */
    private String[] markLabels;
    /**
     * Index 0 holds uniform_text_2 for public and index 1 holds main_color for private.
     */
    private int[] markColors = new int[2];
    private String bookId;
    private String chapterId;
    private String content;
    /**
     * -1 marks a missing index, which checkArguments treats as invalid.
     */
    private int paraIndex;

    /**
     * Keys shared by start, initExtras and the result intent built in submitNote.
     */
    public static String KEY_CONTENT = "content_key";
    public static String KEY_BOOK_ID = "book_id";
    public static String KEY_CHAPTER_ID = "chapter_id";
    public static String KEY_PARA_INDEX = "para_index";


    /**
     * Created in initViews and unregistered in onDestroy.
     */
    private KeyboardWatcher keyboardWatcher;

    @Override
    public int getLayoutId() {
        return com.tormelin.bookread.R.layout.act_paragraph_mark_layout;
    }

    private void initExtras() {
        markLabels = getResources().getStringArray(com.tormelin.bookread.R.array.para_switch);
        markColors[0] = getResources().getColor(com.tormelin.bookread.R.color.uniform_text_2);
        markColors[1] = getResources().getColor(com.tormelin.bookread.R.color.main_color);

        Bundle intent = getIntent().getExtras();
        bookId = intent.getString(KEY_BOOK_ID);
        chapterId = intent.getString(KEY_CHAPTER_ID);
        content = intent.getString(KEY_CONTENT);
        // The -1 default makes an absent index fail checkArguments.
        paraIndex = intent.getInt(KEY_PARA_INDEX, -1);
        checkArguments();
    }

    private void checkArguments() {
        boolean flag = TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(content) || paraIndex == -1;
        if (flag) {
            // finish only schedules the close, so initViews keeps running and sets up views even
            // with missing extras.
            finish();
        }
    }

    @Override
    protected void onPreCreate() {
        // Portrait is requested on every SDK level except API 26 (Build.VERSION_CODES.O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void initViews() {
        initExtras();
        keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // Hides the smiley panel whenever the soft keyboard appears, so the two do not
                // show together.
                if (mSmileyView.isSmileyVisible()) {
                    mSmileyView.setShow(false);
                }
            }

            @Override
            public void onKeyboardHidden() {

            }
        });
        mSpanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts UTF-16 chars of the whole text.
                int length = s.toString().length();
                if (length > maxLength) {
                    // Setting the trimmed text fires afterTextChanged again. For example, a paste
                    // reaching 410 chars triggers an inner call that shows 400/400, then the outer
                    // call runs updateCount(410), which still shows 400/400 because any length at
                    // or above the cap is clamped.
                    mSpanEditText.setText(s.subSequence(0, maxLength));
                }
                updateCount(length);
                // Whitespace-only text keeps send disabled.
                mSendMark.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        // The smiley panel writes into the editor, starts hidden on tab 1 and obeys the same
        // maxLength.
        mSmileyView.setParam(mSpanEditText);
        mSmileyView.selectTab(1);
        mSmileyView.setShow(false);
        mSmileyView.setMaxLength(maxLength);
        mSmileyView.setIsShowSmileyFunc(false);

        mSmileSwich.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggles the smiley panel; when opening it, the keyboard is hidden first.
                int visibility = mSmileyView.getVisibility();
                if (visibility == View.GONE) {
                    KeyboardUtils.hideKeyboard(mSpanEditText);
                }
                mSmileyView.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mMarkType.setOnClickListener(this);
        mSendMark.setOnClickListener(this);
        backView.setOnClickListener(this);
        mTvParaContent.setText(content);

        // Starts as a public note with the counter at 0/400.
        updateMarkType(false);
        updateCount(0);


        // bh is true in day mode and selects every color pair below.
        boolean bh = ReadSettings.getInstance().isDayMode();
        mainRoot.setBackgroundColor(bh ? ResourceUtils.getColor(com.tormelin.bookread.R.color.common_background) : Color.parseColor("#1a1a1a"));
        GradientDrawable drawable = DrawableUtils.solidDrawableWithRadius(this, Color.parseColor(bh ? "#e6e6e6" : "#66333333"), DisplayUtils.dpToPx(5));
        ViewUtils.setBackground(mTvParaContent, drawable);
        mTvParaContent.setTextColor(Color.parseColor(bh ? "#66333333" : "#595959"));

        Drawable drawableNormal = ResourceUtils.getDrawable(com.tormelin.bookread.R.drawable.para_public_type);
        Drawable markTypeDrawable = DrawableUtils.createSelectedStateDrawable(drawableNormal, ResourceUtils.getDrawable(com.tormelin.bookread.R.drawable.para_private_type));
        // setCompoundDrawables draws with the drawable's current bounds, so they are set here from
        // the public icon's intrinsic size.
        markTypeDrawable.setBounds(0, 0, drawableNormal.getIntrinsicWidth(), drawableNormal.getIntrinsicHeight());
        mMarkType.setCompoundDrawables(markTypeDrawable, null, null, null);

        Drawable sendTextNormal = DrawableUtils.solidDrawableWithRadius(this, ResourceUtils.getColor(com.tormelin.bookread.R.color.main_color), DisplayUtils.dpToPx(13));
        // Built with createEnabledStateDrawable, so the send button background follows the enabled
        // state set in afterTextChanged.
        sendTextNormal = DrawableUtils.createEnabledStateDrawable(DrawableUtils.solidDrawableWithRadius(this, Color.parseColor(bh ? "#f2f2f2" : "#535353"), DisplayUtils.dpToPx(13)), sendTextNormal);
        ViewUtils.setBackground(mSendMark, sendTextNormal);
        if (bh) {
            // A ColorStateList uses the first matching entry: white when enabled, otherwise the
            // WILD_CARD color.
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, StateSet.WILD_CARD};
            int[] colors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#c8c8c8")};
            ColorStateList sendTextStateList = new ColorStateList(states, colors);
            mSendMark.setTextColor(sendTextStateList);
        } else {
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, StateSet.WILD_CARD};
            int[] colors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#66ffffff")};
            ColorStateList sendTextStateList = new ColorStateList(states, colors);
            mSendMark.setTextColor(sendTextStateList);
        }
        mSpanEditText.setTextColor(ResourceUtils.getColor(bh ? com.tormelin.bookread.R.color.uniform_text_1 : com.tormelin.bookread.R.color.uniform_text_21));
        mSpanEditText.setHintTextColor(Color.parseColor(bh ? "#4d333333" : "#4d999999"));
        // Posting defers focus and the keyboard until the editor is attached and laid out.
        mSpanEditText.post(new Runnable() {
            @Override
            public void run() {
                mSpanEditText.requestFocus();
                KeyboardUtils.showKeyboard(mSpanEditText);
            }
        });
    }

    /**
     * Shows "length/maxLength", such as "12/400". At or above the cap it shows "400/400" with the
     * first number in red, covering span 0 to 3, the length of "400".
     */
    void updateCount(int length) {
        String s = length + "/" + maxLength;
        if (length >= maxLength) {
            s = maxLength + "/" + maxLength;
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fa5952")), 0, String.valueOf(maxLength).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mNumCount.setText(spannableString);
        } else {
            mNumCount.setText(s);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // When AppMetaUtils.matchesMask(id, 2000) fails, the click is only tracked and otherwise
        // ignored.
        if (!AppMetaUtils.matchesMask(id, 2000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (id == com.tormelin.bookread.R.id.mark_type) {
            // Flips the selected state; submitNote later reads isSelected to choose public or
            // private.
            boolean state = !v.isSelected();
            updateMarkType(state);
            v.setSelected(state);
        } else if (id == com.tormelin.bookread.R.id.para_send) {
            KeyboardUtils.hideKeyboard(mSpanEditText);
            String noteContent = mSpanEditText.getText().toString();
            // Checks the untrimmed text; blank input is already blocked by the disabled send
            // button.
            if (TextUtils.isEmpty(noteContent)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            submitNote(noteContent);
        } else if (id == com.tormelin.bookread.R.id.back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitNote(String content) {
        // paraIndex is sent as a decimal string, and a selected mark_type sends IsSecret "1",
        // otherwise "0".
        NoteRequests.postComment(content, bookId, paraIndex + "", chapterId, mMarkType.isSelected() ? "1" : "0", new NoteRequests.DoneCallback() {
            @Override
            public void onDone() {
                // Runs only on a successful post, so on failure the screen stays open with the
                // text intact.
                mSpanEditText.setText("");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_PARA_INDEX, paraIndex);
                bundle.putString(KEY_CHAPTER_ID, chapterId);
                bundle.putString(KEY_BOOK_ID, bookId);
                intent.putExtras(bundle);
                // Returns the book, chapter and paragraph index so the caller can find the
                // commented paragraph.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    void updateMarkType(boolean state) {
        String label = getMarkLabel(state);
        mMarkType.setTextColor(getMarkColor(state));
        mMarkType.setText(label);
    }

    private String getMarkLabel(boolean state) {
        // state true picks the private entry at index 1; before markLabels is loaded, an empty
        // label is returned.
        return markLabels != null ? markLabels[state ? TYPE_PRIVATE : TYPE_PUBLIC] : "";
    }

    private int getMarkColor(boolean state) {
        // Falls back to uniform_text_21 when markLabels has not been loaded.
        return markLabels != null ? markColors[state ? TYPE_PRIVATE : TYPE_PUBLIC] : getResources().getColor(com.tormelin.bookread.R.color.uniform_text_21);
    }

    @Override
    public void onBackPressed() {
        if (mSpanEditText != null) {
            KeyboardUtils.hideKeyboard(mSpanEditText);
        }
        if (canExit()) {
            super.onBackPressed();
        }
    }

    private boolean canExit() {
        if (mSpanEditText != null) {
            String content = mSpanEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen leaves the foreground.
        KeyboardUtils.hideKeyboard(mSpanEditText);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (keyboardWatcher != null) {
            keyboardWatcher.unregister();
        }
        super.onDestroy();
    }

    /**
     * Extras set here are the ones initExtras requires; requestCode identifies this screen's
     * result in the caller's onActivityResult.
     */
    public static void start(Activity activity, String content, String bookId, String chapterId, int paraIndex, int requestCode) {
        Intent intent = new Intent(activity, ParagraphMarkActivity.class);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        intent.putExtra(KEY_PARA_INDEX, paraIndex);
        activity.startActivityForResult(intent, requestCode);
    }
}
