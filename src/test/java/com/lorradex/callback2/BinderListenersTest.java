/*
 * Robolectric test of the binder listener interfaces CommonDialogListener,
 * CommonPermissionListener, FullScreenVideoListener, RewardAdInteractionListener and
 * RewardAdCustomPlayAgainListener. For each one, a Stub implementation records what it hears into
 * one shared list and is wrapped in Remote. It is then reached through the Proxy that
 * Stub.asInterface returns, so every call is marshalled into a Parcel, transacted and unmarshalled
 * by the Stub. The final list checks both the arguments that arrived and the order of the calls.
 */
package com.lorradex.callback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderListenersTest {

    // A binder of "another process": it has no local interface, so asInterface wraps it in the
    // Proxy, and it hands every transaction to the Stub it stands for.
    private static final class Remote extends Binder {
        final Binder stub;

        Remote(Binder stub) {
            this.stub = stub;
        }

        /**
         * Passing the same data and reply Parcels to stub.transact lets the Stub unmarshal the
         * arguments and write any return value into the reply that the Proxy reads.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return stub.transact(code, data, reply, flags);
        }
    }

    /**
     * Builds a Bundle holding one string under k; the listeners read it back to show that the
     * Bundle crossed intact.
     */
    private static Bundle bundle(String value) {
        Bundle b = new Bundle();
        b.putString("k", value);
        return b;
    }

    // Each listener's calls cross from a Proxy to its Stub with their arguments.
    @Test
    public void listenersThroughStubAndProxy() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();

        CommonDialogListener.Stub dialogStub = new CommonDialogListener.Stub() {
            public void onConfirm() { heard.add("confirm"); }
            public void onCancel() { heard.add("cancel"); }
            public void onDismiss() { heard.add("dismiss"); }
        };
        // A Stub given to its own asInterface comes back as itself, and a null binder gives null.
        assertSame(dialogStub, CommonDialogListener.Stub.asInterface(dialogStub));
        assertNull(CommonDialogListener.Stub.asInterface(null));
        // Wrapping the Stub in Remote forces a Proxy, so the three calls below go through
        // transactions.
        CommonDialogListener dialog = CommonDialogListener.Stub.asInterface(new Remote(dialogStub));
        assertNotSame(dialogStub, dialog);
        dialog.onConfirm();
        dialog.onCancel();
        dialog.onDismiss();

        CommonPermissionListener permission = CommonPermissionListener.Stub.asInterface(new Remote(new CommonPermissionListener.Stub() {
            public void onPermissionGranted() { heard.add("granted"); }
            public void onPermissionDenied(String p) { heard.add("denied:" + p); }
        }));
        permission.onPermissionGranted();
        permission.onPermissionDenied("android.permission.CAMERA");

        FullScreenVideoListener video = FullScreenVideoListener.Stub.asInterface(new Remote(new FullScreenVideoListener.Stub() {
            public void onAdShow() { heard.add("show"); }
            public void onAdClicked(Bundle b) { heard.add("clicked:" + b.getString("k")); }
            public void onAdClosed(Bundle b) { heard.add("closed:" + b); }
            public void onAdSkipped(Bundle b) { heard.add("skipped:" + b.getString("k")); }
            public void onVideoComplete() { heard.add("complete"); }
            public void onVideoError() { heard.add("error"); }
        }));
        video.onAdShow();
        video.onAdClicked(bundle("c"));
        // A null Bundle arrives as null and is recorded as closed:null.
        video.onAdClosed(null);
        video.onAdSkipped(bundle("s"));
        video.onVideoComplete();
        video.onVideoError();

        RewardAdInteractionListener reward = RewardAdInteractionListener.Stub.asInterface(new Remote(new RewardAdInteractionListener.Stub() {
            public void onAdShow() { heard.add("r-show"); }
            public void onAdClick(Bundle b) { heard.add("r-click:" + b.getString("k")); }
            public void onAdClose(Bundle b) { heard.add("r-close"); }
            public void onAdSkip(Bundle b) { heard.add("r-skip"); }
            public void onVideoComplete() { heard.add("r-complete"); }
            public void onVideoError() { heard.add("r-error"); }
            // All five arguments are recorded in order, which checks that each one is unmarshalled
            // into its own position.
            public void onRewardVerify(boolean v, int amount, String name, int code, String msg) {
                heard.add("verify:" + v + "," + amount + "," + name + "," + code + "," + msg);
            }
            public void onRewardVerifyExtra(boolean v, int type, Bundle b) {
                heard.add("verifyExtra:" + v + "," + type + "," + b.getString("k"));
            }
            public void onRewardFail() { heard.add("r-fail"); }
        }));
        // Only four of the reward methods are called; the rest never appear in the recorded list.
        reward.onAdClick(bundle("x"));
        reward.onRewardVerify(true, 10, "coins", 0, "ok");
        reward.onRewardVerifyExtra(true, 2, bundle("e"));
        reward.onRewardFail();

        RewardAdCustomPlayAgainListener again = RewardAdCustomPlayAgainListener.Stub.asInterface(new Remote(
                new RewardAdCustomPlayAgainListener.Stub() {
                    public Bundle getReward(int round) {
                        // Returns a Bundle for positive rounds and null otherwise, so both a
                        // Bundle reply and a null reply cross back through the Proxy.
                        return round > 0 ? bundle("round" + round) : null;
                    }
                }));
        assertEquals("round2", again.getReward(2).getString("k"));
        assertNull(again.getReward(0));

        // getReward records nothing, so the list ends with the reward calls in the order they were
        // made.
        assertEquals("[confirm, cancel, dismiss, granted, denied:android.permission.CAMERA, show, clicked:c, "
                + "closed:null, skipped:s, complete, error, r-click:x, verify:true,10,coins,0,ok, "
                + "verifyExtra:true,2,e, r-fail]", heard.toString());
    }
}
