/*
 * Places a sprite from fixed offsets: its edge at centerX minus half the width lands on offsetX,
 * and its edge at centerY plus half the height lands on offsetY minus marginBottom; config and
 * contentScale are unused.
 */
package com.lorradex.layout;

import com.lorradex.action.ActionNode;
import com.lorradex.dg.GameConfig;
import com.lorradex.meta.ClassMeta;
import com.lorradex.model2.Sprite;

@ClassMeta(values = {0, 1, 1176, 19})
public class OffsetLayouter extends ActionNode {

    public final double offsetX;
    public final double offsetY;
    public final double marginBottom;

    public OffsetLayouter(GameConfig config, ActionArgs args, double offsetX, double offsetY, double marginBottom) {
        super(config, args);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.marginBottom = marginBottom;
    }

    @Override
    public void layout(Sprite sprite, GameConfig.TemplateConfig config, double contentScale) {
        sprite.centerX = this.offsetX + sprite.width / 2.0;
        // Example: offsetY 100, marginBottom 10 and height 20 give centerY 80, so the sprite spans
        // 70 to 90.
        sprite.centerY = this.offsetY - marginBottom - sprite.height / 2.0;
    }
}
