/*
 * Converts single sensor readings to and from Gson JSON under the keys accuracy, timestamp and
 * values. Both directions encode the float array through one static Gson that GsonProvider builds
 * lazily, using the float[] type token, so NaN or infinite samples are written rather than
 * rejected. deserialize copies the three fields into DeserializedSensorEvent at once instead of
 * deferring the reads.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.SingleSensorEvent;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import hc.Lazy;
import hc.LazyKt;

import java.lang.reflect.Type;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;

public final class SingleSensorEventSerializer implements ItemSerializer<SingleSensorEvent> {

    public static final Companion Companion = new Companion(null);
    private static final Lazy lazyGson = LazyKt.lazy(GsonProvider.INSTANCE);
    private static final Type floatArrayType = new TypeToken<float[]>() {}.getType();

    public static final class Companion {

        private Companion() {
        }

        private final Gson getGson() {

            return (Gson) SingleSensorEventSerializer.lazyGson.getValue();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public SingleSensorEvent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Null gives null; otherwise the element must be a JSON object, and it is parsed
        // immediately.
        return jsonElement == null ? null : new DeserializedSensorEvent((JsonObject) jsonElement);
    }

    @Override
    public JsonElement serialize(SingleSensorEvent singleSensorEvent, Type type, JsonSerializationContext jsonSerializationContext) {
        if (singleSensorEvent == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("accuracy", singleSensorEvent.getAccuracy());
        jsonObject.addProperty("timestamp", singleSensorEvent.getTimestamp());
        // If converting the values throws, an empty array is written instead, so the object still
        // carries a values key. For example, a failing array serializes as "values": [].
        try {
            jsonObject.add("values", Companion.getGson().toJsonTree(singleSensorEvent.getValues(), floatArrayType));
        } catch (Exception e) {
            jsonObject.add("values", Companion.getGson().toJsonTree(new float[0], floatArrayType));
        }

        return jsonObject;
    }

    private static final class DeserializedSensorEvent implements SingleSensorEvent {
        private final float[] values;
        private final int accuracy;
        private final long timestamp;

        public DeserializedSensorEvent(JsonObject json) {
            Intrinsics.checkNotNullParameter(json, "json");
            // Missing accuracy or timestamp default to 0. For example, {"values":[1.5]} yields
            // accuracy 0, timestamp 0 and values {1.5f}.
            JsonElement jsonElement = json.get("accuracy");
            this.accuracy = jsonElement == null ? 0 : jsonElement.getAsInt();
            JsonElement jsonElement2 = json.get("timestamp");
            this.timestamp = jsonElement2 == null ? 0L : jsonElement2.getAsLong();
            // values has no default: it must be present as a JSON array.
            Object fromJson = Companion.getGson().fromJson(json.getAsJsonArray("values"), floatArrayType);
            Intrinsics.checkNotNullExpressionValue(fromJson, "gson.fromJson(json.getAsJsonArray(VALUES), type)");
            this.values = (float[]) fromJson;
        }

        @Override
        public int getAccuracy() {
            return this.accuracy;
        }

        /**
         * Returns the stored array itself, so callers share it and can modify it.
         */
        @Override
        public float[] getValues() {
            return this.values;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }
    }


}
