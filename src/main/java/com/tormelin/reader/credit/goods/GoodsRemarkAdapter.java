/*
 * Adapts LogItem rows to a ListView, inflating remark_item_layout only for new row views and
 * keeping a RemarkViewHolder in each view's tag. Every getView call rebinds the holder to the item
 * at that position: image, title, remark text with highlighted parts parsed as HTML, and an
 * optional right-side button whose tag carries the item for the click listener the activity sets.
 */
package com.tormelin.reader.credit.goods;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.credit.Response_3506;
import com.tormelin.commonlib.common.DateFormatter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.reader.adapter.DataAdapter;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class GoodsRemarkAdapter extends DataAdapter<Response_3506.LogItem> {
    private View.OnClickListener itemClickListener;

    public GoodsRemarkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemarkViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.remark_item_layout, null);
            holder = new RemarkViewHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached only when a row view is first created, so it has to be set
            // before the list starts asking for views; rows created earlier keep no listener.
            if (itemClickListener != null)
                holder.rightText.setOnClickListener(itemClickListener);
        } else {
            holder = (RemarkViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class RemarkViewHolder {
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        private RoundedImageView image;
        private TextView title;
        private TextView subTitle;
        private TextView rightText;

        public RemarkViewHolder(View v) {
            image = v.findViewById(com.fenberen.pay.base.R.id.image);
            title = v.findViewById(butterknife.R.id.title);
            subTitle = v.findViewById(R.id.sub_title);
            rightText = v.findViewById(R.id.right_text);
        }

        public void bind(Response_3506.LogItem item) {
            imageLoader.pullForImageView(item.imgUrl, image);
            title.setText(item.name);
            String remark = item.remark;
            String formate = ResourceUtils.getString(com.fenberen.pay.base.R.string.hight_light_formate);
            // Each highlight's text, where found, is replaced everywhere in the remark by that
            // text run through formatToSlashDate, trimmed and placed into the hight_light_formate
            // pattern; later highlights search the already rewritten string.
            for (Response_3506.HighLight highLight : item.remarkHighLight) {
                if (remark.contains(highLight.lIGHTS)) {
                    remark = remark.replace(highLight.lIGHTS, String.format(formate,DateFormatter.formatToSlashDate(highLight.lIGHTS).trim()));
                }
            }
            // Parsed as HTML, so any markup in the rewritten remark shows as styling rather than
            // as raw tags.
            subTitle.setText(Html.fromHtml(remark));
            rightText.setText(item.btnText);
            rightText.setTag(item);
            // A row with no button text hides the button, so it offers no clickable action.
            rightText.setVisibility(TextUtils.isEmpty(item.btnText) ? View.GONE : View.VISIBLE);
        }
    }
}
