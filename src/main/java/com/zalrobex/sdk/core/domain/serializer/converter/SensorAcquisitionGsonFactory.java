package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import functions.Function0;

import internal.Lambda;

/**
 * Supplies gsonLazy in SensorAcquisitionSettingsSerializer. invoke runs only once, on first
 * access.
 */
final class SensorAcquisitionGsonFactory extends Lambda implements Function0 {
    public static final SensorAcquisitionGsonFactory instance = new SensorAcquisitionGsonFactory();

    SensorAcquisitionGsonFactory() {
        super(0);
    }

    @Override // functions.Function0
    public final Gson invoke() {
        return new GsonBuilder().c().b();
    }
}
