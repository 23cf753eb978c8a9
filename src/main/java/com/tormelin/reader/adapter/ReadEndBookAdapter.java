/*
 * Binds recommended books into cells that show the book name, an extra message and a cover. When a
 * cover width has been set, the cover and both text lines are sized to match it.
 */
package com.tormelin.reader.adapter;

import android.view.ViewGroup;

import com.tormelin.beandata.readend.Response_40026_BookInfo;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.jr.changduxiaoshuo.R;

public class ReadEndBookAdapter extends LayoutRecyclerAdapter<Response_40026_BookInfo> {

    private int coverWidth;

    public ReadEndBookAdapter() {
        super(null, R.layout.read_end_item_layout);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, Response_40026_BookInfo response_40026_bookInfo, int position) {
        holder.setText(R.id.book_name, response_40026_bookInfo.bookName);
        holder.setText(R.id.readed, response_40026_bookInfo.extMsg);
        holder.loadImageWithPlaceholder(R.id.img, R.drawable.default_book_cover, response_40026_bookInfo.imgUrl);
        if (coverWidth > 0) {
            // The cover height keeps a 99:132 ratio using integer division: a width of 99 gives
            // 132, and a width of 150 gives 200. The value -2 is WRAP_CONTENT, so each text line
            // takes the cover's width but sets its own height.
            holder.setLayoutParams(R.id.img, new ViewGroup.LayoutParams(coverWidth, coverWidth * 132 / 99));
            holder.setSize(R.id.book_name, coverWidth, -2);
            holder.setSize(R.id.readed, coverWidth, -2);
        }
    }

    /**
     * The width stays 0 until this is called, which leaves the layout's own sizes in place. The
     * new width applies only to cells bound after the call.
     */
    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }
}
