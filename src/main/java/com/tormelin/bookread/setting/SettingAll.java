/*
 * Reading-settings screen that shows a live text demo and writes each choice straight into
 * ReadSettings and the related stores. onCreate binds views and listeners and loads the demo
 * panel. Each onResume calls refreshAll, which reads stored values back into labels, seek bars and
 * selector rows, then replays the selector listeners through performClick so selection and labels
 * match the settings. Seek bars and option rows write their value at once and redraw the demo,
 * some rows open other settings activities, and colour and typeface results come back through
 * onActivityResult. The back key restores the saved day/night mode before finishing.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.setting.power.SavePower;
import com.tormelin.bookread.setting.power.ScreenSettings;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class SettingAll extends Activity {

    /**
     * Settings object fetched in onCreate and used for the download animation and sound flags,
     * which refreshViews reloads before reading them.
     */
    private ReadSettings settingsPrefs;
    
    /**
     * Static, so every onCreate replaces it; its labels are indexed by orientation view index 0 to
     * 2, not by the stored orientation value.
     */
    private static String[] orientationOptions;

    private TextView lineSpacingValue;
    private TextView fontSpacingValue;
    private TextView fontStyleValue;
    private TextView soundTypeValue;
    private TextView fontTypeValue;
    /**
     * The selection state of these two views mirrors the download animation and sound flags:
     * refreshViews sets it from settings and downloadOptionListener flips it.
     */
    private View downloadAnimationCheckbox;
    private View downloadSoundCheckbox;
    private TextView fontStyleLabel;
    private SeekBar lineSpacingSeekBar;
    private SeekBar fontSpacingSeekBar;
    private FrameLayout demoContainer;
    private LinearLayout readSettingLayout;
    private LinearLayout typesetLayout;
    private LinearLayout pagePanelLayout;
    private TextView orientationText;
    private TextView listSortText;
    private TextView eyeStrainText;
    private TextView keepScreenOnText;
    private TextView spacingSettingText;
    private TextView unusedLabel;

    /**
     * Each array holds one selector row's option views in option order. A listener finds the
     * tapped view's position by identity and passes that index on as the mode, so the order of ids
     * in bindViews fixes what each index means.
     */
    public TextView[] pageTurnViews = new TextView[4];
    public TextView[] orientationViews = new TextView[3];
    public TextView[] eyeStrainViews = new TextView[5];
    public TextView[] screenOnViews = new TextView[4];

    private boolean unusedFlag;
    /**
     * Set in applyDisplaySettings from whether the stored bold, italic and underline styles are
     * non-null, then turned into the style label.
     */
    private boolean boldEnabled;
    private boolean italicEnabled;
    private boolean underlineEnabled;

    protected ReadSettings prefs = ReadSettings.getInstance();
    private FontSettingPanel panelHelper;
    private TextDemoPanel demoPanel;

    /**
     * Ids given to showDialog and switched on in onPrepareDialog; REQUEST_COLOR serves both as a
     * dialog id there and as the request code checked in onActivityResult.
     */
    private static final int DIALOG_FONT_STYLE = 4;
    private static final int DIALOG_SOUND = 5;
    private static final int DIALOG_LINE_SPACING = 3;
    private static final int REQUEST_COLOR = 1;
    private static final int DIALOG_ORIENTATION = 8;
    private static final int DIALOG_PAGE = 9;
    private static final int DIALOG_EYE_STRAIN = 6;
    private static final int DIALOG_KEEP_SCREEN_ON = 10;
    private static final String CURRENT_TAB_KEY = "currentTab";

    private String boldLabel;
    private String italicLabel;
    private String underlineLabel;
    private static final String SEPARATOR = " ";

    private static TextReplacer readerSettings = new TextReplacer();

    /**
     * Twelve text colours. A colour result code is an index into this array, and colorIndexOf maps
     * a colour back to its index.
     */
    private static final int[] colorPalette = { Color.rgb(0, 0, 0), Color.rgb(17, 37, 186), Color.rgb(20, 71, 100),
            Color.rgb(22, 143, 219), Color.rgb(51, 0, 0), Color.rgb(82, 116, 32), 
            Color.rgb(112, 186, 6), Color.rgb(127, 26, 242), Color.rgb(153, 153, 153), 
            Color.rgb(205, 1, 1), Color.rgb(209, 26, 203), Color.rgb(255, 255, 255) };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        orientationOptions = getResources().getStringArray(  
                R.array.orientation_option);  
        // The order matters: labels are read before bindViews, and the views must exist before
        // initDemoPanel. Stored values are applied only later, by onResume.
        settingsPrefs = ReadSettings.getInstance();
        loadStyleLabels();
        bindViews();
        initDemoPanel();
    }

    /**
     * Localised names of the three styles, joined by updateBoldItalicUnderline.
     */
    private void loadStyleLabels() {
        boldLabel = getString(R.string.bold_type);
        italicLabel = getString(R.string.italic_type);
        underlineLabel = getString(R.string.underline);
    }

    /**
     * Looks up every view used later and attaches listeners; it must run before refreshViews,
     * which dereferences these fields and every array slot.
     */
    private void bindViews() {
        findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
        findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);
        findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
        findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);
        findViewById(R.id.label_font_style).setOnClickListener(clickListener);
        findViewById(R.id.label_font_spacing).setOnClickListener(clickListener);
        findViewById(R.id.label_line_spacing).setOnClickListener(clickListener);
        findViewById(R.id.label_font_type).setOnClickListener(clickListener);
	    findViewById(R.id.layout_clear_cache).setOnClickListener(clickListener);
        soundTypeValue = findViewById(R.id.sound_type_value);
        fontStyleValue = findViewById(R.id.font_style_value);
        fontSpacingValue = findViewById(R.id.font_spacing_value);
        lineSpacingValue = findViewById(R.id.line_spacing_value);
        fontTypeValue = findViewById(R.id.font_type_value);
        demoContainer = findViewById(R.id.container);
        lineSpacingSeekBar = findViewById(R.id.line_spacing_seekbar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(lineSpacingListener);
        fontSpacingSeekBar = findViewById(R.id.font_spacing_seekbar);
        fontSpacingSeekBar.setOnSeekBarChangeListener(fontSpacingListener);
        readSettingLayout = findViewById(R.id.read_setting_layout);
        readSettingLayout.setOnClickListener(clickListener);
        typesetLayout = findViewById(R.id.typeset_setting_layout);
        typesetLayout.setOnClickListener(clickListener);
        pagePanelLayout = findViewById(R.id.panel_page_setting);
        pagePanelLayout.setOnClickListener(clickListener);
        orientationText = findViewById(R.id.text_orientation);
        eyeStrainText = findViewById(R.id.text_eye_strain);
        keepScreenOnText = findViewById(R.id.text_keep_screen_on);
        downloadAnimationCheckbox = findViewById(R.id.checkbox_download_animation);
        downloadAnimationCheckbox.setOnClickListener(downloadOptionListener);
        findViewById(R.id.panel_download_animation).setOnClickListener(downloadOptionListener);
        downloadSoundCheckbox = findViewById(R.id.checkbox_download_sound);
        downloadSoundCheckbox.setOnClickListener(downloadOptionListener);
        findViewById(R.id.panel_download_sound).setOnClickListener(downloadOptionListener);

        // Index 0 to 2 here is the orientation view index; setOrientation converts it to the
        // stored value.
        orientationViews[0] = (TextView)(findViewById(R.id.screen_orientation_1));
        orientationViews[1] = (TextView)(findViewById(R.id.screen_orientation_2));
        orientationViews[2] = (TextView)(findViewById(R.id.screen_orientation_3));
        orientationViews[0].setOnClickListener(orientationListener);
        orientationViews[1].setOnClickListener(orientationListener);
        orientationViews[2].setOnClickListener(orientationListener);

        eyeStrainViews[0] = (TextView)(findViewById(R.id.eye_strain_1));
        eyeStrainViews[1] = (TextView)(findViewById(R.id.eye_strain_2));
        eyeStrainViews[2] = (TextView)(findViewById(R.id.eye_strain_3));
        eyeStrainViews[3] = (TextView)(findViewById(R.id.eye_strain_4));
        eyeStrainViews[4] = (TextView)(findViewById(R.id.eye_strain_5));
        eyeStrainViews[0].setOnClickListener(eyeStrainListener);
        eyeStrainViews[1].setOnClickListener(eyeStrainListener);
        eyeStrainViews[2].setOnClickListener(eyeStrainListener);
        eyeStrainViews[3].setOnClickListener(eyeStrainListener);
        eyeStrainViews[4].setOnClickListener(eyeStrainListener);

        screenOnViews[0] = (TextView)(findViewById(R.id.screen_on_1));
        screenOnViews[1] = (TextView)(findViewById(R.id.screen_on_2));
        screenOnViews[2] = (TextView)(findViewById(R.id.screen_on_3));
        screenOnViews[3] = (TextView)(findViewById(R.id.screen_on_4));
        screenOnViews[0].setOnClickListener(screenOnListener);
        screenOnViews[1].setOnClickListener(screenOnListener);
        screenOnViews[2].setOnClickListener(screenOnListener);
        screenOnViews[3].setOnClickListener(screenOnListener);

        // The order gives the page-turn modes handled by setPageTurnMode: 0 simulation, 1 cover, 2
        // up-down, 3 no page turn.
        pageTurnViews[0] = (TextView) (findViewById(R.id.turn_page_sim_tv));
        pageTurnViews[1] = (TextView) (findViewById(R.id.turn_page_sli_tv));
        pageTurnViews[2] = (TextView) (findViewById(R.id.turn_page_ud_tv));
        pageTurnViews[3] = (TextView) (findViewById(R.id.turn_page_no_tv));
        pageTurnViews[0].setOnClickListener(pageTurnListener);
        pageTurnViews[1].setOnClickListener(pageTurnListener);
        pageTurnViews[2].setOnClickListener(pageTurnListener);
        pageTurnViews[3].setOnClickListener(pageTurnListener);
    }

    /**
     * Builds the helper from this activity and the demo panel. A failing constructor is only
     * logged, and panelHelper keeps its previous value, which may be null.
     */
    private void createPanelHelper() {
        try {
            panelHelper = new FontSettingPanel(this,demoPanel);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void recreatePanelHelper() {
        try {
            panelHelper = new FontSettingPanel(this,demoPanel);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Reads the demo panel from the layout, gives it fixed padding, loads and refreshes its
     * settings and requests a redraw. saveFontStyle calls this again so the demo picks up a
     * changed font.
     */
    private void initDemoPanel() {
        demoPanel = findViewById(R.id.textDemoPanel);
        demoPanel.setPadding(5, 20, 5, 0);
        demoPanel.loadSettings();
        demoPanel.refreshSettings();
        demoPanel.invalidate();
    }

    /**
     * Routes taps on the labels and panels bound in bindViews. Each branch opens another settings
     * activity, shows a managed dialog, or runs the cache check, and every tap is reported to the
     * analytics helper at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.label_sound_setting) {
                showDialog(DIALOG_SOUND);
            } else if (id == R.id.label_font_style) {
                // Started for a result so onActivityResult can refresh the font label under
                // REQUEST_FONT_STYLE.
                Intent intent = new Intent(SettingAll.this, TypefaceActivity.class);  
                startActivityForResult(intent, REQUEST_FONT_STYLE);  
            } else if (id == R.id.label_font_spacing || id == R.id.label_line_spacing) {
            } else if (id == R.id.label_font_type) {
                Intent intent = new Intent(SettingAll.this, SettingFontType.class);
                startActivity(intent);  
            } else if (id == R.id.typeset_setting_layout) {
                Intent intent = new Intent(SettingAll.this, SettingTypeSet.class);
                startActivity(intent);  
            } else if (id == R.id.read_setting_layout) {
                Intent intent = new Intent(SettingAll.this, SettingReadUIActivity.class);
                startActivity(intent);  
            } else if (id == R.id.panel_page_setting) {
                showDialog(DIALOG_PAGE);
            } else if (id == R.id.panel_screen_orientation) {
                showDialog(DIALOG_ORIENTATION);
            } else if (id == R.id.panel_eye_strain) {
                showDialog(DIALOG_EYE_STRAIN);
            } else if (id == R.id.panel_keep_screen_on) {
                showDialog(DIALOG_KEEP_SCREEN_ON);
            } else if (id == R.id.layout_clear_cache) {// 清除缓存按钮
                // The button is disabled while the scan runs on this thread and re-enabled at the
                // end; refreshAll also re-enables it on resume.
                v.setClickable(false);
                // The scan takes the two path extras this activity was started with and leaves its
                // total in the static cacheSize read next. A total of zero only shows a toast;
                // otherwise the same extras are forwarded to the clear-cache screen.
                ClearCacheActivity.scanCache(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("real_path"));
                if(ClearCacheActivity.cacheSize == 0) {
                    ToastUtils.showTopResLong(R.string.tv_cache_empty);
                }else {
                    Intent intent = new Intent(SettingAll.this, ClearCacheActivity.class);
                    intent.putExtra("absolutePath", getIntent().getStringExtra("absolutePath"));
                    intent.putExtra("real_path", getIntent().getStringExtra("real_path"));
                    startActivity(intent);
                }
                v.setClickable(true);
            } else if (id == R.id.back_default_setting) {
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Writes the line spacing on every progress change, whether from the user or from setProgress
     * in refreshViews, and redraws the demo each time.
     */
    private SeekBar.OnSeekBarChangeListener lineSpacingListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A progress of 0 is shown and stored as 1.
            int width = (progress == 0) ? 1 : progress;
            lineSpacingValue.setText("" + width);
            ReadSettings.getInstance().setLineSpacing(width);
            demoPanel.setV_spacing(seekBar.getProgress());
            demoPanel.invalidate();
        }
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Unlike line spacing, progress is stored and shown unchanged, so 0 stays 0.
     */
    private SeekBar.OnSeekBarChangeListener fontSpacingListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            fontSpacingValue.setText("" + progress);
            ReadSettings.getInstance().setCharSpacing(progress);
            demoPanel.setH_spacing(seekBar.getProgress());
            demoPanel.invalidate();
        }
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Only reports the click to analytics; it changes no setting.
     */
    private View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Toggles the download animation or sound flag. The new value is the inverse of the stored
     * flag, not of the view's state. A tap on a panel sets its checkbox directly, while a tap on a
     * checkbox sets the tapped view after the switch through view. Any other id leaves the
     * settings alone and deselects the tapped view, because selected stays false.
     */
    private View.OnClickListener downloadOptionListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            View view = null;
            boolean selected = false;
            switch (v.getId()) {
                case R.id.panel_download_animation:
                    selected = !settingsPrefs.isDownloadAnimationEnabled();
                    downloadAnimationCheckbox.setSelected(selected);
                    settingsPrefs.setDownloadAnimationEnabled(selected);
                    break;
                case R.id.checkbox_download_animation:
                    view = v;
                    selected = !settingsPrefs.isDownloadAnimationEnabled();
                    settingsPrefs.setDownloadAnimationEnabled(selected);
                    break;
                case R.id.panel_download_sound:
                    selected = !settingsPrefs.isDownloadSoundEnabled();
                    downloadSoundCheckbox.setSelected(selected);
                    settingsPrefs.setDownloadSoundEnabled(selected);
                    break;
                case R.id.checkbox_download_sound:
                    view = v;
                    selected = !settingsPrefs.isDownloadSoundEnabled();
                    settingsPrefs.setDownloadSoundEnabled(selected);
                    break;
                default:
                    view = v;
                    break;
            }
            if (view != null) {
                view.setSelected(selected);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Single-choice row: the tapped view is selected and all others cleared, and the setting is
     * written only for the tapped index. refreshViews drives this through performClick, so the
     * same write also runs on every resume.
     */
    private View.OnClickListener orientationListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            for (int i = 0; i < orientationViews.length; ++i) {
                if (v == orientationViews[i]) {
                    orientationViews[i].setSelected(true);
                    setOrientation(i);
                } else {
                    orientationViews[i].setSelected(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Same single-choice pattern; the eye-strain index is stored before the view is marked
     * selected.
     */
    private View.OnClickListener eyeStrainListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            for (int i = 0; i < eyeStrainViews.length; ++i) {
                if (v == eyeStrainViews[i]) {
                    setEyeStrainTime(i);
                    eyeStrainViews[i].setSelected(true);
                } else {
                    eyeStrainViews[i].setSelected(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener screenOnListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            for (int i = 0; i < screenOnViews.length; ++i) {
                if (v == screenOnViews[i]) {
                    setKeepScreenOn(i);
                    screenOnViews[i].setSelected(true);
                } else {
                    screenOnViews[i].setSelected(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Same pattern for page turning; setPageTurnMode runs before the tapped view is selected, and
     * the other views are cleared.
     */
    private View.OnClickListener pageTurnListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            for (int i = 0; i < pageTurnViews.length; ++i) {
                if (v == pageTurnViews[i]) {
                    setPageTurnMode(i);
                    v.setSelected(true);
                } else {
                    pageTurnViews[i].setSelected(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Request code for TypefaceActivity, checked in onActivityResult.
     */
    public static final int REQUEST_FONT_STYLE = 4001;

   
    /**
     * On back, a panel helper that exists and handles the key consumes it. Otherwise, when the
     * current day mode differs from the saved one, the saved mode is restored and applied before
     * finish, so a mode previewed here is not kept. Other keys return false and so are left
     * unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (panelHelper != null && panelHelper.handleBackKey(keyCode, event))
                return true;

            if (ReadSettings.getInstance().isDayMode() != ReadSettings.getInstance().getSavedDayMode()) {
                ReadSettings.getInstance().setDayMode(ReadSettings.getInstance().getSavedDayMode());
                ReadSettings.getInstance().applySettings(this);
            }
            finish();
        }
        return false;
    }

    /**
     * Colour results are accepted only for result codes 0 to 11, the palette bounds. For example,
     * result 9 sets colorPalette[9] on the demo and stores it with index 9. The customised flag is
     * cleared for every index except 4. For a RESULT_OK typeface result, a font name that is no
     * longer in use falls back to the default through saveFontStyle. The demo is redrawn for every
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COLOR && resultCode >= 0 && resultCode < colorPalette.length) {
            demoPanel.setColor(colorPalette[resultCode]);
            ReadSettings.getInstance().setTextColor(colorPalette[resultCode],resultCode);
            if (resultCode != 4) {
                ReadSettings.getInstance().setColorCustomized(false);
            }
        } else if (requestCode == REQUEST_FONT_STYLE) {  
            if (resultCode == RESULT_OK) {  
                if (!FontManager.isFontNameUsed(ReadSettings.getInstance().getFontName())) {
                    saveFontStyle(getString(R.string.string_defaule), true);
                    fontStyleValue.setText(ReadSettings.getInstance().getFontName());
                } else {
                    fontStyleValue.setText(ReadSettings.getInstance().getFontName());
                }
            }
        } else if (requestCode == 1110) {
            reloadPanel();
        }
        demoPanel.invalidate();
    }

    /**
     * Checks the value as given and its upper-case form only. For example, "a.TXT" matches ".txt",
     * but "a.Txt" does not.
     */
    private boolean endsWithAny(String filename, String[] values) {
        for (String value : values) {
            if (filename.endsWith(value) || filename.endsWith(value.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * Reapplies the current screen brightness only in the default power mode, makes sure a default
     * font exists before the font label is checked, lets an existing panel helper reload, then
     * rebuilds every control from settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ReadSettings.getInstance().getPowerMode() == SavePower.defaultMode) {
            SavePower.getInstance().setCurrentScreenLight(this, SavePower.getInstance().getCurrentScreenLight());
        }
        FontManager.ensureDefaultFont();
        if (panelHelper != null) {
            panelHelper.reload();
        }
        refreshAll();
    }

    /**
     * Pushes stored text settings into the demo panel and labels. Negative font levels clamp to 0
     * and the panel size is level plus 12, so level 3 gives 15 and level -2 gives 12. A stored
     * spacing of -1 gives the demo 4 for lines and 0 for characters, while the labels and seek
     * bars below receive the raw stored value.
     */
    private void applyDisplaySettings() {
        demoPanel.setColor(FontSettingPanel.getTextColor());
        int fontSize = ReadSettings.getInstance().getFontSizeLevel();
        if (fontSize < 0) 
            fontSize = 0;
        demoPanel.setTextsize(fontSize + 12);
        int lineSpacing = ReadSettings.getInstance().getLineSpacing();
        if (lineSpacing != -1) {
            demoPanel.setV_spacing(lineSpacing);
        } else {
            demoPanel.setV_spacing(4);
        }
        int charSpacing = ReadSettings.getInstance().getCharSpacing();
        if (charSpacing != -1) {
            demoPanel.setH_spacing(charSpacing);
        } else {
            demoPanel.setH_spacing(0);
        }
        // A style counts as enabled when its stored value is non-null; this method only ever tells
        // the demo to enable a style, never to disable one.
        if (ReadSettings.getInstance().getBoldStyle() != null) {
            boldEnabled = true;
            demoPanel.setBoldEnabled(true);
        } else {
            boldEnabled = false;
        }
        if (ReadSettings.getInstance().getItalicStyle() != null) {
            italicEnabled = true;
            demoPanel.setItalic(true);
        } else {
            italicEnabled = false;
        }
        if (ReadSettings.getInstance().getUnderlineStyle() != null) {
            underlineEnabled = true;
            demoPanel.setUnderlineEnabled(true);
        } else {
            underlineEnabled = false;
        }
        demoPanel.loadSettings();
        demoPanel.invalidate();
        soundTypeValue.setText(R.string.iflytek);
        // A font name that is no longer in use is replaced by the default name, which also
        // reinitialises the demo and writes the font preference.
        if (FontManager.isFontNameUsed(ReadSettings.getInstance().getFontName())) {
            fontStyleValue.setText(ReadSettings.getInstance().getFontName());
        } else {
            saveFontStyle(getString(R.string.string_defaule), true);
            fontStyleValue.setText(ReadSettings.getInstance().getFontName());
        }
        fontSpacingValue.setText("" + ReadSettings.getInstance().getCharSpacing());
        lineSpacingValue.setText("" + ReadSettings.getInstance().getLineSpacing());
        lineSpacingSeekBar.setProgress(ReadSettings.getInstance().getLineSpacing());
        fontSpacingSeekBar.setProgress(ReadSettings.getInstance().getCharSpacing());
        updateBoldItalicUnderline(boldEnabled, italicEnabled, underlineEnabled);
        // Clicking the stored page-turn view re-runs pageTurnListener, which selects it, writes
        // the same mode back and marks settings for refresh. The stored index must be 0 to 3 to
        // stay inside the array.
        pageTurnViews[ReadSettings.getInstance().getPageTurnIndex()].performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The bitmap is cleared before the field is dropped; demoPanel is null afterwards, so no
     * callback that uses it may run after this point.
     */
    @Override
    public void onDestroy() {
        demoPanel.clearBitmap();
        demoPanel = null;
        System.gc();
        super.onDestroy();
    }

    protected Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * For the sound, line spacing, font style, colour, orientation, eye-strain and keep-screen-on
     * ids, dismissing or cancelling removes the managed dialog, so the next showDialog builds it
     * again instead of reusing it. The page id only calls showPageSettings, and other ids get the
     * default handling.
     */
    @Override
    protected void onPrepareDialog(final int dialogId, Dialog dialog) {
        switch (dialogId) {
            case REQUEST_COLOR:
            case DIALOG_LINE_SPACING:
            case DIALOG_FONT_STYLE:
            case DIALOG_SOUND:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                break;
            case DIALOG_PAGE:
                showPageSettings();
                break;
            case DIALOG_ORIENTATION:
            case DIALOG_EYE_STRAIN:
            case DIALOG_KEEP_SCREEN_ON:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(dialogId);
                    }
                });
                break;
            default:
                super.onPrepareDialog(dialogId, dialog);
                break;
        }
    }

    /**
     * Builds the label from the three flags in fixed order, bold, italic, underline, joined by one
     * space. Bold plus underline gives boldLabel, a space and underlineLabel; no flags give an
     * empty string. The eight branches cover every combination.
     */
    private void updateBoldItalicUnderline(boolean boldEnabled, boolean italicEnabled, boolean underlineEnabled) {
        if (boldEnabled && italicEnabled && underlineEnabled) {
            fontTypeValue.setText(boldLabel + SEPARATOR + italicLabel + SEPARATOR + underlineLabel);
        } else if (boldEnabled && italicEnabled && !underlineEnabled) {
            fontTypeValue.setText(boldLabel + SEPARATOR + italicLabel);
        } else if (boldEnabled && !italicEnabled && underlineEnabled) {
            fontTypeValue.setText(boldLabel + SEPARATOR + underlineLabel);
        } else if (!boldEnabled && italicEnabled && underlineEnabled) {
            fontTypeValue.setText(italicLabel + SEPARATOR + underlineLabel);
        } else if (boldEnabled && !italicEnabled && !underlineEnabled) {
            fontTypeValue.setText(boldLabel);
        } else if (!boldEnabled && !italicEnabled && underlineEnabled) {
            fontTypeValue.setText(underlineLabel);
        } else if (!boldEnabled && italicEnabled && !underlineEnabled) {
            fontTypeValue.setText(italicLabel);
        } else if (!boldEnabled && !italicEnabled && !underlineEnabled) {
            fontTypeValue.setText("");
        }
    }

    /**
     * Linear search by exact colour value; a colour not in the palette returns 0, the same index
     * as black.
     */
    public static int colorIndexOf(int color) {
        for (int i = 0; i < colorPalette.length; i++) {
            if (color == colorPalette[i])
                return i;
        }
        return 0;
    }

    /**
     * Calls release on panelHelper, so it needs a helper that was created.
     */
    public void reloadPanel() {
        panelHelper.release();
    }

    /**
     * Sets the label, reinitialises the demo, and commits the same title under both the day and
     * night keys of the "font" preferences, so one choice covers both modes. needUpdate goes
     * straight to setNeedRefresh.
     */
    public void saveFontStyle(String title, boolean needUpdate) {
        ((TextView) findViewById(R.id.font_style_value)).setText(title);
        initDemoPanel();
        SharedPreferences fontPreferences = getSharedPreferences("font", MODE_PRIVATE);
        SharedPreferences.Editor editor = fontPreferences.edit();
        editor.putString("fontStyleDayMode", title);
        editor.putString("fontStyleNightMode", title);
        editor.commit();
        ReadSettings.getInstance().setNeedRefresh(needUpdate);
    }

    /**
     * Creates default schemes when the SettingScheme directory is missing, cannot be listed so
     * listFiles returns null, or is empty. It then loads the day or night scheme to match the
     * current mode. Any exception is logged and the remaining steps are skipped.
     */
    private void ensureSchemeFiles() {
        try {
            File schemePath = new File(StoragePaths.resolvePath("SettingScheme/"));
            boolean exists = schemePath.exists();
            if(!exists) {
                initDefaultScheme();
            } else {
                File[] files = schemePath.listFiles();
                if(files == null || files.length == 0) {
                    initDefaultScheme();
                }
            }
            if (ReadSettings.getInstance().isDayMode()) {
                ReadSettings.getInstance().loadDayScheme();
            } else {
                ReadSettings.getInstance().loadNightScheme();
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void initDefaultScheme() {
        try {
            ReadSettings.getInstance().createDefaultSchemes(true);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Scheme files are ensured first, so the saved day mode and applySettings work on a loaded
     * scheme.
     */
    private void resetScheme() {
        ensureSchemeFiles();
        ReadSettings.getInstance().setDayMode(ReadSettings.getInstance().getSavedDayMode());
        ReadSettings.getInstance().applySettings(this);
    }

    /**
     * Committed synchronously under the currentTab key of the "setting" preferences.
     */
    private void saveCurrentTab(int index) {
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CURRENT_TAB_KEY, index);
        editor.commit();
    }

    /**
     * Re-enables the cache button, which its click handler disables during a scan.
     */
    private void refreshAll() {
        refreshViews();
        findViewById(R.id.layout_clear_cache).setClickable(true);
    }

    /**
     * Each label guard skips a row whose text view is absent, but the option views inside the row
     * are still expected to be bound.
     */
    private void refreshViews() {
        int index;
        if(orientationText != null) {
            orientationText.setText(orientationOptions[FontSettingPanel.getOrientationIndex()]);
            // Stored orientation values map back to view indices by (value + 1) % 3, the inverse
            // of setOrientation: stored 2 selects view 0, 0 selects view 1, 1 selects view 2. The
            // click runs orientationListener, which writes the value again.
            orientationViews[(ReadSettings.getInstance().getScreenOrientation() + 1) % 3].performClick();
        }
        showListSortText(FontSettingPanel.getListSortIndex());
        if(eyeStrainText != null) {
            int options = R.array.options_cumulate_time;
            // An eye-strain index past the end of the option list falls back to 0, so the label
            // and the view lookup both stay in range.
            index = FontSettingPanel.getEyeStrainIndex();
            if(index >= getResources().getStringArray(options).length)
                index = 0;
            eyeStrainText.setText(getResources().getStringArray(options)[index]);
            eyeStrainViews[index].performClick();
        }
        if(keepScreenOnText != null) {
            // The keep-screen-on mode indexes both the option strings and the four views with no
            // bounds check, so it must be 0 to 3.
            keepScreenOnText.setText(getResources().getStringArray(R.array.options_keep_screen_on)[ScreenSettings.getKeepScreenOn()]);
            screenOnViews[ScreenSettings.getKeepScreenOn()].performClick();
        }
        if(spacingSettingText != null) {
            spacingSettingText.setText(getResources().getStringArray(R.array.options_space_setting)[FontSettingPanel.getSpaceSettingIndex()]);
        }
        if (lineSpacingValue != null) {
            lineSpacingValue.setText(""+ReadSettings.getInstance().getLineSpacing());
            lineSpacingSeekBar.setProgress(ReadSettings.getInstance().getLineSpacing());
        }
        if (fontSpacingValue != null) {
            fontSpacingValue.setText(""+ReadSettings.getInstance().getCharSpacing());
            fontSpacingSeekBar.setProgress(ReadSettings.getInstance().getCharSpacing());
        }
        // Download flags are reloaded before the checkboxes read them.
        settingsPrefs.reloadDownloadSettings();
        downloadAnimationCheckbox.setSelected(settingsPrefs.isDownloadAnimationEnabled());
        downloadSoundCheckbox.setSelected(settingsPrefs.isDownloadSoundEnabled());
        applyDisplaySettings();
    }

    /**
     * Shows the list-sort option with everything from the first full-width opening parenthesis
     * removed, so "Name（A-Z）" shows as "Name". A negative or out-of-range index, or a missing
     * label, leaves the text untouched.
     */
    private void showListSortText(int index) {
        if(listSortText == null || index < 0) {
            return;
        }
        String[] values = getResources().getStringArray(R.array.list_sort);
        if (values == null || index >= values.length) {
            return;
        }
        String value = values[index];
        int pos = value.indexOf('（');
        if (pos != -1) {
            value = value.substring(0, pos);
        }
        listSortText.setText(value);
    }

    /**
     * Stores the mode and updates the label; mode indexes the option array directly.
     */
    private void setKeepScreenOn(int mode) {
        ScreenSettings.setKeepScreenOn(mode);
        if(keepScreenOnText != null)
            keepScreenOnText.setText(getResources().getStringArray(R.array.options_keep_screen_on)[mode]);
    }

    /**
     * For modes 0 to 3 the stored index always equals the mode. Turn direction is 0 only for
     * up-down paging and 1 otherwise, and animation is off only for no page turn. Any other mode
     * changes only the refresh flag set at the end.
     */
    private void setPageTurnMode(int mode) {
        switch(mode) {
            case 0: // 仿真
                ReadSettings.getInstance().setTurnDirection(1);
                ReadSettings.getInstance().setPageTurnIndex(0);
                ReadSettings.getInstance().setPageTurnAnimation(true);
                break;
            case 1: // 覆盖
                ReadSettings.getInstance().setTurnDirection(1);
                ReadSettings.getInstance().setPageTurnIndex(1);
                ReadSettings.getInstance().setPageTurnAnimation(true);
                break;
            case 2: // 上下翻页
                ReadSettings.getInstance().setTurnDirection(0);
                ReadSettings.getInstance().setPageTurnIndex(2);
                ReadSettings.getInstance().setPageTurnAnimation(true);
                break;
            case 3: // 不翻页
                ReadSettings.getInstance().setTurnDirection(1);
                ReadSettings.getInstance().setPageTurnIndex(3);
                ReadSettings.getInstance().setPageTurnAnimation(false);
                break;
        }
        ReadSettings.getInstance().setNeedRefresh(true);
    }

    /**
     * which must be a valid index into the cumulate-time options, because the label lookup is not
     * bounds-checked.
     */
    private void setEyeStrainTime(int which) {
        ReadSettings.getInstance().setEyeStrainIndex(which);
        if(eyeStrainText != null){
            eyeStrainText.setText(getResources().getStringArray(R.array.options_cumulate_time)[which]);
        }
    }

    /**
     * The view index maps to the stored value by (which + 2) % 3: view 0 stores 2, view 1 stores 0
     * and view 2 stores 1. After the refresh flag and the value are stored, both view caches are
     * cleared on a new background thread, started on every call, including the replay from
     * refreshViews.
     */
    private void setOrientation(int which) {
        if(orientationText != null)
            orientationText.setText(orientationOptions[which]);
        int orientationValue = (which + 2) % 3;

        ReadSettings.getInstance().setNeedRefresh(true);
        ReadSettings.getInstance().setScreenOrientation(orientationValue);
        (new Thread(new Runnable() {
            public void run() {
                LocalViewCacheStore.clearAll();
                LocalViewCacheManager.clearCache();// 清除缓存
            }
        })).start();
    }

    private void showPageSettings() {

    }
}
