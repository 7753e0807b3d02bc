/*
 * Builds the dynamic widget for one model node by switching on its component's integer type and
 * passing the context, root view and model to the chosen constructor. Several types share a class:
 * 6, 9 and 17 use the generic widget, and 1 and 16 both use the image view. Types 15, 26 and 28
 * pick their class at runtime from a feature flag or the style's direction. After construction,
 * the root view's render request, when one is present, sets whether the widget may use the sensor.
 * The result is null for missing inputs, a null component, any unlisted type, or type 28 with the
 * flag off.
 */
package com.lorradex.widget;

import android.content.Context;

import com.lorradex.meta.ClassMeta;
import com.lorradex.model.WidgetModel;
import com.lorradex.dynamic.DynamicBaseInternalScrollWidgetImp;
import com.lorradex.dynamic.DynamicBaseScrollWidgetImp;
import com.lorradex.dynamic.DynamicBaseWidget;
import com.lorradex.dynamic.DynamicBaseWidgetImp;
import com.lorradex.dynamic.DynamicButton;
import com.lorradex.dynamic.DynamicClose;
import com.lorradex.dynamic.DynamicDislike;
import com.lorradex.dynamic.DynamicDislikeFeedBack;
import com.lorradex.dynamic.DynamicImageFlipSlide;
import com.lorradex.dynamic.DynamicImageView;
import com.lorradex.dynamic.DynamicLeisureWidget;
import com.lorradex.dynamic.DynamicLogoAd;
import com.lorradex.dynamic.DynamicLogoUnion;
import com.lorradex.dynamic.DynamicLottie;
import com.lorradex.dynamic.DynamicMutedView;
import com.lorradex.dynamic.DynamicPrivacyView;
import com.lorradex.dynamic.DynamicRoot;
import com.lorradex.dynamic.DynamicRootView;
import com.lorradex.dynamic.DynamicSkipCountDown;
import com.lorradex.dynamic.DynamicSkipCountDownBtn;
import com.lorradex.dynamic.DynamicSkipCountDownContainer;
import com.lorradex.dynamic.DynamicSplitLineView;
import com.lorradex.dynamic.DynamicStarView;
import com.lorradex.dynamic.DynamicTextView;
import com.lorradex.dynamic.DynamicTimeOuter;
import com.lorradex.dynamic.DynamicTimeOuterContainerWidgetImp;
import com.lorradex.dynamic.DynamicTimeOuterRewardFullSkip;
import com.lorradex.dynamic.DynamicTimeOuterSkip;
import com.lorradex.dynamic.DynamicUnKnowView;
import com.lorradex.dynamic.DynamicVerticalScrollWidgetImp;
import com.lorradex.dynamic.DynamicVideoView;
import com.lorradex.feature.FeatureFlags;
import com.lorradex.render.RenderRequest;

@ClassMeta(value = {0,1,1592,26})
public class WidgetFactory {
    // Returns null unless context, rootView, model and the model's component are all non-null, so
    // callers must handle a null widget.
    public static DynamicBaseWidget createWidget(Context context, DynamicRootView rootView, WidgetModel model) {
        DynamicBaseWidget widget = null;
        if (context != null && rootView != null && model != null && model.getComponent() != null) {
            switch(model.getComponent().getType()) {
                // -1 has its own placeholder widget. Any type with no case here, such as 30,
                // leaves widget null, and the method returns null.
                case -1:
                    widget = new DynamicUnKnowView(context, rootView, model);
                    break;
                case 0:
                    widget = new DynamicTextView(context, rootView, model);
                    break;
                case 1:
                    widget = new DynamicImageView(context, rootView, model);
                    break;
                case 2:
                    widget = new DynamicButton(context, rootView, model);
                    break;
                case 3:
                    widget = new DynamicDislike(context, rootView, model);
                    break;
                case 4:
                    widget = new DynamicLogoAd(context, rootView, model);
                    break;
                case 5:
                    widget = new DynamicLogoUnion(context, rootView, model);
                    break;
                // These three types differ only in their model data; they all get the generic
                // implementation.
                case 6:
                case 9:
                case 17:
                    widget = new DynamicBaseWidgetImp(context, rootView, model);
                    break;
                case 7:
                    widget = new DynamicVideoView(context, rootView, model);
                    break;
                case 8:
                    widget = new DynamicRoot(context, rootView, model);
                    break;
                case 10:
                    widget = new DynamicMutedView(context, rootView, model);
                    break;
                case 11:
                    widget = new DynamicStarView(context, rootView, model);
                    break;
                case 12:
                    widget = new DynamicDislikeFeedBack(context, rootView, model);
                    break;
                case 13:
                    widget = new DynamicTimeOuter(context, rootView, model);
                    break;
                case 14:
                    widget = new DynamicTimeOuterContainerWidgetImp(context, rootView, model);
                    break;
                case 15:
                    // With the flag off, type 15 builds the same skip widget as type 27.
                    if (FeatureFlags.isEnabled()) {
                        widget = new DynamicTimeOuterRewardFullSkip(context, rootView, model);
                    } else {
                        widget = new DynamicTimeOuterSkip(context, rootView, model);
                    }
                    break;
                case 16:
                    // Same class as type 1; only the model passed in differs.
                    widget = new DynamicImageView(context, rootView, model);
                    break;
                case 18:
                    widget = new DynamicSplitLineView(context, rootView, model);
                    break;
                case 19:
                    widget = new DynamicSkipCountDownContainer(context, rootView, model);
                    break;
                case 20:
                    widget = new DynamicSkipCountDown(context, rootView, model);
                    break;
                case 21:
                    widget = new DynamicSkipCountDownBtn(context, rootView, model);
                    break;
                case 22:
                    widget = new DynamicClose(context, rootView, model);
                    break;
                case 23:
                    widget = new DynamicPrivacyView(context, rootView, model);
                    break;
                case 24:
                    widget = new DynamicBaseScrollWidgetImp(context, rootView, model);
                    break;
                case 25:
                    widget = new DynamicLeisureWidget(context, rootView, model);
                    break;
                case 26:
                    // Direction is compared with the literal first, so a null direction takes the
                    // internal-scroll branch. getStyle() itself is called without a null check.
                    if ("vertical".equals(model.getComponent().getStyle().getDirection())) {
                        widget = new DynamicVerticalScrollWidgetImp(context, rootView, model);
                    } else {
                        widget = new DynamicBaseInternalScrollWidgetImp(context, rootView, model);
                    }
                    break;
                case 27:
                    widget = new DynamicTimeOuterSkip(context, rootView, model);
                    break;
                case 28:
                    // With the flag off, no case assigns widget and the method returns null. With
                    // the flag on, a missing render request returns null at once, skipping the
                    // sensor step below.
                    if (FeatureFlags.isEnabled()) {
                        final RenderRequest renderRequest = rootView.getRenderRequest();
                        if (renderRequest == null) {
                            return null;
                        }
                        widget = new DynamicLottie(context, rootView, model, renderRequest.getLottieConfig());
                        break;
                    }
                    break;
                case 29:
                    // This is the last case, so control leaves the switch here without a break.
                    widget = new DynamicImageFlipSlide(context, rootView, model);
            }

            // The render request is looked up again here. When it is absent, the widget keeps
            // whatever sensor setting its constructor gave it.
            if (widget != null && rootView.getRenderRequest() != null) {
                widget.setCanUseSensor(rootView.getRenderRequest().canUseSensor());
            }

            return widget;
        } else {
            return null;
        }
    }
}
