/*
 * Declares byte and string encryption, encoding, hashing and signing, plus reset, active-state and
 * count queries.
 */
package com.lorradex.bridge4;

public interface CipherCodec {
    void reset();

    boolean isActive();

    int getCount();

    byte[] encrypt(byte[] input);

    byte[] decrypt(byte[] encrypted);

    String encode(String input);

    String decode(String encoded);

    String hashString(String input);

    String sign(String data);
}
