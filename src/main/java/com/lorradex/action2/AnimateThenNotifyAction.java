/*
 * Reads a target id from the action parameters, finds that view anywhere under the target view's
 * root, plays its animation and calls finish once the animation ends. The "id" parameter wins, and
 * "name" is used only when "id" is absent. When the parameters, id, root or animated view are
 * missing, execute returns without playing anything or calling finish. cancel does nothing.
 */
package com.lorradex.action2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import com.lorradex.action.ActionRunner;
import com.lorradex.anim.AnimatedView;
import com.lorradex.meta.ClassMeta;
import com.lorradex.trigger2.ActionConfig;
import com.lorradex.view.BaseView;

@ClassMeta(value = {0, 1, 366, 26})
public class AnimateThenNotifyAction extends ActionRunner {

    public AnimateThenNotifyAction(BaseView targetView, String triggerId, ActionConfig.ActionParamsBuilder actionParams) {
        super(targetView, triggerId, actionParams);
    }

    @Override
    public void execute() {
        if (params == null || params.isEmpty()) {
            return;
        }
        Object idObj = params.get("id");
        if (idObj == null) {
            idObj = params.get("name");
        }
        if (idObj == null) {
            return;
        }
        // String.valueOf lets non-string parameters serve as ids; for example, the Integer 42
        // becomes "42".
        String targetId = String.valueOf(idObj);
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // The search starts from the root rather than from targetView, so the animated view does
        // not have to sit below the view that owns this action.
        BaseView root = BaseView.getRoot(targetView);
        if (root == null) {
            return;
        }
        Object view = root.findChildById(targetId);
        if (view instanceof AnimatedView) {
            final AnimatedView animatorView = (AnimatedView) view;
            animatorView.playAnimation();
            // The action only finishes once the animation has ended.
            animatorView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener removes itself, so a later replay of the same view cannot call
                    // finish on this action a second time.
                    animation.removeListener(this);
                    AnimateThenNotifyAction.this.finish();
                }
            });
        }
    }

    @Override
    public void cancel() {
    }
}
