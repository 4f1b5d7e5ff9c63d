/*
 * Defines a Binder interface for a service that takes a callback registration and string messages,
 * and includes a no-op Default. Stub dispatches transaction 1 to register, turning the received
 * binder back into an IRemoteCallback, and transaction 2 to send. Proxy writes the interface token
 * and the argument, then transacts with flags 0, so the caller blocks until the remote returns. If
 * the transaction goes unhandled, Proxy passes the call to the default implementation, if one was
 * set.
 */
package com.netease.unisdk.gmbridge5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

    void register(IRemoteCallback callback) throws RemoteException;

    void send(String param) throws RemoteException;


    /**
     * Ignores every call and has no binder; it can serve as the fallback given to
     * Stub.setDefaultImpl.
     */
    class Default implements IRemoteService {
        @Override
        public void send(String data) throws RemoteException {
        }

        @Override
        public void register(IRemoteCallback cb) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.netease.unisdk.gmbridge5.IRemoteService";
        /**
         * Stub.onTransact and Proxy both use these constants, so changing one number changes both
         * sides together.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_send     = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the Stub itself, so calls
         * become direct Java calls without parcels.
         */
        public static IRemoteService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteService) {
                return (IRemoteService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteCallback _arg0 = null;
                    // A null binder converts to a null callback, because asInterface returns null
                    // for it, so register may receive null.
                    _arg0 = IRemoteCallback.Stub.asInterface(data.readStrongBinder());
                    register(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_send:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg1 = data.readString();
                    send(_arg1);
                    reply.writeNoException();
                    return true;
            }
            // Codes other than the two above are left to Binder, which handles its own system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void send(String data) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // With flags 0 this waits for the remote to finish. A false status leads to
                    // the default implementation only if one was set; otherwise readException
                    // surfaces any remote exception.
                    boolean _status = mRemote.transact(TRANSACTION_send, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().send(data);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(IRemoteCallback cb) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder. For a Stub, asBinder is the
                    // object itself, which lets the service call back into this process.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register(cb);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IRemoteService sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation and returns false for later attempts.
         */
        public static boolean setDefaultImpl(IRemoteService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRemoteService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
