package com.lorradex.page;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTemplates;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.view.overlay.Page;

/**
 * The effects page an ad plays instead of the easy-play page: it shows the ad's effect item and
 * is cleared with the easy-play views.
 */
public class EffectsPage extends Page {

    public EffectsPage(AdInfo adInfo, PlayerRegistry registry) {
        super(adInfo, registry, AdTemplates.getEffectItem(adInfo));
        tag = "easy_play_tag";
    }
}
