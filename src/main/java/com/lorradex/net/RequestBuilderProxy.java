/*
 * Exposes a RequestBuilder through a Function and back, using a SparseArray with an operation code
 * from 1 to 19 under key 0 and the arguments under keys 1 to 3 in declaration order. Built around
 * a RequestBuilder, apply unpacks and casts the arguments and calls target. Built around a
 * Function, each builder method packs its arguments and calls handler. Parsers, listeners and
 * responses cross wrapped in their own proxies: the sender wraps its real object, and the receiver
 * wraps the incoming Function.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 113})
public class RequestBuilderProxy implements RequestBuilder, Function {
    // Set by the RequestBuilder constructor; apply forwards every decoded call to it.
    public volatile RequestBuilder target;
    // Set by the Function constructor; the RequestBuilder methods below encode their calls into
    // it.
    public volatile Function handler;

    public RequestBuilderProxy(RequestBuilder listener) {
        this.target = listener;
    }

    public RequestBuilderProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        // The codes are 1 appendInt, 2 appendText, 3 appendField, 4 appendLabel, 5 appendBytes, 6
        // appendAttribute, 7 appendPair, 8 appendBinary, 9 appendBinaryField, 10 appendParser, 11
        // execute, 12 setListener, 13 clear, 14 toBytes, 15 appendMap, 16 toMap, 17 appendJson, 18
        // appendKeyValue and 19 reset. Each case must read the same keys that its matching method
        // writes.
        switch ((int) event.get(0)) {
            case 1: {
                Object timeout = event.get(1);
                // The (int) cast unboxes an Integer, so key 1 must hold one; a missing value
                // throws instead of defaulting.
                return this.target.appendInt((int) timeout);
            }
            case 2: {
                Object text = event.get(1);
                return this.target.appendText((String) text);
            }
            case 3: {
                Object key = event.get(1);
                Object value = event.get(2);
                // Calls with two arguments read key 1 and then key 2, in the order their senders
                // put them.
                return this.target.appendField((String) key, (String) value);
            }
            case 4: {
                Object name = event.get(1);
                return this.target.appendLabel((String) name);
            }
            case 5: {
                Object bytes = event.get(1);
                return this.target.appendBytes((byte[]) bytes);
            }
            case 6: {
                Object key = event.get(1);
                Object value = event.get(2);
                return this.target.appendAttribute((String) key, (String) value);
            }
            case 7: {
                Object key = event.get(1);
                Object value = event.get(2);
                return this.target.appendPair((String) key, (String) value);
            }
            case 8: {
                Object name = event.get(1);
                Object fileName = event.get(2);
                Object file = event.get(3);
                return this.target.appendBinary((String) name, (String) fileName, (byte[]) file);
            }
            case 9: {
                Object contentType = event.get(1);
                Object file = event.get(2);
                return this.target.appendBinaryField((String) contentType, (byte[]) file);
            }
            case 10: {
                Object parser = null;
                // The parser arrives as a Function from the other side and is wrapped again, so
                // that target receives a StreamParser; a missing entry passes null through.
                if ((parser = event.get(1)) != null) {
                    parser = (new StreamParserProxy((Function) parser));
                }
                return this.target.appendParser((StreamParser) parser);
            }
            case 11: {
                Object response = null;
                // The Response from target is wrapped in RemoteProxy so that the caller can use it
                // as a Function; execute on the other side turns that Function back into a
                // Response.
                response = this.target.execute();
                if (response != null) {
                    response = (new RemoteProxy((Response) response));
                }
                return response;
            }
            case 12: {
                Object listener = null;
                if ((listener = event.get(1)) != null) {
                    listener = (new ResultListenerProxy((Function) listener));
                }
                this.target.setListener((CallbackHandler) listener);
                // Void operations break out of the switch and return null.
                break;
            }
            case 13: {
                this.target.clear();
                break;
            }
            case 14: {
                return this.target.toBytes();
            }
            case 15: {
                Object map = event.get(1);
                return this.target.appendMap((Map<String, Object>) map);
            }
            case 16: {
                return this.target.toMap();
            }
            case 17: {
                Object json = event.get(1);
                return this.target.appendJson((JSONObject) json);
            }
            case 18: {
                Object key = event.get(1);
                Object value = event.get(2);
                return this.target.appendKeyValue((String) key, (String) value);
            }
            case 19: {
                return this.target.reset();
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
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
            return object.equals(this.handler);
        } else if (this.target != null) {
            return object.equals(this.target);
        }
        return super.equals(object);
    }

    @Override
    public RequestBuilder appendBytes(byte[] bytes) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 5);
        event.put(1, bytes);
        this.handler.apply(event);
        // The handler's reply is ignored and the proxy itself is returned, so chaining stays on
        // this side whatever target returned.
        return this;
    }

    @Override
    public RequestBuilder appendMap(Map<String, Object> map) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 15);
        event.put(1, map);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendJson(JSONObject json) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 17);
        event.put(1, json);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder reset() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 19);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendBinary(String name, String fileName, byte[] file) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 8);
        event.put(1, name);
        event.put(2, fileName);
        event.put(3, file);
        this.handler.apply(event);
        return this;
    }

    @Override
    public Response execute() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 11);
        Object value = null;
        if ((value = this.handler.apply(event)) != null) {
            // A non-null reply is taken to be the Function that case 11 built on the other side,
            // and it is wrapped back into a Response; null stays null.
            value = (new RemoteProxy((Function) value));
        }
        return (Response) value;
    }

    @Override
    public RequestBuilder appendText(String text) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 2);
        event.put(1, text);
        this.handler.apply(event);
        return this;
    }

    @Override
    public byte[] toBytes() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 14);
        // toBytes and toMap return the reply by cast alone, without a proxy.
        return (byte[]) this.handler.apply(event);
    }

    @Override
    public RequestBuilder appendKeyValue(String key, String value) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 18);
        event.put(1, key);
        event.put(2, value);
        this.handler.apply(event);
        return this;
    }

    @Override
    public void clear() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 13);
        // No reply is used; apply returns null for code 13.
        this.handler.apply(event);
    }

    @Override
    public RequestBuilder appendInt(int timeout) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        // The int is boxed to an Integer here and unboxed again by the (int) cast in case 1.
        event.put(1, timeout);
        this.handler.apply(event);
        return this;
    }

    @Override
    public Map toMap() {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 16);
        return (Map) this.handler.apply(event);
    }

    @Override
    public RequestBuilder appendBinaryField(String contentType, byte[] file) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 9);
        event.put(1, contentType);
        event.put(2, file);
        this.handler.apply(event);
        return this;
    }

    @Override
    public void setListener(CallbackHandler listener) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 12);
        if (listener != null) {
            // Wraps the caller's CallbackHandler so that case 12 on the other side receives a
            // Function it can wrap again; a null listener is sent as null.
            listener = (new ResultListenerProxy((CallbackHandler) listener));
        }
        event.put(1, listener);
        this.handler.apply(event);
    }

    @Override
    public RequestBuilder appendField(String key, String value) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 3);
        event.put(1, key);
        event.put(2, value);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendAttribute(String key, String value) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 6);
        event.put(1, key);
        event.put(2, value);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendLabel(String name) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 4);
        event.put(1, name);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendPair(String key, String value) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 7);
        event.put(1, key);
        event.put(2, value);
        this.handler.apply(event);
        return this;
    }

    @Override
    public RequestBuilder appendParser(StreamParser parser) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 10);
        if (parser != null) {
            // Same wrapping as setListener, matched by case 10.
            parser = (new StreamParserProxy((StreamParser) parser));
        }
        event.put(1, parser);
        this.handler.apply(event);
        return this;
    }

}
