package com.lorradex.render;

import android.graphics.Canvas;

import com.lorradex.model2.Sprite;

import java.util.List;

/**
 * 渲染接口
 */
public interface Renderer {

    /**
     * 批量绘制 Sprite 列表
     * @param sprites        要绘制的 Sprite 列表
     */
    void drawSprites(Canvas canvas, List<Sprite> sprites, double min, double max);

    /**
     * @param alpha    透明度 0.0-1.0
     */
    void drawText(Canvas canvas, String text,
                  double x, double y, double alpha,
                  int color, float textSize);
}
