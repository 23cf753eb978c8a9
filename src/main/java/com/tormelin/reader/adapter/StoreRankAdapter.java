/*
 * Shows ranking lists, one ranking per row, each with a header and a few book slots. setRankList
 * splits the rankings by channel into a hot list and a popularity list and shows one of them. A
 * header toggle swaps a single row for the ranking at the same position in the other list. Slot
 * views cache a holder in their plain tag and carry the book id under a keyed tag, which one
 * shared click listener forwards to a RankClickListener.
 */
package com.tormelin.reader.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.rank.BookListItem;
import com.tormelin.beandata.rank.DetailBookListItem;
import com.tormelin.beandata.rank.ItemListData;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.base.BaseRecyclerAdapter;
import com.tormelin.reader.base.BaseViewHolder;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */

public class StoreRankAdapter extends BaseRecyclerAdapter<RankData> {
    private boolean showPopularity = true;
    /**
     * Upper bounds on the slots tried per row: four covers and two detail rows for hot rankings,
     * three detail rows for popularity rankings; surplus data is ignored and short data hides
     * slots.
     */
    private int bookSlotCount = 4;
    private int detailSlotCount = 2;
    private int popularitySlotCount = 3;
    /**
     * Rebuilt by setRankList and indexed by row position in the header toggle.
     */
    private List<RankData> popularityList = new ArrayList<>();
    private List<RankData> hotList = new ArrayList<>();
    /**
     * Rankings whose channel equals hotChannel go to hotList; every other channel value goes to
     * popularityList.
     */
    private int hotChannel = 1;
    private int otherChannel = 2;

    /**
     * Keys for View.setTag(int, Object), so book id, row index and ranking can sit on a view
     * beside its plain tag, which holds the cached slot holder.
     */
    private static int bookIdKey = "bookId".hashCode();
    private static int indexKey = "index_key".hashCode();
    private static int dataKey = "data_key".hashCode();
    private RankClickListener rankClickListener;

    public StoreRankAdapter(List<RankData> c, int[] span) {
        super(c, span);
    }

    /**
     * Switches the whole list to one channel without re-splitting, showing whatever the last
     * setRankList call left in the two lists.
     */
    public void setShowPopularity(boolean showPopularity) {
        this.showPopularity = showPopularity;
        if (this.showPopularity) {
            setDataList(popularityList);
        } else {
            setDataList(hotList);
        }
    }

    public void setOnRankClickListener(RankClickListener rankClickListener) {
        this.rankClickListener = rankClickListener;
    }

    /**
     * 设置排行榜数据
     *
     * @param rankList        所有的排行榜数据，非 hotChannel 的数据会从中移除
     * @param showPopularity  第一次显示哪个数据
     */
    public void setRankList(List<RankData> rankList, boolean showPopularity) {
        // Both lists are cleared first, so each call replaces the previous split.
        hotList.clear();
        popularityList.clear();
        for (int i = 0; i < rankList.size(); i++) {
            RankData rankData = rankList.get(i);
            if (rankData.channel == hotChannel) {
                hotList.add(rankData);
            } else {
                popularityList.add(rankData);
                // Removing at i shifts later items left, so i steps back to revisit that position:
                // for channels [1, 2, 1], the 2 is removed and the next pass reads the second 1 at
                // index 1. Afterwards rankList holds only hot rankings.
                rankList.remove(i);
                i--;
            }
        }
        // With showPopularity false the caller's own list, now trimmed to hot rankings, is shown
        // rather than hotList.
        List<RankData> showList = rankList;
        if (showPopularity) {
            showList = popularityList;
        }
        super.setDataList(showList);
    }

    @Override
    public int getItemType(int position) {
        // A first item with a bookList gives 1 ^ 1 = 0, a hot-style row; without one the type is
        // 1. A null or empty itemList falls back to the base type.
        List<ItemListData> itemListData = dataList.get(position).itemList;
        if (itemListData != null && !itemListData.isEmpty()) {
            // 有 bookList 时为 0，否则为 1
            int type = itemListData.get(0).bookList != null ? 1 : 0;
            return type ^ 1;
        } else {
            return super.getItemType(position);
        }
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, RankData data, int i) {
        bindHeader(holder, data, i);
        if (data.itemList != null && !data.itemList.isEmpty()) {
            // Only the first item of a hot-style row is used; it supplies both the cover slots and
            // the detail slots.
            if (getItemType(i) == 0) {
                ItemListData itemListData = data.itemList.get(0);
                bindHotBooks(holder, itemListData);
                bindHotDetailBooks(holder, itemListData);
            } else {
                bindPopularityBooks(holder, data);
            }
        } else {
            // Without items both book groups are hidden; the header is still bound above.
            holder.getView(R.id.book_group_1).setVisibility(View.GONE);
            holder.getView(R.id.book_group_2).setVisibility(View.GONE);
        }
    }

    private void bindHeader(BaseViewHolder holder, RankData data, int i) {
        holder.setText(R.id.title, data.name);
        // The text-free toggle's selected state, drawn by the selector, shows whether the row
        // holds a hot ranking; its keyed tag stores the row position for the click handler.
        TextView more = (TextView) holder.getView(R.id.more);
        more.setText("");
        more.setBackgroundResource(R.drawable.rank_gender_selector);
        more.setOnClickListener(itemClickListener);
        more.setSelected(data.channel == hotChannel);
        more.setTag(indexKey, i);

        holder.setText(R.id.list_more, data.moreText);
        holder.setOnClickListener(R.id.list_more, itemClickListener);
        // The ranking rides on this view so onMoreClick gets it without a position lookup.
        holder.getView(R.id.list_more).setTag(dataKey, data);
    }

    private void bindPopularityBooks(BaseViewHolder holder, RankData data) {
        // Slots are looked up by name, book_detail_1 to book_detail_3; a null result, a slot this
        // layout lacks, is skipped.
        for (int index = 0; index < popularitySlotCount; index++) {
            View root = holder.findViewByName("book_detail_" + (index + 1));
            if (root != null) {
                root.setOnClickListener(itemClickListener);
                PopularityViewHolder detailVh;
                // Caching the holder in the plain tag makes the view lookups run once per slot
                // view; the cast expects that tag to have been set by this same method.
                if (root.getTag() == null) {
                    detailVh = new PopularityViewHolder(root);
                    root.setTag(detailVh);
                } else {
                    detailVh = (PopularityViewHolder) root.getTag();
                }
                // With two items, the third slot (index 2) is hidden; it reappears when a later
                // row has enough items.
                if (index >= data.itemList.size()) {
                    root.setVisibility(View.GONE);
                } else {
                    detailVh.bind(data.itemList.get(index), index);
                    root.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindHotDetailBooks(BaseViewHolder holder, ItemListData data) {
        for (int index = 0; index < detailSlotCount; index++) {
            // Uses the same book_detail_ names as popularity rows, but only the first two, filled
            // from detailBookList.
            View root = holder.findViewByName("book_detail_" + (index + 1));
            if (root != null) {
                root.setOnClickListener(itemClickListener);
                HotViewHolder2 detailVh;
                if (root.getTag() == null) {
                    detailVh = new StoreRankAdapter.HotViewHolder2(root);
                    root.setTag(detailVh);
                } else {
                    detailVh = (HotViewHolder2) root.getTag();
                }
                if (index >= data.detailBookList.size()) {
                    root.setVisibility(View.GONE);
                } else {
                    detailVh.bind(data.detailBookList.get(index));
                    root.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindHotBooks(BaseViewHolder holder, ItemListData data) {
        for (int index = 0; index < bookSlotCount; index++) {
            View root = holder.findViewByName("book_" + (index + 1));
            if (root != null) {
                root.setOnClickListener(itemClickListener);
                HotViewHolder1 bookVh;
                if (root.getTag() == null) {
                    bookVh = new StoreRankAdapter.HotViewHolder1(root);
                    root.setTag(bookVh);
                } else {
                    bookVh = (HotViewHolder1) root.getTag();
                }
                if (index >= data.bookList.size()) {
                    root.setVisibility(View.GONE);
                } else {
                    bookVh.bind(data.bookList.get(index));
                    root.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every slot view gets this listener, so any id other than more and list_more is
            // treated as a book tap and must carry a book id under bookIdKey.
            switch (v.getId()) {
                case R.id.more:
                    Object index = v.getTag(indexKey);
                    if (index instanceof Integer) {
                        Integer index_key = (Integer) index;
                        // 在两个频道同一位置的榜单之间切换
                        RankData rankData;
                        // A hot row is replaced by popularityList at the same index and vice
                        // versa, so both lists need an entry there. Only this row changes and is
                        // refreshed.
                        if (dataList.get(index_key.intValue()).channel == hotChannel) {
                            rankData = popularityList.get(index_key.intValue());
                        } else {
                            rankData = hotList.get(index_key.intValue());
                        }
                        dataList.set(index_key, rankData);
                        refreshItem(index_key);
                    }
                    break;
                case R.id.list_more:
                    if (rankClickListener != null) {
                        rankClickListener.onMoreClick((RankData) v.getTag(dataKey));
                    }
                    break;
                default:
                    if (rankClickListener != null) {
                        rankClickListener.onBookClick((String) v.getTag(bookIdKey));
                    }
                    break;
            }
        }
    };

    /**
     * Receives taps resolved by the shared listener: a book slot yields its id as a string, the
     * list_more link yields the row's ranking.
     */
    public interface RankClickListener {
        void onBookClick(String bookId);

        void onMoreClick(RankData data);
    }

    static class HotViewHolder1 {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.read_num)
        TextView readNum;
        private View itemView;
        GlideLoader imageLoader = new GlideLoader();

        public HotViewHolder1(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        public void bind(BookListItem data) {
            // The id goes on the slot view that holds the click listener, so a tap anywhere on the
            // slot resolves to this book.
            itemView.setTag(bookIdKey, String.valueOf(data.bookId));
            imageLoader.pullForImageView(data.cover, R.drawable.default_book_cover, cover);
            bookName.setText(data.name);
            readNum.setText(data.readNumText);
        }
    }

    static class HotViewHolder2 {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.num_count)
        TextView numCount;
        @BindView(R.id.introduce)
        TextView introduce;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.score)
        TextView score;
        @BindView(R.id.classify)
        TextView classify;
        private View itemView;
        GlideLoader imageLoader = new GlideLoader();

        public HotViewHolder2(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        public void bind(DetailBookListItem data) {
            itemView.setTag(bookIdKey, String.valueOf(data.bookId));
            imageLoader.pullForImageView(data.cover, R.drawable.default_book_cover, cover);
            bookName.setText(data.name);
            numCount.setText(data.wordCount);
            introduce.setText(data.introduce);
            author.setText(data.author);
            // The score is formatted through the book_detail_score string resource of the
            // application context.
            score.setText(ApplicationReader.appContext.getString(R.string.book_detail_score, data.score));
            classify.setText(data.category);
        }
    }

    static class PopularityViewHolder {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.num_count)
        TextView numCount;
        @BindView(R.id.introduce)
        TextView introduce;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.score)
        TextView score;
        @BindView(R.id.classify)
        TextView classify;
        @BindView(R.id.flag)
        RoundedImageView flag;
        private View itemView;
        GlideLoader imageLoader = new GlideLoader();

        public PopularityViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        public void bind(ItemListData data, int index) {
            itemView.setTag(bookIdKey, String.valueOf(data.bookId));
            imageLoader.pullForImageView(data.cover, R.drawable.default_book_cover, cover);
            bookName.setText(data.name);
            numCount.setText(data.wordCount);
            introduce.setText(data.introduce);
            author.setText(data.author);
            score.setText(ApplicationReader.appContext.getString(R.string.book_detail_score, data.score));
            classify.setText(data.category);

            String packageName = ApplicationReader.appContext.getPackageName();
            Resources resources = ApplicationReader.appContext.getResources();
            int no;
            // The badge is found by name at run time: index 0 asks for rank_no1, index 2 for
            // rank_no3. getIdentifier returns 0 when no such drawable exists, and the badge is
            // then hidden rather than keeping an image from an earlier bind.
            no = resources.getIdentifier("rank_no" + (index + 1), "drawable", packageName);
            if (no != 0) {
                flag.setVisibility(View.VISIBLE);
                flag.setImageResource(no);
            } else {
                flag.setVisibility(View.GONE);
            }
        }
    }
}
