/*
 * Builds share and auth pickers from integer target types and adds them to a caller's container.
 * configSharedView chooses a horizontal row or a grid from a flag bit, while configAuthView always
 * uses the row. Both take their items from buildItemList, which keeps only the types the SocialApi
 * supports and gives each one an icon, a title and styling. Each tap passes only the item's int
 * type to the OnShareItemClickListener and then reports the click to the Sensors Data tracker. The
 * auth row also marks a previously chosen type that it reads from the "setting" preferences.
 */
package com.tormelin.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardBuilder implements ShareBoard {

    /**
     * Queried once for each candidate type in buildItemList, so a type it does not support never
     * reaches a view.
     */
    SocialApi api;

    public ShareBoardBuilder(SocialApi api) {
        this.api = api;
    }


    @Override
    public void configSharedView(final ViewGroup containerView, int items[], final OnShareItemClickListener holder) {
        // Passing 0 as the flags selects the grid layout and leaves the highlight bits that
        // buildItemList checks unset.
        configSharedView(containerView, items, holder, 0);
    }

    @Override
    public void configSharedView(final ViewGroup containerView, int items[], final OnShareItemClickListener holder, int hasBonus) {
        View contentView;
        // flag 0x400 selects the horizontally scrolling layout
        boolean scroll = (hasBonus & 0x400) == 0x400;

        // For hasBonus 0x401 the mask keeps 0x400, so the row is used; for 0x3FF it yields 0, so
        // the grid is used. The same value is passed on as the mode for item styling.
        if (scroll) {
            contentView = createScrollShareView(containerView, items, holder, hasBonus);
        } else {
            contentView = createGridShareView(containerView, items, holder, hasBonus);
        }

        // The board is appended, so calling this twice adds a second board instead of replacing
        // the first.
        containerView.addView(contentView);
    }

    private View createScrollShareView(final ViewGroup containerView, int items[], final OnShareItemClickListener holder, final int hasBonus) {
        return buildScrollLayout(containerView, holder, getShareItems(items, hasBonus));
    }

    private View createAuthView(final ViewGroup containerView, final OnShareItemClickListener holder) {
        Context context = containerView.getContext();
        // A null type list means the default types filtered by auth support, and the Context lets
        // each item pick up the auth_min_width dimension.
        List<ShareItem> items = getAuthItems(null, 0, context);

        SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int lastAuthSelected = setting.getInt("auth_last", 0);
        // A stored 0, which is also the default when nothing was saved, leaves every selected flag
        // as created. Any other value selects exactly the items of that type; for example, a
        // stored 3 selects only type 3 and clears the rest.
        if (items != null && lastAuthSelected > 0) {
            for (ShareItem item : items) {
                item.selected = item.type == lastAuthSelected;
            }
        }
        return buildScrollLayout(containerView, holder, items);
    }

    /**
     * Builds one child per item through the adapter without list recycling: getView receives null
     * for both the convertView and the parent, and each view goes straight into the LinearLayout
     * of the scroll layout.
     */
    private View buildScrollLayout(ViewGroup containerView, final OnShareItemClickListener holder, List<ShareItem> items) {
        Context context = containerView.getContext();
        View root = LayoutInflater.from(context).inflate(R.layout.share_layout_share_scroll, null);
        boolean hasAuthInfo = containsAuthItem(items);
        View tip = root.findViewById(R.id.tip);
        if (tip != null) {
            tip.setVisibility(hasAuthInfo ? View.VISIBLE : View.GONE);
        }

        LinearLayout scroller = (LinearLayout) root.findViewById(R.id.itemGroup);
        ShareItemAdapter adapter = new ShareItemAdapter(context, items);

        // One listener serves every child and finds the tapped item through the view tag, so each
        // view's tag must be set in the loop below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShareItem item = (ShareItem) v.getTag();
                // The callback runs before the tracking call, so an exception thrown in the
                // callback also skips tracking.
                holder.onShareItemClick(item.type);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        for (int i = 0, n = items.size(); i < n; ++i) {
            View view = adapter.getView(i, null, null);
            ShareItem item = adapter.getShareItem(i);
            view.setTag(item);
            view.setPadding(0, dpToPx(context, 13), 0, dpToPx(context, 10));
            // An item without a positive minWidth falls back to 66 dp, which is 132 px at density
            // 2.0.
            view.setMinimumWidth(item.minWidth > 0 ? item.minWidth : (dpToPx(context, 66)));

            view.setOnClickListener(listener);
            scroller.addView(view);
        }
        return root;
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel: 13 dp at density 1.5 gives 19.5 + 0.5
     * = 20.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private View createGridShareView(final ViewGroup containerView, int[] items, final OnShareItemClickListener holder, int mode) {
        Context context = containerView.getContext();
        View root = LayoutInflater.from(context).inflate(R.layout.share_layout_share, null);

        GridView grid = (GridView) root.findViewById(R.id.grid);
        List<ShareItem> itemList = getShareItems(items, mode);
        boolean hasAuthInfo = containsAuthItem(itemList);
        View tip = root.findViewById(R.id.tip);
        if (tip != null) {
            tip.setVisibility(hasAuthInfo ? View.VISIBLE : View.GONE);
        }

        int itemCount = itemList.size();
        // Allows at most four columns: 3 items give 3 columns, and 6 items give 4 columns over two
        // rows.
        grid.setNumColumns(Math.min(itemCount, 4));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched from the adapter by position, so this cast requires
                // ShareItemAdapter.getItem to return ShareItem objects.
                ShareItem item = (ShareItem) parent.getItemAtPosition(position);
                holder.onShareItemClick(item.type);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        grid.setAdapter(new ShareItemAdapter(containerView.getContext(), itemList));

        return root;
    }

    // item type 1001 makes the tip visible
    private boolean containsAuthItem(List<ShareItem> items) {
        // A null list counts as having no item of that type.
        if (null != items) {
            for (ShareItem item : items) {
                if (1001 == item.type) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<ShareItem> getAuthItems(int[] items, int mode, Context context) {
        // Type 1 makes buildItemList check auth support, and the Context enables the minimum width
        // lookup.
        return buildItemList(items, mode, 1, context);
    }

    private List<ShareItem> getShareItems(int[] items, int hasBonus) {
        // Share items get no Context, so their minWidth stays unset and the row falls back to 66
        // dp.
        return queryItems(items, hasBonus, 0);
    }

    private List<ShareItem> queryItems(int[] items, int mode, int type) {
        return buildItemList(items, mode, type, null);
    }

    // WeChat, QQ, Facebook, Twitter
    private static final int DEFAULT_SHARE_TYPES[] = {
            3,
            1,
            901,
            903,
    };

    /**
     * Creates items in the order of the given types, using DEFAULT_SHARE_TYPES when items is null;
     * a repeated type produces a repeated item.
     */
    private List<ShareItem> buildItemList(int[] items, int mode, int type, Context context) {
        List<ShareItem> itemList = new ArrayList<>();
        if (null == items) {
            items = DEFAULT_SHARE_TYPES;
        }
        for (int item : items) {
            // type 0 lists share targets, otherwise auth targets
            boolean isSupprt = (type == 0 ? api.isSupportShare(item) : api.isSupportAuth(item));
            if (isSupprt) {
                // Every bit of 1001 must be set in mode: 0 gives false and 1001 gives true. The
                // result becomes the selected styling flag for every item built in this call.
                boolean hasQQAuth = (mode & 1001) == 1001;
                ShareItem shareItem = createItem(item, hasQQAuth);

                if (context != null) {
                    try {
                        // getIdentifier returns 0 when the app has no such dimen, which leaves
                        // minWidth unset; any error during the lookup is swallowed and the item is
                        // still added.
                        int minWidth = context.getResources().getIdentifier("auth_min_width", "dimen", context.getPackageName());
                        if (minWidth != 0) {
                            minWidth = context.getResources().getDimensionPixelSize(minWidth);
                            if (minWidth > 0) {
                                shareItem.minWidth = minWidth;
                            }
                        }
                    } catch (Throwable e) {
                    }
                }

                // Only these four types get an icon and title here; any other supported type keeps
                // the defaults that ShareItem starts with.
                switch (item) {
                    case 901: {
                        shareItem.iconRes = R.drawable.fenxiang_facebook;
                        shareItem.titleRes = R.string.title_facebook;
                    }
                    break;
                    case 903: {
                        shareItem.iconRes = R.drawable.fenxiang_twitter;
                        shareItem.titleRes = R.string.title_twitter;
                    }
                    break;
                    case 3: {
                        shareItem.iconRes = R.drawable.socialize_wechat;
                        shareItem.titleRes = R.string.title_wx;
                    }
                    break;
                    case 1: {
                        shareItem.iconRes = R.drawable.socialize_qq_on;
                        shareItem.titleRes = R.string.umeng_fb_contact_qq;
                    }
                    break;
                }

                itemList.add(shareItem);
            }
        }
        if (type == 0) {
            int checkBoxFlag = mode & 1;
        }
        return itemList;
    }

    private ShareItem createItem(int type, boolean selected) {
        ShareItem item = new ShareItem();
        // The selected look removes the background drawable and uses white text, and the normal
        // look uses the board background with gray text.
        item.backgroundRes = selected ? 0 : R.drawable.shareboard_item_background;
        item.type = type;
        item.textColorRes = selected ? R.color.share_text_white : R.color.share_text_gray;
        return item;
    }

    @Override
    public void configAuthView(ViewGroup containerView, OnShareItemClickListener holder) {
        // Unlike configSharedView, the auth board always uses the scrolling row.
        containerView.addView(createAuthView(containerView, holder));
    }
}
