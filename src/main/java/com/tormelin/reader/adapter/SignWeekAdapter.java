/*
 * Recycler adapter for a week of sign-in days. Each SignDayHolder holds its adapter so it can call
 * isLastItem, drawing connecting lines between cells and showing either a credit number or a state
 * icon for each day. The cell at position 6 is treated as the week-end lottery cell. It shakes
 * when it is today, signed and its lottery unused, unless animations are disabled in ReadConfig.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.bookread.common.config.ReadConfig;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;
import com.jr.changduxiaoshuo.R;

public class SignWeekAdapter extends BaseRecyclerAdapter {
    public SignWeekAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The last day of the week opens the lottery once it is signed and the lottery is unused.
     */
    public boolean isSignable(DateInfo day) {
        // Uses the same signed test (stat == 1) and lottery flag as the shake check in
        // SignDayHolder.bind, but without its isToday and position tests.
        return day != null && isLastItem(day) && day.stat == 1 && !day.hasLottery;
    }

    public SignDayHolder createHolder(ViewGroup parent, int viewType) {
        SignDayHolder holder = new SignDayHolder(inflateView(R.layout.item_sign_week), this);
        return holder;
    }

    public static class SignDayHolder extends BaseViewHolder<DateInfo> {
        TextView dayText;
        TextView creditText;
        ImageView stateIcon;
        View lineLeft, lineRight;
        private SignWeekAdapter adapter;

        public SignDayHolder(View itemView, SignWeekAdapter adapter) {
            super(itemView);
            lineLeft = itemView.findViewById(R.id.line_left);
            lineRight = itemView.findViewById(R.id.line_right);
            dayText = itemView.findViewById(com.tormelin.bookread.R.id.day);
            creditText = itemView.findViewById(R.id.credit);
            stateIcon = itemView.findViewById(R.id.img_credit_state);
            this.adapter = adapter;
        }

        @Override
        public void bind(DateInfo entity, int position) {
            // Lines join neighbouring cells, so the first cell has no left line and the last item
            // has no right line.
            lineLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            lineRight.setVisibility(adapter.isLastItem(entity) ? View.INVISIBLE : View.VISIBLE);
            dayText.setText(entity.date);
            creditText.setText(String.valueOf(entity.jiFenNum));
            boolean signed = entity.stat == 1;
            boolean last = position == 6;
            // Credit text shows only for unsigned days other than position 6. Otherwise the icon
            // shows: the lottery image at position 6 and the signed mark elsewhere.
            creditText.setVisibility(signed || last ? View.GONE : View.VISIBLE);
            stateIcon.setVisibility(signed || last ? View.VISIBLE : View.GONE);
            stateIcon.setImageResource(last ? R.drawable.img_week_end_lottery : R.drawable.img_week_signed);

            if (entity.isToday  && last&&  signed  && !entity.hasLottery && !ReadConfig.isAnimationDisabled()) {
                Animation shake = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.animation_shake);
                shake.setRepeatMode(Animation.REVERSE);
                stateIcon.startAnimation(shake);
            } else {
                // Clearing is needed because recycled holders may still be running a shake from an
                // earlier bind.
                stateIcon.clearAnimation();
            }
        }

    }

}
