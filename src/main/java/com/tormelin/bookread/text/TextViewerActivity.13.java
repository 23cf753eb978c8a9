package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookPosition;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.ScreenSize;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.listen.ListenController;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.note.db.repository.NoteRepository;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.ReadingScheme;
import com.tormelin.bookread.setting.SchemeManager;
import com.tormelin.bookread.text.note.NotePopupWindow;
import com.tormelin.bookread.text.note.TranslateErrorReportDialog;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.TextReplacer;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.parsing.viewmodel.ReaderViewModelFactory;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class TextViewerActivity extends ViewerActivity {
    public static final int MSG_PAGE_REFRESH = 100012;

    public static final String CHAPTER_INDEX_KEY = "chapterIndex";

    public static final int INVALID_POSITION = -1;
    public static final int INVALID_INDEX = -2;
    public static final int MODE_NOTE = 6;

    private static final int DEFAULT_MODE = 1;

    public static final int MSG_RELOAD_CHAPTER = 112;
    private static final int DEFAULT_REQUEST_CODE = 5698;

    public static final int LISTEN_STATE_START = 5;
    public static final int LISTEN_STATE_PAUSE = 6;
    public static final int LISTEN_STATE_RESUME = 7;
    public static final int LISTEN_STATE_STOP = 8;
    public static final int REQUEST_CODE_SETTING = 5;
    public static final int MSG_SHOW_LOADING = 10;
    public static final int MSG_HIDE_LOADING = 11;
    public static final int MSG_LOAD_CHAPTER = 111;

    private TextDraw textDraw = null;

    private ReaderViewModelFactory bookLoader;

    private ListenController ttsPlayer = null;

    private View.OnClickListener defaultClickListener;

    private int schemeCount;
    private ReadingScheme[] leftSchemes;
    private ReadingScheme[] daySchemes;
    private Drawable[] leftSchemeIcons;
    private Drawable[] dayDrawables;
    private boolean isDayMode;
    private boolean mFontChanged;
    private View.OnClickListener itemClickListener;

    private View.OnLongClickListener itemLongClickListener;

    private int selectedSchemeIndex;

    private void onNotePositionChanged(BookPosition code) {
    }

    private void updateSchemeList(boolean isDay, int customCount) {
    }

    private void refreshLayoutState() {
    }

    private void updatePageCache() {
    }

    private void clearPageCache() {
    }

    private void setSchemeIndex(int index) {
    }

    private String resolveFilePath(String text, int code) {
        return null;
    }

    private void saveResourceFile(String bookid, String text) {
    }

    private NotePopupWindow showNotePopup(@ArrayRes int arrayResId, BookPosition book) {
        if (textDraw == null)
            return null;

        NotePopupWindow wnd = new NotePopupWindow(this);
        int[] stringIds = ResourceUtils.getResourceIds(arrayResId);

        List<Integer> notes = new ArrayList<Integer>();
        for (int stringId : stringIds) {
            // The translation error report entry is kept only when the use_google flag is set.
            // Every other entry from the array is always kept.
            if (stringId != R.string.readpage_error_button
                    || ResourceUtils.getBoolean2(R.bool.use_google))
                notes.add(stringId);
        }

        wnd.setNotes(notes, new NoteMenuHandler(book));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Line height of the selected text in pixels: text size plus 12, scaled by scaledDensity
        // and rounded by the +0.5 truncation. For example, size 18 at density 2.0 gives (30 * 2.0
        // + 0.5) truncated to 60.
        float lh = new Float(
                (ReadSettings.getInstance().getTextSize() + 12)
                        * scaledDensity + 0.5f).intValue();
        int topY = (int) textDraw.toScreenY(textDraw.getNoteStartY());
        int height = wnd.getHeight();
        // Start by placing the popup so that its bottom edge meets the top of the selection. The
        // dip offset added here is zero, so the popup touches the selection.
        topY -= height
                + AppUtils.dipToPixelsInt(0.0F);

        // Show above the selection; when there is no room there, place it below.
        int screenHeight = ReadSettings.getInstance().isFullScreen() ? 0 : StatusBarHelper.resolveStatusBarHeight(this);
        int bottomY;
        // The popup goes below the selection when its top would end up more than 10dp above the
        // status bar limit. In full screen that limit is 0, so only a negative top beyond -10dp
        // triggers the move.
        if (topY < screenHeight - AppUtils.dipToPixelsInt(10.0F)) {
            // The anchor below the selection is its last line plus line spacing, one line height,
            // and 15dp. The popup then starts a further 10dp lower, and the arrows are hidden
            // because they only point at text from above.
            bottomY = (int) (textDraw.toScreenY(textDraw.getNoteEndY())
                    + AppUtils.dipToPixelsInt(ReadSettings.getInstance()
                    .getLineSpacing())
                    + lh + AppUtils.dipToPixelsInt(15.0F));
            topY = AppUtils.dipToPixelsInt(10.0F) + bottomY;
            wnd.setArrowsVisible(false);
        } else {
            bottomY = 0;
        }

        // This block handles the popup overflowing the bottom of the text area, after line spacing
        // is allowed for. That happens when the selection runs to the bottom of the page or when
        // the popup was moved below it.
        if (topY + height - AppUtils.dipToPixelsInt(ReadSettings.getInstance().getLineSpacing()) > textDraw
                .getScreenHeight()) {
            ScreenSize screen = ScreenSize.currentScreen();
            // In landscape the popup is pinned to the bottom edge of the current screen.
            if (screen.landscape)
                topY = ScreenSize.currentScreen().height
                        - height;

            // The popup stays at topY only if it clears the area below the selection, where
            // bottomY is 0 when it was not moved down, and still fits on the screen. Otherwise it
            // is centred with the arrows shown.
            if (topY
                    - (bottomY - AppUtils.dipToPixelsInt(15.0F)) > 0
                    && (textDraw
                    .getScreenHeight() - topY) > height) {
                wnd.setArrowsVisible(false);
                wnd.showAtLocation(textDraw.getRootView(),
                        Gravity.TOP, 0, topY);
            } else {
                wnd.setArrowsVisible(true);
                wnd.showAtLocation(textDraw.getRootView(),
                        Gravity.CENTER, 0, 0);
            }
        } else {
            wnd.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, topY);
        }
        wnd.setFocusable(true);
        return wnd;
    }

    private class NoteMenuHandler implements
            NotePopupWindow.OnNoteClickListener {
        private BookPosition book;

        public NoteMenuHandler(BookPosition book) {
            super();
            this.book = book;
        }

        @Override
        public void onNoteSelected(@StringRes int stringId) {
            if (book == null)
                return;

            if (stringId == R.string.readpage_cancelmark_button) {
                // Notes are deleted by the start offset of the selection. The callback reloads
                // this chapter's notes and redraws the neighbouring pages so the removed highlight
                // disappears from pages already cached.
                NoteRepository.getInstance().deleteNote(book.getStartOffset(), new Callback<Integer>() {
                    @Override
                    public void onResult(Integer data) {
                        textDraw.loadNotes(currentBookId, currentChapterIndex);
                        textDraw.setNoteEditing(false);
                        textDraw.setPopWndShowing(false);
                        textDraw.refreshNeighborPages();
                        System.gc();
                    }
                });
                // The popup is dismissed right away, without waiting for the delete callback.
                dismissNoteDialog();
            } else if (stringId == R.string.book_note_old) {
                openParagraphMarkCurrent();
                dismissNoteDialog();
            } else if (stringId == R.string.label_para_comment) {
                ChapterPage chapter = textDraw.findChapterPage(book);
                StringBuilder text = textDraw.getSelectedText(book);
                if (text != null)
                    openParagraphMark(chapter, text.toString());
                dismissNoteDialog();
            } else if (stringId == R.string.readpage_error_button) {
                final StringBuilder text = textDraw.getSelectedText(book);
                ChapterPage chapter = textDraw.findChapterPage(book);
                // The error report needs the chapter data, so without it the request is skipped
                // and the popup simply closes. The error types come from action 8100 and the
                // dialog opens only on a success status. Any other status shows the server
                // description as a toast.
                if (chapter != null && chapter.getChapterData() != null) {
                    String url = new UrlBuilder()
                            .buildUrlWithAction(8100);

                    // The callback runs after this method has returned, so it needs a final copy
                    // of the chapter.
                    final ChapterPage chap = chapter;
                    DataPuller.getInstance().pullData(url,
                            new DataCallback<Response_8100>() {
                                @Override
                                public void onData(String tag,
                                                   BaseData<Response_8100> data) {
                                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                                        TranslateErrorReportDialog snd = new TranslateErrorReportDialog(
                                                TextViewerActivity.this, chap,
                                                data.get().errorTypes, text);
                                        snd.showDialog();
                                    } else {
                                        ToastUtils.showShortText(data.Description);
                                    }
                                }
                            }, new TypedDataParser(Response_8100.class));
                }

                dismissNoteDialog();
            } else if (stringId == R.string.note_color) {
                if (book != null)
                    book.getType();
                dismissNoteDialog();
            } else if (stringId == R.string.common_button_search) {
            }
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.tormelin.notifications.intent.action.ButtonClick")) {
                // 监听哪个按钮被点击，对播放器进行处理
                int buttonId = intent.getIntExtra("ButtonId", 0);
                // Button 2 toggles playback. When the state is 1 (playing) it pauses; otherwise it
                // resumes, but only when the player is not busy. The notification is refreshed
                // either way. Button 3 leaves listen mode and drops the player.
                switch (buttonId) {
                    case 2:
                        if (ttsPlayer != null) {
                            int state = getListenState();
                            if (state == 1) {
                                ttsPlayer.pausePlayback();
                                toggleListenMode(true);
                            } else {
                                if (!ttsPlayer.isBusy()) {
                                    ttsPlayer.resumePlayback();
                                    ttsPlayer.hidePanel(false);
                                }
                            }
                        }

                        showPlaybackNotification();
                        break;
                    case 3:
                        if (ttsPlayer != null) {
                            ttsPlayer.quitListenMode();
                            ttsPlayer = null;
                        }

                        cancelPlaybackNotification();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (matchesFormat(file.getName(), R.array.fileEndingText)) {
                return true;
            }

            return false;
        }
    }

    public String getChapterTitle(String text) {
        return null;
    }

    protected String getCacheKey(String bookid, String viewType) {
        return null;
    }

    class SchemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With exactly one scheme, one extra row is added so the custom colour entry still has
            // a slot.
            if (TextViewerActivity.this.schemeCount == 1)
                return TextViewerActivity.this.schemeCount + 1;
            else
                return TextViewerActivity.this.schemeCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        private class SchemeViewHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView dateView;
            public ImageView deleteView;
            public ImageView checkView;

            public SchemeViewHolder(ImageView img, TextView title,
                                    TextView time, ImageView del, ImageView check) {
                coverView = img;
                titleView = title;
                dateView = time;
                deleteView = del;
                checkView = check;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View
                        .inflate(TextViewerActivity.this, R.layout.text_scheme_item, null);
            }

            // Recycled item views carry their holder in the tag. The click listeners are attached
            // only once, when the holder is created.
            SchemeViewHolder holder = (SchemeViewHolder) view.getTag();

            if (holder == null) {
                holder = new SchemeViewHolder(
                        (ImageView) view.findViewById(R.id.magazinemanagerimage),
                        (TextView) view.findViewById(R.id.magazine_name),
                        (TextView) view.findViewById(R.id.subscribe_time),
                        (ImageView) view.findViewById(R.id.scheme_selected),
                        (ImageView) view
                                .findViewById(R.id.img_scheme_background));
                holder.coverView.setOnClickListener(itemClickListener);
                holder.coverView.setOnLongClickListener(itemLongClickListener);
                holder.dateView.setVisibility(View.GONE);
                holder.titleView
                        .setTextColor(getResources().getColor(R.color.common_gray));
                view.setTag(holder);
            }

            ReadingScheme scheme = null;
            Drawable drawable = null;
            boolean custom = false;
            String theme = isDayMode ? ReadSettings.getInstance().getDaySchemeName()
                    : ReadSettings.getInstance().getNightSchemeName();
            String title = null;
            int fontcolor = 0x000000;

            // The custom entry uses the saved theme scheme when one exists. Otherwise it falls
            // back to a hint drawable built from the first two stored custom colours for the
            // current day or night mode.
            if (isLastScheme(position)) {
                custom = true;
                title = getResources().getString(R.string.custom_color);
                scheme = SchemeManager.loadSchemeByName(UiUtils
                        .currentThemeLabel());
                if (scheme != null) {
                    drawable = BitmapUtils.createThemeDrawable(scheme);
                } else {
                    if (!ReadSettings.getInstance().isNightMode()) {
                        int[] rgb = ReadSettings.getDayCustomColors();
                        drawable = BitmapUtils.createEditHintDrawable(rgb[0],
                                rgb[1], null);
                    } else {
                        int[] rgb = ReadSettings.getNightCustomColors();
                        drawable = BitmapUtils.createEditHintDrawable(rgb[0],
                                rgb[1], null);
                    }
                }

                holder.titleView.setVisibility(View.GONE);
            } else {
                // In day mode the leftSchemes and leftSchemeIcons arrays are read; otherwise the
                // daySchemes and dayDrawables arrays are read.
                ReadingScheme[] schemes = isDayMode ? leftSchemes
                        : daySchemes;

                // A position beyond the scheme array leaves scheme null, so the row keeps whatever
                // content the recycled view had.
                if (schemes != null && schemes.length > 0
                        && position < schemes.length) {
                    scheme = schemes[position];
                    if (scheme == null)
                        return view;

                    title = scheme.getName();
                    Drawable[] schemeIcons = isDayMode ? leftSchemeIcons
                            : dayDrawables;
                    try {
                        // Type 1 schemes show an image, falling back to the default cover when
                        // none is found. All other types show their background colour.
                        if (scheme.getType() == 1) {
                            if (schemeIcons != null && schemeIcons.length > 0
                                    && position < schemeIcons.length)
                                drawable = schemeIcons[position];
                            if (drawable == null
                                    && !BitmapUtils.isDrawableUsable(drawable)) {
                                drawable = getResources().getDrawable(
                                        R.drawable.default_cover);
                            }
                        } else {
                            drawable = new ColorDrawable(scheme.getBackgroundColor());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    fontcolor = scheme.getTextColor();
                }
            }

            if (scheme != null || custom) {
                holder.coverView.setTag(position);
                holder.coverView.setBackgroundDrawable(drawable);
                holder.titleView.setText(title);
                holder.titleView.setTextColor(fontcolor);
                // The custom entry has no scheme, so its creation date shows the current time.
                long timestamp = scheme == null ? System.currentTimeMillis()
                        : scheme.getCreateTime();
                String date = UiUtils.formatTime(timestamp, "yyyy-MM-dd");
                holder.dateView.setText(getResources().getString(
                        R.string.label_create_time)
                        + date);
                holder.deleteView.setTag(position);

                // A row is marked selected when its title matches the active theme name directly
                // or after replaceBackward. For the custom row, a theme name ending in "_" plus
                // the title also counts. The matching position is recorded in selectedSchemeIndex.
                if (theme != null && title != null) {
                    if (theme.equals(title)
                            || TextReplacer.getInstance()
                            .replaceBackward(theme)
                            .equals(TextReplacer.getInstance()
                                    .replaceBackward(title))
                            || (custom && (theme.endsWith("_" + title) || TextReplacer
                            .getInstance()
                            .replaceBackward(theme)
                            .endsWith(
                                    TextReplacer.getInstance()
                                            .replaceBackward(
                                                    "_" + title))))) {
                        holder.checkView.setSelected(true);
                        selectedSchemeIndex = position;
                    } else {
                        holder.checkView.setSelected(false);
                    }
                }
            }

            return view;
        }

    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopAutoScroll();
            }
        }

    }

    public boolean isVoiceEnabled() {
        return true;
    }

    void onFileSelected(String path) {
    }

    public void checkVoicePlayerButton() {
        String extraParams = String.format("ndaction:tovoiceplayer(id=%s&type=%d)",
                pendingPath, 1);
        View btn = findViewById(R.id.btn_real_voice);
        if (btn != null && btn.getTag() != null) {
            String originParams = (String) btn.getTag();
        }
    }

    /**
     * Sets the flag, marks the font as changed, and re-runs onResume so the new settings are
     * applied.
     */
    public void applySettingFlag(int settings) {
        ReadSettings.getInstance().setFlag(settings, true);
        mFontChanged = true;
        onResume();
    }

    public void applySettingValue(int value) {
        ReadSettings.getInstance().setValue(value);
        onResume();
    }

    public void onPageChanged() {
    }

    private class FlagHolder {
        public boolean flag;

        private FlagHolder(boolean flag) {
            super();
            this.flag = flag;
        }
    }

    /**
     * Any failure while reading the offset is ignored, so the reader still refreshes through
     * onResume.
     */
    public void saveReadingOffset() {
        try {
            if (textDraw != null)
                actualOffset = (int) textDraw.getActualOffset();
        } catch (Throwable err) {

        }

        onResume();
    }

    public void jumpToPosition(int position) {
        applyReadMode(position);
    }

    /**
     * Returns null when no text panel exists yet.
     */
    public int[] getAvailableSize() {
        if (textDraw != null)
            return textDraw.getAvailableWH();

        return null;
    }

    public ChapterBuyViewModel getReadViewModel() {
        return getViewModel(ChapterBuyViewModel.class, bookLoader);
    }

    public String getBookPath(String cfile) {
        return null;
    }

    public void setBookPath(String fpath) {
    }
}
