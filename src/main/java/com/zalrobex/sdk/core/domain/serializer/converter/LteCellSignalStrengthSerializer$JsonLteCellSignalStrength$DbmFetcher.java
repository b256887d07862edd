/*
 * Supplier used by JsonLteCellSignalStrength for dBm. invoke reads the key given by
 * CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getDbmKey() from the held
 * JsonObject and returns Integer.MAX_VALUE when that key is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$DbmFetcher extends Lambda implements Function0<Integer> {
    final JsonObject $json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$DbmFetcher(JsonObject json) {
        super(0);
        this.$json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.$json.get(CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getDbmKey());
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
