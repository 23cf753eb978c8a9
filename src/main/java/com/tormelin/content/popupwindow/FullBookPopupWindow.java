/*
 * Builds a bottom popup that offers to buy a whole book. It shows the book's name, cover, author
 * and price along with the user's balance, and forwards recharge and buy clicks to a
 * FullBookListener. A single FullViewHolder is rebound when updateContentView switches between the
 * day and night layouts, using the presence of a day_flag view to tell which one is bound.
 * setBookData stores the data that onBuy later passes back, while setUserInfo only renders the
 * balance.
 */
package com.tormelin.content.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.reader.glideimageload.GlideLoader;

/**
 * 全本购买
 */
public class FullBookPopupWindow extends BottomPopup {

    /**
     * Each layout is cached after its first inflation and reused on later mode switches.
     */
    private View dayView, nightView;
    /**
     * May be null, in which case both clicks are ignored.
     */
    private FullBookListener listener;
    /**
     * Passed unchanged to onBuy; null until setBookData runs.
     */
    private FullBookData bookData;

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return newViewHolder();
    }

    public void setListener(FullBookListener listener) {
        this.listener = listener;
    }

    public interface FullBookListener {

        void onRecharge();

        void onBuy(FullBookData bookData);
    }

    public FullBookPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        dayView = LayoutInflater.from(context).inflate(R.layout.day_full_buy_layout, null);
        return dayView;
    }


    protected View createNightContentView(Context context) {
        nightView = LayoutInflater.from(context).inflate(R.layout.night_full_buy_layout, null);
        return nightView;
    }

    public void setBookData(FullBookData bookData) {
        this.bookData = bookData;
        ((FullViewHolder) getViewHolder()).bindBookData(bookData);
    }

    public void updateContentView() {
        boolean dayMode = ReadSettings.getInstance().isDayMode();
        View contentView = null;
        // In day mode, a null dayFlag means the night layout is showing, so the code swaps in the
        // day layout, inflating it on first use.
        if (dayMode && ((FullViewHolder) getViewHolder()).dayFlag == null) {
            contentView = dayView == null ? createView(context) : dayView;
            setContentView(contentView);
        }
        // In night mode, a non-null dayFlag means the day layout is still bound, so the code swaps
        // in the night layout.
        if (!dayMode && ((FullViewHolder) getViewHolder()).dayFlag != null) {
            contentView = nightView == null ? createNightContentView(context) : nightView;
            setContentView(contentView);
        }
        // Holder fields are replaced only after a swap; if the layout already matches the mode,
        // nothing is rebound.
        if (contentView != null) {
            ((FullViewHolder) getViewHolder()).bind(contentView);
        }
    }

    protected FullViewHolder newViewHolder() {
        return new FullViewHolder();
    }

    public void setUserInfo(UserInfoData data) {
        ((FullViewHolder) getViewHolder()).bindUserInfo(data);
    }

    public class FullViewHolder implements PopupHolder {

        /**
         * Set by bind and non-null only for a layout containing a day_flag view.
         */
        public View dayFlag;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.recharge)
        TextView recharge;
        @BindView(R.id.buy_tip)
        TextView buyTip;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.account_money)
        TextView accountMoney;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.money)
        TextView money;
        @BindView(R.id.need_money)
        TextView needMoney;

        @Override
        public void bind(View contentView) {
            ButterKnife.bind(this, contentView);
            dayFlag = contentView.findViewById(R.id.day_flag);
            // getIdentifier returns 0 when no string named to_recharge exists, and the layout's
            // own text is kept in that case.
            int resId = contentView.getContext().getResources().getIdentifier("to_recharge", "string", contentView.getContext().getPackageName());
            if (resId > 0) {
                recharge.setText(resId);
            }
        }

        public void bindBookData(FullBookData data) {
            bookName.setText(data.bookName);
            new GlideLoader().pullForImageView(data.cover, R.drawable.default_book_1, cover);
            author.setText(data.author);
            needMoney.setText(data.needCoin);
        }
        /**
         * 显示 用户充值 金币
         */
        public void bindUserInfo(UserInfoData data) {
            // String.valueOf turns the balance into text, so a numeric value is shown as digits
            // rather than passed to setText(int) as a resource id.
            accountMoney.setText(String.valueOf(data.money));
        }

        @OnClick({R.id.recharge, R.id.confirm_buy})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.recharge:
                    if (listener != null) {
                        listener.onRecharge();
                    }
                    break;
                case R.id.confirm_buy:
                    if (listener != null) {
                        // Passes the data last given to setBookData, or null if it was never
                        // called.
                        listener.onBuy(bookData);
                    }
                    break;
            }
        }
    }
}
