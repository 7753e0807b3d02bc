/*
 * Bridges the single parse method of StreamParser over a Function. Wrapping a StreamParser, apply
 * answers code 1 by parsing the InputStream under key 1. Wrapping a Function, parse sends code 1
 * with the stream and returns whatever comes back.
 */
package com.lorradex.net;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.InputStream;
import java.util.function.Function;

@ATSKeep
@ClassMeta(value = {0, 1, 900, 26})
public class StreamParserProxy implements StreamParser, Function {
    public volatile StreamParser target;
    public volatile Function handler;

    public StreamParserProxy(StreamParser listener) {
        this.target = listener;
    }

    public StreamParserProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object origin) {
        SparseArray<Object> event = (SparseArray<Object>) origin;
        switch ((int) event.get(0)) {
            case 1: {
                Object stream = event.get(1);
                return this.target.parse((InputStream) stream);
            }
        }
        // Any other code returns null.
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
    public Object parse(InputStream stream) {
        SparseArray<Object> event = new SparseArray();
        event.put(0, 1);
        event.put(1, stream);
        // The result is returned as it comes, with no wrapping or default, because parse returns
        // Object.
        return this.handler.apply(event);
    }

}
