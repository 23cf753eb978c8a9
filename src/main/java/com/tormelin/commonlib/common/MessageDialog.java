/*
 * Popup that shows an optional title, a message and a close button inside a rounded panel inflated
 * from layout_common_message. The constructor styles and fills the views through the holder that
 * MessageViewHolder.bind populated. It picks a light palette when front is true and a dark one
 * otherwise. The close button dismisses the popup, and subclasses can supply another holder by
 * overriding createHolder.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MessageDialog extends AnimStylePopupWindow<MessageDialog.MessageViewHolder> {
	private final String title;
	private final String message;
	/**
	 * Stores the front flag given to the constructor; true selects the light palette.
	 */
	private final boolean light;

	@Override
	protected MessageViewHolder createViewHolder() {
		return createHolder();
	}

	public MessageDialog(Context context, String title, String message) {
		// The three-argument form always uses the light palette.
		this(context, title, message, true);
	}

	public MessageDialog(Context context, String title, String message, boolean front) {
		super(context);
		this.title = title;
		this.message = message;
		this.light = front;

		// getViewHolder() must already return a bound holder right after super(context), since its
		// views are used here; the panel's corner radius is 13, converted by
		// DisplayUtils.dpToPxAlt.
		ViewUtils.setBackground(getViewHolder().panel, DrawableUtils.solidDrawableWithRadius(context, Color.parseColor(front ? "#ffffff" : "#3b3b3b"), DisplayUtils.dpToPxAlt(13.0F)));

		getViewHolder().titleView.setTextColor(Color.parseColor(front ? "#333333" : "#deffffff"));
		getViewHolder().messageView.setTextColor(Color.parseColor(front ? "#666666" : "#61ffffff"));

		// The close icon is tinted white in both palettes.
		getViewHolder().closeButton.setImageDrawable(ResourceUtils.getTintedDrawable(Color.parseColor("#ffffff"),R.drawable.btn_exit));

		getViewHolder().closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Dismisses first, then reports the click to the analytics auto-track helper.
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// 标题为空时隐藏
		boolean hasTitle = !TextUtils.isEmpty(title);
		// TextUtils.isEmpty treats null as empty, so a null title hides the view as well.
		getViewHolder().titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
		if (hasTitle) {
			getViewHolder().titleView.setText(title);
		}
		getViewHolder().messageView.setText(message);
	}

	@Override
	protected View createView(Context context) {
		return View.inflate(context, R.layout.layout_common_message, null);
	}

	protected MessageViewHolder createHolder() {
		return new MessageViewHolder();
	}

	public static final class MessageViewHolder implements AbsPopupWindow.ViewHolder {
		public TextView titleView;
		public TextView messageView;
		public ImageView closeButton;

		public View panel;

		@Override
		public void bind(View view) {
			titleView = view.findViewById(R.id.title);
			messageView = view.findViewById(R.id.message);
			closeButton = view.findViewById(R.id.close);

			this.panel = view.findViewById(R.id.panel_msg);
		}
	}

}
