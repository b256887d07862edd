/*
 * Maps the integer preferredNetwork key of its JSON object to a PreferredNetworkType for
 * LazySimConnectionStatus, reversing the getValue that SimConnectionStatusSerializer writes.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.PreferredNetworkType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class PreferredNetworkProvider extends Lambda implements Function0 {
    final JsonObject json;

    PreferredNetworkProvider(JsonObject jsonObject) {
        super(0);
        this.json = jsonObject;
    }

    @Override
    public final PreferredNetworkType invoke() {
        JsonElement jsonElement = json.get("preferredNetwork");
        PreferredNetworkType.Companion companion = PreferredNetworkType.Companion;
        PreferredNetworkType from = jsonElement == null ? null : companion.from(
                jsonElement.getAsInt());
        // An absent key and a code that from maps to null both yield Unknown, so this provider
        // never returns null.
        return from == null ? PreferredNetworkType.Unknown : from;
    }
}
