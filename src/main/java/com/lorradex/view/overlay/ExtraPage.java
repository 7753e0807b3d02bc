package com.lorradex.view.overlay;

import com.lorradex.ad.AdInfo;
import com.lorradex.core.Session;
import com.lorradex.meta.ClassMeta;
import com.lorradex.track.TrackInfo;

@ClassMeta(ids = {0, 1, 849, 21})
public class ExtraPage extends Page {
    public ExtraPage(AdInfo adInfo, TrackInfo trackInfo, Session session){
        super(adInfo, trackInfo, session);
    }
}
