/*
 * Encrypts and decrypts with a single AES-256 key that loadKey creates lazily, using
 * double-checked locking, and every cipher method fetches it on each call. The byte methods use
 * GCM with a fresh random IV, and the string methods wrap them in UTF-8 and Base64; hashString and
 * sign form a separate CBC pair carried as hex. Every successful operation bumps a shared counter,
 * and reset clears both the key and the counter under the same lock loadKey uses.
 */
package com.lorradex.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.hls.HexDigest;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "encrypt_service", on javax.crypto with one AES key per app install, kept in the SDK's
 * private preferences (in memory only before SdkContext.init).
 * <ul>
 * <li>encrypt/decrypt: bytes, AES-GCM, the 12-byte IV before the cipher text (the cypher 4 body);
 * encode/decode: the same for a String, as Base64 text.</li>
 * <li>hashString/sign: the cypher 3 string form, AES-CBC as hex with the IV first. What hashString
 * writes, sign reads back: DeviceIdHelper stores its snapshot through hashString and reads it
 * through sign, and HostConnector sends hashString's text as the encrypted message.</li>
 * </ul>
 * A failing call returns null. getCount counts the calls that succeeded since the last reset.
 */
public class EncryptService implements CipherCodec {
    /**
     * A preferences file of its own, so the key lives apart from other SDK preferences.
     */
    private static final String PREFS = "lorradex_encrypt_service";
    private static final String KEY = "key";
    /**
     * 12 bytes is the standard GCM nonce size; 16 is the AES block size that CBC needs for its IV.
     */
    private static final int IV_GCM = 12;
    private static final int IV_CBC = 16;

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Volatile so the unlocked read in loadKey sees a key fully built by another thread.
     */
    private volatile SecretKeySpec key;

    // Drops the loaded key and the count; the next call loads the key again.
    @Override
    public synchronized void reset() {
        key = null;
        count.set(0);
    }

    @Override
    public boolean isActive() {
        // Calling loadKey here may create and store a key as a side effect.
        return loadKey() != null;
    }

    @Override
    public int getCount() {
        return count.get();
    }

    @Override
    public byte[] encrypt(byte[] input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_GCM];
            // A fresh IV every call, since reusing a GCM nonce under the same key breaks its
            // secrecy.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, loadKey(), new GCMParameterSpec(128, iv));
            // doFinal appends the 16-byte tag, so a 5-byte input yields 21 bytes of body and 33
            // bytes in all.
            byte[] body = cipher.doFinal(input);
            byte[] out = new byte[IV_GCM + body.length];
            System.arraycopy(iv, 0, out, 0, IV_GCM);
            System.arraycopy(body, 0, out, IV_GCM, body.length);
            count.incrementAndGet();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] encrypted) {
        // Input of 12 bytes or fewer holds no cipher text; a wrong tag throws AEADBadTagException,
        // which is caught and returns null without counting.
        if (encrypted == null || encrypted.length <= IV_GCM) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, loadKey(), new GCMParameterSpec(128, encrypted, 0, IV_GCM));
            byte[] out = cipher.doFinal(encrypted, IV_GCM, encrypted.length - IV_GCM);
            count.incrementAndGet();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String encode(String input) {
        if (input == null) {
            return null;
        }
        byte[] out = encrypt(input.getBytes(StandardCharsets.UTF_8));
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    @Override
    public String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] out = decrypt(Base64.decode(encoded, Base64.NO_WRAP));
            return out == null ? null : new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String hashString(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_CBC];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, loadKey(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
            count.incrementAndGet();
            // For a 5-character input PKCS5 pads to one 16-byte block, giving 32 hex characters of
            // IV followed by 32 of body, 64 in total.
            return HexDigest.toHex(iv) + HexDigest.toHex(body);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String sign(String data) {
        // Input needs more than the 32 hex characters of IV and an even length; a body that is not
        // a whole block makes doFinal throw, which returns null.
        if (data == null || data.length() <= IV_CBC * 2 || data.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] raw = fromHex(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, loadKey(), new IvParameterSpec(raw, 0, IV_CBC));
            byte[] out = cipher.doFinal(raw, IV_CBC, raw.length - IV_CBC);
            count.incrementAndGet();
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private SecretKeySpec loadKey() {
        SecretKeySpec current = key;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads racing here create only one key.
            if (key != null) {
                return key;
            }
            Context context = ((AppContext) ServiceLocator.get("system_context")).getContext();
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs == null ? null : prefs.getString(KEY, null);
            byte[] raw = null;
            if (stored != null) {
                try {
                    raw = Base64.decode(stored, Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                    raw = null;
                }
            }
            // A missing, undecodable or wrongly sized stored key is replaced with a new one, after
            // which text encrypted under the old key no longer decrypts.
            if (raw == null || raw.length != 32) {
                raw = new byte[32];
                random.nextBytes(raw);
                if (prefs != null) {
                    // apply writes asynchronously; without preferences the key lasts only for this
                    // process.
                    prefs.edit().putString(KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
                }
            }
            key = new SecretKeySpec(raw, "AES");
            return key;
        }
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper- and lowercase hex; any other character gives -1, and
            // the exception thrown below is caught in sign.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
