/*
 * Read-only download ad data implemented by DownloadAd: parsed download, app and app-manage
 * models, ext JSON, ad and request identifiers, a market URL, and flags for URL validity and
 * both-open.
 */
package com.lorradex.convert;

import com.lorradex.model.AppManageModel;
import com.lorradex.model.AppModel;
import com.lorradex.model.DownloadConfModel;

import org.json.JSONObject;

public interface DownloadAdInfo {
    boolean isNotValidDownloadUrl();

    AppManageModel getAppManageModel();

    String getAdId();

    JSONObject getExtJson();

    boolean isBothOpen();

    DownloadConfModel getDownloadModel();

    AppModel getAppModel();

    String getUnionSessionKey();

    String getReqId();

    String getAdIdFromExt();

    String getMarketUrl();
}
