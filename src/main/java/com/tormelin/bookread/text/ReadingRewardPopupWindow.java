/*
 * Shows a bottom popup that offers a reading reward described by a Response_3907. The constructor
 * fills the views in ViewHolderImpl from that data and wires the pick and close buttons. Pressing
 * pick either hands an action string to the hosting BaseActivity or requests action 3903 for the
 * reward's task, and then closes the popup. ViewHolderImpl binds its fields through ButterKnife
 * and gives two views rounded backgrounds.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.newwelfare.Response_3903;
import com.tormelin.beandata.newwelfare.Response_3907;
import com.tormelin.bookread.R;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.DisplayUtils;

public class ReadingRewardPopupWindow extends BottomPopup {
    /**
     * May be null, in which case pressing pick only closes the popup.
     */
    private Response_3907 rewardData;

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return newViewHolder();
    }

    public ReadingRewardPopupWindow(Context context, Response_3907 data) {
        super(context);
        rewardData = data;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast relies on createViewHolder returning newViewHolder, so an override of
        // newViewHolder must still return a ViewHolderImpl.
        ViewHolderImpl viewHolder = (ViewHolderImpl) getViewHolder();

        viewHolder.pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardData == null) {
                    dismiss();
                } else {
                    // A taskId of 0 with a non-empty ndAction means the reward is an in-app action
                    // rather than a server task. A taskId of 0 with an empty ndAction still falls
                    // through to the request branch below and sends TaskId 0.
                    if (rewardData.taskId == 0 && !TextUtils.isEmpty(rewardData.ndAction)) {
                        // If the context is not a BaseActivity, nothing happens and the popup
                        // stays open.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).handleNdAction(rewardData.ndAction);
                            dismiss();
                        }
                    } else {
                        UrlBuilder urlBuilder = new UrlBuilder();
                        urlBuilder.putParam("TaskId", Integer.valueOf(rewardData.taskId));
                        // For example, taskId 42 puts TaskId=42 into the URL built for action
                        // 3903.
                        String url = urlBuilder.buildUrlWithAction(3903);

                        DataPuller.getInstance().pullData(url, new DataCallback<Response_3903>() {
                            @Override
                            public void onData(String id, BaseData<Response_3903> data) {
                                // The server's Description text is shown as the confirmation toast
                                // before the popup closes.
                                ToastUtils.showShortText(data.Description);
                                ReadingRewardPopupWindow.this.dismiss();
                            }

                            @Override
                            public void onError(String id, int code) {
                                // The popup closes on failure as well, so the user is never left
                                // with an unresponsive button.
                                super.onError(id, code);
                                ReadingRewardPopupWindow.this.dismiss();
                            }
                        }, new TypedDataParser(Response_3903.class));
                    }
                }
            }
        });
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (data != null) {
            viewHolder.title.setText(data.title);
            viewHolder.sub_title.setText(data.subTitle);
            // An empty btnName keeps the button text defined in the layout.
            if (!TextUtils.isEmpty(data.btnName)) {
                viewHolder.pick.setText(data.btnName);
            }
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, viewHolder.image);
        }
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.pop_reading_reward, null);
    }

    /**
     * Subclasses can override this to supply a different holder, which must still be a
     * ViewHolderImpl.
     */
    protected ViewHolderImpl newViewHolder() {
        return new ViewHolderImpl();
    }

    @Override
    protected boolean isFocusableOutside() {
        return false;
    }

    public static class ViewHolderImpl implements BottomPopup.PopupHolder {
        @BindView(R.id.close)
        ImageView close;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.sub_title)
        TextView sub_title;
        @BindView(R.id.pick)
        TextView pick;
        @BindView(R.id.content)
        LinearLayout content;

        @Override
        public void bind(View root) {
            // The backgrounds below are applied after binding, because pick and content are null
            // until ButterKnife fills them.
            ButterKnife.bind(this, root);
            // The stroked background uses #333333, and 12 dp converted to pixels is passed as its
            // last argument. The content background is a solid #e5e5e5 with a 9 dp radius.
            ViewCompat.setBackground(pick, DrawableUtils.strokedDrawable(root.getContext(), Color.parseColor("#333333"), 0, 0, DisplayUtils.dpToPx(12.0f)));
            ViewCompat.setBackground(content, DrawableUtils.solidDrawableWithRadius(root.getContext(), Color.parseColor("#e5e5e5"), DisplayUtils.dpToPx(9.0f)));
        }
    }
}
