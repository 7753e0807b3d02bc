/*
 * Gathers the inputs for an app-download conversion. These include context objects such as the
 * status listener, popup manager and picture-in-picture controller, the DSL id and url, and raw
 * download, app and app-manage JSON. The DownloadAdInfo getters turn that JSON into
 * DownloadConfModel, AppModel and AppManageModel on the first call and cache the results; each
 * returns null while its JSON field is null. getExtJson is the exception, since it parses ext
 * afresh every time. downloadUrl is the one field with a setter, so it can be replaced after the
 * object is filled.
 */
package com.lorradex.convert;

import android.content.Context;

import com.lorradex.dialog.DialogToLandingPageConvert;
import com.lorradex.download.DownloadStatusChangeListener;
import com.lorradex.inject.Injectable;
import com.lorradex.inject.Param;
import com.lorradex.model.AppManageModel;
import com.lorradex.model.AppModel;
import com.lorradex.model.DownloadConfModel;
import com.lorradex.parser.AppModelParser;
import com.lorradex.pip.PipController;
import com.lorradex.popup.DownloadPopupManager;
import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(ids = {0, 1, 2088, 26})
@Injectable
public class DownloadAd implements ConvertParams, DownloadAdInfo {

    @Param(key = "context", source = "CONTEXT")
    public Context context;

    // Volatile, like the two flags below, so a write from another thread is visible to the next
    // getter call.
    @Param(key = "convert_from_landing_page", source = "CONTEXT")
    public volatile boolean convertFromLandingPage = false;

    @Param(key = "event_tag", source = "CONTEXT")
    public String eventTag;

    @Param(key = "download_status_listener", source = "CONTEXT")
    public DownloadStatusChangeListener downloadStatusListener;

    @Param(key = "download_popup_manager", source = "CONTEXT")
    public DownloadPopupManager downloadPopupManager;

    // Defaults to 0 when never assigned, and getNeedCheckCompliance() returns the raw int.
    @Param(key = "need_check_compliance", source = "CONTEXT")
    public int needCheckCompliance = 0;

    @Param(key = "is_open_market_intercept_for_dsp", source = "CONTEXT")
    public volatile boolean isOpenMarketInterceptForDsp;

    @Param(key = "is_click_button", source = "CONTEXT")
    public volatile boolean isClickButton;
    @Param(key = "download_url", source = "CONTEXT")
    public String downloadUrl;

    @Param(key = "id", source = "DSL")
    public String id;
    @Param(key = "url", source = "DSL")
    public String url;
    @Param(key = "ext", source = "DATA_SOURCE")
    public String ext;

    @Param(key = "download_conf", source = "DATA_SOURCE")
    public JSONObject downloadConfJson;
    @Param(key = "app", source = "DATA_SOURCE")
    public JSONObject appJson;

    @Param(key = "dialog_to_landing_page_convert", source = "CONTEXT")
    public DialogToLandingPageConvert dialogConvert;

    @Param(key = "pip_controller", source = "CONTEXT")
    public PipController pipController;

    @Param(key = "ad_id", source = "DATA_SOURCE")
    public String adId;

    @Param(key = "if_both_open", source = "DATA_SOURCE")
    public int ifBothOpen;

    @Param(key = "not_valid_download_url", source = "DATA_SOURCE")
    public boolean notValidDownloadUrl;

    @Param(key = "app_manage", source = "DATA_SOURCE")
    public JSONObject appManageJson;

    @Param(key = "enable_update_download_model", source = "CONTEXT")
    public boolean enableUpdateDownloadModel;

    @Param(key = "union_session_key", source = "DATA_SOURCE")
    public String unionSessionKey;

    @Param(key = "req_id", source = "DATA_SOURCE")
    public String reqId;

    @Param(key = "market_url", source = "DATA_SOURCE")
    public String marketUrl;

    public AppManageModel appManageModel;
    public DownloadConfModel downloadModel;
    public AppModel appModel;

    @Override
    public boolean isNotValidDownloadUrl() {
        return notValidDownloadUrl;
    }

    // Only 1 means both open; any other stored value, including the default 0, gives false.
    @Override
    public boolean isBothOpen() {
        return ifBothOpen == 1;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    public String getExt() {
        return ext;
    }

    // Parses ext into a new JSONObject on every call, with no cache. A null ext and text that is
    // not valid JSON both yield null.
    @Override
    public JSONObject getExtJson() {
        String extValue = getExt();
        if (extValue == null) {
            return null;
        }
        try {
            return new JSONObject(extValue);
        } catch (JSONException e) {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isConvertFromLandingPage() {
        return convertFromLandingPage;
    }

    public String getEventTag() {
        return eventTag;
    }

    public DownloadStatusChangeListener getDownloadStatusListener() {
        return downloadStatusListener;
    }

    public DownloadPopupManager getDownloadPopupManager() {
        return downloadPopupManager;
    }

    public int getNeedCheckCompliance() {
        return needCheckCompliance;
    }

    public boolean isOpenMarketInterceptForDsp() {
        return isOpenMarketInterceptForDsp;
    }

    public boolean isClickButton() {
        return isClickButton;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    // Only mutator in the class; it replaces the value that came in under download_url.
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    // Built only when appJson is present, after which the DSL id and url overwrite those fields on
    // the parsed model. While appJson is null this returns null and checks again on each call.
    @Override
    public AppModel getAppModel() {
        if (appModel == null && appJson != null) {
            appModel = AppModelParser.parse(appJson);
            appModel.setId(id);
            appModel.setUrl(url);
        }
        return appModel;
    }

    public DialogToLandingPageConvert getDialogConvert() {
        return dialogConvert;
    }

    public PipController getPipController() {
        return pipController;
    }

    // Same lazy pattern as getDownloadModel: null while appManageJson is null, otherwise built
    // once and reused.
    @Override
    public AppManageModel getAppManageModel() {
        if (appManageModel == null && appManageJson != null) {
            appManageModel = new AppManageModel(appManageJson);
        }
        return appManageModel;
    }

    // Built from downloadConfJson on the first call that finds it non-null, then cached, so later
    // edits to downloadConfJson are not seen.
    @Override
    public DownloadConfModel getDownloadModel() {
        if (downloadModel == null && downloadConfJson != null) {
            downloadModel = new DownloadConfModel(downloadConfJson);
        }
        return downloadModel;
    }

    public boolean isEnableUpdateDownloadModel() {
        return enableUpdateDownloadModel;
    }

    @Override
    public String getUnionSessionKey() {
        return unionSessionKey;
    }

    @Override
    public String getReqId() {
        return reqId;
    }

    // Calls getExtJson twice, so ext is parsed twice. Returns the ad_id string from ext, or an
    // empty string when ext is null, is malformed or lacks ad_id, because optString defaults to
    // empty.
    @Override
    public String getAdIdFromExt() {
        if (getExtJson() != null) {
            return getExtJson().optString("ad_id");
        }
        return "";
    }

    @Override
    public String getMarketUrl() {
        return marketUrl;
    }

    // Fresh empty map per call, so callers adding entries do not affect later calls.
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
