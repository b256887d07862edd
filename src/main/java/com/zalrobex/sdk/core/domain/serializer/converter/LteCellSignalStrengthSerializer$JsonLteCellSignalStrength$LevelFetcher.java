/*
 * Supplier used by JsonLteCellSignalStrength for the level. invoke reads the key given by
 * CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getLevelKey() and returns 0, not
 * Integer.MAX_VALUE, when the key is absent from the held JsonObject.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$LevelFetcher extends Lambda implements Function0<Integer> {
    final JsonObject $json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$LevelFetcher(JsonObject json) {
        super(0);
        this.$json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.$json.get(CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getLevelKey());
        return Integer.valueOf(element == null ? 0 : element.getAsInt());
    }
}
