package com.lorradex.bridge4;

import android.os.Bundle;

/**
 * One call, carried by DispatchStub as code 1 with the Bundle in slot 1 and the object in slot 2.
 */
public interface DispatchTarget {
    Object getDispatchAdSdkInitializer(Bundle bundle, Object object);
}
