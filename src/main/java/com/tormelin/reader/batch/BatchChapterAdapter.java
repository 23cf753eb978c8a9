/*
 * Supplies rows through getView for batch chapter buying, with two kinds of row chosen by each
 * item's type field: preset chapter options and an editable amount row. getView picks the layout
 * for the row, reuses a recycled view through the holder stored in its tag, and binds the item.
 * Both kinds use a day or night background, and the row's selected state follows the item's
 * isselected flag. The input row's taps, focus changes, step buttons and text edits all go to one
 * proxy callback, which passes them on to whatever listener the adapter holds at that moment.
 */
package com.tormelin.reader.batch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.beandata.batchchapter.MulityCore2Info;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewTagStyler;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.reader.adapter.DataAdapter;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BatchChapterAdapter extends DataAdapter<MulityCore2Info> {

    public BatchChapterAdapter(Context context) {
        super(context);
    }

    /**
     * getItemViewType returns the item's type unchanged, so every item's type must be 0 or 1 to
     * stay within the 2 declared by getViewTypeCount.
     */
    private static final int TYPE_CHAPTER = 0;

    private static final int TYPE_INPUT = 1;

    /**
     * May be null. Every forward through callbackProxy checks it first.
     */
    private BatchChapterCallback listener;

    public void setListener(BatchChapterCallback listener) {
        this.listener = listener;
    }

    public interface BatchChapterCallback {
        void onSelect();

        void onValueChanged(String value);

        void onStep(boolean isAdd);
    }

    public static class ItemViewHolder {

        protected View itemView;
        protected View mainGroup;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
            // When canApplyTheme returns true, the day drawables are used and applyTagStyles gets
            // 0. When it returns false, the night drawables are used and applyTagStyles gets 1.
            boolean isDayMode = ViewTagStyler.canApplyTheme(itemView);
            ViewTagStyler.applyTagStyles(itemView, !isDayMode ? 1 : 0);

            mainGroup = itemView.findViewById(R.id.main_group);
            Drawable normalBg;
            Drawable selectDrawable;
            if (isDayMode) {
                normalBg = ResourceUtils.getDrawable(R.drawable.bg_book_read_item);
                selectDrawable = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_selected);
            } else {
                normalBg = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_night);
                selectDrawable = ResourceUtils.getDrawable(R.drawable.bg_book_read_item_selected_night);
            }
            Drawable bgDrawable = DrawableUtils.createSelectedStateDrawable(normalBg, selectDrawable);
            ViewCompat.setBackground(mainGroup, bgDrawable);
        }

        /**
         * Rows are marked only through mainGroup's selected flag, which the combined background
         * drawable reads.
         */
        protected void setSelectedState(boolean state) {
            mainGroup.setSelected(state);
        }

    }

    public static class ChapterViewHolder extends ItemViewHolder {

        private TextView titleView;
        private TextView discountView;
        private TextView remainDaysView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.chapter_item_title);
            this.discountView = itemView.findViewById(R.id.chapter_item_discount);
            this.remainDaysView = itemView.findViewById(R.id.remain_day);
        }

        public void bindInfo(MulityCore2Info info) {
            titleView.setText(info.name);
            discountView.setText(info.discount);
            // The discount is hidden only when it equals "0". Any other value, including an empty
            // string, stays visible.
            discountView.setVisibility(("0".equalsIgnoreCase(info.discount) ? View.GONE : View.VISIBLE));
            // The remaining-days label is shown only for a positive count; for example, 3 shows
            // it, while 0 hides it. The text is formatted in either case.
            remainDaysView.setVisibility(info.days > 0 ? View.VISIBLE : View.GONE);
            String daysString = ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.remain_days, info.days);
            remainDaysView.setText(daysString);
            setSelectedState(info.isselected);
        }

    }

    public static class InputViewHolder extends ItemViewHolder {
        private BatchChapterCallback callback;
        private EditText inputField;
        private ImageView cutButton;
        private ImageView addButton;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap asks for selection only when the item tagged in bindInfo is not already
                // selected.
                if (null != v.getTag() && v.getTag() instanceof MulityCore2Info && !((MulityCore2Info) v.getTag()).isselected) {
                    if (callback != null) {
                        callback.onSelect();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always asks for selection, whether or not the item is already
                // selected.
                if (hasFocus) {
                    if (callback != null) {
                        callback.onSelect();
                    }
                }
            }
        };

        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStep(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        View.OnClickListener cutListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStep(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * afterTextChanged reports every edit, including the setText in bindInfo. Binding a row
         * therefore also fires onValueChanged with the item's value.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.onValueChanged(s.toString());
                }
            }
        };

        public void setCallback(BatchChapterCallback callback) {
            this.callback = callback;
        }

        public InputViewHolder(View itemView) {
            super(itemView);
            this.inputField = itemView.findViewById(R.id.buy_input);
            this.cutButton = itemView.findViewById(R.id.cut);
            this.addButton = itemView.findViewById(com.fenberen.pay.base.R.id.add);

            // The button tint comes from the day mode in ReadSettings, which is a different source
            // from the canApplyTheme check used for the background in ItemViewHolder.
            boolean isDayMode = ReadSettings.getInstance().isDayMode();
            this.cutButton.setImageDrawable(DrawableUtils.tintedResourceDrawable(cutButton.getContext(), ResourceUtils
                    .getColor(isDayMode ? com.fenberen.pay.base.R.color.uniform_text_1 : R.color.night_text_color), R.drawable.chapter_batch_cut));
            this.addButton.setImageDrawable(DrawableUtils.tintedResourceDrawable(addButton.getContext(), ResourceUtils
                    .getColor(isDayMode ? com.fenberen.pay.base.R.color.uniform_text_1 : R.color.night_text_color), R.drawable.chapter_batch_add));


            // Listeners are attached once per inflated row and call the holder's callback, so a
            // recycled row keeps working after setCallback.
            inputField.setOnClickListener(clickListener);
            inputField.setOnFocusChangeListener(focusListener);
            addButton.setOnClickListener(addListener);
            cutButton.setOnClickListener(cutListener);

            inputField.addTextChangedListener(textWatcher);
        }

        public void bindInfo(MulityCore2Info info) {
            setSelectedState(info.isselected);
            inputField.setText(info.value);
            inputField.setTag(info);
            if (inputField.hasFocus()) {
                // While the field has focus, the cursor moves to the end of the new text.
                // info.value must not be null in that case.
                inputField.setSelection(info.value.length());
            }
        }
    }

    /**
     * Given to each input holder once, when it is inflated. Because it reads listener on every
     * call, setListener can run before or after rows exist.
     */
    BatchChapterCallback callbackProxy = new BatchChapterCallback() {
        @Override
        public void onSelect() {
            if (listener != null) {
                listener.onSelect();
            }
        }

        @Override
        public void onStep(boolean isAdd) {
            if (listener != null) {
                listener.onStep(isAdd);
            }
        }

        @Override
        public void onValueChanged(String value) {
            if (listener != null) {
                listener.onValueChanged(value);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case TYPE_CHAPTER:
                view = bindChapterView(position, convertView, parent);
                break;
            case TYPE_INPUT:
                view = bindInputView(position, convertView, parent);
                break;
            default:
                // A type other than 0 or 1 produces an empty View instead of failing.
                view = new View(context);
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((MulityCore2Info) getItems().get(position)).type;
    }


    private View bindInputView(int position, View convertView, ViewGroup parent) {
        InputViewHolder inputViewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes are not turned into
            // layout params here.
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_input_item_layout, null);
            inputViewHolder = new InputViewHolder(convertView);
            // Only a newly inflated holder receives the callback; a recycled view already carries
            // its holder, callback included, in its tag.
            inputViewHolder.setCallback(callbackProxy);
            convertView.setTag(inputViewHolder);
        } else {
            // Views are recycled by view type, so a view arriving here came from an input row and
            // its tag is an InputViewHolder.
            inputViewHolder = (InputViewHolder) convertView.getTag();
        }
        inputViewHolder.bindInfo(getItem(position));
        return convertView;
    }


    private View bindChapterView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder chapterViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_item_layout, null);
            chapterViewHolder = new ChapterViewHolder(convertView);
            convertView.setTag(chapterViewHolder);
        } else {
            chapterViewHolder = (ChapterViewHolder) convertView.getTag();
        }
        chapterViewHolder.bindInfo(getItem(position));
        return convertView;
    }
}
