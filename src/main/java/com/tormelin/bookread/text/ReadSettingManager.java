/*
 * Opens the reader's settings and font pop-ups for an activity and applies their changes.
 * Brightness changes go to the BrightnessRegulator. A font tap in the settings pop-up closes it
 * and opens the font pop-up. Choosing a downloadable font fetches its file on the network
 * executor, checks that it loads as a Typeface and refreshes the font list. The list comes from a
 * URL supplied through CommonInterfaceManager and reaches the font pop-up only if that pop-up
 * still exists when the response arrives.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.file.FileUtils;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.bookread.setting.read.FontTypePop;
import com.tormelin.bookread.setting.read.ReadSettingPop;
import com.tormelin.bookread.setting.read.SettingActionTask;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.content.response.GetFontInfoResponse;

import java.io.File;

public class ReadSettingManager {

    private Activity activity;
    /**
     * Brightness source and sink; the listeners check it for null, while showSettingPop reads from
     * it directly.
     */
    private BrightnessRegulator config;
    private ReadSettingPop settingPop;
    private FontTypePop fontPop;

    public ReadSettingManager(Activity activity, BrightnessRegulator config) {
        this.activity = activity;
        this.config = config;
        LocaleUtils.wrapContext(activity);
    }

    public void showSettingPop() {
        // Closing any previous pop-up first keeps at most one settings pop-up on screen.
        if (settingPop != null) {
            settingPop.dismiss();
        }
        settingPop = new ReadSettingPop(activity);
        settingPop.showPopup();
        // Set after showPopup so the pop-up opens on the current brightness.
        settingPop.setBrightness(config.getBrightness());
        settingPop.setListener(new ReadSettingPop.OnSettingChangeListener() {
            @Override
            public void onBrightnessChanged(int value) {
                if (config != null) {
                    config.setBrightness(value);
                    config.saveNowBrightness(value);
                    config.setAutoBrightnessMode(false);
                }
            }

            @Override
            public void onFollowSystemChanged(boolean follow) {
                if (config != null) {
                    config.setAutoBrightnessMode(follow);
                }
                // Only TextViewerActivity can re-apply brightness right away; other activities
                // just get the new mode stored.
                if (activity instanceof TextViewerActivity) {
                    ((TextViewerActivity) activity).refreshBrightness();
                }
                new SettingActionTask(follow ? "1" : "0", "70030000", "9").run();
            }

            @Override
            public void onFontStyleClick() {
                // Nulling the field means the next showSettingPop builds a new pop-up instead of
                // dismissing this closed one again.
                settingPop.dismiss();
                settingPop = null;
                showFontPop();
            }
        });
    }

    public void showFontPop() {
        if (fontPop != null) {
            fontPop.dismiss();
        }
        fontPop = new FontTypePop(activity);
        fontPop.showPopup();
        fontPop.setListener(new FontTypePop.FontSelectListener() {
            @Override
            public void onFontSelected() {
                // A local font was picked; the reading position is saved through
                // TextViewerActivity, and nothing happens for other activities.
                if (activity instanceof TextViewerActivity) {
                    ((TextViewerActivity) activity).saveReadingOffset();
                }
            }

            @Override
            public void onFontInfoSelected(GetFontInfoResponse.FontInfo font) {
                new SettingActionTask(font.fontName, "70030000", "2").run();

                ToastUtils.showShortText(ResourceUtils.getString(R.string.start_download_font) + font.fontName);

                // The download target is the font's own path from FontManager, so a failed or bad
                // file can be deleted by that same path.
                FileFetchTask fileFetchTask = new FileFetchTask(font.downloadUrl, FontManager.getFontFilePath(font.fontName), "", 0, false, true);
                fileFetchTask.setCallback(new FileFetchTask.ResultCallback() {
                    @Override
                    public void removeFile(String uri, String savePath, int viewHashCode) {
                        super.removeFile(uri, savePath, viewHashCode);
                        FileUtils.deleteRecursively(new File(FontManager.getFontFilePath(font.fontName)));
                        ToastUtils.showShortText(ResourceUtils.getString(R.string.font_download_fail));
                    }

                    @Override
                    public void onComplete(String path, String uri, int viewHashCode) {
                        try {
                            // Used only as a check: if the file is not a loadable font, an
                            // exception sends control to the catch, which deletes it.
                            Typeface.createFromFile(path);
                            // Reloads the font list so the pop-up reflects the newly downloaded
                            // font.
                            loadFontInfo();
                        } catch (Exception e) {
                            FileUtils.deleteRecursively(new File(path));
                            ToastUtils.showShortText(ResourceUtils.getString(R.string.font_download_fail));
                        }
                    }
                });
                fileFetchTask.executeOnExecutor(NetExecutors.getExecutor(), new Void[0]);
            }
        });
        // Called after the listener is set, so the list fetch starts once the pop-up is fully
        // wired.
        loadFontInfo();
    }

    /**
     * Asks CommonInterfaceManager for the list URL by handing it a Chooser. The preset integer
     * result is replaced only when a String URL comes back. A non-String or empty result ends the
     * call with no request.
     */
    public void loadFontInfo() {
        Chooser chooser = new Chooser();
        chooser.result = 20008;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, chooser);
        String url = "";
        if (chooser.result instanceof String) {
            url = (String) chooser.result;
        }
        if (TextUtils.isEmpty(url)) return;

        DataPuller.getInstance().pullData(url, new DataCallback() {

            @Override
            public void onPulled(final String url, final Object result) {
                // The cast holds because the parser below always returns a GetFontInfoResponse.
                handleFontInfo(url, (GetFontInfoResponse) result);
            }

            public void handleFontInfo(String url, final GetFontInfoResponse result) {
                // Only a response with resultState 10000 updates the list, and only while a font
                // pop-up exists; loadFontInfo can run before showFontPop ever has.
                if (result != null && result.resultState == 10000) {
                    if (fontPop != null) {
                        fontPop.setFontList(result.fonts);
                    }
                }
            }

            // Errors are ignored, leaving the current list unchanged.
            @Override
            public void onError(String url, int ec) {

            }
        }, new Parser() {

            @Override
            public Object analysis(byte[] data) {
                return parse(data);
            }

            public GetFontInfoResponse parse(byte[] bytes) {
                GetFontInfoResponse response = new GetFontInfoResponse(bytes);
                return response;
            }
        });
    }
}
