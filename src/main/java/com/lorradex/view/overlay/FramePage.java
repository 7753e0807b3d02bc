package com.lorradex.view.overlay;

import com.lorradex.ad.AdInfo;
import com.lorradex.core.Session;
import com.lorradex.meta.ClassMeta;
import com.lorradex.track.TrackInfo;

@ClassMeta(ids = {0, 1, 849, 5})
public class FramePage extends Page {

    public FramePage(AdInfo adInfo, TrackInfo trackInfo, Session session) {
        super(adInfo, trackInfo, session);
    }
}
