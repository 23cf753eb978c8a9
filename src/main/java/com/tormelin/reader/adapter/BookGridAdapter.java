/*
 * Recycler adapter that shows book covers from one layout, sizing each cover from the screen width
 * and storing the bound book on its item view.
 */
package com.tormelin.reader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.jr.changduxiaoshuo.R;

public class BookGridAdapter extends LayoutRecyclerAdapter<BookData> {
    public BookGridAdapter() {
        super(null, R.layout.store_page_books_layout);
    }

    @Override
    public void onFirstViewCreated(View itemView) {
        super.onFirstViewCreated(itemView);
        ImageView view = itemView.findViewById(R.id.cover);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The cover is 146/360 of the screen width at a 146:195 aspect, so a 1080px screen gives
        // 438 by 585. The shadow view is given the same size.
        int width = itemView.getResources().getDisplayMetrics().widthPixels * 146 / 360;
        int height = width * 195 / 146;

        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);

        View shadow = itemView.findViewById(R.id.shadow);
        shadow.getLayoutParams().height = height;
        shadow.getLayoutParams().width = width;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, BookData data, int position) {
        // The book is stored under the shared HomeCardAdapter tag key so click handling that reads
        // that key can recover it.
        holder.getItemView().setTag(HomeCardAdapter.holderDataKey, data);
        holder.loadImage(R.id.cover, data.Cover);
    }
}
