package com.lorradex.playback;

import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.AdTemplates;
import com.lorradex.ad.SessionMeta;
import com.sdk.storage.StorageFacade;

/**
 * Remembers, per template type, the title of the easy-play item last shown, and gives it back as
 * that item of an ad of the type.
 */
public class RememberedItemStore {
    public static final String FILE_NAME = "easy_play_remembered";

    private static final RememberedItemStore INSTANCE = new RememberedItemStore();

    public static RememberedItemStore getInstance() {
        return INSTANCE;
    }

    public void put(int typeId, String title) {
        StorageFacade.getCacheEditor(null, FILE_NAME).putString(String.valueOf(typeId), title);
    }

    // The ad's item with the remembered title of its type; null when none is remembered or the ad
    // no longer lists it.
    public SessionMeta get(AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        String title = StorageFacade.getCacheEditor(null, FILE_NAME)
                .getString(String.valueOf(AdTemplates.getTypeId(adInfo)), null);
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        for (SessionMeta item : AdTemplates.getItems(adInfo)) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }
}
