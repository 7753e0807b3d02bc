package com.lorradex.dynamic;

import android.content.Context;

import com.lorradex.model.WidgetModel;
import com.lorradex.pp.LottieAnimationView;
import com.lorradex.pp.LottieComposition;

import org.json.JSONObject;

/**
 * Animation widget: plays the animation of the root view's Lottie settings (an animation JSON)
 * on repeat; without one it stays empty.
 */
public class DynamicLottie extends DynamicBaseWidget {

    public final JSONObject lottieConfig;
    public final LottieAnimationView animationView;

    public DynamicLottie(Context context, DynamicRootView rootView, WidgetModel model, JSONObject lottieConfig) {
        super(context, rootView, model);
        this.lottieConfig = lottieConfig;
        this.animationView = new LottieAnimationView(context);
        addView(animationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LottieComposition composition = LottieComposition.fromJson(lottieConfig);
        if (composition != null) {
            animationView.setComposition(composition);
            animationView.n(true);
            animationView.n();
        }
    }
}
