/*
 * Stand-in for the vendor's binder interface to its VoIP call service, which is not on AOSP.
 * No VoIP service is registered here, so callers find none and treat VoIP as idle; a service
 * that did register would be reached through Proxy like any binder interface.
 */
package android.os;

public interface IVoIPInterface extends IInterface {
    public boolean isVoIPIdle() throws RemoteException;

    public static abstract class Stub extends Binder implements IVoIPInterface {
        private static final String DESCRIPTOR = "android.os.IVoIPInterface";

        static final int TRANSACTION_isVoIPIdle = IBinder.FIRST_CALL_TRANSACTION;

        public static IVoIPInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IVoIPInterface) {
                return (IVoIPInterface) iface;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IVoIPInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isVoIPIdle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isVoIPIdle, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
