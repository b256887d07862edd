/*
 * Converts SensorAcquisitionSettings, two timing values and a list of sensor type strings, to and
 * from a JSON object. serialize writes waitTime and lockTime directly and hands the list to a
 * shared Gson from SensorAcquisitionGsonFactory, held in gsonLazy and reached through GsonHolder.
 * deserialize builds SensorAcquisitionSettingsImpl, which reads all three keys with no null checks
 * or companion defaults.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.SensorAcquisitionSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import kotlin.Lazy;
import kotlin.LazyKt;

import collections.CollectionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

public final class SensorAcquisitionSettingsSerializer implements ItemSerializer<SensorAcquisitionSettings> {
    /**
     * Stateless accessor; accessGson on it returns the one lazily built Gson.
     */
    public static final GsonHolder gsonHolder = new GsonHolder(null);
    /**
     * Created on the first getValue through SensorAcquisitionGsonFactory.instance; Kotlin's
     * default lazy is synchronized, so the Gson is built once.
     */
    private static final Lazy gsonLazy = LazyKt.lazy(SensorAcquisitionGsonFactory.instance);

    public static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    /**
     * Null gives null; a non-object element fails the JsonObject cast.
     */
    @Override
    public SensorAcquisitionSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new SensorAcquisitionSettingsImpl((JsonObject) json);
    }

    @Override
    public JsonElement serialize(SensorAcquisitionSettings src, Type type, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("waitTime", Long.valueOf(src.getWaitTime()));
        jsonObject.addProperty("lockTime", Long.valueOf(src.getLockTime()));
        // The list goes to the shared Gson's B together with the Type from a new
        // SensorAcquisitionSettingsSerializer$serialize$1$1$1, while the two longs above are added
        // as Number properties.
        jsonObject.add("sensorTypeList", GsonHolder.accessGson(gsonHolder).B(src.getSensorTypeList(), new SensorAcquisitionSettingsSerializer$serialize$1$1$1().getType()));
        return jsonObject;
    }

    public static final class GsonHolder {
        private GsonHolder() {
        }

        // Gives the enclosing classes access to the lazily built Gson instance.
        public static final Gson accessGson(GsonHolder holder) {
            return holder.getGson();
        }

        /**
         * The first call builds the Gson; later calls return the cached instance.
         */
        private final Gson getGson() {
            return (Gson) SensorAcquisitionSettingsSerializer.getGsonLazy().getValue();
        }

        public /* synthetic */ GsonHolder(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Keeps the raw JsonArray alongside the converted list; both, and the two longs, are fixed at
     * construction.
     */
    private static final class SensorAcquisitionSettingsImpl implements SensorAcquisitionSettings {
        private final long lockTime;
        private final JsonArray sensorTypeJsonArray;
        private final List<String> sensorTypeList;
        private final long waitTime;

        public SensorAcquisitionSettingsImpl(JsonObject json) {
            Intrinsics.f(json, "json");
            // All three keys are read without any null check or companion default, unlike the
            // other settings serializers here.
            JsonArray sensorTypeArray = json.D("sensorTypeList").j();
            this.sensorTypeJsonArray = sensorTypeArray;
            Intrinsics.e(sensorTypeArray, "sensorTypeListJsonArray");
            // The list is pre-sized from CollectionsKt.t with 10 as its second argument, then
            // filled with each element's o() result in array order. For example, a three-element
            // array gives a three-entry list in the same order.
            ArrayList arrayList = new ArrayList(CollectionsKt.t(sensorTypeArray, 10));
            Iterator<JsonElement> it = sensorTypeArray.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next().o());
            }
            this.sensorTypeList = arrayList;
            // waitTime and lockTime are read after the list, each going straight from n() into a
            // long field.
            this.waitTime = json.D("waitTime").n();
            this.lockTime = json.D("lockTime").n();
        }

        @Override // com.zalrobex.weplansdk.SensorAcquisitionSettings
        public List<String> getSensorTypeList() {
            return this.sensorTypeList;
        }

        @Override // com.zalrobex.weplansdk.SensorAcquisitionSettings
        public long getWaitTime() {
            return this.waitTime;
        }

        @Override // com.zalrobex.weplansdk.SensorAcquisitionSettings
        public long getLockTime() {
            return this.lockTime;
        }
    }
}
