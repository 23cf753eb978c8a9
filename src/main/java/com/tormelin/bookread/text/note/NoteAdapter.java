/*
 * Binds NoteData entries to horizontal rows made of an icon and a label. Day or night styling is
 * applied once, when each holder is created. Each row's selected state comes from the item's own
 * flag, not from the adapter's selection.
 */
package com.tormelin.bookread.text.note;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.commonlib.adapter.BaseRecyclerAdapter;
import com.tormelin.commonlib.adapter.BaseViewHolder;

public class NoteAdapter extends BaseRecyclerAdapter {
    private boolean enabled = true;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createNoteHolder(parent, viewType);
    }

    public NoteAdapter(Context context) {
        super(context);
    }

    @NonNull
    public NoteViewHolder createNoteHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoteViewHolder(this, inflate2(R.layout.list_item_text_note));
    }

    /**
     * An inner class, so each holder is tied to an enclosing NoteAdapter instance.
     */
    public class NoteViewHolder extends BaseViewHolder<NoteData> {
        TextView noteText;
        ImageView noteIcon;
        View rootView;
        private BaseRecyclerAdapter adapter;

        public NoteViewHolder(BaseRecyclerAdapter adapter, View itemView) {
            super(itemView);
            // Passes 1 for night mode and 0 for day mode, so tagged views inside the row are
            // styled to match the theme when the holder is built.
            ViewTagStyler.applyTagStyles(itemView, !ReadSettings.getInstance().isDayMode() ? 1 : 0);
            this.adapter = adapter;
            noteText = itemView.findViewById(R.id.text);
            noteIcon = itemView.findViewById(R.id.icon);
            rootView = itemView;
        }

        @Override
        public void bind(NoteData item, int position) {
            noteText.setText(item.text);
            noteIcon.setImageDrawable(item.icon);
            // The selected state is set on the whole row, so any state drawables in the layout
            // react to it.
            rootView.setSelected(item.selected);
        }
    }
}
