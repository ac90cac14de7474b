/*
 * Defines the calls a client makes on the eye-protection timer service across processes, and the
 * binder plumbing for them. A client turns a binder into this interface through Stub.asInterface;
 * across processes each Proxy method writes the interface token and its arguments into a parcel,
 * sends it under a numbered transaction and reads back an exception marker and any result. On the
 * service side Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method a service subclass implements, and writes the reply. Stub and Proxy must agree
 * on the codes, the argument order and the descriptor.
 */
package com.zalrabex.kids.mode_new.ms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the eye-protection service (use and rest timers), written in the shape
 * that the aidl tool generates.
 */
public interface IEyeProAidlInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IEyeProAidlInterface {
        /**
         * Written first into every request by the proxy and checked by enforceInterface, so a
         * parcel meant for another interface is rejected; both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when
            // client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IEyeProAidlInterface asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // In the same process this yields the stub itself, and calls go straight to the
            // service object with no parcels.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IEyeProAidlInterface))) {
                return ((IEyeProAidlInterface) iin);
            }
            // Otherwise every call is marshalled through a new proxy over the remote binder.
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's request for the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setData: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    // Arguments are read in the order Proxy.setData writes them: count, once,
                    // wait.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.setData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopES: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    this.stopES();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startOrPsueES: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    // Booleans travel as an int; any non-zero value reads as true, and the proxy
                    // sends 1 or 0.
                    boolean _arg0 = (0 != data.readInt());
                    this.startOrPsueES(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWaitEing: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    long _result = this.getWaitEing();
                    reply.writeNoException();
                    // The no-exception marker comes before the result because the proxy calls
                    // readException before readLong.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder, which returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's index; Proxy and onTransact must use
         * the same numbers, so inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_setData = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopES = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startOrPsueES = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getWaitEing = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION + 4);

        private static class Proxy implements IEyeProAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder so callers can watch it for death or pass it on.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void setData(int count, int once, int wait) throws RemoteException {
                // Both parcels come from the system pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(count);
                    _data.writeInt(once);
                    _data.writeInt(wait);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // run setData and replied.
                    mRemote.transact(Stub.TRANSACTION_setData, _data, _reply, 0);
                    // Rethrows on this side an exception the service wrote into its reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopES() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopES, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startOrPsueES(boolean flage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(((flage) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_startOrPsueES, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getWaitEing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWaitEing, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** Sets the total use, one use period and rest period, in seconds. */
    public void setData(int count, int once, int wait) throws RemoteException;

    /** Stops the timer. */
    public void stopES() throws RemoteException;

    /** Starts (true) or pauses (false) the use timer. */
    public void startOrPsueES(boolean flage) throws RemoteException;

    /** Rest time still to wait, in seconds. */
    public long getWaitEing() throws RemoteException;

    /** Ends the rest and starts a new use period. */
    public void clear() throws RemoteException;
}
