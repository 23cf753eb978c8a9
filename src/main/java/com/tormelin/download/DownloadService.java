/*
 * Hand-written binder interface for DownloadManagerService. The Stub registers itself under
 * DESCRIPTOR, and asInterface hands back that same object when the binder lives in this process.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a client asks of DownloadManagerService through its binder: add, pause, restart and remove items.
 * The service runs in the app's process, so clients get the local Stub back from asInterface.
 */
public interface DownloadService extends IInterface {
    abstract class Stub extends Binder implements DownloadService {
        private static final String DESCRIPTOR = "com.tormelin.download.DownloadService";

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface on this binder return
            // the Stub.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static DownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // There is no proxy for other processes, so a remote binder yields null, and callers
            // must check for it.
            return iin instanceof DownloadService ? (DownloadService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setClient(DownloadClient client) throws RemoteException;

    void pauseTask(int type, String id) throws RemoteException;

    void reStartTask(int type, String id, String path, String url) throws RemoteException;

    void notifyWaitTask(int type, String id) throws RemoteException;

    void removeTask(int type, String id) throws RemoteException;

    void deleteTask(int type, String id) throws RemoteException;

    void addTask(IDownloadData data) throws RemoteException;

    boolean isDirUsed(String dir) throws RemoteException;
}
