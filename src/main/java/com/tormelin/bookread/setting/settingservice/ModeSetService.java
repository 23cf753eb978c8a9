/*
 * Runs a bound service that repeatedly asks a registered ModeClient to refresh. onBind starts a
 * Handler loop when polling is off. registerClient and stopPolling arrive through the binder and
 * set the shared client and polling fields that each handled message reads. Each message
 * reschedules the next one, so clearing polling ends the loop at its next turn.
 */
package com.tormelin.bookread.setting.settingservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ModeSetService extends Service {
	public static final int MODE_NONE = 0;
	public static final int MODE_SET = 1;

	private ModeClient client = null;
	private ActivityManager activityManager = null;
	private boolean polling = false;
	
	private int mode = MODE_NONE;



	@Override
    public void onStart( final Intent intent, int startId)
    {
		
    }
	
    @Override
    public void onDestroy()
    {
    	Log.i("ModeSetService","destroy");
    	polling = false;
    	
    }

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ModeSetService","start");
		// The manager is fetched once and kept across later binds.
		if (activityManager == null) {
			activityManager = 
				(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// The flag keeps repeated binds from starting a second message loop.
		if (!polling) {
			polling = true;
			handler.sendEmptyMessageDelayed(0, 500);
		}
		return binder;
	}

	@Override 
	public void onRebind(Intent intent) {
		Log.i("rebind", "rebind");
	} 
    
    @Override 
    public boolean onUnbind(Intent intent) {
    	Log.i("onUnbind", "onUnbind");
    	// Returning true asks the system to call onRebind, instead of onBind, when a client binds
    	// again later.
    	return true; 
    } 

    ModeService.ModeServiceStub binder = new ModeService.ModeServiceStub(){
    	
		public void registerClient(ModeClient c)
			throws RemoteException {
			client = c;
		}

		@Override
		public void stopPolling() throws RemoteException {
			polling = false;
		}
    };
   
    private Handler handler = new UpdateHandler(this);
    /**
     * The weak reference lets the service be collected while delayed messages are still queued. A
     * message that finds it gone returns without rescheduling.
     */
    private static class UpdateHandler extends Handler{
    	private WeakReference<ModeSetService> serviceRef = null;
    	
    	public UpdateHandler(ModeSetService service){
    		serviceRef = new WeakReference<ModeSetService>(service);
    	}
    	
    	public void handleMessage(Message msg){
    		ModeSetService enclosing = serviceRef.get();
    		if (null == enclosing){
    			return;
    		}
    		
    		try {
				Log.i("ModeService", "updateSL");
				if (enclosing.polling) {
					if (enclosing.client == null) {
						Log.i("ModeService", "client is null");
						// Without a client the loop checks again every 3 seconds, and keeps doing
						// so until registerClient supplies one.
						sendEmptyMessageDelayed(0, 3000);
						return ;
					} else {
						enclosing.client.refreshMode();
						// A refresh is followed by the next one a minute later. If refreshMode
						// throws RemoteException, this line is skipped and no further message is
						// queued.
						sendEmptyMessageDelayed(0, 1 * 60 * 1000);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	
    	
    }
}
