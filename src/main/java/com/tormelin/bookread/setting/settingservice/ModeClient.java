/*
 * Declares a one-call binder interface that lets another component tell this client to refresh its
 * mode. ModeClientStub is extended by the receiving side: it registers itself under DESCRIPTOR and
 * turns incoming transactions into calls to refreshMode. asInterface gives callers either that
 * local object or a ModeClientProxy, which packs each refreshMode call into a Parcel and sends it
 * through the remote IBinder.
 */
package com.tormelin.bookread.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeClient extends IInterface
{
	public void refreshMode() throws RemoteException;

	public static abstract class ModeClientStub extends Binder implements ModeClient
	{
		private static final String DESCRIPTOR = "com.tormelin.bookread.setting.settingservice.ModeClient";    
		static final int TRANSACTION_refreshMode = IBinder.FIRST_CALL_TRANSACTION + 0;
		public ModeClientStub(){
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
			// object within the same process, so local callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder yields null, which ModeService relies on when a null client is registered.
		 */
		public static ModeClient asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin!=null && iin instanceof ModeClient) {
				return (ModeClient)iin;
			}
			return new ModeClientProxy(obj);
		}
		
		@Override
		public IBinder asBinder(){
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException{
			switch (code) {
			case TRANSACTION_refreshMode:
			{
				// Throws if the caller did not write this descriptor's token, as
				// ModeClientProxy.refreshMode does before transacting.
				data.enforceInterface(DESCRIPTOR);
				this.refreshMode();
				reply.writeNoException();
				return true;
			}
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class ModeClientProxy implements ModeClient {
			private IBinder remote;

			ModeClientProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder(){
				return remote;			
			}
			
			public String getInterfaceDescriptor() { 
				return DESCRIPTOR; 
			}
			
			@Override
			public void refreshMode() throws RemoteException{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_refreshMode, _data, _reply, 0);
					// Rethrows on this thread any exception that the receiving side wrote into the
					// reply instead of writeNoException.
					_reply.readException();
				} finally {
					// Recycling in finally returns both pooled parcels even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
