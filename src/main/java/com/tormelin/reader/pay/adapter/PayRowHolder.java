/*
 * Inflates the shared pay row layout; every pay adapter calls the one bind method, which sets its
 * three texts and its selected state.
 */
package com.tormelin.reader.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;

/**
 * One row of the pay lists: a title, a sub title and a tip (pay_row_item).
 */
class PayRowHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView subTitle;
    TextView tip;

    PayRowHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for its layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_row_item, parent, false));
        title = itemView.findViewById(R.id.title);
        subTitle = itemView.findViewById(R.id.sub_title);
        tip = itemView.findViewById(R.id.tip);
    }

    void bind(CharSequence titleText, CharSequence subText, CharSequence tipText, boolean selected) {
        title.setText(titleText);
        subTitle.setText(subText);
        tip.setText(tipText);
        // GONE rather than INVISIBLE, so a row without a tip takes no space for it.
        tip.setVisibility(tipText == null || tipText.length() == 0 ? View.GONE : View.VISIBLE);
        itemView.setSelected(selected);
    }
}
