/*
 * Shows a popup with one advertisement image and a close button. The superclass builds the view
 * through createView and the holder through createViewHolder, and the constructor then wires both
 * buttons. bindPopInfo stores the ad data and loads its image. A later tap on the image hands the
 * ad's link to the hosting activity and reports the tap.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.TintContextWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.jr.changduxiaoshuo.R;

public class AdvertisePop extends AnimStylePopupWindow {
    private Response_40034.PopInfo popInfo;

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return createHolder();
    }

    /**
     * Relies on super(context) having already created and bound the holder, since close and img
     * are used at once.
     */
    public AdvertisePop(Context context) {
        super(context);
        ((Holder) getViewHolder()).close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Holder) getViewHolder()).img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unwrap the tint wrapper to reach the hosting activity
                Context context = v.getContext();
                if (v.getContext() instanceof TintContextWrapper) {
                    context = ((TintContextWrapper) v.getContext()).getBaseContext();
                }
                if (context instanceof BaseActivity) {
                    // Taps made before bindPopInfo has run do nothing, because popInfo is still
                    // null.
                    if (popInfo != null) {
                        ((BaseActivity) context).handleNdAction(popInfo.href);
                        ReportUtils.report("ShowAd", popInfo.href, "10010000");
                    }
                }
            }
        });
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.advertise_pop_layout, null);
    }

    protected Holder createHolder() {
        return new Holder();
    }


    /**
     * popInfo must not be null, as its imgSrc is read at once; the stored value is what the image
     * click later uses.
     */
    public void bindPopInfo(Response_40034.PopInfo popInfo) {
        this.popInfo = popInfo;
        ImageLoaderHolder.getImageLoader().pullForImageView(popInfo.imgSrc, ((Holder) getViewHolder()).img);
    }

    @Override
    protected boolean isFocusableOutside() {
        return false;
    }

    public static class Holder implements AbsPopupWindow.ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(com.fenberen.pay.base.R.id.close)
        ImageView close;

        @Override
        public void bind(View view) {
            // ButterKnife fills img and close through the generated binding class for this holder.
            ButterKnife.bind(this, view);
        }
    }
}
