/*
 * Gives every DownloadClient callback an empty body, so a subclass can be handed out as a binder
 * and override only the events it handles. Calls for the events it does not handle still arrive
 * through Stub.onTransact and simply return.
 */
package com.tormelin.download;

import android.os.RemoteException;

/**
 * Not declared abstract, so an instance with no overrides ignores all events.
 */
public class AbstractDownloadClientStub extends DownloadClient.Stub{
    public void notifyDataView() throws RemoteException {}

    public void deleteItemView(int type, String id) throws RemoteException {}

    public void pauseItemView(int type, String id) throws RemoteException {}

    public void waitItemView(int type, String id) throws RemoteException {}

    public void setProcessView(int type, String id, int process) throws RemoteException {}

    public void setDownloadRateView(int type, String id, long rate) throws RemoteException {}

    public void completeTask(int type, String id) throws RemoteException {}

    public void setDownloadSize(int type, String id, long downloadedSize, long totalSize) throws RemoteException {}

    public void onItemError(int type, String id) throws RemoteException {}

    public void startItemView(int type, String id) throws RemoteException {}
}
