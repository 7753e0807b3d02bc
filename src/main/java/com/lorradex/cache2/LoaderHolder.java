/*
 * Holds, for one ad type, a loader and optionally a preloader, both built in the constructor, and
 * picks a LoadStrategy from the current ad config. getLoader recomputes the config state on each
 * call and rebuilds the strategy only when that state differs from the last one. canShow consults
 * ShowPolicy for a single AdInfo.
 */
package com.lorradex.cache2;

import com.lorradex.adconfig.AdConfigStore;
import com.lorradex.ad.AdInfo;
import com.lorradex.adtype1.AdType1Loader;
import com.lorradex.adtype5.AdType5Loader;
import com.lorradex.adtype6.AdType6Loader;
import com.lorradex.adtype78.AdType7Loader;
import com.lorradex.adtype78.AdType8Loader;
import com.lorradex.adtype9.AdType9Loader;
import com.lorradex.callback2.SdkContext;
import com.lorradex.display.ShowPolicy;
import com.lorradex.loader.AdLoader;
import com.lorradex.meta.ClassMeta;
import com.lorradex.preload.PreLoader;
import com.lorradex.strategy.LoadStrategy;
import com.lorradex.strategy.QueueDownloadStrategy;
import com.lorradex.strategy.QueuePriorityStrategy;
import com.lorradex.strategy.QueueShortageStrategy;
import com.lorradex.strategy.QueueStrategy;

@ClassMeta(value = {0, 1, 1081, 26})
public class LoaderHolder {


    //广告类型
    public int type;
    //预加载器
    public AdLoader preloader;
    //加载器
    public AdLoader loader;

    //缓存当前加载器
    public LoadStrategy currentLoader;

    // Holds the state used to build currentLoader. The initial -2 does not cause reuse on the
    // first call, because currentLoader is still null then.
    public int lastState = -2;

    public LoaderHolder(int type) {
        this.type = type;
        // 统一在构造方法里按 type 装配加载器
        initLoaders();
    }

    // Returns -2 when no config exists, the config's mode when rotation mode is on and the SDK
    // cache is enabled, and -1 otherwise.
    private int resolveState() {
        AdConfigStore.Config config = getConfig();
        //广告配置获取不到，啥也不干
        if (config == null) {
            return -2;
        }
        //广告模式为轮流模式，且开关打开，返回对应的类型，加载对应的加载器
        if (config.isRotationMode() && SdkContext.getCache().isEnabled()) {
            return config.getMode();
        }
        return -1;
    }

    /**
     * 按 type 装配加载器实现。
     */
    private void initLoaders() {
        // Types 1, 5 and 9 get both a PreLoader and a loader, while 6, 7 and 8 get only a loader.
        // Any other type leaves both fields null.
        switch (type) {
            case 1:

                preloader = new PreLoader(this, type);
                loader = new AdType1Loader(this);
                break;
            case 5:

                preloader = new PreLoader(this, type);
                loader = new AdType5Loader(this);
                break;
            case 6:

                loader = new AdType6Loader(this);
                break;
            case 7:
                loader = new AdType7Loader(this);
                break;
            case 8:
                loader = new AdType8Loader(this);
                break;
            case 9:

                preloader = new PreLoader(this, type);
                loader = new AdType9Loader(this);
                break;
            default:
                break;
        }
    }


    // Display is refused only when ShowPolicy reports state 3. Every other state allows it.
    public boolean canShow(AdInfo adInfo) {


        switch (ShowPolicy.getInstance().getShowState(adInfo)) {
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * 按 type 获取广告配置。
     */
    public AdConfigStore.Config getConfig() {
        return AdConfigStore.getConfig(type);
    }


    public LoadStrategy getLoader() {
        int state = resolveState();
        // state 不变，直接复用
        // 复用缓存
        if (currentLoader != null && state == lastState) {
            return currentLoader;
        }
        // States -1, 0, 1 and 3 map to the queue strategies. Any other value, including -2 (no
        // config) or a mode of 2, falls back to LoaderFactory.createDefault.
        switch (state) {
            case -1:
                currentLoader = new QueueStrategy(type);
                break;
            case 0:
                currentLoader = new QueuePriorityStrategy(type);
                break;
            case 1:
                currentLoader = new QueueDownloadStrategy(type);
                break;
            case 3:
                currentLoader = new QueueShortageStrategy(type);
                break;
            default:
                currentLoader = LoaderFactory.createDefault(type);
                break;
        }
        // 记录本次使用的 state
        lastState = state;
        return currentLoader;

    }

    // Returns the preloader only when cac is true and the type has one. Otherwise it returns
    // loader, which is null for unsupported types.
    public AdLoader pickLoader(boolean cac) {
        if (cac && preloader != null) {
            return preloader;
        }
        return loader;
    }
}
