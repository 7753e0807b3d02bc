/*
 * Checks what SdkContext.init sets up: the application context it returns, the same application
 * inside the AppContext registered under system_context in ServiceLocator, a cache, a manager and
 * BootClock's start time.
 */
package com.lorradex.callback2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.lorradex.bridge4.AppContext;
import com.lorradex.service.ServiceLocator;
import com.lorradex.startup.BootClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkContextTest {

    @Test
    public void initHandsTheHostContextToTheContextService() {
        Context app = RuntimeEnvironment.getApplication();
        SdkContext.init(app);

        assertSame(app, SdkContext.getContext());
        assertSame(app, ((AppContext) ServiceLocator.get("system_context")).getApplication());
        assertNotNull(SdkContext.getCache());
        // getCache returns the same object on each call.
        assertSame(SdkContext.getCache(), SdkContext.getCache());
        assertNotNull(SdkContext.getManager());
        // startRealtime is an elapsedRealtime reading taken no later than this check.
        assertTrue(BootClock.startRealtime > 0 && BootClock.startRealtime <= SystemClock.elapsedRealtime());
    }
}
