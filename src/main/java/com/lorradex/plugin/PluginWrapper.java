/*
 * Combines three sources behind the SessionInfo and Settings interfaces. Per-session values come
 * from primaryModel, a Handle built from a kind number and a PluginValueSet; mutable configuration
 * goes to settings, a SessionConfig; optional request extras come from extraInfo. Nearly every
 * interface method forwards to one of these and falls back to a fixed default (0, false, an empty
 * string, null or -1) when its target field is null, as it is for a copy made from a null source.
 * getVolume and isShareCacheEnabled add their own rules on top of the forwarded values.
 */
package com.lorradex.plugin;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.lorradex.meta.ClassMeta;
import com.lorradex.slot.PluginSlot;
import com.lorradex.extra.ExtraConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@ClassMeta(values = {0, 1, 1998, 26})
public class PluginWrapper implements SessionInfo, Settings {
    // Plain flag read and written only through getEnabled and setEnabled; nothing else here
    // consults it.
    public boolean enabled;

   public  String label;
   // Set after construction through setExtraInfo; until then every getExtra accessor returns its
   // default.
   public   ExtraConfig extraInfo;

    public Settings settings;

    // Returns the live settings object, so changes made through it show up in this wrapper's
    // forwarding getters.
    public Settings getSettings() {
        return settings;
    }



    public SessionInfo primaryModel;

    // init builds the model and a new SessionConfig, and label is then filled from bulletinId.
    public PluginWrapper(int sizeInfo, PluginValueSet value, String bulletinId) {
        init(sizeInfo, value, null);
        label = bulletinId;
    }

    // Builds primaryModel from the kind and value set and gives settings a new SessionConfig.
    private void init(int kind, PluginValueSet value, Settings target) {
        primaryModel = new Handle(kind, value);
        settings = new SessionConfig();
    }

    // Rebuilds the model from the source's getMaxRetries value, passed where the other constructor
    // passes sizeInfo, and from a value set regenerated out of its argument array through
    // PluginFactory; with a null source every field stays null and all forwarders return their
    // defaults.
    public PluginWrapper(PluginWrapper other) {
        if (other != null) {
            init(other.getMaxRetries(), PluginFactory.from(other.getArgs()).values(), (other.getSettings()));
            label = other.getLabel();
        }
    }

    public String getLabel() {
        return label;
    }



    // Timeout, priority, JSON config and URL are kept in the SessionConfig, not in the model.
    @Override
    public void setTimeout(int timeout) {
        if (settings != null) {
            settings.setTimeout(timeout);
        }
    }

    @Override
    public int getPriority() {
        if (settings != null) {
            return settings.getPriority();
        }
        return 0;
    }

    @Override
    public void setJsonConfig(JSONObject jsonConfig) {
        if (settings != null) {
            settings.setJsonConfig(jsonConfig);
        }
    }

    @Override
    public JSONObject getJsonConfig() {
        if (settings != null) {
            return settings.getJsonConfig();
        }
        return null;
    }

    @Override
    public void setUrl(String url) {
        if (settings != null) {
            settings.setUrl(url);
        }
    }

    @Override
    public String getUrl() {
        if (settings != null) {
            return settings.getUrl();
        }
        return null;
    }

    // From here the session values are read from primaryModel, each returning a neutral default
    // when the model is absent.
    @Override
    public float getScale() {
        if (primaryModel != null) {
            return primaryModel.getScale();
        }
        return 0;
    }




    @Override
    public float getRatio() {
        if (primaryModel != null) {
            return primaryModel.getRatio();
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        if (primaryModel != null) {
            return primaryModel.isReady();
        }
        return false;
    }

    @Override
    public void setLimit(int limit) {
        if (primaryModel != null) {
            primaryModel.setLimit(limit);
        }
    }

    @Override
    public int getLimit() {
        if (primaryModel != null) {
            return primaryModel.getLimit();
        }
        // Unlike the other numeric forwarders, this one falls back to -1, not 0.
        return -1;
    }

    @Override
    public boolean isActive2() {
        if (primaryModel != null) {
            return primaryModel.isActive2();
        }
        return false;
    }

    @Override
    public void setDelay(int delay) {
        if (primaryModel != null) {
            primaryModel.setDelay(delay);
        }
    }

    @Override
    public PluginSlot getHandler() {
        if (primaryModel != null) {
            return primaryModel.getHandler();
        }
        return null;
    }

    @Override
    public int getMaxRetries() {
        if (primaryModel != null) {
            return primaryModel.getMaxRetries();
        }
        return 0;
    }

    @Override
    public String getAlias() {
        if (primaryModel != null) {
            return primaryModel.getAlias();
        }
        return "";
    }

    @Override
    public void setSecret(String secret) {
        if (primaryModel != null) {
            primaryModel.setSecret(secret);
        }
    }

    @Override
    public String getRegion() {
        if (primaryModel != null) {
            return primaryModel.getRegion();
        }
        return "";
    }

    @Override
    public int getTimeout2() {
        if (primaryModel != null) {
            return primaryModel.getTimeout2();
        }
        return 0;
    }



    @Override
    public int getBufferSize() {
        if (primaryModel != null) {
            return primaryModel.getBufferSize();
        }
        return 0;
    }


    @Override
    public int getVolume() {
        // Only kinds 5 and 9 compute a level; every other kind answers 1. The extras level wins
        // unless it is 0, then the model's volume is used, and the result is clamped to 1..3:
        // level 0 with model volume 7 gives 3, level 2 gives 2, and a negative value gives 1.
        int endIndex = 1;
        if (5 == getMaxRetries()
                || 9 == getMaxRetries()) {
            int tmp = 0;
            if (extraInfo != null) {
                tmp = extraInfo.getLevel();
            }
            if (tmp == 0) {
                if (primaryModel != null) {
                    tmp = primaryModel.getVolume();
                }
            }
            if (tmp <= 0) {
                endIndex = 1;
            } else if (tmp >= 3) {
                endIndex = 3;
            } else {
                endIndex = tmp;
            }
        }
        return endIndex;
    }

    @Override
    public boolean isMuted() {
        if (primaryModel != null) {
            return primaryModel.isMuted();
        }
        return false;
    }


    @Override
    public String getHost() {
        if (primaryModel != null) {
            return primaryModel.getHost();
        }
        return "";
    }

    @Override
    public int getPort() {
        if (primaryModel != null) {
            return primaryModel.getPort();
        }
        return 0;
    }

    @Override
    public String getPath() {
        if (primaryModel != null) {
            return primaryModel.getPath();
        }
        return "";
    }

    @Override
    public String getScheme() {
        if (primaryModel != null) {
            return primaryModel.getScheme();
        }
        return "";
    }

    @Override
    public int getCount2() {
        if (primaryModel != null) {
            return primaryModel.getCount2();
        }
        return 0;
    }

    @Override
    public boolean isLocked() {
        if (primaryModel != null) {
            return primaryModel.isLocked();
        }
        return false;
    }

    @Override
    public String getVersionName() {
        if (primaryModel != null) {
            return primaryModel.getVersionName();
        }
        return "";
    }

    @Override
    public boolean isDebug() {
        if (primaryModel != null) {
            return primaryModel.isDebug();
        }
        return false;
    }

    @Override
    public Map<String, Object> getParams() {
        if (primaryModel != null) {
            return primaryModel.getParams();
        }
        // Without a model the caller still gets an empty, writable map rather than null.
        return new ConcurrentHashMap<>();
    }

    @Override
    public SparseArray<Object> getArgs() {
        if (primaryModel != null) {
            return primaryModel.getArgs();
        }
        // Falls back to the factory's default array, which the copy constructor then turns into a
        // value set.
        return PluginFactory.DEFAULT.sparseArray();
    }

    @Override
    public Map<String, Object> getHeaders() {
        if (primaryModel != null) {
            return primaryModel.getHeaders();
        }
        // Unlike getParams, a missing model yields null here, not an empty map.
        return null;
    }

    public void setExtraInfo(ExtraConfig ReqExtraInfo) {
        extraInfo = ReqExtraInfo;
    }

    public ExtraConfig getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String getDescription() {
        if (primaryModel != null) {
            return primaryModel.getDescription();
        }
        return null;
    }

    @Override
    public boolean isOnline() {
        if (primaryModel != null) {
            return primaryModel.isOnline();
        }
        return false;
    }

    // The getExtra accessors read extraInfo directly and return 0, 0L, 0.0 or an empty string when
    // no extras were set.
    public long getExtraLong() {
        if (extraInfo != null) {
            return extraInfo.getLong();
        }
        return 0L;
    }

    public String getExtraName() {
        if (extraInfo != null) {
            return extraInfo.getName();
        }
        return "";
    }

    public double getExtraDouble() {
        if (extraInfo != null) {
            return extraInfo.getDouble();
        }
        return (double) 0;
    }

    public int getExtraCount() {
        if (extraInfo != null) {
            return extraInfo.getKind();
        }
        return 0;
    }

    public int getExtraIndex() {
        if (extraInfo != null) {
            return extraInfo.getIndex();
        }
        return 0;
    }

    public String getExtraTag() {
        if (extraInfo != null) {
            return extraInfo.getTag();
        }
        return "";
    }

    public int getExtraRank() {
        if (extraInfo != null) {
            return extraInfo.getRank();
        }
        return 0;
    }

    public String getExtraKind() {
        if (extraInfo != null) {
            return extraInfo.getCount();
        }
        return "";
    }

    public String getExtraSource() {
        if (extraInfo != null) {
            return extraInfo.getSource();
        }
        return "";
    }

    public int getExtraScore() {
        if (extraInfo != null) {
            return extraInfo.getScore();
        }
        return 0;
    }

    // From here the Settings methods forward to the SessionConfig in settings, using defaults only
    // when settings is null.
    @Override
    public String getKey() {
        if (settings != null) {
            return settings.getKey();
        }
        return "";
    }

    @Override
    public void setKey(String url) {
        if (settings != null) {
            settings.setKey(url);
        }
    }

    @Override
    public void setLevel(int flags) {
        if (settings != null) {
            settings.setLevel(flags);
        }
    }

    @Override
    public int getCount() {
        if (settings != null) {
            return settings.getCount();
        }
        return 0;
    }

    @Override
    public int getStatus() {
        if (settings != null) {
            return settings.getStatus();
        }
        return 0;
    }

    @Override
    public void setCount(int fd) {
        if (settings != null) {
            settings.setCount(fd);
        }
    }

    @Override
    public void setStatus(int status) {
        if (settings != null) {
            settings.setStatus(status);
        }
    }

    @Override
    public int getMode() {
        if (settings != null) {
            return settings.getMode();
        }
        return 0;
    }

    @Override
    public int getTimeout() {
        if (settings != null) {
            return settings.getTimeout();
        }
        return 0;
    }

    @Override
    public void setMode(int mode) {
        if (settings != null) {
            settings.setMode(mode);
        }
    }

    @Override
    public String getTitle() {
        if (settings != null) {
            return settings.getTitle();
        }
        return "";
    }

    @Override
    public void setTitle(String title) {
        if (settings != null) {
            settings.setTitle(title);
        }
    }

    @Override
    public boolean isActive() {
        if (settings != null) {
            return settings.isActive();
        }
        return false;
    }

    // Returns the Boolean stored under use_share_cache in getParams, but only for kinds 1, 3, 5, 7
    // and 10; a null map, a missing key or a non-Boolean value gives false. Example: kind 5 with
    // use_share_cache true gives true, kind 9 with the same map gives false.
    public boolean isShareCacheEnabled() {
        int kind = getMaxRetries();
        boolean res = false;
        Map<String, Object>  extend = null;
        if((extend = getParams()) == null){
            return res;
        }
        Object value = null;
        if (((value = extend.get("use_share_cache")) instanceof Boolean)) {
            res = (Boolean) value;
        } else {
            return res;
        }

        if (kind == 3 || kind == 1 || kind == 5 || kind == 10 || kind == 7) {
            return res;
        }
        return false;
    }




    // Does nothing when there is no model yet or the new value set is null; otherwise the Handle
    // is rebuilt with getMaxRetries read from the old model before it is replaced, so the kind
    // number carries over.
    public void setModel(PluginValueSet model) {
        if (primaryModel == null) {
            return;
        }
        if (model == null) {
            return;
        }
        primaryModel = new Handle(getMaxRetries(), model);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }



}
