/*
 * Reads the simOperator code from its JSON object for LazySimConnectionStatus. It has no fallback,
 * so the key must be present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SimOperatorProvider extends Lambda implements Function0 {
    final JsonObject json;

    SimOperatorProvider(JsonObject jsonObject) {
        super(0);
        this.json = jsonObject;
    }

    @Override
    public final String invoke() {
        return json.get("simOperator").getAsString();
    }
}
