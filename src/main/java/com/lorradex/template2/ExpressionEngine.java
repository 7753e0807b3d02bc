package com.lorradex.template2;

import com.lorradex.trigger2.ActionFactory;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.json.JSONObject;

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

        /**
         * The value of the expression with the keys of data as its variables. JSON objects become
         * maps and arrays lists, with JSON null as null, so paths such as a.b[0].c read through them.
         */
        public Object evaluate(JSONObject data) {
            return expression.evaluate(new MapContext(ActionFactory.toMap(data)));
        }
    }
}
