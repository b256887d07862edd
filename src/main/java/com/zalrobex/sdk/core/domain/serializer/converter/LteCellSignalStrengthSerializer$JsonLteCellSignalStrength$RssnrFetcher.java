/*
 * Supplier used by JsonLteCellSignalStrength for RSSNR. invoke reads "rssnr" from the held
 * JsonObject each time it runs and returns Integer.MAX_VALUE when the key is absent, matching the
 * value putIfValid omits.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssnrFetcher extends Lambda<Integer> implements Function0<Integer> {
    final JsonObject json;

    LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssnrFetcher(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("rssnr");
        return Integer.valueOf(element == null ? Integer.MAX_VALUE : element.getAsInt());
    }
}
