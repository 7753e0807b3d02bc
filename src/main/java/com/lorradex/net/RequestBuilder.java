/*
 * Describes a chainable request under construction. Its append methods add integers, text,
 * key-value pairs, labels, bytes, binary parts, maps, JSON or a stream parser, and each returns a
 * builder for chaining. execute, setListener, toBytes, toMap, clear and reset act on what has been
 * built so far.
 */
package com.lorradex.net;

import java.util.Map;

import org.json.JSONObject;

public interface RequestBuilder {

    RequestBuilder appendInt(int parser);

    RequestBuilder appendText(String parser);

    RequestBuilder appendField(String key, String value);

    RequestBuilder appendLabel(String name);

    RequestBuilder appendBytes(byte[] parser);

    RequestBuilder appendAttribute(String k, String v);

    RequestBuilder appendPair(String k, String v);

    RequestBuilder appendBinary(String k, String v, byte[] file);

    RequestBuilder appendBinaryField(String k, byte[] file);

    RequestBuilder appendParser(StreamParser parser);

    Response execute();

    void setListener(CallbackHandler listener);

    void clear();

    byte[] toBytes();

    RequestBuilder appendMap(Map<String,Object> array);

    Map<String,Object> toMap();

    RequestBuilder appendJson(JSONObject param);

    RequestBuilder appendKeyValue(String k, String v);

    RequestBuilder reset();

}
