package com.lorradex.model;

/**
 * One processed result, as LoadCallback.onSingleResult delivers it.
 */
public class ResultModel {
}
