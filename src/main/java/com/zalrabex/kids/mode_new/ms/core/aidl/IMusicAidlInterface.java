/*
 * Defines a Binder interface with one call, palyOrPause(boolean), that works both inside one
 * process and across processes. A service subclasses Stub and implements palyOrPause, and
 * Stub.onTransact unpacks each incoming Parcel and dispatches to it. A client passes the IBinder
 * it receives to Stub.asInterface and gets either the Stub object itself or a Proxy that writes
 * the argument into a Parcel and sends it with transact. Both sides must agree on DESCRIPTOR and
 * TRANSACTION_palyOrPause, and on the order in which they write and read the token and the int.
 */
package com.zalrabex.kids.mode_new.ms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMusicAidlInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IMusicAidlInterface {
        private static final String DESCRIPTOR = "com.zalrabex.kids.mode_new.ms.core.aidl.IMusicAidlInterface";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zalrabex.kids.mode_new.ms.core.aidl.IMusicAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMusicAidlInterface asInterface(IBinder obj) {
            // A null binder yields null, so callers must check the result before calling
            // palyOrPause.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub
            // registered by attachInterface in the constructor, so calls go straight to it with no
            // parceling.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMusicAidlInterface))) {
                return ((IMusicAidlInterface) iin);
            }
            // Any other binder is wrapped in a Proxy, which turns each method call into a
            // transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query so the other side can check which interface it
                    // has reached.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_palyOrPause: {
                    // Checks the token that Proxy writes first with writeInterfaceToken; if the
                    // tokens differ, enforceInterface throws before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int: Proxy writes 1 for true and 0 for false, and
                    // any nonzero value reads as true here.
                    _arg0 = (0 != data.readInt());
                    this.palyOrPause(_arg0);
                    // Marks the call as successful, so the caller's readException returns normally
                    // instead of throwing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This code is the only call code the interface defines, and Proxy and onTransact must use
         * the same value.
         */
        static final int TRANSACTION_palyOrPause = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IMusicAidlInterface {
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
            public void palyOrPause(boolean flage) throws RemoteException {
                // Both Parcels come from a pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((flage) ? (1) : (0)));
                    // Flags 0 make this a blocking call, so the caller waits until the other
                    // side's onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_palyOrPause, _data, _reply, 0);
                    // Rethrows any exception that the other side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void palyOrPause(boolean flage) throws RemoteException;
}
