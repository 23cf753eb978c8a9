/*
 * Defines a Binder callback interface in the AIDL pattern. A service reports with it that a
 * chapter was split, or that splitting failed, each time giving the chapter index. The stub
 * receives transactions and dispatches them to its own abstract methods. The proxy, used when the
 * binder lives in another process, packs each call into a Parcel and sends it. Both sides must
 * agree on the descriptor and the transaction codes.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartSplitChapterClient extends IInterface {
    public static abstract class SmartSplitChapterClientStub extends Binder implements SmartSplitChapterClient {
        /**
         * Interface token written by the proxy and checked by the stub on every call; both ends
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterClient";
        /**
         * Transaction codes shared by proxy and stub; renumbering either side alone would send
         * calls to the wrong method.
         */
        static final int TRANSACTION_onChapterSplit = 1;
        static final int TRANSACTION_onChapterError = 2;

        public SmartSplitChapterClientStub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when
            // caller and callee share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a
         * proxy wrapping the remote binder.
         */
        public static SmartSplitChapterClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof SmartSplitChapterClient) {
                return (SmartSplitChapterClient)iInterface;
            }
            return new SmartSplitChapterClientProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without running any method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChapterSplit:
                    // Rejects the call unless the parcel starts with this interface's token.
                    data.enforceInterface(DESCRIPTOR);
                    int chapterIndex = data.readInt();
                    onChapterSplit(chapterIndex);
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onChapterError:
                    data.enforceInterface(DESCRIPTOR);
                    int errorChapterIndex = data.readInt();
                    onChapterError(errorChapterIndex);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class SmartSplitChapterClientProxy implements SmartSplitChapterClient {
            private IBinder remote;

            SmartSplitChapterClientProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onChapterSplit(int chapterIndex) throws RemoteException {
                // Parcels come from a pool and go back in the finally block even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(chapterIndex);
                    // Flags 0 make a blocking call that waits for the reply parcel.
                    remote.transact(TRANSACTION_onChapterSplit, data, reply, 0);
                    // Re-throws in the caller any exception the stub wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChapterError(int chapterIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(chapterIndex);
                    remote.transact(TRANSACTION_onChapterError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onChapterSplit(int chapterIndex) throws RemoteException;

    void onChapterError(int chapterIndex) throws RemoteException;
}
