/*
 * Read-only view of a live-room ad, implemented by LiveCouponAd: model getters return parsed live,
 * coupon, deep-link and SaaS objects, and string getters return raw values.
 */
package com.lorradex.convert;

import com.lorradex.model.CouponModel;
import com.lorradex.model.DeepLinkModel;
import com.lorradex.model.LiveInfo;
import com.lorradex.model.SaasClickMaterial;
import com.lorradex.model.SaasInfo;
import com.lorradex.model.SubConvertLinkModel;

import org.json.JSONObject;

public interface AdInfo {
    String getRoomId();

    int getLiveType();

    LiveInfo getLiveInfoModel();

    String getLiveParams();

    SubConvertLinkModel getSubConvertModel();

    DeepLinkModel getDeepLinkModel();

    SaasInfo getSaasInfoModel();

    String getUnionSessionKey();

    String getDynamicConfigs();

    String getAdId();

    boolean hasRewardLive();

    /**
     * LiveCouponAd returns null here when ext is absent or is not valid JSON.
     */
    JSONObject getExtJson();

    String getEcSchema();

    String getReqId();

    String getExt();

    CouponModel getCouponModel();

    SaasClickMaterial getSaasOnClickModel();
}
