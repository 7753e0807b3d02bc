package com.lorradex.state;

/**
 * The load state LoadCallback reports with its batch and single results.
 */
public class LoadState {
}
