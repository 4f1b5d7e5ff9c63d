/*
 * Binder callback contract with two calls, a one-way event and a request that returns a Bundle,
 * both keyed by an int code. Proxy marshals a call on the client side into a Parcel and sends it
 * through mRemote. Stub unmarshals the same layout in onTransact and passes it to the subclass's
 * onEvent or sendRequest. Both sides must keep the same layout: interface token, the int code,
 * then a 1 or 0 flag saying whether a Bundle follows. Default is a no-op implementation whose
 * methods return null.
 */
package com.xiaomi.joyose;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiGameBoosterCallback extends IInterface {
    /**
     * No-op implementation; asBinder returns null, so it has no binder to register or send.
     */
    public static class Default implements IMiGameBoosterCallback {
        public IBinder asBinder() {
            return null;
        }

        public Bundle sendRequest(int i, Bundle bundle) throws RemoteException {
            return null;
        }

        public void onEvent(int i, Bundle bundle) throws RemoteException {
        }
    }

    void onEvent(int i, Bundle bundle) throws RemoteException;

    Bundle sendRequest(int i, Bundle bundle) throws RemoteException;

    /**
     * Server side; a subclass supplies onEvent and sendRequest, and incoming transactions are
     * routed to them by code.
     */
    public static abstract class Stub extends Binder implements IMiGameBoosterCallback {
        private static final String DESCRIPTOR = "com.xiaomi.joyose.IMiGameBoosterCallback";
        static final int TRANSACTION_onEvent = 1;
        static final int TRANSACTION_sendRequest = 2;

        public static class Proxy implements IMiGameBoosterCallback {
            /**
             * Binder of the remote Stub; it has no constructor, so it must be assigned before any
             * call or transact throws a NullPointerException.
             */
            public IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }

            public Bundle sendRequest(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    Bundle createFromParcel;
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 2 with flags 0 is a blocking call, so the reply parcel is filled before
                    // this returns.
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote with writeNoException's
                    // counterpart before the result flag is read.
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(obtain2);
                    } else {
                        createFromParcel = null;
                    }
                    return createFromParcel;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void onEvent(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 1 with the one-way flag and no reply parcel, so the call returns
                    // without waiting and remote failures are not reported here.
                    this.mRemote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering the descriptor lets a caller in the same process get this object directly
         * instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            Bundle bundle = null;
            // The token check only covers user call codes 1 through 16777215; system codes such as
            // the interface query skip it.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (i) {
                case TRANSACTION_onEvent /*1*/:
                    Bundle createFromParcel;
                    int readInt = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel = null;
                    }
                    onEvent(readInt, createFromParcel);
                    return true;
                case TRANSACTION_sendRequest /*2*/:
                    // The parameter i is reused to hold the request code read from the parcel.
                    i = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                    }
                    Bundle sendRequest = sendRequest(i, bundle);
                    parcel2.writeNoException();
                    if (sendRequest != null) {
                        // TRANSACTION_onEvent holds 1, so it serves here as the non-null flag the
                        // Proxy reads, and as the write flag for a return value.
                        parcel2.writeInt(TRANSACTION_onEvent);
                        sendRequest.writeToParcel(parcel2, TRANSACTION_onEvent);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                // Interface-query transaction: the reply carries only the descriptor string.
                case 1598968902:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    class _Parcel {}
}
