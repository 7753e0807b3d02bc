/*
 * Holds ad slot settings on top of AdSlotRequest: a vendor provider, JSON options, scale, ratio,
 * an enabled flag and a count. They are filled through the nested fluent Builder, whose setters
 * return the builder for chaining. build and create both construct the config. The constructor
 * copies each value through the Builder's static accessors after the superclass has taken its own
 * part of the same builder.
 */
package com.lorradex.adslot;

import com.lorradex.meta.ClassMeta;
import com.lorradex.core.AdSlotRequest;
import com.lorradex.vendor.AdProvider;

import org.json.JSONObject;

@ClassMeta(id = {0, 1, 355, 8})
public class AdSlotConfig extends AdSlotRequest {

    public float scale;
    public float ratio; // 显示的比例
    // The initializer value 3 is overwritten by the constructor with the builder's count. A
    // builder whose setCount was never called therefore yields 0.
    public int count = 3;
    public boolean enabled; // 是否可用

    // AdFetcher casts its request to this class and sends every vendor event to this provider, so
    // it must be set before a fetch.
    public AdProvider provider;
    public JSONObject options;

    public AdSlotConfig(Builder builder) {
        // The superclass constructor runs first, so AdSlotRequest state is set before these fields.
        super(builder);
        this.options = Builder.getOptions(builder);
        this.provider = Builder.getProvider(builder);
        this.scale = Builder.getScale(builder);
        this.ratio = Builder.getRatio(builder);
        this.enabled = Builder.isEnabled(builder);
        this.count = Builder.getCount(builder);
    }

    @ClassMeta(id = {0, 1, 355, 546})
    public static class Builder extends AdSlotRequest.Builder {
        public JSONObject options;
        public AdProvider provider;
        public float scale; // 展示大小
        public float ratio; // 展示比例
        public boolean enabled; // 是否开启
        public int count; // 数量

        public Builder setOptions(JSONObject options) {
            this.options = options;
            return this;
        }

        public Builder setProvider(AdProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        // Each call returns a new config built from the builder's current values.
        public AdSlotConfig build() {
            return new AdSlotConfig(this);
        }

        // Lets generic AdSlotRequest.Builder callers get an AdSlotConfig.
        @Override
        public AdSlotRequest create() {
            return build();
        }

        // Static accessors let the config constructor read the builder it receives as a parameter.
        public static JSONObject getOptions(Builder builder) {
            return builder.options;
        }

        public static AdProvider getProvider(Builder builder) {
            return builder.provider;
        }

        public static float getScale(Builder builder) {
            return builder.scale;
        }

        public static float getRatio(Builder builder) {
            return builder.ratio;
        }

        public static boolean isEnabled(Builder builder) {
            return builder.enabled;
        }

        public static int getCount(Builder builder) {
            return builder.count;
        }
    }

    public float getScale() {
        return this.scale;
    }

    public float getRatio() {
        return this.ratio;
    }

    public JSONObject getOptions() {
        return this.options;
    }

    public AdProvider getProvider() {
        return this.provider;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getCount() {
        return this.count;
    }

}
