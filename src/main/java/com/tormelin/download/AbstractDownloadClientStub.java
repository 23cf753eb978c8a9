package com.tormelin.download;

import android.os.RemoteException;

/**
 * No-op implementation of every callback, so subclasses override only the events they handle.
 */
public class AbstractDownloadClientStub extends DownloadClient.Stub{
    public void notifyDataView() throws RemoteException {}

    public void deleteItemView(int amount, String path) throws RemoteException {}

    public void pauseItemView(int amount, String path) throws RemoteException {}

    public void waitItemView(int amount, String path) throws RemoteException {}

    public void setProcessView(int amount, String path, int process) throws RemoteException {}

    public void setDownloadRateView(int amount, String path, long rate) throws RemoteException {}

    public void completeTask(int amount, String path) throws RemoteException {}

    public void setDownloadSize(int amount, String filename, long doSize, long size) throws RemoteException {}

    public void onItemError(int amount, String path) throws RemoteException {}

    public void startItemView(int amount, String path) throws RemoteException {}
}
