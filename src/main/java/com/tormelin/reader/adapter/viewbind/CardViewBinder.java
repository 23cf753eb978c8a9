/*
 * Fills the views of home-page card rows held by a CommonViewHolder, picking one binding routine
 * from an integer card type. Each routine sets the card title and then binds its main child: a
 * grid capped at four books, a three-row horizontal grid with rank badges, a horizontal strip, a
 * looping ViewPager with a dot indicator and a frame-animated background, or a single book.
 * Objects built on the first bind (adapters, the indicator navigator, the animator) are stored in
 * view tags. Later binds of the same holder reuse them and only push new data. Clicked views carry
 * their BookData or CardData under the HomeCardAdapter.holderDataKey tag, so the one shared click
 * listener can tell what was tapped.
 */
package com.tormelin.reader.adapter.viewbind;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.R;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.CardData;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.reader.adapter.BookIndexType6Adapter;
import com.tormelin.reader.adapter.HomeCardAdapter;
import com.tormelin.reader.adapter.BookGridAdapter;
import com.tormelin.reader.adapter.BannerPagerAdapter;
import com.tormelin.reader.adapter.PageAdapter;
import com.tormelin.reader.view.tab.PagerCircleIndicator;
import com.tormelin.reader.view.widget.CarouselScaleHelper;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 卡片布局的ViewBinder
 */
public class CardViewBinder {

    /**
     * 与 Boolean.TRUE.hashCode() 的值相同
     */
    public static int BOOLEAN_TRUE_HASH = 1231;

    /**
     * Dispatches on cardType 1 to 6; any other value leaves the holder untouched. The same
     * listener goes to every routine and receives clicks from both header "more" views and book
     * items.
     */
    public static void bindCard(int cardType, CommonViewHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        switch (cardType) {
            case 1:
                bindGuessLikeList(holder, cardData, onClickListener);
                break;
            case 2:
                bindBestSellList(holder, cardData, onClickListener);
                break;
            case 3:
                bindBannerPager(holder, cardData, onClickListener);
                break;
            case 4:
                bindTitleAndMore(holder, cardData, onClickListener);
                break;
            case 5:
                bindSingleBookCard(holder, cardData, onClickListener);
                break;
            case 6:
                bindBookIndexList(holder, cardData, onClickListener);
                break;
        }
    }

    private static void bindBookIndexList(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        holder.setText(R.id.title, cardData.Title);
        bindMoreButton(holder, cardData, listener);
        // The adapter is kept in the grid's plain tag, so rebinding the same holder reuses it
        // instead of allocating a new one.
        ExpandableHeightGridView listView = (ExpandableHeightGridView) holder.findView(com.jr.changduxiaoshuo.R.id.book_list);
        BookIndexType6Adapter adapter;
        if (listView.getTag() == null) {
            adapter = new BookIndexType6Adapter(holder.getContext(), listener);
            listView.setTag(adapter);
        } else {
            adapter = (BookIndexType6Adapter) listView.getTag();
        }
        // Trims the card's own list in place by removing from the end down to index 4, so a list
        // of 7 keeps indices 0-3. The CardData stays shortened for anything that reads it later.
        if(cardData.Data.size()>4){
            //最多展示4个
            for(int i =cardData.Data.size()-1;i>=4;i--){
                cardData.Data.remove(i);
            }
        }
        // setAdapter runs on every bind, even when the adapter was reused, and only then are the
        // trimmed items pushed.
        listView.setAdapter(adapter);
        adapter.setItems(cardData.Data);
    }

    /**
     * 热销推荐
     */
    private static void bindBestSellList(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        holder.setText(R.id.title, cardData.Title);
        View bookListView = holder.findView(com.jr.changduxiaoshuo.R.id.book_list);
        // Only a RecyclerView receives books; with any other view type the card shows just its
        // title.
        if (bookListView instanceof RecyclerView) {
            Object tag = bookListView.getTag();
            // A LayoutRecyclerAdapter in the tag means an earlier bind already set this view up,
            // so only the items are replaced.
            if (tag instanceof LayoutRecyclerAdapter) {
                LayoutRecyclerAdapter<BookData> adapter = (LayoutRecyclerAdapter<BookData>) bookListView.getTag();
                adapter.setItems(cardData.Data);
            } else {
                LayoutRecyclerAdapter<BookData> adapter = createBestSellAdapter(listener);
                // A span count of 3 with horizontal orientation lays the books out in three rows
                // that scroll sideways, filling column by column.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.getContext(), 3, GridLayoutManager.HORIZONTAL, false);

                RecyclerView recyclerView = (RecyclerView) bookListView;
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setItems(cardData.Data);
                // Storing the adapter in the tag marks the RecyclerView as initialised, so later
                // binds take the branch above.
                bookListView.setTag(adapter);
            }
        }
    }

    private static LayoutRecyclerAdapter<BookData> createBestSellAdapter(View.OnClickListener listener) {
        // 标签封装数据 + 点击事件统一处理
        LayoutRecyclerAdapter<BookData> adapter = new LayoutRecyclerAdapter<BookData>(null, com.jr.changduxiaoshuo.R.layout.store_index_best_sell_book_layout) {
            @Override
            protected void bindItem(CommonViewHolder holder, BookData data, int position) {
                // The item view carries its BookData so the listener registered through
                // setOnClickListener2 can find the tapped book under holderDataKey.
                holder.getItemView().setTag(HomeCardAdapter.holderDataKey, data);

                //排行标识
                int rank = position + 1;
                // Ranks 1-3 each select their own badge drawable, e.g. position 1 gives rank 2 and
                // the name search_hot_no2; every later rank shares search_hot_no_other.
                String what = "_other";
                if (rank < 4) {
                    what = String.valueOf(rank);
                }
                String resName = new StringBuffer("search_hot_no").append(what).toString();
                // The drawable is looked up by name at runtime, so a renamed or missing resource
                // does not fail the build.
                int id = holder.getContext().getResources().getIdentifier(resName, "drawable", holder.getContext().getPackageName());
                if (id != -1) {
                    holder.setImageRes(com.jr.changduxiaoshuo.R.id.rank_group, id);
                }
                // Ranks below 10 are zero-padded to two digits: position 0 shows 01, and position
                // 9 shows 10.
                holder.setText(com.jr.changduxiaoshuo.R.id.rank_tv, rank < 10 ? "0" + rank : String.valueOf(rank));

                //封面
                holder.loadImageWithPlaceholder(com.jr.changduxiaoshuo.R.id.book_cover, com.jr.changduxiaoshuo.R.drawable.default_book_cover, data.Cover);

                //书名
                holder.setText(com.jr.changduxiaoshuo.R.id.book_name, data.Name);

                //分类
                holder.setText(com.jr.changduxiaoshuo.R.id.type, data.category);

                //作者
                holder.setText(com.jr.changduxiaoshuo.R.id.author, data.Author);
            }
        };
        adapter.setOnClickListener2(listener);
        return adapter;
    }

    private static void bindGuessLikeList(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        holder.setText(R.id.title, cardData.Title);

        View moreView = holder.findView(com.jr.changduxiaoshuo.R.id.more);
        moreView.setOnClickListener(listener);
        // The more button is shown only when the title equals the guess_you_like string, ignoring
        // case; any other title bound through this card type hides it.
        moreView.setVisibility(ResourceUtils.getString(com.fenberen.pay.base.R.string.guess_you_like).equalsIgnoreCase(cardData.Title) ? View.VISIBLE : View.GONE);

        View bookListView = holder.findView(com.jr.changduxiaoshuo.R.id.book_list);
        if (bookListView instanceof RecyclerView) {
            Object tag = bookListView.getTag();
            if (tag instanceof LayoutRecyclerAdapter) {
                LayoutRecyclerAdapter<BookData> adapter = (LayoutRecyclerAdapter<BookData>) bookListView.getTag();
                adapter.setItems(cardData.Data);
            } else {
                LayoutRecyclerAdapter<BookData> adapter = createGuessLikeAdapter(listener);
                // A single horizontal row, unlike the three-row grid of the best-seller card.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.getContext(), LinearLayoutManager.HORIZONTAL, false);
                RecyclerView recyclerView = (RecyclerView) bookListView;
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setItems(cardData.Data);
                bookListView.setTag(adapter);
            }
        }
    }

    private static LayoutRecyclerAdapter<BookData> createGuessLikeAdapter(View.OnClickListener listener) {
        LayoutRecyclerAdapter<BookData> adapter = new LayoutRecyclerAdapter<BookData>(null, com.jr.changduxiaoshuo.R.layout.store_index_guess_like_book_layout) {
            @Override
            protected void bindItem(CommonViewHolder holder, BookData data, int position) {
                holder.getItemView().setTag(HomeCardAdapter.holderDataKey, data);

                //封面
                holder.loadImageWithPlaceholder(com.jr.changduxiaoshuo.R.id.book_cover, com.jr.changduxiaoshuo.R.drawable.default_book_cover, data.Cover);

                //书名
                holder.setText(com.jr.changduxiaoshuo.R.id.book_name, data.Name);
            }
        };
        adapter.setOnClickListener2(listener);
        return adapter;
    }

    /**
     * Binds the banner card: a header with a more link, a frame-animated background, a dot
     * indicator, and a ViewPager of books whose selected page drives the name, author and score
     * views outside the pager.
     */
    private static void bindBannerPager(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        holder.setText(R.id.title, cardData.Title);
        holder.setText(com.jr.changduxiaoshuo.R.id.more, cardData.MoreText);
        holder.setTag(com.jr.changduxiaoshuo.R.id.more, HomeCardAdapter.holderDataKey, cardData);
        holder.setOnClickListener(com.jr.changduxiaoshuo.R.id.more, listener);

        View bgView = holder.findView(com.jr.changduxiaoshuo.R.id.bg_view);
        ValueAnimator animator;
        // The animator is created once per background view. createBackgroundAnimator starts it and
        // stores it under anim_data_tag_key, where later binds find it.
        if (bgView.getTag(com.fenberen.pay.base.R.id.anim_data_tag_key) == null) {
            animator = createBackgroundAnimator(bgView);
        } else {
            animator = (ValueAnimator) bgView.getTag(com.fenberen.pay.base.R.id.anim_data_tag_key);
        }

        // Restarts the cached animator when a rebind finds it stopped.
        if (!animator.isRunning()) {
            animator.start();
        }

        ViewPager pagerView = (ViewPager) holder.findView(com.jr.changduxiaoshuo.R.id.book_list);
        MagicIndicator indicator = (MagicIndicator) holder.findView(com.jr.changduxiaoshuo.R.id.indicator);
        // The indicator is bound before the pager, so its circle count follows the new card's list
        // size.
        bindPageIndicator(holder.getContext(), indicator, cardData);

        BannerPagerAdapter pageAdapter = null;
        if (pagerView.getTag() == null) {
            pageAdapter = new BannerPagerAdapter();
            // A page click tags the tapped view with its book and forwards it to the card's
            // listener; with a null listener the click is dropped.
            pageAdapter.setBinder(new PageAdapter.PageBinder<BookData>() {
                @Override
                public void onItemClick(View view, BookData data) {
                    if (listener != null) {
                        view.setTag(HomeCardAdapter.holderDataKey, data);
                        listener.onClick(view);
                    }
                }
            });
            final BannerPagerAdapter finalAdapter = pageAdapter;
            pagerView.setAdapter(pageAdapter);
            // Keeps up to five pages alive on each side of the current one. The adapter doubles as
            // the page transformer.
            pagerView.setOffscreenPageLimit(5);
            pagerView.setPageTransformer(false, pageAdapter);
            pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // With looping, pager positions can run far past the list length, so they are
                    // folded back by the adapter's page count before being used as an index.
                    position = position % finalAdapter.getPageCount();
                    indicator.onPageSelected(position);//热点变化
                    indicator.onPageScrolled(position, 0, 0);//位置变化
                    try {
                        // The card is read from the pager's tag rather than captured, because this
                        // listener is added only once while every bind replaces that tag. The
                        // texts therefore always come from the latest card.
                        CardData currentCard = (CardData) pagerView.getTag(HomeCardAdapter.holderDataKey);
                        BookData currentData = currentCard.Data.get(position);
                        holder.setText(com.jr.changduxiaoshuo.R.id.book_name, currentData.Name);
                        holder.setText(com.jr.changduxiaoshuo.R.id.author_name, currentData.Author);

                        holder.setText(com.jr.changduxiaoshuo.R.id.score_tv, currentData.score);

                        // A score that does not parse as a number falls back to a full five-star
                        // rating. Any other failure, such as a missing card or an index past the
                        // list, leaves the texts as they were.
                        try {
                            ((MaterialRatingBar) holder.findView(com.jr.changduxiaoshuo.R.id.rating)).setRating(Float.parseFloat(currentData.score));
                        } catch (Throwable ignored) {
                            ((MaterialRatingBar) holder.findView(com.jr.changduxiaoshuo.R.id.rating)).setRating(5);
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // A non-null tag marks the pager as initialised, so later binds take the else branch.
            pagerView.setTag(pageAdapter);

            // The opening page is set after layout through post, using the size seen on this first
            // bind. The base is the middle item, (size + 1) / 2 - 1: 2 for five books and 1 for
            // four. With looping it is multiplied by 9999, e.g. 19998 for five books, which starts
            // far from position 0.
            int size = cardData.Data.size();
            if (size > 0) {
                pagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (size > 0) {
                            pagerView.setCurrentItem((((size + 1) / 2) - 1) * (finalAdapter.isLoop() ? 9999 : 1));
                        }
                    }
                });
            }
        } else if (pagerView.getTag() instanceof BannerPagerAdapter) {
            pageAdapter = (BannerPagerAdapter) pagerView.getTag();
        }
        // Updated on every bind, before the items, so page selection reads this card's list.
        pagerView.setTag(HomeCardAdapter.holderDataKey, cardData);
        // pageAdapter stays null when the pager's tag holds something other than a
        // BannerPagerAdapter, and in that case no items are set.
        if (pageAdapter != null) {
            pageAdapter.setItems(cardData.Data);
        }
    }

    /**
     * Builds the dot navigator only on the first bind and keeps it in the indicator's tag; later
     * binds just reset the circle count to the card's list size. Dots are 1.5 dp in radius and 6
     * dp apart, and the selected dot uses the main colour.
     */
    private static void bindPageIndicator(Context context, MagicIndicator indicator, CardData cardData) {
        if (indicator.getTag() == null) {
            PagerCircleIndicator magicIndicator = new PagerCircleIndicator(context);
            magicIndicator.setCircleCount(cardData.Data.size());
            magicIndicator.setRadius(DisplayUtils.dpToPx(1.5f));
            magicIndicator.setCircleSpacing(DisplayUtils.dpToPx(6f));
            magicIndicator.setChoiceColor(ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color));
            magicIndicator.setUnChoiceColor(Color.parseColor("#858585"));
            indicator.setNavigator(magicIndicator);
            indicator.setTag(magicIndicator);
        } else if (indicator.getTag() instanceof PagerCircleIndicator) {
            ((PagerCircleIndicator) indicator.getTag()).setCircleCount(cardData.Data.size());
        }
    }

    /**
     * Gives the RecyclerView a CarouselLayoutManager built with arguments 0 and true, with the
     * scale helper as post-layout listener, a centre-scroll listener, an item-selection callback
     * and setMaxVisibleItems(2). The BookGridAdapter is only created and returned; it is not set
     * on the RecyclerView here.
     */
    private static BookGridAdapter setupCarousel(RecyclerView recyclerView, CarouselLayoutManager.OnCenterItemSelectionListener click) {
        final CarouselScaleHelper helper = new CarouselScaleHelper();
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(0, true);
        layoutManager.setPostLayoutListener(helper);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.addOnItemSelectionListener(click);
        BookGridAdapter adapter = new BookGridAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new com.azoft.carousellayoutmanager.CenterScrollListener());
        layoutManager.setMaxVisibleItems(2);
        return adapter;
    }

    /**
     * Background frame loop: the value runs linearly from 0 to 9450 over 9450 ms, so it equals the
     * elapsed milliseconds in each cycle, and the cycle restarts forever.
     */
    private static ValueAnimator createBackgroundAnimator(View bgView) {
        ValueAnimator va = ValueAnimator.ofInt(0, 9450);
        va.setDuration(9450);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        // start() runs before the update listener is added; the listener still receives every
        // later frame.
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Integer) {
                    // The frame index is elapsed ms / 90 + 1, giving 1 to 106 per cycle. For
                    // example, value 185 gives 185 / 90 = 2, plus 1, so frame 3 uses
                    // tag_index_anim_3.
                    int loopIndex = ((Integer) value) / 90 + 1;//每90毫秒切换一帧
                    if (bgView != null) {
                        Object tag = bgView.getTag(com.fenberen.pay.base.R.id.anim_index_tag_key);
                        // The last frame index is kept under anim_index_tag_key. The resource
                        // lookup and the background change therefore run only when the index
                        // moves, roughly every 90 ms, rather than on every animation tick.
                        if ((tag instanceof Integer && ((int) tag) != loopIndex) || tag == null) {
                            bgView.setTag(com.fenberen.pay.base.R.id.anim_index_tag_key, loopIndex);
                            String resName = "tag_index_anim_" + loopIndex;
                            int imgResId = bgView.getContext().getResources().getIdentifier(resName, "drawable", bgView.getContext().getPackageName());
                            // getIdentifier returns 0 for an unknown name, so a frame without a
                            // drawable keeps the previous background.
                            if (imgResId > 0) {
                                bgView.setBackgroundResource(imgResId);
                            }
                        }
                    }
                }
            }
        });
        // Stored here so bindBannerPager and the attach listener below both find this same
        // animator.
        bgView.setTag(com.fenberen.pay.base.R.id.anim_data_tag_key, va);
        // Ties the loop to window attachment: the animator restarts when the view is attached and
        // is stopped on detach, so a card that has scrolled off screen stops changing its
        // background.
        bgView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Object animData = v.getTag(com.fenberen.pay.base.R.id.anim_data_tag_key);
                if (animData instanceof ValueAnimator) {
                    ValueAnimator innerAnim = ((ValueAnimator) animData);
                    if (!innerAnim.isRunning()) {
                        innerAnim.start();
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Object animData = v.getTag(com.fenberen.pay.base.R.id.anim_data_tag_key);
                if (animData instanceof ValueAnimator) {
                    ValueAnimator innerAnim = ((ValueAnimator) animData);
                    innerAnim.cancel();
                    innerAnim.end();
                }
            }
        });
        return va;
    }

    /**
     * Header-only card: the title plus the optional more button.
     */
    private static void bindTitleAndMore(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        holder.setText(R.id.title, cardData.Title);
        bindMoreButton(holder, cardData, listener);
    }

    /**
     * Shows the card's first book and makes the whole item view clickable, with that book in its
     * tag. An empty list makes get(0) throw. The catch below swallows that and any other error, so
     * the holder keeps whatever it showed before.
     */
    private static void bindSingleBookCard(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        try {
            BookData data = cardData.Data.get(0);

            holder.getItemView().setTag(HomeCardAdapter.holderDataKey, data);
            holder.getItemView().setOnClickListener(listener);

            //封面
            holder.loadImageWithPlaceholder(com.jr.changduxiaoshuo.R.id.cover, com.jr.changduxiaoshuo.R.drawable.default_book_cover, data.Cover);

            //书名
            holder.setText(com.jr.changduxiaoshuo.R.id.book_name, data.Name);

            //简介
            holder.setText(com.jr.changduxiaoshuo.R.id.desc, data.Introduction);

            //作者
            holder.setText(com.jr.changduxiaoshuo.R.id.author, data.Author);

            // Views named type_1 to type_4 are looked up by name, and only the one whose number
            // equals data.cardType is shown. For example, cardType 2 shows type_2 alone, while a
            // cardType of 0 or less, or above 4, hides all four. A name with no matching view is
            // skipped.
            for (int i = 0; i < 4; i++) {
                String viewName = "type_" + (i + 1);
                View subTitleView = holder.findViewByName(viewName);
                if (subTitleView != null) {
                    if (data.cardType > 0) {
                        if ((i + 1) == data.cardType) {//显示
                            subTitleView.setVisibility(View.VISIBLE);
                        } else {
                            subTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        subTitleView.setVisibility(View.GONE);
                    }
                }
            }

            // Only types 1 and 2 have text to fill. Type 2 joins score and count, e.g. 8.5 and 120
            // give 8.5(120).
            if (data.cardType == 1) {
                holder.setText(com.jr.changduxiaoshuo.R.id.type_1_tv, data.category);
            } else if (data.cardType == 2) {
                holder.setText(com.jr.changduxiaoshuo.R.id.type_2_comment_info, data.score + "(" + data.scoreNumber + ")");
            } else if (data.cardType == 3) {

            }
        } catch (Throwable e) {
        }
    }

    /**
     * TextUtils.isEmpty treats null and empty alike, so a card without MoreText hides the button.
     * A layout without the view is left alone. The card goes into the view's tag for the click
     * listener.
     */
    private static void bindMoreButton(CommonViewHolder holder, CardData cardData, View.OnClickListener listener) {
        TextView moreView = (TextView) holder.findView(com.jr.changduxiaoshuo.R.id.more);
        if (moreView != null) {
            moreView.setVisibility(TextUtils.isEmpty(cardData.MoreText) ? View.GONE : View.VISIBLE);
            moreView.setText(cardData.MoreText);
            moreView.setTag(HomeCardAdapter.holderDataKey, cardData);
            moreView.setOnClickListener(listener);
        }
    }

}
