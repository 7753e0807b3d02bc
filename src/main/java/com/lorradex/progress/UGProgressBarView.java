/*
 * Draws a horizontal progress bar and, when enabled, turns touches into progress. onDraw paints a
 * rounded track across the view minus horizontalInset on each side, then a fill from the track
 * start to progress times the track length. An optional circular thumb sits at the fill end, and
 * optional milestone dots on the track have icons above it. Setters only store values, and some of
 * them also schedule a redraw. When interactive, touch down, move and up map the finger's x onto
 * the same track span, set progress and notify the listener. Measure, layout, size, attach, detach
 * and focus events are forwarded to a LayoutListener if one is set.
 */
package com.lorradex.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.LayoutListener;

@ClassMeta(tags = {0, 1, 401, 402})
public class UGProgressBarView extends View {

    public float progress;
    // These defaults apply only until the component's applyAttributes overwrites them with its own
    // values.
    public int trackColor = 0xFFCCCCCC;
    public int fillColor = 0xFFFF0000;

    public float lineHeight;
    public float cornerRadius;

    public float thumbSize;
    public int thumbColor = 0xFFFFFFFF;
    public int thumbBorderColor = 0xFFFFFFFF;
    public float thumbBorderWidth;

    public float horizontalInset;
    public boolean interactive;

    // Milestones are drawn only when both milestoneCount and nodeSize are positive.
    public int milestoneCount;
    public float nodeSize;
    public float nodeGap;

    public float milestoneDotRadius;
    // Each has flag records that the matching setter ran, so onDraw can choose between the set
    // value and its fallback.
    public boolean hasMilestoneDotRadius;
    public int milestoneDotColor;
    public boolean hasMilestoneDotColor;
    public int milestoneDotReachedColor;
    public boolean hasMilestoneDotReachedColor;

    public Bitmap normalBitmap;
    public Bitmap reachedBitmap;

    // One paint and these rects are reused on every draw to avoid allocating objects inside
    // onDraw.
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF trackRect = new RectF();
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();
    // Called only from onTouchEvent, with fromUser true; setProgress never notifies it.
    public OnProgressChangeListener progressChangeListener;

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress, boolean fromUser);
    }

    public UGProgressBarView(Context context) {
        super(context);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, for example 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = clampProgress(progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    // This and the setters down to setInteractive do not invalidate, so the caller must trigger a
    // redraw, for example through setProgress.
    public void setTrackColor(int color) {
        trackColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setLineHeight(float height) {
        lineHeight = height;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setThumbSize(float size) {
        thumbSize = size;
    }

    public void setThumbColor(int color) {
        thumbColor = color;
    }

    public void setThumbBorderColor(int color) {
        thumbBorderColor = color;
    }

    public void setThumbBorderWidth(float width) {
        thumbBorderWidth = width;
    }

    public void setHorizontalInset(float inset) {
        horizontalInset = inset;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setMilestones(int count, float nodeSize, float nodeGap) {
        milestoneCount = count;
        this.nodeSize = nodeSize;
        this.nodeGap = nodeGap;
        invalidate();
    }

    public void setMilestoneDotRadius(float radius) {
        milestoneDotRadius = radius;
        hasMilestoneDotRadius = true;
        invalidate();
    }

    public void setMilestoneDotColor(int color) {
        milestoneDotColor = color;
        hasMilestoneDotColor = true;
        invalidate();
    }

    public void setMilestoneDotReachedColor(int color) {
        milestoneDotReachedColor = color;
        hasMilestoneDotReachedColor = true;
        invalidate();
    }

    // state 0 is the normal icon, state 1 the reached icon
    public void setMilestoneBitmap(int state, Bitmap bitmap) {
        // Any state other than 0 or 1 returns without storing the bitmap or redrawing.
        switch (state) {
            case 0:
                normalBitmap = bitmap;
                break;
            case 1:
                reachedBitmap = bitmap;
                break;
            default:
                return;
        }
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    private static float clampProgress(float progress) {
        if (progress < 0f) {
            return 0f;
        }
        if (progress > 1f) {
            return 1f;
        }
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before the view has a size, or when the insets leave no track, for
        // example an inset of 60 on a view 100 wide.
        if (width <= 0 || height <= 0) {
            return;
        }

        float trackStart = horizontalInset;
        float trackEnd = width - horizontalInset;
        if (trackEnd <= trackStart) {
            return;
        }

        // A non-positive lineHeight makes the track fill the whole view height.
        float trackHeight = lineHeight > 0 ? lineHeight : height;
        boolean hasMilestones = milestoneCount > 0 && nodeSize > 0;
        float circleHalf = thumbSize > 0 ? thumbSize / 2f : 0f;
        float trackCenterY;
        if (hasMilestones) {
            // With milestones, the track sits at the bottom, leaving room for half the thumb below
            // it and the icons above it. For example, height 60, thumbSize 20 and lineHeight 4
            // give a center of 60-10-2=48.
            trackCenterY = height - circleHalf - (trackHeight / 2f);
        } else {
            trackCenterY = height / 2f;
        }

        float trackTop = trackCenterY - trackHeight / 2f;
        float trackBottom = trackCenterY + trackHeight / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        trackRect.set(trackStart, trackTop, trackEnd, trackBottom);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        // For example, inset 10 on width 210 gives a track from 10 to 200, and progress 0.5 puts
        // fillRight at 10+0.5*190=105.
        float fillRight = trackStart + progress * (trackEnd - trackStart);
        // At zero progress the fill is skipped, though the thumb is still drawn at the track
        // start.
        if (fillRight > trackStart) {
            paint.setColor(fillColor);
            trackRect.set(trackStart, trackTop, fillRight, trackBottom);
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        }

        if (thumbSize > 0) {
            float centerX = fillRight;
            // With a border, the border color fills the outer circle and the thumb color is
            // painted over it at a radius smaller by the border width.
            if (thumbBorderWidth > 0) {
                paint.setColor(thumbBorderColor);
                canvas.drawCircle(centerX, trackCenterY, circleHalf, paint);
                paint.setColor(thumbColor);
                canvas.drawCircle(centerX, trackCenterY, circleHalf - thumbBorderWidth, paint);
            } else {
                paint.setColor(thumbColor);
                canvas.drawCircle(centerX, trackCenterY, circleHalf, paint);
            }
        }

        if (!hasMilestones) {
            return;
        }

        // Without an explicit radius, the dot radius equals the track height, so a 4px track gets
        // dots of radius 4.
        float dotRadius = hasMilestoneDotRadius ? milestoneDotRadius : trackHeight;
        boolean drawDots = dotRadius > 0;
        int normalDotColor = hasMilestoneDotColor ? milestoneDotColor : fillColor;
        // The reached color falls back to the normal dot color, which itself falls back to
        // fillColor.
        int reachedDotColor = hasMilestoneDotReachedColor ? milestoneDotReachedColor : normalDotColor;

        float iconHalf = nodeSize / 2f;
        // Icons sit above the track top, separated by nodeGap. For example, trackTop 46, gap 0 and
        // nodeSize 30 give an icon center at 31.
        float iconCenterY = trackTop - nodeGap - iconHalf;

        for (int i = 1; i <= milestoneCount; i++) {
            // Each milestone sits at the center of its equal segment, so 4 milestones on a track
            // from 0 to 400 sit at 50, 150, 250 and 350.
            float cx = trackStart + (i - 0.5f) / milestoneCount * (trackEnd - trackStart);
            // Milestone i counts as reached once progress reaches i/count. The 0.0001 tolerance
            // lets a value such as 0.4999 still reach the second of four milestones despite float
            // rounding.
            boolean reached = progress >= (float) i / milestoneCount - 0.0001f;

            if (drawDots) {
                paint.setColor(reached ? reachedDotColor : normalDotColor);
                canvas.drawCircle(cx, trackCenterY, dotRadius, paint);
            }

            Bitmap bm = reached ? reachedBitmap : normalBitmap;
            if (bm != null) {
                // The icon is always nodeSize tall and its width follows the bitmap's shape. A
                // 60x30 bitmap with nodeSize 30 is drawn 60 wide, and a zero-height bitmap is
                // treated as square.
                float aspect = bm.getHeight() > 0 ? (float) bm.getWidth() / bm.getHeight() : 1f;
                float half = nodeSize * aspect / 2f;
                // keep the icon inside the view horizontally
                float ll = cx < half ? half : (cx > width - half ? width - half : cx);
                srcRect.set(0, 0, bm.getWidth(), bm.getHeight());
                dstRect.set(ll - half, iconCenterY - nodeSize / 2f, ll + half, iconCenterY + nodeSize / 2f);
                canvas.drawBitmap(bm, srcRect, dstRect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not interactive, touches get default View handling and progress cannot change.
        if (!interactive) {
            return super.onTouchEvent(event);
        }
        // Other actions, such as cancel, skip the progress update and fall through to the default
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float trackStart = horizontalInset;
                float trackEnd = getWidth() - horizontalInset;
                if (trackEnd > trackStart) {
                    float x = event.getX();
                    // Uses the same track span as onDraw, so with inset 10 on width 210 a touch at
                    // x=105 gives (105-10)/190=0.5. Touches beyond either end clamp to 0 or 1.
                    progress = clampProgress((x - trackStart) / (trackEnd - trackStart));
                    invalidate();
                    if (progressChangeListener != null) {
                        progressChangeListener.onProgressChanged(progress, true);
                    }
                }
                // Returning true for down keeps the move and up events of the gesture coming to
                // this view, even when the track has no width.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public LayoutListener lifecycleListener;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener is notified before the default measurement runs, on each measure pass.
        if (lifecycleListener != null) {
            lifecycleListener.measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (lifecycleListener != null) {
            lifecycleListener.layout(left, top, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener receives the new and old sizes only after the base class has recorded the
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (lifecycleListener != null) {
            lifecycleListener.onLayoutChanged(w, h, oldw, oldh);
        }
    }

    public void setLifecycleListener(LayoutListener listener) {
        lifecycleListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (lifecycleListener != null) {
            lifecycleListener.onFocusChanged(hasWindowFocus);
        }
    }
}
