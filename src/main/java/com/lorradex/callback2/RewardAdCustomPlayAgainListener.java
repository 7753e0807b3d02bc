/*
 * Defines a Binder interface whose single method sends an int and gets back an optional Bundle, so
 * each call is a round trip with a result rather than a plain notification. Stub.asInterface
 * returns the local Stub subclass for an in-process binder and a Proxy otherwise. Proxy.getReward
 * writes the token and the int under code 1. Stub.onTransact reads the int, calls getReward, and
 * writes the exception marker, a presence flag and the Bundle into the reply, which Proxy reads
 * back in that order.
 */
package com.lorradex.callback2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorradex.meta.ClassMeta;

public abstract interface RewardAdCustomPlayAgainListener
        extends IInterface {
    public abstract Bundle getReward(int paramInt) throws RemoteException;

    @ClassMeta(ids = {0, 1, 158, 108})
    public static abstract class Stub
            extends Binder
            implements RewardAdCustomPlayAgainListener {
        public Stub() {
            attachInterface(this, "com.bytedance.sdk.openadsdk.core.IRewardAdCustomPlayAgainListener");
        }

        public static RewardAdCustomPlayAgainListener asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.bytedance.sdk.openadsdk.core.IRewardAdCustomPlayAgainListener");
            if ((localIInterface != null) && ((localIInterface instanceof RewardAdCustomPlayAgainListener))) {
                return (RewardAdCustomPlayAgainListener) localIInterface;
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
            String str = "com.bytedance.sdk.openadsdk.core.IRewardAdCustomPlayAgainListener";
            switch (paramInt1) {
                case 1598968902:
                    paramParcel2.writeString(str);
                    return true;
                case 1:
                    paramParcel1.enforceInterface(str);
                    // The int is read straight after the token, mirroring Proxy's write order.
                    Bundle localBundle = getReward(paramParcel1.readInt());
                    // The exception marker must come before the result, because Proxy calls
                    // readException before it reads the flag.
                    paramParcel2.writeNoException();
                    if (localBundle != null) {
                        paramParcel2.writeInt(1);
                        // Flag 1 (Parcelable.PARCELABLE_WRITE_RETURN_VALUE) marks the Bundle as a
                        // return value.
                        localBundle.writeToParcel(paramParcel2, 1);
                    } else {
                        paramParcel2.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }

        @ClassMeta(ids = {0, 1, 158, 909})
        private static class Proxy
                implements RewardAdCustomPlayAgainListener {
            public IBinder binder;
            public static RewardAdCustomPlayAgainListener sDefaultImpl;

            public Proxy(IBinder paramIBinder) {
                this.binder = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public Bundle getReward(int paramInt)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                Bundle localBundle;
                try {
                    localParcel1.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdCustomPlayAgainListener");
                    // For example, getReward(3) sends the token and then 3 under code 1; the reply
                    // holds either 0 for null or 1 followed by the Bundle.
                    localParcel1.writeInt(paramInt);
                    boolean bool = this.binder.transact(1, localParcel1, localParcel2, 0);
                    // The fallback's result is returned directly, and the finally block still
                    // recycles both parcels before the method returns.
                    if ((!bool) && (RewardAdCustomPlayAgainListener.Stub.getDefaultImpl() != null)) {
                        return RewardAdCustomPlayAgainListener.Stub.getDefaultImpl().getReward(paramInt);
                    }
                    localParcel2.readException();
                    // A zero flag means the remote getReward returned null, and that null is
                    // passed on to the caller.
                    if (0 != localParcel2.readInt()) {
                        localBundle = (Bundle) Bundle.CREATOR.createFromParcel(localParcel2);
                    } else {
                        localBundle = null;
                    }
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                // localBundle is assigned on both branches inside the try block, so it is set
                // whenever execution gets here.
                return localBundle;
            }
        }

        public static RewardAdCustomPlayAgainListener getDefaultImpl() {
            // All Proxy instances of this interface share this one static slot.
            return Proxy.sDefaultImpl;
        }
    }
}
