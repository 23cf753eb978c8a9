/*
 * Recycler adapter for ranking lists of books. bindItem stores each book and its id string as tags
 * on the item view and fills the cover, name, intro and author. Optional top and bottom sections,
 * present only in some layouts, show rank badges and heat info, with the first five rows marked.
 * The view given to onFirstViewCreated gets a click listener that reads the id tag and passes it
 * to the RankItemListener.
 */
package com.tormelin.reader.adapter;

import android.view.View;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class RankBookAdapter extends LayoutRecyclerAdapter<BookData> {
    private RankItemListener listener;
    /**
     * bookIdKey holds the book id as a string, which clickListener reads back.
     */
    private static int bookIdKey = "bookId".hashCode();
    private static int indexKey = "index_key".hashCode();
    private static int dataKey = "data_key".hashCode();

    public void setListener(RankItemListener listener) {
        this.listener = listener;
    }

    public RankBookAdapter(List<BookData> list, int[] resIds) {
        super(list, resIds);
    }
    public void setSelectable(boolean selectable){

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onFirstViewCreated(View view) {
        super.onFirstViewCreated(view);
        // bindItem sets the id tag on the holder's item view, so this must be that same view for
        // clicks to find the tag.
        view.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (null != listener) {
                // Receives the string form of BookId set in bindItem, or null if the tag was never
                // set.
                listener.onBookIdClick((String) v.getTag(bookIdKey));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    @Override
    protected void bindItem(CommonViewHolder holder, BookData item, int position) {
        holder.getItemView().setTag(HomeCardAdapter.holderDataKey, item);
        holder.getItemView().setTag(bookIdKey, item.BookId + "");
        holder.loadImageWithPlaceholder(R.id.cover, R.drawable.default_book_cover, item.Cover);
        holder.setText(R.id.book_name, item.Name);
        holder.setText(R.id.desc, item.introduce);
        holder.setText(R.id.author, item.Author);
        View top = holder.findView(R.id.type_3_top);
        // Layouts without type_3_top skip the rank badge entirely.
        if (null != top) {
            if (position < 5) {
                int resId = position + 1;
                String key;
                // Positions 0 to 2 use the badges search_hot_no1 to search_hot_no3, while
                // positions 3 and 4 share search_hot_no_other. For example, position 3 gives resId
                // 4, key _other and label 04.
                if (resId < 4) {
                    key = String.valueOf(resId);
                } else {
                    key = "_other";
                }
                StringBuffer sb = new StringBuffer("search_hot_no");
                sb.append(key);
                // The drawable is looked up by name at runtime in the app's package.
                int id = holder.getContext().getResources().getIdentifier(sb.toString(), "drawable", holder.getContext().getPackageName());
                if (id != -1) {
                    holder.setImageRes(R.id.rank_group, id);
                }
                holder.setText(R.id.rank_tv, "0" + resId);
                top.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.GONE);
            }
        }

        View bottom = holder.findView(R.id.type_3_bottom);
        if (null != bottom) {
            bottom.setVisibility(View.VISIBLE);
            // The first five rows get the red heat icon and the rest get the gray one.
            holder.setImageRes(R.id.hot_img, position < 5 ? R.drawable.store_rank_hot_red : R.drawable.store_rank_hot_gray);
            holder.setText(R.id.type_3_hot_info, item.readNumText);
        }
    }

    public interface RankItemListener {
        void onRankClick(RankData data);
        void onBookIdClick(String bookId);
    }
}
