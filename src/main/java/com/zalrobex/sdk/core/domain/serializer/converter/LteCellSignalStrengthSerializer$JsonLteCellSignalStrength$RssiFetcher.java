/*
 * Supplier used by JsonLteCellSignalStrength for RSSI. invoke reads "rssi" from the JsonObject
 * given at construction and boxes the result, with Integer.MAX_VALUE standing for a key that
 * serialize left out.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssiFetcher extends Lambda<Integer> implements Function0<Integer> {
    final JsonObject json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssiFetcher(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("rssi");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
