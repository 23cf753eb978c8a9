/*
 * Binds a chat message made of web-linked rich text plus a picture. The base ChatViewHolder binds
 * first, then text and picture are filled from entry.msgTrans. The entry is stored in the
 * picture's style_click_wrap_data tag for click handling.
 */
package com.tormelin.reader.message.holder;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.message.TalkAdapter;
import com.jr.changduxiaoshuo.R;

public class ImageMessageHolder extends TalkAdapter.ChatViewHolder {

  TextView contentText;
  ImageView pictureView;

  public ImageMessageHolder(View itemView, TalkEntry entry,
                            View.OnClickListener textClickListener, View.OnClickListener imageClickListener, View.OnLongClickListener imageLongClickListener, View.OnClickListener deleteClickListener, View.OnClickListener pictureClickListener) {
    super(itemView, entry, textClickListener, imageClickListener, imageLongClickListener, deleteClickListener);
    contentText = itemView.findViewById(R.id.other_content);
    pictureView = itemView.findViewById(R.id.img);
    // A null pictureClickListener leaves the picture without any click listener.
    if (pictureClickListener != null) {
      pictureView.setOnClickListener(pictureClickListener);
    }
  }

  @Override
  protected void onBindData(TalkEntry entry) {
    super.onBindData(entry);
    SpanTextUtils.setHtmlText(getContext(), contentText, LocaleUtils.identity(entry.msgTrans.content), null, Linkify.WEB_URLS);
    ImageLoaderHolder.getImageLoader().pullForImageView(entry.msgTrans.picture,R.drawable.sms_img_defualt,pictureView);
    // The entry is tagged only when a picture URL exists. With an empty URL the loader is still
    // called, with sms_img_defualt as its default drawable.
    if (!TextUtils.isEmpty(entry.msgTrans.picture)) {
      pictureView.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
    }
  }
}
