/*
 * Component whose view is a UGScrollView. It passes itself to the view as its listener, so
 * measure, layout and window events flow back to it, and it uses the layout component's view
 * holder type.
 */
package com.lorradex.scroll;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.lorradex.component.ViewComponent;
import com.lorradex.layout.LayoutComponent;
import com.lorradex.meta.ClassMeta;

@ClassMeta(values = {0, 1, 1987, 19})
public class ScrollViewComponent extends ViewComponent<ScrollView> {

    public ScrollViewComponent(Context context) {
        super(context);
    }

    @Override
    public ViewComponent.ViewHolder createViewHolder() {
        return new LayoutComponent.LayoutViewHolder(this);
    }

    @Override
    public View createView() {
        return createScrollView();
    }

    public ScrollView createScrollView() {
        UGScrollView scrollView = new UGScrollView(context);
        // Without this listener the view measures like a plain ScrollView and makes no callbacks.
        scrollView.setListener(this);
        return scrollView;
    }
}
