/*
 * Shows a bottom popup describing a subscription. On construction it requests details for a book
 * and chapter. When they arrive, it fills in a title, a button label, an optional explanation and
 * a horizontal list of images, and stores a link on the button as a tag. Tapping the button hands
 * that link to the hosting BaseActivity as an action. When the action answers through its handler,
 * the caller's listener gets the message and the popup closes. All view access goes through
 * getViewHolder, cast to SubscriptionDetailViewHolder.
 */
package com.tormelin.content.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.cache.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.BaseSettingViewHolder;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.adapter.CommonViewHolder;
import com.tormelin.commonlib.adapter.LayoutRecyclerAdapter;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.BaseDataRequest;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.response.Response_200181;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SubscriptionDetailPopWindow extends BottomPopup {
    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return newViewHolder();
    }

    @Override
    protected View createView(Context c) {
        return LayoutInflater.from(c).inflate(R.layout.subscription_detail_layout, null);
    }

    public SubscriptionDetailPopWindow(Activity activity, String bookId, String chapterId, NdActionHandler listener) {
        super(activity);
        this.listener = listener;
        // The request starts before the click listener exists. Until data arrives the button has
        // no tag, so an early tap only records the click.
        loadDetail(activity, bookId, chapterId);
        boolean nightMode = ReadSettings.getInstance().isNightMode();
        // The message background is a rounded fill with a 5 dp radius, and its colour is chosen by
        // night mode once, here. A later night-mode switch does not repaint it.
        ViewCompat.setBackground(((SubscriptionDetailViewHolder) getViewHolder()).message, DrawableUtils.solidDrawableWithRadius(activity, Color.parseColor(nightMode ? "#fff4f4" : "#33ffffff"), AppUtils.dipToPixelsInt(5.0f)));

        ((SubscriptionDetailViewHolder) getViewHolder()).btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tag is set from data.link in loadDetail. An action runs only for a String
                // tag inside a BaseActivity; otherwise the tap does nothing but tracking.
                Object data = v.getTag(R.id.style_click_wrap_data);
                if (data instanceof String && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).handleNdActionWithCallback((String) data, new NdActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (null != listener) {
                                listener.handleMessage(msg);
                            }
                            // The popup closes only after the listener has seen the message. If
                            // the activity never calls back, the popup stays open.
                            dismiss();
                        }
                    });
                }
                // Tracking runs on every tap, whether or not an action was started.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private NdActionHandler listener;

    /**
     * Sends bookId as "id" and chapterId as "type" to the action built from apiCode200181. The
     * reply fills the holder's views in the callback below.
     */
    private void loadDetail(Context context, String bookId, String chapterId) {
        UrlBuilder urlBuilder = new UrlBuilder(context);
        urlBuilder.putParam("id", bookId);
        urlBuilder.putParam("type", chapterId);
        String url = urlBuilder.buildUrlWithAction(ApiCodes.apiCode200181);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_200181>() {
            @Override
            public void onData(String callerId, BaseData<Response_200181> result) {
                // Views change only for a success status with at least one element, and only the
                // first element is used. Failures and empty replies leave the layout as inflated.
                if (result != null && result.StatusCode == BaseData.SUCCESS_CODE) {
                    if (result.ResponseObject != null && result.ResponseObject.size() > 0) {
                        Response_200181 data = result.ResponseObject.get(0);
                        SubscriptionDetailViewHolder holder = (SubscriptionDetailViewHolder) getViewHolder();
                        holder.btn.setText(data.btnName);
                        holder.title.setText(data.title);
                        boolean nightMode = ReadSettings.getInstance().isNightMode();
                        // The message view is hidden whenever SignExplain is empty, so an earlier
                        // text never shows with a blank one.
                        boolean showMessage = !StringUtil.isEmpty(data.SignExplain);
                        holder.message.setVisibility(showMessage ? View.VISIBLE : View.GONE);
                        if (showMessage) {
                            // The explanation is passed to styleNumbers with a factor of 1.05 and
                            // a red tone that depends on night mode.
                            holder.message.setText(SpanTextUtils.styleNumbers(context, data.SignExplain, 1.05f, Color.parseColor(nightMode ? "#ff7f7f" : "#d22a2a")));
                        }
                        // Replaces the image list with this reply's URLs.
                        holder.adapter.setItems(data.imgUrl);

                        // Stores the link last, under the same key the click listener reads.
                        holder.btn.setTag(R.id.style_click_wrap_data, data.link);
                    }
                }

            }

            // Errors are ignored, and the popup keeps its inflated content.
            @Override
            public void onError(String callerId, int errorCode) {

            }

        }, new BaseDataRequest<Response_200181>() {
        });
    }

    /**
     * Starts with no items and one layout for every row. Each row loads its image URL into its own
     * img view through the shared image loader.
     */
    public class ImageUrlAdapter extends LayoutRecyclerAdapter<Response_200181.ImageUrl> {

        public ImageUrlAdapter() {
            super(null, R.layout.list_item_image_url);
        }

        @Override
        public void onFirstViewCreated(View view) {
            super.onFirstViewCreated(view);
            // Only the view from the first created item is kept here; bindItem loads each image
            // into the view of its own item.
            imageView = view.findViewById(R.id.img);
        }

        ImageView imageView;

        @Override
        protected void bindItem(CommonViewHolder vh, Response_200181.ImageUrl data, int position) {
            ImageView itemImage = vh.findView(R.id.img);
            ImageLoaderHolder.getImageLoader().pullForImageView(data.imgUrl, itemImage);
        }
    }

    /**
     * Holds the popup's bound views and the image adapter. bind attaches a fresh adapter and a
     * horizontal layout manager to image_list.
     */
    public class SubscriptionDetailViewHolder extends BaseSettingViewHolder {

        @BindView(com.jr.changduxiaoshuo.R.id.btn)
        TextView btn;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.message)
        TextView message;

        ImageUrlAdapter adapter;

        @BindView(com.jr.changduxiaoshuo.R.id.image_list)
        RecyclerView image_list;

        @Override
        public void bind(View v) {
            super.bind(v);
            // A new adapter is created on every bind, and loadDetail fills it through
            // holder.adapter.
            adapter = new ImageUrlAdapter();

            image_list.setAdapter(adapter);

            // Horizontal list whose items wrap their own width.
            image_list.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    RecyclerView.LayoutParams layoutParams =
                            super.generateDefaultLayoutParams();
                    layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                    return layoutParams;
                }
            });
        }
    }

    /**
     * The constructor casts the result to SubscriptionDetailViewHolder, so an override must return
     * that type or a subclass.
     */
    protected SubscriptionDetailViewHolder newViewHolder() {
        return new SubscriptionDetailViewHolder();
    }
}
