/*
 * Moving element that shows either a bitmap or a Lottie animation, and is placed by translation
 * rather than by margins. Each show call first sizes the container and its child from dp and
 * records half the pixel size as offsets, then places the element. After that, updatePosition can
 * move it on every frame using those offsets, so (x, y) always marks the element's centre. Both
 * child views are created on first use and reused by later calls.
 */
package com.lorradex.ee;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorradex.meta.ClassMeta;
import com.lorradex.pp.LottieAnimationView;
import com.lorradex.pp.LottieComposition;

import org.json.JSONObject;

/** <p>移动的动画元素的显示视图</p> */
@ClassMeta(values={0, 1, 84, 1903})
public class CSJGameRunnerView extends FrameLayout {
	public final float density;
	public ImageView imageView;
	public LottieAnimationView animationView;
	
	// Half of the last sized width and height in pixels, set by sizeView. updatePosition subtracts
	// them so the translation centres the element on the given point.
	public int offsetX, offsetY;
	
	public CSJGameRunnerView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(false);
		setFocusable(false);
	}
	
	/** <p>显示图片</p> */
	public void showBitmap(Bitmap bitmap, double x, double y, double width, double height) {
		if (bitmap == null) return;
		
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(imageView);
		}
		imageView.setImageBitmap(bitmap);
		
		sizeView(imageView, width, height);
		setVisibility(VISIBLE);
		updatePosition(x, y, 1.0);
	}
	
	/** <p>显示动画</p> */
	public void showAnimation(LottieComposition composition, JSONObject json, double x, double y, double width, double height) {
		if (composition == null) return;
		
		if (animationView == null) {
			animationView = new LottieAnimationView(getContext());
			addView(animationView);
		}
		
		sizeView(animationView, width, height);
        animationView.setMaintainOriginalImageBounds(true);
        animationView.setImageAssetDelegate(new ImageAssetLoader(animationView, json));
        animationView.setComposition(composition);
        animationView.n(true);
        animationView.n();
        
        setVisibility(VISIBLE);
		updatePosition(x, y, 1.0);
	}
	
	/** <p>设置动画元素的当前位置</p> */
	public void updatePosition(double x, double y, double alpha) {
		// For example, at density 3 with width 40 dp, w is 120 and offsetX is 60, so x 50 gives a
		// translation of 150 - 60 = 90 px.
		float offX = (float)(x * density) - offsetX;
		float offY = (float)(y * density) - offsetY;
		setTranslationX(offX);
		setTranslationY(offY);
        setAlpha((float)alpha);
	}
	
	/** <p>停止动画</p> */
	public void stopAnimation() {
		if (animationView != null) animationView.w();
		// Only the container is hidden; the children keep their content, and the next show call
		// makes the container visible again.
		setVisibility(GONE);
	}
	
	private void sizeView(View view, double width, double height) {
		int w = (int)(width * density);
		int h = (int)(height * density);
		offsetX = w / 2;
		offsetY = h / 2;
		
        // The container takes the pixel size and the child fills it, so the ImageView's FIT_CENTER
        // scales the bitmap into that box.
        setLayoutParams(new LayoutParams(w, h));
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
