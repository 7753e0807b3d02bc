/*
 * Holds the inputs for a deep-link conversion: @Param fields carrying context objects, DSL values
 * and raw ad JSON, exposed through DeepLinkAdInfo and ConvertParams. Plain getters return fields
 * as stored. The model getters parse the JSON into DeepLinkModel, SubConvertLinkModel, AppModel
 * and RewardLiveDeepLinkModel on the first call and reuse that cached object afterwards. Because
 * of this caching, the backing JSON fields must be set before the first model getter runs, since
 * later changes to them are not seen.
 */
package com.lorradex.convert;

import android.content.Context;

import com.lorradex.downloader.ITTInnerDownloadAdapter;
import com.lorradex.inject.Injectable;
import com.lorradex.inject.Param;
import com.lorradex.model.AppModel;
import com.lorradex.model.DeepLinkModel;
import com.lorradex.model.RewardLiveDeepLinkModel;
import com.lorradex.model.SubConvertLinkModel;
import com.lorradex.parser.AppModelParser;
import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ClassMeta(ids = {0, 1, 2088, 101})
@Injectable
public class DeepLinkAd implements ConvertParams, DeepLinkAdInfo {
    @Param(key = "context", source = "CONTEXT")
    public Context context;

    @Param(key = "event_tag", source = "CONTEXT")
    public String eventTag;

    @Param(key = "convert_from_landing_page", source = "CONTEXT")
    public boolean convertFromLandingPage;

    @Param(key = "convert_from_downloader", source = "CONTEXT")
    public boolean convertFromDownloader;

    @Param(key = "download_adapter", source = "CONTEXT")
    public ITTInnerDownloadAdapter downloadAdapter;

    @Param(key = "convert_tag", source = "CONTEXT")
    public String convertTag;

    // Volatile, so a write on one thread is seen by the next read of isClickButton() on any other
    // thread.
    @Param(key = "is_click_button", source = "CONTEXT")
    public volatile boolean isClickButton;

    @Param(key = "url", source = "DSL")
    public String url;
    @Param(key = "type", source = "DSL")
    public int adType;

    // Defaults to -1, which getDownloadType() returns when the field is never assigned.
    @Param(key = "download_conf.download_type", source = "DATA_SOURCE")
    public int downloadType = -1;
    @Param(key = "deep_link", source = "DATA_SOURCE")
    public JSONObject deepLink;

    @Param(key = "app", source = "DATA_SOURCE")
    public JSONObject app;
    @Param(key = "sub_convert_link", source = "DATA_SOURCE")
    public JSONObject subConvertLinkJson;

    @Param(key = "if_double_deeplink", source = "DATA_SOURCE")
    public int ifDoubleDeeplink;

    @Param(key = "ad_id", source = "DATA_SOURCE")
    public String adId;
    @Param(key = "reward_live_deep_link_params", source = "DATA_SOURCE")
    public JSONObject rewardLiveDeepLinkParams;

    @Param(key = "reward_live", source = "DATA_SOURCE")
    public JSONObject rewardLive;

    @Param(key = "req_id", source = "DATA_SOURCE")
    public String reqId;

    @Param(key = "live_interaction_type", source = "DATA_SOURCE")
    public int liveInteractionType;

    @Param(key = "is_web_meta", source = "DATA_SOURCE")
    public boolean isWebMeta;

    // Lazily built caches for the model getters below, each null until the matching getter first
    // builds it.
    public SubConvertLinkModel downloadConfigModel;
    public DeepLinkModel deepLinkModel;
    public AppModel appModel;
    public RewardLiveDeepLinkModel convertModel;

    // Parses app once on the first call and returns that cached model on every later call, so
    // later edits to app are ignored.
    @Override
    public AppModel getAppModel() {
        if (appModel == null) {
            appModel = AppModelParser.parse(app);
        }
        return appModel;
    }

    public JSONObject getRewardLiveDeepLinkParams() {
        return rewardLiveDeepLinkParams;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getDownloadType() {
        return downloadType;
    }

    public boolean isClickButton() {
        return isClickButton;
    }

    public int getAdType() {
        return adType;
    }

    public Context getContext() {
        return context;
    }

    public String getEventTag() {
        return eventTag;
    }

    // Built once from deepLink, whether or not deepLink is null, and cached after that.
    @Override
    public DeepLinkModel getDeepLinkModel() {
        if (deepLinkModel == null) {
            deepLinkModel = new DeepLinkModel(deepLink);
        }
        return deepLinkModel;
    }

    public boolean isConvertFromLandingPage() {
        return convertFromLandingPage;
    }

    public boolean isConvertFromDownloader() {
        return convertFromDownloader;
    }

    public ITTInnerDownloadAdapter getDownloadAdapter() {
        return downloadAdapter;
    }

    public String getConvertTag() {
        return convertTag;
    }

    // Wraps subConvertLinkJson with a false second argument on the first call, then reuses the
    // same instance.
    @Override
    public SubConvertLinkModel getDownloadConfigModel() {
        if (downloadConfigModel == null) {
            downloadConfigModel = new SubConvertLinkModel(subConvertLinkJson, false);
        }
        return downloadConfigModel;
    }

    // Only the exact value 1 counts as a double deep link, so 0, 2 or -1 all give false.
    @Override
    public boolean isDoubleDeeplink() {
        return ifDoubleDeeplink == 1;
    }

    public JSONObject getRewardLive() {
        return rewardLive;
    }

    @Override
    public String getReqId() {
        return reqId;
    }

    @Override
    public int getLiveInteractionType() {
        return liveInteractionType;
    }

    @Override
    public boolean isWebMeta() {
        return isWebMeta;
    }

    // Stays null while rewardLiveDeepLinkParams is null. Nothing is cached in that case, so each
    // call checks again and params set later are still picked up.
    @Override
    public RewardLiveDeepLinkModel getConvertModel() {
        if (convertModel == null && getRewardLiveDeepLinkParams() != null) {
            convertModel = new RewardLiveDeepLinkModel(getRewardLiveDeepLinkParams());
        }
        return convertModel;
    }

    // True only when rewardLive exists and its isValid key is true; a missing object or a missing
    // key both give false.
    @Override
    public boolean isRewardLiveValid() {
        if (getRewardLive() != null && getRewardLive().optBoolean("isValid", false)) {
            return true;
        }
        return false;
    }

    // Returns a fresh empty map on each call, so a caller that fills it leaves later calls
    // unaffected.
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
