/*
 * Converts SIM and network connection status to and from Gson JSON. serialize copies each getter
 * into a flat JSON object under fixed keys. deserialize wraps the object in
 * LazySimConnectionStatus, and each of its getters holds one provider class from this package that
 * reads the matching key. The key strings are therefore duplicated between serialize and the
 * providers, and renaming either side breaks round trips. Derived values such as MCC, MNC, key and
 * carrier name are never written; after reading, they come from SimConnectionStatus.DefaultImpls
 * applied to the wrapper.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.PreferredNetworkType;
import com.zalrobex.weplansdk.SimConnectionStatus;
import com.zalrobex.weplansdk.SubscriptionType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import java.lang.reflect.Type;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;

public final class SimConnectionStatusSerializer implements ItemSerializer<SimConnectionStatus> {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public SimConnectionStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {

        // A null element gives null; anything else must be a JSON object, because the cast throws
        // ClassCastException for arrays or primitives. No field is read here, so malformed values
        // surface only when a getter is first called.
        return jsonElement == null ? null : new LazySimConnectionStatus((JsonObject) jsonElement);
    }

    @Override
    public JsonElement serialize(SimConnectionStatus simConnectionStatus, Type type,
                                 JsonSerializationContext context) {
        // Mirrors deserialize: a null status is written as a null element rather than as an empty
        // object.
        if (simConnectionStatus == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // Enum-like values are stored as their integer getValue. For example, a subscription whose
        // getValue is 2 is written as "subscriptionType": 2 and read back by
        // SubscriptionTypeProvider through SubscriptionType.Companion.from(2).
        jsonObject.addProperty("subscriptionType", simConnectionStatus.getSubscription().getValue());
        // Keys differ from the getter names (a label is stored under a ...Name key, a code under a
        // key with no suffix) and must match the keys the providers read.
        jsonObject.addProperty("simOperatorName", simConnectionStatus.getSimOperatorLabel());
        jsonObject.addProperty("simOperator", simConnectionStatus.getSimOperatorCode());
        jsonObject.addProperty("simCountryIso", simConnectionStatus.getSimCountryCode());
        jsonObject.addProperty("networkOperatorName", simConnectionStatus.getNetworkOperatorLabel());
        jsonObject.addProperty("networkOperator", simConnectionStatus.getNetworkOperatorCode());
        jsonObject.addProperty("networkCountryIso", simConnectionStatus.getNetworkCountryCode());
        jsonObject.addProperty("networkCountryIso", simConnectionStatus.getNetworkCountryCode());
        // Of the string keys, only the three country ISO ones (simCountryIso, networkCountryIso,
        // latestNetworkCountryIso) read back as an empty string when absent; the operator keys
        // must be present.
        jsonObject.addProperty("latestNetworkCountryIso", simConnectionStatus.getLatestCountryIso());
        jsonObject.addProperty("preferredNetwork", simConnectionStatus.getPreferredNetworkType().getValue());
        return jsonObject;
    }

    // Reads each field from the JSON object only when it is first requested.
    static final class LazySimConnectionStatus implements SimConnectionStatus {

        /**
         * There is one holder per serialized key, each built in the constructor around a provider
         * that shares the same JsonObject. Changing that object before a getter is first called
         * changes what the getter returns.
         */
        private final Lazy lazySubscriptionType;
        private final Lazy lazySimOperatorName;
        private final Lazy lazySimOperator;
        private final Lazy lazySimCountryIso;
        private final Lazy lazyNetworkOperatorName;
        private final Lazy lazyNetworkOperator;
        private final Lazy lazyNetworkCountryIso;
        private final Lazy lazyLatestNetworkCountryIso;
        private final Lazy lazyPreferredNetwork;

        /**
         * Does no parsing: it only creates the nine providers, so missing or malformed keys do not
         * fail construction.
         */
        public LazySimConnectionStatus(JsonObject json) {
            Intrinsics.checkNotNullParameter(json, "json");
            this.lazySubscriptionType = LazyKt.lazy(new SubscriptionTypeProvider(json));
            this.lazySimOperatorName = LazyKt.lazy(new SimOperatorNameProvider(json));
            this.lazySimOperator = LazyKt.lazy(new SimOperatorProvider(json));
            this.lazySimCountryIso = LazyKt.lazy(new SimCountryIsoProvider(json));
            this.lazyNetworkOperatorName = LazyKt.lazy(new NetworkOperatorNameProvider(json));
            this.lazyNetworkOperator = LazyKt.lazy(new NetworkOperatorProvider(json));
            this.lazyNetworkCountryIso = LazyKt.lazy(new NetworkCountryIsoProvider(json));
            this.lazyLatestNetworkCountryIso = LazyKt.lazy(new LatestNetworkCountryIsoProvider(json));
            this.lazyPreferredNetwork = LazyKt.lazy(new PreferredNetworkProvider(json));
        }

        /**
         * Country ISO getters cast directly, because their providers fall back to an empty string
         * for an absent key.
         */
        private final String getLazyLatestNetworkCountryIso() {
            return (String) this.lazyLatestNetworkCountryIso.getValue();
        }

        private final String getLazyNetworkCountryIso() {
            return (String) this.lazyNetworkCountryIso.getValue();
        }

        /**
         * Operator code and label getters pass the value through checkNotNullExpressionValue
         * before the cast, because their providers have no fallback for an absent key.
         */
        private final String getLazyNetworkOperator() {
            Object value = this.lazyNetworkOperator.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-lazyNetworkOperator>(...)");
            return (String) value;
        }

        private final String getLazyNetworkOperatorName() {
            Object value = this.lazyNetworkOperatorName.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-lazyNetworkOperatorName>(...)");
            return (String) value;
        }

        /**
         * Returns whatever PreferredNetworkProvider produced, which falls back to Unknown.
         */
        private final PreferredNetworkType getLazyPreferredNetwork() {
            return (PreferredNetworkType) this.lazyPreferredNetwork.getValue();
        }

        private final String getLazySimCountryIso() {
            return (String) this.lazySimCountryIso.getValue();
        }

        private final String getLazySimOperator() {
            Object value = this.lazySimOperator.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-lazySimOperator>(...)");
            return (String) value;
        }

        private final String getLazySimOperatorName() {
            Object value = this.lazySimOperatorName.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-lazySimOperatorName>(...)");
            return (String) value;
        }

        /**
         * SubscriptionTypeProvider has no fallback, so this getter requires subscriptionType to be
         * present as an integer.
         */
        private final SubscriptionType getLazySubscriptionType() {
            return (SubscriptionType) this.lazySubscriptionType.getValue();
        }

        /**
         * Validity is computed by SimConnectionStatus.DefaultImpls over this wrapper instead of
         * being stored in JSON.
         */
        @Override
        public boolean isValid() {
            return SimConnectionStatus.DefaultImpls.isValid(this);
        }

        /**
         * The public getters map the lazy fields onto the interface's names: operator name becomes
         * the label, operator becomes the code, and country ISO becomes the country code.
         */
        @Override
        public String getNetworkOperatorLabel() {
            return getLazyNetworkOperatorName();
        }

        @Override
        public String getNetworkCountryCode() {
            return getLazyNetworkCountryIso();
        }

        @Override
        public String getLatestCountryIso() {
            return getLazyLatestNetworkCountryIso();
        }

        @Override
        public String getCarrierName() {
            return SimConnectionStatus.DefaultImpls.getCarrierName(this);
        }

        @Override
        public String getKey() {
            return SimConnectionStatus.DefaultImpls.getKey(this);
        }

        @Override
        public String getSimOperatorLabel() {
            return getLazySimOperatorName();
        }

        @Override
        public String getNetworkOperatorCode() {
            return getLazyNetworkOperator();
        }

        @Override
        public String getSimOperatorCode() {
            return getLazySimOperator();
        }

        @Override
        public PreferredNetworkType getPreferredNetworkType() {
            return getLazyPreferredNetwork();
        }

        @Override
        public String getSimCountryCode() {
            return getLazySimCountryIso();
        }

        @Override
        public Integer getSimMcc() {
            return SimConnectionStatus.DefaultImpls.getSimMcc(this);
        }

        @Override
        public Integer getSimMnc() {
            return SimConnectionStatus.DefaultImpls.getSimMnc(this);
        }

        @Override
        public SubscriptionType getSubscription() {
            return getLazySubscriptionType();
        }

        @Override
        public Integer getNetworkMcc() {
            return SimConnectionStatus.DefaultImpls.getNetworkMcc(this);
        }

        @Override
        public Integer getNetworkMnc() {
            return SimConnectionStatus.DefaultImpls.getNetworkMnc(this);
        }

        /**
         * toJsonString also goes through DefaultImpls rather than calling this serializer's
         * serialize directly.
         */
        @Override
        public String toJsonString() {
            return SimConnectionStatus.DefaultImpls.toJsonString(this);
        }
    }
}
