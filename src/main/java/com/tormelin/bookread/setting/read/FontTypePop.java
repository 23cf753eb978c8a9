/*
 * Shows a bottom popup listing fonts and stores the chosen font in ReadSettings. setFontList
 * builds the rows: a default entry, then installed local fonts, then the caller's fonts, each with
 * download and selection flags, and hands them to the adapter. Tapping a row whose font is
 * installed, or whose name matches the default-scheme label, saves that name, notifies the
 * listener, moves the selection mark to that row and posts a statistics task on the list view. The
 * casts of getViewHolder to FontViewHolder rely on createViewHolder returning that type.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.commonlib.common.AbsPopupWindow.ViewHolder;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.CommonUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.content.adapter.FontTypeAdapter;
import com.tormelin.content.response.GetFontInfoResponse;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class FontTypePop extends BottomPopup
{

    private FontTypeAdapter adapter;
    private FontSelectListener listener;
    /**
     * Holds the last task posted by scheduleStatTask, so a newer task of the same type can remove
     * it before it runs.
     */
    private SettingActionTask pendingTask;

    public void setListener(FontSelectListener listener)
    {
        this.listener = listener;
        // Forwards the listener to the adapter whenever one exists, so both hold the same
        // listener.
        if (adapter != null)
        {
            adapter.setListener(listener);
        }
    }

    public FontTypePop(Context context)
    {
        super(context);
        // The holder's list is used right after super returns, so the base class must already have
        // created and bound the FontViewHolder by then.
        adapter = new FontTypeAdapter(context);
        ((FontViewHolder) getViewHolder()).fontTypeList.setAdapter(adapter);
        ((FontViewHolder) getViewHolder()).fontTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Each row carries its FontInfo as a view tag. A row without one is only tracked.
                Object object = view.getTag(R.id.adapter_date_tag);
                if (object instanceof GetFontInfoResponse.FontInfo)
                {
                    GetFontInfoResponse.FontInfo fontInfo = (GetFontInfoResponse.FontInfo) object;
                    String fontName = fontInfo.fontName;
                    boolean isInstalled = FontManager.isFontInstalled(fontName);

                    //本地字体
                    if (isInstalled || fontName.equalsIgnoreCase(context.getString(R.string.otherSetting_label_defaultScheme)))
                    {
                        // Only installed fonts and the default-scheme entry switch here; other
                        // rows do nothing but tracking. A delay of 0 still queues the task instead
                        // of running it inline.
                        scheduleStatTask(fontName, "3", 0);

                        ReadSettings.getInstance().setFontName(fontName);

                        if (listener != null)
                        {
                            listener.onFontSelected();
                        }

                        // Rows are matched by identity, so only the tapped object stays marked and
                        // every other row is cleared.
                        for (GetFontInfoResponse.FontInfo fi : adapter.getItems())
                        {
                            if (fi == fontInfo)
                            {
                                fi.isSel = true;
                            } else
                            {
                                fi.isSel = false;
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
    }

    public void scheduleStatTask(String key, String type, long delay)
    {
        // A pending task of the same type, compared ignoring case, is removed first, so quick
        // repeated taps report only the last key.
        if (pendingTask != null && pendingTask.type.equalsIgnoreCase(type)
        )
        {
            ((FontViewHolder) getViewHolder()).fontTypeList.removeCallbacks(pendingTask);
        }
        // The reference is replaced even when the previous task had a different type.
        pendingTask = new SettingActionTask(key, "70030000", type);
        if (((FontViewHolder) getViewHolder()).fontTypeList != null)
        {
            ((FontViewHolder) getViewHolder()).fontTypeList.postDelayed(pendingTask, delay);
        }
    }

    /**
     * Changes the caller's list in place. The default entry goes in at index 0 and each installed
     * local font at index 1, so local fonts come before the passed fonts, in reverse listFonts
     * order. Example: listFonts gives A.ttf and B.ttf, both installed, and the list holds X; the
     * result is default, B.ttf, A.ttf, X.
     */
    public void setFontList(ArrayList<GetFontInfoResponse.FontInfo> list)
    {

        //默认一条
        GetFontInfoResponse.FontInfo defaultFontInfo = new GetFontInfoResponse.FontInfo();
        defaultFontInfo.showName = context.getString(R.string.default_font_name_1);
        defaultFontInfo.fontName = FontManager.defaultFontName;
        list.add(0, defaultFontInfo);

        //本地字体和内置字体
        String fontName = ReadSettings.getInstance().getFontName();
        for (String local : CommonUtils.listFonts())
        {
            boolean isInstalled = FontManager.isFontInstalled(local);
            if (!isInstalled)
            {
                continue;
            }
            // The display name is the text before the first dot, so "Serif.ttf" gives "Serif". It
            // also names the preview drawable, serif_day or serif_night, and getIdentifier yields
            // 0 when no such drawable exists.
            String show = local.split("\\.")[0];

            GetFontInfoResponse.FontInfo fontInfo = new GetFontInfoResponse.FontInfo();
            fontInfo.fontName = local;
            fontInfo.showName = show;
            String imgName = show.toLowerCase() + (ReadSettings.getInstance().isDayMode() ? "_day" : "_night");
            fontInfo.localRes = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
            list.add(1, fontInfo);
        }

        for (int i = 0; i < list.size(); i++)
        {
            GetFontInfoResponse.FontInfo fontInfo = list.get(i);
            boolean download = FontManager.isFontInstalled(fontInfo.fontName);
            fontInfo.download = download;
            //默认字体
            if (fontInfo.fontName.equalsIgnoreCase(FontManager.defaultFontName))
            {
                // The default entry counts as downloaded whatever the install check said.
                fontInfo.download = true;
            }

            // 1. 默认选中（有选中状态）
            // 2. 本地选中（已安装）
            if (fontInfo.fontName.equalsIgnoreCase(fontName) && fontInfo.fontName.equalsIgnoreCase(FontManager.defaultFontName))
            {
                // Names match ignoring case. The default entry is selected on a name match alone,
                // any other entry only if it is also installed, so a stored name for a missing
                // font selects nothing here.
                fontInfo.isSel = true;
            } else if (fontInfo.fontName.equalsIgnoreCase(fontName) && download)
            {
                fontInfo.isSel = true;
            }
        }

        boolean hasSelection = false;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).isSel)
            {
                hasSelection = true;
                break;
            }
        }
        if (!hasSelection)
        {
            // If nothing matched, for example because the stored font is no longer installed, the
            // default entry is marked so at least one row is selected.
            defaultFontInfo.isSel = true;
        }
        adapter.setItems(list);
    }

    @Override
    protected ViewHolder createViewHolder()
    {
        return createFontViewHolder();
    }

    @Override
    protected View createView(Context context)
    {
        return LayoutInflater.from(context).inflate(R.layout.font_type_choice_layout, null);
    }


    /**
     * The tap handler in this class calls onFontSelected after the new name is saved.
     */
    public interface FontSelectListener
    {
        void onFontInfoSelected(GetFontInfoResponse.FontInfo fontInfo);

        void onFontSelected();
    }

    protected FontViewHolder createFontViewHolder()
    {
        return new FontViewHolder();
    }

    public static class FontViewHolder extends BaseSettingViewHolder
    {
        @BindView(R.id.font_type_list)
        ListView fontTypeList;
        @BindView(R.id.title_font_style)
        TextView title_font_style;

        @Override
        public void bind(View contentView)
        {
            super.bind(contentView);
            boolean isDay = ReadSettings.getInstance().isDayMode();
            // Title colour is chosen from the day/night mode at bind time: the theme text colour
            // by day, white at 87% alpha by night.
            int textColor = isDay ? ResourceUtils.getColor(R.color.uniform_text_1) : ColorUtils.withAlpha(Color.WHITE, 0.87F);
            title_font_style.setTextColor(textColor);
        }
    }
}
