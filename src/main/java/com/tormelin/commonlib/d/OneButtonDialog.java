/*
 * Dialog with one message and one confirm button, inflated from dialogonebuttonutil in onCreate.
 * Each text comes from a string or from a resource id, depending on the constructor, and a
 * non-empty string takes precedence. Clicking the button calls onConfirm if a listener is set and
 * always dismisses the dialog.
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

public class OneButtonDialog extends Dialog
{
	public interface OnConfirmListener
	{
		void onConfirm();
	}
	
	private Context context;
    private int messageResId;
    private int buttonResId;
    private String message;
    private String buttonText;
    
    private OnConfirmListener listener;
    
    /**
     * Uses resource ids, so the string fields stay null and the ids are shown.
     */
    public OneButtonDialog(Context context, int messageResId, int buttonResId)
    {
    	super(context, R.style.Dialog);
    	this.context = context;
    	this.messageResId = messageResId;
    	this.buttonResId = buttonResId;
    }

	/**
	 * The resource ids stay 0, so an empty message or button text falls through to setText with id
	 * 0.
	 */
	public OneButtonDialog(Context context, String message, String buttonText) {
    	super(context, R.style.Dialog);
    	this.context = context;
    	this.message = message;
    	this.buttonText = buttonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
		View dialogList = LayoutInflater.from(context).inflate(
				R.layout.dialogonebuttonutil, null);
		setContentView(dialogList);
		TextView contentView = dialogList.findViewById(R.id.content);
		TextView buttonView = dialogList.findViewById(R.id.button1);
		if(!TextUtils.isEmpty(message))
			contentView.setText(message);
		else
			contentView.setText(messageResId);
		
		if(!TextUtils.isEmpty(buttonText))
			buttonView.setText(buttonText);
		else
			buttonView.setText(buttonResId);
		buttonView.setOnClickListener(new OneButtonClickListener());
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Window width is 80% of the screen width in pixels.
		lp.width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
		dialogWindow.setAttributes(lp);
		
	}
	
	public void setListener(OnConfirmListener listener)
	{
		this.listener = listener;
	}

	private class OneButtonClickListener implements android.view.View.OnClickListener
	{
		@SensorsDataInstrumented
		@Override
		public void onClick(View v)
		{
			// The listener is called before dismiss, and the dialog closes whether or not a
			// listener is set.
			if(v.getId() == R.id.button1 && listener != null)
			{
				listener.onConfirm();
			}
			dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}
}
