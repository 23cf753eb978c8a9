/*
 * Typesetting settings screen: three ScaleBars set indent, empty-line handling and paragraph
 * spacing, four seek bars with minus/plus buttons set page margins, and two buttons pick the turn
 * mode (1 for left-right, 0 for up-down). Each change is written straight into the ReadSettings
 * singleton, and the TextDemoPanel preview is invalidated so it redraws with the new values.
 * onCreate binds the layout views, then stacks the preview, state panel and battery banner inside
 * contentPanel and sizes them for the turn mode. A BatteryMonitor is started in onStart and
 * stopped in onStop, and it feeds the banner's battery reading.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.view.PageMargins;
import com.tormelin.bookread.common.view.ScaleBar;
import com.tormelin.bookread.text.ReadBackgroundManager;
import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.text.textpanel.TextPanelInsets;
import com.tormelin.bookread.text.textpanel.TextPanelStyles;
import com.tormelin.bookread.util.UiUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The turnMode field mirrors the stored mode: it is filled in initBatteryMonitor and onResume, set
 * by turnPageListener, and saved back in onPause.
 */
public class SettingTypeSet extends Activity {

    /* 翻页模式 */
    private int turnMode;

    /**
     * Preview page drawn from the current ReadSettings; every handler that changes a setting
     * invalidates it.
     */
    private TextDemoPanel demoPanel;
    /**
     * The R.id.panel_textdemo container that holds the preview, state panel and banner;
     * updateDemoLayout sets its height.
     */
    private RelativeLayout contentPanel;
    private BatteryMonitor batteryMonitor;
    /**
     * Visible only while isStatePanelShown is true.
     */
    private StatePanelView statePanel;
    /**
     * Bottom banner that shows the battery level; it is null until setupBannerPanel runs.
     */
    private StateBannerView bannerPanel;
    /**
     * The three gear bars share gearListener, which tells them apart by view id.
     */
    private ScaleBar indentBar;
    private ScaleBar emptyLineBar;
    private ScaleBar paragraphBar;

    /**
     * Relays monitor callbacks to the banner: a state change only redraws it, and a level change
     * passes on the new percent.
     */
    private BatteryMonitor.BatteryChangeListener batteryListener = new BatteryMonitor.BatteryChangeListener() {

        @Override
        public void onBatteryStateChanged() {
            // The listener is attached in initBatteryMonitor, before setupBannerPanel creates the
            // banner, so bannerPanel may still be null here.
            if (null != bannerPanel) {
                bannerPanel.invalidate();
            }
        }

        @Override
        public void onBatteryLevelChanged(float percent) {
            if (null != bannerPanel) {
                bannerPanel.setBattery(percent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.typeset_layout);

        // Order matters: bindViews finds contentPanel, which the three setup calls add their views
        // to, and updateDemoLayout and the visibility updates do nothing until those views exist.
        initBatteryMonitor();
        bindViews();
        applyBackground();
        setupDemoPanel();
        setupStatePanel();
        setupBannerPanel();
        updateDemoLayout();
        updateStatePanelVisibility();
        updateBannerVisibility();

    }

    /**
     * Caches the stored turn mode and creates the battery monitor; start is called later, in
     * onStart.
     */
    private void initBatteryMonitor() {
        // 原始的
        this.turnMode = ReadSettings.getInstance().getTurnMode();
        batteryMonitor = new BatteryMonitor(this);
        batteryMonitor.setListener(batteryListener);
    }

    private void setupDemoPanel() {
        demoPanel = new TextDemoPanel(this);
        demoPanel.setPadding(5, 20, 5, 0);
        demoPanel.setDrawMode(1);
        demoPanel.setDrawBackground(false);
        demoPanel.loadSettings();
        demoPanel.refreshSettings();
        demoPanel.setDrawPaddingEnable(ReadSettings.getInstance().drawPaddingEnable);
        // Same size the layout math uses: a stored offset of 4 gives 16, matching the sp value in
        // updateDemoLayout.
        demoPanel.setTextsize(ReadSettings.getInstance().getTextSizeOffset() + 12);
        demoPanel.setLines(getResources().getString(R.string.demo_paragraph_1), getResources().getString(R.string.demo_paragraph_2));
        demoPanel.invalidate();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Added first, so the state panel and banner added after it draw above it in the
        // RelativeLayout.
        contentPanel.addView(demoPanel, lp);
    }

    private void setupStatePanel() {
        // Margins come from TextPanelStyles, and the color follows the reading text color.
        PageMargins statePadding = TextPanelStyles.getStatePanelMargins();
        statePanel = new StatePanelView(this);
        statePanel.setPadding(statePadding.left, statePadding.top, statePadding.right, statePadding.bottom);
        statePanel.setColor(ReadSettings.getInstance().getTextColor());
        statePanel.setTextSize(getResources().getDimension(R.dimen.state_text_size));
        statePanel.setChapterName(getResources().getString(R.string.app_name));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentPanel.addView(statePanel, lp);
    }

    private void setupBannerPanel() {
        PageMargins bannerPadding = TextPanelStyles.getStateBannerMargins();
        bannerPanel = new StateBannerView(this);
        bannerPanel.setPadding(bannerPadding.left, bannerPadding.top, bannerPadding.right, bannerPadding.bottom);
        bannerPanel.setColor(ReadSettings.getInstance().getTextColor());
        bannerPanel.setTextSize(getResources().getDimension(R.dimen.state_text_size));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom edge of contentPanel, opposite the state panel at the top.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentPanel.addView(bannerPanel, lp);
    }

    /**
     * The header shows only in left-right mode (1) and only when it is enabled; the banner depends
     * on its own flag alone.
     */
    private boolean isStatePanelShown() {
        return ReadSettings.getInstance().getTurnMode() == 1 && ReadSettings.getInstance().isStatePanelEnabled();
    }

    private boolean isBannerShown() {
        return ReadSettings.getInstance().isBannerEnabled();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop in onStop, so battery updates are requested only while the activity is
        // started.
        if (null != batteryMonitor) {
            batteryMonitor.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != batteryMonitor) {
            batteryMonitor.stop();
        }
    }

    /**
     * Reloads turnMode so that onPause writes back the mode stored now, not the one read at
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 原始的
        turnMode = ReadSettings.getInstance().getTurnMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes back the turn mode read in onResume or chosen with the buttons.
        ReadSettings.getInstance().setTurnMode(turnMode);
    }

    /**
     * Runs only if bindViews ran: it clears contentPanel's background and hands the ReadSettings
     * background drawable to BitmapUtils.recycleDrawable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (contentPanel != null) {
            contentPanel.setBackgroundDrawable(null);
            BitmapUtils.recycleDrawable(ReadSettings.getInstance().getBackgroundDrawable(this));
        }
    }

    /**
     * Wires each control to its current ReadSettings value. The margin seek bars get their
     * progress before their listener is attached, so these first setProgress calls do not run
     * paddingSeekListener and write the values back.
     */
    private void bindViews() {
        contentPanel = findViewById(R.id.panel_textdemo);
        indentBar = findViewById(R.id.scale_indent);
        // Gear values are what gearListener stores: Integers for indent and empty lines, Floats
        // for paragraph spacing. Changing a type here breaks the casts in onGearChanged.
        indentBar.setGears(new ScaleBar.Gear<>(R.string.empty_line_process_disable, Integer.valueOf(0)), new ScaleBar.Gear<>(R.string.indent_one_char, Integer.valueOf(1)),
                new ScaleBar.Gear<>(R.string.indent_two_char, Integer.valueOf(2)));
        // The starting position comes from the stored value through the gear-index helpers, which
        // fall back to gear 0.
        indentBar.setSelected(indentGearIndex());
        indentBar.setOnScaleGearChangeListener(gearListener);

        emptyLineBar = findViewById(R.id.scale_empty);
        emptyLineBar.setGears(new ScaleBar.Gear<>(R.string.empty_line_process_disable, Integer.valueOf(0)), new ScaleBar.Gear<>(R.string.empty_line_process_one_line, Integer.valueOf(1)),
                new ScaleBar.Gear<>(R.string.empty_line_process_no_line, Integer.valueOf(2)));
        emptyLineBar.setSelected(emptyLineGearIndex());
        emptyLineBar.setOnScaleGearChangeListener(gearListener);
        paragraphBar = findViewById(R.id.scale_paragrah_distance);
        // Five spacing gears from 1.0 to 3.0 in steps of 0.5; paragraphGearIndex matches them by
        // ten times the value.
        paragraphBar.setGears(new ScaleBar.Gear<>(R.string.paragraph_distance1, Float.valueOf(1.0f)), new ScaleBar.Gear<>(R.string.paragraph_distance2, Float.valueOf(1.5f)), new ScaleBar.Gear<>(
                R.string.paragraph_distance3, Float.valueOf(2.0f)), new ScaleBar.Gear<>(R.string.paragraph_distance4, Float.valueOf(2.5f)), new ScaleBar.Gear<>(R.string.paragraph_distance5, Float.valueOf(3.0f)));

        paragraphBar.setSelected(paragraphGearIndex());
        paragraphBar.setOnScaleGearChangeListener(gearListener);

        // 页边距
        findViewById(R.id.btn_padding_top_sub).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_top_add).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_bottom_sub).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_bottom_add).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_left_sub).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_left_add).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_right_sub).setOnClickListener(paddingButtonListener);
        findViewById(R.id.btn_padding_right_add).setOnClickListener(paddingButtonListener);
        ((SeekBar) findViewById(R.id.seekbar_padding_top)).setProgress(ReadSettings.getInstance().getPaddingTop());
        ((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setProgress(ReadSettings.getInstance().getPaddingBottom());
        ((SeekBar) findViewById(R.id.seekbar_padding_left)).setProgress(ReadSettings.getInstance().getPaddingLeft());
        ((SeekBar) findViewById(R.id.seekbar_padding_right)).setProgress(ReadSettings.getInstance().getPaddingRight());
        ((SeekBar) findViewById(R.id.seekbar_padding_top)).setOnSeekBarChangeListener(paddingSeekListener);
        ((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setOnSeekBarChangeListener(paddingSeekListener);
        ((SeekBar) findViewById(R.id.seekbar_padding_left)).setOnSeekBarChangeListener(paddingSeekListener);
        ((SeekBar) findViewById(R.id.seekbar_padding_right)).setOnSeekBarChangeListener(paddingSeekListener);
        // Each label shows its margin prefix followed by the stored number.
        updatePaddingLabel(R.id.label_padding_top, ReadSettings.getInstance().getPaddingTop());
        updatePaddingLabel(R.id.label_padding_bottom, ReadSettings.getInstance().getPaddingBottom());
        updatePaddingLabel(R.id.label_padding_left, ReadSettings.getInstance().getPaddingLeft());
        updatePaddingLabel(R.id.label_padding_right, ReadSettings.getInstance().getPaddingRight());

        // 翻页模式
        findViewById(R.id.btn_turn_page_lr).setOnClickListener(turnPageListener);
        findViewById(R.id.btn_turn_page_ud).setOnClickListener(turnPageListener);
        // Highlights the button that matches the stored mode.
        updateTurnButtons();
    }

    /**
     * Mode 1 selects the left-right button and any other value selects up-down, so exactly one of
     * the two is selected.
     */
    protected void updateTurnButtons() {
        if (1 == ReadSettings.getInstance().getTurnMode()) {
            findViewById(R.id.btn_turn_page_lr).setSelected(true);
            findViewById(R.id.btn_turn_page_ud).setSelected(false);
        } else {
            findViewById(R.id.btn_turn_page_lr).setSelected(false);
            findViewById(R.id.btn_turn_page_ud).setSelected(true);
        }
    }

    /**
     * Switching mode saves it at once and updates the cached field. It then refreshes everything
     * that depends on the mode: buttons, header and banner visibility, preview size, margin
     * drawing and sliders.
     */
    protected View.OnClickListener turnPageListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            boolean isLeftRight = (R.id.btn_turn_page_lr == v.getId());
            if (isLeftRight) {
                ReadSettings.getInstance().setTurnMode(1);
            } else {
                ReadSettings.getInstance().setTurnMode(0);

            }
            // Keeps the field in step so that onPause does not overwrite the new mode with an
            // older one.
            turnMode = isLeftRight ? 1 : 0;
            updateTurnButtons();
            updateStatePanelVisibility();
            updateBannerVisibility();
            if (null != demoPanel) {
                // The preview height differs per mode, since up-down mode excludes the detail area
                // and bottom padding. Margins are drawn on the preview only in left-right mode.
                updateDemoLayout();
                // 更新页边距显示
                demoPanel.setDrawPaddingEnable(isLeftRight);
                // Afterwards the sliders are reset to the stored margins. A slider whose position
                // changes fires paddingSeekListener, which saves the value and refreshes its
                // label.
                demoPanel.invalidate();
            }
            // 更新滑块位置
            ((SeekBar) findViewById(R.id.seekbar_padding_top)).setProgress(ReadSettings.getInstance().getPaddingTop());
            ((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setProgress(ReadSettings.getInstance().getPaddingBottom());
            ((SeekBar) findViewById(R.id.seekbar_padding_left)).setProgress(ReadSettings.getInstance().getPaddingLeft());
            ((SeekBar) findViewById(R.id.seekbar_padding_right)).setProgress(ReadSettings.getInstance().getPaddingRight());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Maps the stored indent 0, 1 or 2 to the gear with the same position; any other value falls
     * back to gear 0.
     */
    private int indentGearIndex() {
        int result = 0;
        int indent = ReadSettings.getInstance().getIndent();
        switch(indent){
        case 0:
            result = 0;
            break;
        case 1:
            result = 1;
            break;
        case 2:
            result = 2;
            break;
        default:
            result = 0;
            break;
        }
        return result;

    }

    /**
     * Maps stored paragraph spacing to a gear by ten times the value, truncated. For example, 1.5
     * gives 15 and gear 1, 3.0 gives 30 and gear 4, and 1.75 gives 17 and falls back to gear 0.
     */
    private int paragraphGearIndex() {
        int result = 0;
        int distance = (int)(ReadSettings.getInstance().getParagraphDistance() * 10);
        switch (distance) {
        case 10:
            result = 0;
            break;

        case 15:
            result = 1;
            break;
        case 20:
            result = 2;
            break;
        case 25:
            result = 3;
            break;
        case 30:
            result = 4;
            break;
        default:
            result = 0;
            break;
        }
        return result;

    }

    /**
     * Stored empty-line mode 0, 1 or 2 maps to the gear with the same position; anything else
     * selects gear 0.
     */
    private int emptyLineGearIndex() {
        int result = 0;
        int line = ReadSettings.getInstance().getEmptyLineProcess();
        switch (line) {
        case 0:
            result = 0;
            break;
        case 1:
            result = 1;
            break;
        case 2:
            result = 2;
            break;
        default:
            result = 0;
            break;
        }
        return result;

    }

    /**
     * Saves a margin as soon as the slider moves, whether by touch, by the minus/plus buttons or
     * by setProgress in turnPageListener; fromUser is not checked.
     */
    protected SeekBar.OnSeekBarChangeListener paddingSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (R.id.seekbar_padding_top == seekBar.getId()) {
                ReadSettings.getInstance().setPaddingTop(progress);
                updatePaddingLabel(R.id.label_padding_top, progress);
            } else if (R.id.seekbar_padding_bottom == seekBar.getId()) {
                // Read before the write so that the preview height can be shifted by however much
                // TextPanelInsets.paddingBottom changes.
                int oldPadding = TextPanelInsets.paddingBottom;

                ReadSettings.getInstance().setPaddingBottom(progress);
                updatePaddingLabel(R.id.label_padding_bottom, progress);

                // Only in up-down mode, where updateDemoLayout subtracts the bottom padding from
                // the preview height. If the inset goes from 30 to 34, the height drops by 4; if
                // the inset is unchanged, the height stays the same.
                if (ReadSettings.getInstance().getTurnMode() == 0 && null != demoPanel) {
                    ViewGroup.LayoutParams lp = demoPanel.getLayoutParams();
                    lp.height += oldPadding;// 恢复成原来的高度
                    lp.height -= TextPanelInsets.paddingBottom;// 重新计算高度
                    demoPanel.setLayoutParams(lp);
                }
            } else if (R.id.seekbar_padding_left == seekBar.getId()) {
                ReadSettings.getInstance().setPaddingLeft(progress);
                updatePaddingLabel(R.id.label_padding_left, progress);
            } else if (R.id.seekbar_padding_right == seekBar.getId()) {
                ReadSettings.getInstance().setPaddingRight(progress);
                updatePaddingLabel(R.id.label_padding_right, progress);
            }

            // Redraws the preview after any of the four margins changes.
            if (null != demoPanel) {
                demoPanel.invalidate();
            }
        }
    };

    /**
     * Sizes contentPanel to about 160dp, rounded so the text fits whole lines and leaves the same
     * gap below the last line that a full screen would. It then sizes the preview to match, and
     * does nothing until both panels exist.
     */
    private void updateDemoLayout() {
        if (null != contentPanel && null != demoPanel) {
            // Adding 0.5 before the int cast rounds the pixel size to the nearest integer instead
            // of truncating it.
            int detailHeight = (int) (LocalViewCacheManager.getContext().getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);

            boolean isTurnUpDown = (ReadSettings.getInstance().getTurnMode() == 0);

            // Everything below the text on a page: the reserved inset, the detail area and the
            // bottom padding.
            int realBottomPadding = TextPanelInsets.reservedHeight + detailHeight + TextPanelInsets.paddingBottom;

            int desiredHeight = (int) (UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_DIP, 160) + 0.5);
            // Line height is the text size in sp, converted to pixels and rounded, plus the stored
            // line spacing.
            int textHeight = (int) (UiUtils.dimensionToPx(TypedValue.COMPLEX_UNIT_SP, ReadSettings.getInstance().getTextSizeOffset() + 12) + 0.5f);
            int mod = ReadSettings.getInstance().getLineSpacing();
            int lh = textHeight + mod;
            int displayHeight = getResources().getDisplayMetrics().heightPixels;
            // Text area of a full screen; its remainder modulo the line height is the gap that a
            // real page leaves.
            int screenHeight = (displayHeight - realBottomPadding);

            // In left-right mode, line spacing above 2 adds its excess to the screen height and
            // shifts that remainder; spacing 5, for example, adds 3 px.
            if (!isTurnUpDown && mod > 2) {
                screenHeight += (mod - 2);
            }

            // 取好看的高度：按行高取整，并保留与屏幕相同的余量
            desiredHeight = ((desiredHeight - realBottomPadding) / lh + 1) * lh + screenHeight % lh + realBottomPadding;
            // Worked numbers for the line above: 480 px desired, 100 px bottom, 60 px line height,
            // 1820 px screen text area. (480 - 100) / 60 = 6, plus 1 gives 7 lines or 420 px, plus
            // 1820 % 60 = 20, plus 100 gives 540 px.
            ViewGroup.LayoutParams lp = contentPanel.getLayoutParams();
            lp.height = desiredHeight;
            contentPanel.setLayoutParams(lp);

            // In up-down mode the preview ends above the detail area and bottom padding (540 minus
            // both); in left-right mode it fills the whole 540 px.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isTurnUpDown ? (desiredHeight
                    - detailHeight - TextPanelInsets.paddingBottom) : desiredHeight);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            demoPanel.setLayoutParams(rllp);
        }
    }

    private void updateStatePanelVisibility() {
        if (null != statePanel) {
            statePanel.setVisibility(isStatePanelShown() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateBannerVisibility() {
        if (null != bannerPanel) {
            bannerPanel.setVisibility(isBannerShown() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the text from the label id's prefix string plus the number, such as the top prefix
     * followed by 12; an unknown id gets just the number.
     */
    protected void updatePaddingLabel(int id, int value) {
        String result = "";
        if (id == R.id.label_padding_top) {
            result = getString(R.string.margin_setting_top);
        } else if (id == R.id.label_padding_bottom) {
            result = getString(R.string.margin_setting_bottom);
        } else if (id == R.id.label_padding_left) {
            result = getString(R.string.margin_setting_left);
        } else if (id == R.id.label_padding_right) {
            result = getString(R.string.margin_setting_right);
        }

        result += value;
        ((TextView) findViewById(id)).setText(result);
    }

    /**
     * Each minus or plus button moves its side's slider by one step; setProgress then runs
     * paddingSeekListener, which saves the margin.
     */
    protected View.OnClickListener paddingButtonListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SeekBar seekBar = null;
            // Buttons map to a slider in pairs; an id outside these eight leaves seekBar null and
            // changes nothing.
            if (v.getId() == R.id.btn_padding_top_sub || v.getId() == R.id.btn_padding_top_add) {
                seekBar = findViewById(R.id.seekbar_padding_top);
            } else if (v.getId() == R.id.btn_padding_bottom_sub || v.getId() == R.id.btn_padding_bottom_add) {
                seekBar = findViewById(R.id.seekbar_padding_bottom);
            } else if (v.getId() == R.id.btn_padding_left_sub || v.getId() == R.id.btn_padding_left_add) {
                seekBar = findViewById(R.id.seekbar_padding_left);
            } else if (v.getId() == R.id.btn_padding_right_sub || v.getId() == R.id.btn_padding_right_add) {
                seekBar = findViewById(R.id.seekbar_padding_right);
            }
            if (null != seekBar) {
                int progress = seekBar.getProgress();
                // The four minus ids decrement; the other buttons increment.
                if (v.getId() == R.id.btn_padding_top_sub || v.getId() == R.id.btn_padding_bottom_sub || v.getId() == R.id.btn_padding_left_sub
                        || v.getId() == R.id.btn_padding_right_sub) {
                    progress--;
                } else {
                    progress++;
                }
                // Kept within 0 to 40, so minus at 0 stays 0 and plus at 40 stays 40.
                progress = clampProgress(progress, 0, 40);
                seekBar.setProgress(progress);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Shared by the three gear bars; only a settled gear change writes a setting, while scrolling
     * and pressing do nothing.
     */
    private ScaleBar.OnScaleGearChangeListener gearListener = new ScaleBar.OnScaleGearChangeListener() {

        @Override
        public void onGearScrolled(ScaleBar bar, int position, ScaleBar.Gear gear) {
        }

        @Override
        public void onGearChanged(ScaleBar bar, int position, ScaleBar.Gear gear) {
            // The bar's view id picks the setting, and the cast must match the gear value type set
            // in bindViews.
            int id = bar.getId();
            if (id == R.id.scale_indent) {
                ReadSettings.getInstance().setIndent((Integer) gear.value);
            } else if (id == R.id.scale_empty) {
                ReadSettings.getInstance().setEmptyLineProcess((Integer) gear.value);
            } else if (id == R.id.scale_paragrah_distance) {
                ReadSettings.getInstance().setParagraphDistance((Float) gear.value);
            }
            if (null != demoPanel) {
                demoPanel.invalidate();
            }

        }

        @Override
        public void onGearPressed(ScaleBar bar, int position, ScaleBar.Gear gear) {
        }
    };

    /**
     * 设置背景
     */
    public void applyBackground() {
        // Sets panel_content's background to the stored drawable if there is one, or to the stored
        // solid color otherwise.
        Drawable drawable = null;
        // Any throwable from loading the drawable is logged and leaves it null, so the color
        // fallback below is used.
        try {
            drawable = ReadSettings.getInstance().getBackgroundDrawable(this);
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (drawable != null) {

            // The default image is set as it is; other bitmaps are tiled in both directions with
            // dithering.
            if (ReadBackgroundManager.getInstance().isDefaultImageBackground()) {
                findViewById(R.id.panel_content).setBackgroundDrawable(drawable);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);// 平铺
                bd.setDither(true);// 抖动
                findViewById(R.id.panel_content).setBackgroundDrawable(bd);
            } else {
                findViewById(R.id.panel_content).setBackgroundDrawable(drawable);
            }
        } else {
            findViewById(R.id.panel_content).setBackgroundColor(ReadSettings.getInstance().getBackgroundColor());
        }

    }

    /**
     * Returns i when progress is at or below i, j when it is at or above j, and progress
     * otherwise; with 0 and 40, -1 gives 0 and 41 gives 40.
     */
    protected final int clampProgress(int progress, int i, int j) {
        if (progress <= i)
            return i;
        if (progress >= j)
            return j;
        return progress;
    }

}
