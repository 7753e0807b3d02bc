package com.lorradex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A component whose view holds the views of its child components.
 *
 * @param <V> the type of view the group builds
 */
public abstract class BaseGroup<V extends View> extends BaseView {

    /** Child components, in the order they were added. */
    public final List<BaseView> children = new ArrayList<>();

    public BaseGroup(Context context) {
        super(context);
    }

    /** Adds a child with layout params made from its declared size. */
    public void addChild(BaseView child) {
        if (child == null) {
            return;
        }
        addChild(child, new ViewGroup.LayoutParams(child.getLayoutWidth(), child.getLayoutHeight()));
    }

    /** Adds a child and puts its view into this group's view. */
    public void addChild(BaseView child, ViewGroup.LayoutParams params) {
        if (child == null) {
            return;
        }
        children.add(child);
        child.parent = this;
        View childView = child.getView();
        if (childView != null && view instanceof ViewGroup) {
            if (childView.getParent() instanceof ViewGroup) {
                ((ViewGroup) childView.getParent()).removeView(childView);
            }
            ((ViewGroup) view).addView(childView, params);
        }
    }

    public List<BaseView> getChildren() {
        return children;
    }

    @Override
    public BaseView findChildById(String id) {
        BaseView self = super.findChildById(id);
        if (self != null) {
            return self;
        }
        for (BaseView child : children) {
            BaseView found = child.findChildById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseView child : children) {
            child.onDestroy();
        }
    }
}
