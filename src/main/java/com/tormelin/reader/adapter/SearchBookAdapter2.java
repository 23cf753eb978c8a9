/*
 * Binds search results into rows that show a cover, name, read count, introduction, author, score
 * and status. Book names are drawn in fake bold, and that style is set once for each created row
 * view.
 */
package com.tormelin.reader.adapter;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.reader.ApplicationReader;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class SearchBookAdapter2 extends LayoutRecyclerAdapter<SearchBookData> {


    /**
     * The layout id array is passed straight to the base adapter, which lets this adapter use more
     * than one row layout.
     */
    public SearchBookAdapter2(List<SearchBookData> searchBookList, int[] layoutIds) {
        super(searchBookList,layoutIds);
    }

    public SearchBookAdapter2(List<SearchBookData> searchBookList) {
        super(searchBookList, R.layout.search_book_tem_layout);
    }

    public SearchBookAdapter2() {
        // With no list given, this uses the default search item layout.
        this((List<SearchBookData>) null);
    }

    @Override
    public void onFirstViewCreated(View itemView) {
        super.onFirstViewCreated(itemView);
        TextView bookName = itemView.findViewById(R.id.book_name);
        TextPaint paint = bookName.getPaint();
        // Fake bold is set on the TextView's own paint, so it lasts through every later bind on
        // the same view.
        paint.setFakeBoldText(true);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, SearchBookData his, int position) {
        // An empty or null _name falls back to name. For example, with _name "" and name "X", the
        // row shows "X".
        holder.findTextView(R.id.book_name).setText(TextUtils.isEmpty(his._name) ? his.name : his._name);
        holder.findTextView(R.id.num_count).setText(his.readNum);
        holder.findTextView(R.id.introduce).setText(his.introduce);
        holder.findTextView(R.id.author).setText(his.author);
        // The score goes through the book_detail_score format string from the pay base resources,
        // using the application context.
        holder.findTextView(R.id.score).setText(ApplicationReader.appContext.getString(com.fenberen.pay.base.R.string.book_detail_score, his.score));
        holder.findTextView(R.id.classify).setText(his.status);

        holder.loadImageWithPlaceholder(R.id.cover, R.drawable.default_book_cover, his.cover);
    }
}
