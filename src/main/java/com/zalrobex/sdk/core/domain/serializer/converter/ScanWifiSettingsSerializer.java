/*
 * Converts ScanWifiSettings to and from a flat JSON object with four keys: maxWifi, banTime,
 * forceScanBanTime and minWifiRssi. serialize writes all four for any non-null source. deserialize
 * builds ScanWifiSettingsImpl, which takes each absent or null-valued key from
 * ScanWifiSettings.Companion.INSTANCE, so partial JSON still yields complete settings.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.ScanWifiSettings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

public final class ScanWifiSettingsSerializer implements ItemSerializer<ScanWifiSettings> {
    public static final Companion companion = new Companion(null);

    /**
     * Null gives null; any non-object element fails the JsonObject cast with ClassCastException.
     */
    @Override
    public ScanWifiSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new ScanWifiSettingsImpl((JsonObject) json);
    }

    /**
     * maxWifi and minWifiRssi are boxed as Integer and both ban times as Long, so each uses
     * addProperty's Number overload. The keys match the ones ScanWifiSettingsImpl reads.
     */
    @Override
    public JsonElement serialize(ScanWifiSettings src, Type type, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("maxWifi", Integer.valueOf(src.getMaxWifi()));
        jsonObject.addProperty("banTime", Long.valueOf(src.getBanTime()));
        jsonObject.addProperty("forceScanBanTime", Long.valueOf(src.getForceScanBanTime()));
        jsonObject.addProperty("minWifiRssi", Integer.valueOf(src.getMinWifiRssi()));
        return jsonObject;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * All four fields are fixed in the constructor and never change, so the getters never look at
     * the JSON again.
     */
    private static final class ScanWifiSettingsImpl implements ScanWifiSettings {
        private final long banTime;
        private final long forceScanBanTime;
        private final int maxWifi;
        private final int minWifiRssi;

        public ScanWifiSettingsImpl(JsonObject json) {
            Intrinsics.f(json, "json");
            // Each key uses the same rule: a missing element, or a null from i() or n(), leads to
            // the companion default. Any other result is kept, including zero or a negative value.
            JsonElement maxWifiElement = json.D("maxWifi");
            Integer maxWifiValue = maxWifiElement == null ? null : maxWifiElement.i();
            this.maxWifi = maxWifiValue == null ? ScanWifiSettings.Companion.INSTANCE.getMaxWifi() : maxWifiValue.intValue();
            // Example: an object holding only banTime takes banTime from n() and takes maxWifi,
            // forceScanBanTime and minWifiRssi from the companion.
            JsonElement banTimeElement = json.D("banTime");
            Long banTimeValue = banTimeElement == null ? null : banTimeElement.n();
            this.banTime = banTimeValue == null ? ScanWifiSettings.Companion.INSTANCE.getBanTime() : banTimeValue.longValue();
            JsonElement forceScanBanTimeElement = json.D("forceScanBanTime");
            Long forceScanBanTimeValue = forceScanBanTimeElement == null ? null : forceScanBanTimeElement.n();
            this.forceScanBanTime = forceScanBanTimeValue == null ? ScanWifiSettings.Companion.INSTANCE.getForceScanBanTime() : forceScanBanTimeValue.longValue();
            JsonElement minWifiRssiElement = json.D("minWifiRssi");
            Integer minWifiRssiValue = minWifiRssiElement != null ? minWifiRssiElement.i() : null;
            this.minWifiRssi = minWifiRssiValue == null ? ScanWifiSettings.Companion.INSTANCE.getMinWifiRssi() : minWifiRssiValue.intValue();
        }

        @Override // com.zalrobex.weplansdk.ScanWifiSettings
        public int getMaxWifi() {
            return this.maxWifi;
        }

        @Override // com.zalrobex.weplansdk.ScanWifiSettings
        public int getMinWifiRssi() {
            return this.minWifiRssi;
        }

        @Override // com.zalrobex.weplansdk.ScanWifiSettings
        public long getBanTime() {
            return this.banTime;
        }

        @Override // com.zalrobex.weplansdk.ScanWifiSettings
        public long getForceScanBanTime() {
            return this.forceScanBanTime;
        }
    }
}
