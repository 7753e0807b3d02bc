/*
 * Root FrameLayout that stacks a drawing surface, an optional tip animation and an optional moving
 * element. The inner canvas runs a FrameTicker that advances the GuideTour by each tick's delta
 * and redraws. onDraw renders the tour's steps and, for a Tracker, fading labels, while touch-down
 * positions are converted to dp and handed to the tour. The overlay views are created on first use
 * and added after the canvas, so they draw above it. A SizeListener is told the canvas size once,
 * when the size first becomes non-zero.
 */
package com.lorradex.ee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorradex.meta.ClassMeta;
import com.lorradex.model2.Waypoint;
import com.lorradex.render.CanvasRenderer;
import com.lorradex.render.FrameTicker;
import com.lorradex.render.Renderer;
import com.lorradex.tour.GuideTour;
import com.lorradex.pp.LottieComposition;

import org.json.JSONObject;

/** <p>绘制场景并承载提示动画和移动元素的画布</p> */
@ClassMeta(values={0, 1, 84, 1310})
public class CSJSpriteView extends FrameLayout {
    /** <p>视图尺寸首次确定时的监听</p> */
	public interface SizeListener {
        /** <p>视图尺寸确定</p> */
		void onSize(int width, int height);
	}
	
	// Fills the parent and is added first in the constructor, so it sits beneath every overlay.
	public final SpriteCanvas canvas;
	public final float density;
	
	public CSJGameGuideTipView guideTipView;
	public CSJGameRunnerView runnerView;

    /** <p>创建</p> */
	public CSJSpriteView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		canvas = new SpriteCanvas(context);
		addView(canvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/** <p>设置场景工厂</p> */
	public void setSceneFactory(SizeListener listener) {
		// The listener must be present when a non-zero size arrives, otherwise onSizeChanged skips
		// the callback. Because sized stays false in that case, a later size change can still
		// deliver it.
		canvas.sizeListener = listener;
	}

    /** <p>设置场景</p> */
	public void setScene(GuideTour WALKTHROUGH) {
		// Takes effect on the next tick and draw. Without a scene, ticks neither update nor
		// invalidate anything.
		canvas.scene = WALKTHROUGH;
	}

    /** <p>开始场景更新</p> */
	public void start() {
		canvas.start();
	}

    /** <p>停止场景更新</p> */
	public void stop() {
		canvas.stop();
	}
	
	/** <p>显示提示动画</p> */
	public void showGuideTip(LottieComposition composition, JSONObject json, final double x, final double y, double width, double height) {
		// A null composition returns before any tip view is created.
		if (composition == null) return;
		
		if (guideTipView == null) {
			guideTipView = new CSJGameGuideTipView(getContext());
			addView(guideTipView);
		}
		guideTipView.show(composition, json, x, y, width, height);
	}


	/** <p>隐藏提示动画</p> */
	public void hideGuideTip() {
		if (guideTipView != null) guideTipView.hide();
	}

	/** <p>显示图片</p> */
	public void showBitmap(Bitmap bitmap, double x, double y, double width, double height) {
		ensureRunnerView();
		runnerView.showBitmap(bitmap, x, y, width, height);
	}
	
	/** <p>显示动画</p> */
	public void showAnimation(LottieComposition composition, JSONObject json, double x, double y, double width, double height) {
		ensureRunnerView();
		runnerView.showAnimation(composition, json, x, y, width, height);
	}
	
	// Does nothing until showBitmap or showAnimation has created the runner view.
	public void updatePosition(double x, double y, double alpha) {
		if (runnerView != null) runnerView.updatePosition(x, y, alpha);
	}
	
	public void hideAnimation() {
		if (runnerView != null) runnerView.stopAnimation();
	}
	
	private void ensureRunnerView() {
		if (runnerView == null) {
			runnerView = new CSJGameRunnerView(getContext());
			addView(runnerView);
		}
	}
	
	@ClassMeta(values={0, 1, 84, 2235})
    private class SpriteCanvas extends View {
		public GuideTour scene;
		public Renderer sceneRenderer;
        public FrameTicker ticker;
		public SizeListener sizeListener;
		// Set once the listener has received a size, so later resizes are not reported.
		public boolean sized;
		
		public SpriteCanvas(Context context) {
			super(context);
            sized = false;

            sceneRenderer = new CanvasRenderer(density);
            ticker = new FrameTicker(new FrameTicker.FrameListener() {
				@Override
				public void onTick(double delta) {
					// invalidate is requested only after a scene update, so ticks without a scene
					// cause no redraw.
					if (scene != null) {
						scene.update(delta);
						invalidate();
					}
				}
			});
		}
		
		public void start() {
			if (ticker != null) ticker.start();
		}

		public void stop() {
			if (ticker != null) ticker.stop();
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (!sized && w > 0 && h > 0){
				if (sizeListener != null) {
					sized = true;
                    sizeListener.onSize(w, h);
				}
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			if (scene != null && sceneRenderer != null) {
				double ox = 0;
				// The scene is drawn unscrolled: both offsets passed to the renderer are 0.
				double texttGood = 0;

				sceneRenderer.drawSprites(canvas, scene.getSteps(), ox, texttGood);

				// Only a Tracker supplies labels and a duration for the fade.
				if (scene instanceof GuideTour.Tracker) {
					GuideTour.Tracker tracker = (GuideTour.Tracker) scene;
					java.util.List<GuideTour.Step> texttList = tracker.getLabels();
					double duration = tracker.getDuration();
					double elapsed = scene.getElapsed();
					
					for (int i = 0; i < texttList.size(); i++) {
						GuideTour.Step texttItem = texttList.get(i);
						
						// 按出现后经过的时间淡出
						double age = elapsed - texttItem.getStartTime();

						// Linear fade by age: with duration 2.0 and a label aged 0.5, alpha is 1 -
						// 0.25 = 0.75.
						double alphaa = 1.0 - (age / duration);
						
						sceneRenderer.drawText(canvas, texttItem.getText(),
								texttItem.getX(), texttItem.getY(),
								alphaa, texttItem.getColor(), 36);
					}
				}
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (scene != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pixel coordinates are divided by density so the tour receives dp, the same
                    // unit the show methods take. Returning true claims the gesture, so later
                    // events of that touch come to this view.
                    scene.onTouch(new Waypoint(0, event.getX() / density, event.getY() / density));
					return true;
				}
			}
			
			// Without a scene, or for any action other than down, the default View handling
			// applies.
			return super.onTouchEvent(event);
		}
	}
}
