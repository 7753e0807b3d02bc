// Stand-in for the embedded app-log engine behind the "embed_applog" service (BridgeService): it
// keeps the events it is sent and hands them to its callback on flush, keeps a device id per app
// install, and encrypts payload bytes (process) with AES on a key of its own. It has no OAID
// provider, so the OAID is empty, as on a device without one.
package com.embed.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.callback.Callback;
import com.lorradex.service.ServiceLocator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AppLogEngine implements BridgeService {
    private static final String PREFS = "embed_applog";
    private static final String VERSION = "1.0.0";

    private final List<Object[]> pending = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Callback callback;
    private volatile boolean closed;
    private volatile SecretKeySpec key;

    private static SharedPreferences prefs() {
        Context context = ((AppContext) ServiceLocator.get("system_context")).getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void sendEvent(String channel, JSONObject data) {
        sendEventTo(channel, data);
    }

    @Override
    public void sendEventTo(String channel, JSONObject data) {
        if (closed) {
            return;
        }
        synchronized (pending) {
            pending.add(new Object[]{channel, data});
        }
    }

    @Override
    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    @Override
    public String getStringForFlag(boolean accessNetwork) {
        return "";
    }

    // No header mapping is kept: nothing resolves.
    @Override
    public String resolve(String annotatedType, String mapper) {
        return null;
    }

    // The first flags bytes of message, AES-GCM encrypted with the 12-byte IV first; null on
    // failure.
    @Override
    public byte[] process(byte[] message, int flags) {
        if (message == null || flags < 0 || flags > message.length) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(message, 0, flags);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    // The reverse of process, for the collection server stand-ins.
    public byte[] unprocess(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    // Flushes what is kept, then takes no more events.
    @Override
    public void close() {
        flush();
        closed = true;
    }

    @Override
    public boolean isReady() {
        return !closed && prefs() != null;
    }

    @Override
    public String getName() {
        return PREFS;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    // Hands every kept event to the callback, in the order sent. Without a callback the events
    // stay kept.
    @Override
    public void flush() {
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        List<Object[]> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] event : events) {
            cb.onEvent((String) event[0], (JSONObject) event[1]);
        }
    }

    // A random id made once per app install and kept in the app's preferences; empty before
    // SdkContext.init.
    @Override
    public String getDeviceId() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return "";
        }
        synchronized (this) {
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    }

    private synchronized SecretKeySpec key() {
        if (key != null) {
            return key;
        }
        SharedPreferences prefs = prefs();
        String stored = prefs == null ? null : prefs.getString("key", null);
        byte[] raw = stored == null ? null : Base64.decode(stored, Base64.NO_WRAP);
        if (raw == null || raw.length != 16) {
            raw = new byte[16];
            random.nextBytes(raw);
            if (prefs != null) {
                prefs.edit().putString("key", Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
            }
        }
        key = new SecretKeySpec(raw, "AES");
        return key;
    }
}
