package com.lorradex.mj;

/**
 * The result DataCallback.onResult delivers; it may be missing.
 */
public class ResultData {
}
