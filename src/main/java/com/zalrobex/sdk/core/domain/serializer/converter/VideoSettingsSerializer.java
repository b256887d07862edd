/*
 * Converts VideoSettings (media URI lists per network type, battery statuses, delay, and two
 * flags) to and from a Gson JsonObject. serialize writes each string list through one Gson using a
 * list Type. It turns the battery statuses into their integer values before writing them with an
 * integer list Type. deserialize builds a VideoSettingsImpl, which reverses each step and falls
 * back to VideoSettings.Companion.Default for any key that is absent. The Gson and both list Types
 * sit behind Lazy fields and are reached through the static Companion accessors.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.BatteryStatus;
import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.VideoSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import ic.CollectionsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vc.Function0;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;
import wc.Lambda;

public final class VideoSettingsSerializer implements ItemSerializer<VideoSettings> {
    public static final Companion Companion = new Companion(null);
    /**
     * The two list Types are supplied by the providers below. Together with gsonLazy, these are
     * the only shared state used by both directions.
     */
    private static final Lazy intListTypeLazy = LazyKt.lazy(IntListTypeProvider.INSTANCE);
    private static final Lazy stringListTypeLazy = LazyKt.lazy(StringListTypeProvider.INSTANCE);
    private static final Lazy gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);

    public static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    public static final Lazy getIntListTypeLazy() {
        return intListTypeLazy;
    }

    public static final Lazy getStringListTypeLazy() {
        return stringListTypeLazy;
    }

    /**
     * Returns null for null input. The key names written here must match those read in the
     * VideoSettingsImpl constructor.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public JsonElement serialize(VideoSettings videoSettings, Type type, JsonSerializationContext jsonSerializationContext) {
        if (videoSettings == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // Each URI list is written with the shared string list Type, so reading it back with the
        // same Type yields a list of strings.
        jsonObject.add("mediaUriList2G", Companion.gsonOf(Companion).toJsonTree(videoSettings.mediaUriList2G(), Companion.stringListTypeOf(Companion)));
        jsonObject.add("mediaUriList3G", Companion.gsonOf(Companion).toJsonTree(videoSettings.mediaUriList3G(), Companion.stringListTypeOf(Companion)));
        jsonObject.add("mediaUriList4G", Companion.gsonOf(Companion).toJsonTree(videoSettings.mediaUriList4G(), Companion.stringListTypeOf(Companion)));
        jsonObject.add("mediaUriList5G", Companion.gsonOf(Companion).toJsonTree(videoSettings.mediaUriList5G(), Companion.stringListTypeOf(Companion)));
        jsonObject.add("mediaUriListWifi", Companion.gsonOf(Companion).toJsonTree(videoSettings.mediaUriListWifi(), Companion.stringListTypeOf(Companion)));
        Gson gson = Companion.gsonOf(Companion);
        // Battery statuses are stored by their integer value(). For example, two statuses whose
        // values are 2 and 5 become [2,5]. The constructor maps each integer back through
        // BatteryStatus.Companion.fromValue.
        Iterable batteryStatusList = videoSettings.batteryStatusList();
        // The list is presized from the source when it is a Collection, and otherwise starts with
        // a capacity of 10. This only affects allocation, not the result.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(batteryStatusList, 10));
        for (BatteryStatus batteryStatus : (Iterable<BatteryStatus>) batteryStatusList) {
            arrayList.add(Integer.valueOf(batteryStatus.value()));
        }
        jsonObject.add("batteryStatusList", gson.toJsonTree(arrayList, Companion.intListTypeOf(Companion)));
        // The scalar settings are written as plain properties. On read, each one falls back to its
        // default only when its key is absent.
        jsonObject.addProperty("delayTimeMinutes", Integer.valueOf(videoSettings.delayTimeMinutes()));
        jsonObject.addProperty("finishOnBufferLoad", Boolean.valueOf(videoSettings.finishOnBufferLoad()));
        jsonObject.addProperty("autoTest", Boolean.valueOf(videoSettings.autoTest()));
        return jsonObject;
    }

    /**
     * Requires a JSON object: the cast throws ClassCastException otherwise. A null element returns
     * null.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public VideoSettings deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        return new VideoSettingsImpl((JsonObject) jsonElement);
    }

    /**
     * Static access point for the Lazy-held Gson and list Types. Both serialize and
     * VideoSettingsImpl go through gsonOf, intListTypeOf and stringListTypeOf.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private final Gson gson() {
            return (Gson) VideoSettingsSerializer.getGsonLazy().getValue();
        }

        private final Type intListType() {
            return (Type) VideoSettingsSerializer.getIntListTypeLazy().getValue();
        }

        private final Type stringListType() {
            return (Type) VideoSettingsSerializer.getStringListTypeLazy().getValue();
        }

        public static final Gson gsonOf(Companion companion) {
            return companion.gson();
        }

        public static final Type intListTypeOf(Companion companion) {
            return companion.intListType();
        }

        public static final Type stringListTypeOf(Companion companion) {
            return companion.stringListType();
        }
    }

    static final class GsonProvider extends Lambda implements Function0<Gson> {
        public static final GsonProvider INSTANCE = new GsonProvider();

        GsonProvider() {
            super(0);
        }

        @Override // vc.Function0
        public final Gson invoke() {
            // Builds the Gson through GsonFactory's create$default path with no explicit argument,
            // unlike the VideoAnalysis serializer, which passes a class list.
            return GsonFactory.create$default(GsonFactory.INSTANCE, null, 1, null);
        }
    }

    static final class IntListTypeProvider extends Lambda implements Function0<Type> {
        public static final IntListTypeProvider INSTANCE = new IntListTypeProvider();

        IntListTypeProvider() {
            super(0);
        }

        @Override // vc.Function0
        public final Type invoke() {
            // Supplies the Type used for the battery status integer list, taken from getType() on
            // a new VideoSettingsSerializer$Companion$intListType$2$1 instance.
            return new VideoSettingsSerializer$Companion$intListType$2$1().getType();
        }
    }

    static final class StringListTypeProvider extends Lambda implements Function0<Type> {
        public static final StringListTypeProvider INSTANCE = new StringListTypeProvider();

        StringListTypeProvider() {
            super(0);
        }

        @Override // vc.Function0
        public final Type invoke() {
            // Supplies the Type used for every media URI list, in the same way through
            // VideoSettingsSerializer$Companion$stringListType$2$1.
            return new VideoSettingsSerializer$Companion$stringListType$2$1().getType();
        }
    }

    /**
     * An immutable settings snapshot. Every field is assigned once in the constructor, and each
     * getter returns it directly.
     */
    private static final class VideoSettingsImpl implements VideoSettings {
        private final boolean autoTest;
        private final List batteryStatusList;
        private final int delayTimeMinutes;
        private final boolean finishOnBufferLoad;
        private final List mediaUriList2G;
        private final List mediaUriList3G;
        private final List mediaUriList4G;
        private final List mediaUriList5G;
        private final List mediaUriListWifi;

        @Override // com.zalrobex.weplansdk.VideoSettings
        public boolean autoTest() {
            return this.autoTest;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List mediaUriList2G() {
            return this.mediaUriList2G;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List mediaUriList3G() {
            return this.mediaUriList3G;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List batteryStatusList() {
            return this.batteryStatusList;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List mediaUriList4G() {
            return this.mediaUriList4G;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public boolean finishOnBufferLoad() {
            return this.finishOnBufferLoad;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List mediaUriListWifi() {
            return this.mediaUriListWifi;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public List mediaUriList5G() {
            return this.mediaUriList5G;
        }

        @Override // com.zalrobex.weplansdk.VideoSettings
        public int delayTimeMinutes() {
            return this.delayTimeMinutes;
        }

        /**
         * getAsJsonArray returns null for a missing key, which selects the default list. A key
         * holding something other than an array makes that call throw ClassCastException instead.
         */
        public VideoSettingsImpl(JsonObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
            JsonArray asJsonArray = jsonObject.getAsJsonArray("mediaUriList2G");
            Boolean bool = null;
            // Each URI list is decoded with the same string list Type used when writing. The
            // identical pattern then repeats for 3G, 4G, 5G and Wifi.
            List list = asJsonArray == null ? null : (List) VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray, VideoSettingsSerializer.Companion.stringListTypeOf(VideoSettingsSerializer.Companion));
            this.mediaUriList2G = list == null ? VideoSettings.Companion.Default.mediaUriList2G() : list;
            JsonArray asJsonArray2 = jsonObject.getAsJsonArray("mediaUriList3G");
            List list2 = asJsonArray2 == null ? null : (List) VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray2, VideoSettingsSerializer.Companion.stringListTypeOf(VideoSettingsSerializer.Companion));
            this.mediaUriList3G = list2 == null ? VideoSettings.Companion.Default.mediaUriList3G() : list2;
            JsonArray asJsonArray3 = jsonObject.getAsJsonArray("mediaUriList4G");
            List list3 = asJsonArray3 == null ? null : (List) VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray3, VideoSettingsSerializer.Companion.stringListTypeOf(VideoSettingsSerializer.Companion));
            this.mediaUriList4G = list3 == null ? VideoSettings.Companion.Default.mediaUriList4G() : list3;
            JsonArray asJsonArray4 = jsonObject.getAsJsonArray("mediaUriList5G");
            List list4 = asJsonArray4 == null ? null : (List) VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray4, VideoSettingsSerializer.Companion.stringListTypeOf(VideoSettingsSerializer.Companion));
            this.mediaUriList5G = list4 == null ? VideoSettings.Companion.Default.mediaUriList5G() : list4;
            JsonArray asJsonArray5 = jsonObject.getAsJsonArray("mediaUriListWifi");
            List list5 = asJsonArray5 == null ? null : (List) VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray5, VideoSettingsSerializer.Companion.stringListTypeOf(VideoSettingsSerializer.Companion));
            this.mediaUriListWifi = list5 == null ? VideoSettings.Companion.Default.mediaUriListWifi() : list5;
            // list6 stays null when the key is missing, so the default battery status list
            // applies. An empty JSON array instead gives an empty list, not the default.
            JsonArray asJsonArray6 = jsonObject.getAsJsonArray("batteryStatusList");
            List list6 = null;
            if (asJsonArray6 != null) {
                Object fromJson = VideoSettingsSerializer.Companion.gsonOf(VideoSettingsSerializer.Companion).fromJson(asJsonArray6, VideoSettingsSerializer.Companion.intListTypeOf(VideoSettingsSerializer.Companion));
                // Throws if Gson returns null for the array, so the mapping loop below never
                // iterates a null.
                Intrinsics.checkNotNullExpressionValue(fromJson, "gson.fromJson<List<Int>>(it, intListType)");
                Iterable<Number> iterable = (Iterable) fromJson;
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Number number : iterable) {
                    // Every number is narrowed to int and converted back to a BatteryStatus, which
                    // reverses the value() mapping done in serialize.
                    arrayList.add(BatteryStatus.Companion.fromValue(number.intValue()));
                }
                list6 = arrayList;
            }
            this.batteryStatusList = list6 == null ? VideoSettings.Companion.Default.batteryStatusList() : list6;
            JsonElement jsonElement = jsonObject.get("delayTimeMinutes");
            Integer num = jsonElement == null ? null : Integer.valueOf(jsonElement.getAsInt());
            this.delayTimeMinutes = num == null ? VideoSettings.Companion.Default.delayTimeMinutes() : num.intValue();
            JsonElement jsonElement2 = jsonObject.get("finishOnBufferLoad");
            // Booleans use the same absent-key rule. getAsBoolean reads the stored JSON value and
            // does not invent one.
            Boolean valueOf = jsonElement2 == null ? null : Boolean.valueOf(jsonElement2.getAsBoolean());
            this.finishOnBufferLoad = valueOf == null ? VideoSettings.Companion.Default.finishOnBufferLoad() : valueOf.booleanValue();
            JsonElement jsonElement3 = jsonObject.get("autoTest");
            if (jsonElement3 != null) {
                bool = Boolean.valueOf(jsonElement3.getAsBoolean());
            }
            this.autoTest = bool == null ? VideoSettings.Companion.Default.autoTest() : bool.booleanValue();
        }

        /**
         * String output is delegated to the VideoSettings default implementation, which works from
         * this object's getters.
         */
        @Override // com.zalrobex.weplansdk.VideoSettings
        public String toJsonString() {
            return VideoSettings.DefaultImpls.toJsonString(this);
        }
    }
}
