/*
 * Drives the bookshelf list, where each ShelfDataWrapper picks its row kind through clientType: a
 * grid book cell, a top book, a recommendation banner or a search bar. Read histories held in
 * readHistoryList are attached to books by case-insensitive BookId whenever items are set or the
 * histories are replaced, and the bind methods turn that history and the chapter counts into
 * progress text. Shared click listeners read the book back from a view tag under dataKeyHash and
 * forward it to a BookShelfListener, with report calls for analytics. Each new list and each
 * removal is pushed to the ShelfObservable singleton.
 */
package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.RecomsData;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.ReadEntry;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.shelf.ShelfObservable;
import com.tormelin.reader.view.OnBannerItemClickListener;
import com.tormelin.reader.view.TextBannerView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BookShelfAdapter extends LayoutRecyclerAdapter<ShelfDataWrapper> {

    /**
     * Tag key for View.setTag(int, Object), so the shared click listeners can read back the
     * BookShelfData bound to the clicked view.
     */
    private static int dataKeyHash = "data_key".hashCode();
    /**
     * Layouts handed to the base adapter, listed by index in the same order as the ShelfViewType
     * values 0 to 3.
     */
    private static int[] layoutIds2 = {
            R.layout.book_shelf_item_layout,
            R.layout.book_shelf_top_layout,
            R.layout.book_shelf_recommend_layout,
            R.layout.book_shelf_search_layout
    };

    private BookShelfListener listener;
    /**
     * When true, deletable books show their delete control and the add-book cell is hidden;
     * setEditMode rebinds every row after changing it.
     */
    private boolean editMode;
    /**
     * Latest read histories, kept so a later setItems call can attach them to books that arrive
     * after updateReadHistories.
     */
    private ArrayList<ReadEntry> readHistoryList = new ArrayList<>();

    public static class ShelfViewType {
        public static final int BOOK_TYPE = 0;
        public static final int TOP_TYPE = 1;
        public static final int RECOMMEND_TYPE = 2;
        public static final int SEARCH_TYPE = 3;
    }

    public BookShelfAdapter() {
        super(null, layoutIds2);
    }

    /**
     * Histories are attached before the base adapter gets the list, so the first bind already has
     * progress data. Because the outer loop walks readHistoryList, a later entry with the same key
     * overwrites an earlier one; wrappers without bookShelfData or with an empty BookId are left
     * untouched.
     */
    @Override
    public void setItems(List<ShelfDataWrapper> items) {
        if(items!=null && !items.isEmpty() && readHistoryList!=null){
            for (ReadEntry readEntry : readHistoryList) {
                for (ShelfDataWrapper item : items) {
                    if (item.bookShelfData!=null
                            && !TextUtils.isEmpty(item.bookShelfData.BookId)
                            && item.bookShelfData.BookId.equalsIgnoreCase(readEntry.key)){
                        item.bookShelfData.readHistory = readEntry;
                    }
                }
            }
        }
        super.setItems(items);
        ShelfObservable.getInstance().replaceItems(items);
    }

    /**
     * Replaces the stored histories and annotates the books already held, using the same matching
     * as setItems. It only writes to the item objects and does not notify the adapter, so rows
     * show the new history when next bound.
     */
    public void updateReadHistories(List<ReadEntry> readEntries){
        readHistoryList.clear();
        readHistoryList.addAll(readEntries);
        List<ShelfDataWrapper> wrapperList = getWrapperList();
        if(wrapperList==null || wrapperList.isEmpty() || readEntries==null){
            return;
        }
        for (ReadEntry readEntry : readEntries) {
            for (ShelfDataWrapper item : wrapperList) {
                if(item.bookShelfData!=null
                        && !TextUtils.isEmpty(item.bookShelfData.BookId)
                        && item.bookShelfData.BookId.equalsIgnoreCase(readEntry.key)){
                    item.bookShelfData.readHistory = readEntry;
                }
            }
        }
    }

    private View.OnLongClickListener longClickListener = view -> onItemLongClick(view);

    /**
     * Returns true to consume the long press only when a listener is set, which also keeps a click
     * from following it.
     */
    private boolean onItemLongClick(View view) {
        if (listener != null) {
            listener.onBookLongClick((BookShelfData) view.getTag(dataKeyHash));
            return true;
        }
        return false;
    }

    /**
     * Single handler behind every click listener here, chosen by view id; the book comes from the
     * tag set in bindClicks or bindTopBook.
     */
    @SensorsDataInstrumented
    private void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.search_bg: {
                if (listener != null) {
                    listener.onSearchClick();
                }
                break;
            }

            case R.id.del_btn: {
                if (listener != null) {
                    listener.onDeleteClick((BookShelfData) view.getTag(dataKeyHash));
                }
                break;
            }
            case com.tormelin.bookread.R.id.cover_cv:
            case R.id.main_group:{
                if (listener != null) {
                    listener.onBookClick((BookShelfData) view.getTag(dataKeyHash));
                    BookShelfData data = (BookShelfData) view.getTag(dataKeyHash);
                    // Reported only outside edit mode. The last argument follows Type: 2 gives
                    // "3", 3 gives "2", anything else "4".
                    if(!editMode){
                        ReportUtils.report("click", data.BookId, "20050000",data.Type==2 ? "3" : (data.Type==3 ? "2" : "4"));
                    }
                }
                break;
            }

            case R.id.top_main_view:{
                BookShelfData data = (BookShelfData) view.getTag(dataKeyHash);
                ReportUtils.report("click", data.BookId, "20060000","1");
                listener.onBookClick(data);
                break;
            }
            default:
                break;
        }

        // Runs after the switch for every id, including ones with no branch, so the analytics SDK
        // records each click.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setListener(BookShelfListener listener) {
        this.listener = listener;
    }

    /**
     * Type 2 books are never deletable; bindBook keeps their delete control hidden even in edit
     * mode.
     */
    public boolean isDeletable(BookShelfData bookShelfData){
        return bookShelfData.Type != 2;
    }

    public boolean getEditMode(){return editMode;}

    /**
     * Full rebind, because delete visibility and the add-book cell's visibility are both decided
     * in bindBook from editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    private View.OnClickListener clickListener4 = view -> onItemClick(view);
    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the top and search layouts contain these views, so the null checks let one method
        // serve all four layouts. The search click listener is attached once per holder, since
        // that view carries no per-row data.
        CommonViewHolder holder = (CommonViewHolder) super.onCreateViewHolder(parent, viewType);

        View topContainerView = holder.findView(R.id.top_main_view);
        if(topContainerView!=null){
            ViewCompat.setBackground(topContainerView, DrawableUtils.solidDrawableWithRadius(parent.getContext(), Color.parseColor("#f1f1f1"), DisplayUtils.dpToPx(2)));
        }
        View searchView = holder.findView(R.id.search_bg);
        if (searchView != null) {
            ViewUtils.setBackground(searchView, DrawableUtils.solidDrawableWithRadius(searchView.getContext(), Color.parseColor("#f1f1f1"), DisplayUtils.dpToPx(5)));
            searchView.setOnClickListener(clickListener4);
        }

        return holder;
    }

    /**
     * Styling that does not depend on the bound item is applied once per created view, and only
     * book cells (view type 0) need it.
     */
    @Override
    public void onItemViewCreated(View view, int viewType) {
        if (viewType == 0) {
            // 有些view创建完即可设置
            View delBtn = view.findViewById(R.id.del_btn);
            if (delBtn != null) {
                ViewUtils.setBackground(delBtn, DrawableUtils.createSelectedStateDrawable(ResourceUtils.getDrawable(R.drawable.shelf_choice_normal), ResourceUtils.getDrawable(R.drawable.shelf_choice_sel)));

            }
            View updateCountView = view.findViewById(R.id.update_count);
            if (updateCountView != null) {
                ViewUtils.setBackground(updateCountView, DrawableUtils.solidRoundedDrawable(
                        view.getContext(),
                        ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color),
                        new float[]{
                                DisplayUtils.dpToPx(3),
                                DisplayUtils.dpToPx(3),
                                0,
                                0,
                                DisplayUtils.dpToPx(3),
                                DisplayUtils.dpToPx(3),
                                0,
                                0
                        })
                );
            }
            View cover = view.findViewById(com.tormelin.bookread.R.id.cover_cv);
            if (cover != null) {
                // three covers per row, height scaled from width
                int marginPadding = DisplayUtils.dpToPx(16);
                // Example: with dpToPx(16) = 48 and a 1092px-wide screen, width is (1092 - 192) /
                // 3 = 300 and height is (int) (300 * 1.3344594) = 400.
                int width = view.getContext().getResources().getDisplayMetrics().widthPixels - marginPadding * 4;
                width = width / 3;
                int height = (int) (width * 1.3344594f);
                cover.getLayoutParams().height = height;
                cover.getLayoutParams().width = width;
            }

        }
    }

    /**
     * Matches by reference identity, so the caller must pass the same BookShelfData object held in
     * the list; only the first match is removed. When nothing matches, the list is unchanged but
     * still republished to ShelfObservable.
     */
    public void removeBook(BookShelfData book){
        ShelfDataWrapper wrapper = null;
        int position = -1;

        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).bookShelfData == book){
                wrapper = items.get(i);
                position = i;
                break;
            }
        }
        if(wrapper!=null){
            items.remove(wrapper);
            removeAt(position);
        }

        ShelfObservable.getInstance().replaceItems(items);
    }

    /**
     * Corner flag indexed directly by book Type; entries 0 and 1 hold 0 and are never used because
     * typeThreshold excludes those types.
     */
    private int[] flagResIds = new int[]{0, 0, R.drawable.flag_today_free, R.drawable.flag_today_commend};

    // book types above this value show a corner flag instead of reading progress
    private int typeThreshold = 1;

    @Override
    public void onFirstViewCreated(View firstView) {
        super.onFirstViewCreated(firstView);
    }

    /**
     * Row kind comes from each wrapper's clientType; the base adapter answers only while no list
     * is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            return items.get(position).clientType;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, ShelfDataWrapper item, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ShelfViewType.BOOK_TYPE: {
                bindBook(holder, item.bookShelfData, position);
                break;
            }
            case ShelfViewType.TOP_TYPE: {
                bindTopBook(holder, item.bookShelfData, position);
                break;
            }
            case ShelfViewType.RECOMMEND_TYPE: {
                bindRecommend(holder, item, position);
                break;
            }
            case ShelfViewType.SEARCH_TYPE: {
                bindSearch(holder, item, position);
                break;
            }
            default: break;
        }
    }

    private void bindSearch(CommonViewHolder holder, final ShelfDataWrapper item, int position) {
        View searchView = holder.findView(R.id.search_bg);
        ViewUtils.setBackground(searchView, DrawableUtils.solidDrawableWithRadius(searchView.getContext(), Color.parseColor("#f1f1f1"), DisplayUtils.dpToPx(5)));
    }

    /**
     * Banner texts are built in Recoms order, so the index the banner reports maps straight back
     * into item.Recoms. The click listener is replaced on each bind and captures this row's
     * wrapper.
     */
    private void bindRecommend(CommonViewHolder holder, final ShelfDataWrapper item, int position) {
        TextBannerView bannerView = (TextBannerView) holder.findView(R.id.recommend_tv);
        ArrayList<String> tempTexts = new ArrayList<>();
        for (RecomsData data : item.Recoms) {
            tempTexts.add(data.Title);
        }
        bannerView.setDatas(tempTexts);
        bannerView.setItemOnClickListener(new OnBannerItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                if(listener!=null){
                    ReportUtils.report("click", item.Recoms.get(position).BookId,"20070000");
                    listener.onRecommendClick(item, position);
                }
            }
        });
    }

    /**
     * Builds "progress | word count [latest chapter] | author". A chapter name over 15 characters
     * keeps its first 15 plus an ellipsis, so a 20-character name shows 15 characters and "…".
     */
    private void bindTopBook(CommonViewHolder holder, BookShelfData item, int position) {

        StringBuffer buffer = new StringBuffer();
        appendProgress(buffer, item);
        buffer.append(" | ");
        buffer.append(item.bookFullText);//字数

        if(!TextUtils.isEmpty(item.updateChapterName)){
            String chapterTitle = item.updateChapterName;
            if(chapterTitle.length()>15){
                buffer.append(" ");
                buffer.append(chapterTitle.substring(0,15)).append("…");
            }else{
                buffer.append(" ");
                buffer.append(chapterTitle);
            }
        }

        buffer.append(" | ");
        buffer.append(item.authorName);//作者名字
        holder.setText(R.id.book_name, item.Name);
        holder.setText(R.id.progress, buffer.toString());
        holder.loadImage(R.id.cover, item.Cover);
        holder.setOnClickListener(R.id.top_main_view, clickListener4);
        holder.getItemView().findViewById(R.id.top_main_view).setTag(dataKeyHash, item);
    }

    /**
     * Chapters left is totalChapterNum - Index - 1, so 50 chapters at Index 10 gives 39. Index 0
     * with no history shows the count then none_read; otherwise a positive count fills
     * chapter_none_read, and 0 or less shows newest_read if the history is marked isEnd, else
     * chapter_none_read with 0 raised to 1.
     */
    private void appendProgress(StringBuffer bf, BookShelfData bookShelfData) {
        ReadEntry readEntry = null;
        if (bookShelfData.readHistory instanceof ReadEntry) {
            readEntry = (ReadEntry) bookShelfData.readHistory;
        }

        int chaptersLeft = bookShelfData.totalChapterNum - bookShelfData.Index - 1;
        if (bookShelfData.Index == 0 && bookShelfData.readHistory == null) {
            bf.append(chaptersLeft).append(" ").append(ResourceUtils.getString(com.fenberen.pay.base.R.string.none_read));
        } else {
            if(chaptersLeft > 0) {
                bf.append(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.chapter_none_read, chaptersLeft));
            } else {
                if (readEntry != null && readEntry.isEnd) {
                    bf.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.newest_read));
                } else {
                    bf.append(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.chapter_none_read, chaptersLeft == 0 ? 1 : chaptersLeft));
                }
            }
        }
    }

    /**
     * Same arithmetic as appendProgress, but a book without a ReadEntry shows only none_read, and
     * newest_read needs both isEnd and exactly 0 left. The buffer's full text is also stored in
     * readNumClient.
     */
    private void appendReadNum(StringBuffer bf, BookShelfData bookShelfData) {
        ReadEntry readEntry = null;
        if (bookShelfData.readHistory instanceof ReadEntry) {
            readEntry = (ReadEntry) bookShelfData.readHistory;
        }

        int chaptersLeft = bookShelfData.totalChapterNum - bookShelfData.Index - 1;
        if (null == readEntry) {
            bf.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.none_read));
        } else {
            if (readEntry.isEnd && chaptersLeft == 0) {
                bf.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.newest_read));
            } else {
                bf.append(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.chapter_none_read, chaptersLeft == 0 ? 1 : chaptersLeft));
            }
        }
        bookShelfData.readNumClient = bf.toString();
    }

    private void bindBook(CommonViewHolder holder, BookShelfData item, int position) {

        bindClicks(position, holder, item, com.tormelin.bookread.R.id.cover_cv, R.id.del_btn,R.id.main_group);

        holder.findView(com.tormelin.bookread.R.id.cover_cv).setOnLongClickListener(longClickListener);

        ImageView leftCorner = (ImageView) holder.findView(R.id.left_corner);
        TextView updateNum = (TextView) holder.findView(R.id.update_count);

        if (item.NewChapterNum > 0) {
            updateNum.setVisibility(View.VISIBLE);
            updateNum.setText(String.valueOf(item.NewChapterNum));
        } else {
            updateNum.setVisibility(View.GONE);
        }

        // With four flag entries and typeThreshold 1, only Types 2 and 3 show a flag; Types 0, 1
        // and 4 or more hide it.
        if (flagResIds.length > item.Type && item.Type>typeThreshold) {
            leftCorner.setVisibility(View.VISIBLE);
            leftCorner.setImageResource(flagResIds[item.Type]);
        } else {
            leftCorner.setVisibility(View.GONE);
        }

        if (item.Type <= typeThreshold || flagResIds.length <= item.Type) {
            leftCorner.setVisibility(View.GONE);
        }

        // The add-book placeholder has no progress text and is hidden in edit mode; INVISIBLE
        // rather than GONE keeps its grid slot.
        if (item.isAddType) {
            holder.setImageRes(R.id.cover, R.drawable.shelf_add_book);
            holder.findView(R.id.read_num).setVisibility(View.INVISIBLE);
            if(editMode){
                holder.getItemView().setVisibility(View.INVISIBLE);
            }else{
                holder.getItemView().setVisibility(View.VISIBLE);
            }
        } else {
            holder.findView(R.id.read_num).setVisibility(View.VISIBLE);
            holder.getItemView().setVisibility(View.VISIBLE);
            holder.loadImageWithPlaceholder(R.id.cover, R.drawable.default_book_cover, item.Cover);
        }
        holder.setText(R.id.book_name, item.Name);

        if(editMode && isDeletable(item)){
            holder.findView(R.id.del_rl).setVisibility(View.VISIBLE);
        }else{
            holder.findView(R.id.del_rl).setVisibility(View.GONE);
        }

        // Flagged Types 2 and 3 show the item's own readNumText; all others get progress computed
        // by appendReadNum.
        if (flagResIds.length > item.Type && item.Type>typeThreshold) {
            holder.setText(R.id.read_num, item.readNumText);
        } else {
            StringBuffer buffer = new StringBuffer();
            appendReadNum(buffer, item);
            holder.setText(R.id.read_num, buffer.toString());
        }
    }

    /**
     * Views absent from the layout are skipped; each found view gets the shared listener and the
     * book as its tag.
     */
    private void bindClicks(int position, CommonViewHolder holder, BookShelfData book, int ...ids){

        for (int i = 0; i < ids.length; i++) {
            View v = holder.findView(ids[i]);
            if(v!=null){
                v.setOnClickListener(clickListener4);
                v.setTag(dataKeyHash,book);
            }
        }
    }

    public List<ShelfDataWrapper> getWrapperList() {
        return items;
    }

    /**
     * Every book callback receives the BookShelfData read from the clicked view's tag;
     * onRecommendClick instead gets the wrapper and the banner index.
     */
    public interface BookShelfListener {
        void onSearchClick();
        void onDeleteClick(BookShelfData data);
        void onRecommendClick(ShelfDataWrapper data, int position);
        void onBookClick(BookShelfData data);
        void onBookLongClick(BookShelfData data);
    }

}
