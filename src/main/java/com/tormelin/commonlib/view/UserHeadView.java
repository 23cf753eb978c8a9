/*
 * A two-child view group that draws a round avatar centered under a VIP badge image that fills the
 * whole view. The avatar's box is the view size divided by rate, so a larger rate leaves a wider
 * ring of badge around it. computeBounds fills the shared bounds array during measure, layout and
 * setBadgeUrl, and onLayout places the avatar into it. setBadgeUrl shows the badge only for a
 * non-empty url and can change rate from the url's rate query parameter.
 */
package com.tormelin.commonlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class UserHeadView extends ViewGroup {
    RoundedImageView avatarView;
    ImageView vipBgView;

    // 标记当前是否是西班牙电子阅读器产品
    private boolean ereaderSpainProduct = false;

    /**
     * Ratio of the view size to the avatar size; 1.4 by default and replaced by setBadgeUrl.
     */
    float rate = 1.4f;

    /**
     * Avatar box as left, top, right, bottom in this view's coordinates.
     */
    int[] bounds = new int[]{0, 0, 0, 0};

    /**
     * Flag and url from the previous setBadgeUrl call, used to tell whether the badge changed.
     */
    private boolean lastVipFlag;
    private String lastUrl;

    private int vipBgResourceId;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public UserHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        vipBgResourceId = R.drawable.vip_open_bg;
        vipBgView = new ImageView(context);

        avatarView = new RoundedImageView(context);
        avatarView.setOval(true);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        vipBgView.setImageResource(vipBgResourceId);
        vipBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The badge is added after the avatar, so it draws on top of it.
        addView(avatarView);
        addView(vipBgView);

        // The layout preview shows the default avatar and the badge; at run time the avatar starts
        // empty and the badge hidden until they are set.
        if (isInEditMode()) {
            avatarView.setImageResource(R.drawable.default_avatar);
            vipBgView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setImageResource(0);
            vipBgView.setVisibility(View.INVISIBLE);
        }

        ereaderSpainProduct = context.getResources().getBoolean(R.bool.is_ereader_spain_product);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY, including AT_MOST, uses the badge drawable's intrinsic
        // size, so the current vipBgResourceId decides the default size.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = getResources().getDrawable(vipBgResourceId).getIntrinsicWidth();
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = getResources().getDrawable(vipBgResourceId).getIntrinsicHeight();
        }

        computeBounds(bounds, widthSize, heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    private void computeBounds(int[] out, int width, int height) {
        // Example: 140 by 140 at rate 1.4 gives a 100 by 100 avatar at left 20, top 20, so bounds
        // become 20, 20, 120, 120; integer division rounds odd margins down.
        int aw = (int) (width / rate);
        int ah = (int) (height / rate);

        int left = (width - aw) / 2;
        int top = (height - ah) / 2;

        out[0] = left;
        out[1] = top;
        out[2] = left + aw;
        out[3] = top + ah;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        computeBounds(bounds, width, height);

        avatarView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
        // The badge always fills the whole view.
        vipBgView.layout(0, 0, width, height);
    }

    public void setHeadUrl(String url) {
        ImageLoaderHolder.getImageLoader().pullForImageView(url, R.drawable.default_avatar, avatarView);
    }

    public void loadHeadUrl(@DrawableRes int defaultImageId, String url) {
        ImageLoaderHolder.getImageLoader().pullForImageView(url, defaultImageId, avatarView);
    }

    public void setHeadResource(int resid) {
        avatarView.setImageResource(resid);
    }

    public void setBadgeUrl(boolean isVip, String url) {
        boolean isForce = true;
        // The badge counts as unchanged only when the vip flag is the same and the url matches the
        // last one, ignoring case; otherwise the old badge image is cleared before loading.
        if (lastVipFlag == isVip && lastUrl != null && lastUrl.equalsIgnoreCase(url)) {
            isForce = false;
        }

        this.lastVipFlag = isVip;
        this.lastUrl = url;
        boolean hasUrl = !TextUtils.isEmpty(url);
        vipBgView.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);
        if (hasUrl) {
            if (isForce) {
                vipBgView.setImageResource(0);
            }
            Uri uri = Uri.parse(url);

            try {
                // A missing or non-numeric rate throws and is ignored, so rate keeps its previous
                // value.
                rate = Float.valueOf(uri.getQueryParameter("rate"));
            } catch (Throwable e) {
            }

            if (!TextUtils.isEmpty(url)) {
                ImageLoaderHolder.getImageLoader().pullForImageView(url, vipBgView);
            } else {
                vipBgView.setImageResource(vipBgResourceId);
            }

            // Before the view has a size, the bounds from the last measure or layout are reused.
            if (getWidth() > 0 && getHeight() > 0) {
                computeBounds(bounds, getWidth(), getHeight());
            }

            // Places the avatar at once, so a new rate shows without waiting for a layout pass.
            avatarView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
    }

    public void setVipBgResourceId(int vipBgResourceId) {
        // Only changes the drawable used for default sizing in onMeasure; the image the badge
        // already shows is left as it is.
        this.vipBgResourceId = vipBgResourceId;
    }

    public void setImageBitmap(Bitmap bm) {
        avatarView.setImageBitmap(bm);
    }

    public void setBorderWidth(int width) {
        avatarView.setBorderWidth(width);
    }

    public void setBorderColor(int color) {
        avatarView.setBorderColor(ColorStateList.valueOf(color));
    }

}
