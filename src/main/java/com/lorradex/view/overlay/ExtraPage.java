/*
 * Page for an ad and session that only sets its tag to "overlay_tag" and otherwise keeps Page
 * behaviour.
 */
package com.lorradex.view.overlay;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.meta.ClassMeta;
import com.lorradex.playback.PlayerRegistry;

@ClassMeta(ids = {0, 1, 849, 21})
public class ExtraPage extends Page {
    public ExtraPage(AdInfo adInfo, PlayerRegistry trackInfo, SessionMeta session){
        super(adInfo, trackInfo, session);
        tag = "overlay_tag";
    }
}
