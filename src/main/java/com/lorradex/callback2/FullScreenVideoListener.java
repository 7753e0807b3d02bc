/*
 * Defines a full-screen video listener with six callbacks that can run across processes through
 * Binder. Stub.asInterface returns the local Stub subclass for an in-process binder and a Proxy
 * otherwise. Each Proxy method writes the descriptor token and sends it under a fixed code; the
 * three Bundle callbacks also write a presence flag and the Bundle. Stub.onTransact reads the same
 * fields in the same order and calls the matching method. Codes 1 to 6 map to onAdShow,
 * onAdClicked, onAdClosed, onAdSkipped, onVideoComplete and onVideoError and must match on both
 * sides. Unhandled transactions fall back to the shared static default implementation, if one is
 * set.
 */
package com.lorradex.callback2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorradex.meta.ClassMeta;

public abstract interface FullScreenVideoListener
        extends IInterface {
    public abstract void onAdShow() throws RemoteException;

    public abstract void onAdClicked(Bundle paramBundle) throws RemoteException;

    public abstract void onAdClosed(Bundle paramBundle) throws RemoteException;

    public abstract void onAdSkipped(Bundle paramBundle) throws RemoteException;

    public abstract void onVideoComplete() throws RemoteException;

    public abstract void onVideoError() throws RemoteException;

    @ClassMeta(ids = {0, 1, 158, 138})
    public static abstract class Stub
            extends Binder
            implements FullScreenVideoListener {
        public Stub() {
            // Attaching under the descriptor lets asInterface find this object through
            // queryLocalInterface and call it without parceling.
            attachInterface(this, "com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
        }

        public static FullScreenVideoListener asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                // Null in gives null out, so callers must check before calling any callback.
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
            // A local object that is not a FullScreenVideoListener is wrapped in a Proxy rather
            // than cast.
            if ((localIInterface != null) && ((localIInterface instanceof FullScreenVideoListener))) {
                return (FullScreenVideoListener) localIInterface;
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
            String str = "com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener";
            // Cases 2 to 4 share this variable, and each of them assigns it on both branches
            // before use.
            Bundle localBundle;
            switch (paramInt1) {
                // This is the value of IBinder.INTERFACE_TRANSACTION; the reply names the
                // interface this binder serves.
                case 1598968902:
                    paramParcel2.writeString(str);
                    return true;
                case 1:
                    // This rejects any parcel whose token is not this descriptor before a callback
                    // runs.
                    paramParcel1.enforceInterface(str);
                    onAdShow();
                    paramParcel2.writeNoException();
                    return true;
                case 2:
                    paramParcel1.enforceInterface(str);
                    // A nonzero int means Proxy wrote a Bundle next, and zero means it passed
                    // null. For example, onAdClicked(null) on the caller side arrives here as null
                    // rather than as an empty Bundle.
                    if (0 != paramParcel1.readInt()) {
                        localBundle = (Bundle) Bundle.CREATOR.createFromParcel(paramParcel1);
                    } else {
                        localBundle = null;
                    }
                    onAdClicked(localBundle);
                    // writeNoException is what Proxy's readException expects first in the reply.
                    paramParcel2.writeNoException();
                    return true;
                case 3:
                    paramParcel1.enforceInterface(str);
                    // This uses the same flag-then-Bundle layout as code 2, read in the same order
                    // Proxy.onAdClosed writes it.
                    if (0 != paramParcel1.readInt()) {
                        localBundle = (Bundle) Bundle.CREATOR.createFromParcel(paramParcel1);
                    } else {
                        localBundle = null;
                    }
                    onAdClosed(localBundle);
                    paramParcel2.writeNoException();
                    return true;
                case 4:
                    paramParcel1.enforceInterface(str);
                    // This is the same layout again for code 4, paired with Proxy.onAdSkipped.
                    if (0 != paramParcel1.readInt()) {
                        localBundle = (Bundle) Bundle.CREATOR.createFromParcel(paramParcel1);
                    } else {
                        localBundle = null;
                    }
                    onAdSkipped(localBundle);
                    paramParcel2.writeNoException();
                    return true;
                case 5:
                    paramParcel1.enforceInterface(str);
                    onVideoComplete();
                    paramParcel2.writeNoException();
                    return true;
                case 6:
                    paramParcel1.enforceInterface(str);
                    onVideoError();
                    paramParcel2.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder's default handling, which reports them as not handled.
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }

        @ClassMeta(ids = {0, 1, 158, 159})
        private static class Proxy
                implements FullScreenVideoListener {
            public IBinder binder;
            public static FullScreenVideoListener sDefaultImpl;

            public Proxy(IBinder paramIBinder) {
                this.binder = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onAdShow()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    // Flag 0 makes this a blocking call that waits for the reply; false means the
                    // remote side did not handle code 1.
                    boolean bool = this.binder.transact(1, localParcel1, localParcel2, 0);
                    // The call is redirected locally only when the transaction went unhandled and
                    // a default implementation is present; otherwise readException rethrows any
                    // exception the remote side reported.
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        FullScreenVideoListener.Stub.getDefaultImpl().onAdShow();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    // This runs on every path, including the fallback return, so the pooled
                    // parcels are always recycled.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onAdClicked(Bundle paramBundle)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    // The 1 or 0 flag lets Stub tell a null Bundle from a present one; writing the
                    // Bundle without it would make Stub read the wrong fields.
                    if (paramBundle != null) {
                        localParcel1.writeInt(1);
                        // Flag 0 writes the Bundle as a plain argument rather than as a return
                        // value.
                        paramBundle.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    boolean bool = this.binder.transact(2, localParcel1, localParcel2, 0);
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        // The fallback receives the caller's own Bundle object, not one read back
                        // from the parcel.
                        FullScreenVideoListener.Stub.getDefaultImpl().onAdClicked(paramBundle);
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onAdClosed(Bundle paramBundle)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    if (paramBundle != null) {
                        localParcel1.writeInt(1);
                        paramBundle.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    // Code 3 pairs with onAdClosed in Stub.onTransact, with the same flag and
                    // Bundle layout as code 2.
                    boolean bool = this.binder.transact(3, localParcel1, localParcel2, 0);
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        FullScreenVideoListener.Stub.getDefaultImpl().onAdClosed(paramBundle);
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onAdSkipped(Bundle paramBundle)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    if (paramBundle != null) {
                        localParcel1.writeInt(1);
                        paramBundle.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    // Code 4 pairs with onAdSkipped in Stub.onTransact.
                    boolean bool = this.binder.transact(4, localParcel1, localParcel2, 0);
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        FullScreenVideoListener.Stub.getDefaultImpl().onAdSkipped(paramBundle);
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onVideoComplete()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    // Code 5 pairs with onVideoComplete, and no arguments follow the token.
                    boolean bool = this.binder.transact(5, localParcel1, localParcel2, 0);
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        FullScreenVideoListener.Stub.getDefaultImpl().onVideoComplete();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onVideoError()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IFullScreenVideoAdInteractionListener");
                    // Code 6 pairs with onVideoError, and no arguments follow the token.
                    boolean bool = this.binder.transact(6, localParcel1, localParcel2, 0);
                    if ((!bool) && (FullScreenVideoListener.Stub.getDefaultImpl() != null)) {
                        FullScreenVideoListener.Stub.getDefaultImpl().onVideoError();
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }

        public static FullScreenVideoListener getDefaultImpl() {
            // All Proxy instances of this interface share this one static slot.
            return Proxy.sDefaultImpl;
        }
    }
}
