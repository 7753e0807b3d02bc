package com.lorradex.gu;

import com.lorradex.template2.ExpressionEngine;

/**
 * Holds the expression engine the template resolver evaluates ${...} placeholders with.
 */
public class HandleBridge {

    private static final HandleBridge INSTANCE = new HandleBridge();

    public final ExpressionEngine expressionEngine = new ExpressionEngine();

    public static HandleBridge getInstance() {
        return INSTANCE;
    }

    public ExpressionEngine getExpressionEngine() {
        return expressionEngine;
    }
}
