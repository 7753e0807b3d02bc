/*
 * Tracks one ad interaction's lifecycle as a single integer state changed under the instance lock,
 * parses its config JSON into InteractConfig, and carries screen and sensor readings as JSON
 * payloads. Callers report show, foreground, interaction, closing, dismissal and finish events,
 * and each method moves state only from the values it accepts, so the resulting number depends on
 * call order. InteractSnapshot is filled through its builder and serialized on demand. The three
 * sensor classes copy their builder values into final fields and pass themselves to register.
 * Every toJson logs and returns a partly filled object if a put throws.
 */
package com.lorradex.interact;

import com.lorradex.meta.ClassMeta;
import com.lorradex.callback2.SdkContext;
import com.lorradex.device.DeviceUtils;
import com.lorradex.events.EventInfo;
import com.lorradex.business.BaseBusiness;
import com.lorradex.business.BaseSensorBusiness;
import com.lorradex.business.JsonProvider;
import com.lorradex.hls.Logger;
import com.lorradex.plugin.PluginChecker;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 270,5})
public class AdUserInteractBusiness extends BaseBusiness {

    // Shared lifecycle value read and written by all the mark and set methods below. Values 3 to
    // 11 come from those methods, while 1 and 2 come only from getPluginState. Transitions run
    // under the instance lock; volatile lets plain reads of this public field see the latest
    // write.
    public volatile int state = 0;

    // Delegates to getInstance(Class), passing this class as the key.
    public static AdUserInteractBusiness getInstance() {
        return getInstance(AdUserInteractBusiness.class);
    }

    @Override
    public String getPackName() {
        return "ad_user_interact_pack";
    }

    @Override
    public String getName() {
        return "ad_user_interact";
    }

    @Override
    public Object parseConfig(final JSONObject configJson, final EventInfo eventInfo) {
        return createConfig(configJson, eventInfo);
    }

    // eventInfo is accepted but not read; only the JSON shapes the config.
    public InteractConfig createConfig(final JSONObject configJson, final EventInfo eventInfo) {
        return new InteractConfig(configJson);
    }

    // The plugin is probed only while state is below 3; from 3 upward the value set by a lifecycle
    // method is returned untouched. Below 3, an installed plugin sets 1 and a running one sets 2.
    // If the plugin is not installed the previous value stays, so an earlier 2 survives a later
    // check that finds nothing.
    public synchronized int getPluginState() {
        if (state >= 3) {
            return state;
        }
        if (PluginChecker.isInstalled("com.byted.csj.ext")) {
            state = 1;
            if (PluginChecker.isRunning("com.byted.csj.ext")) {
                state = 2;
            }
        }
        return state;
    }

    // States 7 and 4 block markShown and setForeground, so neither can overwrite a value set by
    // setInteracting(true) or markClosing(true).
    private boolean canUpdate() {
        return state != 7 && state != 4;
    }

    public synchronized void markShown() {
        if (canUpdate()) {
            state = 8;
        }
    }
    
    public synchronized void setForeground(boolean isForeground) {
        if (canUpdate()) {
            if (isForeground) {
                this.state = 9;
            } else {
                this.state = 10;
            }
        }
    }

    // Sets 5 from any state except 4, so a dismissal also replaces 7 from an interaction or 11
    // from markFinished.
    @Override
    public synchronized void markDismissed() {
        if (state == 4) {
            return;
        }
        state = 5;
    }

    // Starting an interaction always sets 7, even over 4 or 11. Ending one sets 6 only from states
    // 0 to 3 or from 5. For example, ending while state is 8 after markShown leaves 8.
    @Override
    public synchronized void setInteracting(boolean interacting) {
        super.setInteracting(interacting);
        if (interacting) {
            state = 7;
        } else {
            if (state >= 4 && state != 5) {
                return;
            }
            state = 6;
        }

    }

    // With willClose true, any state below 4, or exactly 6, becomes 4; with false, 3 is recorded
    // only before state reaches 4. Example: after markShown (8), markClosing(true) changes
    // nothing, but after setInteracting(false) (6) it sets 4.
    @Override
    public synchronized void markClosing(final boolean willClose) {
        if (willClose) {
            if (state < 4 || state == 6) {
                state = 4;
            }
        } else if (state < 4) {
            state = 3;
        }
    }

    // Sets 11 unconditionally; a later markDismissed or setInteracting can still replace it.
    public synchronized void markFinished() {
        state = 11;
    }
    // With a null JSON every field keeps its Java default, so noiseModule and rawJson are null and
    // the numbers are 0. A JSON that lacks noise_module gives an empty string instead.
    @ClassMeta(value = {0, 1, 270, 524})
    public static class InteractConfig {
        public String noiseModule;
        public int isClose;//是否关闭 1是 0否
        public double closeDesire;
        public JSONObject rawJson;

        public InteractConfig(final JSONObject json) {
            if (json == null) {
                return;
            }

            try {
                this.noiseModule = json.optString("noise_module", "");
                this.isClose = json.optInt("is_close", 0);
                this.closeDesire = json.optDouble("close_desire", 0);
                this.rawJson = json;
            } catch (Exception e) {
            }
        }

        public int getIsClose() {
            return this.isClose;
        }

        // True only when is_close is exactly 1; any other integer, including the default 0, reads
        // as not closed.
        public boolean isClosed() {
            return this.isClose == 1;
        }

        public double getCloseDesire() {
            return this.closeDesire;
        }

        public JSONObject getRawJson() {
            return this.rawJson;
        }
    }
    // ts and battery_ratio are taken fresh on each toJson call, so serializing the same snapshot
    // twice can give different values.
    @ClassMeta(value = {0, 1, 270, 138})
    public static class InteractSnapshot implements JsonProvider {
        // Values are read from the builder when the JSON is created.
        public final InteractSnapshotBuilder data;

        private InteractSnapshot(final InteractSnapshotBuilder data) {
            this.data = data;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            // Keys are put in order, and the first throw stops the rest. With org.json, a NaN or
            // infinite screenLight throws, so screen_light and every later key are missing. A null
            // string field just leaves its own key out.
            try {
                json.put("screen_light", data.screenLight);
                json.put("close_pos", data.closePos);
                json.put("x_rotation", data.xRotation);
                json.put("y_rotation", data.yRotation);
                json.put("z_rotation", data.zRotation);
                json.put("slot_type", data.slotType);
                json.put("union_key", data.unionKey);
                json.put("ts", System.currentTimeMillis());
                json.put("battery_ratio", DeviceUtils.Battery.getBatteryRatio(SdkContext.getContext()));
            } catch (Exception e) {
                Logger.error("PitayaAdUserInteractBusiness", e.getMessage());
            }

            return json;
        }

        // Mutable and unsynchronized; each setter returns the same builder for chaining. build
        // keeps a reference, not a copy, so values set after build change what the snapshot later
        // serializes.
        @ClassMeta(value = {0, 1, 270, 159})
        public static class InteractSnapshotBuilder {
            public double screenLight;
            public String closePos;
            public String xRotation;
            public String yRotation;
            public String zRotation;
            public int slotType;

            public String unionKey;

            public InteractSnapshotBuilder() {
            }

            public InteractSnapshotBuilder setScreenLight(double screenLight) {
                this.screenLight = screenLight;
                return this;
            }

            public InteractSnapshotBuilder setClosePos(String closePos) {
                this.closePos = closePos;
                return this;
            }

            public InteractSnapshotBuilder setXRotation(String xRotation) {
                this.xRotation = xRotation;
                return this;
            }

            public InteractSnapshotBuilder setYRotation(String yRotation) {
                this.yRotation = yRotation;
                return this;
            }

            public InteractSnapshotBuilder setZRotation(String zRotation) {
                this.zRotation = zRotation;
                return this;
            }

            public InteractSnapshotBuilder setSlotType(int slotType) {
                this.slotType = slotType;
                return this;
            }

            public InteractSnapshotBuilder setUnionKey(String unionKey) {
                this.unionKey = unionKey;
                return this;
            }

            public InteractSnapshot build() {
                return new InteractSnapshot(this);
            }
        }
    }
    // Unlike InteractSnapshot, this copies the builder values into final fields at construction,
    // so later builder changes do not reach it. ts is the caller-supplied timestamp, not the time
    // of serialization.
    @ClassMeta(value = {0, 1, 270, 1366})
    public static class EulerAnglesBusiness extends BaseSensorBusiness {
        public final double yaw;
        public final double pitch;
        public final double roll;
        public final String unionKey;
        public final long timestamp;

        private EulerAnglesBusiness(final EulerAnglesBuilder data) {
            this.yaw = data.yaw;
            this.pitch = data.pitch;
            this.roll = data.roll;
            this.unionKey = data.unionKey;
            this.timestamp = data.timestamp;
        }

        @Override
        public String getName() {
            return "sensor_euler_angles";
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            // A NaN or infinite yaw, pitch or roll makes put throw, and every key after it is left
            // out of the returned object.
            try {
                json.put("yaw", this.yaw);
                json.put("pitch", this.pitch);
                json.put("roll", this.roll);
                json.put("union_key", this.unionKey);
                json.put("ts", this.timestamp);
            } catch (Exception e) {
                Logger.error("PitayaAdUserInteractBusiness", e.getMessage());
            }

            return json;
        }

        // build returns nothing: the new object goes straight to register from BaseSensorBusiness,
        // so callers cannot keep a reference. A timestamp that is never set stays 0.
        @ClassMeta(value = {0, 1, 270, 271})
        public static class EulerAnglesBuilder {
            public double yaw;
            public double pitch;
            public double roll;
            public String unionKey;
            public long timestamp;

            public EulerAnglesBuilder() {
            }

            public EulerAnglesBuilder setYaw(double yaw) {
                this.yaw = yaw;
                return this;
            }

            public EulerAnglesBuilder setPitch(double pitch) {
                this.pitch = pitch;
                return this;
            }

            public EulerAnglesBuilder setRoll(double roll) {
                this.roll = roll;
                return this;
            }

            public EulerAnglesBuilder setUnionKey(String unionKey) {
                this.unionKey = unionKey;
                return this;
            }

            public EulerAnglesBuilder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public void build() {
                EulerAnglesBusiness.register(new EulerAnglesBusiness(this));
            }
        }
    }
    // Same payload shape as the Euler angles class, but under x, y and z keys; the values are
    // fixed when build runs.
    @ClassMeta(value = {0, 1, 270, 1348})
    public static class LinearAccelerationBusiness extends BaseSensorBusiness {

        public final double xAxis;
        public final double yAxis;
        public final double zAxis;
        public final String unionKey;
        public final long timestamp;

        private LinearAccelerationBusiness(final LinearAccelerationBuilder data) {
            this.xAxis = data.xAxis;
            this.yAxis = data.yAxis;
            this.zAxis = data.zAxis;
            this.unionKey = data.unionKey;
            this.timestamp = data.timestamp;
        }

        @Override
        public String getName() {
            return "sensor_linear_acceleration";
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("x", this.xAxis);
                json.put("y", this.yAxis);
                json.put("z", this.zAxis);
                json.put("union_key", this.unionKey);
                json.put("ts", this.timestamp);
            } catch (Exception e) {
                Logger.error("PitayaAdUserInteractBusiness", e.getMessage());
            }
            return json;
        }

        // build constructs and registers in one step, so calling it twice registers two separate
        // objects with the same values.
        @ClassMeta(value = {0, 1, 270, 1803})
        public static class LinearAccelerationBuilder {
            public double xAxis;
            public double yAxis;
            public double zAxis;
            public String unionKey;
            public long timestamp;

            public LinearAccelerationBuilder() {
            }

            public LinearAccelerationBuilder setXAxis(double xAxis) {
                this.xAxis = xAxis;
                return this;
            }

            public LinearAccelerationBuilder setYAxis(double yAxis) {
                this.yAxis = yAxis;
                return this;
            }

            public LinearAccelerationBuilder setZAxis(double zAxis) {
                this.zAxis = zAxis;
                return this;
            }

            public LinearAccelerationBuilder setUnionKey(String unionKey) {
                this.unionKey = unionKey;
                return this;
            }

            public LinearAccelerationBuilder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public void build() {
                LinearAccelerationBusiness.register(new LinearAccelerationBusiness(this));
            }

        }
    }
    // Serialized under the same x, y and z keys as linear acceleration, so only getName tells the
    // two payloads apart.
    @ClassMeta(value = {0, 1, 270, 1365})
    public static class GyroscopeBusiness extends BaseSensorBusiness {
        public final double xAxis;
        public final double yAxis;
        public final double zAxis;
        public final String unionKey;
        public final long timestamp;

        private GyroscopeBusiness(final GyroscopeBuilder data) {
            this.xAxis = data.xAxis;
            this.yAxis = data.yAxis;
            this.zAxis = data.zAxis;
            this.unionKey = data.unionKey;
            this.timestamp = data.timestamp;
        }

        @Override
        public String getName() {
            return "sensor_gyroscope";
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("x", this.xAxis);
                json.put("y", this.yAxis);
                json.put("z", this.zAxis);
                json.put("union_key", this.unionKey);
                json.put("ts", this.timestamp);
            } catch (Exception e) {
                Logger.error("PitayaAdUserInteractBusiness", e.getMessage());
            }
            return json;
        }

        @ClassMeta(value = {0, 1, 270, 2419})
        public static class GyroscopeBuilder {
            public double xAxis;
            public double yAxis;
            public double zAxis;
            public String unionKey;
            public long timestamp;

            public GyroscopeBuilder() {
            }

            public GyroscopeBuilder setXAxis(double xAxis) {
                this.xAxis = xAxis;
                return this;
            }

            public GyroscopeBuilder setYAxis(double yAxis) {
                this.yAxis = yAxis;
                return this;
            }

            public GyroscopeBuilder setZAxis(double zAxis) {
                this.zAxis = zAxis;
                return this;
            }

            public GyroscopeBuilder setUnionKey(String unionKey) {
                this.unionKey = unionKey;
                return this;
            }

            public GyroscopeBuilder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            // Each call hands a new GyroscopeBusiness to register; nothing is returned.
            public void build() {
                GyroscopeBusiness.register(new GyroscopeBusiness(this));
            }
        }
    }
}
