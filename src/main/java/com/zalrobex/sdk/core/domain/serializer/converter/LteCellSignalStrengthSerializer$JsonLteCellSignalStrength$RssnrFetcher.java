package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssnrFetcher extends Lambda implements Function0<Integer> {
    final JsonObject $json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssnrFetcher(JsonObject json) {
        super(0);
        this.$json = json;
    }

    @Override
    public final Integer invoke() {
        // A missing "rssnr" reads as MAX_VALUE, the value putIfValid skips, so absence stays
        // unavailable on round trip.
        JsonElement element = this.$json.get("rssnr");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
