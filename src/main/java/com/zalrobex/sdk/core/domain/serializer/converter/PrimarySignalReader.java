/*
 * Supplies the primary signal of the captured JsonObject, under the key from
 * CellSignalStrengthSerializer.SignalKeys.Companion.getPrimaryKey(), as an Integer; a null element
 * yields Integer.MAX_VALUE, the not-available marker.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.a_2;

import wc.m_2;

final class PrimarySignalReader extends m_2 implements a_2 {

    final JsonObject json;

    PrimarySignalReader(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.D(CellSignalStrengthSerializer.SignalKeys.Companion.getPrimaryKey());
        return element == null ? Integer.MAX_VALUE : element.i();
    }
}
