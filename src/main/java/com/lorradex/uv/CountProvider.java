/*
 * Interface exposing two int values, a total and a count, through separate getters.
 */
package com.lorradex.uv;

public interface CountProvider {
    int getTotal();

    int getCount();
}
