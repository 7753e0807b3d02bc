package com.lorradex.dialog;

/**
 * The dialog that turns a download into a landing page visit, as a download conversion carries
 * it from its context; the conversion only keeps it.
 */
public interface DialogToLandingPageConvert {
}
