/*
 * Supplier used by JsonLteCellSignalStrength for timing advance. invoke reads "timingAdvance" from
 * the held JsonObject and returns Integer.MAX_VALUE when the key is absent; getAsInt throws when
 * the value is not numeric.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$TimingAdvanceFetcher extends Lambda<Integer> implements Function0<Integer> {
    final JsonObject json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$TimingAdvanceFetcher(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("timingAdvance");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
