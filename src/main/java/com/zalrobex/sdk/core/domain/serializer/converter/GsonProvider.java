/*
 * Zero-argument function that builds a Gson which writes NaN and infinite floats instead of
 * throwing. SingleSensorEventSerializer holds INSTANCE in a static lazy.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class GsonProvider extends Lambda implements Function0 {
    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }
}
