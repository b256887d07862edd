package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.a_2;

import wc.m_2;

/**
 * Reads "rscp", the key serialize writes. A null lookup gives Integer.MAX_VALUE.
 */
final class RscpReader extends m_2 implements a_2 {

    final JsonObject json;

    RscpReader(JsonObject json) {
        super(0);
        this.json = json;
    }

    @Override
    public final Integer invoke() {
        JsonElement element = this.json.D("rscp");
        return element == null ? Integer.MAX_VALUE : element.i();
    }
}
