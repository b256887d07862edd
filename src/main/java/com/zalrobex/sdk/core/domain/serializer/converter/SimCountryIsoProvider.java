/*
 * Reads simCountryIso from its JSON object for LazySimConnectionStatus. It returns an empty string
 * when the key is absent, so getSimCountryCode yields a string rather than null in that case.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SimCountryIsoProvider extends Lambda implements Function0 {
    final JsonObject json;

    SimCountryIsoProvider(JsonObject jsonObject) {
        super(0);
        this.json = jsonObject;
    }

    @Override
    public final String invoke() {
        JsonElement jsonElement = json.get("simCountryIso");
        if (jsonElement != null) {
            String value = jsonElement.getAsString();
            if (value != null) {
                return value;
            }
        }
        return "";
    }
}
