/*
 * The binder interface of the older recorder service: VRRecorderService implements Stub (its mBinder),
 * and VoiceRecorder and VRUtil turn the bound IBinder into it with asInterface. In the same process
 * asInterface gives back the Stub itself; across processes Proxy writes the interface token and the
 * arguments into a Parcel, and the remote Stub's onTransact reads them in the same order, calls the
 * implementation and writes the result back.
 */
package com.sec.android.app.voicerecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because a caller holding a Proxy reaches the
 * implementation through a binder transaction. Primitive results cross boxed and are unboxed again
 * on the caller's side.
 */
public interface IVRRecordService extends IInterface {
    /**
     * Both sides use this argument order: two strings, an int, two booleans, a long and an int.
     * Proxy writes them in this sequence and onTransact casts them back to String, Integer,
     * Boolean and Long in the same sequence, so reordering parameters here means changing both.
     */
    public boolean initRecording(String filepath, String title, int inputsrc, boolean mms,
            boolean isFromMessenger, long maxFileSize, int durationLimit) throws RemoteException;
    public int getRecorderServiceState() throws RemoteException;
    public boolean startRecording() throws RemoteException;
    public boolean saveRecording() throws RemoteException;
    public long getDuration() throws RemoteException;
    public int getFilepreSize() throws RemoteException;
    public boolean pauseRecording() throws RemoteException;
    public boolean resumeRecording() throws RemoteException;
    public boolean resetRecording() throws RemoteException;
    public boolean cancelRecording() throws RemoteException;
    public boolean registerNotification() throws RemoteException;
    public boolean hideNotification() throws RemoteException;
    public String getTitle() throws RemoteException;

    /**
     * Server-side base. A subclass supplies the thirteen methods, and onTransact turns each
     * incoming code into a call on one of them.
     */
    public static abstract class Stub extends Binder implements IVRRecordService {
        /**
         * This is the interface token. Proxy writes it first in every request, enforceInterface
         * checks it, and the INTERFACE_TRANSACTION query returns it, so both ends must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.sec.android.app.voicerecorder.IVRRecordService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 12. The
         * range check in onTransact assumes initRecording has the lowest code and getTitle the
         * highest, so a new method needs the next number and a new upper bound.
         */
        static final int TRANSACTION_initRecording = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getRecorderServiceState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startRecording = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_saveRecording = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getFilepreSize = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_pauseRecording = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_resumeRecording = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_resetRecording = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_cancelRecording = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerNotification = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_hideNotification = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getTitle = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller shares the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the Stub itself when the binder is local. Any other
         * binder is wrapped in a new Proxy, so only callers in another process pay for parceling.
         */
        public static IVRRecordService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test stops a local object registered under the same descriptor, but
            // of another type, from being cast here; such a binder is wrapped in a Proxy instead.
            if (iface != null && (iface instanceof IVRRecordService)) {
                return (IVRRecordService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before enforceInterface because that request
            // carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range, such as the system dump or ping codes, go to
            // Binder's own handling.
            if (code < TRANSACTION_initRecording || code > TRANSACTION_getTitle) {
                return super.onTransact(code, data, reply, flags);
            }
            // Arguments and results travel as Parcel values (Boolean, Integer, Long, String), in
            // the order Proxy.call writes and reads them.
            data.enforceInterface(DESCRIPTOR);
            // A null title from getTitle is still written back; writeValue records null with its
            // own tag.
            Object result = null;
            switch(code){
            case TRANSACTION_initRecording:
                // Each readValue consumes the next value, so these casts line up one-for-one with
                // the arguments the Proxy passed. A value of another type surfaces as
                // ClassCastException.
                result = initRecording((String) data.readValue(null), (String) data.readValue(null),
                        (Integer) data.readValue(null), (Boolean) data.readValue(null),
                        (Boolean) data.readValue(null), (Long) data.readValue(null),
                        (Integer) data.readValue(null));
                break;
            case TRANSACTION_getRecorderServiceState: result = getRecorderServiceState(); break;
            case TRANSACTION_startRecording: result = startRecording(); break;
            case TRANSACTION_saveRecording: result = saveRecording(); break;
            case TRANSACTION_getDuration: result = getDuration(); break;
            case TRANSACTION_getFilepreSize: result = getFilepreSize(); break;
            case TRANSACTION_pauseRecording: result = pauseRecording(); break;
            case TRANSACTION_resumeRecording: result = resumeRecording(); break;
            case TRANSACTION_resetRecording: result = resetRecording(); break;
            case TRANSACTION_cancelRecording: result = cancelRecording(); break;
            case TRANSACTION_registerNotification: result = registerNotification(); break;
            case TRANSACTION_hideNotification: result = hideNotification(); break;
            case TRANSACTION_getTitle: result = getTitle(); break;
            }
            // The no-exception header must come before the value because Proxy calls readException
            // before readValue. If the implementation throws, neither line is reached.
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        /**
         * Caller-side view of a remote Stub. Every method is one synchronous transaction through
         * call, with the returned value cast to the declared type.
         */
        private static class Proxy implements IVRRecordService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the Proxy, so handing this interface on
                // passes the original service binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // Writes the token and the arguments, waits for the reply, rethrows a remote
            // exception and returns the result value.
            private Object call(int code, Object... args) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, also when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    // The token goes first because the remote enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Primitive arguments arrive autoboxed through the varargs. writeValue
                    // therefore tags an int as Integer, a long as Long and a boolean as Boolean,
                    // which matches the Stub's casts.
                    for (Object arg : args) {
                        _data.writeValue(arg);
                    }
                    // Flags 0 makes this a two-way call that blocks until the Stub has filled the
                    // reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply header, before
                    // a value is read.
                    _reply.readException();
                    return _reply.readValue(null);
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean initRecording(String filepath, String title, int inputsrc, boolean mms,
                    boolean isFromMessenger, long maxFileSize, int durationLimit) throws RemoteException {
                return (Boolean) call(TRANSACTION_initRecording, filepath, title, inputsrc, mms,
                        isFromMessenger, maxFileSize, durationLimit);
            }
            /**
             * Each getter unboxes the returned value. The cast must be the boxed form of what the
             * Stub's method returns, or the call fails with ClassCastException.
             */
            public int getRecorderServiceState() throws RemoteException { return (Integer) call(TRANSACTION_getRecorderServiceState); }
            public boolean startRecording() throws RemoteException { return (Boolean) call(TRANSACTION_startRecording); }
            public boolean saveRecording() throws RemoteException { return (Boolean) call(TRANSACTION_saveRecording); }
            public long getDuration() throws RemoteException { return (Long) call(TRANSACTION_getDuration); }
            public int getFilepreSize() throws RemoteException { return (Integer) call(TRANSACTION_getFilepreSize); }
            public boolean pauseRecording() throws RemoteException { return (Boolean) call(TRANSACTION_pauseRecording); }
            public boolean resumeRecording() throws RemoteException { return (Boolean) call(TRANSACTION_resumeRecording); }
            public boolean resetRecording() throws RemoteException { return (Boolean) call(TRANSACTION_resetRecording); }
            public boolean cancelRecording() throws RemoteException { return (Boolean) call(TRANSACTION_cancelRecording); }
            public boolean registerNotification() throws RemoteException { return (Boolean) call(TRANSACTION_registerNotification); }
            public boolean hideNotification() throws RemoteException { return (Boolean) call(TRANSACTION_hideNotification); }
            /**
             * A null remote title comes back as null, since casting null to String keeps it null.
             */
            public String getTitle() throws RemoteException { return (String) call(TRANSACTION_getTitle); }
        }
    }
}
