/*
 * Declares a user session with user, token, region and id accessors, a clear step, and per-Profile
 * acceptance and cost.
 */
package com.lorradex.player;

public interface Session {
    void setUser(String user);
    String getUser();
    String getToken();
    String getRegion();

    boolean accept(Profile profile);

    long getCost(Profile profile);
    String getSessionId();
    void clear();
}
