/*
 * Checks that the template provider maps each ad style number to one fixed template and that
 * styles without their own branch get style 2's. Templates are compared by identity and then
 * parsed into node trees. The style 15 developer row's visibility expression is also resolved
 * against sample ad data.
 */
package com.lorradex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.lorradex.callback2.SdkContext;
import com.lorradex.render.Template;
import com.lorradex.template2.TemplateResolver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTemplatesTest {

    @Test
    public void eachStyleGetsItsTemplateAndOthersTheRowLayout() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        AdTemplates provider = new AdTemplates();

        // assertSame compares references, so the provider must hand back the array element itself
        // rather than an equal string built anew; styles 3, 5 and 16 share templates[0].
        assertSame(AdTemplates.flexTemplates[2], provider.getTemplate(null, 0, 2));
        assertSame(AdTemplates.templates[0], provider.getTemplate(null, 0, 3));
        assertSame(AdTemplates.flexTemplates[1], provider.getTemplate(null, 0, 4));
        assertSame(AdTemplates.templates[0], provider.getTemplate(null, 0, 5));
        assertSame(AdTemplates.legacyTemplates[0], provider.getTemplate(null, 0, 15));
        assertSame(AdTemplates.templates[0], provider.getTemplate(null, 0, 16));
        // Styles without a branch fall back to style 2's row layout.
        assertSame(AdTemplates.flexTemplates[2], provider.getTemplate(null, 0, 0));
        // Style 0 sits below the handled styles and 99 above them, and both take the same
        // fallback.
        assertSame(AdTemplates.flexTemplates[2], provider.getTemplate(null, 0, 99));

        // Each returned template parses into its node tree, unquoted keys included.
        Template single = Template.parse(provider.getTemplate(null, 0, 3));
        assertNotNull(single);
        // The two parsed templates carry different versions, 1.0.0 for style 3 and 2.0.0 for style
        // 4, so the version is read from each template's own text.
        assertEquals("1.0.0", single.getSdkVersion());
        assertEquals("FlexLayout", single.getRoot().getName());
        assertEquals("bg_image", single.getRoot().getChildren().get(0).getId());
        assertEquals("${image[0].url}", single.getRoot().getChildren().get(0).getAttribute("src"));
        Template row = Template.parse(provider.getTemplate(null, 0, 4));
        assertEquals("2.0.0", row.getSdkVersion());
    }

    // Style 15's developer row is gone for an app ad whose developer name is empty.
    @Test
    public void legacyDeveloperRowHidesAnEmptyDeveloperName() throws Exception {
        String legacy = new AdTemplates().getTemplate(null, 0, 15);
        // Searching for "visibility" from the "legacy_container" id picks the first visibility
        // attribute after that node.
        int at = legacy.indexOf("visibility", legacy.indexOf("legacy_container"));
        // The substring runs from "${" through the closing brace; the +1 keeps the brace and drops
        // the quote that follows it, so only the bare expression is resolved.
        String visibility = legacy.substring(legacy.indexOf("${", at), legacy.indexOf("}\"", at) + 1);
        // interaction_type 4 with an empty developer_name must resolve to "gone"; the data uses
        // unquoted keys and single quotes, which org.json's parser accepts.
        assertEquals("gone", TemplateResolver.resolveTemplate(visibility, new JSONObject("{interaction_type:4,"
                + " tpl_info:{dynamic_creative:{developer_name:'', app_version:'1.2'}}}")));
    }
}
