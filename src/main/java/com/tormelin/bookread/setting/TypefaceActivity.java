/*
 * Font picker screen that lists server fonts and locally stored ones in one grid. initData asks
 * CommonInterfaceManager for a request URL through a Chooser, pulls it with DataPuller and parses
 * the bytes into a GetFontInfoResponse. It turns each font into a FontItem and merges them with
 * FontManager's local list before handing them to the adapter. The adapter is created on the first
 * result and refilled on later ones, which come from reloadFonts or from a result for request code
 * 1110. saveFontStyle stores one font path for both day and night mode in the "font" preferences.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.content.response.GetFontInfoResponse;

import java.util.ArrayList;

/**
 * 字体页
 */
public class TypefaceActivity extends Activity {

    private NavigationBar titleBar;

    private GridView fontGrid = null;
    private FontAdapter fontAdapter = null;

    /**
     * Last merged list, with local-only fonts first and server fonts after; it is replaced on each
     * pull.
     */
    private ArrayList<FontItem> fontList;
    // 字体是否修改
    private boolean pendingChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_font_type);

        // initViews runs first so that fontGrid is set when pulled data is bound; bindAdapter
        // skips binding while it is null.
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        titleBar = findViewById(R.id.navigationBar);
        titleBar.setTitle(getString(R.string.font));
        fontGrid = findViewById(R.id.scheme_font);
    }

    private void initListeners() {
    }

    /**
     * The server's fonts (20008, as the reader's font sheet asks for them), joined with the local
     * ones into the list the grid shows.
     */
    private void initData() {
        // The Chooser carries 20008 in, and its result is read back as the URL. If result is not a
        // String afterwards, for example still the Integer 20008, no request is made and no
        // adapter is created.
        Chooser chooser = new Chooser();
        chooser.result = 20008;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser);
        if (!(chooser.result instanceof String)) {
            return;
        }
        // pullData gets the URL, a callback and a parser that turns the raw bytes into a
        // GetFontInfoResponse, which onPulled receives as data.
        DataPuller.getInstance().pullData((String) chooser.result, new DataCallback() {
            @Override
            public void onPulled(String url, Object data) {
                GetFontInfoResponse response = (GetFontInfoResponse) data;
                ArrayList<FontItem> parsedList = new ArrayList<FontItem>();
                // Only a response with state 10000 and a font list adds server fonts; otherwise
                // parsedList stays empty and only local fonts are shown.
                if (response != null && response.resultState == 10000 && response.fonts != null) {
                    for (GetFontInfoResponse.FontInfo font : response.fonts) {
                        FontItem item = new FontItem();
                        item.fontKey = font.fontName;
                        item.fontPath = font.downloadUrl;
                        item.source = font.fontImgUrl;
                        // free or bought: no pay needed; a bought one counts as owned (-1), others by price
                        item.selected = font.hasBuy || font.price == 0;
                        // For example, a font priced 3 that is not bought gets selected false and
                        // sortOrder 3.
                        item.sortOrder = font.hasBuy ? -1 : font.price;
                        parsedList.add(item);
                    }
                }
                // Merging runs on every pull, so local fonts are re-read from FontManager each
                // time.
                fontList = mergeFontLists(parsedList);
                resetAdapter();
            }

            @Override
            public void onError(String url, int code) {
            }
        }, new Parser() {
            @Override
            public Object analysis(byte[] data) {
                return new GetFontInfoResponse(data);
            }
        });
    }

    /**
     * 监听键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FontManager.ensureDefaultFont();
        refreshOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pendingChange) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理一些资源
        if (fontAdapter != null) {
            try {
                fontAdapter.clearCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1110 starts a fresh pull; the result code is not checked.
        if (requestCode == 1110) {
            reloadFonts();
        }
    }

    private void refreshOnResume() {
    }

    /**
     * 将localFontList 和parsedList合并
     */
    private ArrayList<FontItem> mergeFontLists(ArrayList<FontItem> parsedList) {
        // Local fonts are loaded before the null check, so a null parsedList returns an empty list
        // without them.
        ArrayList<FontItem> localFontList = loadLocalFonts();
        ArrayList<FontItem> sameList = new ArrayList<FontItem>();
        ArrayList<FontItem> finalList = new ArrayList<FontItem>();
        if (null == parsedList) {
            return finalList;
        }

        for (int i = 0; i < parsedList.size(); i++) {
            for (int j = 0; j < localFontList.size(); j++) {
                // Matches by exact fontKey, or by fontKey after TextReplacer.replaceBackward on
                // both sides.
                if (localFontList.get(j).fontKey.equals(parsedList.get(i).fontKey)
                        || (TextReplacer.getInstance().replaceBackward(localFontList.get(j).fontKey)).equals(TextReplacer.getInstance()
                                .replaceBackward(parsedList.get(i).fontKey))) {
                    // A matched local entry is set aside, and its server entry is marked as owned
                    // (selected, sortOrder -1).
                    sameList.add(localFontList.get(j));
                    parsedList.get(i).selected = true;
                    parsedList.get(i).sortOrder = -1;
                }

            }
        }
        // FontItem defines no equals, so removeAll drops exactly the matched local objects, even
        // one added twice.
        localFontList.removeAll(sameList);
        if (localFontList.size() > 0) {
            for (int i = 0; i < localFontList.size(); i++) {
                // Local-only fonts are marked as owned and tagged with source "local". Example:
                // local A and B with server B2 (matching B) and C give A, B2, C, and B is dropped.
                localFontList.get(i).selected = true;
                localFontList.get(i).source = "local";
                localFontList.get(i).sortOrder = -1;
            }
        }

        finalList.addAll(localFontList);
        finalList.addAll(parsedList);
        return finalList;
    }

    private ArrayList<FontItem> loadLocalFonts() {
        ArrayList<FontItem> result = FontManager.getFontSettings();
        return result;
    }

    /**
     * The first result creates the adapter and binds it; later results refill the existing
     * adapter.
     */
    public void resetAdapter() {
        if (null == fontAdapter) {
            fontAdapter = new FontAdapter(this, fontList);
            bindAdapter();
        } else {
            updateFontList(fontList);
        }
    }

    public void notifyFontChanged() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
            fontGrid.invalidate();
        }
    }

    public void updateFontList(ArrayList<FontItem> fontList) {
        if (fontAdapter != null) {
            fontAdapter.setItems(fontList);
            fontAdapter.notifyDataSetChanged();
            fontGrid.invalidate();
        }
    }

    public FontAdapter getAdapter() {
        return fontAdapter;
    }

    private void bindAdapter() {
        if (fontGrid == null) {
            return;
        }

        fontGrid.setAdapter(fontAdapter);
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
            // For a custom color label, the grid scrolls to its last item.
            if (UiUtils.isCustomColorLabel(ReadSettings.getInstance().getColorLabel())) {
                fontGrid.setSelection(fontAdapter.getCount() - 1);
            }
        }
    }

    public void reloadFonts() {
        initData();
    }

    /**
     * Saves the same path under both the day and night keys with a synchronous commit, then stores
     * the border flag in ReadSettings.
     */
    public void saveFontStyle(String subPath, boolean isBorderMatching) {
        SharedPreferences sharedPreferences = getSharedPreferences("font", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
        // 将字体文件保存在两个字段中
        editor.putString("fontStyleDayMode", subPath);
        editor.putString("fontStyleNightMode", subPath);
        editor.commit();
        ReadSettings.getInstance().setBorderMatching(isBorderMatching);
    }

    public boolean isLegacyDevice() {
        // True on API level 10 (GINGERBREAD_MR1) and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
