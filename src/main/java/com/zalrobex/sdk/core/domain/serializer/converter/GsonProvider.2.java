package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.google.gson.Gson;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Initializer for WebAnalysisSerializer's lazy Gson. It builds a GsonFactory instance set up for
 * WebAnalysisSettings on first access.
 */
final class GsonProvider extends Lambda implements Function0 {

    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return GsonFactory.INSTANCE.create(CollectionsKt.listOf(WebAnalysisSettings.class));
    }
}
