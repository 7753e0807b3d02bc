/*
 * Marker interface with no methods, held by RequestConfig as its token.
 */
package com.lorradex.config2;

public interface Token {

}
