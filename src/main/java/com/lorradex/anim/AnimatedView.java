// Stand-in for the animation engine's view as a template component shows it: the engine plays an
// animation's progress from start to end and tells its listeners; this plays a ValueAnimator over
// the same span and reports through the same Animator listeners.
package com.lorradex.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.lorradex.view.BaseView;

public class AnimatedView extends BaseView {

    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public AnimatedView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return new View(context);
    }

    public void playAnimation() {
        animator.start();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }
}
