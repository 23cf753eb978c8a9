/*
 * Shows a popup with a horizontal list of note actions and an up and a down arrow. The constructor
 * builds the themed background, the list, the adapter and the arrow images. setNotes then fills
 * the list and installs the click listener, which gets the string resource id of the tapped
 * action. The popup height is the scaled height of a reference bitmap, measured once for each
 * instance. Callers use setArrowsVisible to pick which arrow shows.
 */
package com.tormelin.bookread.text.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NotePopupWindow extends android.widget.PopupWindow {
    public NoteAdapter adapter;
    private OnNoteClickListener listener;
    private ImageView upArrow;
    private ImageView downArrow;
    /**
     * -1 means not yet measured; measureHeight replaces it with the computed pixel height and
     * returns that cached value afterwards.
     */
    private int arrowHeight = -1;


    public NotePopupWindow(Activity activity) {
        View view = View.inflate(activity, R.layout.text_note, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // measureHeight runs before the views are looked up, and only needs resources and display
        // metrics.
        setHeight(measureHeight(activity));

        boolean dayMode = ReadSettings.getInstance().isDayMode();
        upArrow = view.findViewById(R.id.up_arrow);
        downArrow = view.findViewById(R.id.down_arrow);

        ViewUtils.setBackground(view.findViewById(R.id.back),
                DrawableUtils.solidDrawableWithRadius(activity, dayMode ? Color.BLACK : android.graphics.Color.parseColor("#3b3b3b"), DisplayUtils.dpToPx(8.0F)));
        RecyclerView recyclerView = view.findViewById(R.id.notes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoteAdapter(activity);

        // Does nothing until setNotes has supplied a listener. Otherwise it reads the NoteData
        // stored on the clicked view under style_click_wrap_data and forwards its string id.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    NoteData data = (NoteData) view.getTag(R.id.style_click_wrap_data);
                    listener.onNoteSelected(data.text);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        if (dayMode) {
            upArrow.setImageResource(R.drawable.note_up_arrow);
            downArrow.setImageResource(R.drawable.note_down_arrow);
        } else {
            upArrow.setImageResource(R.drawable.night_note_up_arrow);
            downArrow.setImageResource(R.drawable.night_note_down_arrow);
        }
    }

    /**
     * A bounds-only decode fills outHeight without allocating pixels. That height is multiplied by
     * display density and truncated, so an outHeight of 45 at density 1.5 gives 67.
     */
    private int measureHeight(Context context) {
        if (arrowHeight == -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.note_btn_leftup, options);
            final float density = context.getResources().getDisplayMetrics().density;
            arrowHeight = Float.valueOf(options.outHeight * density).intValue();
        }

        return arrowHeight;
    }

    /**
     * Builds one entry per id, in input order, and keeps only the ids that were given an icon.
     * Unknown ids are dropped as well. Passing an empty list clears the popup.
     */
    public void setNotes(List<Integer> notes, OnNoteClickListener listener) {
        List<NoteData> data = new ArrayList<>();
        ReadSettings.getInstance().isDayMode();
        for (Integer id : notes) {
            NoteData noteData = new NoteData();
            noteData.text = id;
            if (id == R.string.book_note_old) {
                noteData.icon = ResourceUtils.getDrawable(R.drawable.note_mark_icon);
            } else if (id == R.string.label_para_comment) {
                noteData.icon = ResourceUtils.getDrawable(R.drawable.note_idea_icon);
            } else if (id == R.string.readpage_error_button) {
                noteData.icon = ResourceUtils.getDrawable(R.drawable.note_error_icon);
            } else if (id == R.string.note_color) {
                // no icon, so this entry is left out
            } else if (id == R.string.delete) {
                // no icon, so this entry is left out
            } else if (id == R.string.readpage_cancelmark_button) {
                noteData.icon = ResourceUtils.getDrawable(R.drawable.note_mark_icon_sel);
            }

            if (noteData.icon != null)
                data.add(noteData);
        }
        // The listener is stored before the data is replaced, so taps on the new rows go to the
        // new listener.
        this.listener = listener;
        adapter.replaceAll(data);
    }

    /**
     * Exactly one arrow is visible: true shows the down arrow and hides the up arrow, and false
     * does the reverse.
     */
    public void setArrowsVisible(boolean shouldUp) {
        upArrow.setVisibility(shouldUp ? View.GONE : View.VISIBLE);
        downArrow.setVisibility(shouldUp ? View.VISIBLE: View.GONE);
    }

    public interface OnNoteClickListener {
        void onNoteSelected(@StringRes int stringId);
    }
}
