/*
 * Converts a SpeedTestSetting to and from a JSON object with three members: kpi, config and
 * server. Each member is written and read by one shared Gson, which gsonLazy obtains from
 * GsonProvider. serialize turns each getter's value into a tree under its key. deserialize casts
 * the element to a JsonObject and wraps it in DeserializedSpeedTestSetting, whose constructor
 * parses all three members once into final fields. A member that is absent, or that Gson reads as
 * null, is replaced by a default value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint;
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.KpiMetric;
import com.zalrobex.weplansdk.SpeedTestConfig;
import com.zalrobex.weplansdk.SpeedTestSetting;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import ic.CollectionUtilsKt;

import java.lang.reflect.Type;

import vc.Function0;

import wc.Lambda;
import wc.Logger3;
import wc.ReminderPrefs;

public final class SpeedTestSettingSerializer implements ItemSerializer<SpeedTestSetting> {
    /**
     * The single shared instance; in this class its only use is reaching the shared Gson through
     * getGson.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Holds the Gson produced by GsonProvider.invoke; serialize and every deserialized setting go
     * through this one holder via companion.getGson().
     */
    private static final Lazy gsonLazy = LazyKt.lazy(GsonProvider.instance);

    @Override
    public JsonElement serialize(SpeedTestSetting speedTestSetting, Type type, JsonSerializationContext context) {
        // A null setting yields a null tree rather than an empty object, and deserialize mirrors
        // this by returning null for a null element.
        if (speedTestSetting == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        // Each member is converted with its declared class rather than its runtime class, so Gson
        // picks the handling registered for KpiMetric, SpeedTestConfig or TestPoint.
        JsonElement kpi = companion.getGson().toJsonTree(speedTestSetting.getKpi(), KpiMetric.class);
        json.add("kpi", kpi);
        JsonElement config = companion.getGson().toJsonTree(speedTestSetting.getConfig(), SpeedTestConfig.class);
        json.add("config", config);
        JsonElement server = companion.getGson().toJsonTree(speedTestSetting.getServer(), TestPoint.class);
        json.add("server", server);
        return json;
    }

    @Override
    public SpeedTestSetting deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        // The element must be a JSON object; an array or primitive fails this cast with
        // ClassCastException.
        JsonObject jsonObject = (JsonObject) json;
        return new DeserializedSpeedTestSetting(jsonObject);
    }

    public static final class Companion {
        private Companion() {}

        private final Gson getGson() {
            return (Gson) getGsonLazy().getValue();
        }

        /**
         * The logger argument is ignored; this constructor exists so the static field can create
         * the one instance.
         */
        public Companion(Logger3 logger) {
            this();
        }
    }

    /**
     * Immutable parsed setting: every member is resolved in the constructor, so the getters do no
     * parsing.
     */
    private static final class DeserializedSpeedTestSetting implements SpeedTestSetting {
        private final KpiMetric kpi;
        private final TestPoint server;
        private final SpeedTestConfig config;

        public DeserializedSpeedTestSetting(JsonObject json) {
            SpeedTestConfig speedTestConfig;
            KpiMetric kpiMetric;
            JsonObject kpiObject;
            JsonObject configObject;
            ReminderPrefs.checkNotNullParameter(json, "json");
            JsonElement kpiElement = json.get("kpi");
            // kpi is parsed only when the key is present; otherwise kpiMetric stays null and the
            // default takes over, e.g. {config:{...}} gives a parsed config with the default kpi.
            if (kpiElement != null && (kpiObject = kpiElement.getAsJsonObject()) != null) {
                kpiMetric = (KpiMetric) SpeedTestSettingSerializer.companion.getGson().fromJson(kpiObject, KpiMetric.class);
            } else {
                kpiMetric = null;
            }
            this.kpi = kpiMetric == null ? Companion.Default.getKpi() : kpiMetric;
            JsonElement configElement = json.get("config");
            if (configElement != null && (configObject = configElement.getAsJsonObject()) != null) {
                speedTestConfig = (SpeedTestConfig) SpeedTestSettingSerializer.companion.getGson().fromJson(configObject, SpeedTestConfig.class);
            } else {
                speedTestConfig = null;
            }
            this.config = speedTestConfig == null ? Companion.Default.getConfig() : speedTestConfig;
            JsonElement serverElement = json.get("server");
            // Unlike kpi and config, the server element is handed to Gson as it is, without first
            // being turned into a JSON object.
            TestPoint testPoint = serverElement != null ? (TestPoint) SpeedTestSettingSerializer.companion.getGson().fromJson(serverElement, TestPoint.class) : null;
            // A missing server, or one that Gson reads as null, falls back to
            // TestPoint.Companion.Default.
            this.server = testPoint == null ? TestPoint.Companion.Default : testPoint;
        }

        @Override
        public KpiMetric getKpi() {
            return this.kpi;
        }

        @Override
        public TestPoint getServer() {
            return this.server;
        }

        @Override
        public SpeedTestConfig getConfig() {
            return this.config;
        }

        @Override
        public String toJsonString() {
            return SpeedTestSetting.Json.toJsonString(this);
        }
    }

    /**
     * The factory behind gsonLazy; it asks GsonFactory for a Gson set up with TestPoint,
     * SpeedTestConfig and KpiMetric, the three types this serializer converts.
     */
    static final class GsonProvider extends Lambda implements Function0 {
        public static final GsonProvider instance = new GsonProvider();

        GsonProvider() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            return GsonFactory.Companion.getGson(CollectionUtilsKt.toList(new Class[]{TestPoint.class, SpeedTestConfig.class, KpiMetric.class}));
        }
    }

    private static final Lazy getGsonLazy() {
        return gsonLazy;
    }
}
