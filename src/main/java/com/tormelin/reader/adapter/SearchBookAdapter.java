/*
 * Binds search results into a fixed row layout, showing each book's name, read count,
 * introduction, author, score, category and cover.
 */
package com.tormelin.reader.adapter;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.beandata.list.ListBookData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.reader.ApplicationReader;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class SearchBookAdapter extends LayoutRecyclerAdapter<ListBookData> {

    public SearchBookAdapter(List<ListBookData> data) {
        super(data, R.layout.search_book_tem_layout);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, ListBookData item, int position) {
        holder.findTextView(R.id.book_name).setText(item.name);
        holder.findTextView(R.id.num_count).setText(item.readNum);
        holder.findTextView(R.id.introduce).setText(item.introduce);
        holder.findTextView(R.id.author).setText(item.author);
        // The score is formatted into the book_detail_score string through the application context
        // rather than the row's own context.
        holder.findTextView(R.id.score).setText(ApplicationReader.appContext.getString(com.fenberen.pay.base.R.string.book_detail_score, item.score));
        holder.findTextView(R.id.classify).setText(item.category);
        // Category is hidden when empty and shown again otherwise, since a reused row may have
        // hidden it.
        if (TextUtils.isEmpty(item.category)) {
            holder.findView(R.id.classify).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.classify).setVisibility(View.VISIBLE);
        }

        // Shows default_book_cover as the placeholder while the cover loads.
        holder.loadImageWithPlaceholder(R.id.cover, R.drawable.default_book_cover, item.cover);
    }

}
