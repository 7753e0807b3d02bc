/*
 * Page for an ad and session that only sets its tag to "effects_tag" and otherwise keeps Page
 * behaviour.
 */
package com.lorradex.view.overlay;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.meta.ClassMeta;
import com.lorradex.playback.PlayerRegistry;

@ClassMeta(ids = {0, 1, 849, 5})
public class FramePage extends Page {

    public FramePage(AdInfo adInfo, PlayerRegistry trackInfo, SessionMeta session) {
        super(adInfo, trackInfo, session);
        tag = "effects_tag";
    }
}
