/*
 * Exercises TemplateResolver against JSON ad data. resolveTemplate replaces each ${...} expression
 * inside surrounding text, while resolveExpression evaluates one expression and returns its value
 * as text, or null for a missing key. The cases cover indexed paths, comparisons, ternaries, null
 * tests, string concatenation, integer division, reserved and unclosed placeholders, and
 * expressions that fail to parse.
 */
package com.lorradex.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorradex.callback2.SdkContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateResolverTest {

    @Test
    public void resolvesTheTemplatesExpressionsAgainstAdData() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        JSONObject ad = new JSONObject("{title:'Shoes', image_mode:5, image:[{url:'http://127.0.0.1/a.png'}],"
                + " app:{app_name:'Shop'}, live_ad:{live_watch_count:123456},"
                + " tpl_info:{dynamic_creative:{coupon:{has_coupon:false, threshold:10}}}}");

        // image[0].url indexes into the array first and then reads the key from that element.
        assertEquals("http://127.0.0.1/a.png", TemplateResolver.resolveTemplate("${image[0].url}", ad));
        // image_mode is 5, so the first comparison in the || chain already makes the condition
        // true.
        assertEquals("visible", TemplateResolver.resolveTemplate(
                "${(image_mode == 5 || image_mode == 15 || image_mode == 154 || image_mode == 50) ? 'visible':'gone'}", ad));
        // A missing key is null, so the fallback branch is taken.
        assertEquals("Shop", TemplateResolver.resolveTemplate(
                "${source!=null && source!='' ? source : app.app_name}", ad));
        // coupon exists but has_coupon is false, so the second operand of || selects 'gone'.
        assertEquals("gone", TemplateResolver.resolveTemplate(
                "${tpl_info.dynamic_creative.coupon==null||tpl_info.dynamic_creative.coupon.has_coupon==false ? 'gone':'visible'}", ad));
        // 123456 is not below 10000, so the else branch runs: 123456/10000 gives 12, not 12.3456,
        // before 'w+' is appended, and the literal " watching" after the expression is kept.
        assertEquals("12w+ watching", TemplateResolver.resolveTemplate(
                "${live_ad.live_watch_count < 10000 ? live_ad.live_watch_count : ((live_ad.live_watch_count/10000))+'w+'} watching", ad));
        // Two expressions in one string resolve independently, and the second joins a string
        // literal with the number 10.
        assertEquals("Title: Shoes, over 10", TemplateResolver.resolveTemplate(
                "Title: ${title}, ${'over '+tpl_info.dynamic_creative.coupon.threshold}", ad));
        // Reserved placeholders stay; an unclosed one is copied as it is.
        assertEquals("${_id_} Shoes ${title", TemplateResolver.resolveTemplate("${_id_} ${title} ${title", ad));
    }

    @Test
    public void nonTextResultsGiveTheirTextAndBadExpressionsTheRawText() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        JSONObject ad = new JSONObject("{image_mode:5, pct:0.3, ok:true, items:[{n:1}]}");
        // Numbers come back in their text form, 5 and 0.3, and a boolean comes back as "true".
        assertEquals("5", TemplateResolver.resolveExpression("${image_mode}", ad));
        assertEquals("0.3", TemplateResolver.resolveExpression("${pct}", ad));
        assertEquals("true", TemplateResolver.resolveExpression("${ok}", ad));
        // An array value comes back as JSON text that parses again into the same element.
        assertEquals(1, new JSONArray(TemplateResolver.resolveExpression("${items}", ad)).getJSONObject(0).getInt("n"));
        // The trailing == leaves nothing to compare, so the input comes back unchanged; plain text
        // without ${ is also returned as given.
        assertEquals("${image_mode ==}", TemplateResolver.resolveExpression("${image_mode ==}", ad));
        assertEquals("image_mode", TemplateResolver.resolveExpression("image_mode", ad));
        // A missing key gives null here, but inside resolveTemplate it becomes empty text, which
        // leaves both spaces around it.
        assertNull(TemplateResolver.resolveExpression("${missing}", ad));
        assertEquals("a  b", TemplateResolver.resolveTemplate("a ${missing} b", ad));
    }
}
