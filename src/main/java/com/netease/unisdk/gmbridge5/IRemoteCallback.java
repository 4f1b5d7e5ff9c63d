/*
 * Defines a Binder interface whose single method carries one string between processes. Stub is the
 * receiving side: asInterface returns the local object when the binder is in this process and
 * wraps it in Proxy otherwise, and onTransact unpacks transaction 1 into call. Proxy writes the
 * interface token and the string, and if transact returns false it hands the call to the default
 * implementation registered once through setDefaultImpl.
 */
package com.netease.unisdk.gmbridge5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface {
    void call(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteCallback {
        private static final String DESCRIPTOR = "com.netease.unisdk.gmbridge5.IRemoteCallback";
        /**
         * Proxy.call sends the literal 1, so it must stay equal to this value.
         */
        static final int TRANSACTION_call = 1;

        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives no local interface, so calls are routed through
            // Proxy and parcelled.
            if (iin == null || !(iin instanceof IRemoteCallback)) {
                return new Proxy(obj);
            }
            return (IRemoteCallback) iin;
        }

        public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

        @Override
		public IBinder asBinder() {
			return this;
		}

        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_call:
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					call(_arg0);
					reply.writeNoException();
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

        private static class Proxy implements IRemoteCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

            @Override
            public IBinder asBinder() { return mRemote; }

            /**
             * 返回接口描述符
             */
            public String getInterfaceDescriptor() { return DESCRIPTOR; }


            @Override
            public void call(String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    // A false result means the remote side did not handle the code. Only then, and
                    // only if a default is set, the call goes local and readException is skipped;
                    // otherwise readException rethrows any exception the remote wrote.
                    if (!mRemote.transact(1, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().call(param);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IRemoteCallback sDefaultImpl;
        }


        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(IRemoteCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRemoteCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * 静默版本的call
     */
    class Default implements IRemoteCallback {
        @Override
        public void call(String message) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
