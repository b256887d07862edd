/*
 * Converts ping test results to and from Gson JSON under the keys latency, jitter, count, success
 * and exitValue. Latency and jitter are nested objects handled by a static Gson that
 * PingResultGsonProvider builds lazily, while the counts and exit value are plain integers.
 * deserialize reads everything at once into DeserializedPingResult, so problems with required keys
 * surface at construction rather than in a getter.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.PingExitValue;
import com.zalrobex.weplansdk.PingMetrics;
import com.zalrobex.weplansdk.SpeedTestPingResult;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import java.lang.reflect.Type;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;

public final class SpeedTestPingResultSerializer implements ItemSerializer<SpeedTestPingResult> {

    public static final Companion Companion = new Companion(null);
    /**
     * Shared by serialize and by the DeserializedPingResult constructor, so both directions use
     * the same Gson configuration.
     */
    private static final Lazy lazyGson = LazyKt.lazy(PingResultGsonProvider.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        private final Gson getGson() {

            return (Gson) SpeedTestPingResultSerializer.lazyGson.getValue();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public SpeedTestPingResult deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {

        return jsonElement == null ? null : new DeserializedPingResult((JsonObject) jsonElement);
    }

    @Override
    public JsonElement serialize(SpeedTestPingResult pingResult, Type type, JsonSerializationContext context) {
        // Null in, null out, matching deserialize.
        if (pingResult == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // Passing the concrete metric class tells Gson which type to serialize; the same classes
        // are used when reading.
        jsonObject.add("latency", Companion.getGson().toJsonTree(pingResult.getLatency(), PingMetrics.Metric.Latency.class));
        jsonObject.add("jitter", Companion.getGson().toJsonTree(pingResult.getJitter(), PingMetrics.Metric.Jitter.class));
        jsonObject.addProperty("count", pingResult.getCount());
        jsonObject.addProperty("success", pingResult.getSuccess());
        // The exit value is stored as its integer getValue and mapped back through
        // PingExitValue.Companion.from.
        jsonObject.addProperty("exitValue", pingResult.getExitValue().getValue());
        return jsonObject;
    }

    /**
     * Immutable snapshot of the five fields, all read in the constructor.
     */
    private static final class DeserializedPingResult implements SpeedTestPingResult {
        private final PingMetrics.Metric.Latency latency;
        private final PingMetrics.Metric.Jitter jitter;
        private final int count;
        private final int success;
        private final PingExitValue exitValue;

        public DeserializedPingResult(JsonObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
            // latency and jitter are expected to be present as objects.
            Object fromJson = Companion.getGson().fromJson(jsonObject.get("latency"), PingMetrics.Metric.Latency.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "json.get(LATENCY).let { \u2026ts.Latency::class.java) }");
            this.latency = (PingMetrics.Metric.Latency) fromJson;
            Object fromJson2 = Companion.getGson().fromJson(jsonObject.get("jitter"), PingMetrics.Metric.Jitter.class);
            Intrinsics.checkNotNullExpressionValue(fromJson2, "json.get(JITTER).let { g\u2026ats.Jitter::class.java) }");
            this.jitter = (PingMetrics.Metric.Jitter) fromJson2;
            // count and success have no default; for an absent key get returns null, so both keys
            // are required.
            this.count = jsonObject.get("count").getAsInt();
            this.success = jsonObject.get("success").getAsInt();
            JsonElement jsonElement = jsonObject.get("exitValue");
            // exitValue is optional: when it is absent, or when from maps its code to null, the
            // result is PingExitValue.Default.INSTANCE. For example, a result with no exitValue
            // still yields a usable exit value.
            PingExitValue from = jsonElement == null ? null : PingExitValue.Companion.from(jsonElement.getAsInt());
            this.exitValue = from == null ? PingExitValue.Default.INSTANCE : from;
        }

        @Override
        public PingExitValue getExitValue() {
            return this.exitValue;
        }

        @Override
        public PingMetrics.Metric.Jitter getJitter() {
            return this.jitter;
        }

        @Override
        public PingMetrics.Metric.Latency getLatency() {
            return this.latency;
        }

        @Override
        public int getSuccess() {
            return this.success;
        }

        @Override
        public int getCount() {
            return this.count;
        }

    }


}
