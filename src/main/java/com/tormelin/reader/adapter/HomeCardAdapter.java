/*
 * Drives the home store's multi-type card list. Each LocalCardData's type picks the layout,
 * CardViewBinder fills the card, and type 0 cards also get an auto-scrolling ConvenientBanner. One
 * shared click listener is handed to every bound card: it tells book taps apart from the more
 * button by view id, reads the bound object from the holderDataKey tag, then calls the
 * CardClickListener and sends a ReportUtils click event. onItemViewCreated styles new item views
 * by type before any bind.
 */
package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.CardData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.adapter.viewbind.CardViewBinder;
import com.tormelin.reader.glideimageload.GlideLoader;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class HomeCardAdapter extends LayoutRecyclerAdapter<LocalCardData> {
    /**
     * Tag key shared with BookGridAdapter and RankBookAdapter, which store the bound book under it
     * for clickListener to read.
     */
    public static int holderDataKey = "holder_data".hashCode();
    private CardClickListener listener;
    /**
     * Created on the first banner bind and reused for every later bind.
     */
    private CBViewHolderCreator bannerCreator = null;
    private ImageLoader imageLoader = new GlideLoader();

    public HomeCardAdapter(List<LocalCardData> list, int[] resIds) {
        super(list, resIds);
    }

    @Override
    public int getItemViewType(int position) {
        // The card's own type value is the RecyclerView view type, and both onItemViewCreated and
        // bindItem branch on it.
        return items.get(position).type;
    }

    public void setItem(int position, LocalCardData data) {
        // Replaces one card in place and redraws only that row; position must be within items.
        if (null != items) {
            items.set(position, data);
            notifyItemChanged(position);
        }
    }

    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() != R.id.more) {
                if (null != listener) {
                    // A view not tagged with a BookData, including one with no tag, is ignored
                    // here apart from tracking.
                    BookData book = v.getTag(holderDataKey) instanceof BookData ? (BookData) v.getTag(holderDataKey) : null;
                    if (book != null) {
                        listener.onBookClick(book);
                        String tabName = "";
                        // Finds the first card whose book list holds this book (compared by
                        // equals) and uses that card's title as the tab name. The name stays empty
                        // if no card holds the book.
                        for (LocalCardData data : HomeCardAdapter.this.getItems()) {
                            if (data.data != null && data.data.Data != null && data.data.Data.contains(book)) {
                                tabName = data.data.Title;
                                break;
                            }
                        }
                        ReportUtils.report("click", book.BookId + "", "3001000", null, tabName, null);
                    }
                }
            } else {
                // A more button tagged with its CardData opens that card's more link, passed as a
                // BookData that carries only Title and Url. An untagged more button is treated as
                // the guess-like entry.
                if (v.getTag(holderDataKey) instanceof CardData) {
                    CardData data = (CardData) v.getTag(holderDataKey);
                    if (null != listener) {
                        BookData bookData = new BookData();
                        bookData.Title = data.MoreText;
                        bookData.Url = data.moreUrl;
                        listener.onMoreClick(bookData);
                        ReportUtils.report("click", "0", "3001000", "1", data.Title, null);
                    }
                } else {
                    if (null != listener) {
                        listener.onGuessLikeClick();
                    }
                    // Unlike the other branches, this report is sent even when no listener is set.
                    ReportUtils.report("click", "0", "3001000", null, "猜你喜欢", null);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onItemViewCreated(View itemView, int viewType) {
        super.onItemViewCreated(itemView, viewType);
        if (viewType == 3) {
            View bId = itemView.findViewById(R.id.bg_view);
            int width = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            bId.getLayoutParams().width = width;
            // The background fills the screen width at a 450:482 ratio plus one pixel. For
            // example, 1080px wide gives 1080 / 450 * 482 = 1156.8, cast to 1156, plus 1 = 1157.
            bId.getLayoutParams().height = (int) (width / 450f * 482f) + 1;
        }
        // Types 1, 4 and 6 get one rounded fill behind the more button and type 3 gets another,
        // both with a 10dp radius.
        if (viewType == 1 || viewType == 4 || viewType == 6) {
            View ivBtn = itemView.findViewById(R.id.more);
            Drawable drawable = DrawableUtils.solidDrawableWithRadius(itemView.getContext(),
                    Color.parseColor("#fff4f4"), DisplayUtils.dipToPxRounded(10));
            ViewUtils.setBackground(ivBtn, drawable);
        }

        if (viewType == 3) {
            View ivBtn = itemView.findViewById(R.id.more);
            Drawable drawable = DrawableUtils.solidDrawableWithRadius(itemView.getContext(),
                    Color.parseColor("#1aff2122"), DisplayUtils.dipToPxRounded(10));
            ViewUtils.setBackground(ivBtn, drawable);
        }
    }

    @Override
    protected void bindItem(CommonViewHolder holder, LocalCardData item, int position) {
        CardData data = item.data;

        // The view type is read from the item again here, so it matches the layout this holder was
        // created for.
        CardViewBinder.bindCard(getItemViewType(position), holder, data, clickListener);
        if (getItemViewType(position) == 0) {
            this.bindBanner(holder, data);
        }
    }

    private void bindBanner(CommonViewHolder holder, CardData cardData) {
        ConvenientBanner banner = (ConvenientBanner) holder.findView(R.id.convenientBanner);
        if (bannerCreator == null) {
            bannerCreator = new CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return new BannerSlideHolder(itemView, imageLoader);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.store_index_banner_item;
                }
            };
        }
        // A page tap passes that page's BookData to onMoreClick and reports its Url.
        banner.setPages(bannerCreator, cardData.Data).setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (listener != null) {
                            listener.onMoreClick(cardData.Data.get(position));
                            ReportUtils.report("ShowAd", cardData.Data.get(position).Url, "10030101");
                        }
                    }
                }).setPointViewVisible(true).setPageIndicator(new int[]{R.drawable.store_banner_no_sel, R.drawable.store_banner_sel});
        // This guard avoids calling startTurning again on a rebound banner that is already
        // scrolling.
        if (!banner.isTurning()) {
            banner.startTurning(3000L);
        }
        // With one page or none, looping, indicators and auto-scroll are all turned off after the
        // start above.
        if (cardData.Data.size() <= 1) {
            banner.setCanLoop(false).setPointViewVisible(false).stopTurning();
        }
        holder.setVisible(false);
    }

    public static class BannerSlideHolder extends Holder {
        private ImageView bannerImage;
        private ImageLoader imageLoader;

        public BannerSlideHolder(View itemView, ImageLoader imageLoader) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner);
            this.imageLoader = imageLoader;
        }

        @Override
        public void updateUI(Object entity) {
            // Entities are the BookData items from cardData.Data that were passed to setPages.
            BookData data = (BookData) entity;
            bindBook(data);
        }

        @Override
        protected void initView(View itemView) {

        }

        public void bindBook(BookData book) {
            // Load failures are caught and printed so that one bad banner entry does not break the
            // bind.
            try {
                imageLoader.pullForImageView(book.Img, bannerImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host to receive book taps, more-link taps (banner pages included) and the
     * guess-like entry.
     */
    public interface CardClickListener {
        void onMoreClick(BookData data);

        void onGuessLikeClick();

        void onBookClick(BookData data);

    }

}
