package com.lorradex.bridge4;

import android.os.Bundle;

/**
 * Answers a Bundle with a result; BundleProxy carries it as opcode 1.
 */
public interface BundleHandler {
    Object getBundleResult(Bundle bundle);
}
