package com.lorradex.extension;

import com.lorradex.business.BaseBusiness;
import com.lorradex.events.EventInfo;

import org.json.JSONObject;

/**
 * The extension business of the analytics plug-in; its config is kept as the settings give it.
 */
public class ExtensionBusiness extends BaseBusiness {

    public static ExtensionBusiness getInstance() {
        return getInstance(ExtensionBusiness.class);
    }

    @Override
    public String getName() {
        return "extension";
    }

    @Override
    public String getPackName() {
        return "extension_pack";
    }

    @Override
    public Object parseConfig(JSONObject configJson, EventInfo eventInfo) {
        return configJson;
    }
}
