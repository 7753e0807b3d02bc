/*
 * Draws sprites and text on a Canvas, converting logical coordinates and sizes to pixels by
 * multiplying them by the scale given at construction. One Paint for bitmaps, one for text and a
 * single Matrix are created once and reused for every sprite and every call, so each draw sets
 * their state before using them.
 */
package com.lorradex.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lorradex.meta.ClassMeta;
import com.lorradex.model2.Sprite;

import java.util.List;

/**
 * 纯Canvas渲染实现，预分配绘制对象
 */
@ClassMeta(value = {0, 1, 949, 19})
public class CanvasRenderer implements Renderer {
    public final float scale;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint textPaint = createTextPaint();
    public final Matrix matrix = new Matrix();

    public CanvasRenderer(float scale) {
        super();
        this.scale = scale;
    }

    private static Paint createTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        return paint;
    }

    @Override
    public void drawSprites(Canvas canvas, List<Sprite> sprites, double min, double max) {
        int i = 0;
        while (i < sprites.size()) {
            Sprite s = (Sprite) sprites.get(i);
            // Hidden sprites and sprites without a bitmap are skipped.
            if (s.visible && s.bitmap != null) {
                // The shared matrix still holds the previous sprite's transform, so it is cleared
                // first.
                this.matrix.reset();
                float cx = (float) (s.centerX * ((double) this.scale));
                float cy = (float) (s.centerY * ((double) this.scale));
                // Per-axis factor that stretches the bitmap to the sprite's scaled size and then
                // applies the sprite's own scale; width 50, scale 2, a 100 px wide bitmap and
                // scaleX 1 give 1.0.
                float lv = (float) (((s.width * ((double) this.scale)) / ((double) s.bitmap.getWidth())) * s.scaleX);
                float fv = (float) (((s.height * ((double) this.scale)) / ((double) s.bitmap.getHeight())) * s.scaleY);
                this.matrix.postScale(lv, fv);
                // Shifts the scaled bitmap so it is centred on the sprite centre; with centerX 30,
                // scale 2 and factor 1.0 on a 100 px bitmap, the left edge lands at 60 − 50 = 10.
                this.matrix.postTranslate((cx - ((((float) ((int) s.bitmap.getWidth())) * lv) / 2.0f))
                        , (cy - ((((float) ((int) s.bitmap.getHeight())) * fv) / 2.0f)));
                // Maps alpha 0.0–1.0 to 0–255, so 0.5 becomes 127 after truncation.
                this.fillPaint.setAlpha((int) (s.alpha * 255.0d));
                canvas.drawBitmap(s.bitmap, this.matrix, this.fillPaint);
            }
            i++;
        }
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double alpha, int color, float textSize) {
        if (text != null) {
            this.textPaint.setColor(color);
            // Alpha is clamped to 0–1 first, so 1.4 gives 255 and −0.2 gives 0; setColor runs
            // before setAlpha because setColor also replaces the alpha.
            this.textPaint.setAlpha((int) (255.0d * Math.max(0.0d, Math.min(1.0d, alpha))));
            this.textPaint.setTextSize(textSize * this.scale);
            // The text is centred on x because the text paint uses centre alignment.
            canvas.drawText(text, (float) (x * ((double) this.scale)), (float) (y * ((double) this.scale)), this.textPaint);
        }
    }
}
