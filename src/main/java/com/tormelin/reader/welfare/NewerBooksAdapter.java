/*
 * Recycler adapter that shows book covers using the page_item_newer_books layout, starting with no
 * items. Each cover is loaded from the book's imgLocalSrc.
 */
package com.tormelin.reader.welfare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.beandata.newwelfare.BookInfo;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.jr.changduxiaoshuo.R;

public class NewerBooksAdapter extends LayoutRecyclerAdapter<BookInfo> {

    public NewerBooksAdapter() {
        super(null, R.layout.page_item_newer_books);
    }

    @Override
    public void onFirstViewCreated(View view) {
        super.onFirstViewCreated(view);

        ImageView imageView = view.findViewById(R.id.book_img);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int cacluWidth = view.getResources().getDisplayMetrics().widthPixels*119/360;
        int cacluHeight = cacluWidth* 158/119;

        params.width = cacluWidth;
        params.height = cacluHeight;
        imageView.setLayoutParams(params);

    }

    @Override
    protected void bindItem(CommonViewHolder holder, BookInfo item, int position) {
        holder.loadImage(R.id.book_img, item.imgLocalSrc);
    }
}
