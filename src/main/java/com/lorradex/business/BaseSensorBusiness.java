package com.lorradex.business;

import com.lorradex.logging.Analytics;
import com.lorradex.pitaya.PitayaUtils;
import com.lorradex.service.ServiceLocator;

/**
 * One sensor sample for the analytics plug-in, sent as an event under the sensor's name.
 */
public abstract class BaseSensorBusiness implements JsonProvider {

    public abstract String getName();

    // Samples taken while the plug-in is not initialised are dropped.
    public static void register(BaseSensorBusiness sample) {
        if (sample == null || !PitayaUtils.isInitialized()) {
            return;
        }
        Analytics service = ServiceLocator.get("pitaya_new");
        if (service == null) {
            return;
        }
        service.reportEvent(sample.getName(), sample.toJson(), false, System.currentTimeMillis(), null);
    }
}
