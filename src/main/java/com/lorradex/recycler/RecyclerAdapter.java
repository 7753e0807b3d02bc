/*
 * Turns a list of DataItem records into RecyclerView rows, each built from the template node whose
 * id matches the item's id. setItemMap gives each template id an index, and that index serves as
 * the view type. onCreateViewHolder inflates the template through a ViewBuilder kept in the
 * holder, and onBindViewHolder feeds the item's JSON to that builder. Around each bind the
 * component tree is detached from its callbacks and given a Player that requests layout on change;
 * onViewRecycled undoes both.
 */
package com.lorradex.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;
import com.lorradex.model.DataItem;
import com.lorradex.render.DataCallback;
import com.lorradex.render.HostCallback;
import com.lorradex.render.ParamsEnricher;
import com.lorradex.render.Player;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 1008, 8})
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ParamsEnricher renderer;

    // Rows in adapter order; the position indexes this list directly in every bind and type
    // lookup.
    public final List<DataItem> items = new ArrayList<>();

    public Map<String, Template.Node> itemMap;
    // indexById and idList are inverse mappings rebuilt together by setItemMap: an id's index in
    // idList is its view type.
    public final Map<String, Integer> indexById = new HashMap<>();
    public final List<String> idList = new ArrayList<>();
    public HostCallback hostCallback;
    public DataCallback dataCallback;

    // Incremented on each non-empty appendItems.
    public int version = 0;

    public RecyclerAdapter(Context context, ParamsEnricher renderer) {
        this.context = context;
        this.renderer = renderer;
    }

    // Indices follow the map's key iteration order, so view-type numbers depend on the map
    // supplied. A null map leaves no types, and every item then gets an empty holder.
    public void setItemMap(Map<String, Template.Node> itemMap) {
        this.itemMap = itemMap;
        indexById.clear();
        idList.clear();
        if (itemMap != null) {
            for (String id : itemMap.keySet()) {
                indexById.put(id, idList.size());
                idList.add(id);
            }
        }
    }

    public void setHostCallback(HostCallback callback) {
        this.hostCallback = callback;
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        String id = items.get(position).getId();
        Integer idx = indexById.get(id);
        if (idx == null) {
            // -1 marks an item whose id has no template; onCreateViewHolder turns any out-of-range
            // type into an empty placeholder row.
            return -1;
        }
        return idx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        String id = (vt >= 0 && vt < idList.size()) ? idList.get(vt) : null;
        Template.Node node = (id != null && itemMap != null) ? itemMap.get(id) : null;
        if (node == null) {
            return new EmptyViewHolder(new View(context));
        }

        // Each holder gets its own ViewBuilder, kept with it so later binds push data into the
        // same inflated tree.
        ViewBuilder binder = new ViewBuilder(context);
        binder.init(null, renderer);

        BaseView v = binder.inflate(node);

        binder.setHostCallback(hostCallback);
        binder.setDataCallback(dataCallback);

        binder.setRoot(v);

        // A template that inflates to nothing still needs a holder, so an empty placeholder is
        // returned.
        if (v == null) {
            return new EmptyViewHolder(new View(context));
        }

        // The component's own layout size becomes the row's layout params, so RecyclerView
        // measures the row at the size the template gives.
        v.setLayoutParams(new ViewGroup.LayoutParams(v.getLayoutWidth(), v.getLayoutHeight()));

        ItemViewHolder vh = new ItemViewHolder(v.getView());
        vh.component = v;
        vh.binder = binder;
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }

        ItemViewHolder vh = (ItemViewHolder) holder;
        DataItem m = items.get(position);
        if (m == null || vh.component == null) {
            return;
        }

        // Clears the host and data callbacks and releases every component in the tree before
        // binding, so a reused holder starts without what its previous binding set.
        releaseHolder(vh);

        vh.component.setLayoutParams(new ViewGroup.LayoutParams(
                vh.component.getLayoutWidth(),
                vh.component.getLayoutHeight()));

        JSONObject data = m.getData();
        vh.binder.bind(data);

        // 子组件变化时请求重新布局
        attachLayoutListener(vh);
    }

    // With no payload this is a full bind. With a payload only the data is bound again, skipping
    // release and the layout listener, and positions past the end are ignored.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        if (holder instanceof ItemViewHolder && position < items.size()) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            JSONObject data = items.get(position).getData();
            vh.binder.bind(data);
        }
    }

    private void releaseHolder(ItemViewHolder holder) {
        detachComponent(holder.component);
    }

    // Recurses depth-first through BaseGroup children, so every nested component loses its
    // callbacks and is released.
    private void detachComponent(BaseView component) {
        if (component == null) {
            return;
        }

        component.setHostCallback((HostCallback) null);
        component.setDataCallback((DataCallback) null);
        component.release();

        if (component instanceof BaseGroup) {
            List<BaseView> children = ((BaseGroup<?>) component).getChildren();
            if (children != null) {
                for (BaseView child : children) {
                    detachComponent(child);
                }
            }
        }
    }

    private void attachLayoutListener(ItemViewHolder holder) {
        if (holder == null || holder.component == null) {
            return;
        }
        final View view = holder.component.getView();
        bindRequestLayout(holder.component, view);
    }

    // Installs Players on every component in the tree. Any onChange posts requestLayout on the
    // row's root view, so a nested change re-measures the whole row.
    private void bindRequestLayout(BaseView component, final View view) {
        if (component == null) {
            return;
        }
        component.setPlayer(new Player() {
            @Override
            public void onReady() {
            }

            @Override
            public void onChange(BaseView source, String value) {
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestLayout();
                        }
                    });
                }
            }

            @Override
            public void onComplete(BaseView source, String value) {

            }
        });
        if (component instanceof BaseGroup) {
            List<BaseView> children = ((BaseGroup<?>) component).getChildren();
            if (children != null) {
                for (BaseView child : children) {
                    bindRequestLayout(child, view);
                }
            }
        }
    }

    // Builds a new list with null entries dropped; a null source gives an empty list.
    private static List<DataItem> copyNonNull(List<DataItem> src) {
        List<DataItem> ret = new ArrayList<>();
        if (src != null) {
            for (DataItem m : src) {
                if (m != null) {
                    ret.add(m);
                }
            }
        }
        return ret;
    }

    public void appendItems(List<DataItem> list) {
        List<DataItem> safe = copyNonNull(list);
        if (safe.isEmpty()) {
            return;
        }
        // start is the old size, so with 4 existing rows and 3 new ones, positions 4 to 6 are
        // reported as inserted.
        version++;
        int start = items.size();
        items.addAll(safe);
        notifyItemRangeInserted(start, safe.size());
    }

    // Recycling strips callbacks and Players from the whole tree, so a pooled holder keeps no
    // listener from the row it showed.
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            if (vh.component != null) {
                detachComponent(vh.component);
                clearListener(vh.component);
            }
        }
    }

    private void clearListener(BaseView component) {
        if (component == null) {
            return;
        }
        component.setPlayer((Player) null);
        if (component instanceof BaseGroup) {
            List<BaseView> children = ((BaseGroup<?>) component).getChildren();
            if (children != null) {
                for (BaseView child : children) {
                    clearListener(child);
                }
            }
        }
    }

    // component is the inflated root for this row; binder is the ViewBuilder that produced it and
    // binds new data into it.
    @ClassMeta(value = {0, 1, 1008, 782})
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public BaseView component;

        public ViewBuilder binder;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Placeholder around a bare View for items without a usable template; both bind methods skip
    // it.
    @ClassMeta(value = {0, 1, 1008, 546})
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

}
