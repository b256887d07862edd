/*
 * Supplies the Gson behind ProfileThroughputSettingsSerializer's lazy field: invoke takes no
 * arguments and returns a new Gson from a GsonBuilder handed the nested
 * BaseThroughputSettingsSerializer and ThroughputSettingsSerializer together with their types.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.BaseThroughputSettings;
import com.zalrobex.weplansdk.ThroughputSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import functions.Function0;

import internal.Lambda;

final class ProfileGsonFactory extends Lambda implements Function0 {
    public static final ProfileGsonFactory instance = new ProfileGsonFactory();

    ProfileGsonFactory() {
        super(0);
    }

    @Override // functions.Function0
    public final Gson invoke() {
        return new GsonBuilder().e(BaseThroughputSettings.class, new ProfileThroughputSettingsSerializer.BaseThroughputSettingsSerializer()).e(ThroughputSettings.class, new ProfileThroughputSettingsSerializer.ThroughputSettingsSerializer()).b();
    }
}
