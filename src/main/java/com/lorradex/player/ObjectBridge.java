/*
 * Lets a Profile be used across a Function boundary by turning each Profile method into a numbered
 * message. An instance built around a Function implements Profile. Every getter or setter fills a
 * SparseArray with an action id at key 0 and any arguments at keys 1 and 2, passes it to that
 * Function and converts the reply. An instance built around a Profile does the reverse in apply:
 * it switches on the id and calls the matching method on that Profile. Settings handles cross the
 * boundary inside HandleBridge on both sides, and null replies to primitive getters become zero or
 * false.
 */
package com.lorradex.player;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Forwards {@link Profile} calls through a {@link Function} as SparseArray messages:
 * key 0 holds the action id, the following keys hold the arguments.
 */
@ClassMeta(value = {0, 1, 1506, 611})
@ATSKeep
public class ObjectBridge implements Profile, Function {

    // Receiving side: apply calls this for every id from 1 to 55, so only an instance built with a
    // Profile can serve messages. It stays null otherwise.
    public volatile Profile target;
    // Sending side: every Profile method here calls it, so those methods need an instance built
    // with a Function.
    public volatile Function function;

    // Builds the receiving side. Function stays null, so the Profile methods of this instance
    // cannot be used.
    public ObjectBridge(Profile target) {
        this.target = target;
    }

    // Builds the sending side. Target stays null, so apply on this instance throws for any id from
    // 1 to 55.
    public ObjectBridge(Function function) {
        this.function = function;
    }

    @Override
    public Object apply(Object o) {
        SparseArray arr = (SparseArray) o;
        // Key 0 must be an Integer, and a missing id fails on unboxing before the switch. Getter
        // cases return the result directly, and setter cases break and reply null.
        int action = (int) arr.get(0);
        Object o1, value;
        switch (action) {
            case 1:
                return target.toJson();
            case 2:
                // Primitive results are autoboxed. For example, getAge returning 30 replies
                // Integer 30, which the sender's getAge unboxes back to 30.
                return target.getAge();
            case 3:
                return target.getLevel();
            case 4:
                return target.getTitle();
            case 5:
                return target.getName();
            case 6:
                // Setter arguments sit at key 1. A String may be null and is passed on as it is.
                o1 = arr.get(1);
                target.setName((String) o1);
                break;
            case 7:
                o1 = arr.get(1);
                // The sender always puts a boxed int here, so the cast unboxes it. A missing key 1
                // would throw on unboxing.
                target.setAge((int) o1);
                break;
            case 8:
                return target.getScore();
            case 9:
                return target.getRank();
            case 10:
                return target.isActive();
            case 11:
                o1 = arr.get(1);
                target.setActive((boolean) o1);
                break;
            case 12:
                return target.getEmail();
            case 13:
                o1 = arr.get(1);
                target.setEmail((String) o1);
                break;
            case 14:
                return target.getWidth();
            case 15:
                o1 = arr.get(1);
                target.setWidth((int) o1);
                break;
            case 16:
                return target.getHeight();
            case 17:
                o1 = arr.get(1);
                target.setHeight((int) o1);
                break;
            case 18:
                return target.getTags();
            case 19:
                o1 = arr.get(1);
                // The list is passed on by reference, and no copy is made in this class.
                target.setTags((List) o1);
                break;
            case 20:
                return target.getUrl();
            case 21:
                o1 = arr.get(1);
                target.setUrl((String) o1);
                break;
            case 22:
                return target.getSize();
            case 23:
                o1 = arr.get(1);
                // The cast expects a Long, which the sender's setSize boxes. An Integer here would
                // throw ClassCastException.
                target.setSize((long) o1);
                break;
            case 24:
                return target.isEnabled();
            case 25:
                o1 = arr.get(1);
                target.setEnabled((boolean) o1);
                break;
            case 26:
                return target.getTimestamp();
            case 27:
                return target.isHidden();
            case 28:
                return target.getColor();
            case 29:
                o1 = arr.get(1);
                target.setColor((String) o1);
                break;
            case 30:
                return target.getDepth();
            case 31:
                o1 = arr.get(1);
                target.setDepth((int) o1);
                break;
            case 32:
                return target.isReady();
            case 33:
                return target.getWeight();
            case 34:
                return target.getLabel();
            case 35:
                return target.getNote();
            case 36:
                return target.getPriority();
            case 37:
                o1 = arr.get(1);
                target.setPriority((int) o1);
                break;
            case 38:
                o1 = arr.get(1);
                value = arr.get(2);
                // Key 2 holds the value, passed through unwrapped. Unlike Settings handles, it
                // gets no HandleBridge.
                target.putExtra((String) o1, value);
                break;
            case 39:
                o1 = arr.get(1);
                // Lookup results are returned as they come, uncast and unwrapped.
                return target.getExtra((String) o1);
            case 40:
                o1 = arr.get(1);
                return target.getOption((String) o1);
            case 41:
                return target.getOrder();
            case 42:
                o1 = arr.get(1);
                target.setOrder((int) o1);
                break;
            case 43:
                return target.getIndex();
            case 44:
                o1 = arr.get(1);
                target.setIndex((int) o1);
                break;
            case 45:
                return target.getPage();
            case 46:
                o1 = arr.get(1);
                target.setPage((int) o1);
                break;
            case 47:
                return target.getLimit();
            case 48:
                o1 = arr.get(1);
                target.setLimit((int) o1);
                break;
            case 49:
                return target.getOffset();
            case 50:
                o1 = arr.get(1);
                target.setOffset((int) o1);
                break;
            case 51:
                o1 = target.getSettings();
                // The local Settings is wrapped before it is returned, so the caller can reach it
                // through apply. A null handle stays null.
                return o1 == null ? null : new HandleBridge((Settings) o1);
            case 52:
                o1 = arr.get(1);
                // The argument is the sender's wrapped handle, seen here as a Function, and it is
                // wrapped again as a Settings. A null argument stays null.
                target.setSettings((Settings) (o1 == null ? null : new HandleBridge((Function) o1)));
                break;
            case 53:
                // Defaults and overrides are returned wrapped the same way as settings. The switch
                // has no case that writes overrides, so id 54 only reads.
                o1 = target.getDefaults();
                return o1 == null ? null : new HandleBridge((Settings) o1);
            case 54:
                o1 = target.getOverrides();
                return o1 == null ? null : new HandleBridge((Settings) o1);
            case 55:
                o1 = arr.get(1);
                // Paired with the sender's setDefaults, which sends id 55 with the handle already
                // wrapped.
                target.setDefaults((Settings) (o1 == null ? null : new HandleBridge((Function) o1)));
                break;
            // Ids outside 1 to 55 are ignored and reply null, which the sender's primitive getters
            // read as 0 or false.
            default:
                break;
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        SparseArray arr = new SparseArray();
        arr.put(0, 1);
        // Id 1 is toJson on the receiving side. The cast requires the reply to be a JSONObject or
        // null.
        return (JSONObject) function.apply(arr);
    }

    @Override
    public String getTitle() {
        SparseArray arr = new SparseArray();
        // Title is id 4 and name is id 5, while age and level hold ids 2 and 3. The ids follow the
        // receiver's switch, not the order of the methods here.
        arr.put(0, 4);
        return (String) function.apply(arr);
    }

    @Override
    public String getName() {
        SparseArray arr = new SparseArray();
        arr.put(0, 5);
        return (String) function.apply(arr);
    }

    @Override
    public void setName(String name) {
        SparseArray arr = new SparseArray();
        arr.put(0, 6);
        arr.put(1, name);
        function.apply(arr);
    }

    @Override
    public int getAge() {
        SparseArray arr = new SparseArray();
        arr.put(0, 2);
        Object o = function.apply(arr);
        // A null reply, as from an unknown id, gives 0. An Integer 42 gives 42. Any other boxed
        // type throws ClassCastException.
        return o != null ? (int) o : 0;
    }

    @Override
    public void setAge(int age) {
        SparseArray arr = new SparseArray();
        arr.put(0, 7);
        // The int is boxed to an Integer so case 7 can unbox it with an int cast.
        arr.put(1, age);
        function.apply(arr);
    }

    @Override
    public int getLevel() {
        SparseArray arr = new SparseArray();
        arr.put(0, 3);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public int getScore() {
        SparseArray arr = new SparseArray();
        arr.put(0, 8);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public int getRank() {
        SparseArray arr = new SparseArray();
        arr.put(0, 9);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public boolean isActive() {
        SparseArray arr = new SparseArray();
        arr.put(0, 10);
        Object o = function.apply(arr);
        // A null reply reads as false, and a Boolean is unboxed.
        return o != null ? (boolean) o : false;
    }

    @Override
    public void setActive(boolean active) {
        SparseArray arr = new SparseArray();
        arr.put(0, 11);
        arr.put(1, active);
        function.apply(arr);
    }

    @Override
    public String getEmail() {
        SparseArray arr = new SparseArray();
        arr.put(0, 12);
        return (String) function.apply(arr);
    }

    @Override
    public void setEmail(String email) {
        SparseArray arr = new SparseArray();
        arr.put(0, 13);
        arr.put(1, email);
        function.apply(arr);
    }

    @Override
    public int getWidth() {
        SparseArray arr = new SparseArray();
        arr.put(0, 14);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setWidth(int width) {
        SparseArray arr = new SparseArray();
        arr.put(0, 15);
        arr.put(1, width);
        function.apply(arr);
    }

    @Override
    public int getHeight() {
        SparseArray arr = new SparseArray();
        arr.put(0, 16);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setHeight(int height) {
        SparseArray arr = new SparseArray();
        arr.put(0, 17);
        arr.put(1, height);
        function.apply(arr);
    }

    @Override
    public List getTags() {
        SparseArray arr = new SparseArray();
        arr.put(0, 18);
        return (List) function.apply(arr);
    }

    @Override
    public void setTags(List tags) {
        SparseArray arr = new SparseArray();
        arr.put(0, 19);
        arr.put(1, tags);
        function.apply(arr);
    }

    @Override
    public String getUrl() {
        SparseArray arr = new SparseArray();
        arr.put(0, 20);
        return (String) function.apply(arr);
    }

    @Override
    public void setUrl(String url) {
        SparseArray arr = new SparseArray();
        arr.put(0, 21);
        arr.put(1, url);
        function.apply(arr);
    }

    @Override
    public long getSize() {
        SparseArray arr = new SparseArray();
        arr.put(0, 22);
        Object o = function.apply(arr);
        // The reply must be a Long, because the cast unboxes without widening. An Integer 5 would
        // throw rather than give 5L.
        return o != null ? (long) o : 0;
    }

    @Override
    public void setSize(long size) {
        SparseArray arr = new SparseArray();
        arr.put(0, 23);
        // Boxed as a Long, which is the type case 23 unboxes with its long cast.
        arr.put(1, size);
        function.apply(arr);
    }

    @Override
    public boolean isEnabled() {
        SparseArray arr = new SparseArray();
        arr.put(0, 24);
        Object o = function.apply(arr);
        return o != null ? (boolean) o : false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        SparseArray arr = new SparseArray();
        arr.put(0, 25);
        arr.put(1, enabled);
        function.apply(arr);
    }

    @Override
    public long getTimestamp() {
        SparseArray arr = new SparseArray();
        arr.put(0, 26);
        Object o = function.apply(arr);
        return o != null ? (long) o : 0;
    }

    @Override
    public boolean isHidden() {
        SparseArray arr = new SparseArray();
        arr.put(0, 27);
        Object o = function.apply(arr);
        return o != null ? (boolean) o : false;
    }

    @Override
    public String getColor() {
        SparseArray arr = new SparseArray();
        arr.put(0, 28);
        return (String) function.apply(arr);
    }

    @Override
    public void setColor(String color) {
        SparseArray arr = new SparseArray();
        arr.put(0, 29);
        arr.put(1, color);
        function.apply(arr);
    }

    @Override
    public int getDepth() {
        SparseArray arr = new SparseArray();
        arr.put(0, 30);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setDepth(int depth) {
        SparseArray arr = new SparseArray();
        arr.put(0, 31);
        arr.put(1, depth);
        function.apply(arr);
    }

    @Override
    public boolean isReady() {
        SparseArray arr = new SparseArray();
        arr.put(0, 32);
        Object o = function.apply(arr);
        return o != null ? (boolean) o : false;
    }

    @Override
    public float getWeight() {
        SparseArray arr = new SparseArray();
        arr.put(0, 33);
        Object o = function.apply(arr);
        // A Float is expected, so a Double reply would throw. A null reply gives 0.0f.
        return o != null ? (float) o : 0;
    }

    @Override
    public String getLabel() {
        SparseArray arr = new SparseArray();
        arr.put(0, 34);
        return (String) function.apply(arr);
    }

    @Override
    public String getNote() {
        SparseArray arr = new SparseArray();
        arr.put(0, 35);
        return (String) function.apply(arr);
    }

    @Override
    public int getPriority() {
        SparseArray arr = new SparseArray();
        arr.put(0, 36);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setPriority(int priority) {
        SparseArray arr = new SparseArray();
        arr.put(0, 37);
        arr.put(1, priority);
        function.apply(arr);
    }

    @Override
    public void putExtra(String key, Object value) {
        SparseArray arr = new SparseArray();
        arr.put(0, 38);
        arr.put(1, key);
        // The value goes across as given, even when null, and case 38 reads it from key 2.
        arr.put(2, value);
        function.apply(arr);
    }

    @Override
    public Object getExtra(String key) {
        SparseArray arr = new SparseArray();
        arr.put(0, 39);
        arr.put(1, key);
        // Returned uncast, so the caller gets whatever the receiver's getExtra produced, null
        // included.
        return function.apply(arr);
    }

    @Override
    public Object getOption(String key) {
        SparseArray arr = new SparseArray();
        arr.put(0, 40);
        arr.put(1, key);
        // Same pass-through as getExtra, but under id 40.
        return function.apply(arr);
    }

    @Override
    public int getOrder() {
        SparseArray arr = new SparseArray();
        arr.put(0, 41);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setOrder(int order) {
        SparseArray arr = new SparseArray();
        arr.put(0, 42);
        arr.put(1, order);
        function.apply(arr);
    }

    @Override
    public int getIndex() {
        SparseArray arr = new SparseArray();
        arr.put(0, 43);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setIndex(int index) {
        SparseArray arr = new SparseArray();
        arr.put(0, 44);
        arr.put(1, index);
        function.apply(arr);
    }

    @Override
    public int getPage() {
        SparseArray arr = new SparseArray();
        arr.put(0, 45);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setPage(int page) {
        SparseArray arr = new SparseArray();
        arr.put(0, 46);
        arr.put(1, page);
        function.apply(arr);
    }

    @Override
    public int getLimit() {
        SparseArray arr = new SparseArray();
        arr.put(0, 47);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setLimit(int limit) {
        SparseArray arr = new SparseArray();
        arr.put(0, 48);
        arr.put(1, limit);
        function.apply(arr);
    }

    @Override
    public int getOffset() {
        SparseArray arr = new SparseArray();
        arr.put(0, 49);
        Object o = function.apply(arr);
        return o != null ? (int) o : 0;
    }

    @Override
    public void setOffset(int offset) {
        SparseArray arr = new SparseArray();
        arr.put(0, 50);
        arr.put(1, offset);
        function.apply(arr);
    }

    @Override
    public Settings getSettings() {
        SparseArray arr = new SparseArray();
        arr.put(0, 51);
        Object o = function.apply(arr);
        // The reply is the receiver's wrapped handle, seen as a Function, and it is wrapped again
        // so the caller gets a Settings. Null stays null.
        return (Settings) ((o == null ? null : new HandleBridge((Function) o)));
    }

    @Override
    public void setSettings(Settings settings) {
        SparseArray arr = new SparseArray();
        arr.put(0, 52);
        // The handle is wrapped so the receiver can call back into it through apply. The
        // receiver's case 52 wraps it again as a Settings.
        arr.put(1, settings == null ? null : new HandleBridge(settings));
        function.apply(arr);
    }

    @Override
    public Settings getDefaults() {
        SparseArray arr = new SparseArray();
        arr.put(0, 53);
        Object o = function.apply(arr);
        // A Function reply from the receiver's case 53 is rebuilt as a HandleBridge. Null stays
        // null.
        return (Settings) (o == null ? null : new HandleBridge((Function) o));
    }

    @Override
    public Settings getOverrides() {
        SparseArray arr = new SparseArray();
        arr.put(0, 54);
        Object o = function.apply(arr);
        // Overrides can be read through id 54, but this class has no method that sends them back.
        return (Settings) (o == null ? null : new HandleBridge((Function) o));
    }

    @Override
    public void setDefaults(Settings defaults) {
        SparseArray arr = new SparseArray();
        arr.put(0, 55);
        // Wrapped before sending so the receiver's case 55 can rebuild a Settings. A null handle
        // is sent as null.
        arr.put(1, defaults == null ? null : new HandleBridge(defaults));
        function.apply(arr);
    }

    @Override
    public int hashCode() {
        // Hashes by whichever of function or target is set, so a bridge shares its hash with the
        // object it wraps.
        return function != null ? function.hashCode() : target != null ? target.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Hands the comparison to the other object's equals against the wrapped object, so a
        // bridge can equal the object it wraps when asked from this side.
        return function != null ? o.equals(function) : target != null ? o.equals(target) : super.equals(o);
    }
}
