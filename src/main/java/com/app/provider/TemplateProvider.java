package com.app.provider;

import com.lorradex.ad.AdInfo;

/**
 * Gives the layout template text for an ad and its style numbers.
 */
public abstract class TemplateProvider {

    public abstract String getTemplate(AdInfo ad, int num, int no);
}
