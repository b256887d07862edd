/*
 * Serializer for KPI metric settings that carries no data. Any non-null metric is written as an
 * empty JSON object, and any non-null element reads back as a stateless KpiSettings that ignores
 * the JSON content.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.KpiMetric;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedTestKpiSettingsSerializer implements ItemSerializer<KpiMetric> {

    @Override
    public KpiMetric deserialize(JsonElement jsonElement, Type type,
                                 JsonDeserializationContext context) {

        // The cast still requires a JSON object even though no field is read from it.
        return jsonElement == null ? null : new KpiSettings((JsonObject) jsonElement);
    }

    @Override
    public JsonElement serialize(KpiMetric kpiMetric, Type type,
                                 JsonSerializationContext context) {

        return kpiMetric == null ? null : new JsonObject();
    }

    private static final class KpiSettings implements KpiMetric {

        public KpiSettings(JsonObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
        }
    }
}
