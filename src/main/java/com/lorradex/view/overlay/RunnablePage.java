/*
 * Page whose session and PageHelper are both built from the AdInfo, tagged "easy_play_tag". It
 * holds a Runnable that runTask executes. setSession passes the new session to the helper as well,
 * so the two stay in step. onFailed hands the failure to the helper.
 */
package com.lorradex.view.overlay;

import android.view.ViewGroup;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.core.SessionUtils;
import com.lorradex.helper.PageHelper;
import com.lorradex.meta.ClassMeta;
import com.lorradex.playback.PlayerRegistry;

@ClassMeta(ids = {0, 1, 849, 26})
public class RunnablePage extends Page {
    public Runnable task;

    public RunnablePage(AdInfo adInfo, PlayerRegistry trackInfo) {
        super(adInfo, trackInfo, SessionUtils.fromAd(adInfo));
        // The helper gets its own session from SessionUtils.fromAd, separate from the one passed
        // to super.
        helper = new PageHelper(adInfo, SessionUtils.fromAd(adInfo));
        tag = "easy_play_tag";
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void setSession(SessionMeta session) {
        super.setSession(session);
        if(helper != null){
            helper.setSession(session);
        }
    }

    @Override
    public void runTask() {
        if(task != null) {
            // Any Throwable from the task, Errors included, is caught and discarded, so runTask
            // does not throw.
            try {
                task.run();
            }catch (Throwable ignored){

            }
        }
    }

    @Override
    public void onFailed(ViewGroup contentContainer) {
        if(helper != null) {
            helper.handleFailure(null);
        }
    }
}
