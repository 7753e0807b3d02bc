package com.lorradex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lorradex.hls.HexDigest;

import java.security.MessageDigest;

/**
 * The hash of the host app's signing certificate that the app-log headers carry as sig_hash.
 */
public final class SignHelper {

    private SignHelper() {
    }

    // The MD5 (hex) of the app's first signing certificate; "" when the app has none or cannot be read.
    public static String getSignHash(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            return HexDigest.toHex(digest);
        } catch (Exception e) {
            return "";
        }
    }
}
