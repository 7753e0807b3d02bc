/*
 * Tests Injector.inject, which fills a convert object's fields from three sources: a context map
 * of runtime values, a DSL JSON node and the ad's JSON data. Each assertion pairs a field with the
 * source that supplied it. Where the DSL node and the ad data both hold a value, as with the app
 * id and the coupon amount, the DSL value wins. inject returns the number of fields it set. Values
 * that are missing or of the wrong type leave a field at its default.
 */
package com.lorradex.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.callback2.SdkContext;
import com.lorradex.inject.Injector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertInjectTest {

    /**
     * One ad response shared by all four convert classes; each class picks the nested objects it
     * needs, such as download_conf, deep_link, app, coupon or live_info.
     */
    private static final String AD = "{\"ad_id\":\"ad-7\",\"req_id\":\"r-1\",\"if_double_deeplink\":1,"
            + "\"download_conf\":{\"download_type\":\"2\",\"auto_install\":true},"
            + "\"deep_link\":{\"deeplink_url\":\"app://open\",\"fallback_url\":\"https://f\"},"
            + "\"app\":{\"app_name\":\"Game\",\"package_name\":\"com.game\",\"id\":\"json-id\"},"
            + "\"reward_live\":{\"isValid\":true},\"ext\":{\"ad_id\":\"ext-ad\"},"
            + "\"coupon\":{\"coupon_id\":\"cp\",\"amount\":5},\"live_info\":{\"room_id\":\"room\"},"
            + "\"target_url\":\"https://landing\",\"wc_miniapp_info\":{\"user_name\":\"mini\",\"path\":\"/p\"},"
            + "\"if_both_open\":1,\"market_url\":\"market://x\"}";

    // Each convert class is filled from the context, its DSL node and the ad's data source.
    @Test
    public void convertClassesFilledFromTheirSources() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Context app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject(AD);
        // The context map carries values that are not in any JSON: the Android context, the event
        // tag and two flags.
        Map<String, Object> context = new HashMap<>();
        context.put("context", app);
        context.put("event_tag", "feed_ad");
        context.put("is_click_button", true);
        context.put("need_check_compliance", 1);

        DeepLinkAd deepLink = new DeepLinkAd();
        // For DeepLinkAd the DSL node supplies url and type, while download_type,
        // if_double_deeplink, reward_live and the deep_link and app objects come from the ad data.
        Injector.inject(deepLink, context, new JSONObject("{\"url\":\"https://dsl\",\"type\":3}"), data);
        assertSame(app, deepLink.getContext());
        assertEquals("feed_ad", deepLink.getEventTag());
        assertTrue(deepLink.isClickButton());
        assertEquals("https://dsl", deepLink.getUrl());
        assertEquals(3, deepLink.getAdType());
        // download_type is the string "2" in the data but arrives as the int 2, so injection
        // converts strings to ints.
        assertEquals(2, deepLink.getDownloadType());
        // if_double_deeplink is 1 here and reads as true; the second test shows that 2 reads as
        // false.
        assertTrue(deepLink.isDoubleDeeplink());
        assertTrue(deepLink.isRewardLiveValid());
        assertEquals("app://open", deepLink.getDeepLinkModel().openUrl);
        assertEquals("com.game", deepLink.getAppModel().packageName);

        DownloadAd download = new DownloadAd();
        // The DSL node's id "dsl-id" ends up in the app model instead of the data's "json-id",
        // while appName still comes from the data.
        Injector.inject(download, context, new JSONObject("{\"id\":\"dsl-id\",\"url\":\"https://apk\"}"), data);
        assertEquals(1, download.getNeedCheckCompliance());
        assertTrue(download.isBothOpen());
        // getAdIdFromExt reads ext.ad_id ("ext-ad"), not the top-level ad_id "ad-7".
        assertEquals("ext-ad", download.getAdIdFromExt());
        assertEquals("market://x", download.getMarketUrl());
        assertTrue(download.getDownloadModel().autoInstall);
        assertEquals("dsl-id", download.getAppModel().id);
        assertEquals("Game", download.getAppModel().appName);
        // The ad data has nothing for the app manage model, so it stays null.
        assertNull(download.getAppManageModel());

        LandingPageInfo landing = new LandingPageInfo();
        // type is the string "4" in the DSL node and is read as the int 4.
        Injector.inject(landing, context, new JSONObject("{\"name\":\"lp\",\"type\":\"4\"}"), data);
        assertEquals("https://landing", landing.getTargetUrl());
        assertEquals(4, landing.getType());
        assertEquals("/p", landing.getMiniAppInfoModel().path);

        LiveCouponAd live = new LiveCouponAd();
        // The DSL amount 9 wins over the coupon's amount 5 in the data, and has_coupon arrives as
        // the string "true" but reads as a boolean.
        Injector.inject(live, context, new JSONObject("{\"toast\":\"Saved!\",\"amount\":9,\"has_coupon\":\"true\","
                + "\"link_url\":\"https://dsl-link\"}"), data);
        assertEquals("Saved!", live.getCouponModel().toast);
        assertEquals(9L, live.getCouponModel().amount);
        assertTrue(live.getCouponModel().hasCoupon);
        assertEquals("room", live.getLiveInfoModel().roomId);
        assertEquals("https://dsl-link", live.getDeepLinkModel().linkUrl);
        // No source supplies the live SaaS interaction type, so it keeps its default of -1.
        assertEquals(-1, live.getLiveSaasInteractionType());
    }

    // Missing keys and values of a type the field cannot take leave the field as it was; a
    // class that is not @Injectable is not touched.
    @Test
    public void missingAndMismatchedValuesLeaveDefaults() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        DeepLinkAd deepLink = new DeepLinkAd();
        Map<String, Object> context = new HashMap<>();
        context.put("context", "not a context");
        // The context map holds a String under "context", which a Context field cannot take, and
        // the DSL node is null.
        int set = Injector.inject(deepLink, context, null,
                new JSONObject("{\"download_conf\":{\"download_type\":\"fast\"},\"if_double_deeplink\":2}"));
        // Only one field is set from these inputs.
        assertEquals(1, set);
        // A String is not assignable to Context, so the field stays null.
        assertNull(deepLink.getContext());
        // "fast" cannot be read as an int, so the download type keeps its default of -1.
        assertEquals(-1, deepLink.getDownloadType());
        // A value of 2 does not read as true; only 1 does in these tests.
        assertFalse(deepLink.isDoubleDeeplink());
        // The data has no app object, so the app model stays null.
        assertNull(deepLink.getAppModel());
        // Even with null DSL and null data, inject accepts the call and reports 0 fields set.
        assertEquals(0, Injector.inject(new Object(), context, null, null));
    }
}
