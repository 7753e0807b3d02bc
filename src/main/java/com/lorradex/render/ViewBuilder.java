/*
 * Turns a parsed template node tree into a tree of components. inflate recurses through build,
 * which makes each component from its node name, hands it the builder's renderer and callbacks,
 * builds children only for groups, and mounts it once its children are added. Later calls act on
 * the current tree: the root from setRoot if there is one, otherwise the last inflate result. init
 * must come before inflate, because build copies renderer and inflate binds initialData.
 */
package com.lorradex.render;

import android.content.Context;

import com.app.grid.GridComponent;
import com.lorradex.anim.AnimatedView;
import com.lorradex.editor.EditTextWidget;
import com.lorradex.game.GameContainerView;
import com.lorradex.game.SpriteGameView;
import com.lorradex.layout.LayoutComponent;
import com.lorradex.progress.ProgressBarComponent;
import com.lorradex.recycler.RecyclerComponent;
import com.lorradex.scroll.ScrollViewComponent;
import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Builds the component tree for a template node, sets its root and binds data to it.
 * <p>
 * A node's name picks the component.
 */
public class ViewBuilder {

    public final Context context;
    /** Data bound right after inflate, or null. */
    public JSONObject initialData;
    /**
     * Copied into each component only at build time, and applyCallbacks does not refresh it, so a
     * later init does not reach an existing tree.
     */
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

    /**
     * Each of the three setters stores its value and then pushes hostCallback, dataCallback and
     * renderOptions together down the current tree. With no tree yet, build hands the values out
     * later, so the setters may be called before or after inflate.
     */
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
        // A null result still replaces inflated, so a failed inflate drops the previous tree
        // unless setRoot holds one.
        BaseView component = build(node);
        inflated = component;
        // Data is bound only after the whole tree is built and mounted.
        if (component != null && initialData != null) {
            bindTree(component, initialData);
        }
        return component;
    }

    /** Marks root as the root of every component in its tree. */
    public void setRoot(BaseView root) {
        // setRoot(null) clears root, so current() falls back to inflated; components keep the root
        // they were marked with.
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
            // onDestroy is called on the top component only. Neither root nor inflated is cleared,
            // so a later bind still reaches this tree.
            tree.onDestroy();
        }
    }

    /** A new component for a node name, matched in lower case, or null when the name has none. */
    public static BaseView create(Context context, String name) {
        if (name == null) {
            return null;
        }
        // Locale.US keeps lower-casing the same on every device, even where the default locale
        // changes letters such as the Turkish dotless i; "GRID" and "Grid" both reach case "grid".
        switch (name.toLowerCase(Locale.US)) {
            case "grid":
                return new GridComponent(context);
            case "recycler":
                return new RecyclerComponent(context);
            case "progressbar":
                return new ProgressBarComponent(context);
            case "scrollview":
                return new ScrollViewComponent(context);
            case "edittext":
                return new EditTextWidget(context);
            case "framelayout":
                return new LayoutComponent(context);
            case "spritegame":
                return new SpriteGameView(context);
            case "gamecontainer":
                return new GameContainerView(context);
            case "lottie":
                return new AnimatedView(context);
            default:
                return null;
        }
    }

    private BaseView current() {
        return root != null ? root : inflated;
    }

    /**
     * A null node or an unknown name yields null, and a group skips such children, so one unknown
     * name drops that node's whole subtree.
     */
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
        // mount comes after every child has been built and mounted, so mounts run children first,
        // while onCreate calls run parents first.
        component.mount();
        return component;
    }

    /**
     * Recurses only through group children, and renderer is left as build set it.
     */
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

    /**
     * Every component gets the same root, the top one included, so after setRoot(r), r.root is r.
     */
    private static void markRoot(BaseView component, BaseView root) {
        component.root = root;
        if (component instanceof BaseGroup) {
            for (BaseView child : ((BaseGroup<?>) component).getChildren()) {
                markRoot(child, root);
            }
        }
    }

    /**
     * Every component gets the same data object, not a slice of it, and each parent's setData runs
     * before its children's.
     */
    private static void bindTree(BaseView component, JSONObject data) {
        component.setData(data);
        if (component instanceof BaseGroup) {
            for (BaseView child : ((BaseGroup<?>) component).getChildren()) {
                bindTree(child, data);
            }
        }
    }
}
