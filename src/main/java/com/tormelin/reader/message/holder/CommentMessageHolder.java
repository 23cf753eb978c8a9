/*
 * Renders a rating-and-comment card in the chat list and writes the user's choices back into the
 * bound TalkEntry. onBindData fills the title and description. When evaluateTags exist and vote is
 * not 1, it also shows a single-choice grid of JSON tags, a multi-choice grid of the chosen tag's
 * TagStr strings and a comment box. The bound entry reaches the click handlers and the text
 * watcher through the style_click_wrap_data view tag. Each handler stores the choice with
 * MsgDataHelper.addOrUpdateTag and in the matching msgTrans field, so both copies stay in step.
 */
package com.tormelin.reader.message.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.message.TalkAdapter;
import com.tormelin.reader.message.data.MsgDataHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentMessageHolder extends TalkAdapter.BaseViewHolder {

    public TextView titleView;
    public TextView descriptionView;
    public EditText commentInput;
    private final View panel;
    public ExpandableHeightGridView tagsGrid;
    public TagAdapter tagAdapter;
    public ExpandableHeightGridView tagStrsGrid;
    public TagStringAdapter tagStrAdapter;

    public TextView hintView;
    private final View commitView;
    /**
     * Optional, and null is checked before each call. It is told of a new top-level tag pick or a
     * comment edit, but not of string-tag toggles.
     */
    private final TalkAdapter.EntrySelectListener listener;

    public CommentMessageHolder(View itemView,
                                       View.OnClickListener commitClickListener,
                                       View.OnFocusChangeListener commentFocusChangeListener,
                                       TalkAdapter.EntrySelectListener listener) {
        super(itemView);

        panel = itemView.findViewById(com.jr.changduxiaoshuo.R.id.panel_comment);

        this.listener = listener;

        ViewCompat.setBackground(panel, DrawableUtils.solidDrawableWithRadius(getContext(), Color.WHITE, DisplayUtils.dpToPxAlt(8)));

        titleView = itemView.findViewById(butterknife.R.id.title);
        descriptionView = itemView.findViewById(R.id.content);
        //评论框
        commentInput = itemView.findViewById(com.jr.changduxiaoshuo.R.id.comment);
        ViewCompat.setBackground(commentInput, DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#f5f5f5"), DisplayUtils.dpToPxAlt(8)));

        tagsGrid = itemView.findViewById(com.jr.changduxiaoshuo.R.id.tags);
        tagsGrid.setExpanded(true);
        tagsGrid.setTouchable(true);

        tagAdapter = new TagAdapter(getContext());
        tagsGrid.setAdapter(tagAdapter);

        tagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                // Positions index the list last passed to tagAdapter.setItems, so each item is one
                // object from msgTrans.evaluateTags.
                JSONObject item = (JSONObject) av.getItemAtPosition(position);

                tagAdapter.selectOnly(item);

                // The entry is read from the grid tag set in onBindData; before any bind it is null
                // and the tap only changes selection.
                TalkEntry entry = (TalkEntry) tagsGrid.getTag(R.id.style_click_wrap_data);
                if (entry == null) {
                    SensorsDataAutoTrackHelper.trackListView(av, v, position);
                    return;
                }
                // A new tag pick stores its position and clears comment_str, because the ticked
                // strings came from the old tag's TagStr list. Both the helper's store and the
                // in-memory field are written.
                MsgDataHelper.addOrUpdateTag(entry, "comment_tag", position);
                entry.msgTrans.comment_tag = position;

                MsgDataHelper.addOrUpdateTag(entry, "comment_str", "");
                entry.msgTrans.comment_str = "";

                if (listener != null) {
                    listener.onEntrySelected(entry);
                }

                // Rebuilds the string grid from the new tag's TagStr list. With comment_str now
                // empty, no string starts selected.
                bindTags(entry, item);
                SensorsDataAutoTrackHelper.trackListView(av, v, position);
            }
        });

        commentInput.setOnFocusChangeListener(commentFocusChangeListener);

        tagStrsGrid = itemView.findViewById(com.jr.changduxiaoshuo.R.id.tagstrs);
        tagStrsGrid.setExpanded(true);
        tagStrsGrid.setTouchable(true);

        tagStrAdapter = new TagStringAdapter(getContext());
        tagStrsGrid.setAdapter(tagStrAdapter);

        tagStrsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                String item = (String) av.getItemAtPosition(position);

                // Strings toggle one by one, so several can be selected at the same time.
                tagStrAdapter.toggleSelection(item);

                TalkEntry entry = (TalkEntry) tagStrsGrid.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (entry == null) {
                    SensorsDataAutoTrackHelper.trackListView(av, v, position);
                    return;
                }

                // Each selected string is followed by a comma, e.g. ["slow", "long"] gives
                // "slow,long,". bindTags splits on commas and skips empty pieces when reading it
                // back. With nothing selected the stored value is "".
                List<String> selectedTags = tagStrAdapter.getSelectedItems();
                String joinedTags = "";
                for (String tag : selectedTags) {
                    joinedTags += tag + ",";
                }

                MsgDataHelper.addOrUpdateTag(entry, "comment_str", joinedTags);
                entry.msgTrans.comment_str = joinedTags;
                SensorsDataAutoTrackHelper.trackListView(av, v, position);
            }
        });
        hintView = itemView.findViewById(com.jr.changduxiaoshuo.R.id.hint);
        commitView = itemView.findViewById(com.jr.changduxiaoshuo.R.id.commit);
        ViewCompat.setBackground(commitView, DrawableUtils.solidDrawableWithRadius(getContext(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.main_color), DisplayUtils.dpToPxAlt(8)));


        GradientDrawable drawable = DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#e2e2e2"), DisplayUtils.dpToPx(3));
        ViewUtils.applyDrawable(titleView, drawable);
        drawable = DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#e2e2e2"), DisplayUtils.dpToPx(3));
        ViewUtils.applyDrawable(hintView, drawable);


        commitView.setOnClickListener(commitClickListener);
    }

    @Override
    protected void onBindData(TalkEntry entry) {
        //评论评分item
        if (entry.msgTrans == null) {
            return;
        }
        boolean hasTitle = !TextUtils.isEmpty(entry.msgTrans.title);
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            titleView.setText(entry.msgTrans.title);
        }
        boolean hasDesc = !TextUtils.isEmpty(entry.msgTrans.content);
        descriptionView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        if (hasDesc) {
            descriptionView.setText(entry.msgTrans.content);
        }
        //没有评分tags时不显示评分布局
        boolean hasVip = entry.msgTrans.evaluateTags != null && entry.msgTrans.evaluateTags.size() > 0;
        // With no evaluateTags, both panel and hint are hidden. When tags exist, these two
        // settings are replaced just below by the vote check.
        panel.setVisibility(hasVip ? View.VISIBLE : View.GONE);
        hintView.setVisibility(hasVip ? View.VISIBLE : View.GONE);
        //如果没有评论需要显示布局，直接返回
        if (!hasVip) {
            return;
        }
        // vote == 1 turns the card into the hint, showing voteNote with the panel hidden. Any
        // other vote value shows the rating panel.
        boolean hasHint = entry.msgTrans.vote == 1;
        hintView.setVisibility(hasHint ? View.VISIBLE : View.GONE);
        panel.setVisibility(hasHint ? View.GONE : View.VISIBLE);
        if (!hasHint) {
            tagAdapter.setItems(entry.msgTrans.evaluateTags);

            tagsGrid.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);

            if (tagAdapter.getCount() > 0) {
                // A stored comment_tag is reused only if it indexes into the current tag list. 0,
                // a negative value or an index past the end all fall back to the first tag. E.g.
                // comment_tag 2 selects 2 with 4 tags, but 0 with 2 tags.
                if (entry.msgTrans.comment_tag > 0 && entry.msgTrans.comment_tag < tagAdapter.getCount()) {
                    tagAdapter.selectPosition(entry.msgTrans.comment_tag);
                } else {
                    tagAdapter.selectPosition(0);
                }
            }

            // A negative selected position makes bindTags receive null. That hides the string grid
            // and dims commitView to half opacity.
            int selectedPosition = tagAdapter.getSelectedPosition();
            bindTags(entry, selectedPosition < 0 ? null : (
                    (JSONObject) tagAdapter.getItem(selectedPosition)
            ));

            // The watcher is detached while the stored comment is put into the box. This way the
            // setText neither rewrites comment_content nor calls the listener. It is re-attached
            // afterwards to catch the user's own edits.
            commentInput.removeTextChangedListener(commentWatcher);

            if (!TextUtils.isEmpty(entry.msgTrans.comment_content)) {
                commentInput.setText(Smileyhelper.getInstance().toSpannable(entry.msgTrans.comment_content));
            } else {
                commentInput.setText("");
            }

            commentInput.addTextChangedListener(commentWatcher);

            // commentWatcher reads the entry from the input's tag. commitView carries the same
            // entry in its style_click_wrap_data tag.
            commentInput.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
            commitView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
        } else {
            hintView.setText(entry.msgTrans.voteNote);
        }
    }

    /**
     * Shows the chosen tag's TagStr strings and restores which are selected from
     * entry.msgTrans.comment_str. A null item hides the string grid, sets commitView to 0.5 alpha
     * and leaves the string adapter untouched. Any non-null item sets full alpha.
     */
    private void bindTags(TalkEntry entry, JSONObject item) {
        tagStrsGrid.setVisibility(item == null ? View.GONE : View.VISIBLE);

        // Tagged before the null check, so the string-click handler sees the entry of the latest
        // bind.
        tagStrsGrid.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);

        commitView.setAlpha(item == null ? 0.5F : 1.0F);
        if (item == null) {
            return;
        }

        tagStrAdapter.clearSelection();

        // optJSONArray returns null when TagStr is absent or not an array, and then setItems is
        // not called.
        JSONArray tagsStr = item.optJSONArray("TagStr");
        if (tagsStr != null) {
            List<String> strs = new ArrayList<String>();
            int len = tagsStr.length();
            for (int i = 0; i < len; i++) {
                strs.add(tagsStr.optString(i));
            }
            tagStrAdapter.setItems(strs);
        }

        // Selection is cleared again after setItems and rebuilt from comment_str, e.g.
        // "slow,long," selects "slow" and "long". split drops the trailing empty piece, and the
        // check skips empty pieces from doubled commas.
        tagStrAdapter.clearSelection();
        if (!TextUtils.isEmpty(entry.msgTrans.comment_str)) {
            String[] tags = entry.msgTrans.comment_str.split(",");
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                tagStrAdapter.addSelection(tag);
            }
        }
    }

    /**
     * Stores each edit in comment_content only when the input carries an entry tag. Edits made
     * before the first bind are ignored.
     */
    TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TalkEntry entry = (TalkEntry) commentInput.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
            if (entry == null) {
                return;
            }

            // Saved trimmed, so "  good  " is stored as "good" and whitespace-only input as "".
            // The box itself keeps the untrimmed text.
            String content = s.toString().trim();

            MsgDataHelper.addOrUpdateTag(entry, "comment_content", content);
            entry.msgTrans.comment_content = content;

            if (listener != null) {
                listener.onEntrySelected(entry);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
