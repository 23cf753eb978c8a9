/*
 * Binds a chat bubble that shows either HTML text or a local image, depending on the message.
 * onBindData first lets the parent bind the shared parts. A message holding the path of an
 * existing file under the app's external cache dir is treated as an image: the view is sized to
 * the picture's aspect ratio and the picture is loaded into it. Any other message is rendered as
 * text with links. Replies use white text and links, and other messages use the theme text color
 * with red links.
 */
package com.tormelin.reader.message.holder;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.reader.d.ExternalLinkHandler;
import com.tormelin.reader.message.TalkAdapter;
import com.jr.changduxiaoshuo.R;

import java.io.File;

public class TalkContentHolder extends TalkAdapter.ChatViewHolder {

    TextView textContent;
    ImageView imageContent;

    View originalView;

    public TalkContentHolder(View itemView, TalkEntry data, View.OnClickListener resendListener,
                             View.OnClickListener userHeadListener,
                             View.OnLongClickListener longMenuListener,
                             View.OnClickListener bookClickWeakListener,
                             View.OnClickListener imageClickWeakListener
    ) {
        super(itemView, data, resendListener, userHeadListener, longMenuListener, bookClickWeakListener);
        textContent = itemView.findViewById(R.id.other_content);
        imageContent = itemView.findViewById(R.id.image_content);
        // The image click listener is fixed at construction; each bind that shows an image
        // attaches the bound entry to the image view under a tag key.
        imageContent.setOnClickListener(imageClickWeakListener);
        originalView = itemView.findViewById(R.id.sms_detail_original);
    }

    @Override
    protected void onBindData(TalkEntry entry) {
        super.onBindData(entry);
        // getExternalCacheDir can return null, and everything is then shown as text. The ternary
        // binds more loosely than ||, so a null msg or a null cache dir gives false before
        // startsWith is reached.
        File icon = getContext().getExternalCacheDir();

        // A message holding a path to an existing file in the cache dir is shown as an image
        boolean showImage = entry.msg == null
                || icon == null ? false : entry.msg.startsWith(icon.getAbsolutePath()) && new File(entry.msg).exists();

        textContent.setVisibility(showImage ? View.GONE : View.VISIBLE);
        imageContent.setVisibility(showImage ? View.VISIBLE : View.GONE);
        // Images sit flush in the bubble, while text gets 12dp on every side.
        int padding = showImage ? 0 : DisplayUtils.dpToPxAlt(12.0F);
        originalView.setPadding(padding, padding, padding, padding);

        if (showImage) {
            ViewGroup.LayoutParams lp = imageContent.getLayoutParams();
            // Height is derived only when the layout gives a fixed pixel width, not MATCH_PARENT
            // or WRAP_CONTENT, which are negative.
            if (lp.width > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image's dimensions, without decoding its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(entry.msg, options);
                int imageWidth = options.outWidth;
                int imageHeigth = options.outHeight;
                // When the file can't be decoded the sizes are not positive, and the height is
                // left as it was. Otherwise the height keeps the aspect ratio: a width of 600 with
                // an 800 x 400 image gives 300.
                if (imageWidth > 0 && imageHeigth > 0) {
                    lp.height = View.MeasureSpec.getSize(lp.width) * imageHeigth / imageWidth;
                }
            }
            ImageLoaderHolder.getImageLoader().pullForImageView(entry.msg, imageContent);
            imageContent.setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, entry);
        } else {
            SpanTextUtils.setHtmlText(getContext(), textContent,
                    entry.isReply ? entry.msg : LocaleUtils.identity(entry.msg),
                    null, 1, entry.isReply ? Color.WHITE : Color.parseColor("#ff2122"), new ExternalLinkHandler(getContext()));
        }
        // Runs on both branches, even when the text view is hidden.
        textContent.setTextColor(entry.isReply ? Color.WHITE : ResourceUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
    }
}
