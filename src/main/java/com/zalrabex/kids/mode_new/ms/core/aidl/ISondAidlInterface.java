/*
 * Defines a Binder interface with one call, playSound(int soundID), that can be served by an
 * object in this process or in another one. A service implements Stub.playSound, and
 * Stub.onTransact reads the int from each incoming Parcel and calls it. A client turns the IBinder
 * it receives into an ISondAidlInterface through Stub.asInterface, which returns the Stub itself
 * when it is local and otherwise a Proxy that sends the call through transact. The descriptor
 * token, the transaction code and the write order (token, then int) must match on both sides.
 */
package com.zalrabex.kids.mode_new.ms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISondAidlInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISondAidlInterface {
        private static final String DESCRIPTOR = "com.zalrabex.kids.mode_new.ms.core.aidl.ISondAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zalrabex.kids.mode_new.ms.core.aidl.ISondAidlInterface interface,
         * generating a proxy if needed.
         */
        public static ISondAidlInterface asInterface(IBinder obj) {
            // A null binder gives a null interface, and callers must handle that.
            if ((obj == null)) {
                return null;
            }
            // A same-process binder already carries this Stub from attachInterface, so it is
            // returned directly and calls skip parceling.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISondAidlInterface))) {
                return ((ISondAidlInterface) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies to a descriptor query so the other side can verify which interface
                    // it reached.
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_playSound: {
                    // Rejects data whose leading token differs from this descriptor before soundID
                    // is read.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    int _arg0;
                    // soundID is passed through unchanged, and this code does no range checking.
                    _arg0 = data.readInt();
                    this.playSound(_arg0);
                    // Marks success so the caller's readException does not throw.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_playSound = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements ISondAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void playSound(int soundID) throws RemoteException {
                // Pooled Parcels must be recycled, and the finally block does this on every path,
                // including when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(soundID);
                    // Flags 0 make the call synchronous, so the caller blocks until playSound has
                    // run on the other side.
                    mRemote.transact(Stub.TRANSACTION_playSound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void playSound(int soundID) throws RemoteException;
}
