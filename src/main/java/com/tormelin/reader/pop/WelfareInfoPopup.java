/*
 * Shows a welfare detail popup built from a WelfareInfoList entry. The constructor fills the
 * holder bound in bind and loads the cover image straight into its view. It also fetches the top
 * image as a bitmap, and once that arrives it fits the background view's top margin and padding to
 * it. Only the action button dismisses the popup. Rounded backgrounds are applied in bind, once
 * per inflated view.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.apilib.image.BitmapCallback;
import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.jr.changduxiaoshuo.R;

public class WelfareInfoPopup extends AnimStylePopupWindow {
    
    
    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        // Returns createHolder(), which keeps the casts of getViewHolder() to WelfareViewHolder
        // valid.
        return createHolder();
    }

    public WelfareInfoPopup(BaseActivity activity, WelfareInfoList welfareData) {
        super(activity);
        final WelfareViewHolder holder = (WelfareViewHolder) getViewHolder();
        // The cover image is handed to the loader together with its target view, while the top
        // image comes back through the callback so its height can drive the layout.
        ImageLoaderHolder.getImageLoader().pullForImageView(welfareData.detailImgUrl, holder.coverImage);
        ImageLoaderHolder.getImageLoader().getBitmap(activity, welfareData.imgUrlTop, new BitmapCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Skips the layout change when the layout has no view with id bg.
                if (holder.backgroundView != null) {
                    ((WelfareViewHolder) getViewHolder()).topImage.setImageBitmap(bitmap);
                    // 重新设置背景的margin
                    ViewGroup.MarginLayoutParams backLp = (ViewGroup.MarginLayoutParams) holder.backgroundView.getLayoutParams();
                    // Half the bitmap height is the minimum top margin, and the margin only grows.
                    // E.g. a 200 px bitmap gives 100: a margin of 40 becomes 100 and the top
                    // padding becomes 100 too, while a margin of 120 is left unchanged along with
                    // its padding.
                    int topMarign = bitmap.getHeight() / 2;
                    if (backLp.topMargin < topMarign) {
                        backLp.topMargin = topMarign;
                        holder.backgroundView.setPadding(holder.backgroundView.getPaddingLeft(), topMarign, holder.backgroundView.getPaddingRight(), holder.backgroundView.getPaddingBottom());
                        // Setting the params back requests a new layout, so the changed margin
                        // takes effect.
                        holder.backgroundView.setLayoutParams(backLp);
                    }
                }
            }
        });
        // Text fields are set synchronously, so they show whether or not the top bitmap has
        // arrived.
        holder.actionButton.setText(welfareData.btnName);
        holder.titleText.setText(welfareData.title);
        holder.remarkText.setText(welfareData.remark);
        holder.dayRemarkText.setText(welfareData.dayRemark);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected boolean isFocusableOutside() {
        return false;
    }

    @Override
    protected View createView(Context context) {
        return View.inflate(context, R.layout.dialog_welfare_info, null);
    }


    protected WelfareViewHolder createHolder() {
        return new WelfareViewHolder();
    }

    /**
     * Public view references filled in bind; backgroundView may be null when the layout lacks that
     * id, which onBitmapReady checks.
     */
    public static class WelfareViewHolder implements AbsPopupWindow.ViewHolder {

        public TextView actionButton;
        public ImageView coverImage;
        public TextView titleText;
        public TextView remarkText;
        public TextView dayRemarkText;
        public View backgroundView;
        public ImageView topImage;


        @Override
        public void bind(View root) {
            actionButton = root.findViewById(R.id.btn);
            backgroundView = root.findViewById(R.id.bg);

            dayRemarkText = root.findViewById(R.id.dayRemark);
            coverImage = root.findViewById(R.id.imgUrl);
            topImage = root.findViewById(R.id.imgUrlTop);
            remarkText = root.findViewById(R.id.remark);
            titleText = root.findViewById(butterknife.R.id.title);

            Context context = root.getContext();
            // The action button gets a solid #fc5c3a fill with 17 dp corners and the background
            // view a white fill with 9 dp corners, replacing any background from the layout.
            ViewCompat.setBackground(actionButton, DrawableUtils.solidDrawableWithRadius(context, Color.parseColor("#fc5c3a"), DisplayUtils.dpToPxAlt(17f)));
            ViewCompat.setBackground(backgroundView, DrawableUtils.solidDrawableWithRadius(context, Color.WHITE, DisplayUtils.dpToPxAlt(9f)));

        }
    }


}
