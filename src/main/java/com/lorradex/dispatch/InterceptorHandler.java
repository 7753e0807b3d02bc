package com.lorradex.dispatch;

/**
 * Takes the events EventDispatcher intercepts (code 8001 with the data flag set).
 */
public interface InterceptorHandler {

    void handle(boolean hasData);
}
