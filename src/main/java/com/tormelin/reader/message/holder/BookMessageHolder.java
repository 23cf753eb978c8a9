/*
 * Binds a chat message that shares a book. After the base ChatViewHolder binding, it fills a
 * rich-text body, the book name, the author and a cover image from entry.msgTrans, and holds the
 * cover at 36 by 52 dp.
 */
package com.tormelin.reader.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.message.TalkAdapter;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jr.changduxiaoshuo.R;

public class BookMessageHolder extends TalkAdapter.ChatViewHolder {

    TextView contentText;
    TextView authorView;

    TextView nameView;
    RoundedImageView coverView;

    public BookMessageHolder(View itemView, TalkEntry entry,
                             View.OnClickListener textClickListener, View.OnClickListener imageClickListener, View.OnLongClickListener imageLongClickListener, View.OnClickListener deleteClickListener) {
        super(itemView, entry, textClickListener, imageClickListener, imageLongClickListener, deleteClickListener);
        contentText = itemView.findViewById(R.id.other_content);
        coverView = itemView.findViewById(R.id.img);
        nameView = itemView.findViewById(R.id.book_name);
        authorView = itemView.findViewById(R.id.book_author);
        coverView = itemView.findViewById(R.id.book_img);
    }

    @Override
    protected void onBindData(TalkEntry entry) {
        super.onBindData(entry);
        // The last argument is 0 here, where ImageMessageHolder passes Linkify.WEB_URLS in the
        // same position.
        SpanTextUtils.setHtmlText(getContext(), contentText, LocaleUtils.identity(entry.msgTrans.content), null, 0);
        nameView.setText(LocaleUtils.identity(entry.msgTrans.bookName));
        authorView.setText(LocaleUtils.identity(entry.msgTrans.authorName));
        // The sizes go into the LayoutParams object the cover already holds, and setLayoutParams
        // is not called afterwards. They are written before the image load starts.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = DisplayUtils.dpToPxAlt(36);
        params.height = DisplayUtils.dpToPxAlt(52);
        // R.drawable.default_book_cover is handed to the loader as the default drawable for the
        // cover.
        ImageLoaderHolder.getImageLoader().pullForImageView(entry.msgTrans.bookPic,R.drawable.default_book_cover,coverView);
    }
}
