/*
 * Lists reading history entries with a cover, name, author and update time. Three parts of each
 * row report clicks to a ReadHistoryListener: a delete button, an add-to-shelf toggle and the row
 * itself. Each bind stores the current entry on those three views, and one shared click listener
 * reads it back to decide which callback to fire.
 */
package com.tormelin.reader.adapter;

import android.view.View;

import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadHistoryAdapter extends LayoutRecyclerAdapter<ReadingHistoryItem> {

    public interface ReadHistoryListener {
        void onDelete(ReadingHistoryItem book);

        void onAddToShelf(ReadingHistoryItem book);

        void onOpenBook(ReadingHistoryItem book);
    }

    private ReadHistoryListener listener;
    public void setListener(ReadHistoryListener listener) {
        this.listener=listener;
    }

    public ReadHistoryAdapter() {
        super(null, R.layout.read_history_item_layout);
    }

    @Override
    public void onFirstViewCreated(View itemView) {
        super.onFirstViewCreated(itemView);

        // One shared listener is wired once per created item view. The entry it reports comes from
        // tags that are refreshed on every bind, so a recycled row always reports its current
        // book.
        itemView.findViewById(R.id.del_history).setOnClickListener(clickListener5);
        itemView.findViewById(R.id.add_shelf).setOnClickListener(clickListener5);
        itemView.findViewById(R.id.main_root).setOnClickListener(clickListener5);
    }

    private View.OnClickListener clickListener5 = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Nothing reaches the listener unless AppMetaUtils.matchesMask accepts the view id.
            // The tracking call below runs either way.
            if (AppMetaUtils.matchesMask(v.getId(), 1000)) {
                // Each branch also checks for a null listener, so clicks before setListener has
                // been called do nothing beyond tracking.
                if (v.getId() == R.id.del_history && listener != null) {
                    listener.onDelete((ReadingHistoryItem) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data));
                }

                if (v.getId() == R.id.add_shelf && listener != null) {
                    listener.onAddToShelf((ReadingHistoryItem) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data));
                }

                if(v.getId()== R.id.main_root && listener!=null){
                    listener.onOpenBook((ReadingHistoryItem) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data));
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void bindItem(CommonViewHolder holder, ReadingHistoryItem his, int position) {
        holder.loadImageWithPlaceholder(R.id.cover, R.drawable.default_book_cover, his.bookCover);

        holder.setText(R.id.book_name, his.bookName);
        holder.setText(R.id.author, his.authorName);

        // When the resource flag is set, updateTime must be a numeric timestamp string, since it
        // goes through Long.parseLong. Otherwise it is shown exactly as given.
        if(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_use_utc_time_zone)){
            holder.setText( R.id.update_time, DateUtils.formatTimestamp(Long.parseLong(his.updateTime)));
        }else {
            holder.setText( R.id.update_time,his.updateTime);
        }

        View addShelf = holder.findView(R.id.add_shelf);
        // The selected state marks a book that is already on the shelf, which is when isBookShelf
        // equals 1. Any other value shows as unselected.
        addShelf.setSelected(his.isBookShelf == 1);
        // All three tags must use style_click_wrap_data, because that is the key clickListener5
        // reads back.
        addShelf.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, his);
        holder.findView(R.id.del_history).setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, his);
        holder.findView(R.id.main_root).setTag(com.fenberen.pay.base.R.id.style_click_wrap_data , his);
    }


}
