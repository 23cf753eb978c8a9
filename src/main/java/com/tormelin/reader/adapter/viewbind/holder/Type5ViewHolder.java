/*
 * Shows a book's cover, its name and its read-count text in a card row. The constructor must bind
 * the ImageView and the two TextViews through ButterKnife before bind is called.
 */
package com.tormelin.reader.adapter.viewbind.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.reader.adapter.HomeCardAdapter;
import com.jr.changduxiaoshuo.R;

public class Type5ViewHolder {
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.book_name)
    TextView bookName;
    @BindView(R.id.read_num)
    TextView readNum;

    ImageLoader imageLoader;

    private View itemView;

    public Type5ViewHolder(View itemView, ImageLoader imageLoader) {
        this.itemView = itemView;
        this.imageLoader = imageLoader;
        ButterKnife.bind(this, this.itemView);
    }

    public void bind(BookData data) {
        // Uses the same tag key as Type4ViewHolder, so the adapter can read the BookData back from
        // either kind of row.
        itemView.setTag(HomeCardAdapter.holderDataKey, data);
        imageLoader.pullForImageView(data.Cover, R.drawable.default_book_cover, cover);
        bookName.setText(data.Name);
        // readNumText is shown exactly as given; no formatting happens here.
        readNum.setText(data.readNumText);
    }
}
