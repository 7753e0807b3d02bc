/*
 * Persists rotation samples per slot type in a cache store named after the interaction business,
 * grouped by which of eight screen cells a view's center falls in. saveRotation reads the three
 * stored JSON strings, rounds the new x, y and z to two decimals, and appends each to the comma
 * list for the view's cell. It trims that history and writes all three back only if every parse
 * succeeded. The get methods read one cell's list back for one axis, and a lazily created
 * singleton fronts the store through get and put.
 */
package com.lorradex.interact;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.pitaya.KeyValueProvider;
import com.sdk.storage.StorageFacade;
import com.lorradex.display.DensityUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(value = {0, 1, 270, 19})
public class SensorSlotStore implements KeyValueProvider {

    // Double-checked locking relies on this field being volatile, so a thread that reads it as
    // non-null also sees the fully built object.
    public static volatile SensorSlotStore instance =
            null;

    private SensorSlotStore() {
    }

    public static SensorSlotStore getInstance() {
        if (instance == null) {
            synchronized (SensorSlotStore.class) {
                if (instance == null) {
                    instance = new SensorSlotStore();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return AdUserInteractBusiness.getInstance().getName();
    }

    // defaultValue is ignored: the lookup always falls back to an empty string, which is why
    // callers test results with TextUtils.isEmpty.
    @Override
    public String get(String key, String defaultValue) {
        return StorageFacade.getCacheEditor(null, getName()).getString(key, "");
    }

    // owner is not used; the value goes to the same cache editor that get reads.
    @Override
    public void put(String key, String value, String owner) {
        StorageFacade.getCacheEditor(null, getName()).putString(key, value);
    }

    // Example: x = 0.126 becomes 0.13, because 12.6 rounds to 13. NaN becomes 0.0, because
    // Math.round(NaN) is 0. A cell with no list yet stores just the new value.
    public void saveRotation(int left,int top,int width,int height,double x,double y,double z,int slotType) {
        String xSensor = get("x_rotation_" + slotType, null);
        String ySensor = get("y_rotation_" + slotType, null);
        String zSensor = get("z_rotation_" + slotType, null);
        x = (double) Math.round(x * 100) / 100;
        y = (double) Math.round(y * 100) / 100;
        z = (double) Math.round(z * 100) / 100;
        int index = computeSlot(left, top, width, height);
        JSONObject xJsonObject = null;
        JSONObject yJsonObject = null;
        JSONObject zJsonObject = null;
        try {
            xJsonObject = TextUtils.isEmpty(xSensor) ? new JSONObject() : new JSONObject(xSensor);
            yJsonObject = TextUtils.isEmpty(ySensor) ? new JSONObject() : new JSONObject(ySensor);
            zJsonObject = TextUtils.isEmpty(zSensor) ? new JSONObject() : new JSONObject(zSensor);
            String indexXStr = xJsonObject.optString(index + "");
            String indexYStr = yJsonObject.optString(index + "");
            String indexZStr = zJsonObject.optString(index + "");
            String xStr = TextUtils.isEmpty(indexXStr) ? x + "" : appendLimited(indexXStr, x);
            String yStr = TextUtils.isEmpty(indexYStr) ? y + "" : appendLimited(indexYStr, y);
            String zStr = TextUtils.isEmpty(indexZStr) ? z + "" : appendLimited(indexZStr, z);
            xJsonObject.put(index + "", xStr);
            yJsonObject.put(index + "", yStr);
            zJsonObject.put(index + "", zStr);
        } catch (JSONException e) {
        }
        // If any of the three parses threw, that object is still null and nothing is written, so
        // the axes stay in step. One unparsable stored value therefore blocks every save for that
        // slot type until it is replaced.
        if (null == xJsonObject || null == yJsonObject || null == zJsonObject) {
            return;
        }
        put("x_rotation_" + slotType, xJsonObject.toString(), null);
        put("y_rotation_" + slotType, yJsonObject.toString(), null);
        put("z_rotation_" + slotType, zJsonObject.toString(), null);
    }
    // Returns null when nothing is stored for the slot type or the stored text is not valid JSON.
    // Returns an empty string when the slot type exists but the cell index has no entry.
    public String getXRotation(String index, int slotType) {
        String xSensor = get("x_rotation_" + slotType, null);
        try {
            return TextUtils.isEmpty(xSensor)?null:new JSONObject(xSensor).optString(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getYRotation(String index, int slotType) {
        String ySensor = get("y_rotation_" + slotType, null);
        try {
            return TextUtils.isEmpty(ySensor)?null:new JSONObject(ySensor).optString(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getZRotation(String index, int slotType) {
        String zSensor = get("z_rotation_" + slotType, null);
        try {
            return TextUtils.isEmpty(zSensor)?null:new JSONObject(zSensor).optString(index);
        } catch (JSONException e) {
            return null;
        }
    }

    // Keeps at most the last 18 stored values and appends the new one.
    private String appendLimited(String original, double x) {
        String[] split = original.split(",");
        // The trim fires only above 18 entries, so a list settles at 19 values: 19 stored entries
        // are cut to the last 18, and the new value makes 19 again.
        if (split.length > 18) {
            split = Arrays.copyOfRange(split, split.length - 18, split.length);
        }
        // A stored string of only commas splits to an empty array, so tmp is empty and the new
        // value alone is kept.
        String tmp = TextUtils.join(",", split);
        return TextUtils.isEmpty(tmp) ? x + "" : tmp + "," + x;
    }

    // Maps the view center to one of 8 screen cells: 4 rows, left and right column.
    public int computeSlot(int left,int top,int width,int height) {
        // Example on a 1080 x 2400 screen: a view at left 100, top 700, size 200 x 100 has center
        // (200, 750). Since 200 < 540 it is left, and its row is 750 / 600 = 1, giving index 2. A
        // center exactly on the midline counts as right.
        int centerX = left + width / 2;
        int centerY = top + height / 2;

        int screenW = DensityUtils.getScreenWidth(null);
        int screenH = DensityUtils.getScreenHeight(null);

        int isLeft = centerX < screenW / 2 ? 1 : 0;
        // A screen height under 4 makes the row size 0, and this division throws. A center a full
        // row or more above the top gives a negative index, since integer division truncates
        // toward zero.
        int index = (centerY / (screenH / 4)) * 2 + (1 - isLeft ) ;
        // A center at or below the screen bottom lands in row 4, giving index 8 or 9. These become
        // 6 or 7, keeping their column.
        return index >= 8 ? 6 + (1 - isLeft) : index;
    }

}
