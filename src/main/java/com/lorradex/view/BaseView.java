package com.lorradex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.render.DataCallback;
import com.lorradex.render.HostCallback;
import com.lorradex.render.ParamsEnricher;
import com.lorradex.render.Player;
import com.lorradex.render.RenderExtra;
import com.lorradex.render.Template;
import com.lorradex.template2.TemplateResolver;
import com.lorradex.util.ColorParser;
import com.lorradex.util.DimensionUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of every template component: one node of a template, the view built for it, its
 * attributes and the data bound to it.
 * <p>
 * ViewBuilder makes a component for a node, hands it the node's attributes, creates its view,
 * adds its children and mounts it; binding data later resolves the ${...} attributes against the
 * data and applies them again.
 */
public abstract class BaseView implements LayoutListener {

    /** 布局尺寸：填满父容器。 */
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    /** 布局尺寸：包裹内容。 */
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public final Context context;
    /** The view createView made; null until onCreate. */
    public View view;
    /** The template node this component was built from. */
    public Template.Node node;
    /** The data bound to this component. */
    public JSONObject data;

    /** Root of the component tree, set by ViewBuilder.setRoot. */
    public BaseView root;
    /** The group this component was added to. */
    public BaseGroup<?> parent;

    public ParamsEnricher renderer;
    public HostCallback hostCallback;
    public DataCallback dataCallback;
    public RenderExtra renderOptions;
    public Player player;

    /** Declared size in pixels, or MATCH_PARENT / WRAP_CONTENT. */
    public int layoutWidth = WRAP_CONTENT;
    public int layoutHeight = WRAP_CONTENT;

    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;

    public int visibility = View.VISIBLE;
    public int backgroundColor;
    public boolean hasBackground;
    public boolean gestureEnabled;

    /** Wall-clock time of the last attach to a window, 0 before the first. */
    public long attachTime;

    public BaseView(Context context) {
        this.context = context;
    }

    /** Makes this component's view. */
    public abstract View createView();

    /** Called by onCreate to make the view; components that wrap createView override this. */
    public View onCreateView() {
        return createView();
    }

    /** Creates the view once, then applies the attributes set so far. */
    public void onCreate() {
        if (view == null) {
            view = onCreateView();
        }
        if (view != null) {
            applyAttributes();
        }
    }

    /** Called when the view leaves its window. */
    public void onPause() {
    }

    /** Called once the component's tree is torn down. */
    public void onDestroy() {
    }

    /** Called after the children are added. */
    public void mount() {
    }

    /** Clears what one binding left, so the component can be bound again. */
    public void release() {
    }

    // ========== 节点与属性 ==========

    /** Stores the node and hands each of its attributes to setAttribute. */
    public void setNode(Template.Node node) {
        this.node = node;
        if (node == null) {
            return;
        }
        Iterator<String> keys = node.getAttributes().keys();
        while (keys.hasNext()) {
            String key = keys.next();
            setAttribute(key, resolve(node.getAttribute(key)));
        }
    }

    public Template.Node getNode() {
        return node;
    }

    /** The node's id, or null. */
    public String getId() {
        return node != null ? node.getId() : null;
    }

    /** The node's attributes as JSON; objects such as "milestones" stay objects. */
    public JSONObject getAttributeJson() {
        return node != null ? node.getAttributes() : null;
    }

    /** Takes one attribute; subclasses call super first, then read their own keys. */
    public void setAttribute(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        switch (key) {
            case "width":
                layoutWidth = parseSize(value);
                break;
            case "height":
                layoutHeight = parseSize(value);
                break;
            case "padding":
                paddingLeft = paddingTop = paddingRight = paddingBottom =
                        DimensionUtils.parseDimension(context, value);
                break;
            case "paddingLeft":
                paddingLeft = DimensionUtils.parseDimension(context, value);
                break;
            case "paddingTop":
                paddingTop = DimensionUtils.parseDimension(context, value);
                break;
            case "paddingRight":
                paddingRight = DimensionUtils.parseDimension(context, value);
                break;
            case "paddingBottom":
                paddingBottom = DimensionUtils.parseDimension(context, value);
                break;
            case "visibility":
                if ("gone".equals(value)) {
                    visibility = View.GONE;
                } else if ("invisible".equals(value)) {
                    visibility = View.INVISIBLE;
                } else {
                    visibility = View.VISIBLE;
                }
                break;
            case "background":
                hasBackground = !TextUtils.isEmpty(value);
                backgroundColor = ColorParser.parseColor(value, 0);
                break;
            case "gestureEnabled":
                gestureEnabled = Boolean.parseBoolean(value);
                break;
            default:
                break;
        }
    }

    /** Applies the stored attributes to the view. */
    public void applyAttributes() {
        if (view == null) {
            return;
        }
        view.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);
        view.setVisibility(visibility);
        if (hasBackground) {
            view.setBackgroundColor(backgroundColor);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = layoutWidth;
            lp.height = layoutHeight;
            view.setLayoutParams(lp);
        }
    }

    // "match_parent" and "wrap_content" keep their meaning; anything else is a dimension.
    private int parseSize(String value) {
        if ("match_parent".equals(value) || "100%".equals(value)) {
            return MATCH_PARENT;
        }
        if (TextUtils.isEmpty(value) || "wrap_content".equals(value)) {
            return WRAP_CONTENT;
        }
        return (int) DimensionUtils.parseDimension(context, value);
    }

    // Attribute text with ${...} resolves against the bound data; without data it stays as is.
    private String resolve(String value) {
        if (data == null || value == null || !value.contains("${")) {
            return value;
        }
        return TemplateResolver.resolveTemplate(value, data);
    }

    // ========== 数据 ==========

    /** Binds data: the node's ${...} attributes are resolved against it and applied again. */
    public void setData(JSONObject data) {
        this.data = data;
        if (node != null) {
            Iterator<String> keys = node.getAttributes().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String raw = node.getAttribute(key);
                if (raw != null && raw.contains("${")) {
                    setAttribute(key, resolve(raw));
                }
            }
        }
        applyAttributes();
        bindData();
        if (dataCallback != null) {
            dataCallback.onDataBound(this, data);
        }
        if (player != null) {
            player.onComplete(this, "bind");
        }
    }

    /** Called after data is bound and the attributes are applied. */
    public void bindData() {
    }

    public JSONObject getData() {
        return data;
    }

    // ========== 视图 ==========

    public View getView() {
        return view;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            layoutWidth = params.width;
            layoutHeight = params.height;
        }
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public long getAttachTime() {
        return attachTime;
    }

    // ========== 回调 ==========

    public ParamsEnricher getEnricher() {
        return renderer;
    }

    public void setHostCallback(HostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Hands a component event to the host callback; without one the event is dropped. */
    public void fireEvent(String name, Object[] args) {
        if (hostCallback != null) {
            hostCallback.onEvent(this, name, args);
        }
    }

    // ========== 查找 ==========

    /** The root of view's tree: the root ViewBuilder set, else the topmost parent. */
    public static BaseView getRoot(BaseView view) {
        if (view == null) {
            return null;
        }
        if (view.root != null) {
            return view.root;
        }
        BaseView top = view;
        while (top.parent != null) {
            top = top.parent;
        }
        return top;
    }

    /** This component or the descendant whose node id is id, or null. */
    public BaseView findChildById(String id) {
        if (id != null && id.equals(getId())) {
            return this;
        }
        return null;
    }

    // ========== LayoutListener ==========

    /** Declared pixel sizes measure exactly; MATCH_PARENT and WRAP_CONTENT keep the given specs. */
    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        if (layoutWidth >= 0) {
            width = View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.EXACTLY);
        }
        if (layoutHeight >= 0) {
            height = View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY);
        }
        return new int[]{width, height};
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    /** A size change asks the player to lay the item out again. */
    @Override
    public void onLayoutChanged(int width, int height, int oldWidth, int oldHeight) {
        if (player != null) {
            player.onChange(this, "layout");
        }
    }

    @Override
    public void onAttached() {
        attachTime = System.currentTimeMillis();
        if (player != null) {
            player.onReady();
        }
    }

    @Override
    public void onDetached() {
        onPause();
    }

    @Override
    public void onFocusChanged(boolean hasWindowFocus) {
    }
}
