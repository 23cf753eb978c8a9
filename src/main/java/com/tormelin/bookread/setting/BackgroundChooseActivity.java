/*
 * Lets the reader pick a reading background and text colour from a grid, previews each choice live
 * on a TextDemoPanel, and commits it to ReadSettings when the screen pauses. onCreate loads scheme
 * files from storage (prepareSchemes, loadSchemeFiles), turns them and fixed colour presets into
 * ChooseItem lists (buildItems), and lays the current list out as TableRows (populateGrid,
 * bindItem). Clicks and picker results update the preview and two shared caches, actionValues and
 * colorValues, which onPause reads back to write settings. The pickerOpen flag stops onPause from
 * committing while a colour or image picker is in front. Selected grid indexes are saved
 * separately for day and night mode in shared preferences.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.setting.color.ColorPickerActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.storage.DownloadResult;
import com.tormelin.commonlib.storage.StoragePaths;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class BackgroundChooseActivity extends Activity {

    /**
     * Page colour written under the saved scheme's name in the back_page_color preferences
     * whenever a custom picture is picked in onActivityResult.
     */
    private static final int DEFAULT_PAGE_COLOR = 0xcc7a7a7a;

    /**
     * Background image paths containing this segment are opened from the app's assets and tiled in
     * applyScheme; other paths are decoded straight from the file system.
     */
    public static final String BACKGROUND_IMAGE_DIR = "TextBackImage/";

    /**
     * Directory, resolved through StoragePaths.getAbsolutePath, where a picked picture is saved
     * again after cropping.
     */
    public static final String CUSTOM_IMAGE_DIR = "/smiley_image/Custom/";

    /**
     * Kinds of grid entry and picker request. ACTION packs one flag into the high 16 bits and
     * others into the low bits: BG is 0x1000, FONT 0x10000, PICK_COLOR 0x11000, PICK_PIC 0x1000,
     * SCHEME 0x1 and BG_FONT 0x11111. BG and PICK_PIC carry the same number, so as actionValues
     * keys they address one entry. Grid clicks compare the enum constants themselves; the numbers
     * serve only as map keys and request codes.
     */
    public enum TYPE {
        BG(0x0000 << 16 | 0x1000), FONT(0x0001 << 16 | 0x0000), PICK_COLOR(0x0001 << 16 | 0x1000), PICK_PIC(0x0000 << 16 | 0x1000), SCHEME(0x0000 << 16 | 0x0001), BG_FONT(0x0001 << 16
                | 0x1111);
        /**
         * Used both as a request code for startActivityForResult and as a key into actionValues.
         */
        int ACTION;

        private TYPE(int action) {
            this.ACTION = action;
        }
    };

    /**
     * Radio group that switches the grid between background mode and font mode.
     */
    private RadioGroup modeGroup;

    /**
     * Opens the image picker; applyMode shows it only in background mode.
     */
    private View pickPicView;
    private View pickColorView;

    /**
     * Scheme named by the current theme label. When present it is the first scheme previewed, and
     * its name keys the back_page_color entries and the scheme name written in onPause.
     */
    private ReadingScheme savedScheme;

    /**
     * Grid column count, set in onCreate to 5 when the short screen side is at least 720 pixels
     * and to 4 otherwise; both item lists are padded to a multiple of it.
     */
    private int columnCount = 5;

    /**
     * Shared layout parameters for every grid cell, built in setupDemoPanel.
     */
    TableRow.LayoutParams cellParams;

    /**
     * Screen sides taken from the width and height extras (or from saved state) as min and max, so
     * a 1920 by 1080 request gives shortSide 1080 and longSide 1920. They drive tiling, cropping
     * and the column count.
     */
    int shortSide, longSide;

    private TableLayout gridLayout;

    private TextDemoPanel demoPanel;

    /**
     * Grid contents for background mode and font mode, both built once by buildItems and padded to
     * full rows.
     */
    private List<ChooseItem> bgItems, fontItems;

    /**
     * 初始值大小
     */
    private final int initialSize = 12;

    /**
     * 字体模式
     */
    private final int fontMode = 0, bgMode = 1;

    /**
     * 当前模式（字体模式或环境模式）
     */
    private int mode = bgMode;

    /**
     * Item indexes to show as selected in each mode, 1-based as assigned in buildItems, so -1 and
     * the default 0 match no item. The first two are persisted per day/night mode in onPause.
     */
    int bgSelectedIndex = 0, fontSelectedIndex = -1, schemeIndex = 0;

    /**
     * Preference key prefixes. The night-mode boolean is appended, giving e.g. fitsttrue and
     * fitstfalse, so day and night keep separate selections.
     */
    String bgIndexKeyPrefix = "fitst", fontIndexKeyPrefix = "second";

    /**
     * Latest chosen background and font values keyed by TYPE.ACTION. onPause reads the BG, FONT
     * and PICK_PIC entries from it to update ReadSettings.
     */
    private HashMap<Integer, ActionValue> actionValues = null;

    /**
     * Cached page colour values under bgColorKey and fontColorKey, passed to setPageBackColor and
     * setPageFontColor in onPause.
     */
    SparseIntArray colorValues = null;

    /**
     * One chosen value, either an image Uri or a colour. The Uri constructor leaves color at
     * 0xffffff and the colour constructor leaves uri null; onPause uses the null uri to tell a
     * colour from an image.
     */
    public class ActionValue {

        Uri uri = null;

        int color = 0xffffff;

        ActionValue(int color) {
            this.color = color;
        }

        ActionValue(Uri uri) {
            this.uri = uri;
        }
    }

    ;

    /**
     * 缓存背景色的key
     */
    int bgColorKey = 0x0001;

    /**
     * 缓存字体色的key
     */
    int fontColorKey = 0x0010;

    /**
     * Shared ReadSettings instance that onPause writes the chosen values into.
     */
    private ReadSettings settings = ReadSettings.getInstance();

    /**
     * Shared preferences file holding the selected indexes for each mode.
     */
    private String prefName = "backgroundChoose";

    /**
     * Grid cells currently marked selected in each category. They are cleared whenever the grid is
     * rebuilt and set again by bindItem or by clicks.
     */
    View selectedBgView = null, selectedFontView = null;

    View extraView = null;

    /**
     * 仅在加载的时候使用。
     */
    private ReadingScheme[] schemes = null;
    /**
     * 白天黑夜 false false for day , true for night
     */
    private boolean isNightMode = true;
    /**
     * 方案总数
     */
    private int schemeCount = 0;

    /**
     * Files listed by loadSchemeFiles, one for each parsed entry of schemes.
     */
    private File[] schemeFiles = null;

    /**
     * Copy of all loaded schemes, made once in prepareSchemes, from which visibleSchemes is
     * filtered.
     */
    private ReadingScheme[] allSchemes = null;

    /**
     * Schemes shown in the grid. A SchemeItem's value is an index into this array and into
     * visibleDrawables.
     */
    private ReadingScheme[] visibleSchemes = null;

    /**
     * Thumbnails for image-type schemes, parallel to allSchemes, and the subset parallel to
     * visibleSchemes.
     */
    private Drawable[] schemeDrawables = null, visibleDrawables = null;

    /**
     * Scheme most recently applied to the preview.
     */
    private ReadingScheme currentScheme = null;

    /**
     * Drops the references to the selected cells without changing their selected state or the
     * stored indexes.
     */
    public void resetSelection() {
        selectedBgView = selectedFontView = null;
    }

    /**
     * Order matters here. The screen size must be known before the column count. prepareSchemes
     * must fill visibleSchemes before buildItems reads it. buildItems must run before
     * setupDemoPanel, whose applyMode lays out the lists. The saved scheme, or else the first
     * visible one, is applied last so the preview starts from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_background_choose);

        // Linked map sized to the number of TYPE values with load factor 1, so it holds all of
        // them without resizing.
        actionValues = new LinkedHashMap<Integer, BackgroundChooseActivity.ActionValue>(BackgroundChooseActivity.TYPE.values().length, 1);
        colorValues = new SparseIntArray();

        demoPanel = findViewById(R.id.text_draw);
        gridLayout = findViewById(R.id.tablelayout);
        modeGroup = findViewById(R.id.rg);
        pickPicView = findViewById(R.id.picker_pic);
        pickColorView = findViewById(R.id.picker_color);

        pickPicView.setOnClickListener(pickerClickListener);
        pickColorView.setOnClickListener(pickerClickListener);
        demoPanel.setOnClickListener(pickerClickListener);

        savedScheme = SchemeManager.loadSchemeByName(UiUtils.currentThemeLabel());

        SharedPreferences userInfo = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        isNightMode = settings.isNightMode();

        // Selections are read with keys suffixed by the night-mode flag, matching what onPause
        // writes for the same mode.
        bgSelectedIndex = userInfo.getInt(bgIndexKeyPrefix + isNightMode, bgSelectedIndex);
        fontSelectedIndex = userInfo.getInt(fontIndexKeyPrefix + isNightMode, fontSelectedIndex);

        // A fresh start takes the preview size from the launching intent's extras, defaulting to
        // 0. A recreation takes the size and the current mode from the bundle written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            int w = getIntent().getIntExtra("width", 0);
            int h = getIntent().getIntExtra("height", 0);
            longSide = Math.max(w, h);
            shortSide = Math.min(w, h);
        } else {
            mode = savedInstanceState.getInt("background_mode", mode);
            longSide = savedInstanceState.getInt("background_height");
            shortSide = savedInstanceState.getInt("background_width");
        }

        // 根据屏幕宽度改变列数
        columnCount = (shortSide >= 720) ? 5 : 4;

        // 准备可用方案
        prepareSchemes();
        // 构造可选项
        buildItems();

        if (savedScheme != null) {
            currentScheme = savedScheme;
        } else {
            // Without a saved scheme the first visible scheme is used. If visibleSchemes is null
            // or empty, the exception is logged, currentScheme stays null and applyScheme returns
            // at once.
            schemeIndex = 0;
            try {
                currentScheme = visibleSchemes[schemeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupDemoPanel();

        applyScheme(currentScheme);
    }

    /**
     * Previews a scheme and records its values for onPause. Type 1 schemes use a background image:
     * an asset path containing TextBackImage/ is decoded and tiled to shortSide by longSide, any
     * other path is decoded as a file, and the path is stored as a Uri under the BG key. Other
     * scheme types clear the image and store the plain background colour. In both cases the text
     * colour is stored under the FONT key. A null scheme, or an image scheme with an empty path,
     * changes nothing.
     */
    private void applyScheme(ReadingScheme scheme) {
        if (scheme == null)
            return;

        if (scheme.getType() == 1) {
            imagePath = scheme.getBackgroundImage();
            if (TextUtils.isEmpty(imagePath))
                return;
            Bitmap bitmap = null;
            if (imagePath.contains(BACKGROUND_IMAGE_DIR)) {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open(scheme.getBackgroundImage());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap = BitmapUtils.tileBitmap(BitmapFactory.decodeStream(inputStream), shortSide,
                        longSide, null, false);
            } else {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }

            demoPanel.setBitmap(bitmap);
            actionValues.put(TYPE.BG.ACTION, new ActionValue(Uri.parse(imagePath)));
        } else {
            demoPanel.clearBitmap();
            demoPanel.setBackgroundColor(scheme.getBackgroundColor());
            actionValues.put(TYPE.BG.ACTION, new ActionValue(scheme.getBackgroundColor()));
            imagePath = null;
        }

        // These cached values are the ones onPause later passes to setPageFontColor and
        // setPageBackColor.
        colorValues.put(fontColorKey, scheme.getTitleSize());
        colorValues.put(bgColorKey, scheme.getTitleOffset());

        // Copies the page colour stored under the applied scheme's name onto the saved scheme's
        // name. When nothing is stored, the default is 0xa0fbfbe3 at night and 0xb5222222 by day.
        // Any exception is logged and the preview update below still runs.
        try {
            SharedPreferences pagePrefs = LocalViewCacheManager.getContext().getSharedPreferences("back_page_color", Context.MODE_PRIVATE);
            pagePrefs.edit()
                    .putInt(savedScheme.getSchemeName(),
                            pagePrefs.getInt(scheme.getSchemeName(), isNightMode ? 0xa0fbfbe3 : 0xb5222222))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        actionValues.put(TYPE.FONT.ACTION, new ActionValue(scheme.getTextColor()));
        demoPanel.setColor(scheme.getTextColor());
        demoPanel.invalidate();
    }

    /**
     * Builds both item lists once. The background list holds one SchemeItem per visible scheme
     * (its value is the index into visibleSchemes), then three fixed colour presets, then
     * invisible spacers. The font list holds fifteen fixed colours. Each item's index is its
     * 1-based list position at insertion.
     */
    private void buildItems() {
        bgItems = new ArrayList<ChooseItem>();
        fontItems = new ArrayList<ChooseItem>();
        ChooseItem item = null;

        /** 程序默认分支 **/
        try {
            // If visibleSchemes is null, the exception is logged and the list starts with the
            // presets.
            for (int i = 0; i < visibleSchemes.length; i++) {
                bgItems.add(new SchemeItem(i, visibleSchemes[i].getSchemeName(), null, TYPE.SCHEME, bgItems.size() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each preset's value is the background colour and its label colour is the text colour, so
        // clicking one sets both at once.
        item = new ColorTextItem(0xff7c7364, getString(R.string.an_ka_qi_se), 0xff26211a, TYPE.BG_FONT, bgItems.size() + 1);
        bgItems.add(item);

        item = new ColorTextItem(0xff3a3226, getString(R.string.bin_lang_zi_ran), 0xff8c7861, TYPE.BG_FONT, bgItems.size() + 1);
        bgItems.add(item);

        item = new ColorTextItem(0xff6b7d65, getString(R.string.dou_sha_lv), 0xff151f12, TYPE.BG_FONT, bgItems.size() + 1);
        bgItems.add(item);

        // Pads with null-typed spacers until the size is a multiple of columnCount. Four schemes
        // plus three presets give 7 items, and with 5 columns three spacers bring the list to 10.
        int bgSize = bgItems.size();
        for (int i = 0; i < columnCount; i++) {
            if (bgSize % columnCount == 0) {
                break;
            }
            item = new SpacerItem(0, null, ++bgSize);
            bgItems.add(item);
        }

        fontItems.add(new ColorItem(0xffffffff, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xffc0c0c0, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff8c8c8c, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff666666, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff333333, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff000000, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xffe2dbd2, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xffd0dfd1, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xffb8d2cf, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff212936, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff454039, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff3d4e4e, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff271010, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xff44393a, TYPE.FONT, fontItems.size() + 1));
        fontItems.add(new ColorItem(0xffb5ba9a, TYPE.FONT, fontItems.size() + 1));

        // Applies the same padding to the font list. Fifteen colours need no padding with 5
        // columns and one hidden entry with 4. The padding items have a null type, so bindItem
        // hides them.
        int fontSize = fontItems.size();
        for (int i = 0; i < columnCount; i++) {
            if (fontSize % columnCount == 0) {
                break;
            }
            item = new ColorItem(0, null, ++fontSize);
            fontItems.add(item);
        }
    }

    /**
     * Prepares the preview text, the mode switch and the shared cell layout, then lays out the
     * grid for the current mode. bgItems and fontItems must already be built, since applyMode uses
     * them.
     */
    void setupDemoPanel() {
        demoPanel = findViewById(R.id.text_draw);
        demoPanel.loadSettings();
        demoPanel.setDrawMode(1);
        demoPanel.setLines(//
                getResources().getString(R.string.demo_paragraph_1), //
                getResources().getString(R.string.demo_paragraph_2)//
        );

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bg) {
                    switchMode(bgMode);
                } else if (checkedId == R.id.font) {
                    switchMode(fontMode);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        // Zero width with weight 1 makes every cell in a row share the width equally. Margins are
        // 24 pixels horizontally and 12 vertically.
        cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1;
        int dip = 12;
        int h1 = 24;
        cellParams.setMargins(h1, dip, h1, dip);

        applyMode(mode);
    }

    /**
     * Rebuilds the grid only when the mode actually changes, so selecting the same radio button
     * again keeps the current cells.
     */
    private void switchMode(int targetMode) {
        if (mode != targetMode) {
            applyMode(targetMode);
        }
    }

    /**
     * Commits the chosen values to ReadSettings unless a picker is in front, then saves the
     * selection indexes for the current mode. TYPE.BG and TYPE.PICK_PIC share the key 0x1000, so
     * bgValue and imageValue are the same entry. A colour entry (null uri) writes the background
     * colour and background type 2; an image entry writes its path and type 1. The settings are
     * then marked changed with change type 2.
     */
    @Override
    protected void onPause() {
        // pickerOpen is true while a picker started from this screen is showing, so the pause that
        // picker causes does not commit half-made choices.
        if (actionValues.size() > 0 && !pickerOpen) {
            ActionValue bgValue = actionValues.get(TYPE.BG.ACTION);
            ActionValue fontValue = actionValues.get(TYPE.FONT.ACTION);
            ActionValue imageValue = actionValues.get(TYPE.PICK_PIC.ACTION);

            if ((bgValue != null) && imageValue.uri == null) {
                settings.setBackgroundColor(bgValue.color);
                settings.setPageBackColor(colorValues.get(bgColorKey));
            } else if (imageValue != null && imageValue.uri != null) {
                String tmpPath = "";
                if (bgValue != null && bgValue.uri != null) {
                    tmpPath = bgValue.uri.getPath();
                }
                settings.setBackgroundImagePath(tmpPath);
                settings.setPageBackColor(colorValues.get(bgColorKey));
                settings.setPageFontColor(colorValues.get(fontColorKey));
            }
            if (fontValue != null) {
                settings.setColor(fontValue.color, -1);
                // 更改字体颜色时
                settings.setTextColor(fontValue.color);

                // A picture under the app's storage root is one picked in onActivityResult, and
                // for it the page font colour is forced to black. Otherwise the cached font colour
                // is used.
                if (imagePath != null && imagePath.contains(StoragePaths.getInstance().getRootPath())) {
                    //用自定义背景自定义字体颜色时
                    settings.setPageFontColor(0xff000000);
                } else {
                    //用模板字体颜色时
                    settings.setPageFontColor(colorValues.get(fontColorKey));
                }
            }
            // The scheme name and background type are written only when a saved scheme exists.
            if (savedScheme != null) {
                String name = savedScheme.getSchemeName();
                if (bgValue != null && bgValue.uri == null) {
                    settings.setBackgroundType(2);
                } else if (imageValue != null && imageValue.uri != null) {
                    settings.setBackgroundType(1);
                }
                settings.setSchemeName(name);
            }
            settings.setSettingsChanged(true);
            settings.setChangeType(2);
        }

        super.onPause();

        // Runs after super.onPause, so the indexes are saved even when no setting was committed.
        SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_WORLD_READABLE).edit();
        editor.putInt(bgIndexKeyPrefix + isNightMode, bgSelectedIndex);
        editor.putInt(fontIndexKeyPrefix + isNightMode, fontSelectedIndex);
        editor.commit();
    }

    /**
     * Sets the mode, shows the picture picker only in background mode, and rebuilds the grid from
     * the matching list.
     */
    private void applyMode(int targetMode) {
        mode = targetMode;

        if (mode == bgMode) {
            pickPicView.setVisibility(View.VISIBLE);
        } else {
            pickPicView.setVisibility(View.GONE);
        }

        List<ChooseItem> items = mode == bgMode ? bgItems : fontItems;
        populateGrid(items);
    }

    /**
     * Discards the current cells and lays the items out columnCount per row, inflating one cell
     * per item. The row count is the rounded-up quotient, e.g. 10 items in 5 columns give 2 rows.
     * Because both lists are padded to full rows, every cell has an item.
     */
    private void populateGrid(List<ChooseItem> items) {
        // The old selected views are about to be removed, so the references are dropped; bindItem
        // sets them again for matching indexes.
        selectedFontView = null;
        selectedBgView = null;
        gridLayout.removeAllViews();

        int rows = (int) Math.ceil(items.size() / (double) columnCount);
        for (int j = 0, itemPos = 0; j < rows; j++) {
            try {
                TableRow RowLayout = new TableRow(this);
                RowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < columnCount; i++) {
                    View itemView = View.inflate(this, R.layout.layout_background_choose_item, null);
                    bindItem(itemView, items, itemPos++);
                    RowLayout.addView(itemView, cellParams);
                }
                gridLayout.addView(RowLayout);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Handles a tap on a grid cell according to the item's type, updating the preview, the
     * selection highlight and both caches. bindItem never registers this listener on null-typed
     * padding, and a null type is ignored here as well.
     */
    private View.OnClickListener bgClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ChooseItem item = (ChooseItem) v.getTag();
            if (item.getType() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // A solid background colour replaces any image and becomes the BG entry.
            if (item.getType() == TYPE.BG) {
                demoPanel.clearBitmap();
                demoPanel.setBackgroundColor(item.getValue());
                imagePath = null;

                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                bgSelectedIndex = item.getIndex();
                selectedBgView = v;
                selectedBgView.setSelected(true);
                colorValues.put(bgColorKey, item.getValue());
                actionValues.put(TYPE.BG.ACTION, new ActionValue(item.getValue()));
            } else if (item.getType() == TYPE.BG_FONT) {
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                bgSelectedIndex = item.getIndex();
                selectedBgView = v;
                selectedBgView.setSelected(true);
                imagePath = null;

                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }
                fontSelectedIndex = -1;

                demoPanel.clearBitmap();
                demoPanel.setBackgroundColor(item.getBgColor());
                demoPanel.setColor(item.getTextColor());
                demoPanel.invalidate();

                colorValues.put(bgColorKey, item.getBgColor());
                colorValues.put(fontColorKey, item.getTextColor());

                actionValues.put(TYPE.FONT.ACTION, new ActionValue(item.getTextColor()));
                actionValues.put(TYPE.BG.ACTION, new ActionValue(item.getBgColor()));
            } else if (item.getType() == TYPE.FONT) {

                // A font colour changes only the text colour and the FONT entry; the background
                // selection stays.
                demoPanel.setColor(item.getValue());
                demoPanel.invalidate();

                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }
                fontSelectedIndex = item.getIndex();
                selectedFontView = v;
                selectedFontView.setSelected(true);
                colorValues.put(fontColorKey, item.getValue());
                actionValues.put(TYPE.FONT.ACTION, new ActionValue(item.getValue()));

            } else if (item.getType() == TYPE.SCHEME) {
                // A scheme item's value indexes visibleSchemes. Applying the scheme replaces both
                // colours, so the font selection is reset to -1.
                int index = item.getValue();
                currentScheme = visibleSchemes[index];
                fontSelectedIndex = -1;
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }
                bgSelectedIndex = item.getIndex();
                selectedBgView = v;
                selectedBgView.setSelected(true);
                applyScheme(currentScheme);
            } else if (item.getItemClass() != null) {
                pickerOpen = true;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    /**
     * Fills one inflated cell from the item at pos and registers it for clicks. Null-typed padding
     * stays invisible but keeps its space in the row. The cell whose index equals the selected
     * index for the current mode is marked selected and remembered.
     */
    private void bindItem(View v, List<ChooseItem> data, int pos) {

        ChooseItem item = data.get(pos);
        if (item.getType() == null) {
            v.setVisibility(View.INVISIBLE);
            return;
        }

        View colorView = v.findViewById(R.id.color);
        TextView title = v.findViewById(R.id.text);

        if (item.getType() == TYPE.BG) {
            colorView.setBackgroundColor(item.getValue());
        } else if (item.getType() == TYPE.SCHEME) {
            // Scheme titles use that scheme's own text colour, over its thumbnail or colour
            // swatch.
            title.setText(item.getText());
            title.setTextColor(visibleSchemes[item.getValue()].getTextColor());
            colorView.setBackgroundDrawable(item.getDrawable3());
        } else if (item.getType() == TYPE.BG_FONT) {
            title.setText(item.getText());
            title.setTextColor(item.getTextColor());
            colorView.setBackgroundColor(item.getBgColor());
        } else if (item.getType() == TYPE.FONT) {
            // Font items show their colour, which AbstractItem's getTextColor returns as the
            // value.
            colorView.setBackgroundColor(item.getTextColor());
        } else {
            // Any other type shows its drawable, which is null for items that do not override
            // getDrawable3.
            colorView.setBackgroundDrawable(item.getDrawable3());
        }

        v.setTag(item);
        v.setOnClickListener(bgClickListener);

        int index = item.getIndex();
        if (mode == bgMode) {
            if (index == bgSelectedIndex) {
                selectedBgView = v;
                selectedBgView.setSelected(true);
            }
        } else {
            if (index == fontSelectedIndex) {
                selectedFontView = v;
                selectedFontView.setSelected(true);
            }
        }
    }

    /**
     * Common view of a grid entry. The type decides how bindItem draws the entry and how a click
     * acts on it, and a null type marks padding. The index is the 1-based position compared with
     * the selected indexes; what value means depends on the implementing class.
     */
    public interface ChooseItem {
        Class<?> getItemClass();

        void setView(View view);

        String getText();

        int getIndex();

        int getValue();

        View getView();

        TYPE getType();

        Drawable getDrawable3();

        int getTextColor();

        int getBgColor();
    }

    /**
     * Stores value, type and index. By default value serves as both text colour and background
     * colour, and there is no text or drawable.
     */
    public abstract class AbstractItem implements ChooseItem {

        int index, value;

        TYPE type;

        View view;

        public AbstractItem(int value, TYPE type, int index) {
            super();
            this.value = value;
            this.type = type;
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public void setView(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return this.view;
        }

        @Override
        public TYPE getType() {
            return type;
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public int getTextColor() {
            return this.value;
        }

        @Override
        public int getBgColor() {
            return this.value;
        }

        @Override
        public Drawable getDrawable3() {
            return null;
        }
    }

    /**
     * Items without an item class, so a click on a type the listener does not handle does nothing
     * beyond tracking.
     */
    public abstract class BaseItem extends AbstractItem {

        public BaseItem(int value, TYPE type, int index) {
            super(value, type, index);
        }


        @Override
        public Class<?> getItemClass() {
            return null;
        }
    }

    /**
     * Grid entry for a visible scheme; its value is the index into visibleSchemes and
     * visibleDrawables.
     */
    public class SchemeItem extends LabeledItem {
        public SchemeItem(int value, String text, Class<?> itemClass, TYPE type,
                          int index) {
            super(value, text, itemClass, type, index);
        }

        @Override
        public Drawable getDrawable3() {
            // Image schemes show their preloaded thumbnail, which is null if loading failed; other
            // schemes show a swatch of their background colour.
            ReadingScheme scheme = visibleSchemes[this.value];
            Drawable drawable = null;
            if (scheme.getType() == 1) {
                drawable = visibleDrawables[this.value];
            } else {
                drawable = new ColorDrawable(scheme.getBackgroundColor());
            }
            return drawable;
        }
    }

    /**
     * Entry whose value is a drawable resource id, drawn with its text at drawWidth by drawHeight
     * through BitmapUtils.createTextDrawable.
     */
    public class ImageItem extends LabeledItem {

        int drawWidth, drawHeight;

        public ImageItem(int value, String text, int drawWidth, int drawHeight,
                         Class<?> itemClass, TYPE type, int index) {
            super(value, text, itemClass, type, index);
            this.drawWidth = drawWidth;
            this.drawHeight = drawHeight;
        }

        @Override
        public Drawable getDrawable3() {
            return BitmapUtils.createTextDrawable(this.text, drawWidth, drawHeight, BackgroundChooseActivity.this.getResources().getDrawable(
                    this.getValue()));
        }
    }

    /**
     * Preset whose value is the background colour and whose labelColor is the text colour, shown
     * with a label.
     */
    public class ColorTextItem extends BaseItem {

        String label;

        int labelColor;

        public ColorTextItem(int value, String label, int labelColor, TYPE type, int index) {
            super(value, type, index);
            this.label = label;
            this.labelColor = labelColor;
        }

        @Override
        public int getTextColor() {
            return labelColor;
        }

        @Override
        public int getBgColor() {
            return this.value;
        }

        @Override
        public String getText() {
            return this.label;
        }
    }

    /**
     * Plain colour entry; the value is the colour.
     */
    public class ColorItem extends BaseItem {

        public ColorItem(int value, TYPE type, int index) {
            super(value, type, index);
        }
    }

    /**
     * Adds a label and an item class. A non-null item class makes an otherwise unhandled click set
     * pickerOpen.
     */
    public abstract class LabeledItem extends AbstractItem {
        Class<?> itemClass;

        String text;

        public LabeledItem(int value, String text, Class<?> itemClass, TYPE type, int index) {
            super(value, type, index);
            this.text = text;
            this.itemClass = itemClass;
        }

        @Override
        public Class<?> getItemClass() {
            return itemClass;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    @Override
    protected void onResume() {
        // Coming back to this screen means no picker is in front any more.
        super.onResume();

        pickerOpen = false;
    }

    /**
     * True from the moment a picker is launched until onResume or onActivityResult; while it is
     * set, onPause does not commit.
     */
    boolean pickerOpen = false;

    /**
     * Path of the current background image, or null for a colour background. It is passed to both
     * pickers and checked in onPause.
     */
    private String imagePath;

    /**
     * Launches the colour or image picker with the current mode, colours, image path and screen
     * sides, using the packed TYPE values as request codes. Tapping the preview closes the screen.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.picker_color) {
                pickerOpen = true;
                Intent intent = new Intent(BackgroundChooseActivity.this, ColorPickerActivity.class);
                intent.putExtra("mode_setting", mode);
                intent.putExtra("font", demoPanel.getColor());
                intent.putExtra("bg", demoPanel.getBackgroundColor());
                intent.putExtra("bitmap", imagePath);
                intent.putExtra("width", shortSide);
                intent.putExtra("height", longSide);
                startActivityForResult(intent, TYPE.PICK_COLOR.ACTION);
            } else if (viewID == R.id.picker_pic) {

                pickerOpen = true;
                Intent intent = new Intent(BackgroundChooseActivity.this, ImagePickerActivity.class);
                intent.putExtra("mode_setting", mode);
                intent.putExtra("font", demoPanel.getColor());
                intent.putExtra("bg", demoPanel.getBackgroundColor());
                intent.putExtra("bitmap", imagePath);
                intent.putExtra("width", shortSide);
                intent.putExtra("height", longSide);
                startActivityForResult(intent, TYPE.PICK_PIC.ACTION);
            } else if (viewID == R.id.text_draw) {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private final int LARGE_WIDTH = 720;

    /**
     * Applies a picker's result. From the colour picker, with the change extra set, result code 1
     * means a background colour and 0 a text colour. From the image picker, a path extra is
     * required.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pickerOpen = false;
        if (data == null)
            return;
        if (requestCode == TYPE.PICK_COLOR.ACTION && data.getBooleanExtra("change", false)) {
            int font = data.getIntExtra("font", demoPanel.getColor());
            int bg = data.getIntExtra("bg", demoPanel.getBackgroundColor());
            if (resultCode == 1) {
                demoPanel.clearBitmap();
                demoPanel.setBackgroundColor(bg);
                imagePath = null;
                // The request code masks down to the target key: 0x11000 & 0x1000 is 0x1000, the
                // BG key, and 0x11000 & 0x10000 is 0x10000, the FONT key.
                actionValues.put(requestCode & TYPE.BG.ACTION, new ActionValue(bg));
                colorValues.put(bgColorKey, bg);
                if (selectedBgView != null) {
                    selectedBgView.setSelected(false);
                }

                // A custom colour matches no grid item, so -1 keeps the highlight off when the
                // grid is rebuilt.
                bgSelectedIndex = -1;

            } else if (resultCode == 0) {
                demoPanel.setColor(font);
                colorValues.put(fontColorKey, font);
                actionValues.put(requestCode & TYPE.FONT.ACTION, new ActionValue(font));
                demoPanel.invalidate();
                if (selectedFontView != null) {
                    selectedFontView.setSelected(false);
                }
                fontSelectedIndex = -1;
            }
        } else if (requestCode == TYPE.PICK_PIC.ACTION) {
            String path = data.getStringExtra("path");
            if (path == null)
                return;

            if (selectedBgView != null) {
                selectedBgView.setSelected(false);
            }
            bgSelectedIndex = -1;

            // A custom picture gets a white page background and a black page font in the cache,
            // and the saved scheme's page colour is reset to DEFAULT_PAGE_COLOR.
            colorValues.put(bgColorKey, 0xffffffff);
            colorValues.put(fontColorKey, 0xff000000);

            if (savedScheme != null) {
                LocalViewCacheManager.getContext().getSharedPreferences("back_page_color", Context.MODE_PRIVATE).edit()
                        .putInt(savedScheme.getSchemeName(), DEFAULT_PAGE_COLOR).commit();
            }
            Bitmap bitmap = null;
            try {
                // The picture is cropped from the centre to longSide by shortSide. If decoding
                // throws or yields null, the method returns without changing the preview.
                bitmap = BitmapUtils.decodeCenterCropFile(path, longSide, shortSide);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return;
            }
            File file = new File(path);

            // The copy's name joins the file length, .jpg and the modification time. A 2048-byte
            // file modified at 99 gives 2048.jpg99, so the same unchanged source file always maps
            // to the same copy.
            String timestr = file.length() + ".jpg" + file.lastModified();
            imagePath = StoragePaths.getAbsolutePath(CUSTOM_IMAGE_DIR) + timestr;
            // Saved at quality 100. The stored path sits under the PICK_PIC key, which is also the
            // BG key, and onPause writes it as the background image.
            BitmapUtils.saveAsCompressed(bitmap, 100, imagePath, true);
            demoPanel.setBitmap(bitmap);
            demoPanel.invalidate();
            actionValues.put(TYPE.PICK_PIC.ACTION, new ActionValue(Uri.parse(imagePath)));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which already read the same keys; a missing key gives 0.
        super.onRestoreInstanceState(savedInstanceState);
        mode = savedInstanceState.getInt("background_mode");
        longSide = savedInstanceState.getInt("background_height");
        shortSide = savedInstanceState.getInt("background_width");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the mode and screen sides across recreation, under the keys that onCreate and
        // onRestoreInstanceState read.
        outState.putInt("background_mode", mode);
        outState.putInt("background_height", longSide);
        outState.putInt("background_width", shortSide);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the schemes once, loads thumbnails for image schemes on the first call only, copies
     * the schemes into allSchemes, and fills visibleSchemes. When the day and night scheme names
     * differ, the scheme configured for the current mode is left out, so visibleSchemes has one
     * entry fewer than allSchemes. When the names are equal, visibleSchemes is filled only if
     * exactly one scheme was loaded.
     */
    private void prepareSchemes() {
        if (schemes == null) {
            schemes = loadSchemeFiles();
        }

        boolean flag = false;
        schemeCount = 0;
        if (schemes != null) {
            schemeCount += schemes.length;
        }

        // Non-null thumbnails mean an earlier call already loaded them, so flag skips reloading.
        if (schemeDrawables != null)
            flag = true;
        else {
            if (schemeCount > 0) {
                schemeDrawables = new Drawable[schemeCount];
                visibleDrawables = new Drawable[schemeCount - 1];
                visibleDrawables = new Drawable[schemeCount - 1];
            }
        }

        if (schemes != null) {
            for (int i = 0; i < schemeCount; i++) {
                if (!flag)
                    try {
                        // Only image schemes (type 1) get a thumbnail; a failed load is logged and
                        // leaves that slot null.
                        if (schemes[i + 0].getType() == 1)
                            schemeDrawables[i] = loadThumbnail(i + 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        if (allSchemes == null) {
            allSchemes = new ReadingScheme[schemeCount];
            if (schemes != null)
                for (int i = 0; i < schemeCount; i++) {
                    allSchemes[i] = schemes[i + 0];
                }
        }

        if (!ReadSettings.getInstance().getDaySchemeName().equals(ReadSettings.getInstance().getNightSchemeName())) {
            // Ensures the arrays below have a length of schemeCount - 1, at least 0, even when
            // nothing was loaded.
            if (schemeCount < 1) {
                schemeCount = 1;
            }

            if (isNightMode) {
                visibleSchemes = null;
                visibleDrawables = null;

                visibleSchemes = new ReadingScheme[schemeCount - 1];
                visibleDrawables = new Drawable[schemeCount - 1];

                int v = 0;
                boolean b = UiUtils.isCustomColorLabel(ReadSettings.getInstance().getNightSchemeName());
                // v walks allSchemes and i walks visibleSchemes. The one skipped entry is the
                // scheme named as the night scheme, or position 5 when that name is a custom
                // colour label. With six schemes and the match at position 2, the visible list
                // receives 0, 1, 3, 4 and 5. With no match, the loop stops once five are copied
                // and the last scheme is dropped.
                for (int i = 0; v < schemeCount && i < schemeCount - 1; v++) {
                    if (v < allSchemes.length) {
                        try {
                            if ((!b && allSchemes[v].getSchemeName().equals(ReadSettings.getInstance().getNightSchemeName())) || (b && v == 5)) {
                                continue;
                            }
                            visibleSchemes[i] = allSchemes[v];
                            visibleDrawables[i] = schemeDrawables[v];
                            ++i;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                visibleSchemes = null;
                visibleDrawables = null;

                visibleSchemes = new ReadingScheme[schemeCount - 1];
                visibleDrawables = new Drawable[schemeCount - 1];

                int v = 0;
                boolean b = UiUtils.isCustomColorLabel(ReadSettings.getInstance().getDaySchemeName());
                // Same filtering for day mode: the day scheme is skipped by name, or position 5 is
                // skipped when the day name is a custom colour label.
                for (int i = 0; v < schemeCount && i < schemeCount - 1; v++) {
                    if (v < allSchemes.length) {
                        try {
                            if ((!b && allSchemes[v].getSchemeName().equals(ReadSettings.getInstance().getDaySchemeName())) || (b && v == 5)) {
                                continue;
                            }
                            visibleSchemes[i] = allSchemes[v];
                            visibleDrawables[i] = schemeDrawables[v];
                            ++i;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } else {
            // Equal day and night names expect at most one scheme; with any other count,
            // visibleSchemes is left as it was.
            if (schemeCount != 0) {
                assert (schemeCount == 1);
            }
            if (schemeCount == 1) {
                visibleSchemes = new ReadingScheme[schemeCount];
                visibleSchemes[0] = allSchemes[0];
            }
        }
    }

    /**
     * 加载全部有效方案的配置
     */
    private ReadingScheme[] loadSchemeFiles() {

        // Uses the primary storage location when it is available and the secondary one otherwise.
        // A null path means there is no scheme directory, and the method returns null.
        DownloadResult packet = StoragePaths.resolveDir("/SettingScheme/", 0L);
        String path = null;
        if (packet.isPrimaryAvailable()) {
            path = packet.getPrimaryPath();
        } else {
            path = packet.getSecondaryPath();
        }

        if (path == null)
            return null;

        File dir = new File(path);
        // 获取目录下的所有文件(夹)
        schemeFiles = dir.listFiles(new FilenameFilter() {
            // 过滤方法
            @Override
            public boolean accept(File dir, String name) {
                // Files named with a custom colour label are not loaded as schemes.
                return !UiUtils.isCustomColorLabel(name);
            }
        });

        int fileCount = 0;
        // A failed listing yields an empty array rather than null.
        if (schemeFiles == null) {
            fileCount = 0;
        } else {
            fileCount = schemeFiles.length;
        }
        ReadingScheme[] schemes = new ReadingScheme[fileCount];

        for (int i = 0; i < fileCount; i++) {
            // Entries keep the file-listing order, and each holds whatever readSchemeFile returns
            // for its file.
            schemes[i] = SchemeManager.readSchemeFile(schemeFiles[i]);
        }
        return schemes;
    }

    /**
     * Builds the thumbnail path from the scheme's image path by removing .jpg and appending
     * s1.jpg, so bg/paper.jpg becomes bg/papers1.jpg. An empty path gives no thumbnail.
     */
    private Drawable loadThumbnail(int position) {
        String backgroundImage = schemes[position].getBackgroundImage();
        if (TextUtils.isEmpty(backgroundImage)) {
            return null;
        }
        return BitmapUtils.loadImageDrawable(backgroundImage.replaceAll(".jpg", "") + "s1.jpg");
    }

    /**
     * Padding cell with a null type, hidden by bindItem and ignored by clicks.
     */
    public class SpacerItem extends BaseItem {
        public SpacerItem(int value, TYPE type, int index) {
            super(value, type, index);
        }

        @Override
        public int getBgColor() {
            return this.value;
        }
    }
}
