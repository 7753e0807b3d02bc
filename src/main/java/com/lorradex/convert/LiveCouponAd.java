/*
 * Collects the inputs for a live-room coupon ad as an AdInfo. These are DSL coupon and live
 * values, context objects such as the view and the handle-chain map, and raw live, deep-link,
 * SaaS, coupon and ext data. Each model getter parses its JSON once on first use and caches the
 * result in a public field. getCouponModel and getDeepLinkModel also merge DSL values into the
 * parsed model. The JSON and DSL fields must therefore be set before the first model call, since
 * later changes are not reflected.
 */
package com.lorradex.convert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorradex.inject.Injectable;
import com.lorradex.inject.Param;
import com.lorradex.model.CouponModel;
import com.lorradex.model.DeepLinkModel;
import com.lorradex.model.LiveInfo;
import com.lorradex.model.SaasClickMaterial;
import com.lorradex.model.SaasInfo;
import com.lorradex.model.SubConvertLinkModel;
import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(ids = {0, 1, 2088, 21})
@Injectable
public class LiveCouponAd implements AdInfo, ConvertParams {
    @Param(key = "ec_schema", source = "DSL")
    public String ecSchema;
    @Param(key = "coupon_scene", source = "DSL")
    public int couponScene;
    @Param(key = "has_coupon", source = "DSL")
    public boolean hasCoupon;
    @Param(key = "amount", source = "DSL")
    public int amount;
    @Param(key = "link_url", source = "DSL")
    public String linkUrl;
    @Param(key = "toast", source = "DSL")
    public String toast;
    @Param(key = "live_type", source = "DSL")
    public int liveType;
    @Param(key = "room_id", source = "DSL")
    public String roomId;
    @Param(key = "live_params", source = "DSL")
    public String liveParams;


    @Param(key = "context", source = "CONTEXT")
    public Context context;
    @Param(key = "event_tag", source = "CONTEXT")
    public String eventTag;
    @Param(key = "dpa_tag", source = "CONTEXT")
    public String dpaTag;
    // Defaults to -1, which the getter returns unchanged when the field is never assigned.
    @Param(key = "live_saas_interaction_type", source = "CONTEXT")
    public int liveSaasInteractionType = -1;
    @Param(key = "view", source = "CONTEXT")
    public View view;

    // Map handed in from context; getHandleChainData returns this same reference.
    @Param(key = "handle_chain_data", source = "CONTEXT")
    public Map<String, Object> handleChainData;

    @Param(key = "live_info", source = "DATA_SOURCE")
    public JSONObject liveInfoJson;
    @Param(key = "sub_convert_link", source = "DATA_SOURCE")
    public JSONObject subConvertLinkJson;
    @Param(key = "deep_link", source = "DATA_SOURCE")
    public JSONObject deepLinkJson;
    @Param(key = "saas_info", source = "DATA_SOURCE")
    public JSONObject saasInfoJson;
    @Param(key = "union_session_key", source = "DATA_SOURCE")
    public String unionSessionKey;
    @Param(key = "dynamic_configs", source = "DATA_SOURCE")
    public String dynamicConfigs;
    @Param(key = "ad_id", source = "DATA_SOURCE")
    public String adId;
    @Param(key = "reward_live", source = "DATA_SOURCE")
    public JSONObject rewardLive;
    @Param(key = "ext", source = "DATA_SOURCE")
    public String ext;
    @Param(key = "req_id", source = "DATA_SOURCE")
    public String reqId;
    @Param(key = "coupon", source = "DATA_SOURCE")
    public JSONObject couponJson;
    @Param(key = "saas_on_click_material", source = "DATA_SOURCE")
    public JSONObject saasOnClickMaterial;
    @Param(key = "live_sdk_status_while_first_click", source = "DATA_SOURCE")
    public int liveSdkStatusWhileFirstClick;

    public Context getContext() {
        return context;
    }

    public String getEventTag() {
        return eventTag;
    }

    public String getDpaTag() {
        return dpaTag;
    }

    public int getLiveSaasInteractionType() {
        return liveSaasInteractionType;
    }

    public View getView() {
        return view;
    }

    public Map<String, Object> getHandleChainData() {
        return handleChainData;
    }

    // Caches for the lazy getters below. Each stays null until its getter builds it, and several
    // stay null while their source JSON is null.
    public CouponModel couponModel;
    public LiveInfo liveInfoModel;
    public JSONObject extJson;
    public SubConvertLinkModel subConvertModel;
    public DeepLinkModel deepLinkModel;
    public SaasInfo saasInfoModel;
    public SaasClickMaterial saasOnClickModel;

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public int getLiveType() {
        return liveType;
    }

    // Null while liveInfoJson is null; once parsed, the same LiveInfo is returned on every later
    // call.
    @Override
    public LiveInfo getLiveInfoModel() {
        if (liveInfoJson != null && liveInfoModel == null) {
            liveInfoModel = LiveInfo.parse(liveInfoJson);
        }
        return liveInfoModel;
    }


    @Override
    public String getLiveParams() {
        return liveParams;
    }

    // Built with a false second argument only when subConvertLinkJson exists, then cached.
    @Override
    public SubConvertLinkModel getSubConvertModel() {
        if (subConvertModel == null && subConvertLinkJson != null) {
            subConvertModel = new SubConvertLinkModel(subConvertLinkJson, false);
        }
        return subConvertModel;
    }

    // Built once even when deepLinkJson is null. A non-empty DSL linkUrl then replaces the parsed
    // link URL, while a null or empty linkUrl keeps the one from the JSON.
    @Override
    public DeepLinkModel getDeepLinkModel() {
        if (deepLinkModel == null) {
            deepLinkModel = new DeepLinkModel(deepLinkJson);
            if (!TextUtils.isEmpty(linkUrl)) {
                deepLinkModel.setLinkUrl(linkUrl);
            }
        }
        return deepLinkModel;
    }

    // Same pattern: null without saasInfoJson, otherwise parsed once and reused.
    @Override
    public SaasInfo getSaasInfoModel() {
        if (saasInfoModel == null && saasInfoJson != null) {
            saasInfoModel = SaasInfo.parse(saasInfoJson);
        }
        return saasInfoModel;
    }

    @Override
    public String getUnionSessionKey() {
        return unionSessionKey;
    }

    @Override
    public String getDynamicConfigs() {
        return dynamicConfigs;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    // Checks only that rewardLive is present, not any validity flag inside it.
    @Override
    public boolean hasRewardLive() {
        return rewardLive != null;
    }

    // When parsing fails, extJson stays null, so the next call parses ext again rather than
    // caching the failure.
    @Override
    public JSONObject getExtJson() {
        if (ext != null && extJson == null) {
            try {
                extJson = new JSONObject(ext);
            } catch (JSONException e) {
                // malformed ext leaves the cached json null
            }
        }
        return extJson;
    }

    @Override
    public String getEcSchema() {
        return ecSchema;
    }

    @Override
    public String getReqId() {
        return reqId;
    }

    @Override
    public String getExt() {
        return ext;
    }

    // DSL values override the parsed coupon: toast, couponScene, hasCoupon and amount are set
    // after parsing, with amount widened from int to long, so 500 becomes 500L. This happens only
    // on the first build, so later DSL changes are ignored.
    @Override
    public CouponModel getCouponModel() {
        if (couponJson != null && couponModel == null) {
            couponModel = CouponModel.parse(couponJson);
            couponModel.setToast(toast);
            couponModel.setCouponScene(couponScene);
            couponModel.setHasCoupon(hasCoupon);
            couponModel.setAmount((long) amount);
        }
        return couponModel;
    }

    // Fresh empty map per call.
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    // Null while saasOnClickMaterial is null; otherwise parsed once and cached.
    @Override
    public SaasClickMaterial getSaasOnClickModel() {
        if (saasOnClickMaterial != null && saasOnClickModel == null) {
            saasOnClickModel = SaasClickMaterial.parse(saasOnClickMaterial);
        }
        return saasOnClickModel;
    }

    public int getLiveSdkStatusWhileFirstClick() {
        return liveSdkStatusWhileFirstClick;
    }

    // Only setter in the class; it overwrites the value read under
    // live_sdk_status_while_first_click.
    public void setLiveSdkStatusWhileFirstClick(int liveSdkStatusWhileFirstClick) {
        this.liveSdkStatusWhileFirstClick = liveSdkStatusWhileFirstClick;
    }
}
