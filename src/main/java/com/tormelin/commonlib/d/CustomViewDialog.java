/*
 * Dialog that inflates dialogviewutil and fills in an optional title, the caller's content view,
 * an optional appendix view and up to two buttons. Nothing is built until onCreate calls initView,
 * so the constructor arguments are read at that point. Button clicks go to the
 * OnCustomButtonClickListener and then dismiss the dialog unless setDismissOnButtonClick(false)
 * was called. The back key is consumed and outside taps are ignored, so the dialog closes only
 * through a button or the exit view.
 */
package com.tormelin.commonlib.d;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomViewDialog extends Dialog
{
	public interface OnCustomButtonClickListener
	{
		/**
		 * resId is the clicked button's view id, R.id.button1 or R.id.button2, not its text
		 * resource.
		 */
		void onFirstButtonClick(int resId);
		void onSecondButtonClick(int resId);
	}

	private Context context;
    private int titleResId;
	private View contentView;
	private View appendixView;
	private int button1ResId;
	private int button2ResId;
	private View exitView;

    private OnCustomButtonClickListener listener;
    /**
     * True by default, so a button click closes the dialog.
     */
    private boolean cancelable = true;
    
    /**
     * Same as the full constructor with no appendix view.
     */
    public CustomViewDialog(Context context, int titleResId, View contentView,
			int button1ResId, int button2ResId) {
		this(context, titleResId, contentView, button1ResId, button2ResId, null);
	}
    
    public CustomViewDialog(Context context, int titleResId, View contentView,
			int button1ResId, int button2ResId, View appendixView)
    {
    	super(context, R.style.Dialog);
    	this.context = context;
    	this.titleResId = titleResId;
    	this.contentView = contentView;
    	this.button2ResId = button2ResId;
    	this.button1ResId = button1ResId;
    	this.appendixView = appendixView;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Consuming every back key event means the back key can never cancel this dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				return false;
			}
		});
		initView();
	}

	public void initView()
	{
		View dialogList = LayoutInflater.from(context).inflate(
				R.layout.dialogviewutil, null);
		setContentView(dialogList);
		TextView titleView = dialogList.findViewById(R.id.title);
		FrameLayout frameLayout=dialogList.findViewById(R.id.content);
		FrameLayout appendixLayout=dialogList.findViewById(R.id.appendix);
		TextView button1View = dialogList.findViewById(R.id.button1);
		TextView button2View = dialogList.findViewById(R.id.button2);
		// A zero id keeps the layout's own title text; the title is hidden only if the resulting
		// text is empty.
		if(titleResId != 0)
			titleView.setText(titleResId);
		if(TextUtils.isEmpty(titleView.getText().toString()))
		{
			titleView.setVisibility(View.GONE);
		}
		//0.添加之前需要先把上一次的contentView移除
		if(contentView != null && contentView.getParent()!=null && contentView.getParent() instanceof ViewGroup){
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		try {
			if(contentView != null)
				frameLayout.addView(contentView);
		} catch (Throwable ignored) {
			// adding the content view may fail; the dialog is shown without it
		} 
		
		View bottomSpace=dialogList.findViewById(R.id.bottom_space);
		// The bottom space is shown only when both buttons have text, e.g. button2ResId of 0 hides
		// it.
		if((button1ResId==0)||(button2ResId==0)){
			bottomSpace.setVisibility(View.GONE);
		}else{
			bottomSpace.setVisibility(View.VISIBLE);
		}
		
		if(button1ResId == 0)
			button1View.setVisibility(View.GONE);
		else{
			button1View.setVisibility(View.VISIBLE);
			button1View.setText(button1ResId);
		}
		// Button 2 is never made visible here; when it has text it keeps the visibility set in the
		// layout.
		if(button2ResId == 0)
			button2View.setVisibility(View.GONE);
		else
			button2View.setText(button2ResId);
		
		button1View.setOnClickListener(new CustomViewClickListener());
		button2View.setOnClickListener(new CustomViewClickListener());
		// The exit view is optional in the layout, and setExitVisible relies on this field, which
		// stays null until initView runs.
		exitView = dialogList.findViewById(R.id.exit);
		if(exitView != null)
			exitView.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					dismiss();

					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		// The appendix is detached from any previous parent, like the content view, so the same
		// view can be reused in a new dialog.
		if(appendixView != null){
			if(appendixView.getParent()!=null && appendixView.getParent() instanceof ViewGroup)
				((ViewGroup) appendixView.getParent()).removeView(appendixView);
			appendixLayout.addView(appendixView);
		}
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Window width is 80% of the screen width in pixels, e.g. 1080 gives 864.
		lp.width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
		dialogWindow.setAttributes(lp);
	}
	
	public void setListener(OnCustomButtonClickListener listener)
	{
		this.listener = listener;
	}
	
	// Whether a button click also dismisses the dialog
	public void setDismissOnButtonClick(boolean cancelable)
	{
		// This flag controls dismissal on button clicks only; it does not change setCancelable.
		this.cancelable = cancelable;
	}

	private class CustomViewClickListener implements android.view.View.OnClickListener
	{
		@SensorsDataInstrumented
		@Override
		public void onClick(View v)
		{
			int resId = v.getId();
			// The listener runs before dismissal, while the dialog is still showing; with no
			// listener, a click still dismisses when the flag is true.
			if(listener != null)
			{
				if(resId == R.id.button1)
				{
					listener.onFirstButtonClick(R.id.button1);
				}
				else if(resId == R.id.button2)
				{
					listener.onSecondButtonClick(R.id.button2);
				}
			}
			if(cancelable)
				dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}
	
	/**
	 * Has no effect before onCreate, because exitView is found in initView.
	 */
	public void setExitVisible(boolean visible)
	{
		if(exitView != null)
			exitView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
