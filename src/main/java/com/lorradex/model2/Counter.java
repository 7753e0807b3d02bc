/*
 * Keeps a running score as a double that add and reset change through one private setter, which
 * calls the listener with the old and new value when the value changes.
 */
package com.lorradex.model2;

/**
 * The score of a game; its listener hears of every change.
 */
public class Counter {

    public interface Listener {
        void onChanged(double oldValue, double newValue);
    }

    public double value;
    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public double getValue() {
        return value;
    }

    public void add(double delta) {
        set(value + delta);
    }

    public void reset() {
        set(0.0d);
    }

    private void set(double newValue) {
        double oldValue = value;
        // Equal values return early, so reset on a zero score or add(0) calls no listener.
        if (oldValue == newValue) {
            return;
        }
        value = newValue;
        if (listener != null) {
            listener.onChanged(oldValue, newValue);
        }
    }
}
