package com.lorradex.template2;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Compiles the text inside a ${...} placeholder and evaluates it against a JSONObject.
 * <p>
 * Expressions use JEXL: ==, !=, &&, ||, ?:, +, <, /, [i], dotted paths and quoted strings. A path
 * through a missing key gives null rather than an error.
 */
public class ExpressionEngine {

    public final JexlEngine jexl;

    public ExpressionEngine() {
        jexl = new JexlBuilder().strict(false).silent(true).safe(true).cache(256).create();
    }

    /** The compiled expression, or null when the text does not parse. */
    public Expression compile(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new Expression(jexl.createExpression(text));
        } catch (JexlException e) {
            return null;
        }
    }

    /**
     * One compiled expression.
     */
    public static class Expression {
        public final JexlExpression expression;

        public Expression(JexlExpression expression) {
            this.expression = expression;
        }

        /** The value of the expression with the keys of data as its variables. */
        public Object evaluate(JSONObject data) {
            Map<String, Object> variables = data != null ? toMap(data) : new HashMap<>();
            return expression.evaluate(new MapContext(variables));
        }
    }

    // JSON objects become maps and arrays lists, with JSON null as null, so paths such as
    // a.b[0].c read through them.
    static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
