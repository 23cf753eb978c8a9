/*
 * Shows the reading-settings bottom popup and turns taps on it into setting changes: brightness,
 * following system brightness, text size, line spacing, background swatch, font style and
 * page-turn mode. The constructor wires the click listeners and fills the size and line-space
 * labels from ReadSettings, reading views from the holder that createViewHolder supplies, so that
 * holder must already be bound by then. Size, line-space and background changes are applied to the
 * hosting TextViewerActivity and then reported through scheduleCommand. scheduleCommand posts a
 * SettingActionTask on the root view and can cancel an earlier task of the same kind, so rapid
 * taps send one report.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.Utils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadSettingPop extends BottomPopup {

    /**
     * Set through setListener, which also passes it to the view holder for brightness events.
     */
    private OnSettingChangeListener listener;
    /**
     * The last task posted by scheduleCommand; its type is compared with the next key to decide
     * whether to cancel it.
     */
    private SettingActionTask pendingCommand;
    /**
     * Swatch colours, indexed by the tag of each background view, so this array and bgViews must
     * keep the same length of six.
     */
    private int[] themeColors = new int[]{
            Color.parseColor("#f4f4f4"),
            Color.parseColor("#fcf3db"),
            Color.parseColor("#e5cdac"),
            Color.parseColor("#d1ecd3"),
            Color.parseColor("#f0e1e5"),
            Color.parseColor("#cfe9f2")};

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        // Delegates to createViewHolder2 so a subclass can supply its own holder; every cast in
        // this class expects a ReadSettingPopViewHolder.
        return createViewHolder2();
    }

    public ReadSettingPop(Context context) {
        super(context);
        bindClickListeners();
        // The labels are the working copy of size and line space, because the click handlers parse
        // them to compute the next value.
        refreshTextValues();
    }

    public void setListener(OnSettingChangeListener listener) {
        this.listener = listener;
        ((ReadSettingPopViewHolder) getViewHolder()).setListener(listener);
    }

    private void refreshTextValues() {
        int textSize = ReadSettings.getInstance().getTextSize();
        ((ReadSettingPopViewHolder) getViewHolder()).size.setText(String.valueOf(textSize));
        int lineSpace = ReadSettings.getInstance().getLineSpace();
        ((ReadSettingPopViewHolder) getViewHolder()).lineSpace.setText(String.valueOf(lineSpace));
    }

    private void bindClickListeners() {
        ((ReadSettingPopViewHolder) getViewHolder()).followSys.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The selected state is flipped first and then reported, so the listener receives
                // the new state.
                v.setSelected(!v.isSelected());
                listener.onFollowSystemChanged(v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        View.OnClickListener textSizeListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Starts at -1 (decrease) and becomes +1 only for the add button, since both
                // buttons share this listener.
                int textDirection = -1;
                String s = ((ReadSettingPopViewHolder) getViewHolder()).size.getText().toString();
                // If the label cannot be parsed, the step is taken from 6; for example, an empty
                // label plus add gives 7.
                int value = 6;
                try {
                    value = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (v == ((ReadSettingPopViewHolder) getViewHolder()).sizeAdd) {
                    textDirection = 1;
                }
                value += textDirection;

                // Allowed sizes are 0 to 18. At 18 the add button gives 19, and at 0 the decrease
                // button gives -1; both only show a tip and leave the label and the setting
                // untouched.
                if (value < 0 || value > 18) {
                    ToastUtils.showShortText(context.getString(R.string.text_size_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The label and the report change only when the popup lives in a
                // TextViewerActivity; otherwise a valid tap has no visible effect apart from
                // tracking.
                if (context instanceof TextViewerActivity) {
                    ((TextViewerActivity) context).applySettingFlag(value);
                    ((ReadSettingPopViewHolder) getViewHolder()).size.setText(String.valueOf(value));
                    // Reported with key 1 after 2000 ms. Another tap within that time cancels the
                    // earlier report, so three quick add taps from 10 send only 13.
                    scheduleCommand(String.valueOf(value), "1", 2 * 1000);
                }
                // Tracking is called on the early-return path and here, so every click is tracked
                // exactly once.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        ((ReadSettingPopViewHolder) getViewHolder()).sizeAdd.setOnClickListener(textSizeListener);
        ((ReadSettingPopViewHolder) getViewHolder()).sizeRe.setOnClickListener(textSizeListener);
        ((ReadSettingPopViewHolder) getViewHolder()).title_page_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the page-turn popup and closes this one.
                PageTurnPopWindow pop = new PageTurnPopWindow(v.getContext());
                pop.showPopup();
                ReadSettingPop.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((ReadSettingPopViewHolder) getViewHolder()).title_font_style.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFontStyleClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View.OnClickListener lienSpaceListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Add moves the spacing by +1; the other button sharing this listener moves it by
                // -1.
                int fontSize = v == ((ReadSettingPopViewHolder) getViewHolder()).lineSpaceAdd ? 1 : -1;
                String s = ((ReadSettingPopViewHolder) getViewHolder()).lineSpace.getText().toString();
                // As for text size, an unparsable label falls back to 6. Since 6 plus or minus one
                // lies outside 10 to 30, such a tap only shows the tip.
                int value = 6;
                try {
                    value = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                value += fontSize;
                // Valid spacing is 10 to 30; for example, 30 plus add gives 31, which is rejected.
                if (value < 10 || value > 30) {
                    ToastUtils.showShortText(context.getString(R.string.line_space_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (context instanceof TextViewerActivity) {
                    ((TextViewerActivity) context).applySettingValue(value);
                    ((ReadSettingPopViewHolder) getViewHolder()).lineSpace.setText(String.valueOf(value));
                    // Reported with key 8 on the same 2000 ms delay as text size.
                    scheduleCommand(String.valueOf(value), "8", 2 * 1000);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        ((ReadSettingPopViewHolder) getViewHolder()).lineSpaceAdd.setOnClickListener(lienSpaceListener);
        ((ReadSettingPopViewHolder) getViewHolder()).lineSpaceRe.setOnClickListener(lienSpaceListener);
        View.OnClickListener sizeBgListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tag is the swatch index set in the loop below; a view without an Integer tag
                // is only tracked.
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int index = (int) tag;
                    int backgroundColor = themeColors[index];
                    // Picking a swatch stores its colour and switches the read theme to 2 before
                    // the background cache is released.
                    ReadSettings.getInstance().setBackgroundColor(backgroundColor);
                    ReadSettings.getInstance().setReadTheme(2);
                    ReadBackgroundManager.getInstance().releaseCache();
                    if (v.getContext() instanceof TextViewerActivity) {
                        // Outside day mode the activity's clickBackButton is called; in day mode
                        // the reading offset is saved instead.
                        if (!ReadSettings.getInstance().isDayMode()) {
                            ((TextViewerActivity) v.getContext()).clickBackButton();
                        } else {
                            ((TextViewerActivity) v.getContext()).saveReadingOffset();
                        }
                    }
                    // Only the chosen swatch gets the main-colour border; every other swatch gets
                    // border colour 0, which is fully transparent.
                    for (int i = 0; i < ((ReadSettingPopViewHolder) getViewHolder()).bgViews.length; i++) {
                        if (i == index) {
                            ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.main_color)));
                        } else {
                            ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setBorderColor(ColorStateList.valueOf(0));
                        }

                    }
                    // Sent with key 5 and no delay, so it runs on a later pass of the root view's
                    // message queue and replaces a still-pending key 5 task.
                    scheduleCommand(backgroundColor + "", "5", 0);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // The stored background colour decides which swatch is highlighted when the popup opens; a
        // colour matching none of the six leaves every swatch unbordered.
        int current = ReadSettings.getInstance().getBackgroundColor();
        for (int i = 0; i < ((ReadSettingPopViewHolder) getViewHolder()).bgViews.length; i++) {
            ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setOnClickListener(sizeBgListener);
            ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setTag(i);
            if (themeColors[i] == current) {
                ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.main_color)));
            } else {
                ((ReadSettingPopViewHolder) getViewHolder()).bgViews[i].setBorderColor(ColorStateList.valueOf(0));
            }
        }
        // A stored value of -1 also highlights the first swatch.
        if (current == -1) {
            ((ReadSettingPopViewHolder) getViewHolder()).bgViews[0].setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.main_color)));
        }
    }

    /**
     * Posts a SettingActionTask on the holder's root view after delay milliseconds, first removing
     * the pending task if its key equals the new key. Only the task held in pendingCommand can be
     * cancelled. A task replaced by one with a different key stays posted and still runs. If the
     * root view is null, the task is created and remembered but never posted.
     */
    public void scheduleCommand(String data, String key, long delay) {
        if (pendingCommand != null) {
            if (pendingCommand.type.equalsIgnoreCase(key)) {
                ((ReadSettingPopViewHolder) getViewHolder()).rootView.removeCallbacks(pendingCommand);
            }
        }
        // The event code is the same for every scheduled task; only the data and the key vary.
        pendingCommand = new SettingActionTask(data, "70030000", key);
        if (((ReadSettingPopViewHolder) getViewHolder()).rootView != null) {
            ((ReadSettingPopViewHolder) getViewHolder()).rootView.postDelayed(pendingCommand, delay);
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    @Override
    protected View createView(Context context) {
        // Inflated without a parent, so layout parameters from the root element of
        // read_setting_layout are not applied here.
        return LayoutInflater.from(context).inflate(R.layout.read_setting_layout, null);
    }

    protected ReadSettingPopViewHolder createViewHolder2() {
        return new ReadSettingPopViewHolder();
    }

    public void setBrightness(int brightness) {
        ((ReadSettingPopViewHolder) getViewHolder()).setBrightness(brightness);
    }

    /**
     * Callbacks for changes the popup does not apply itself: font-style taps, brightness values
     * from the slider, and toggling of system brightness.
     */
    public interface OnSettingChangeListener {
        void onFontStyleClick();

        void onBrightnessChanged(int brightness);

        void onFollowSystemChanged(boolean following);
    }


    /**
     * Holds and styles the popup's views. bind fills the annotated fields, colours them for day or
     * night from ReadSettings, hooks up the brightness bar and fills the swatch and page-turn
     * arrays.
     */
    static class ReadSettingPopViewHolder extends BaseSettingViewHolder {
        @BindView(R.id.light_small)
        ImageView lightSmall;
        @BindView(R.id.light_progress)
        RangeSeekBar lightProgress;
        @BindView(R.id.light_big)
        ImageView lightBig;
        @BindView(R.id.follow_sys)
        TextView followSys;
        @BindView(R.id.size_re)
        ImageView sizeRe;
        @BindView(R.id.size)
        TextView size;
        @BindView(R.id.size_add)
        ImageView sizeAdd;
        @BindView(R.id.line_space_re)
        ImageView lineSpaceRe;
        @BindView(R.id.line_space)
        TextView lineSpace;
        @BindView(R.id.line_space_add)
        ImageView lineSpaceAdd;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.title_font_size)
        TextView title_font_size;
        @BindView(R.id.title_line_space)
        TextView title_line_space;
        @BindView(R.id.title_bg_color)
        TextView title_bg_color;
        @BindView(R.id.title_font_style)
        TextView title_font_style;
        @BindView(R.id.title_page_turn)
        TextView title_page_turn;
        /**
         * Filled in bind rather than by annotation, so the entries are null until bind runs;
         * positions match themeColors.
         */
        RoundedImageView[] bgViews = new RoundedImageView[6];
        TextView[] pageTurnViews = new TextView[4];

        /**
         * Only the brightness slider uses this copy of the listener, and it checks for null.
         */
        private OnSettingChangeListener listener;

        public void setListener(OnSettingChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Used for the plus and minus buttons and passed to the follow-system selector: a light
         * tint in day mode, white at 20% alpha otherwise, with a 22dp corner radius.
         */
        private Drawable buildPanelBackground(Context context, boolean dayMode) {
            return DrawableUtils.solidDrawableWithRadius(
                    context,
                    dayMode ? Color.parseColor("#fff2f2") : ColorUtils.withAlpha(Color.WHITE, 0.2f),
                    Utils.dp2px(context, 22.0f));
        }

        @Override
        public void bind(View view) {
            // Must run first, because it binds the annotated fields used below.
            super.bind(view);

            // Day mode is read from ReadSettings here, independent of the flag the base class used
            // for the panel background.
            final boolean dayMode = ReadSettings.getInstance().isDayMode();
            lightProgress.setProgressDefaultColor(dayMode ? Color.parseColor("#eeeeee") : Color.parseColor("#61ffffff"));

            Context context = view.getContext();
            lightBig.setImageResource(dayMode ? R.drawable.read_light_big : R.drawable.read_light_big_night);
            lightSmall.setImageResource(dayMode ? R.drawable.read_light_small : R.drawable.read_light_small_night);
            Drawable text_info_follow_1 = DrawableUtils.solidDrawableWithRadius(
                    context,
                    dayMode ? Color.parseColor("#f2f2f2") : ColorUtils.withAlpha(Color.WHITE, 0.05f),
                    Utils.dp2px(context, 22.0f));

            // The follow-system button switches background and text colour with its selected
            // state, which is set below from ReadSettings.
            Drawable text_info_follow = DrawableUtils.selectorDrawable(text_info_follow_1, buildPanelBackground(context, dayMode));
            ViewCompat.setBackground(followSys, text_info_follow);
            int normalTextColor = dayMode
                    ? ResourceUtils.getColor(R.color.uniform_text_2)
                    : ColorUtils.withAlpha(Color.WHITE, 0.87f);
            int selectedTextColor = ResourceUtils.getColor(R.color.main_color);
            followSys.setTextColor(ColorUtils.createSelectedColorStateList(normalTextColor, selectedTextColor));
            ViewCompat.setBackground(sizeRe, buildPanelBackground(context, dayMode));
            ViewCompat.setBackground(sizeAdd, buildPanelBackground(context, dayMode));
            ViewCompat.setBackground(lineSpaceRe, buildPanelBackground(context, dayMode));
            ViewCompat.setBackground(lineSpaceAdd, buildPanelBackground(context, dayMode));
            title_font_size.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_21) : ColorUtils.withAlpha(Color.WHITE, 0.38f));
            title_line_space.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_21) : ColorUtils.withAlpha(Color.WHITE, 0.38f));
            title_bg_color.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_21) : ColorUtils.withAlpha(Color.WHITE, 0.38f));
            title_page_turn.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            title_font_style.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            size.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            lineSpace.setTextColor(dayMode ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87f));
            divider.setBackgroundColor(dayMode ? Color.parseColor("#eeeeee") : Color.parseColor("#666666"));
            followSys.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());
            lightProgress.setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                    // Only user drags report brightness, and each one also clears the
                    // follow-system selection.
                    if (isFromUser) {
                        if (listener != null) {
                            // The left value is truncated to int; for example, 57.8 becomes 57.
                            listener.onBrightnessChanged((int) min);
                        }
                        followSys.setSelected(false);
                    }
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    // Runs at once on this thread rather than through scheduleCommand, so each
                    // finished drag reports with key 6 and no delay.
                    new SettingActionTask(view.getLeftSeekBar().getProgress() + "", "70030000", "6").run();
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }
            });

            // background swatches are looked up by their ids bg_1 .. bg_6
            for (int i = 0; i < bgViews.length; i++) {
                // getIdentifier resolves the name at run time, so renaming these ids in the layout
                // breaks the lookup without a build error.
                bgViews[i] = view.findViewById(view.getContext().getResources().getIdentifier("bg_" + (i + 1),
                        "id", view.getContext().getPackageName()));
            }
            pageTurnViews[0] = view.findViewById(R.id.turn_page_sim_tv);
            pageTurnViews[1] = view.findViewById(R.id.turn_page_sli_tv);
            pageTurnViews[2] = view.findViewById(R.id.turn_page_ud_tv);
            pageTurnViews[3] = view.findViewById(R.id.turn_page_no_tv);
        }


        public void setBrightness(int brightness) {
            lightProgress.setProgress(brightness);
        }
    }

}
