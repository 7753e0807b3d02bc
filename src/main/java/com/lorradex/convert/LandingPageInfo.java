/*
 * Carries the inputs for opening a landing page: the DSL path, name and type, the target URL, ext
 * string and mini-app JSON from the data source, plus context values. It serves LinkInfo and
 * ConvertParams. Every getter returns a field as stored, except getMiniAppInfoModel, which parses
 * on demand.
 */
package com.lorradex.convert;

import android.content.Context;

import com.lorradex.inject.Injectable;
import com.lorradex.inject.Param;
import com.lorradex.model.MiniAppInfo;
import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ClassMeta(ids = {0, 1, 2088, 5})
@Injectable
public class LandingPageInfo implements LinkInfo, ConvertParams {
    @Param(key = "path", source = "DSL")
    public String path;
    @Param(key = "name", source = "DSL")
    public String name;
    @Param(key = "type", source = "DSL")
    public int type;

    @Param(key = "wc_miniapp_info", source = "DATA_SOURCE")
    public JSONObject miniAppInfo;
    @Param(key = "target_url", source = "DATA_SOURCE")
    public String targetUrl;
    @Param(key = "ext", source = "DATA_SOURCE")
    public String ext;

    @Param(key = "context", source = "CONTEXT")
    public Context context;
    @Param(key = "convert_from_landing_page", source = "CONTEXT")
    public boolean convertFromLandingPage;
    @Param(key = "event_tag", source = "CONTEXT")
    public String eventTag;
    @Param(key = "landing_page_source", source = "CONTEXT")
    public int landingPageSource;

    public Context getContext() {
        return context;
    }

    public boolean isConvertFromLandingPage() {
        return convertFromLandingPage;
    }

    public String getEventTag() {
        return eventTag;
    }

    public int getLandingPageSource() {
        return landingPageSource;
    }

    // No cache here: each call passes miniAppInfo to MiniAppInfo.parse again, so callers that need
    // one instance should keep the result.
    @Override
    public MiniAppInfo getMiniAppInfoModel() {
        return MiniAppInfo.parse(miniAppInfo);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTargetUrl() {
        return targetUrl;
    }

    // Returns ext as the raw string; unlike the ad classes, nothing here parses it into JSON.
    @Override
    public String getExt() {
        return ext;
    }

    public int getType() {
        return type;
    }

    // Fresh empty map per call.
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
