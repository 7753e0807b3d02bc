package com.lorradex.render;

import android.content.Context;

import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the component tree for a template node, sets its root and binds data to it.
 * <p>
 * A node's name picks the component; the component classes are looked up by name, so a
 * component whose package is not in the build is simply not made.
 */
public class ViewBuilder {

    /** Component class for each node name, keyed in lower case. */
    public static final Map<String, String> COMPONENTS = new HashMap<>();

    static {
        COMPONENTS.put("grid", "com.app.grid.GridComponent");
        COMPONENTS.put("recycler", "com.lorradex.recycler.RecyclerComponent");
        COMPONENTS.put("progressbar", "com.lorradex.progress.ProgressBarComponent");
        COMPONENTS.put("scrollview", "com.lorradex.scroll.ScrollViewComponent");
        COMPONENTS.put("edittext", "com.lorradex.editor.EditTextWidget");
        COMPONENTS.put("framelayout", "com.lorradex.layout.LayoutComponent");
        COMPONENTS.put("spritegame", "com.lorradex.game.SpriteGameView");
        COMPONENTS.put("gamecontainer", "com.lorradex.game.GameContainerView");
    }

    public final Context context;
    /** Data bound right after inflate, or null. */
    public JSONObject initialData;
    public ParamsEnricher renderer;
    public HostCallback hostCallback;
    public DataCallback dataCallback;
    public RenderExtra renderOptions;

    /** The tree the last inflate made. */
    public BaseView inflated;
    /** The root set by setRoot. */
    public BaseView root;

    public ViewBuilder(Context context) {
        this.context = context;
    }

    public void init(JSONObject data, ParamsEnricher renderer) {
        this.initialData = data;
        this.renderer = renderer;
    }

    public void setHostCallback(HostCallback callback) {
        this.hostCallback = callback;
        BaseView tree = current();
        if (tree != null) {
            applyCallbacks(tree);
        }
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
        BaseView tree = current();
        if (tree != null) {
            applyCallbacks(tree);
        }
    }

    public void setRenderOptions(RenderExtra options) {
        this.renderOptions = options;
        BaseView tree = current();
        if (tree != null) {
            applyCallbacks(tree);
        }
    }

    /** Builds the tree for node; null when node is null or its name has no component. */
    public BaseView inflate(Template.Node node) {
        BaseView component = build(node);
        inflated = component;
        if (component != null && initialData != null) {
            bindTree(component, initialData);
        }
        return component;
    }

    /** Marks root as the root of every component in its tree. */
    public void setRoot(BaseView root) {
        this.root = root;
        if (root != null) {
            markRoot(root, root);
        }
    }

    /** Binds data to every component of the tree, parents before children. */
    public void bind(JSONObject data) {
        BaseView tree = current();
        if (tree != null) {
            bindTree(tree, data);
        }
    }

    /** Tears the tree down. */
    public void destroy() {
        BaseView tree = current();
        if (tree != null) {
            tree.onDestroy();
        }
    }

    /** A new component for a node name, or null when the name has no component in the build. */
    public static BaseView create(Context context, String name) {
        if (name == null) {
            return null;
        }
        String className = COMPONENTS.get(name.toLowerCase(Locale.US));
        if (className == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(className);
            Constructor<?> constructor = type.getConstructor(Context.class);
            return (BaseView) constructor.newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private BaseView current() {
        return root != null ? root : inflated;
    }

    private BaseView build(Template.Node node) {
        if (node == null) {
            return null;
        }
        BaseView component = create(context, node.getName());
        if (component == null) {
            return null;
        }
        component.renderer = renderer;
        component.hostCallback = hostCallback;
        component.dataCallback = dataCallback;
        component.renderOptions = renderOptions;
        component.setNode(node);
        component.onCreate();
        if (component instanceof BaseGroup) {
            for (Template.Node childNode : node.getChildren()) {
                BaseView child = build(childNode);
                if (child != null) {
                    ((BaseGroup<?>) component).addChild(child);
                }
            }
        }
        component.mount();
        return component;
    }

    private void applyCallbacks(BaseView component) {
        component.hostCallback = hostCallback;
        component.dataCallback = dataCallback;
        component.renderOptions = renderOptions;
        if (component instanceof BaseGroup) {
            for (BaseView child : ((BaseGroup<?>) component).getChildren()) {
                applyCallbacks(child);
            }
        }
    }

    private static void markRoot(BaseView component, BaseView root) {
        component.root = root;
        if (component instanceof BaseGroup) {
            for (BaseView child : ((BaseGroup<?>) component).getChildren()) {
                markRoot(child, root);
            }
        }
    }

    private static void bindTree(BaseView component, JSONObject data) {
        component.setData(data);
        if (component instanceof BaseGroup) {
            for (BaseView child : ((BaseGroup<?>) component).getChildren()) {
                bindTree(child, data);
            }
        }
    }
}
