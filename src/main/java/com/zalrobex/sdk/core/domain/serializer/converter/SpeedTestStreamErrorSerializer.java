/*
 * Converts a SpeedTestStreamError to and from a flat JSON object holding snapshotMillis,
 * snapshotBytes and progress. serialize writes all three values on every call. deserialize casts
 * the element to a JsonObject and hands it to DeserializedSpeedTestStreamError, whose constructor
 * reads each key once into final fields. A missing key reads as zero, so an empty object {} gives
 * an error with 0 ms, 0 bytes and progress 0.0.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.SpeedTestStreamError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import wc.Logger3;
import wc.ReminderPrefs;

public final class SpeedTestStreamErrorSerializer implements ItemSerializer<SpeedTestStreamError> {
    public static final Companion companion = new Companion(null);

    @Override
    public JsonElement serialize(SpeedTestStreamError speedTestStreamError, Type type, JsonSerializationContext context) {
        // Null input maps to a null tree; deserialize mirrors this for a null element.
        if (speedTestStreamError == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("snapshotMillis", Long.valueOf(speedTestStreamError.getSnapshotMillis()));
        json.addProperty("snapshotBytes", Long.valueOf(speedTestStreamError.getSnapshotBytes()));
        json.addProperty("progress", Double.valueOf(speedTestStreamError.getProgress()));
        return json;
    }

    @Override
    public SpeedTestStreamError deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        // Requires a JSON object; any other element kind fails the cast.
        JsonObject jsonObject = (JsonObject) json;
        return new DeserializedSpeedTestStreamError(jsonObject);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The logger argument is ignored; only the static field above creates an instance.
         */
        public Companion(Logger3 logger) {
            this();
        }
    }

    /**
     * Immutable result; the three values are fixed in the constructor and the getters only return
     * them.
     */
    private static final class DeserializedSpeedTestStreamError implements SpeedTestStreamError {
        private final long snapshotMillis;
        private final long snapshotBytes;
        private final double progress;

        public DeserializedSpeedTestStreamError(JsonObject json) {
            ReminderPrefs.checkNotNullParameter(json, "json");
            JsonElement snapshotMillisElement = json.get("snapshotMillis");
            // Starts at zero so that a missing progress key leaves 0.0; the value is assigned once
            // to the final field after the check.
            double progressValue = 0.0;
            // Each long falls back to 0 on its own, e.g. {snapshotMillis:1500} gives
            // snapshotMillis 1500 and snapshotBytes 0.
            this.snapshotMillis = snapshotMillisElement != null ? snapshotMillisElement.getAsLong() : 0L;
            JsonElement snapshotBytesElement = json.get("snapshotBytes");
            this.snapshotBytes = snapshotBytesElement != null ? snapshotBytesElement.getAsLong() : 0L;
            JsonElement progressElement = json.get("progress");
            if (progressElement != null) {
                progressValue = progressElement.getAsDouble();
            }
            this.progress = progressValue;
        }

        @Override
        public double getProgress() {
            return this.progress;
        }

        @Override
        public long getSnapshotMillis() {
            return this.snapshotMillis;
        }

        @Override
        public long getSnapshotBytes() {
            return this.snapshotBytes;
        }
    }
}
