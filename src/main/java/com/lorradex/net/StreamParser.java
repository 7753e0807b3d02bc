package com.lorradex.net;

import java.io.InputStream;

/**
 * Reads a response stream into an object of the parser's choosing.
 */
public interface StreamParser {
    Object parse(InputStream stream);
}
