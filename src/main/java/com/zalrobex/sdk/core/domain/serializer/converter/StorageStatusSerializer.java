/*
 * Converts a StorageStatus to and from a flat JSON object whose total, free and available members
 * are each a long. serialize writes all three on every call. deserialize casts the element to a
 * JsonObject and wraps it in DeserializedStorageStatus, whose constructor reads each key once into
 * a final field. A missing key takes the matching value from Companion.Default, so {total:64}
 * keeps 64 as total and uses the default free and available.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.StorageStatus;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import wc.Logger3;
import wc.ReminderPrefs;

public final class StorageStatusSerializer implements ItemSerializer<StorageStatus> {
    public static final Companion companion = new Companion(null);

    @Override
    public JsonElement serialize(StorageStatus storageStatus, Type type, JsonSerializationContext context) {
        // A null status yields a null tree; deserialize mirrors this for a null element.
        if (storageStatus == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("total", Long.valueOf(storageStatus.getTotal()));
        json.addProperty("free", Long.valueOf(storageStatus.getFree()));
        json.addProperty("available", Long.valueOf(storageStatus.getAvailable()));
        return json;
    }

    @Override
    public StorageStatus deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        // Requires a JSON object; an array or primitive fails the cast.
        JsonObject jsonObject = (JsonObject) json;
        return new DeserializedStorageStatus(jsonObject);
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
     * Immutable status; all three values are fixed in the constructor and the getters only return
     * them.
     */
    private static final class DeserializedStorageStatus implements StorageStatus {
        private final long total;
        private final long free;
        private final long available;

        public DeserializedStorageStatus(JsonObject json) {
            Long totalValue;
            Long freeValue;
            Long availableValue;
            ReminderPrefs.checkNotNullParameter(json, "json");
            JsonElement totalElement = json.get("total");
            // A boxed value lets null stand for a missing key apart from a stored 0, e.g. {free:0}
            // keeps free at 0 rather than the default.
            if (totalElement == null) {
                totalValue = null;
            } else {
                totalValue = Long.valueOf(totalElement.getAsLong());
            }
            // The fallback is read per key, so each missing member takes its own default while
            // present ones are kept.
            this.total = totalValue == null ? Companion.Default.getTotal() : totalValue.longValue();
            JsonElement freeElement = json.get("free");
            if (freeElement == null) {
                freeValue = null;
            } else {
                freeValue = Long.valueOf(freeElement.getAsLong());
            }
            this.free = freeValue == null ? Companion.Default.getFree() : freeValue.longValue();
            JsonElement availableElement = json.get("available");
            if (availableElement == null) {
                availableValue = null;
            } else {
                availableValue = Long.valueOf(availableElement.getAsLong());
            }
            this.available = availableValue == null ? Companion.Default.getAvailable() : availableValue.longValue();
        }

        @Override
        public long getAvailable() {
            return this.available;
        }

        @Override
        public long getTotal() {
            return this.total;
        }

        @Override
        public long getFree() {
            return this.free;
        }
    }
}
