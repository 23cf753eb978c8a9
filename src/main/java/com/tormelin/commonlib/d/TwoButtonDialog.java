/*
 * Confirmation dialog with an optional title, content and two buttons, inflated in onCreate from
 * one of two layouts chosen by nightMode. Each text comes from a string or a resource id through
 * bindText, and a view with neither is hidden. A tip toggle starts selected and flips on each tap;
 * the second button reports whether the tip is both visible and selected. Any button click calls
 * the listener and then dismisses the dialog.
 */
package com.tormelin.commonlib.d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TwoButtonDialog extends Dialog
{

	/**
	 * Set in initView, so it is null until onCreate has run.
	 */
	TextView tipView;

	public interface OnTwoButtonListener
	{
		void onButton1Click();
	    /**
         * @param showedTips 是否已经出现了tips，并且被选中
         */
	    void onButton2Click(boolean showedTips);
	}

	/**
	 * true selects R.layout.dialogutil and false selects R.layout.dialogutil_night; the int
	 * constructors keep the default true.
	 */
	private boolean nightMode = true;

	private Context context;
    private String title;
	private int contentResId;
	private int titleResId;

	private String content;
	private int button1ResId;
	private int button2ResId;
    private String button1Text;
    private String button2Text;

	private OnTwoButtonListener listener;

	/**
	 * No title, so titleResId is 0, title is null, and bindText hides the title view.
	 */
	public TwoButtonDialog(Context context, int contentResId, int button1ResId, int button2ResId)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.contentResId = contentResId;
		this.button2ResId = button2ResId;
		this.button1ResId = button1ResId;
	}

	public TwoButtonDialog(Context context, int titleResId, int contentResId, int button1ResId, int button2ResId)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.titleResId = titleResId;
		this.contentResId = contentResId;
		this.button2ResId = button2ResId;
		this.button1ResId = button1ResId;
	}
	
	public TwoButtonDialog(Context context, String title,String content, String button1Text, String button2Text, boolean nightMode)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.content = content;
        this.title = title;
		this.button2Text = button2Text;
		this.button1Text = button1Text;
		this.nightMode = nightMode;
	}

	public TwoButtonDialog(Context context, String content, String button1Text, String button2Text, boolean nightMode)
	{
	    // An empty title with resource id 0 hides the title view.
	    this(context, "", content, button1Text, button2Text, nightMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView()
	{
		View dialogList = LayoutInflater.from(context).inflate(
				nightMode? R.layout.dialogutil:R.layout.dialogutil_night, null);
		setContentView(dialogList);
		TextView titleView = dialogList.findViewById(R.id.title);
		TextView contentView = dialogList.findViewById(R.id.content);
		TextView button1View = dialogList.findViewById(R.id.button1);
		TextView button2View = dialogList.findViewById(R.id.button2);

		tipView = dialogList.findViewById(R.id.show_tip);
		// Starts selected, so showedTips is true unless the user taps the tip off or hideTip was
		// called.
		tipView.setSelected(true);
        tipView.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

		bindText(contentView, contentResId, content);
		bindText(titleView, titleResId, title);
		bindText(button1View, button1ResId, button1Text);
		bindText(button2View, button2ResId, button2Text);

		button1View.setOnClickListener(new TwoButtonClickListener());
		button2View.setOnClickListener(new TwoButtonClickListener());
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
		dialogWindow.setAttributes(lp);
	}

	public void setListener(OnTwoButtonListener listener)
	{
		this.listener = listener;
	}

    /**
     * A non-empty string takes precedence over the id: resId R.string.ok with text "Yes" shows
     * "Yes", and resId 0 with null text hides the view. It never makes a hidden view visible
     * again.
     */
    private void bindText(TextView textView, int resId, String text) {
        if (resId == 0 && TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText(resId);
        }
    }

	private class TwoButtonClickListener implements android.view.View.OnClickListener
	{
		@SensorsDataInstrumented
		@Override
		public void onClick(View v)
		{
			int resId = v.getId();
			if(resId == R.id.button1)
			{
				if(listener != null)
				{
					listener.onButton1Click();
				}
			}else if (resId == R.id.button2) {
				if (listener != null) {
					// After hideTip the result is false whatever the selection, because the tip is
					// no longer visible.
					listener.onButton2Click(tipView.getVisibility() == View.VISIBLE && tipView.isSelected());
				}
			}
			// The isShowing check skips dismiss when the dialog is already gone.
			if(isShowing()) {
				dismiss();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}
	
	/**
	 * Does nothing before onCreate, because tipView is still null, so it must be called after the
	 * dialog is shown.
	 */
	public void hideTip() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

}
