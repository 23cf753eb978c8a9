/*
 * List adapter for VIP task books, whose holders inflate vip_task_book_item_layout. Binding stores
 * the book's detail url as a keyed tag on the cover and the book itself as the exchange button's
 * tag. The two click listeners read those tags back. A cover click sends the url and an exchange
 * click sends the book to the holder's listener. That listener is the adapter's innerListener,
 * which forwards to the public listener when one is set.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.vip.Response_33002_Book;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VipTaskAdapter extends ViewHolderListAdapter {
    /**
     * This may be null. innerListener checks it on every call, so setting it after holders exist
     * still takes effect.
     */
    public TaskClickListener listener;

    /**
     * Every holder gets this same forwarder, which keeps the holders independent of when the outer
     * listener is set.
     */
    private TaskClickListener innerListener = new TaskClickListener() {
        @Override
        public void onTextClick(String s) {
            if (listener != null) {
                listener.onTextClick(s);
            }
        }

        @Override
        public void onBookClick(Response_33002_Book response_33002_book) {
            if (listener != null) {
                listener.onBookClick(response_33002_book);
            }

        }
    };

    public VipTaskAdapter(Context context) {
        super(context);
    }

    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = new ViewHolder(inflate(R.layout.vip_task_book_item_layout));
        viewHolder.setListener(innerListener);
        return viewHolder;
    }

    public static class ViewHolder extends ItemHolder<Response_33002_Book> {
        @BindView(R.id.cover)
        RoundedImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.do_exchange)
        TextView doExchange;
        @BindView(R.id.read_num)
        View readNum;
        private TaskClickListener listener;

        public void setListener(TaskClickListener listener) {
            this.listener = listener;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The book name is limited to one ellipsized line, and its height wraps that line.
            bookName.setMaxLines(1);
            bookName.setEllipsize(TextUtils.TruncateAt.END);
            bookName.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


            // Field initializers run right after super(itemView) and before this body, so both
            // listeners are already non-null here.
            cover.setOnClickListener(coverClickListener);
            doExchange.setOnClickListener(exchangeClickListener);
            // The read count is hidden once at creation, and onBindData never fills it.
            readNum.setVisibility(View.GONE);
        }

        View.OnClickListener exchangeClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is the book stored by onBindData, and before the first bind it is
                    // null and null is passed on.
                    listener.onBookClick((Response_33002_Book) v.getTag());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        View.OnClickListener coverClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // the cover carries the detail url tagged under its own id
                if ((v.getTag(v.getId()) instanceof String)) {
                    if (listener != null) {
                        listener.onTextClick((String) v.getTag(v.getId()));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        @Override
        protected void onBindData(Response_33002_Book book) {
            try {
                // The url is keyed by the cover's own id, the same key the cover click listener
                // reads.
                cover.setTag(cover.getId(), book.detailUrl);
                ImageLoaderHolder.getImageLoader().pullForImageView(book.coverImg, R.drawable.default_book_cover, cover);
                bookName.setText(book.bookName);

                author.setText(book.author);

                // The two flags are read separately: canReceive == 1 sets the selected look, and
                // hadReceive == 1 picks the already-sent text over the can-send text.
                doExchange.setSelected(book.canReceive == 1);
                doExchange.setText(ResourceUtils.getString(book.hadReceive == 1 ? com.fenberen.pay.base.R.string.already_send : com.fenberen.pay.base.R.string.can_send));
                doExchange.setTag(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onTextClick receives the cover's detail url, and onBookClick receives the book tagged on the
     * exchange button.
     */
    public interface TaskClickListener {
        void onTextClick(String s);

        void onBookClick(Response_33002_Book response_33002_book);
    }
}
