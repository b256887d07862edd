/*
 * Zero-argument factory whose invoke returns a new Gson set with
 * serializeSpecialFloatingPointValues, so NaN and infinite doubles are written rather than
 * rejected. It feeds SensorAcquisitionSettingsSerializer's lazy Gson.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SensorAcquisitionGsonFactory extends Lambda implements Function0 {
    public static final SensorAcquisitionGsonFactory instance = new SensorAcquisitionGsonFactory();

    SensorAcquisitionGsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }
}
