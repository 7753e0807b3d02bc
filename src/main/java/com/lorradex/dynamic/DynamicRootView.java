package com.lorradex.dynamic;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorradex.render.RenderRequest;

/**
 * Root view of a dynamic layout; it keeps the request the layout renders with.
 */
public class DynamicRootView extends FrameLayout {

    public final RenderRequest renderRequest;

    public DynamicRootView(Context context, RenderRequest renderRequest) {
        super(context);
        this.renderRequest = renderRequest;
    }

    /** The request, or null when the root was made without one. */
    public RenderRequest getRenderRequest() {
        return renderRequest;
    }
}
