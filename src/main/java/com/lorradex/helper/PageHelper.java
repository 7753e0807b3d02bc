package com.lorradex.helper;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.track.Tracker;

import org.json.JSONObject;

/**
 * Reports for a page what it cannot report itself: a show that failed.
 */
public class PageHelper {
    public final AdInfo adInfo;
    public volatile SessionMeta session;

    public PageHelper(AdInfo adInfo, SessionMeta session) {
        this.adInfo = adInfo;
        this.session = session;
    }

    public void setSession(SessionMeta session) {
        this.session = session;
    }

    // extra may be null.
    public void handleFailure(JSONObject extra) {
        Tracker.reportResult(adInfo, session, false, 0, extra);
    }
}
