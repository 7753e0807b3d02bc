package com.lorradex.playback;

/**
 * The players of one ad: a loader hands the same registry to every page it makes, and the ad's
 * task holds one for the overlay page (AdTask.getTrackInfo). A page keeps it as its track info.
 */
public class PlayerRegistry {
}
