/*
 * Lottie view that plays a tip animation centred on a point given in dp; show sizes and places it
 * inside a FrameLayout parent, and hide takes it out of layout.
 */
package com.lorradex.ee;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorradex.meta.ClassMeta;
import com.lorradex.pp.LottieAnimationView;
import com.lorradex.pp.LottieComposition;

import org.json.JSONObject;

/** <p>提示动画视图</p> */
@ClassMeta(values={0, 1, 84, 2178})
public class CSJGameGuideTipView extends LottieAnimationView {
	// Pixels per dp, read once so show can convert its dp arguments to pixels.
	public final float density;
	
	public CSJGameGuideTipView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(false);
		setFocusable(false);
	}
	
	public void show(LottieComposition composition, JSONObject json, double x, double y, double width, double height) {
		if (composition == null) return;
		
		setMaintainOriginalImageBounds(true);
        setImageAssetDelegate(new ImageAssetLoader(this, json));
		
		int w = (int)(width * density);
		int h = (int)(height * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        // The margins put the view's centre at (x, y). For example, at density 2 with x 100 and
        // width 40, w is 80 and the left margin is 200 - 40 = 160.
        params.leftMargin = (int)(x * density - w / 2f);
        params.topMargin = (int)(y * density - h / 2f);
        setLayoutParams(params);
        
        setComposition(composition);
        n(true);
		setVisibility(VISIBLE);
        n();
	}

	public void hide() {
		w();
		setVisibility(GONE);
	}
}
