/*
 * Declares playback settings as paired getters and setters for mode, volume, speed, quality,
 * timing, scaling, caption, URL parts, region, token, retries, timeouts and buffer size. Loop,
 * mute, extras, layer and slot values are exposed mostly for reading.
 */
package com.lorradex.player;

import org.json.JSONObject;

public interface Settings {

     int getMode();

     void setMode(int mode);

     int getVolume();

     void setVolume(int volume);

     int getSpeed();

     void setSpeed(int speed);

     int getQuality();

     void setQuality(int quality);

     long getDuration();

     void setDuration(long duration);

     double getRatio();

     void setRatio(double ratio);

     double getScale();

     void setScale(double scale);


     float getAlpha();

     void setAlpha(float alpha);

     String getCaption();

     void setCaption(String caption);

     /**
      * getSlots returns an int array, while setSlots takes a single int.
      */
     int[] getSlots();

     String getHost();

     void setHost(String host);

     String getPath();

     void setPath(String path);

     String getQuery();

     void setQuery(String query);

     String getRegion();

     void setRegion(String region);

     String getToken();

     void setToken(String token);

     int getRetries();

     void setRetries(int retries);

     int getTimeout();

     void setTimeout(int timeout);

     int getBufferSize();

     void setBufferSize(int size);

     /**
      * isLoop and isMuted have no setters in this interface.
      */
     boolean isLoop();

     boolean isMuted();

     JSONObject getExtras();

     void setFlags(int flags);

     int getFlags();

     void setSlots(int slots);

     int getLayer();

     int getMaxLevel();

     void setMaxLevel(int level);
}
