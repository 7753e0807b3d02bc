/*
 * Defines a permission-result listener that can be called across processes through Binder, with
 * one argument-free callback and one that carries a string. Stub.asInterface hands out the local
 * Stub subclass when the binder lives in the same process and a Proxy otherwise. The Proxy writes
 * the descriptor token and any argument into a parcel, and Stub.onTransact reads them back in the
 * same order before calling the implementation. Codes 1 and 2 pair onPermissionGranted and
 * onPermissionDenied on both sides. An unhandled transaction falls back to the static default
 * implementation, if one is set.
 */
package com.lorradex.callback2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorradex.meta.ClassMeta;

public abstract interface CommonPermissionListener
        extends IInterface {
    public abstract void onPermissionGranted() throws RemoteException;

    public abstract void onPermissionDenied(String paramString) throws RemoteException;

    @ClassMeta(ids = {0, 1, 158, 546})
    public static abstract class Stub
            extends Binder
            implements CommonPermissionListener {
        public Stub() {
            // The same descriptor string appears in asInterface, onTransact and every Proxy
            // method; changing one without the others makes the token check reject every call.
            attachInterface(this, "com.bytedance.sdk.openadsdk.core.ICommonPermissionListener");
        }

        public static CommonPermissionListener asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                // Null in gives null out rather than a Proxy around nothing, so callers must check
                // before calling a callback.
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.bytedance.sdk.openadsdk.core.ICommonPermissionListener");
            if ((localIInterface != null) && ((localIInterface instanceof CommonPermissionListener))) {
                return (CommonPermissionListener) localIInterface;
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
            String str = "com.bytedance.sdk.openadsdk.core.ICommonPermissionListener";
            switch (paramInt1) {
                // This answers Binder's interface query (IBinder.INTERFACE_TRANSACTION) with the
                // descriptor this binder serves.
                case 1598968902:
                    paramParcel2.writeString(str);
                    return true;
                case 1:
                    paramParcel1.enforceInterface(str);
                    onPermissionGranted();
                    paramParcel2.writeNoException();
                    return true;
                case 2:
                    paramParcel1.enforceInterface(str);
                    // The string is read right after the token, matching the order Proxy wrote
                    // them; a null string written by Proxy comes back as null.
                    String localString = paramParcel1.readString();
                    onPermissionDenied(localString);
                    paramParcel2.writeNoException();
                    return true;
            }
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }

        @ClassMeta(ids = {0, 1, 158, 713})
        private static class Proxy
                implements CommonPermissionListener {
            public IBinder binder;
            public static CommonPermissionListener sDefaultImpl;

            public Proxy(IBinder paramIBinder) {
                this.binder = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onPermissionGranted()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.ICommonPermissionListener");
                    // A false result means code 1 went unhandled remotely; only then, and only if
                    // a default implementation is set, is the call made locally.
                    boolean bool = this.binder.transact(1, localParcel1, localParcel2, 0);
                    if ((!bool) && (CommonPermissionListener.Stub.getDefaultImpl() != null)) {
                        CommonPermissionListener.Stub.getDefaultImpl().onPermissionGranted();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onPermissionDenied(String paramString)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.ICommonPermissionListener");
                    // The string follows the token, and Stub reads it in the same position for
                    // code 2.
                    localParcel1.writeString(paramString);
                    boolean bool = this.binder.transact(2, localParcel1, localParcel2, 0);
                    if ((!bool) && (CommonPermissionListener.Stub.getDefaultImpl() != null)) {
                        // The fallback receives the caller's original string, not a copy read back
                        // from the parcel.
                        CommonPermissionListener.Stub.getDefaultImpl().onPermissionDenied(paramString);
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    // Both parcels are recycled on every path, including the fallback return.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }

        public static CommonPermissionListener getDefaultImpl() {
            // This is one static slot shared by all Proxy instances of this interface.
            return Proxy.sDefaultImpl;
        }
    }
}
