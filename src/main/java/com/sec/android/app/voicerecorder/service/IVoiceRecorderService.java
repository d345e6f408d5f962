/*
 * The binder interface of VoiceRecorderService: a client binds to the service, turns the IBinder
 * into this interface with asInterface and drives the recorder through it (init, start, pause,
 * resume, save, cancel), reads its state and registers an IVoiceRecorderServiceCallback. Same stub
 * and proxy pattern as IVoiceRecorderServiceCallback: in one process asInterface gives back the
 * Stub itself; otherwise Proxy writes the token and the arguments into a Parcel, and the remote
 * Stub's onTransact reads them in the same order, calls the implementation and writes the result.
 */
package com.sec.android.app.voicerecorder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The recorder controls and the playback queries (isPlaying, isPaused, stopPlay) go through one
 * binder. The three void methods still wait for a reply, which carries a null value.
 */
public interface IVoiceRecorderService extends IInterface {
    /**
     * The order on the wire is isFileSizeLimited, maxFileSize, maxRecordTime, isHighQuality, and
     * onTransact reads them back as Boolean, Long, Integer, Boolean.
     */
    public boolean initRecording(boolean isFileSizeLimited, long maxFileSize, int maxRecordTime, boolean isHighQuality) throws RemoteException;
    public boolean startRecording(boolean isAttachMode) throws RemoteException;
    public boolean pauseRecording() throws RemoteException;
    public boolean resumeRecording() throws RemoteException;
    public boolean resetRecording() throws RemoteException;
    public boolean cancelRecording() throws RemoteException;
    public boolean saveRecording() throws RemoteException;
    public int getMediaRecorderState() throws RemoteException;
    public int getMaxAmplitude() throws RemoteException;
    public long getRecDuration() throws RemoteException;
    public String getFilePath() throws RemoteException;
    public String getFileName() throws RemoteException;
    public String getLastSavedFileUriString() throws RemoteException;
    public long getFileSize() throws RemoteException;
    public long getRealFreeSize(int warningSize) throws RemoteException;
    public boolean registerNotification() throws RemoteException;
    public boolean hideNotification() throws RemoteException;
    /**
     * The callback crosses only as its binder. The service receives whatever
     * IVoiceRecorderServiceCallback.Stub.asInterface builds from that binder, not the caller's
     * object.
     */
    public void registerCallback(IVoiceRecorderServiceCallback cb) throws RemoteException;
    public void unregisterCallback(IVoiceRecorderServiceCallback cb) throws RemoteException;
    /**
     * cmd travels as an Integer, and the String reply may be null.
     */
    public String onService(int cmd) throws RemoteException;
    public boolean isPlaying() throws RemoteException;
    public boolean isPaused() throws RemoteException;
    public void stopPlay() throws RemoteException;

    public static abstract class Stub extends Binder implements IVoiceRecorderService {
        /**
         * Proxy writes this token first and enforceInterface verifies it; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.sec.android.app.voicerecorder.service.IVoiceRecorderService";

        // One code per method, in the order declared above.
        static final int TRANSACTION_initRecording = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startRecording = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseRecording = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resumeRecording = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_resetRecording = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelRecording = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_saveRecording = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getMediaRecorderState = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getMaxAmplitude = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getRecDuration = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getFilePath = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getFileName = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getLastSavedFileUriString = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getFileSize = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getRealFreeSize = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_registerNotification = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_hideNotification = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onService = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_isPaused = IBinder.FIRST_CALL_TRANSACTION + 21;
        /**
         * stopPlay holds the highest code, FIRST_CALL_TRANSACTION + 22, which onTransact uses as
         * its upper bound. A twenty-fourth method would take + 23 and move that bound.
         */
        static final int TRANSACTION_stopPlay = IBinder.FIRST_CALL_TRANSACTION + 22;

        public Stub() {
            // Attaching under the descriptor lets asInterface hand this same object back to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder that implements this interface is returned as
         * it is, and any other binder gets a new Proxy.
         */
        public static IVoiceRecorderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof IVoiceRecorderService)) {
                return (IVoiceRecorderService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This query is answered before enforceInterface because it sends no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Anything below the initRecording code or above the stopPlay code is left to Binder's
            // default handling.
            if (code < TRANSACTION_initRecording || code > TRANSACTION_stopPlay) {
                return super.onTransact(code, data, reply, flags);
            }
            // Arguments and results travel as Parcel values (Boolean, Integer, Long, String,
            // IBinder or null), in the order Proxy.call writes and reads them.
            data.enforceInterface(DESCRIPTOR);
            // result stays null for registerCallback, unregisterCallback and stopPlay. Their reply
            // therefore carries a null value, which the void Proxy methods read and ignore.
            Object result = null;
            switch(code){
            case TRANSACTION_initRecording:
                // The four readValue calls consume the arguments in the order the initRecording
                // Proxy wrote them.
                result = initRecording((Boolean) data.readValue(null), (Long) data.readValue(null),
                        (Integer) data.readValue(null), (Boolean) data.readValue(null));
                break;
            case TRANSACTION_startRecording: result = startRecording((Boolean) data.readValue(null)); break;
            case TRANSACTION_pauseRecording: result = pauseRecording(); break;
            case TRANSACTION_resumeRecording: result = resumeRecording(); break;
            case TRANSACTION_resetRecording: result = resetRecording(); break;
            case TRANSACTION_cancelRecording: result = cancelRecording(); break;
            case TRANSACTION_saveRecording: result = saveRecording(); break;
            case TRANSACTION_getMediaRecorderState: result = getMediaRecorderState(); break;
            case TRANSACTION_getMaxAmplitude: result = getMaxAmplitude(); break;
            case TRANSACTION_getRecDuration: result = getRecDuration(); break;
            case TRANSACTION_getFilePath: result = getFilePath(); break;
            case TRANSACTION_getFileName: result = getFileName(); break;
            case TRANSACTION_getLastSavedFileUriString: result = getLastSavedFileUriString(); break;
            case TRANSACTION_getFileSize: result = getFileSize(); break;
            // getRealFreeSize and onService each read one Integer argument before calling through.
            case TRANSACTION_getRealFreeSize: result = getRealFreeSize((Integer) data.readValue(null)); break;
            case TRANSACTION_registerNotification: result = registerNotification(); break;
            case TRANSACTION_hideNotification: result = hideNotification(); break;
            case TRANSACTION_registerCallback:
                // The callback arrives as a raw IBinder, or as null when the caller passed none.
                // It is turned back into the callback interface before the implementation sees it.
                registerCallback(IVoiceRecorderServiceCallback.Stub.asInterface((IBinder) data.readValue(null)));
                break;
            case TRANSACTION_unregisterCallback:
                unregisterCallback(IVoiceRecorderServiceCallback.Stub.asInterface((IBinder) data.readValue(null)));
                break;
            case TRANSACTION_onService: result = onService((Integer) data.readValue(null)); break;
            case TRANSACTION_isPlaying: result = isPlaying(); break;
            case TRANSACTION_isPaused: result = isPaused(); break;
            case TRANSACTION_stopPlay: stopPlay(); break;
            }
            // The header comes first and then the value, mirroring the Proxy's readException
            // followed by readValue.
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        /**
         * Caller-side implementation used when asInterface finds no local object. Each method is
         * one blocking transaction through call.
         */
        private static class Proxy implements IVoiceRecorderService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands out the remote binder itself, so the interface can be passed on without
                // adding another layer.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // Writes the token and the arguments, waits for the reply, rethrows a remote
            // exception and returns the result value (null for the void methods).
            private Object call(int code, Object... args) throws RemoteException {
                // Pooled parcels, returned in finally whether the transaction succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Varargs autoboxing decides the type on the wire: booleans become Boolean,
                    // longs Long and ints Integer, and a callback's binder is written as an
                    // IBinder.
                    for (Object arg : args) {
                        _data.writeValue(arg);
                    }
                    // Synchronous call with flags 0; it returns once the remote onTransact has
                    // written the reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Throws here if the remote implementation's exception was written into the
                    // reply.
                    _reply.readException();
                    return _reply.readValue(null);
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The argument order here is the read order in onTransact. Changing one without the
             * other shifts every later value into the wrong parameter.
             */
            public boolean initRecording(boolean isFileSizeLimited, long maxFileSize, int maxRecordTime, boolean isHighQuality) throws RemoteException {
                return (Boolean) call(TRANSACTION_initRecording, isFileSizeLimited, maxFileSize, maxRecordTime, isHighQuality);
            }
            public boolean startRecording(boolean isAttachMode) throws RemoteException { return (Boolean) call(TRANSACTION_startRecording, isAttachMode); }
            public boolean pauseRecording() throws RemoteException { return (Boolean) call(TRANSACTION_pauseRecording); }
            public boolean resumeRecording() throws RemoteException { return (Boolean) call(TRANSACTION_resumeRecording); }
            public boolean resetRecording() throws RemoteException { return (Boolean) call(TRANSACTION_resetRecording); }
            public boolean cancelRecording() throws RemoteException { return (Boolean) call(TRANSACTION_cancelRecording); }
            public boolean saveRecording() throws RemoteException { return (Boolean) call(TRANSACTION_saveRecording); }
            /**
             * The returned Integer or Long is unboxed. The cast must match what onTransact wrote
             * for this code.
             */
            public int getMediaRecorderState() throws RemoteException { return (Integer) call(TRANSACTION_getMediaRecorderState); }
            public int getMaxAmplitude() throws RemoteException { return (Integer) call(TRANSACTION_getMaxAmplitude); }
            public long getRecDuration() throws RemoteException { return (Long) call(TRANSACTION_getRecDuration); }
            public String getFilePath() throws RemoteException { return (String) call(TRANSACTION_getFilePath); }
            public String getFileName() throws RemoteException { return (String) call(TRANSACTION_getFileName); }
            public String getLastSavedFileUriString() throws RemoteException { return (String) call(TRANSACTION_getLastSavedFileUriString); }
            public long getFileSize() throws RemoteException { return (Long) call(TRANSACTION_getFileSize); }
            public long getRealFreeSize(int warningSize) throws RemoteException { return (Long) call(TRANSACTION_getRealFreeSize, warningSize); }
            public boolean registerNotification() throws RemoteException { return (Boolean) call(TRANSACTION_registerNotification); }
            public boolean hideNotification() throws RemoteException { return (Boolean) call(TRANSACTION_hideNotification); }
            public void registerCallback(IVoiceRecorderServiceCallback cb) throws RemoteException {
                // Only the binder is sent. A null callback goes as a null value instead of being
                // dereferenced.
                call(TRANSACTION_registerCallback, cb != null ? cb.asBinder() : null);
            }
            public void unregisterCallback(IVoiceRecorderServiceCallback cb) throws RemoteException {
                call(TRANSACTION_unregisterCallback, cb != null ? cb.asBinder() : null);
            }
            public String onService(int cmd) throws RemoteException { return (String) call(TRANSACTION_onService, cmd); }
            public boolean isPlaying() throws RemoteException { return (Boolean) call(TRANSACTION_isPlaying); }
            public boolean isPaused() throws RemoteException { return (Boolean) call(TRANSACTION_isPaused); }
            /**
             * stopPlay still waits for the reply, and its null result is discarded.
             */
            public void stopPlay() throws RemoteException { call(TRANSACTION_stopPlay); }
        }

    }

}
