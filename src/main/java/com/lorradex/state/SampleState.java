package com.lorradex.state;

/**
 * The sampling state ResultCallback reports with each change and result.
 */
public class SampleState {
}
