/*
 * Read-only deep-link ad data implemented by DeepLinkAd: parsed deep-link, app, download-config
 * and reward-live models, plus flags, a download type and request identifiers.
 */
package com.lorradex.convert;

import com.lorradex.model.AppModel;
import com.lorradex.model.DeepLinkModel;
import com.lorradex.model.RewardLiveDeepLinkModel;
import com.lorradex.model.SubConvertLinkModel;

public interface DeepLinkAdInfo {
    DeepLinkModel getDeepLinkModel();

    boolean isDoubleDeeplink();

    AppModel getAppModel();

    String getAdId();

    RewardLiveDeepLinkModel getConvertModel();

    int getLiveInteractionType();

    String getReqId();

    boolean isWebMeta();

    SubConvertLinkModel getDownloadConfigModel();

    boolean isRewardLiveValid();

    int getDownloadType();
}
