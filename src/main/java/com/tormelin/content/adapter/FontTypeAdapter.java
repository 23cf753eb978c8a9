/*
 * Lists fonts, each row showing a preview image for the current day or night mode, a tinted local
 * drawable, or the font's name, plus a selected mark or a download button. Day mode is read from
 * ReadSettings in every getView and bind, so rows follow the global setting rather than adapter
 * state. bind attaches each row's FontInfo to its download button as a tag. Tapping the button
 * passes that FontInfo to the listener from setListener, and the click is also reported to
 * SensorsData tracking.
 */
package com.tormelin.content.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.FontTypePop;
import com.tormelin.bookread.text.BaseItemAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.UrlDensityUtils;
import com.tormelin.content.response.GetFontInfoResponse;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class FontTypeAdapter extends BaseItemAdapter<GetFontInfoResponse.FontInfo> {

    public FontTypeAdapter(Context context) {
        super(context);
    }

    public void setListener(FontTypePop.FontSelectListener listener) {
        this.listener = listener;
    }

    private FontTypePop.FontSelectListener listener;

    /**
     * One instance serves every row and reads the FontInfo that bind stored under
     * adapter_date_tag. With no listener set nothing is forwarded, but the click is still tracked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.download && listener != null) {
                listener.onFontInfoSelected((GetFontInfoResponse.FontInfo) v.getTag(R.id.adapter_date_tag));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.font_item_layout, null);
            viewHolder = new FontViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FontViewHolder) convertView.getTag();
        }

        // True in day mode; picks the title color used when the name is shown instead of an image.
        boolean ise = ReadSettings.getInstance().isDayMode();

        viewHolder.title.setTextColor(ResourceUtils.getColor(ise ? R.color.uniform_text_1 : R.color.night_text_color));

        viewHolder.download.setOnClickListener(clickListener);

        viewHolder.bind(getItem(position));

        return convertView;
    }

    static class FontViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.download)
        TextView download;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.sel)
        ImageView sel;
        View itemView;

        /**
         * The download button's background is built once per holder from transparent and
         * main_color with sizes of 1dp and 22dp. Horizontal padding is 7dp when
         * is_ereader_spain_product is set and 10dp otherwise, with 4dp top and bottom.
         */
        public FontViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);

            this.itemView = convertView;
            Resources resources = itemView.getContext().getResources();
            GradientDrawable stroked = DrawableUtils.strokedDrawable(itemView.getContext(), resources.getColor(R.color.transparent), resources.getColor(R.color.main_color), AppUtils.dipToPixelsInt(1), AppUtils.dipToPixelsInt(22));
            ViewCompat.setBackground(download, stroked);
            download.setPadding(
                    DisplayUtils.dpToPx(ResourceUtils.getBoolean(R.bool.is_ereader_spain_product) ? 7 : 10), DisplayUtils.dpToPx(4),
                    DisplayUtils.dpToPx(ResourceUtils.getBoolean(R.bool.is_ereader_spain_product) ? 7 : 10), DisplayUtils.dpToPx(4));
        }

        /**
         * Picks the preview in order: the day URL in day mode, the night URL in night mode, a
         * local resource id above zero, else the text name. Night images are color-filtered with
         * the night text color once loaded, and local drawables are tinted with the mode's color.
         * In night mode with only a day URL and no local resource, the name is shown.
         */
        public void bind(GetFontInfoResponse.FontInfo fontInfo) {
            boolean ise = ReadSettings.getInstance().isDayMode();

            final int color = ResourceUtils.getColor(ise ? R.color.uniform_text_1 : R.color.night_text_color);

            if (!TextUtils.isEmpty(fontInfo.fontImgUrl) && ise) {
                title.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                String fontImgUrl = fontInfo.fontImgUrl;
                fontImgUrl = UrlDensityUtils.appendDensity(fontImgUrl);
                ImageLoaderHolder.getImageLoader().pullForImageView(fontImgUrl, img);
            } else if (!TextUtils.isEmpty(fontInfo.fontImgUrlNight) && !ise) {
                title.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                String fontImgUrlNight = fontInfo.fontImgUrlNight;
                fontImgUrlNight = UrlDensityUtils.appendDensity(fontImgUrlNight);
                ImageLoaderHolder.getImageLoader().pullForImageView(fontImgUrlNight, img, new ImageLoader.DrawableTransform() {
                    @Override
                    public Drawable transform(Drawable source) {
                        return DrawableUtils.applyColorFilter(itemView.getContext(), color, source);
                    }
                });
            } else if (fontInfo.localRes > 0) {
                title.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(DrawableUtils.tintedResourceDrawable(itemView.getContext(), color, fontInfo.localRes));
            } else {
                img.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                // showName is preferred; fontName is used when showName is empty.
                title.setText(TextUtils.isEmpty(fontInfo.showName) ? fontInfo.fontName : fontInfo.showName);
            }

            // A selected font shows the check mark and never the button; an unselected one shows
            // the button only while not yet downloaded.
            if (fontInfo.isSel) {
                sel.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
            } else {
                sel.setVisibility(View.GONE);
                if (fontInfo.download) {
                    download.setVisibility(View.GONE);
                } else {
                    download.setVisibility(View.VISIBLE);
                }
            }

            // Read back by clickListener; the same FontInfo is also stored on the row view under
            // the same key.
            download.setTag(R.id.adapter_date_tag, fontInfo);
            itemView.setTag(R.id.adapter_date_tag, fontInfo);
        }
    }
}
