/*
 * Forwards Reporter.send through a Function as a SparseArray, with index 1 in slot 0 and the key,
 * critical flag, event info and client info in slots 1–4. The interface arguments cross as
 * EventInfoProxy and ClientInfoProxy instances built from their targets. Apply turns each one back
 * into a proxy built from a Function before it calls the delegate, so getters on the receiving
 * side travel back through apply.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 26})
@ATSKeep
public class ReporterProxy implements Reporter, Function {
    public ReporterProxy(Function function) {
        this.function = function;
    }

    public ReporterProxy(Reporter target) {
        this.delegate = target;
    }

    public volatile Reporter delegate;

    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index, the following slots the arguments
        SparseArray map = (SparseArray) arg;
        switch ((int) map.get(0)) {
            case 1:
                Object key = map.get(1);
                Object critical = map.get(2);
                Object eventInfo = map.get(3);
                Object clientInfo = map.get(4);
                // Slots 3 and 4 hold event info and client info in that order, which matches send
                // below. A null in either slot is passed on as null.
                eventInfo = eventInfo == null ? null : new EventInfoProxy((Function) eventInfo);
                clientInfo = clientInfo == null ? null : new ClientInfoProxy((Function) clientInfo);
                // The boolean cast unboxes slot 2. Send always fills that slot from a primitive,
                // so on that path it is never null.
                delegate.send((java.lang.String) key, (boolean) critical, (com.lorradex.events.EventInfo) eventInfo, (com.lorradex.events.ClientInfo) clientInfo);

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
    public void send(java.lang.String key, boolean critical, com.lorradex.events.EventInfo eventInfo, com.lorradex.events.ClientInfo clientInfo) {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        req.put(1, key);
        req.put(2, critical);
        eventInfo = eventInfo == null ? null : new EventInfoProxy(eventInfo);
        req.put(3, eventInfo);
        clientInfo = clientInfo == null ? null : new ClientInfoProxy(clientInfo);
        req.put(4, clientInfo);
        this.function.apply(req);
    }
}
