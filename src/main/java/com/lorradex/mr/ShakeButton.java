/*
 * A Button that wobbles without stopping while it is attached to a window. Attaching starts an
 * endlessly repeating 1.3-second linear animator whose update listener sets the rotation from a
 * decaying cosine. Detaching cancels that animator and drops its listeners. startShake tears down
 * any existing animator first, so repeated attaches leave only one running.
 */
package com.lorradex.mr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

@com.lorradex.meta.ClassMeta(values = {0, 1, 341, 2207})
public class ShakeButton extends Button {


    // Holds the live animator, or null while the button is detached.
    public ValueAnimator ofFloat;
    public ShakeButton(Context context ) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShake();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ofFloat != null) {
            ofFloat.cancel();
            ofFloat.removeAllListeners();
            ofFloat.removeAllUpdateListeners();
            ofFloat = null;
        }
    }

    private void startShake() {
        if (ofFloat != null) {
            ofFloat.cancel();
            ofFloat.removeAllListeners();
            ofFloat.removeAllUpdateListeners();
            ofFloat= null;
        }
        ofFloat = ValueAnimator.ofFloat(0, 1);
        ofFloat.setDuration(1300);
        ofFloat.setInterpolator(new LinearInterpolator());
        ofFloat.setRepeatCount(ValueAnimator.INFINITE);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                // The amplitude falls linearly from 6 to 0 over one cycle, while cos(progress·10π)
                // makes five full swings, e.g. progress 0 gives 6, 0.1 gives 0.9·6·cos(π) = −5.4,
                // and 1 gives 0.
                float value = (float) ((1 - progress) * 3 * 2 * Math.cos(progress * (5 * 2) * Math.PI));
                setRotation(value);
            }
        });
        ofFloat.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationEnd(animation);
                // On each repeat the rotation snaps to 6, the value at progress 0, ready for the
                // next cycle after the last one settled near 0.
                setRotation(3 * 2);
            }
        });
        ofFloat.start();

    }
}
