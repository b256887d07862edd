/*
 * Supplies the ecno value of the captured JsonObject as an Integer for
 * WcdmaCellSignalStrengthImpl, falling back to Integer.MAX_VALUE, the not-available marker, when
 * the key is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class EcnoReader extends Lambda implements Function0 {

    final JsonObject json;

    EcnoReader(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.get("ecno");
        return element == null ? Integer.MAX_VALUE : element.getAsInt();
    }
}
