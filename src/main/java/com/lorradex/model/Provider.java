package com.lorradex.model;

/**
 * One provider of an ad load session: the ad source asked, with the request it was asked with.
 * The request id is the key under which adcache.AdCache keeps the request's entry.
 */
public class Provider {
    public final String name;
    public final Request request;

    public Provider(String name, Request request) {
        this.name = name;
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * A request made to a provider; its id is whatever the provider names it by (a String for
     * the SDK's own ad requests).
     */
    public static class Request {
        public final Object id;

        public Request(Object id) {
            this.id = id;
        }

        public Object getId() {
            return id;
        }
    }
}
