/*
 * Defines a Binder IPC contract for reward-ad callbacks and both ends of it. Stub is the receiving
 * side: onTransact reads each incoming Parcel and calls the matching method on the subclass. Proxy
 * is the sending side: each method writes its arguments into a Parcel and sends it to the remote
 * binder under a fixed transaction code from 1 to 9. Both sides must agree on those codes and on
 * the order of fields, because each field Proxy writes is read back in the same position by
 * onTransact. asInterface decides which side a caller gets: the object itself when it lives in the
 * same process, or a Proxy otherwise.
 */
package com.lorradex.callback2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorradex.meta.ClassMeta;

/**
 * Every method declares RemoteException because, when called through a Proxy, the call crosses a
 * process boundary and a failure on the remote side is rethrown here.
 */
public interface RewardAdInteractionListener extends IInterface {
    void onAdShow() throws RemoteException;

    /**
     * extras may be null; it travels as a presence int (1 or 0) followed by the Bundle only when
     * present, so null arrives as null on the other side.
     */
    void onAdClick(Bundle extras) throws RemoteException;

    void onAdClose(Bundle extras) throws RemoteException;

    void onAdSkip(Bundle extras) throws RemoteException;

    void onVideoComplete() throws RemoteException;

    void onVideoError() throws RemoteException;

    /**
     * The five values are written and read in exactly this order (int for the boolean, int,
     * string, int, string); adding or reordering a parameter needs the same change in both Proxy
     * and onTransact.
     */
    void onRewardVerify(boolean verified, int amount, String name, int code, String message) throws RemoteException;

    void onRewardVerifyExtra(boolean verified, int rewardType, Bundle extras) throws RemoteException;

    void onRewardFail() throws RemoteException;

    /**
     * Base class for the receiving end: a subclass implements the nine callbacks and hands this
     * Binder to the sender.
     */
    @ClassMeta(ids = {0, 1, 158, 356})
    abstract class Stub extends Binder implements RewardAdInteractionListener {
        public Stub() {
            super();
            // Registering under the descriptor lets queryLocalInterface on this binder return the
            // object itself, so same-process callers skip Parcel marshalling entirely.
            this.attachInterface(((IInterface)this), "com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
        }

        // Returns null for a null binder, the local object when the binder belongs to this process
        // and implements the interface, and otherwise a new Proxy that forwards every call over
        // IPC.
        public static RewardAdInteractionListener asInterface(IBinder object) {
            if(object == null) {
                return null;
            }

            IInterface local = object.queryLocalInterface("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
            // The instanceof check guards against a local object registered under the same
            // descriptor that does not implement this interface; that case falls through to a
            // Proxy.
            if(local != null && (local instanceof RewardAdInteractionListener)) {
                return ((RewardAdInteractionListener)local);
            }

            return new Proxy(object);
        }

        @Override  // android.os.IInterface
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            String descriptor = "com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener";
            // Only case 8 uses this; it stays false unless the first int read there is non-zero.
            boolean verified = false;
            switch(code) {
                case 1: {
                    // Checks the token that Proxy wrote with writeInterfaceToken; a parcel
                    // carrying a different descriptor is rejected with a SecurityException before
                    // any argument is read.
                    data.enforceInterface(descriptor);
                    this.onAdShow();
                    // Marks the reply as successful so the Proxy's readException returns normally;
                    // an exception thrown by onAdShow skips this line instead.
                    reply.writeNoException();
                    return handled;
                }
                case 2: {
                    data.enforceInterface(descriptor);
                    // Reads the presence int first: 0 gives null, while any other value means a
                    // Bundle follows and is rebuilt from the parcel.
                    Bundle bundle = 0 != data.readInt() ? ((Bundle)Bundle.CREATOR.createFromParcel(data)) : null;
                    this.onAdClick(bundle);
                    reply.writeNoException();
                    return handled;
                }
                case 3: {
                    data.enforceInterface(descriptor);
                    Bundle bundle = 0 != data.readInt() ? ((Bundle)Bundle.CREATOR.createFromParcel(data)) : null;
                    this.onAdClose(bundle);
                    reply.writeNoException();
                    return handled;
                }
                case 4: {
                    data.enforceInterface(descriptor);
                    Bundle bundle = 0 != data.readInt() ? ((Bundle)Bundle.CREATOR.createFromParcel(data)) : null;
                    this.onAdSkip(bundle);
                    reply.writeNoException();
                    return handled;
                }
                case 5: {
                    data.enforceInterface(descriptor);
                    this.onVideoComplete();
                    reply.writeNoException();
                    return handled;
                }
                case 6: {
                    data.enforceInterface(descriptor);
                    this.onVideoError();
                    reply.writeNoException();
                    return handled;
                }
                case 7: {
                    data.enforceInterface(descriptor);
                    boolean rewardVerified = 0 != data.readInt();
                    // Java evaluates arguments left to right, so the reads happen in the order
                    // int, string, int, string after the boolean, which matches the order Proxy
                    // writes them.
                    this.onRewardVerify(rewardVerified, data.readInt(), data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case 8: {
                    data.enforceInterface(descriptor);
                    // Case 8 reads the boolean int, then the reward type, then the Bundle presence
                    // int and the Bundle itself, mirroring onRewardVerifyExtra in Proxy.
                    if(0 != data.readInt()) {
                        verified = true;
                    }

                    int rewardType = data.readInt();
                    Bundle bundle = 0 != data.readInt() ? ((Bundle)Bundle.CREATOR.createFromParcel(data)) : null;
                    this.onRewardVerifyExtra(verified, rewardType, bundle);
                    reply.writeNoException();
                    return handled;
                }
                case 9: {
                    data.enforceInterface(descriptor);
                    this.onRewardFail();
                    reply.writeNoException();
                    return handled;
                }
                // This is the value of IBinder.INTERFACE_TRANSACTION; the reply is just the
                // descriptor and there is no enforceInterface, because the query carries no token.
                case 1598968902: {
                    reply.writeString(descriptor);
                    return handled;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @ClassMeta(ids = {0, 1, 158, 1471})
        private static class Proxy implements RewardAdInteractionListener {
            public IBinder mRemote;
            // Static, so one fallback is shared by every Proxy; it is used only when transact
            // returns false, and it is read through Stub.getDefaultImpl.
            public static RewardAdInteractionListener sDefaultImpl;

            public Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder rather than itself, so passing this object over IPC
                // hands on the original binder.
                return this.mRemote;
            }

            @Override
            public void onAdShow() throws RemoteException {
                // Both parcels come from the platform pool and are recycled in the finally block,
                // including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because onTransact checks it
                    // before reading any argument.
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    // Flags 0 make this a synchronous call. When transact returns false and a
                    // fallback is set, the call runs locally on the fallback and the reply is
                    // never read.
                    if(!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAdShow();
                        return;
                    }

                    // Rethrows any exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAdClick(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    // The presence int is written before the Bundle so the receiver knows whether
                    // a Bundle follows; for null extras only the 0 is sent.
                    if(extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAdClick(extras);
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAdClose(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    if(extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // Code 3 must match case 3 in onTransact, which calls onAdClose.
                    if(!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAdClose(extras);
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAdSkip(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    if(extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAdSkip(extras);
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    if(!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVideoComplete();
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    if(!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVideoError();
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRewardVerify(boolean verified, int amount, String name, int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    // The boolean is sent as an int: 1 for true, 0 for false, and the receiver
                    // treats any non-zero value as true.
                    data.writeInt(verified ? 1 : 0);
                    data.writeInt(amount);
                    data.writeString(name);
                    data.writeInt(code);
                    data.writeString(message);
                    if(!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRewardVerify(verified, amount, name, code, message);
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRewardVerifyExtra(boolean verified, int rewardType, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    // Holds the presence marker 1, written before the Bundle in the same way the
                    // other methods write a literal 1.
                    int present = 1;
                    data.writeInt(verified ? 1 : 0);
                    data.writeInt(rewardType);
                    if(extras != null) {
                        data.writeInt(present);
                        extras.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // The condition is inverted compared with the other methods but behaves the
                    // same: on success, or when no fallback is set, the reply is checked; only a
                    // failed transact with a fallback reaches the local call below.
                    if(this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onRewardVerifyExtra(verified, rewardType, extras);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRewardFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bytedance.sdk.openadsdk.core.IRewardAdInteractionListener");
                    if(!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRewardFail();
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        // Returns the fallback stored in Proxy, or null when none has been set.
        public static RewardAdInteractionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
