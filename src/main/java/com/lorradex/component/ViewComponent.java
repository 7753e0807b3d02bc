package com.lorradex.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;

/**
 * A container component whose child views are placed by a view holder.
 *
 * @param <V> the type of view the component builds
 */
public abstract class ViewComponent<V extends View> extends BaseGroup<V> {

    /** Made on first use by createViewHolder. */
    public ViewHolder viewHolder;

    public ViewComponent(Context context) {
        super(context);
    }

    /** The holder that places child views; subclasses return their own kind. */
    public ViewHolder createViewHolder() {
        return new ViewHolder(this);
    }

    public ViewHolder getViewHolder() {
        if (viewHolder == null) {
            viewHolder = createViewHolder();
        }
        return viewHolder;
    }

    @Override
    public void addChild(BaseView child, ViewGroup.LayoutParams params) {
        if (child == null) {
            return;
        }
        children.add(child);
        child.parent = this;
        getViewHolder().addChildView(child, params);
    }

    /**
     * Places child views straight into the component's view.
     */
    public static class ViewHolder {
        public final ViewComponent<?> component;

        public ViewHolder(ViewComponent<?> component) {
            this.component = component;
        }

        /** The group child views go into, or null before the component's view exists. */
        public ViewGroup getContainer() {
            View view = component.getView();
            return view instanceof ViewGroup ? (ViewGroup) view : null;
        }

        public void addChildView(BaseView child, ViewGroup.LayoutParams params) {
            View childView = child.getView();
            ViewGroup container = getContainer();
            if (childView == null || container == null) {
                return;
            }
            if (childView.getParent() instanceof ViewGroup) {
                ((ViewGroup) childView.getParent()).removeView(childView);
            }
            container.addView(childView, params);
        }
    }
}
