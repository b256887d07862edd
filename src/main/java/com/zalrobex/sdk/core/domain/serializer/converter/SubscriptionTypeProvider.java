/*
 * Maps the integer subscriptionType key to a SubscriptionType through
 * SubscriptionType.Companion.from for LazySimConnectionStatus. The key has no fallback and must be
 * present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.SubscriptionType;
import com.google.gson.JsonObject;

import vc.Function0;

import wc.Lambda;

final class SubscriptionTypeProvider extends Lambda implements Function0 {
    final JsonObject json;

    SubscriptionTypeProvider(JsonObject jsonObject) {
        super(0);
        this.json = jsonObject;
    }

    @Override
    public final SubscriptionType invoke() {
        return SubscriptionType.Companion.from(json.get("subscriptionType").getAsInt());
    }
}
