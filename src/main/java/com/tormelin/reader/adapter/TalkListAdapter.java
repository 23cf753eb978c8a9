package com.tormelin.reader.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.message.data.MsgUtils;
import com.jr.changduxiaoshuo.R;

import java.io.File;
import java.util.List;

/**
 * Conversation list adapter; reports the current item list to a listener whenever the data changes
 * as a whole or items are removed.
 */
public class TalkListAdapter extends LayoutRecyclerAdapter<TalkEntry> {

    private TalkListListener listener;

    public interface TalkListListener {
        void onTalkListChanged(List<TalkEntry> listData);
    }

    public void setListener(TalkListListener listener) {
        this.listener = listener;
    }

    public TalkListAdapter() {
        super(null, R.layout.message_list_item_layout);

        // Registered on the adapter itself so any full refresh or removal triggers the callback
        // with the updated items list.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (listener != null) {
                    listener.onTalkListChanged(items);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (listener != null) {
                    listener.onTalkListChanged(items);
                }
            }
        });
    }

    @Override
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = super.createHolder(parent, viewType);

        View itemView = holder.findView(R.id.content_view);
        if (itemView != null) {
            androidx.core.view.ViewCompat.setBackground(itemView, DrawableUtils.solidDrawableWithRadius(parent.getContext(), Color.parseColor("#FFFFFF"), 0));
        }

        return holder;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, TalkEntry talkEntry, int position) {
        // Messages from the system uid show a fixed server name instead of the sender's nickname;
        // uid must be non-null.
        holder.setText(R.id.name, talkEntry.uid.equalsIgnoreCase(MsgUtils.systemUid) ? ResourceUtils.getString(com.fenberen.pay.base.R.string.server_nike) : talkEntry.nickName);

        String _pickContent = talkEntry.msg;

        // A message counts as a picture when msg is an existing file path or the transfer carries
        // a picture; such rows show only a bracketed picture label.
        if (!new File(_pickContent).exists() && (talkEntry.msgTrans == null || TextUtils.isEmpty(talkEntry.msgTrans.picture))) {
            // For text rows the preview prefers the transfer content, then its title, and only
            // then the raw message rendered as HTML.
            if (talkEntry.msgTrans != null && !TextUtils.isEmpty(talkEntry.msgTrans.content)) {
                holder.setText(R.id.msg, talkEntry.msgTrans.content);
            } else {
                if (talkEntry.msgTrans != null && !TextUtils.isEmpty(talkEntry.msgTrans.title)) {
                    holder.setText(R.id.msg, talkEntry.msgTrans.title);
                } else {
                    // Line break tags are stripped first so the preview stays on one line; the
                    // text is lowercased before parsing.
                    String sp = Html
                            .fromHtml(
                                    talkEntry.msg.toLowerCase()
                                            .replace("<br>", "")
                                            .replace("</br>", ""))
                            .toString();
                    Smileyhelper.getInstance().toSpannable(sp);

                    View textView = holder.findView(R.id.msg);
                    if (textView instanceof TextView) {
                        SpanTextUtils.setHtmlText( holder.getItemView().getContext(), (TextView) textView,
                                talkEntry.msg.toLowerCase()
                                        .replace("<br>", "")
                                        .replace("</br>", ""), null, 0);
                    }
                }
            }
        } else {
            String strContent = "[" + ResourceUtils.getString(com.fenberen.pay.base.R.string.pick_pick_title) + "]";
            holder.setText(R.id.msg, strContent);
        }

        int count = talkEntry.noRead;
        View unRead = holder.findView(R.id.unread_num);
        // The red badge appears only for a positive unread count; the count text is set either
        // way.
        if (count > 0) {
            unRead.setVisibility(View.VISIBLE);
            ViewUtils.setBackground(unRead, DrawableUtils.solidDrawableWithRadius(holder.getContext(), Color.parseColor("#ff2122"), DisplayUtils.dpToPx(6.0f)));
        } else {
            unRead.setVisibility(View.GONE);
        }
        holder.setText(R.id.unread_num, String.valueOf(count));

        holder.setText(butterknife.R.id.time, com.tormelin.reader.utils.TimeUtils.formatTime(talkEntry.ts));

        holder.loadImageWithPlaceholder(R.id.header, com.fenberen.pay.base.R.drawable.default_avatar, talkEntry.headUrl);
    }

}
