/*
 * Fills list rows with BookData covers, names and read counts. Row views are recycled through
 * convertView, with their ViewHolder kept under the holder_key tag. Every row gets the same click
 * listener from the constructor. bind stores each row's BookData under
 * HomeCardAdapter.holderDataKey so that listener can tell which book was clicked.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class BookIndexType6Adapter extends DataAdapter<BookData> {
    private View.OnClickListener clickListener;

    public BookIndexType6Adapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The listener and holder are attached only when a new row is inflated; recycled rows
            // keep both.
            convertView = LayoutInflater.from(context).inflate(R.layout.store_index_type_6_book_layout, null);
            convertView.setOnClickListener(clickListener);
            holder = new ViewHolder(convertView);
            // Using a keyed tag, with a different key from the data tag set in bind, keeps the
            // holder and the book from overwriting each other.
            convertView.setTag(com.fenberen.pay.base.R.id.holder_key, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(com.fenberen.pay.base.R.id.holder_key);
        }
        holder.bind(getItem(position));
        return convertView;
    }


    public static class ViewHolder{
        @BindView(R.id.cover)
        RoundedImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.read_num)
        TextView readNum;
        View itemView;

        public ViewHolder(View itemView){
            ButterKnife.bind(this,itemView);
            this.itemView = itemView;
        }
        public void bind(BookData data){
            // The data tag is replaced on every bind so that a recycled row reports the book it
            // currently shows.
            itemView.setTag(HomeCardAdapter.holderDataKey,data);
            ImageLoaderHolder.getImageLoader().pullForImageView(data.Cover, R.drawable.default_book_cover,cover);
            bookName.setText(data.Name);
            readNum.setText(data.readNumText);
        }
    }
}
