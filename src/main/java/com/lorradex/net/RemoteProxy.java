/*
 * Carries Response calls across a Function boundary as SparseArray messages whose key 0 holds an
 * opcode. A proxy built on a Response target serves apply, turning each opcode into a call on the
 * target; a proxy built on a Function handler implements Response by packing each call into a
 * message for the handler. Both sides use the same opcode numbers, so changing one case in apply
 * means changing its matching method. Counters are rewrapped in each direction, so a Metrics
 * object itself is not what crosses.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Two-way bridge for Response, the one the other net proxies build. Opcodes 1 to 15 follow the
 * interface order, with arguments under keys 1 and 2. The counters cross in CountersProxy form.
 */
@ATSKeep
public class RemoteProxy implements Response, Function {
    /**
     * Each constructor sets only one of these: apply needs target, and the Response methods need
     * handler.
     */
    public volatile Response target;
    public volatile Function handler;

    public RemoteProxy(Response listener) {
        this.target = listener;
    }

    public RemoteProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        // The opcode must be a boxed Integer; an opcode outside 1 to 15 falls through to null.
        switch ((int) event.get(0)) {
            case 1: {
                return this.target.getStatusCode();
            }
            case 2: {
                return this.target.getBody();
            }
            case 3: {
                return this.target.getHeaders();
            }
            case 4: {
                // Arguments are cast to String here, so the sender must put a String or null under
                // these keys.
                Object key = event.get(1);
                return this.target.getHeader((String) key);
            }
            case 5: {
                Object key = event.get(1);
                Object _default = event.get(2);
                return this.target.getHeaderOrDefault((String) key, (String) _default);
            }
            case 6: {
                return this.target.getBytes();
            }
            case 7: {
                return this.target.getJson();
            }
            case 8: {
                Object counters = this.target.getCounters();
                // The counters go back in their Function form.
                if (counters != null) {
                    counters = (new CountersProxy((Metrics) counters));
                }
                return counters;
            }
            case 9: {
                return this.target.isSuccessful();
            }
            case 10: {
                return this.target.getReason();
            }
            case 11: {
                return this.target.getDuration();
            }
            case 12: {
                return this.target.getFile();
            }
            case 13: {
                return this.target.getError();
            }
            case 14: {
                return this.target.getUrl();
            }
            case 15: {
                return this.target.getTag();
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // hashCode and equals defer to the wrapped object, so a proxy hashes like what it wraps;
        // handler takes precedence when both are set.
        if (this.handler != null) {
            return this.handler.hashCode();
        } else if (this.target != null) {
            return this.target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this.handler != null) {
            // The question is passed to the other object: for a proxy on handler H,
            // proxy.equals(H) returns H.equals(H).
            return object.equals(this.handler);
        } else if (this.target != null) {
            return object.equals(this.target);
        }
        // With neither field set, identity decides.
        return super.equals(object);
    }

    @Override
    public int getStatusCode() {
        // Each call builds its own message array, so concurrent calls share no message state in
        // this proxy.
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        Object value = null;
        // A null answer reads as 0 (false, 0L for the other primitives); a non-null answer
        // must have the boxed type of the result.
        if ((value = this.handler.apply(event)) != null) {
            return (int) value;
        }
        return 0;
    }

    @Override
    public String getBody() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        return (String) this.handler.apply(event);
    }

    @Override
    public Map<String, String> getHeaders() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 3);
        // The generic cast is unchecked: a non-Map fails here, but a Map with non-String entries
        // fails only when an entry is read.
        return (Map<String, String>) this.handler.apply(event);
    }

    @Override
    public String getHeader(String key) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 4);
        event.put(1, key);
        return (String) this.handler.apply(event);
    }

    @Override
    public String getHeaderOrDefault(String key, String _default) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 5);
        event.put(1, key);
        // The default travels with the key, so the fallback is chosen on the other side.
        event.put(2, _default);
        return (String) this.handler.apply(event);
    }

    @Override
    public byte[] getBytes() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 6);
        return (byte[]) this.handler.apply(event);
    }

    @Override
    public JSONObject getJson() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 7);
        return (JSONObject) this.handler.apply(event);
    }

    @Override
    public Metrics getCounters() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 8);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            // Mirror of opcode 8: the Function sent back is wrapped so callers here get a Metrics.
            value = (new CountersProxy((Function) value));
        }
        return (Metrics) value;
    }

    @Override
    public boolean isSuccessful() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 9);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            return (boolean) value;
        }
        return false;
    }

    @Override
    public String getReason() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 10);
        return (String) this.handler.apply(event);
    }

    @Override
    public long getDuration() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 11);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            // For example, a boxed Integer 5 fails this cast; only a Long 5L reads as 5.
            return (long) value;
        }
        return 0L;
    }

    @Override
    public File getFile() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 12);
        return (File) this.handler.apply(event);
    }

    @Override
    public Throwable getError() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 13);
        return (Throwable) this.handler.apply(event);
    }

    @Override
    public String getUrl() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 14);
        return (String) this.handler.apply(event);
    }

    @Override
    public String getTag() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 15);
        return (String) this.handler.apply(event);
    }
}
