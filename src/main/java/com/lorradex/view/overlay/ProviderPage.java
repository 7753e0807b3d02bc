/*
 * Page that holds a Provider, which getProvider returns instead of the inherited one when it is
 * not null. attachView looks up a track container from the content view and attaches the page to
 * it. It does this only when the view and session are present and the session type is trackable.
 */
package com.lorradex.view.overlay;

import android.view.View;
import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.meta.ClassMeta;
import com.lorradex.provider.Provider;
import com.lorradex.playback.PlayerRegistry;
import com.lorradex.track.TrackUtils;

@ClassMeta(ids = {0, 1, 849, 18})
public class ProviderPage extends Page {
    public final Provider provider;

    public ProviderPage(AdInfo adInfo, PlayerRegistry trackInfo, SessionMeta session, Provider provider) {
        super(adInfo, trackInfo, session);
        this.provider = provider;
    }

    @Override
    public Provider getProvider() {
        // A null provider falls back to Page's own result.
        return provider != null ? provider : super.getProvider();
    }

    public void attachView(View contentView) {
        // attachView returns without attaching on a null view or session, an untrackable session
        // type, or when no container is found.
        if (contentView == null || session == null) {
            return;
        }
        if (!TrackUtils.isTrackable(session.getType())) {
            return;
        }
        ViewGroup container = TrackUtils.findTrackContainer(contentView);
        if (container == null) {
            return;
        }
        // The found container is passed as both arguments.
        attachTo(container, container);
    }
}
