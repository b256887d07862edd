/*
 * Singleton zero-argument function that builds a Gson from a fresh GsonBuilder given
 * WebAnalysisSettings.class and a new WebAnalysisSettingsSerializer; WebSettingsSerializer passes
 * INSTANCE to i_2.b for its shared Gson.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import vc.a_2;

import wc.m_2;

final class GsonFactory extends m_2 implements a_2 {
    public static final GsonFactory INSTANCE = new GsonFactory();

    GsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new GsonBuilder().e(WebAnalysisSettings.class, new WebAnalysisSettingsSerializer()).b();
    }
}
