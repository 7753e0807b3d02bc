/*
 * Provides the shared machinery for the proxy tests: Recorder, a dynamic-proxy handler that keeps
 * the last call; local, which builds a recording object of an interface; check, which makes every
 * non-static interface method travel far to near to local; op, which builds the SparseArray
 * control message for a code; and sample, which builds argument and answer values from a seed. A
 * check run first goes through every method, then, when rebind is set, queries -5, redirects with
 * -4 and calls one method again. State is shared in two places: a Recorder's fields are
 * overwritten on each call, and the static SHARED map keeps the one Handler and one Preferences
 * instance that sample returns for those types.
 */
package com.lorradex.bridge4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.lorradex.service.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Round trip of a proxy class: a local object of the interface (a recording dynamic proxy) is
 * wrapped in the proxy class (the Function form), and a second instance built around that Function
 * is called through the interface. Each call must reach the local object as the same method with
 * the same arguments, and its answer must come back. Interface-typed arguments and answers cross in
 * their own proxies, so on the far side they only need to be of the right type.
 */
public final class ProxyRoundTrip {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ProxyRoundTrip() {
    }

    /** Records the last call and answers it with a sample value of the return type. */
    public static class Recorder implements InvocationHandler {
        /**
         * The method, args and answer fields are public so tests can read them after a call; only
         * the most recent call is kept.
         */
        public Method method;
        public Object[] args;
        public Object answer;

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            // Proxies dispatch only hashCode, equals and toString from Object, and they are
            // answered without recording, so a collection or log touching the proxy does not
            // overwrite the last real call; the default branch is toString.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == a[0];
                    default: return "local@" + System.identityHashCode(proxy);
                }
            }
            method = m;
            // A no-argument call delivers null, which is stored as an empty array so readers can
            // use args.length.
            args = a == null ? new Object[0] : a;
            // Answers use seed 7 while arguments start at 11, so an echoed argument cannot pass
            // for the answer; an int method returns 7, and its first int argument is 11.
            answer = sample(m.getReturnType(), 7);
            return answer;
        }
    }

    public static <T> T local(Class<T> iface, Recorder recorder) {
        // The dynamic proxy implements only iface, and every call goes to the given recorder.
        return iface.cast(Proxy.newProxyInstance(ProxyRoundTrip.class.getClassLoader(), new Class[]{iface}, recorder));
    }

    /** Runs every call of iface through proxyClass both ways; with rebind, also checks -5 and -4. */
    public static void check(Class<?> proxyClass, Class<?> iface, boolean rebind) throws Exception {
        // near is the proxy class built around the local object and must implement Function; far
        // is built from that Function, so each call made on far goes far to near to local.
        Recorder recorder = new Recorder();
        Object local = local(iface, recorder);
        Function near = (Function) proxyClass.getConstructor(iface).newInstance(local);
        Object far = proxyClass.getConstructor(Function.class).newInstance(near);
        int n = 0;
        for (Method m : iface.getMethods()) {
            // Static interface methods have no receiver to forward through, so they are skipped.
            if (Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Seeds 11 + i give each argument of a call its own value; a method taking (int,
                // int) gets 11 and 12, so swapped arguments fail.
                args[i] = sample(types[i], 11 + i);
            }
            // Cleared before each call so the assertNotNull below sees only this call, not one
            // left over from the previous method.
            recorder.method = null;
            // If far throws, Method.invoke wraps it in InvocationTargetException and check fails
            // with it.
            Object ret = m.invoke(far, args);
            String where = proxyClass.getSimpleName() + "." + m.getName();
            assertNotNull(where + " did not reach the local object", recorder.method);
            assertEquals(where + " reached another method", m.getName(), recorder.method.getName());
            for (int i = 0; i < types.length; i++) {
                Object got = recorder.args[i];
                // Callback-style interfaces arrive wrapped in their own proxies, so only their
                // type is checked; Map, List, ExecutorService and CharSequence values are compared
                // as values.
                if (types[i].isInterface() && !isPlainInterface(types[i])) {
                    assertTrue(where + " arg " + i, types[i].isInstance(got));
                } else if (args[i] != null && args[i].getClass().isArray()) {
                    // Arrays must arrive as the same instance, because array equals is identity
                    // anyway.
                    assertSame(where + " arg " + i, args[i], got);
                } else {
                    assertEquals(where + " arg " + i, args[i], got);
                }
            }
            Class<?> rt = m.getReturnType();
            if (rt == void.class) {
                // For a void method Method.invoke returns null.
                assertNull(where, ret);
            } else if (rt.isInterface() && !isPlainInterface(rt)) {
                // An interface answer comes back wrapped, so only its type is checked.
                assertTrue(where + " answer", rt.isInstance(ret));
            } else if (rt.isArray()) {
                assertSame(where + " answer", recorder.answer, ret);
            } else {
                // For types without their own equals, such as Bundle, this demands the recorder's
                // own instance.
                assertEquals(where + " answer", recorder.answer, ret);
            }
            n++;
        }
        // Without rebind the codes are not checked at all, as for MessageBridge.
        if (!rebind) {
            return;
        }
        // -5 hands back the wrapped object: the local one, or the Function on the far side.
        assertSame(local, near.apply(op(-5, null)));
        assertSame(near, ((Function) far).apply(op(-5, null)));
        // -4 turns the local side into a forwarder to another Function; a null one is ignored.
        Recorder other = new Recorder();
        Function otherNear = (Function) proxyClass.getConstructor(iface).newInstance(local(iface, other));
        // -4 with a null Function must leave near still wrapping local, which the next -5
        // confirms.
        near.apply(op(-4, null));
        assertSame(local, near.apply(op(-5, null)));
        // After this, -5 reports otherNear, and calls through far travel far to near to otherNear
        // to other.
        near.apply(op(-4, otherNear));
        assertSame(otherNear, near.apply(op(-5, null)));
        // The loop breaks after the first non-static method, so one call is enough to show the
        // redirect.
        for (Method m : iface.getMethods()) {
            if (Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = sample(types[i], 11 + i);
            }
            recorder.method = null;
            m.invoke(far, args);
            assertNull("after -4 the first local object is not called", recorder.method);
            // other.method is set only if the call reached other; if it was not reached, this line
            // throws a NullPointerException.
            assertEquals(m.getName(), other.method.getName());
            break;
        }
    }

    /**
     * Key 0 holds the code and key 1 the argument, so op(-4, otherNear) gives {0: -4, 1:
     * otherNear}, which is what apply receives.
     */
    public static SparseArray<Object> op(int code, Object arg) {
        SparseArray<Object> sp = new SparseArray<>();
        sp.put(0, code);
        sp.put(1, arg);
        return sp;
    }

    // Interfaces that cross as they are (values rather than callbacks).
    private static boolean isPlainInterface(Class<?> type) {
        // Map, List and ExecutorService are matched by assignability, so HashMap or ArrayList
        // parameter types count as well; CharSequence counts only as that exact type.
        return Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type)
                || java.util.concurrent.ExecutorService.class.isAssignableFrom(type)
                || type == CharSequence.class;
    }

    /**
     * Keeps one instance per type for the life of the class, so every sample of Handler or
     * Preferences is the same object, across check runs too.
     */
    private static final Map<Class<?>, Object> SHARED = new HashMap<>();

    /** A sample value of the type; interfaces get a recording proxy of their own. */
    public static Object sample(Class<?> type, int seed) {
        // Numbers follow the seed: seed 11 gives int 11, long 11000, float 11.5, double 11.25,
        // byte 11; boolean is TRUE whatever the seed.
        if (type == int.class || type == Integer.class) return seed;
        if (type == long.class || type == Long.class) return (long) seed * 1000L;
        if (type == boolean.class || type == Boolean.class) return Boolean.TRUE;
        if (type == float.class || type == Float.class) return seed + 0.5f;
        if (type == double.class || type == Double.class) return seed + 0.25d;
        if (type == byte.class || type == Byte.class) return (byte) seed;
        // Object and CharSequence parameters also get a String, so seed 12 gives "v12".
        if (type == String.class || type == Object.class || type == CharSequence.class) return "v" + seed;
        if (type == JSONObject.class) {
            JSONObject json = new JSONObject();
            // JSONObject.put declares a checked JSONException, which cannot occur for this key and
            // int, so it is swallowed.
            try {
                json.put("seed", seed);
            } catch (Exception ignored) {
            }
            return json;
        }
        if (type == JSONArray.class) return new JSONArray().put(seed);
        // Mutable copies hold one entry, so seed 11 gives {k11=v11} or [v11].
        if (type == Map.class) return new HashMap<>(Collections.singletonMap("k" + seed, "v" + seed));
        if (type == List.class) return new ArrayList<>(Collections.singletonList("v" + seed));
        if (type == Bundle.class) {
            Bundle bundle = new Bundle();
            bundle.putInt("seed", seed);
            return bundle;
        }
        // Empty whatever the seed.
        if (type == SparseArray.class) return new SparseArray<Object>();
        if (type == File.class) return new File("f" + seed);
        if (type == Throwable.class) return new IllegalStateException("t" + seed);
        if (type == InputStream.class) return new ByteArrayInputStream(new byte[]{(byte) seed});
        if (type == Message.class) return Message.obtain(null, seed);
        if (type == Looper.class) return Looper.getMainLooper();
        // One Handler on the main looper, created on first use and reused after that.
        if (type == Handler.class) return SHARED.computeIfAbsent(Handler.class, k -> new Handler(Looper.getMainLooper()));
        if (type == MotionEvent.class) {
            long now = SystemClock.uptimeMillis();
            // An ACTION_DOWN event at (seed, seed), stamped with the current uptime for both the
            // down and event times.
            return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seed, seed, 0);
        }
        // Any Context subtype is answered with the application object.
        if (android.content.Context.class.isAssignableFrom(type)) return RuntimeEnvironment.getApplication();
        if (type.isArray()) {
            // A one-element array whose element is a sample of the component type, built
            // recursively; int[] with seed 11 gives [11] and String[] gives ["v11"].
            Object array = Array.newInstance(type.getComponentType(), 1);
            Array.set(array, 0, sample(type.getComponentType(), seed));
            return array;
        }
        // This test must come before the general interface case at the end, or Preferences would
        // get a plain Recorder without the fixed key.
        if (type == Preferences.class) {
            // Preferences cross as their key and are resolved again by ServiceLocator.
            return SHARED.computeIfAbsent(Preferences.class, k -> {
                // getKey answers a fixed key; every other call records and answers as usual.
                Preferences prefs = local(Preferences.class, new Recorder() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("getKey")) return "prefs-key";
                        return super.invoke(proxy, m, a);
                    }
                });
                // Done once, when the shared instance is first created, pairing the settings key
                // with this Preferences in ServiceLocator.
                ServiceLocator.get("csj_settings", prefs);
                return prefs;
            });
        }
        // Each other interface gets its own Recorder, so its calls never disturb the recorder of
        // the object under test.
        if (type.isInterface()) return local(type, new Recorder());
        // Any other class gets null, which then crosses as a null argument and is compared with
        // assertEquals(null, null).
        return null;
    }
}
