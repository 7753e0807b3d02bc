package com.lorradex.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.lorradex.view.BaseView;

/**
 * The templates' animation component (node name {@code Lottie}): plays its progress from start to
 * end and tells its Animator listeners. Its art ({@code src}, e.g. {@code local://shake_phone}) is
 * not here, so it shows a plain placeholder, one solid circle.
 */
public class AnimatedView extends BaseView {

    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public AnimatedView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        ShapeDrawable placeholder = new ShapeDrawable(new OvalShape());
        placeholder.getPaint().setColor(Color.rgb(0xFF, 0x98, 0x00));
        ImageView image = new ImageView(context);
        image.setImageDrawable(placeholder);
        return image;
    }

    public void playAnimation() {
        animator.start();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }
}
