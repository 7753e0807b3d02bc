package com.lorradex.crypto;

import com.lorradex.bridge4.CipherCodec;
import com.lorradex.service.ServiceLocator;

/**
 * Encodes and decodes request and response bodies with the encrypt_service codec.
 */
public final class BodyEncoder {

    // Null while the service is not there.
    public static CipherCodec getCipher() {
        return ServiceLocator.get("encrypt_service");
    }
}
