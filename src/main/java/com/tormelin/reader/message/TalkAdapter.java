/*
 * Backs a chat-style message list. It keeps its own copy of the conversation's entries, serves
 * them in reverse order, and picks one holder class for each message type. A row's view type is
 * the index of the entry's message type in MsgUtils.ALLOWED_TYPES, and createTalkHolder turns that
 * index back into a type to choose the layout and holder. The conversation entry and the listeners
 * live in fields and are handed to each holder when it is created, so a setter called later
 * reaches only holders created after it. ChatViewHolder holds the binding that all chat bubbles
 * share: time, avatars, send state, bubble side and title.
 */
package com.tormelin.reader.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter.ItemHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.message.data.MsgUtils;
import com.tormelin.reader.message.holder.BookMessageHolder;
import com.tormelin.reader.message.holder.CommentMessageHolder;
import com.tormelin.reader.message.holder.ImageMessageHolder;
import com.tormelin.reader.message.holder.ReplyMessageHolder;
import com.tormelin.reader.message.holder.TalkContentHolder;
import com.tormelin.reader.utils.TimeUtils;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter extends ViewHolderListAdapter {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SYSTEM_NOTE = 3;
    /**
     * Drops a second click on the same view within 1000 ms, keyed by the view's hash code, then
     * reads the page id from the tag of either avatar.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isClickAllowed(v.hashCode(), 1000)) {
                return;
            }
            switch (v.getId()) {
                case R.id.mine_avatar:
                case R.id.other_avatar: {
                    String pageId = (String) v.getTag();
                    break;
                }
            }
        }
    };
    private List<TalkEntry> entries;
    private TalkEntry talkEntry;
    private ImageLoader pageLoader;
    private int lastPosition;
    private Activity activity;
    private EntrySelectListener itemListener;
    private View.OnClickListener contentClickListener, footerClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener avatarClickListener, sendClickListener;
    private View.OnClickListener retryClickListener;
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Width left for message content is the screen width minus 46dp, the avatar size and 10 px;
     * for example, a 1080 px screen at density 3 with a 120 px avatar gives 1080 - 138 - 120 - 10
     * = 812.
     */
    private final float contentWidth;

    public TalkAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        contentWidth = wm.getDefaultDisplay().getWidth() - DisplayUtils.dipToPxRounded(46f) - activity.getResources().getDimensionPixelSize(R.dimen.size_sms_avatar) - 10;
    }

    /**
     * Each holder takes this entry when it is created, so it has to be set before the list first
     * builds rows.
     */
    public void setTalkEntry(TalkEntry entry) {
        this.talkEntry = entry;
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach the adapter, and a null
     * list throws. This method calls no notify method itself.
     */
    public void setEntries(List<TalkEntry> list) {
        if (this.entries == null) {
            this.entries = new ArrayList<TalkEntry>(list);
        } else {
            this.entries.clear();
            this.entries.addAll(list);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Gives one view type per allowed message type, matching the indexes that getItemViewType
        // returns.
        return MsgUtils.ALLOWED_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the index of the entry's message type in ALLOWED_TYPES, so views are recycled
        // per type. An entry with no msgTrans, or with a type not in the array, falls back to
        // index 0.
        TalkEntry entry = getEntry(position);
        if (entry != null && entry.msgTrans != null) {
            int typesLength = MsgUtils.ALLOWED_TYPES.length;
            int type = 0;
            for (int i = 0; i < typesLength; i++) {
                if (MsgUtils.ALLOWED_TYPES[i] == entry.msgTrans.messageType) {
                    type = i;
                    break;
                }
            }
            return type;
        } else {
            return TYPE_DEFAULT;
        }
    }

    @Override
    protected ItemHolder createViewHolder(ViewGroup parent, int pos) {
        return createTalkHolder(parent, pos);
    }

    public void setPageLoader(ImageLoader loader) {
        this.pageLoader = loader;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setItemListener(EntrySelectListener listener) {
        this.itemListener = listener;
    }

    public void setContentClickListener(View.OnClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setSendClickListener(View.OnClickListener listener) {
        this.sendClickListener = listener;
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        this.footerClickListener = listener;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    /**
     * Maps the row's view-type index back to its message type and builds the layout and holder for
     * it. Every type except 104 is built inside the shared message root, whose msg_content wrapper
     * receives the type-specific body.
     */
    protected BaseViewHolder createTalkHolder(ViewGroup parent, int pos) {
        int itemViewType = getItemViewType(pos);
        int messageType = MsgUtils.ALLOWED_TYPES[itemViewType];
        // Type 104 has its own layout without the shared message root
        if (messageType != 104) {
            View v = View.inflate(activity, R.layout.list_item_msg_root, null);
            v.setOnClickListener(contentClickListener);
            ViewGroup wrapper = v.findViewById(R.id.msg_content);
            // Type 105 skips the switch and falls through to the reply layout below, as types 100
            // to 103 do.
            if (messageType != 105) {
                switch (messageType) {
                    // Types 0 and 3 share the plain text body.
                    case 0:
                    case 3: {
                        inflateWithParent(R.layout.sms_detail_original_type, wrapper);
                        return new TalkContentHolder(v, talkEntry, avatarClickListener, contentClickListener, longClickListener, sendClickListener, retryClickListener);
                    }
                    case 1: {
                        inflateWithParent(R.layout.sms_detail_img_type, wrapper);
                        return new ImageMessageHolder(v, talkEntry, avatarClickListener, contentClickListener, longClickListener, sendClickListener, retryClickListener);
                    }
                    // Book messages get no retry listener.
                    case 2: {
                        inflateWithParent(R.layout.sms_detail_book_type, wrapper);
                        return new BookMessageHolder(v, talkEntry, avatarClickListener, contentClickListener, longClickListener, sendClickListener);
                    }
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                        break;
                    // Any other type gets a standalone system-note row without the message root.
                    default: {
                        View view = View.inflate(activity, R.layout.list_item_msg_system_note, null);
                        return new SystemNoteViewHolder(view);
                    }
                }
            }
            // A failed inflation here is only logged, and the reply holder is still built on the
            // root view.
            try {
                inflateWithParent(R.layout.sms_detail_msg_type_100, wrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ReplyMessageHolder(v, talkEntry, avatarClickListener, contentClickListener, longClickListener, sendClickListener, retryClickListener);
        }
        // Inflated with a null parent, so the comment row has no message root and takes the
        // footer, focus and selection listeners instead of the chat ones.
        View v = inflateWithParent(R.layout.sms_detail_msg_type_104, null);
        return new CommentMessageHolder(v, footerClickListener, focusChangeListener, itemListener);
    }

    @Override
    public int getCount() {
        // Returns zero until setEntries is first called.
        return entries == null ? 0 : entries.size();
    }

    public TalkEntry getEntry(int pos) {
        // Reverses the order: with 5 entries, position 0 reads index 4 and position 4 reads index
        // 0.
        return entries.get(getCount() - 1 - (pos));
    }

    public void setLastPosition(int position) {
        this.lastPosition = position;
    }

    @Override
    public Object getItem(int pos) {
        return getEntry(pos);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable as a whole; clicks arrive through the listeners set on views
        // inside each row.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever entries are added or removed.
        return position;
    }

    public interface EntrySelectListener {
        void onEntrySelected(TalkEntry entry);
    }

    public interface ViewEntryListener {
        void onEntryAction(ChatViewHolder holder, TalkEntry entry);
    }

    /**
     * Holder for system notes, used for any message type the switch does not handle.
     */
    public static class SystemNoteViewHolder extends BaseViewHolder {
        public int messageType;
        TextView titleView;

        public SystemNoteViewHolder(View itemView) {
            super(itemView);
            // The content view is looked up in the pay base library's resources. Its rounded 3dp
            // background is set once here rather than on every bind.
            titleView = itemView.findViewById(com.fenberen.pay.base.R.id.content);
            GradientDrawable back = DrawableUtils.solidDrawableWithRadius(itemView.getContext(), Color.parseColor("#e2e2e2"), DisplayUtils.dpToPxAlt(3));
            ViewCompat.setBackground(titleView, back);
        }

        @Override
        protected void onBindData(TalkEntry item) {
            // Without msgTrans the row keeps the text and visibility left from its last bind.
            if (item.msgTrans == null) {
                return;
            }
            boolean bookNameShow = !TextUtils.isEmpty(item.msgTrans.title);
            titleView.setVisibility(bookNameShow ? View.VISIBLE : View.GONE);
            if (bookNameShow) {
                titleView.setText(item.msgTrans.title);
            }
        }
    }

    /**
     * Base for every holder in this adapter. Its binding does nothing unless a subclass overrides
     * it, and subclasses share bindTime.
     */
    public static abstract class BaseViewHolder extends ViewHolderListAdapter.ItemHolder<TalkEntry> {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        protected void onBindData(TalkEntry entry) {

        }

        public void bindTime(TalkEntry entry, TextView timeView) {
            // Time is shown only for entries flagged showTime, as a relative time computed from
            // ts.
            if (entry == null || !entry.showTime) {
                timeView.setVisibility(View.GONE);
            } else {
                String time = TimeUtils.howlongGo(entry.ts);
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static abstract class ChatViewHolder extends BaseViewHolder {
        private final View chatsPanel;
        public View contentView, sendButton;

        public TextView timeView, titleView;
        public UserHeadView otherAvatar;
        public UserHeadView mineAvatar;

        public View background;
        public TalkEntry boundEntry;
        public int messageType;
        public LinearLayout contentPanel;
        private TalkEntry entry;

        /**
         * Finds the shared parts of the message root and wires the given listeners once. The entry
         * stored here stays fixed for the holder's whole life, while each bind supplies that row's
         * own item.
         */
        public ChatViewHolder(View itemView, TalkEntry entry, View.OnClickListener avatarClickListener, View.OnClickListener contentClickListener, View.OnLongClickListener longListener, View.OnClickListener sendClickListener) {
            super(itemView);
            chatsPanel = itemView.findViewById(R.id.panel_chats);
            contentPanel = itemView.findViewById(R.id.panel_msg_content);
            background = itemView.findViewById(R.id.msg_background);
            contentView = itemView.findViewById(R.id.msg_content);
            titleView = itemView.findViewById(R.id.msg_title);
            otherAvatar = itemView.findViewById(R.id.other_avatar);
            this.entry = entry;
            otherAvatar.setOnClickListener(avatarClickListener);

            background.setOnClickListener(contentClickListener);
            background.setOnLongClickListener(longListener);

            mineAvatar = itemView.findViewById(R.id.mine_avatar);
            mineAvatar.setOnClickListener(avatarClickListener);

            timeView = itemView.findViewById(R.id.inv_time);

            sendButton = itemView.findViewById(R.id.btn_send);
            sendButton.setOnClickListener(sendClickListener);

            // GradientDrawable radii come in pairs for top-left, top-right, bottom-right and
            // bottom-left. The selected shape has a 2dp top-right corner and the normal shape a
            // 2dp top-left corner, with 7dp everywhere else, so the sharp corner sits on the side
            // the bubble is aligned to.
            float targetRadius = DisplayUtils.dpToPxAlt(7f);
            float maskRadius = DisplayUtils.dpToPx(2f);

            GradientDrawable selected = DrawableUtils.strokedCornersDrawable(getContext(), Color.parseColor("#ff2122"), 0, 0,
                    new float[]{targetRadius, targetRadius, maskRadius, maskRadius, targetRadius, targetRadius, targetRadius, targetRadius});

            GradientDrawable normal = DrawableUtils.strokedCornersDrawable(getContext(), Color.parseColor("#f5f5f5"), 0, 0,
                    new float[]{maskRadius, maskRadius, targetRadius, targetRadius, targetRadius, targetRadius, targetRadius, targetRadius});

            // The selected state, set from isReply in onBindData, picks between the two shapes.
            ViewCompat.setBackground(background, DrawableUtils.createSelectedStateDrawable(normal, selected));
        }

        @Override
        protected void onBindData(TalkEntry item) {
            bindTime(item, timeView);
            // For a reply, both avatars are hidden, and the other avatar still keeps its space.
            // Otherwise only the other avatar shows.
            mineAvatar.setVisibility(item.isReply ? View.GONE : View.INVISIBLE);
            otherAvatar.setVisibility(item.isReply ? View.INVISIBLE : View.VISIBLE);
            // The mine avatar takes its image from the entry given at construction, not from the
            // bound item.
            mineAvatar.setHeadUrl(entry.headUrl);
            UserInfoData userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo != null) {
                mineAvatar.setBadgeUrl(userInfo.isVip, userInfo.headFrameUrl);
                mineAvatar.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
            }
            // Holders are reused, so any spin left from an earlier row is stopped before the new
            // state is applied.
            sendButton.clearAnimation();
            // A sendSuccess of 1 hides the button, -1 shows it spinning without end, and any other
            // value shows it standing still. The item goes into the tag so the send listener can
            // find it.
            if (item.sendSuccess == 1) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);
                if (item.sendSuccess == -1) {
                    Context context = sendButton.getContext();
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.full_rotate);
                    anim.setRepeatCount(Animation.INFINITE);
                    sendButton.startAnimation(anim);
                }
            }
            otherAvatar.setHeadUrl(item.headUrl);
            otherAvatar.setBadgeUrl(item.isVip == 1, item.headFrameUrl);
            otherAvatar.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, item);

            background.setTag(item);
            background.setSelected(item.isReply);
            // Reply bubbles sit on the right and all others on the left.
            contentPanel.setGravity(item.isReply ? Gravity.RIGHT : Gravity.LEFT);
            boolean bookNameShow = item.msgTrans != null && !TextUtils.isEmpty(item.msgTrans.title);
            titleView.setVisibility(bookNameShow ? View.VISIBLE : View.GONE);
            if (bookNameShow) {
                titleView.setText(item.msgTrans.title);
                // This local drawable shadows the background field and only styles the title.
                GradientDrawable background = DrawableUtils.solidDrawableWithRadius(getContext(), Color.parseColor("#e2e2e2"), DisplayUtils.dpToPx(3));
                ViewUtils.setBackground(titleView, background);
            }
            // By operator precedence this reads as (msgTrans set and (type 0 or 3, or any listed
            // field non-empty)) or (no msgTrans and a non-empty msg). For example, a null msgTrans
            // with msg "hi" shows the panel, while a type 1 msgTrans with all those fields empty
            // hides it.
            boolean needBookPanel = item.msgTrans != null && (item.msgTrans.messageType == 0 || item.msgTrans.messageType == 3 ||
                    !TextUtils.isEmpty(item.msgTrans.picture) || !TextUtils.isEmpty(item.msgTrans.content) || !TextUtils.isEmpty(item.msgTrans.replyLinkUrl)
                    || !TextUtils.isEmpty(item.msgTrans.bookName) || !TextUtils.isEmpty(item.msgTrans.linkUrl)) || item.msgTrans == null && !TextUtils.isEmpty(item.msg);
            chatsPanel.setVisibility(needBookPanel ? View.VISIBLE : View.GONE);
        }
    }

}
