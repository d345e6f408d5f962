/*
 * Defines a one-method binder interface that passes an integer message across processes, using the
 * usual Android stub and proxy pattern. A receiver subclasses Stub and implements messageCallback.
 * A sender turns an IBinder into the interface with asInterface and calls messageCallback on it.
 * When the binder is in another process, Proxy writes the interface token and the int into a
 * Parcel, and the remote Stub's onTransact checks the token, reads the int and calls the
 * implementation. Both sides must use the same DESCRIPTOR and transaction code.
 */
package com.sec.android.app.voicerecorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVoiceRecorderServiceCallback extends IInterface{
    public void messageCallback(int message) throws RemoteException;

    public static abstract class Stub extends Binder implements IVoiceRecorderServiceCallback {
        private static final String DESCRIPTOR = "com.sec.android.app.voicerecorder.service.IVoiceRecorderServiceCallback";

        static final int TRANSACTION_messageCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and receiver share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceRecorderServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // A binder in the same process gives back the Stub itself, so calls skip parceling;
            // any other binder is wrapped in a Proxy.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof IVoiceRecorderServiceCallback)) {
                return (IVoiceRecorderServiceCallback) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_messageCallback:
                // Rejects parcels whose leading token is not DESCRIPTOR; the int is read after the
                // token, matching the order Proxy.messageCallback writes them.
                data.enforceInterface(DESCRIPTOR);
                messageCallback(data.readInt());
                return true;
                
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVoiceRecorderServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void messageCallback(int msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msg);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // receiver, and no result or exception comes back.
                    mRemote.transact(TRANSACTION_messageCallback, _data, null, FLAG_ONEWAY);
                }
                finally{
                    _data.recycle();
                }
                
            }

        }

    }
    
}
