/*
 * A chapter-rating panel of five star images and four tag text views, found by the resource names
 * score_1 to score_5 and desc_1 to desc_4. bindData loads per-score tips and tags from a response
 * and selects the stored score. Tapping a star selects it and every star before it, then shows
 * that score's tip and tags; tapping a tag makes it the only selected one. submitScore sends the
 * star count and tag id, then locks the panel against further taps and submits.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.ScoreChapterApi;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.scorechapter.ScoreChapterData;
import com.tormelin.bookread.text.scorechapter.ScoreDescStyle;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScoreInfoView extends LinearLayout implements ClickableArea.ClickHandler {
    /**
     * Filled in onFinishInflate; a missing id leaves a null slot.
     */
    private ImageView[] scoreViews = new ImageView[5];
    private TextView[] descViews = new TextView[4];
    /**
     * Keyed by the score as a decimal string such as "3"; replaced on each bindData.
     */
    private Map<String, ScoreChapterData> scoreDataMap = new HashMap<String, ScoreChapterData>();
    private LinearLayout descGroup;
    private TextView tipView;
    /**
     * Turns false once the chapter is rated, either by the response's HasComment or after
     * submitScore. It blocks taps and submission, and hasClickable reports it.
     */
    private boolean commentable = true;
    private ScoreDescStyle scoreRenderStyle = new ScoreDescStyle();

    public ScoreInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScoreInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreInfoView(Context context) {
        super(context);
    }

    /**
     * Taps are still reported to the analytics helper while rating is locked.
     */
    private OnClickListener scoreClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (!commentable) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            onScoreViewSelected(view);
            TextViewerReceiver.sendInvalidate();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Selects the stars up to and including the tapped one, clears the rest, and returns the
     * tapped index or -1. For example, tapping the third star: k 0 to 2 get true, checked turns on
     * at k 2, and k 3 and 4 get false, so it returns 2. A view that is not a star selects all five
     * and returns -1.
     */
    private int indexOfView(View view) {
        int idx = -1;
        boolean checked = false;
        for (int k = 0; k < scoreViews.length; k++) {
            scoreViews[k].setSelected(!checked);
            if (scoreViews[k] == view) {
                checked = true;
                idx = k;
            }
        }
        return idx;
    }

    private OnClickListener descClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (!commentable) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            for (int index = 0; index < descViews.length; index++) {
                // Only the tapped tag stays selected, so submitScore sees at most one.
                descViews[index].setSelected((descViews[index] == view));
            }
            TextViewerReceiver.sendInvalidate();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up by name at runtime, so the layout must use the names score_1 to
        // score_5 and desc_1 to desc_4.
        for (int index = 0; index < scoreViews.length; index++) {
            scoreViews[index] = findViewById(getContext().getResources()
                    .getIdentifier("score_" + (index + 1), "id", getContext().getPackageName()));
            if (scoreViews[index] != null) {
                scoreViews[index].setOnClickListener(scoreClickListener);
            }
        }
        for (int index = 0; index < descViews.length; index++) {
            descViews[index] = findViewById(getContext().getResources()
                    .getIdentifier("desc_" + (index + 1), "id", getContext().getPackageName()));
            if (descViews[index] != null) {
                descViews[index].setOnClickListener(descClickListener);
            }
        }

        descGroup = findViewById(R.id.desc_group);
        tipView = findViewById(R.id.tip_tv);
    }

    @Override
    public View[] getClickableViews() {
        // The five stars and four tags in index order; not the view itself, whose full width would
        // take a page-turn tap beside the stars.
        return concatAll(new View[0], scoreViews, descViews);
    }

    @Override
    public void onDraw() {
        applyStyle();
    }

    /**
     * Submits only when chapter info is given, using its book id and chapter id.
     */
    @Override
    public void onClick2(MotionEvent event, BookChapterInfo chapterInfo) {
        if (chapterInfo != null) {
            if (AppConfig.configLoaded)
                Log.e("onEventUp", "==========================上传分数=");
            submitScore(chapterInfo.bookId, chapterInfo.getChapterId());
        }
    }

    @Override
    public boolean hasClickable() {
        return commentable;
    }

    /**
     * Reapplies star images, tag backgrounds and colors only when the style reports a theme
     * change; any failure is printed and the remaining styling is skipped.
     */
    public void applyStyle() {
        if (scoreRenderStyle.isThemeChanged()) {
            try {
                setImageRes(scoreViews, scoreRenderStyle.getStarDrawable());
                setBackgroundRes(descViews, scoreRenderStyle.getItemBackground());
                setTextColorStates(scoreRenderStyle.getTextColorList(), descViews);
                setTextColors(scoreRenderStyle.getTextColor(), tipView);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void setTextColors(int textColor, TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            for (TextView textView : textViews) {
                textView.setTextColor(textColor);
            }
        }
    }

    private void setTextColorStates(ColorStateList textColorStates, TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            for (TextView textView : textViews) {
                textView.setTextColor(textColorStates);
            }
        }
    }

    /**
     * Padding is read before and set again after setBackgroundResource, since a new background can
     * replace the view's padding with its own.
     */
    private void setBackgroundRes(View[] views, int resId) {
        for (View pV : views) {
            int[] backgroundPaddings = {pV.getPaddingLeft(), pV.getPaddingTop(), pV.getPaddingRight(), pV.getPaddingBottom(),};
            if (pV != null) {
                pV.setBackgroundResource(resId);
                pV.setPadding(backgroundPaddings[0], backgroundPaddings[1], backgroundPaddings[2], backgroundPaddings[3]);
            }

        }
    }

    private void setImageRes(ImageView[] views, int resId) {
        for (ImageView pV : views) {
            if (pV != null) {
                pV.setImageResource(resId);
            }
        }
    }

    public <T> T[] concat(T[] a, T[] b) {
        final int alen = a.length;
        final int blen = b.length;
        T[] result = Arrays.copyOf(a, alen + blen);
        System.arraycopy(b, 0, result, alen, blen);
        return result;
    }

    /**
     * Copies first, then each array in rest in order, into one array typed like first. For
     * example, lengths 0, 5 and 4 give 9, with stars at 0 to 4 and tags at 5 to 8.
     */
    public <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * A null response leaves the panel unchanged.
     */
    public void bindData(Response9085Data score) {
        if (score != null) {
            commentable = !score.HasComment;
            scoreDataMap = ScoreChapterApi.toScoreMap(score.Tabs);
            selectScore(score.Score);
        }
    }

    /**
     * "1" to "5" select that many stars and show their data. "0" shows the data for 0 without
     * selecting any star. Other numbers and unparsable text are ignored.
     */
    private void selectScore(String selectedScore) {
        if (!TextUtils.isEmpty(selectedScore)) {
            try {
                Integer selectedScoreInt = Integer.parseInt(selectedScore);
                boolean selectedValid = selectedScoreInt > 0 & selectedScoreInt <= scoreViews.length;
                if (selectedValid) {
                    View selectedView = scoreViews[selectedScoreInt - 1];
                    onScoreViewSelected(selectedView);
                } else if (selectedScoreInt == 0) {
                    showScoreData(String.valueOf(selectedScoreInt));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void onScoreViewSelected(View view) {
        int score = indexOfView(view);
        if (score >= 0) {
            showScoreData(String.valueOf(score + 1));
        }
    }

    /**
     * Sets the tip and fills the tag views in order. With fewer tags than views, the extra views
     * keep their previous text, and with no tags the group's visibility is left as it was. A score
     * missing from the map changes nothing.
     */
    private void showScoreData(String score) {
        if (this.scoreDataMap != null) {
            ScoreChapterData data = scoreDataMap.get(score);
            if (data != null) {
                tipView.setText(data.Description);

                if (data.Tags.size() > 0) {
                    descGroup.setVisibility(VISIBLE);
                    for (int i = 0; i < this.descViews.length; i++) {
                        if (i < data.Tags.size()) {
                            ScoreChapterData.Tag tag = data.Tags.get(i);
                            this.descViews[i].setText(tag.title);
                            this.descViews[i].setSelected(tag.IsSelected);
                            this.descViews[i].setTag(tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when AppMetaUtils.matchesMask(11001, 1000) holds and rating is open. The score is
     * the count of selected stars, which equals the highest chosen star since selection always
     * starts at the first star. The tag id is that of the first selected tag, or 0. With no star
     * selected, nothing is sent and rating stays open.
     */
    public void submitScore(String bookId, String chapterId) {
        if (AppMetaUtils.matchesMask(11001, 1000)) {
            if (commentable) {
                int selectedTag = 0;
                int selectedScore = 0;
                // 打分中最大的分数
                {
                    for (ImageView score : scoreViews) {
                        if (score.isSelected()) {
                            selectedScore++;
                        }
                    }
                    // 选中的选项内容
                    for (TextView tag : descViews) {
                        if (tag.isSelected()) {
                            Object object = tag.getTag();
                            if (object instanceof ScoreChapterData.Tag) {
                                selectedTag = ((ScoreChapterData.Tag) object).id;
                            }
                            break;
                        }
                    }
                }

                if (selectedScore != 0) {
                    ScoreChapterApi.submitScore(bookId, chapterId, selectedScore, selectedTag);
                    // Locking here keeps a second submit from sending the score again.
                    commentable = false;
                }
            }
        }
    }

    public boolean hasCommented() {
        return !commentable;
    }
}
