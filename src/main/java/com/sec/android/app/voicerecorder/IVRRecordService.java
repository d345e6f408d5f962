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

public interface IVRRecordService extends IInterface {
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

    public static abstract class Stub extends Binder implements IVRRecordService {
        private static final String DESCRIPTOR = "com.sec.android.app.voicerecorder.IVRRecordService";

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
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVRRecordService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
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
            switch(code){
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_initRecording: {
                data.enforceInterface(DESCRIPTOR);
                String filepath = data.readString();
                String title = data.readString();
                int inputsrc = data.readInt();
                boolean mms = data.readInt() != 0;
                boolean isFromMessenger = data.readInt() != 0;
                long maxFileSize = data.readLong();
                int durationLimit = data.readInt();
                boolean result = initRecording(filepath, title, inputsrc, mms, isFromMessenger,
                        maxFileSize, durationLimit);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getRecorderServiceState:
                data.enforceInterface(DESCRIPTOR);
                int state = getRecorderServiceState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case TRANSACTION_getDuration:
                data.enforceInterface(DESCRIPTOR);
                long duration = getDuration();
                reply.writeNoException();
                reply.writeLong(duration);
                return true;
            case TRANSACTION_getFilepreSize:
                data.enforceInterface(DESCRIPTOR);
                int size = getFilepreSize();
                reply.writeNoException();
                reply.writeInt(size);
                return true;
            case TRANSACTION_getTitle:
                data.enforceInterface(DESCRIPTOR);
                String title = getTitle();
                reply.writeNoException();
                reply.writeString(title);
                return true;
            case TRANSACTION_startRecording:
            case TRANSACTION_saveRecording:
            case TRANSACTION_pauseRecording:
            case TRANSACTION_resumeRecording:
            case TRANSACTION_resetRecording:
            case TRANSACTION_cancelRecording:
            case TRANSACTION_registerNotification:
            case TRANSACTION_hideNotification:
                data.enforceInterface(DESCRIPTOR);
                boolean ret;
                switch (code) {
                case TRANSACTION_startRecording: ret = startRecording(); break;
                case TRANSACTION_saveRecording: ret = saveRecording(); break;
                case TRANSACTION_pauseRecording: ret = pauseRecording(); break;
                case TRANSACTION_resumeRecording: ret = resumeRecording(); break;
                case TRANSACTION_resetRecording: ret = resetRecording(); break;
                case TRANSACTION_cancelRecording: ret = cancelRecording(); break;
                case TRANSACTION_registerNotification: ret = registerNotification(); break;
                default: ret = hideNotification(); break;
                }
                reply.writeNoException();
                reply.writeInt(ret ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRRecordService {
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

            // Sends the call with no arguments and leaves the reply positioned at the result.
            private Parcel call(int code, Parcel _reply) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply;
                }
                finally{
                    _data.recycle();
                }
            }

            private boolean callBoolean(int code) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try{
                    return call(code, _reply).readInt() != 0;
                }
                finally{
                    _reply.recycle();
                }
            }

            @Override
            public boolean initRecording(String filepath, String title, int inputsrc, boolean mms,
                    boolean isFromMessenger, long maxFileSize, int durationLimit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filepath);
                    _data.writeString(title);
                    _data.writeInt(inputsrc);
                    _data.writeInt(mms ? 1 : 0);
                    _data.writeInt(isFromMessenger ? 1 : 0);
                    _data.writeLong(maxFileSize);
                    _data.writeInt(durationLimit);
                    mRemote.transact(TRANSACTION_initRecording, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRecorderServiceState() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try{
                    return call(TRANSACTION_getRecorderServiceState, _reply).readInt();
                }
                finally{
                    _reply.recycle();
                }
            }

            @Override
            public long getDuration() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try{
                    return call(TRANSACTION_getDuration, _reply).readLong();
                }
                finally{
                    _reply.recycle();
                }
            }

            @Override
            public int getFilepreSize() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try{
                    return call(TRANSACTION_getFilepreSize, _reply).readInt();
                }
                finally{
                    _reply.recycle();
                }
            }

            @Override
            public String getTitle() throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try{
                    return call(TRANSACTION_getTitle, _reply).readString();
                }
                finally{
                    _reply.recycle();
                }
            }

            @Override
            public boolean startRecording() throws RemoteException {
                return callBoolean(TRANSACTION_startRecording);
            }

            @Override
            public boolean saveRecording() throws RemoteException {
                return callBoolean(TRANSACTION_saveRecording);
            }

            @Override
            public boolean pauseRecording() throws RemoteException {
                return callBoolean(TRANSACTION_pauseRecording);
            }

            @Override
            public boolean resumeRecording() throws RemoteException {
                return callBoolean(TRANSACTION_resumeRecording);
            }

            @Override
            public boolean resetRecording() throws RemoteException {
                return callBoolean(TRANSACTION_resetRecording);
            }

            @Override
            public boolean cancelRecording() throws RemoteException {
                return callBoolean(TRANSACTION_cancelRecording);
            }

            @Override
            public boolean registerNotification() throws RemoteException {
                return callBoolean(TRANSACTION_registerNotification);
            }

            @Override
            public boolean hideNotification() throws RemoteException {
                return callBoolean(TRANSACTION_hideNotification);
            }
        }
    }
}
