/*
 * Shows plain text items in a ListView-style adapter whose rows are built in code rather than
 * inflated. Each row is a RelativeLayout holding one padded, coloured TextView. A holder kept in
 * the row's tag finds that TextView by a fixed id and sets the item text on it.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.utils.DisplayUtils;

public class TextItemAdapter extends DataAdapter<CharSequence> {

    /**
     * createView assigns this id to the TextView, and TextItemHolder looks the view up by the same
     * constant, so both must keep using it.
     */
    private static final int TEXT_VIEW_ID = 0x00010086;

    public TextItemAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        TextItemAdapter.TextItemHolder viewHolder = null;
        // New rows are built and given a holder. Recycled rows reuse the holder stored in their
        // tag.
        if (v == null) {
            v = createView();
            viewHolder = new TextItemAdapter.TextItemHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (TextItemAdapter.TextItemHolder) v.getTag();
        }

        viewHolder.bindText(getItem(position));
        return v;
    }

    private View createView() {
        RelativeLayout rootView = new RelativeLayout(context);

        TextView tv = new TextView(context);
        // Adds 10dp of top and bottom padding, converted to pixels, and no side padding.
        tv.setPadding(0, DisplayUtils.dpToPx(10.0f), 0, DisplayUtils.dpToPx(10.0f));
        // The text colour comes from the pay base uniform_text_1 resource.
        tv.setTextColor(context.getResources().getColor(R.color.uniform_text_1));
        tv.setId(TEXT_VIEW_ID);
        rootView.addView(tv);

        return rootView;

    }

    static class TextItemHolder {

        private TextView textView;

        private View rootView;

        public TextItemHolder(View rootView) {
            this.rootView = rootView;
            this.textView = rootView.findViewById(TEXT_VIEW_ID);
        }

        public void bindText(CharSequence cs) {
            textView.setText(cs);
        }
    }


}
