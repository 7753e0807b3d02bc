/*
 * Runs a round in which a runner jumps over obstacles, on top of GuideTour. start builds the
 * runner from the "runner" template or fixed defaults, and onTip("jump") gives it upward speed
 * while it is grounded. Each onUpdate applies gravity, reports the runner's position and blink
 * alpha to callbacks, slides obstacles left, checks shrunken boxes for overlap, scores obstacles
 * passed without a hit and drops those off screen. runner, runnerLandY and blinkEndTime are the
 * state these calls share, and onReset clears part of it.
 */
package com.lorradex.runner;

import com.lorradex.dg.GameConfig;
import com.lorradex.action.ActionNode;
import com.lorradex.meta.ClassMeta;
import com.lorradex.model2.Sprite;
import com.lorradex.tour.GuideTour;
import com.lorradex.layout.OffsetLayouter;

@ClassMeta(value = {0, 1, 2548, 19})
public class RunGame extends GuideTour {
    // Set by onStepAdded and read by canAddStep, so once a step is added canAddStep returns false;
    // onReset does not change it.
    public boolean dead;
    public double groundY;
    // Runner center Y when standing; y grows downward, so a jump lowers centerY and onUpdate
    // clamps it back here on landing.
    public double runnerLandY;
    public double blinkEndTime;
    public Sprite runner;

    public RunGame(GameConfig host, double width, double height) {
        super(host, width, height);
        dead = false;
    }

    @Override
    public ActionNode createRoot(GameConfig host, ActionNode.ActionArgs args) {
        return new OffsetLayouter(host, args, width, height, getStartHeight(host));
    }

    // Uses the first level's groundHeight when it is positive, otherwise 64; a null host, null
    // levels or an empty list also gives 64.
    private static double getStartHeight(GameConfig host) {
        if (host != null && host.levels != null && !host.levels.isEmpty()) {
            double levelHeight = host.levels.get(0).groundHeight;
            if (levelHeight > 0) return levelHeight;
        }
        return 64;
    }

    @Override
    public boolean canAddStep() {
        return !dead;
    }

    @Override
    public void onStepAdded() {
        dead = true;
    }

    @Override
    public boolean isStepVisible(Sprite sprite) {
        // Returns true only for a non-null sprite that is not the runner and whose id is not
        // "obstacle".
        if (sprite == null) return false;
        if (sprite == this.runner) return false;
        if (!"obstacle".equals(sprite.id)) return true;
        return false;
    }

    @Override
    public void start(int delaySeconds) {
        super.start(delaySeconds);
        this.createRunner();
    }

    @Override
    public void onReset() {
        // groundY and runnerLandY keep their values until createRunner runs again.
        this.runner = null;
        this.blinkEndTime = 0;
        if (this.callbacks != null) this.callbacks.clear();
    }

    private void createRunner() {
        GameConfig.TemplateConfig runnerTemplate = this.host.templates.get("runner");
        double startHeight = getStartHeight(this.host);
        // With height 600 and no template or level height: groundY 536, a 96x96 runner, centerX 60
        // + 48 = 108 and runnerLandY 600 - 64 - 48 = 488.
        this.groundY = this.height - startHeight;

        this.runner = new Sprite();
        this.runner.id = "runner";
        if (runnerTemplate != null) {
            this.runner.width = runnerTemplate.width;
            this.runner.height = runnerTemplate.height;
            this.runner.type = runnerTemplate.type;
        } else {
            this.runner.width = 96;
            this.runner.height = 96;
        }
        double runnerLeft = runnerTemplate != null && runnerTemplate.left > 0 ? runnerTemplate.left : 60;
        this.runner.centerX = runnerLeft + this.runner.width / 2;

        // A template bottom counts only when hasBottom is set, so a bottom of 0 can still be
        // chosen.
        double runnerBottom = runnerTemplate != null && runnerTemplate.hasBottom ? runnerTemplate.bottom : startHeight;
        this.runnerLandY = this.height - runnerBottom - this.runner.height / 2;
        this.runner.centerY = this.runnerLandY;

        // Without a template the runner is still built, but addRunner is not called.
        if (this.callbacks != null && runnerTemplate != null) {
            this.callbacks.addRunner(runnerTemplate.templateId, runnerTemplate.type,
                    this.runner.centerX, this.runner.centerY, this.runner.width, this.runner.height);
        }
    }

    @Override
    public void onTip(String tip) {
        if (tip == null) return;;

        switch (tip) {
            case "jump" -> this.jump();
        }
    }



    private void jump() {
        if (this.runner == null) return;
        // Half a unit of slack still counts the runner as grounded; calls made while it is in the
        // air do nothing.
        boolean onGround = this.runner.centerY >= this.runnerLandY - 0.5;

        if (onGround) {
            GameConfig.LevelConfig level = this.stepper.current();
            double jumpVelocity = (level != null && level.jumpVelocity > 0) ? level.jumpVelocity : 620;
            this.runner.velocityY = -jumpVelocity;  // 只改 Y 轴速度
        }
    }

    @Override
    public void onUpdate(double delta, GameConfig.LevelConfig level) {
        // A delta of 16 gives dt 0.016.
        double dt = delta / 1000.0;
        double runSpeed = level != null && level.runSpeed > 0 ? level.runSpeed : 260;
        double gravity = level != null && level.gravity > 0 ? level.gravity : 2200;
        double collisionRatio = (level != null && level.collisionRatio > 0) ? level.collisionRatio : 1;
        // Keeps collisionRatio in (0, 1], so hit boxes only shrink: at 0.8 a 96-wide sprite has a
        // half width of 38.4.
        collisionRatio = collisionRatio > 1 ? 1 : collisionRatio;

        // Gravity runs only while velocityY is nonzero, so a grounded runner stays put; with dt
        // 0.016 a -620 jump becomes -584.8.
        if (this.runner != null && this.runner.velocityY != 0) {
            this.runner.velocityY += gravity * dt;
            this.runner.centerY += this.runner.velocityY * dt;
            if (this.runner.centerY >= this.runnerLandY) {
                this.runner.centerY = this.runnerLandY;
                this.runner.velocityY = 0;
            }
        }

        double blinkAlpha = 1;
        if (this.runner != null && this.blinkEndTime > this.elapsed) {
            // remain falls from 1 to 0 over the 300 window; sin(4πr) changes sign every quarter,
            // so alpha alternates between 1 and 0.35 every 75.
            double remain = (this.blinkEndTime - this.elapsed) / 300;
            blinkAlpha = Math.sin(remain * Math.PI * 4) > 0 ? 1 : 0.35;
        }
        if (this.runner != null && this.callbacks != null) {
            this.callbacks.moveRunner(this.runner.centerX, this.runner.centerY, blinkAlpha);
        }

        // With no runner every edge is 0 and intersects stays false, so obstacles still move and
        // can still be passed.
        double runnerHalfWidth = this.runner != null ? this.runner.width / 2 * collisionRatio : 0;
        double runnerHalfHeight = this.runner != null ? this.runner.height / 2 * collisionRatio : 0;
        double runnerLeft = this.runner != null ? this.runner.centerX - runnerHalfWidth : 0;
        double runnerRight = this.runner != null ? this.runner.centerX + runnerHalfWidth : 0;
        double runnerTop = this.runner != null ? this.runner.centerY - runnerHalfHeight : 0;
        double runnerBottom = this.runner != null ? this.runner.centerY + runnerHalfHeight : 0;

        // Iterates backwards so that steps.remove(i) does not shift sprites not yet visited.
        for (int i = this.steps.size() - 1; i >= 0; i--) {
            Sprite sprite = this.steps.get(i);
            if (sprite == this.runner || sprite == this.currentStep) continue;
            if (!"obstacle".equals(sprite.id)) continue;

            sprite.centerX -= runSpeed * dt;

            double obstacleHalfWidth = sprite.width / 2 * collisionRatio;
            double obstacleHalfHeight = sprite.height / 2 * collisionRatio;
            double obstacleLeft = sprite.centerX - obstacleHalfWidth;
            double obstacleRight = sprite.centerX + obstacleHalfWidth;
            double obstacleTop = sprite.centerY - obstacleHalfHeight;
            double obstacleBottom = sprite.centerY + obstacleHalfHeight;

            // !sprite.hit 防止重复触发
            boolean intersects = this.runner != null && obstacleLeft < runnerRight && obstacleRight > runnerLeft && obstacleTop < runnerBottom && obstacleBottom > runnerTop;
            // Each overlap restarts the 300 flash only once per obstacle, and the hit later blocks
            // its score.
            if (intersects && !sprite.hit) {
                sprite.hit = true;
                if ("blink".equals(this.host.collisionEffect)) {
                    this.blinkEndTime = this.elapsed + 300;
                }
            }

            // !sprite.hit 只给过关的加分
            if (!sprite.passed && obstacleRight < runnerLeft) {
                sprite.passed = true;
                if(!sprite.hit) {
                    double score = sprite.score > 0 ? sprite.score : 1;
                    this.ticker.add(score);
                    this.stepIndex++;
                    this.getProgress();
                }
            }

            // Drops sprites fully past the left edge or no longer visible.
            if (obstacleRight < 0 || !sprite.visible) {
                this.steps.remove(i);
            }
        }
    }
}
