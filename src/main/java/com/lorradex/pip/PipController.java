package com.lorradex.pip;

/**
 * The picture-in-picture controller of the page a download conversion starts from; the
 * conversion only keeps it.
 */
public interface PipController {
}
