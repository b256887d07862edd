/*
 * Supplies the bitErrorRate value of a captured JsonObject as an Integer for
 * WcdmaCellSignalStrengthImpl, which hands it to i_2.b; an absent key yields Integer.MAX_VALUE,
 * the not-available marker.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class BitErrorRateReader extends Lambda implements Function0 {

    final JsonObject json;

    BitErrorRateReader(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("bitErrorRate");
        return element == null ? Integer.MAX_VALUE : element.getAsInt();
    }
}
