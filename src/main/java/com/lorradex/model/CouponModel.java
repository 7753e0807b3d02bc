package com.lorradex.model;

import org.json.JSONObject;

/**
 * A coupon a live ad offers ("coupon"); the toast, scene, whether there is a coupon and its
 * amount may be set afterwards from the DSL node. parse gives null for a null object.
 */
public class CouponModel {
    public String toast;
    public int couponScene;
    public boolean hasCoupon;
    public long amount;

    public static CouponModel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CouponModel model = new CouponModel();
        model.toast = json.optString("toast", "");
        model.couponScene = json.optInt("coupon_scene", 0);
        model.hasCoupon = json.optBoolean("has_coupon", false);
        model.amount = json.optLong("amount", 0L);
        return model;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setCouponScene(int couponScene) {
        this.couponScene = couponScene;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
