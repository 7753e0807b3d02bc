package com.lorradex.crypto;

import com.lorradex.bridge4.CipherCodec;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * Encodes and decodes request and response bodies with the encrypt_service codec.
 */
public final class BodyEncoder {

    // Null while the service is not there.
    public static CipherCodec getCipher() {
        return ServiceLocator.get("encrypt_service");
    }

    // The body as the cypher 3 envelope {"message", "cypher": 3}, its message the service's
    // hashString text; {"message": body, "cypher": 0} while the service is not there or fails.
    public static JSONObject encode(String body) {
        JSONObject envelope = new JSONObject();
        String sealed = null;
        try {
            CipherCodec cipher = getCipher();
            sealed = cipher == null || body == null ? null : cipher.hashString(body);
        } catch (Exception ignored) {
        }
        try {
            envelope.put("message", sealed != null ? sealed : body);
            envelope.put("cypher", sealed != null ? 3 : 0);
        } catch (Exception ignored) {
        }
        return envelope;
    }
}
