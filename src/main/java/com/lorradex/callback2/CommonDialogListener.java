/*
 * Defines a three-callback dialog listener that can be called across processes through Android
 * Binder. A caller gets an instance from Stub.asInterface. In the same process that is the Stub
 * subclass itself; otherwise it is a Proxy that turns each call into a Binder transaction. On the
 * receiving side, Stub.onTransact maps the transaction code back to the matching method, so codes
 * 1, 2 and 3 must stay paired with onConfirm, onCancel and onDismiss on both sides. When the
 * remote side does not handle a code, Proxy falls back to the shared static default implementation
 * returned by getDefaultImpl, if one is set.
 */
package com.lorradex.callback2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorradex.meta.ClassMeta;

public abstract interface CommonDialogListener
        extends IInterface {
    public abstract void onConfirm() throws RemoteException;

    public abstract void onCancel() throws RemoteException;

    public abstract void onDismiss() throws RemoteException;

    @ClassMeta(ids = {0, 1, 158, 48})
    public static abstract class Stub
            extends Binder
            implements CommonDialogListener {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so callers in the same process skip parceling and call it directly.
            attachInterface(this, "com.bytedance.sdk.openadsdk.core.ICommonDialogListener");
        }

        public static CommonDialogListener asInterface(IBinder paramIBinder) {
            // A null binder yields null rather than a Proxy, so callers must handle a missing
            // listener themselves.
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.bytedance.sdk.openadsdk.core.ICommonDialogListener");
            // The instanceof check covers a local object registered under the same descriptor but
            // of another type; such a binder is wrapped in a Proxy instead of being cast.
            if ((localIInterface != null) && ((localIInterface instanceof CommonDialogListener))) {
                return (CommonDialogListener) localIInterface;
            }
            return new Proxy(paramIBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            String str = "com.bytedance.sdk.openadsdk.core.ICommonDialogListener";
            switch (paramInt1) {
                // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION; the reply carries the
                // descriptor so the other side can ask which interface this binder serves.
                case 1598968902:
                    paramParcel2.writeString(str);
                    return true;
                case 1:
                    // enforceInterface checks the token that Proxy writes with writeInterfaceToken
                    // and rejects a parcel meant for another interface before any callback runs.
                    paramParcel1.enforceInterface(str);
                    onConfirm();
                    // This marker is what Proxy's readException consumes first from the reply;
                    // without it the caller would misread the reply.
                    paramParcel2.writeNoException();
                    return true;
                case 2:
                    paramParcel1.enforceInterface(str);
                    onCancel();
                    paramParcel2.writeNoException();
                    return true;
                case 3:
                    paramParcel1.enforceInterface(str);
                    onDismiss();
                    paramParcel2.writeNoException();
                    return true;
            }
            // Codes other than 1 to 3 and the interface query go to Binder's own handling, which
            // reports them as not handled.
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }

        @ClassMeta(ids = {0, 1, 158, 112})
        private static class Proxy
                implements CommonDialogListener {
            public IBinder binder;
            public static CommonDialogListener sDefaultImpl;

            public Proxy(IBinder paramIBinder) {
                this.binder = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onConfirm()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.ICommonDialogListener");
                    // Flag 0 makes this a blocking two-way call that waits for the reply parcel; a
                    // false result means the remote side did not handle code 1.
                    boolean bool = this.binder.transact(1, localParcel1, localParcel2, 0);
                    // The call is redirected locally only when the transaction went unhandled and
                    // a default implementation exists; otherwise readException below rethrows any
                    // exception the remote side reported.
                    if ((!bool) && (CommonDialogListener.Stub.getDefaultImpl() != null)) {
                        CommonDialogListener.Stub.getDefaultImpl().onConfirm();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    // The finally block also runs on the early return above, so both pooled
                    // parcels go back on every path.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onCancel()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.ICommonDialogListener");
                    boolean bool = this.binder.transact(2, localParcel1, localParcel2, 0);
                    if ((!bool) && (CommonDialogListener.Stub.getDefaultImpl() != null)) {
                        CommonDialogListener.Stub.getDefaultImpl().onCancel();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onDismiss()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.ICommonDialogListener");
                    boolean bool = this.binder.transact(3, localParcel1, localParcel2, 0);
                    if ((!bool) && (CommonDialogListener.Stub.getDefaultImpl() != null)) {
                        CommonDialogListener.Stub.getDefaultImpl().onDismiss();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }

        // All Proxy instances of this interface share this one static slot.
        public static CommonDialogListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
