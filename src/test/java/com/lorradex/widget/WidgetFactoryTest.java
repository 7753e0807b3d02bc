/*
 * Checks how WidgetFactory.createWidget turns a model's component type code into a dynamic widget
 * under a root view. Each case builds a WidgetModel from a small component JSON and asserts the
 * class of the result, or null. Types 15 and 28 are checked with the static FeatureFlags switch
 * off and then on. The type-28 Lottie case also depends on the root's render request.
 */
package com.lorradex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorradex.callback2.SdkContext;
import com.lorradex.dynamic.DynamicBaseInternalScrollWidgetImp;
import com.lorradex.dynamic.DynamicBaseWidget;
import com.lorradex.dynamic.DynamicBaseWidgetImp;
import com.lorradex.dynamic.DynamicImageView;
import com.lorradex.dynamic.DynamicLottie;
import com.lorradex.dynamic.DynamicRootView;
import com.lorradex.dynamic.DynamicTextView;
import com.lorradex.dynamic.DynamicTimeOuterRewardFullSkip;
import com.lorradex.dynamic.DynamicTimeOuterSkip;
import com.lorradex.dynamic.DynamicVerticalScrollWidgetImp;
import com.lorradex.feature.FeatureFlags;
import com.lorradex.model.WidgetModel;
import com.lorradex.render.RenderRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetFactoryTest {

    /**
     * Uses org.json's lenient syntax, so unquoted keys and single-quoted strings parse; the given
     * text becomes the value of the component key.
     */
    private static WidgetModel model(String component) throws Exception {
        return new WidgetModel(new JSONObject("{component:" + component + "}"));
    }

    @After
    public void flagOff() {
        // FeatureFlags.enabled is static, so it is set back off after each test to keep the flag
        // out of later tests in the same process.
        FeatureFlags.enabled = false;
    }

    @Test
    public void createWidgetMapsComponentTypesToTheDynamicWidgets() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        JSONObject lottie = new JSONObject("{w:100, h:100, fr:30, ip:0, op:60,"
                + " assets:[{id:'image_0', w:50, h:50, u:'images/', p:'img_0.png'}], layers:[]}");
        // The root's render request carries the Lottie JSON that a type-28 widget later reads.
        DynamicRootView root = new DynamicRootView(context, new RenderRequest(lottie, true));

        DynamicBaseWidget text = WidgetFactory.createWidget(context, root, model("{type:0}"));
        assertTrue(text instanceof DynamicTextView);
        assertSame(root, text.rootView);
        assertTrue(text.canUseSensor);
        assertTrue(WidgetFactory.createWidget(context, root, model("{type:16}")) instanceof DynamicImageView);
        // Compared by exact class, so type 17 must give the base widget itself rather than a
        // subclass.
        assertEquals(DynamicBaseWidgetImp.class, WidgetFactory.createWidget(context, root, model("{type:17}")).getClass());
        assertTrue(WidgetFactory.createWidget(context, root, model("{type:26, style:{direction:'vertical'}}"))
                instanceof DynamicVerticalScrollWidgetImp);
        // The direction match is case-sensitive: 'Vertical' does not pick the vertical scroller.
        assertTrue(WidgetFactory.createWidget(context, root, model("{type:26, style:{direction:'Vertical'}}"))
                instanceof DynamicBaseInternalScrollWidgetImp);

        // Types 15 and 28 follow the feature flag: off, 15 is the plain skip and 28 makes nothing.
        assertEquals(DynamicTimeOuterSkip.class, WidgetFactory.createWidget(context, root, model("{type:15}")).getClass());
        assertNull(WidgetFactory.createWidget(context, root, model("{type:28}")));
        FeatureFlags.enabled = true;
        assertTrue(WidgetFactory.createWidget(context, root, model("{type:15}")) instanceof DynamicTimeOuterRewardFullSkip);
        DynamicLottie animation = (DynamicLottie) WidgetFactory.createWidget(context, root, model("{type:28}"));
        // The widget holds the very JSON object from the root's request, and its composition loads
        // the one image asset listed there.
        assertSame(lottie, animation.lottieConfig);
        assertEquals(1, animation.animationView.composition.getImages().size());
        // A root with no render request gives no Lottie widget even with the flag on.
        assertNull(WidgetFactory.createWidget(context, new DynamicRootView(context, null), model("{type:28}")));

        // Unknown codes and a model without a component make nothing.
        assertNull(WidgetFactory.createWidget(context, root, model("{type:99}")));
        assertNull(WidgetFactory.createWidget(context, root, new WidgetModel(new JSONObject())));
        // Type -1 still makes a widget under a root with no request, unlike type 28.
        assertNotNull(WidgetFactory.createWidget(context, new DynamicRootView(context, null), model("{type:-1}")));
    }
}
