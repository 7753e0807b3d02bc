/*
 * Forwards EventSender.send through a Function by putting index 1 in slot 0 and the six arguments
 * in slots 1–6. On the way out, the nested ClientInfo and EventInfo arguments are each wrapped in
 * a proxy built from the target. On the receiving side, apply rewraps each such Function in a
 * proxy built from a Function. The callee therefore reads those arguments through more apply calls
 * and never holds the caller's objects.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 113})
@ATSKeep
public class EventSenderProxy implements EventSender, Function {
    public EventSenderProxy(Function function) {
        this.function = function;
    }

    public EventSenderProxy(EventSender target) {
        this.delegate = target;
    }

    public volatile EventSender delegate;

    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index, the following slots the arguments
        SparseArray map = (SparseArray) arg;
        switch ((int) map.get(0)) {
            case 1:
                Object category = map.get(1);
                Object critical = map.get(2);
                Object timestampSeconds = map.get(3);
                Object clientInfo = map.get(4);
                Object payload = map.get(5);
                Object eventInfo = map.get(6);
                clientInfo = clientInfo == null ? null : new ClientInfoProxy((Function) clientInfo);
                eventInfo = eventInfo == null ? null : new EventInfoProxy((Function) eventInfo);
                // Each cast assumes the sender's types. Slot 2 must hold a Boolean and slot 3 a
                // Long, because a null or an Integer there fails when it is unboxed.
                delegate.send((java.lang.String) category, (boolean) critical, (long) timestampSeconds, (ClientInfo) clientInfo, (org.json.JSONObject) payload, (EventInfo) eventInfo);

        }
        return ret;
    }

    @Override
    public int hashCode() {
        if (this.function != null) {
            return this.function.hashCode();
        } else if (this.delegate != null) {
            return this.delegate.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this.function != null) {
            return obj.equals(function);
        } else if (this.delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void send(java.lang.String category, boolean critical, long timestampSeconds, com.lorradex.events.ClientInfo clientInfo, org.json.JSONObject payload, com.lorradex.events.EventInfo eventInfo) {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        req.put(1, category);
        req.put(2, critical);
        req.put(3, timestampSeconds);
        // A null client stays null in slot 4, and the receiving side keeps it null rather than
        // wrapping it.
        clientInfo = clientInfo == null ? null : new ClientInfoProxy(clientInfo);
        req.put(4, clientInfo);
        // The JSON payload goes into slot 5 with no proxy around it.
        req.put(5, payload);
        eventInfo = eventInfo == null ? null : new EventInfoProxy(eventInfo);
        req.put(6, eventInfo);
        this.function.apply(req);
    }
}
