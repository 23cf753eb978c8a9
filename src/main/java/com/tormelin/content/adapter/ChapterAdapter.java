/*
 * Shows a book's chapters in a list, each wrapped with a flag for whether a downloaded zip for it
 * exists in the cache. setChapters wraps the incoming chapters and keeps the current sort
 * direction. It installs the wrappers at once, then checks download flags on a background executor
 * and refreshes the list when done. loadChapters repeats that check for the current items and can
 * be cancelled. The ascending flag, current and last page, page index and pagination size together
 * decide which row is highlighted and how a row position maps back to a chapter index.
 */
package com.tormelin.content.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.text.BaseItemAdapter;
import com.tormelin.common.BuyHintStore;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.content.response.ContentResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 阅读章节目录适配器
 */
public class ChapterAdapter extends BaseItemAdapter<ChapterAdapter.DownloadableChapter> {
    /**
     * Pairs a chapter record with whether a cached file was found for it; downloaded stays false
     * until checkDownloaded runs.
     */
    public static class DownloadableChapter {
        public ContentResponse.PandaChapterInfoForBinary info;
        public boolean downloaded;

        public DownloadableChapter(ContentResponse.PandaChapterInfoForBinary chapterInfo) {
            this.info = chapterInfo;
        }

        /**
         * Looks in the book's download folder under two zip names, one built from the chapter name
         * and one from the chapter id. The flag is true if either lookup returns a non-empty path;
         * for id 7 the second path ends in /7.zip.
         */
        public void checkDownloaded(String bookId) {
            String dir = "/download/" + AppUtils.stripIllegalFileChars(bookId);
            String nameZip = dir + "/" + info.name + ".zip";
            String idZip = dir + "/" + info.id + ".zip";
            downloaded = !TextUtils.isEmpty(BuyHintStore.findCachedFile(nameZip)) || !TextUtils.isEmpty(BuyHintStore.findCachedFile(idZip));
        }
    }

    /**
     * Holds only the task started by loadChapters, so cancelLoading can stop it; the task from
     * setChapters is not kept.
     */
    AsyncTask loadTask;
    private String bookId;
    /**
     * Passed to each row as nightMode; when true the row selects the _day color and icon
     * resources.
     */
    private boolean nightMode = true;
    private int currentPage;
    private int lastPage;
    private ContentResponse.Pagination pagination;
    private int pageIndex;
    /**
     * True while items are in their natural order; reverseOrder flips it, and setChapters,
     * isHighlighted, toChapterIndex and toReversedIndex all read it.
     */
    private boolean ascending = true;
    /**
     * Ids shown as already bought, matched against each row's info.id with contains.
     */
    private List<String> purchasedIds = new ArrayList<>();

    public int getCurrentPage() {
        return currentPage;
    }

    public void setPagination(ContentResponse.Pagination pagination) {
        this.pagination = pagination;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    /**
     * Reverses the current list in place and flips ascending, so a later setChapters keeps the
     * same direction; with no items neither the list nor the flag changes.
     */
    public void reverseOrder() {
        List<DownloadableChapter> items = getItems();
        if (items == null) {
            return;
        }

        Collections.reverse(items);
        this.ascending = !ascending;
        notifyDataSetChanged();
    }

    public ChapterAdapter(Context context) {
        this(context, "");
    }

    public ChapterAdapter(Context context, String bookId) {
        super(context);
        setBookId(bookId);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Rows appear immediately with downloaded false. The background task then updates the same
     * wrapper objects and refreshes once after checking all of them. A null chapters list throws
     * in the loop.
     */
    public void setChapters(List<ContentResponse.PandaChapterInfoForBinary> chapters) {
        final List<DownloadableChapter> downloadableChapters = new ArrayList<>();
        for (ContentResponse.PandaChapterInfoForBinary chapter : chapters) {
            downloadableChapters.add(new DownloadableChapter(chapter));
        }
        // Keeps a descending view descending when new data arrives.
        if (!ascending) {
            Collections.reverse(downloadableChapters);
        }
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                for (DownloadableChapter chapter : downloadableChapters) {
                    chapter.checkDownloaded(bookId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                notifyDataSetChanged();
            }
        };
        // Runs on the executor from NetExecutors rather than AsyncTask's default one.
        task.executeOnExecutor(NetExecutors.getExecutor());

        super.setItems(downloadableChapters);
    }

    /**
     * Cancels any earlier check first, then rechecks every current item. The loop stops early once
     * cancelled, and any exception, such as a null item list, is printed and swallowed.
     */
    public void loadChapters() {
        cancelLoading();

        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    for (DownloadableChapter chapter : getItems()) {
                        chapter.checkDownloaded(bookId);
                        if (isCancelled()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (isCancelled()) {
                    return;
                }
                notifyDataSetChanged();
            }
        };

        loadTask.executeOnExecutor(NetExecutors.getExecutor());
    }

    /**
     * cancel(true) may interrupt the worker; any throwable from it is ignored and the field is
     * cleared so the next load starts fresh.
     */
    public void cancelLoading() {
        if (loadTask != null) {
            try {
                loadTask.cancel(true);
            } catch (Throwable e) {
            }
            loadTask = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The holder is stored as the tag so a recycled row reuses its looked-up views.
            convertView = LayoutInflater.from(context).inflate(R.layout.content_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DownloadableChapter downloadableChapter = (DownloadableChapter) getItem(position);
        viewHolder.bind(downloadableChapter.info, isHighlighted(position), nightMode, downloadableChapter.downloaded, purchasedIds.contains(downloadableChapter.info.id));

        return convertView;
    }

    /**
     * A row is highlighted only when the shown page equals lastPage. pageIndex counts from the top
     * in ascending order and is mirrored when descending: with 20 rows and pageIndex 3, position
     * 20-3-1=16 is highlighted.
     */
    private boolean isHighlighted(int index) {
        if (lastPage == currentPage) {
            if (ascending) { // 正序某1页面
                if (index == pageIndex) {
                    return true;
                }
            } else { // 逆序某1页面
                if ((getCount() - pageIndex - 1) == index) { // 本页面逆序当前行
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With pagination, offset = (currentPage-1)*pageSize. For page 3 and pageSize 50, ascending
     * position 4 gives 104; descending with 50 rows it gives 100+(50-4-1)=145. Without pagination
     * only the reversal is undone.
     */
    public int toChapterIndex(int position) {
        if (pagination != null) {
            int offset = (currentPage - 1) * pagination.pageSize;
            return ascending ? position + offset : offset + (getCount() - position - 1);
        } else {
            return !ascending ? getCount() - position - 1 : position;
        }
    }

    /**
     * Mirrors an index when descending, e.g. count 10 and index 2 give 7; ascending returns it
     * unchanged, and applying it twice gives back the input.
     */
    public int toReversedIndex(int index) {
        return !ascending ? getCount() - index - 1 : index;
    }

    /**
     * Replaces the list reference; a null list makes getView throw on contains.
     */
    public void setPurchasedIds(List<String> purchasedIds) {
        this.purchasedIds = purchasedIds;
        notifyDataSetChanged();
    }

    /**
     * Caches the last applied mode in night and the matching lock background in lockDrawable. The
     * mode-dependent price color and icons are reset only when the mode differs from the previous
     * bind.
     */
    static class ViewHolder {
        public boolean night = true;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.lock_type)
        ImageView lockType;
        @BindView(R.id.lock_icon)
        ImageView lockIcon;
        @BindView(R.id.select_point)
        View selectPoint;
        View itemView;
        /**
         * Matches the initial night value of true, so a first bind in that mode needs no reset.
         */
        int lockDrawable = R.drawable.chapter_block;

        ViewHolder(View view) {
            this.itemView = view;
            ButterKnife.bind(this, view);
        }

        public void bind(ContentResponse.PandaChapterInfoForBinary info, boolean highlighted, boolean nightMode, boolean downloaded, boolean purchased) {
            Context context = itemView.getContext();
            lockIcon.setVisibility(View.GONE);

            // Price color, lock background and lock-type icon are redone only on a mode change.
            // Title color is set on every bind because the locked branch below may override it.
            if (night != nightMode) {
                night = nightMode;
                int textColor;
                if (night) {
                    textColor = context.getResources().getColor(R.color.uniform_text_21);
                } else {
                    textColor = context.getResources().getColor(R.color.night_common_color);
                }
                price.setTextColor(textColor);
                lockDrawable = night ? R.drawable.chapter_block : R.drawable.chapter_block_night;
                lockType.setImageResource(night ? R.drawable.dn_day_icon_vip_preview : R.drawable.dn_night_icon_vip_preview);
            }

            ColorStateList titleColor = context.getResources().getColorStateList(night ? R.color.chapter_content_text_color_day : R.color.chapter_content_text_color_night);
            title.setTextColor(titleColor);

            String coin = info.coin;
            // Drops the first four characters of longer names, e.g. "abcdTitle" shows as "Title";
            // names of four characters or fewer are shown whole.
            String text = info.name.length() > 4 ? info.name.substring(4) : info.name;
            title.setText(text);
            title.setSelected(highlighted);

            // Label precedence is downloaded, then free, then purchased; zero means no label
            // applies.
            int priceStrId = 0;
            if (downloaded) {
                priceStrId = R.string.already_download;
            } else if (info.isFree()) {
                priceStrId = R.string.free;
            } else if (purchased) {
                priceStrId = R.string.already_buy;
            }

            price.setVisibility(View.VISIBLE);
            selectPoint.setVisibility(View.GONE);

            // Locked look only when no label applies and coin is not the string "0". The price
            // hides, the lock icon shows, and an unhighlighted title is dimmed. A null coin would
            // throw here.
            if (priceStrId == 0 && !coin.equals("0")) {
                price.setText("");
                price.setVisibility(View.GONE);
                lockIcon.setBackgroundResource(lockDrawable);
                lockIcon.setVisibility(View.VISIBLE);

                if (!highlighted) {
                    title.setTextColor(Color.parseColor(night ? "#80999999" : "#61ffffff"));
                }
            } else if (highlighted) {
                selectPoint.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);
            } else {
                // Reached with a label, or with no label and coin "0", in which case the price
                // text is cleared.
                if (priceStrId == 0) {
                    price.setText("");
                } else {
                    price.setText(priceStrId);
                }
            }

            // Depends only on isLockType, regardless of which branch ran above.
            lockType.setVisibility(info.isLockType() ? View.VISIBLE : View.GONE);
        }
    }

}
