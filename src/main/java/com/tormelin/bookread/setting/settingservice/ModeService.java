/*
 * Declares the binder interface through which a client registers a ModeClient callback with the
 * mode service and asks it to stop polling. ModeServiceStub, extended inside ModeSetService,
 * decodes each transaction code and calls the matching method. ModeServiceProxy is the caller's
 * side: it writes the interface token and any arguments, then transacts. The transaction codes and
 * argument order must match on both sides.
 */
package com.tormelin.bookread.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeService extends IInterface
{
	public void registerClient(ModeClient c) throws RemoteException;	
	public void stopPolling() throws RemoteException; 

	public static abstract class ModeServiceStub extends Binder implements ModeService
	{
		private static final String DESCRIPTOR = "com.tormelin.bookread.setting.settingservice.ModeService";    
		static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * Proxy and stub must use the same number for each call; renumbering only one side would
		 * route stopPolling to registerClient or to super.onTransact.
		 */
		static final int TRANSACTION_stopPolling = IBinder.FIRST_CALL_TRANSACTION + 1;
		
		public ModeServiceStub(){
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static ModeService asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin!=null && iin instanceof ModeService) {
				return (ModeService)iin;
			}
			return new ModeServiceProxy(obj);
		}
		
		@Override
		public IBinder asBinder(){
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException{
			switch (code) {
			case TRANSACTION_stopPolling:
			{
				data.enforceInterface(DESCRIPTOR);
				this.stopPolling();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerClient:
			{
				data.enforceInterface(DESCRIPTOR);
				// The client arrives as a raw binder and is wrapped again here, so the service
				// gets the local object when in-process or a ModeClientProxy otherwise; a null
				// binder registers null.
				ModeClient c = ModeClient.ModeClientStub.asInterface(data.readStrongBinder());
				this.registerClient(c);
				reply.writeNoException();
				return true;
			}
			// Answers the framework's descriptor query with the same string that enforceInterface
			// checks.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Unknown codes go to Binder's default handling, which returns false for codes it does
			// not recognize.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class ModeServiceProxy implements ModeService {
			private IBinder remote;

			ModeServiceProxy(IBinder remote) {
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
			public void registerClient(ModeClient c) throws RemoteException{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the client's binder crosses the process boundary; a null client is sent
					// as a null binder rather than causing an exception here.
					_data.writeStrongBinder((null != c ? c.asBinder() : null));
					remote.transact(TRANSACTION_registerClient, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void stopPolling() throws RemoteException{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stopPolling, _data, _reply, 0);
					// Rethrows exceptions reported by the service side, such as a failure inside
					// stopPolling.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
