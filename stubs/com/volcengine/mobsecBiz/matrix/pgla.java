// Stand-in for the string decoder of the security library that app.net.probe calls (outside
// code). The owner's rule keeps its encoded strings hidden, so this decodes nothing.
package com.volcengine.mobsecBiz.matrix;

/**
 * The decoder entry: an op code, two numbers, a string and the encoded bytes.
 */
public final class pgla {

    private pgla() {
    }

    // Nothing is decoded, so every value it would give stays unknown: the result is null.
    public static Object a(int op, int flags, long id, String text, byte[] encoded) {
        return null;
    }
}
