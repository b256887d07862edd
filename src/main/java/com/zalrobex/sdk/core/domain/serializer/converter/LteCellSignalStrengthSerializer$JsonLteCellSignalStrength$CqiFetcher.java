/*
 * Supplier used by JsonLteCellSignalStrength for CQI. invoke reads "cqi" from the held JsonObject
 * and returns Integer.MAX_VALUE when it is absent, the same value putIfValid omits, so an
 * unwritten CQI reads back unchanged.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiFetcher extends Lambda<Integer> implements Function0<Integer> {
    final JsonObject json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiFetcher(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("cqi");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
