/*
 * Common activity base for the app's screens. It wraps the base context for locale and,
 * optionally, dynamic resources. When a subclass opts in, it sends the user to NetErrorActivity at
 * creation if there is no network, and handles that screen's result. It shows one loading dialog,
 * shared across all instances, and swallows all touches while that dialog is up. It dims the
 * window for popups through OverlayController, registers with SkinManager between onCreate and
 * onDestroy, and reports resume and pause to MobclickAgent. It also routes strings starting with
 * "ndaction:" to NdActionDispatcher.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.changeskin.SkinManager;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.action.NdActionDispatcher;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.d.CustomDialog;
import com.tormelin.commonlib.net.NetworkUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.resource.dynamic.LocaleManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements ActivityContext, OverlayAlphaListener
{
	/**
	 * Static, so a single loading dialog is shared by every BaseActivity. Showing loading in one
	 * activity dismisses a dialog another activity opened.
	 */
	protected static CustomDialog progressDialog;
	/**
	 * While true, dispatchTouchEvent consumes every touch. It is cleared by the dialog's dismiss
	 * listener or by dismissLoading.
	 */
	protected boolean touchBlocked = false;
	/**
	 * wasPaused and pausedTimeMillis let onResume measure how long the activity was paused.
	 */
	private boolean wasPaused = false;
	private long pausedTimeMillis = 0;
	private OverlayController overlayController;
	/**
	 * Loaded lazily by getResources. If LocaleManager returns null, the field stays null and the
	 * lookup is retried on each call.
	 */
	private Resources dynamicResources;

	private Runnable showLoadingRunnable = new Runnable()
	{
		public void run()
		{
			// Touches are blocked before the dialog exists, so if inflating or showing it throws,
			// they stay blocked until dismissLoading runs.
			touchBlocked = true;
			try
			{
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				View view = View.inflate(BaseActivity.this, R.layout.net_loading_layout, null);
				progressDialog = new CustomDialog(BaseActivity.this, view);

				// Touching outside does not close the dialog. However it does get closed, the
				// dismiss listener unblocks touches.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						touchBlocked = false;
					}
				});
				progressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// NetErrorActivity is started without stopping this activity's creation. Its result comes
		// back through onActivityResult.
		if (shouldCheckNetwork() && !NetworkUtils.isConnected())
		{
			NetErrorActivity.start(this);
		}
		overlayController = new OverlayController(this);
		SkinManager.getInstance().register(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale wrapper is applied first and LocaleManager's wrapper goes on top of it; a
		// null from LocaleManager keeps the locale-only context. useDynamicResources is called
		// here, before onCreate, so overrides must not rely on state set in onCreate.
		Context context = LocaleUtils.wrapContext(newBase);

		if (useDynamicResources()) {
			Context context2 = LocaleManager.wrapContext(context);

			if (context2 != null)
				context = context2;
		}

		super.attachBaseContext(context);
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Configuration.setLocale exists only from API 17, so older versions keep the
		// configuration's locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			overrideConfiguration.setLocale(LocaleUtils.resolveLocale(this));

		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public Resources getResources() {
		if (!useDynamicResources()) {
			return super.getResources();
		} else if (dynamicResources == null) {
			// getBaseContext is the context that attachBaseContext installed.
			dynamicResources = LocaleManager.getResources(getBaseContext());
		}

		return dynamicResources != null ? dynamicResources : super.getResources();
	}

	public void showLoadingIfNeeded(){
		try {
			// Checks the shared dialog right away, even though showLoading may defer creating it
			// until a posted runnable runs.
			if (progressDialog == null || !progressDialog.isShowing()) {
				showLoading("");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void showLoading(String msg)
	{
		try
		{
			// From API 28 the dialog is created in a post to the decor view, and any earlier
			// pending post is removed first so repeated calls give one dialog. On older versions,
			// or if posting throws, the runnable runs immediately.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				getWindow().getDecorView().removeCallbacks(showLoadingRunnable);
				getWindow().getDecorView().post(showLoadingRunnable);
			}
			else
			{
				showLoadingRunnable.run();
			}
		} catch (Throwable e)
		{
			showLoadingRunnable.run();
		}
	}

	/**
	 * Defaults to false, so the offline check in onCreate runs only for subclasses that opt in.
	 */
	protected boolean shouldCheckNetwork() {
		return false;
	}
	
	public void dismissLoading()
	{
		// Removing the pending post keeps a queued showLoading from opening a dialog after this
		// dismissal.
		getWindow().getDecorView().removeCallbacks(showLoadingRunnable);
		touchBlocked = false;
		try
		{
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (touchBlocked) 
		{
			// Consuming the event here stops it from reaching any view while loading.
			return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void setOverlayAlpha(int alpha)
	{
		// The controller is null after onDestroy, so later dim requests are ignored.
		if (overlayController != null)
			overlayController.setOverlayAlpha(alpha);
	}
	
	@Override
    protected void onResume() 
	{
		super.onResume();
		if(AppConfig.configLoaded)
		  Log.e("act", "===========================" + this);
		// The first resume after creation never triggers the hook because wasPaused is still
		// false. Example: paused at t = 5000 ms, resumed at 5800 gives no call; resumed at 6200
		// gives a call.
		if (wasPaused) 
		{
			if(System.currentTimeMillis() - pausedTimeMillis > 1000)
				onResumeAfterTimeout();
		}
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		wasPaused = true;
		pausedTimeMillis = System.currentTimeMillis();
		
		MobclickAgent.onPause(this);
	}

	protected void onResumeAfterTimeout() 
	{
		;
	}

	/**
	 * Because the dialog is shared, this can report a dialog that another activity opened.
	 */
	public boolean isLoadingShowing()
	{
		return progressDialog != null && progressDialog.isShowing();
	}
	
	@Override
	protected void onDestroy()
	{
		SkinManager.getInstance().unregister(this);
		overlayController = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// NetErrorActivity returns OK if the network was back when it closed, which triggers
		// onNetErrorRetry. CANCELED means it was still offline, so this activity hides loading and
		// closes too.
		if (requestCode == NetErrorActivity.netErrorRequestCode && resultCode == Activity.RESULT_OK)
		{
			onNetErrorRetry();
		}

		if (requestCode == NetErrorActivity.netErrorRequestCode && resultCode == Activity.RESULT_CANCELED)
		{
			dismissLoading();
			finish();
		}
	}

	protected void onNetErrorRetry()
	{
		;
	}

	/**
	 * Null or empty input returns false. The prefix must sit at index 0 after trimming, so "
	 * ndaction:x" is dispatched.
	 */
	public final boolean handleNdAction(String ndAction)
	{
		if (!TextUtils.isEmpty(ndAction))
		{
			ndAction = ndAction.trim();
			if (ndAction.indexOf("ndaction:") == 0)
			{
				return NdActionDispatcher.create(this).dispatch(null, ndAction, null, null);
			}
		}
		return false;
	}

	/**
	 * Unlike handleNdAction, this does not trim, so leading whitespace makes it return false.
	 */
	public final boolean handleNdActionWithCallback(String ndAction, NdActionHandler handler)
	{
		if (!TextUtils.isEmpty(ndAction))
		{
			if (ndAction.indexOf("ndaction:") == 0)
			{
				return NdActionDispatcher.create(this).dispatch(null, ndAction, null, handler);
			}
		}
		return false;
	}

	/**
	 * Returns false on any exception from the clipboard service instead of throwing.
	 */
	protected boolean copyToClipboard(String data)
	{
		try
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", data);
			clipboard.setPrimaryClip(clip);
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Read by both attachBaseContext and getResources, so an override changes both.
	 */
	protected boolean useDynamicResources() {
		return true;
	}

	@Override
	public Context getContext()
	{
		return this;
	}
}
