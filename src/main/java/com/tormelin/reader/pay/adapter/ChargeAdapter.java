/*
 * Shows the coin charge items, followed by one extra row for choosing a coupon when there are both
 * items and effective coupons. Row selection is held as a position and the coupon choice as a
 * coupon id, and setting either rebinds every row. Clicks on charge rows and on the coupon row
 * both go to one OnItemClickListener. The adapter never changes the selection on a click, so the
 * listener has to set it.
 */
package com.tormelin.reader.pay.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.beandata.pay.Response_3703;
import com.tormelin.reader.pay.coupon.PayItemState;

import java.util.ArrayList;
import java.util.List;

/**
 * Coin charge items of action 3703 (view type 0), followed by one full-width coupon row (view
 * type 1) while the user holds effective coupons.
 */
public class ChargeAdapter extends RecyclerView.Adapter<PayRowHolder> {
    private List<PayItemState> data = new ArrayList<>();
    private List<CouponsData> effectiveCoupons = new ArrayList<>();
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private int selectedPosition = -1;
    /**
     * 0 means no coupon is chosen, and the coupon row then shows the choose prompt.
     */
    private int selectedCouponId = 0;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, Object data, int position);

        void onCouponClick();
    }

    public List<PayItemState> getData() {
        return data;
    }

    public void setData(ArrayList<PayItemState> list) {
        data = list == null ? new ArrayList<PayItemState>() : list;
        notifyDataSetChanged();
    }

    /**
     * Null for the coupon row or a position out of range.
     */
    public Object getItem(int position) {
        // With three charge items, position 3 is the coupon row and returns null here, as does -1.
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    public void setEffectiveCoupons(List<CouponsData> coupons) {
        effectiveCoupons = coupons == null ? new ArrayList<CouponsData>() : coupons;
        boolean held = false;
        // Checks whether the chosen coupon is still among the new ones; if it is not, the choice
        // falls back to 0 so the row never names a coupon that is no longer held.
        for (CouponsData coupon : effectiveCoupons) {
            held |= coupon.id == selectedCouponId;
        }
        if (!held) {
            selectedCouponId = 0;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCouponId() {
        return selectedCouponId;
    }

    public void setSelectedCouponId(int couponId) {
        selectedCouponId = couponId;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setDefaultPosition(int position) {
        setSelectedPosition(position);
    }

    /**
     * Selects as if the row had been clicked.
     */
    public void selectPosition(int position) {
        // When a listener is set, nothing is selected here: the listener gets a null view and must
        // call setSelectedPosition itself for the highlight to move.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, getItem(position), position);
        } else {
            setSelectedPosition(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is any position past the charge items, which only the trailing coupon row
        // reaches.
        return position < data.size() ? 0 : 1;
    }

    @Override
    public PayRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final PayRowHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            CouponsData selected = null;
            // There is no break, so if two coupons share the chosen id, the last one is shown.
            for (CouponsData coupon : effectiveCoupons) {
                if (coupon.id == selectedCouponId) {
                    selected = coupon;
                }
            }
            holder.bind(selected == null ? holder.itemView.getContext().getString(R.string.coupon_choose) : selected.amount,
                    selected == null ? null : selected.couponTypeName, null, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onCouponClick();
                    }
                }
            });
            return;
        }
        final PayItemState state = data.get(position);
        Response_3703.ChargeItem_3703 item = state.item;
        holder.bind(item.title, item.detail, item.tipStr, position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, because rows
                    // can move without being rebound; it is -1 (NO_POSITION) while the row is
                    // being removed.
                    onItemClickListener.onItemClick(v, state, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 3 items and 2 coupons give 4 rows, while 0 items or 0 coupons give no
        // coupon row at all.
        return data.size() + (effectiveCoupons.isEmpty() || data.isEmpty() ? 0 : 1);
    }
}
