/*
 * Splits one tab's smiley list into pages for an adapter view. The whole list is loaded from
 * Smileyhelper at construction, and only the slice for pageIndex is shown. Positions are offsets
 * within the current page, which is why getItem, getItemId and getView each add pageIndex *
 * pageSize. getCount and getPageCount read count, and count is set only in loadSmileys.
 */
package com.tormelin.commonlib.smiley;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelin.commonlib.R;

import java.util.List;

public class SmileyAdapter extends BaseAdapter {

    private List<SmileyInfo> smileys = null;

    private int pageSize = 21;

    private int pageIndex = 0;

    private Context context;

    private int count = 0;

    private int type;

    private Smileyhelper helper;

    private int layoutId;

    public SmileyAdapter(Context context, int type) {
        this.context = context;
        this.helper = Smileyhelper.getInstance();
        this.type = type;
        initLayout();
        loadSmileys();
    }

    private void initLayout() {
        pageSize = 21;
        layoutId = R.layout.smiley_item;
    }

    public void setSmileys(List<SmileyInfo> smileys) {
        this.smileys = smileys;
    }

    private void loadSmileys() {
        // getSmileysByTab may return null; count then stays 0 and getCount reports no items.
        smileys = helper.getSmileysByTab(type);
        if (smileys == null) {
            return;
        }
        count = smileys.size();
    }

    @Override
    public int getCount() {
        if (smileys == null) {
            return 0;
        }
        // The last page holds the remainder. With 50 smileys and 21 per page, pages 0 and 1 give
        // 21 items each, and page 2 gives 50 - 42 = 8.
        if ((pageIndex + 1) * pageSize > count) {
            return count - pageIndex * pageSize;
        }
        return pageSize;
    }

    public int getPageCount() {
        // Rounds up: 50 smileys give 2 + 1 = 3 pages, 42 give exactly 2, and 0 give 0.
        return count / pageSize + (count % pageSize == 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        if (smileys == null) {
            return null;
        }
        return smileys.get(pageIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into the whole list, so it stays unique across pages.
        return (long) pageIndex * pageSize + position;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Changing the page does not notify observers, so the view does not refresh on its own.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled, and it keeps its ImageView in a
        // ViewHolder tag so findViewById runs only once per row.
        if (v == null) {
            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            holder.icon = view.findViewById(R.id.smiley_img);
            view.setTag(holder);
            v = view;
        }
        holder = (ViewHolder) v.getTag();
        SmileyInfo smileyInfo = smileys.get(pageIndex * pageSize + position);
        helper.setSmileyIcon(context, holder.icon, smileyInfo.resourceName, smileyInfo.filePath);
        return v;
    }

    class ViewHolder {
        ImageView icon;
    }
}
