package com.lorradex.model2;

/**
 * One touch point of a scene, in dp; index is the pointer, 0 for the first finger.
 */
public class Waypoint {
    public final int index;
    public final double x;
    public final double y;

    public Waypoint(int index, double x, double y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
