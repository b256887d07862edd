/*
 * Supplier used by JsonLteCellSignalStrength for the ASU level. invoke reads the key given by
 * CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getAsuLevelKey() from the held
 * JsonObject and returns 99 when it is absent, where most sibling fetchers use Integer.MAX_VALUE.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$AsuLevelFetcher extends Lambda implements Function0<Integer> {
    final JsonObject $json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$AsuLevelFetcher(JsonObject json) {
        super(0);
        this.$json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.$json.get(CellSignalStrengthSerializer.JsonCellSignalStrength.Companion.getAsuLevelKey());
        return Integer.valueOf(element == null ? 99 : element.getAsInt());
    }
}
