/*
 * Supplier used by JsonLteCellSignalStrength for the signal-strength value. invoke reads
 * "signalStrength" from the held JsonObject and returns Integer.MAX_VALUE when it is absent, the
 * marker serialize uses to leave that key out.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$SignalStrengthFetcher extends Lambda<Integer> implements Function0<Integer> {
    final JsonObject json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$SignalStrengthFetcher(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("signalStrength");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
