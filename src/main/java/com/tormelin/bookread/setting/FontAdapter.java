/*
 * Backs a grid of font choices, turning each FontItem's sortOrder, selected flag, source and
 * fontKey into the badges, preview image, sample text and background a row shows. Rows come from
 * one layout. Their child views are cached in a FontItemHolder kept as the row's tag, so recycled
 * rows skip the lookups. The font name held by the ReadSettings singleton marks the in-use row. A
 * tap goes to onItemClicked, which writes that name at once when FontManager reports the font
 * installed, and otherwise after a FileFetchTask download completes; both paths call
 * notifyDataSetChanged so getView redraws the badges.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.common.FileFetchTask;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter
{
    private LayoutInflater   inflater;
    /**
     * The list the grid shows; getView and the click handler both index straight into it by
     * position, so a row's position must still be valid when it is tapped.
     */
    private ArrayList<FontItem>      items;
    /**
     * Captured once in the constructor; its font name is read on every bind to place the in-use
     * badge and written when a font is chosen.
     */
    private ReadSettings     config;
    Context           context;

    public FontAdapter(Context context, ArrayList<FontItem> items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.config = ReadSettings.getInstance();
        checkDefaultFont();
    }

    /**
     * Swaps the list without notifying the grid; FontSettingPanel.updateItems calls
     * notifyDataSetChanged right after.
     */
    public void setItems(ArrayList<FontItem> items)
    {
        this.items = items;
    }

    public ArrayList<FontItem> getItems()
    {
        return this.items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Only the upper bound is checked: a position at or past the end yields null rather than
        // an exception.
        if (position >= items.size())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order, not the font.
        return position;
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag so a recycled row is
     * rebound without fresh lookups.
     */
    public class FontItemHolder
    {
        RelativeLayout payBackground;

        ImageView      payBadge;

        ImageView      previewImage;

        ImageView      downloadIcon;

        TextView       nameText;

        TextView       sampleText;

        ProgressBar    downloadProgress;

        ImageView      needLoadIcon;

        ImageView      needPayIcon;

        ImageView      priceZeroIcon;

        void bindViews(View view)
        {
            payBackground = (RelativeLayout) view.findViewById(R.id.font_pay_bg);
            payBadge = (ImageView) view.findViewById(R.id.has_pay_font);
            previewImage = view.findViewById(R.id.img_bg_font);
            nameText = view.findViewById(R.id.font_name);
            downloadIcon = view.findViewById(R.id.download_img);
            sampleText = view.findViewById(R.id.font_text);
            downloadProgress = view.findViewById(R.id.download_bar);
            needLoadIcon = view.findViewById(R.id.font_need_load);
            needPayIcon = (ImageView) view.findViewById(R.id.font_need_pay);
            priceZeroIcon = (ImageView) view.findViewById(R.id.font_price_zero);
        }
    }

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {

        // Read before any view work, so an out-of-range position throws from ArrayList.get.
        final FontItem item = items.get(position);
        if (convertView == null)
        {
            // With a null parent, the layout's root layout parameters are not applied against the
            // grid.
            convertView = inflater.inflate(R.layout.font_pay_face_item, null);
        }

        FontItemHolder holder;

        // A freshly inflated row has no holder tag yet, so its views are looked up once here and
        // the holder is attached near the end of getView.
        if (convertView.getTag() instanceof FontItemHolder)
        {
            holder = (FontItemHolder) convertView.getTag();
        }
        else
        {
            holder = new FontItemHolder();
            holder.bindViews(convertView);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // 旧系统上先清空复用的预览图
            holder.previewImage.setImageBitmap(null);
        }
        // sortOrder -3 is a fixed entry showing a bundled preview drawable and its name only; its
        // in-use badge shows when the configured font name equals the string_defaule resource
        // text.
        if (item.sortOrder == -3)
        {
            if (config.getFontName().equals(context.getResources().getString(R.string.string_defaule)))
            {
                holder.payBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.payBadge.setVisibility(View.GONE);
            }

            holder.previewImage.setVisibility(View.VISIBLE);
            // The drawable is decoded anew on each bind of this row.
            holder.previewImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.font_pay_default));
            holder.nameText.setText(item.fontKey);
            holder.needPayIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.payBackground.setBackgroundResource(R.drawable.font_bg);
            holder.sampleText.setVisibility(View.GONE);
            holder.priceZeroIcon.setVisibility(View.GONE);
            holder.needLoadIcon.setVisibility(View.GONE);
        }
        else if (item.sortOrder == -2)
        {
            // sortOrder -2 draws the add_font tile with just its name; every badge, preview,
            // sample and progress view is hidden.
            holder.payBackground.setBackgroundResource(R.drawable.add_font);
            holder.nameText.setText(item.fontKey);
            holder.payBadge.setVisibility(View.GONE);
            holder.needLoadIcon.setVisibility(View.GONE);
            holder.previewImage.setVisibility(View.GONE);
            holder.priceZeroIcon.setVisibility(View.GONE);
            holder.sampleText.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.needPayIcon.setVisibility(View.GONE);
        }
        else
        {
            holder.sampleText.setVisibility(View.GONE);
            holder.payBackground.setBackgroundResource(R.drawable.font_bg);
            // mergeWithLocal in FontSettingPanel gives -1 to fonts found in FontManager's list, so
            // those rows never show download progress.
            if (item.sortOrder == -1)
            {
                holder.downloadProgress.setVisibility(View.GONE);
            }
            // For selected items the load icon shows only when the font is not in use per
            // FontManager, is not a -1 entry, and no download progress is visible; unselected
            // items show the pay icon instead.
            if (item.selected)
            {
                holder.needPayIcon.setVisibility(View.GONE);
                if (FontManager.isFontNameUsed(item.fontKey))
                {
                    holder.needLoadIcon.setVisibility(View.GONE);

                }
                else if (item.sortOrder == -1)
                {
                    holder.needLoadIcon.setVisibility(View.GONE);
                }
                else if(holder.downloadProgress.getVisibility() == View.VISIBLE)
                {
                	holder.needLoadIcon.setVisibility(View.GONE);
                }
                else
                {
                    holder.needLoadIcon.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.needPayIcon.setVisibility(View.VISIBLE);
            }
            // sortOrder 0 adds the price-zero icon; any other value hides it.
            if (item.sortOrder == 0)
            {
                holder.priceZeroIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.priceZeroIcon.setVisibility(View.GONE);

            }
            // This is an exact string match, so only the row whose fontKey equals the configured
            // name shows the in-use badge.
            if (config.getFontName().equals(item.fontKey))
            {
                holder.payBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.payBadge.setVisibility(View.GONE);
            }

            // A "local" source, which mergeWithLocal sets for fonts found only in the local list,
            // shows sample text in the font's own typeface; any other source is passed to
            // loadPreview as the preview location.
            if (item.source.equals("local"))
            {
                holder.previewImage.setVisibility(View.GONE);
                holder.sampleText.setVisibility(View.VISIBLE);
                holder.sampleText.setTypeface(FontManager.loadTypeface(item.fontKey));
            }
            else
            {
                holder.sampleText.setVisibility(View.GONE);
                holder.previewImage.setVisibility(View.VISIBLE);
                loadPreview(holder.previewImage, item.source);
            }
            holder.nameText.setText(item.fontKey);
        }

        // A new listener is attached on every bind and captures this row's item and position; the
        // analytics helper records the click after it is handled.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                onItemClicked(item.selected, position, item.sortOrder);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        convertView.setId(position);

        // Stored last so the next reuse of this view finds its holder.
        convertView.setTag(holder);
        return convertView;
    }

    public void clearCache()
    {
    }

    /**
     * A font on the device is chosen at once; one owned (free or bought) but not downloaded is
     * fetched first and chosen when it is there; one still to pay is not chosen.
     */
    private void onItemClicked(boolean selected, int position, int sortOrder)
    {
        final FontItem item = items.get(position);
        // Items with selected false stop here with no download; in getView these are the rows
        // showing the pay icon.
        if (!selected)
        {
            return;
        }
        // An installed font needs no fetch, so the name is saved and the grid is redrawn at once.
        if (FontManager.isFontInstalled(item.fontKey))
        {
            config.setFontName(item.fontKey);
            notifyDataSetChanged();
            return;
        }
        // Downloads item.fontPath to the file path FontManager gives for this key; the position is
        // passed along and handed back to the callback.
        FileFetchTask fetchTask = new FileFetchTask(item.fontPath, FontManager.getFontFilePath(item.fontKey), "", position, false, true);
        fetchTask.setCallback(new FileFetchTask.ResultCallback()
        {
            @Override
            public void onComplete(String localFile, String tag, int position)
            {
                // Only completion is handled, so the chosen name changes only once onComplete
                // runs, and the grid is then redrawn to move the in-use badge.
                config.setFontName(item.fontKey);
                notifyDataSetChanged();
            }
        });
        fetchTask.executeOnExecutor(NetExecutors.getExecutor(), new Void[0]);
    }

    private void handleTap(int tapType, final int position)
    {
        
    }

    public void loadPreview(final ImageView view,final String previewUrl)
    {

	}

    private ArrayList<FontItem> defaultFontList()
    {
        return FontManager.getFontSettings();
    }

    private void checkDefaultFont()
    {
        if (!FontManager.isFontNameUsed(config.getFontName()))
        {
            Activity activity = (Activity) context;
        }
    }
}
