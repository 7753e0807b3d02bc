/*
 * Link data that LandingPageInfo supplies: mini-app info, target URL and raw ext.
 */
package com.lorradex.convert;

import com.lorradex.model.MiniAppInfo;

public interface LinkInfo {
    MiniAppInfo getMiniAppInfoModel();

    String getTargetUrl();

    String getExt();
}
