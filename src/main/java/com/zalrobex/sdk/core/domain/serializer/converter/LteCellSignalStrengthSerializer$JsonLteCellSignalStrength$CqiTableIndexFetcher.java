package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiTableIndexFetcher extends Lambda implements Function0<Integer> {
    final JsonObject $json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiTableIndexFetcher(JsonObject json) {
        super(0);
        this.$json = json;
    }

    @Override
    public final Integer invoke() {
        // A missing "cqiTableIndex" reads as MAX_VALUE, matching the sentinel that putIfValid
        // leaves out on writing.
        JsonElement element = this.$json.get("cqiTableIndex");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
