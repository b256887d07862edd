/*
 * Converts a SpeedTestStreamResult to and from JSON. Nested StreamStats, SpeedTestStreamError and
 * Cell values go through a shared Gson from GsonProvider, while two Types describe the cell lists
 * and the snapshot byte list. serialize writes scalar fields directly and leaves out null optional
 * members, negative byte counters and an empty byte list. deserialize wraps the object in
 * DeserializedSpeedTestStreamResult, whose constructor reads every key once and supplies a default
 * for each absent one, including an older layout that keeps snapshotSamplingMillis and
 * snapshotByteList inside stats. Leading and trailing zero-snapshot counts are used as stored, or
 * else computed from the byte list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell;
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.SpeedTestStreamError;
import com.zalrobex.weplansdk.SpeedTestStreamResult;
import com.zalrobex.weplansdk.StreamStats;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import hc.Lazy;
import hc.LazyKt;

import ic.CollectionUtilsKt;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import vc.Function0;

import wc.Lambda;
import wc.Logger3;
import wc.ReminderPrefs;

public final class SpeedTestStreamResultSerializer implements ItemSerializer<SpeedTestStreamResult> {
    public static final Companion companion = new Companion(null);
    /**
     * Holds the Type used for the snapshot byte list, supplied by LongListTypeProvider.
     */
    private static final Lazy longListTypeLazy = LazyKt.lazy(LongListTypeProvider.instance);
    /**
     * Element type for both secondary cell lists; unlike the two values beside it, it is created
     * directly rather than through a Lazy.
     */
    private static final Type cellListType = new TypeToken<List<? extends Cell>>() {}.getType();
    /**
     * Holds the shared Gson from GsonProvider, reached through companion.getGson().
     */
    private static final Lazy gsonLazy = LazyKt.lazy(GsonProvider.instance);

    @Override
    public JsonElement serialize(SpeedTestStreamResult speedTestStreamResult, Type type, JsonSerializationContext context) {
        if (speedTestStreamResult == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        // Written on every call; the reader substitutes Unknown only when the key is missing.
        json.addProperty("profileName", speedTestStreamResult.getProfileName());
        StreamStats statsSession = speedTestStreamResult.getStatsSession();
        // statsSession, stats, statsTrimmedZeros, error and both primary cells are added only when
        // non-null. An absent key therefore means null on read, and the reader keeps it as null.
        if (statsSession != null) {
            json.add("statsSession", companion.getGson().toJsonTree(statsSession, StreamStats.class));
        }
        StreamStats streamStats = speedTestStreamResult.getStats();
        if (streamStats != null) {
            json.add("stats", companion.getGson().toJsonTree(streamStats, StreamStats.class));
        }
        StreamStats statsTrimmedZeros = speedTestStreamResult.getStatsTrimmedZeros();
        if (statsTrimmedZeros != null) {
            json.add("statsTrimmedZeros", companion.getGson().toJsonTree(statsTrimmedZeros, StreamStats.class));
        }
        SpeedTestStreamError error = speedTestStreamResult.getError();
        if (error != null) {
            json.add("error", companion.getGson().toJsonTree(error, SpeedTestStreamError.class));
        }
        Cell primaryCellStart = speedTestStreamResult.getPrimaryCellStart();
        if (primaryCellStart != null) {
            json.add("primaryCellStart", companion.getGson().toJsonTree(primaryCellStart, Cell.class));
        }
        // Both secondary cell lists are always written with cellListType; the reader turns a
        // missing list into an empty list.
        json.add("secondaryCellListStart", companion.getGson().toJsonTree(speedTestStreamResult.getSecondaryCellListStart(), getCellListType()));
        Cell primaryCellEnd = speedTestStreamResult.getPrimaryCellEnd();
        if (primaryCellEnd != null) {
            json.add("primaryCellEnd", companion.getGson().toJsonTree(primaryCellEnd, Cell.class));
        }
        json.add("secondaryCellListEnd", companion.getGson().toJsonTree(speedTestStreamResult.getSecondaryCellListEnd(), getCellListType()));
        // Always written; -1 is only the reader's fallback for a missing key.
        json.addProperty("dnsLookupTimeMillis", Long.valueOf(speedTestStreamResult.getDnsLookupTimeMillis()));
        json.addProperty("serverInfo", speedTestStreamResult.getServerInfo());
        long bytesGlobal = speedTestStreamResult.getBytesGlobal();
        // Negative counters are left out, and the reader maps a missing counter to -1, so a
        // bytesApp of -5 comes back as -1.
        if (bytesGlobal >= 0) {
            json.addProperty("bytesGlobal", Long.valueOf(bytesGlobal));
        }
        long bytesApp = speedTestStreamResult.getBytesApp();
        if (bytesApp >= 0) {
            json.addProperty("bytesApp", Long.valueOf(bytesApp));
        }
        json.addProperty("snapshotSamplingMillis", Long.valueOf(speedTestStreamResult.getSnapshotSamplingMillis()));
        Collection<Long> snapshotByteListValues = speedTestStreamResult.getSnapshotByteListValues();
        // An empty list is not written; on read the missing key falls back to
        // stats.snapshotByteList and then to an empty list.
        if (!snapshotByteListValues.isEmpty()) {
            json.add("snapshotByteList", companion.getGson().toJsonTree(snapshotByteListValues, companion.getLongListType()));
        }
        // The counts are written even when zero, so the reader uses them instead of rescanning the
        // byte list.
        json.addProperty("snapshotZerosStart", Integer.valueOf(speedTestStreamResult.getSnapshotZerosStart()));
        json.addProperty("snapshotZerosEnd", Integer.valueOf(speedTestStreamResult.getSnapshotZerosEnd()));
        return json;
    }

    /**
     * Gives the serializer and its nested result class access to the shared Gson and the byte-list
     * Type.
     */
    public static final class Companion {
        private Companion() {}

        private final Gson getGson() {
            return (Gson) getGsonLazy().getValue();
        }

        private final Type getLongListType() {
            return (Type) getLongListTypeLazy().getValue();
        }

        /**
         * The logger argument is ignored; the static field above is the one caller.
         */
        public Companion(Logger3 logger) {
            this();
        }
    }

    /**
     * Immutable result built from one JSON object; zerosStart and zerosEnd are the only non-final
     * fields, and both are set once in the constructor.
     */
    private static final class DeserializedSpeedTestStreamResult implements SpeedTestStreamResult {
        private final List<Long> snapshotByteList;
        private final StreamStats stats;
        private final Cell primaryCellEnd;
        private final com.zalrobex.weplansdk.StreamStats statsTrimmedZeros;
        private final List<Cell> secondaryCellListStart;
        private final StreamStats statsSession;
        private final long dnsLookupTimeMillis;
        /**
         * Backed by ZerosStartProvider; read only when the JSON lacks snapshotZerosStart, and
         * zerosEndLazy likewise for snapshotZerosEnd.
         */
        private final Lazy zerosStartLazy;
        private final Cell primaryCellStart;
        private final long bytesApp;
        private final List<Cell> secondaryCellListEnd;
        private final SpeedTestStreamError error;
        private final String serverInfo;
        private final String profileName;
        private final long bytesGlobal;
        private final long snapshotSamplingMillis;
        private final Lazy zerosEndLazy;
        private int zerosStart;
        private int zerosEnd;

        // Counts the snapshots without bytes at the start of the list
        final class ZerosStartProvider extends Lambda implements Function0 {
            ZerosStartProvider() {
                super(0);
            }

            @Override
            public final Integer invoke() {
                // Counts entries that are zero or negative, starting at index 0, until the first
                // positive one; e.g. [0, -1, 4, 0] gives 2, and an empty list gives 0.
                int count = 0;
                int size = snapshotByteList.size();
                for (int index = 0; index < size && snapshotByteList.get(index).longValue() <= 0; index++) {
                    count++;
                }
                return Integer.valueOf(count);
            }
        }

        // Counts the snapshots without bytes at the end of the list
        final class ZerosEndProvider extends Lambda implements Function0 {
            ZerosEndProvider() {
                super(0);
            }

            @Override
            public final Integer invoke() {
                int count = 0;
                // Walks back from the last index, e.g. [0, 4, 0, 0] gives 2; for an all-zero list
                // [0, 0, 0] both counts are 3, because the two scans overlap.
                for (int index = snapshotByteList.size() - 1; index >= 0 && snapshotByteList.get(index).longValue() <= 0; index--) {
                    count++;
                }
                return Integer.valueOf(count);
            }
        }

        public DeserializedSpeedTestStreamResult(JsonObject json) {
            JsonObject statsSessionObject;
            JsonArray cellListStartArray;
            JsonObject byteListStatsObject;
            JsonObject samplingStatsObject;
            JsonArray cellListEndArray;
            JsonObject errorObject;
            JsonObject statsTrimmedZerosObject;
            JsonObject statsObject;
            JsonArray statsByteListArray;
            Long statsSamplingValue;
            Long samplingValue;
            ReminderPrefs.checkNotNullParameter(json, "json");
            JsonElement profileNameElement = json.get("profileName");
            // Fallback profile name for a missing key; text is reused below as scratch space when
            // reading serverInfo.
            String text = "Unknown";
            if (profileNameElement != null) {
                String profileNameValue = profileNameElement.getAsString();
                if (profileNameValue != null) {
                    text = profileNameValue;
                }
            }
            this.profileName = text;
            JsonElement statsSessionElement = json.get("statsSession");
            StreamStats streamStats = null;
            // statsSession, stats, statsTrimmedZeros and error follow the same rule: Gson parses
            // the value when the key is present, otherwise it stays null.
            if (statsSessionElement != null && (statsSessionObject = statsSessionElement.getAsJsonObject()) != null) {
                streamStats = (StreamStats) companion.getGson().fromJson(statsSessionObject, StreamStats.class);
            }
            this.statsSession = streamStats;
            JsonElement statsElement = json.get("stats");
            StreamStats streamStats2 = null;
            if (statsElement != null && (statsObject = statsElement.getAsJsonObject()) != null) {
                streamStats2 = (StreamStats) companion.getGson().fromJson(statsObject, StreamStats.class);
            }
            this.stats = streamStats2;
            JsonElement statsTrimmedZerosElement = json.get("statsTrimmedZeros");
            StreamStats streamStats3 = null;
            if (statsTrimmedZerosElement != null && (statsTrimmedZerosObject = statsTrimmedZerosElement.getAsJsonObject()) != null) {
                streamStats3 = (StreamStats) companion.getGson().fromJson(statsTrimmedZerosObject, StreamStats.class);
            }
            this.statsTrimmedZeros = streamStats3;
            JsonElement errorElement = json.get("error");
            SpeedTestStreamError speedTestStreamError = null;
            if (errorElement != null && (errorObject = errorElement.getAsJsonObject()) != null) {
                speedTestStreamError = (SpeedTestStreamError) companion.getGson().fromJson(errorObject, SpeedTestStreamError.class);
            }
            this.error = speedTestStreamError;
            JsonElement primaryCellStartElement = json.get("primaryCellStart");
            // A missing key passes a null element to Gson.fromJson, which returns null, so
            // primaryCellStart is then null; primaryCellEnd works the same way.
            this.primaryCellStart = (Cell) companion.getGson().fromJson(primaryCellStartElement == null ? null : primaryCellStartElement.getAsJsonObject(), Cell.class);
            JsonElement cellListStartElement = json.get("secondaryCellListStart");
            List cellListStart = (cellListStartElement == null || (cellListStartArray = cellListStartElement.getAsJsonArray()) == null) ? null : (List) companion.getGson().fromJson(cellListStartArray, getCellListType());
            // A missing list becomes an empty list, so callers can iterate without a null check;
            // the end list below does the same.
            this.secondaryCellListStart = cellListStart == null ? CollectionUtilsKt.emptyList() : cellListStart;
            JsonElement primaryCellEndElement = json.get("primaryCellEnd");
            this.primaryCellEnd = (Cell) companion.getGson().fromJson(primaryCellEndElement == null ? null : primaryCellEndElement.getAsJsonObject(), Cell.class);
            JsonElement cellListEndElement = json.get("secondaryCellListEnd");
            List cellListEnd = (cellListEndElement == null || (cellListEndArray = cellListEndElement.getAsJsonArray()) == null) ? null : (List) companion.getGson().fromJson(cellListEndArray, getCellListType());
            this.secondaryCellListEnd = cellListEnd == null ? CollectionUtilsKt.emptyList() : cellListEnd;
            JsonElement dnsLookupElement = json.get("dnsLookupTimeMillis");
            // -1 marks an unknown DNS time when the key is absent.
            this.dnsLookupTimeMillis = dnsLookupElement == null ? -1L : dnsLookupElement.getAsLong();
            JsonElement serverInfoElement = json.get("serverInfo");
            // A missing serverInfo becomes the empty string rather than null.
            this.serverInfo = (serverInfoElement == null || (text = serverInfoElement.getAsString()) == null) ? "" : text;
            JsonElement bytesGlobalElement = json.get("bytesGlobal");
            // The -1 fallback matches serialize's rule of leaving out negative counters, so an
            // omitted counter reads back as -1.
            this.bytesGlobal = bytesGlobalElement == null ? -1L : bytesGlobalElement.getAsLong();
            JsonElement bytesAppElement = json.get("bytesApp");
            this.bytesApp = bytesAppElement == null ? -1L : bytesAppElement.getAsLong();
            JsonElement samplingElement = json.get("snapshotSamplingMillis");
            Long fallbackSampling = null;
            if (samplingElement == null) {
                samplingValue = null;
            } else {
                samplingValue = Long.valueOf(samplingElement.getAsLong());
            }
            // The top-level value wins, e.g. {snapshotSamplingMillis:200,
            // stats:{snapshotSamplingMillis:100}} yields 200.
            long samplingMillis = samplingValue == null ? -1L : samplingValue.longValue();
            // Older payloads keep the sampling inside the stats object
            if (samplingValue == null) {
                JsonElement samplingStatsElement = json.get("stats");
                if (samplingStatsElement != null && (samplingStatsObject = samplingStatsElement.getAsJsonObject()) != null) {
                    JsonElement statsSamplingElement = samplingStatsObject.get("snapshotSamplingMillis");
                    if (statsSamplingElement == null) {
                        statsSamplingValue = null;
                    } else {
                        statsSamplingValue = Long.valueOf(statsSamplingElement.getAsLong());
                    }
                    if (statsSamplingValue != null) {
                        fallbackSampling = statsSamplingValue;
                    }
                }
                // Legacy fallback: {stats:{snapshotSamplingMillis:100}} yields 100, and with
                // neither key the result is -1.
                samplingMillis = fallbackSampling == null ? -1L : fallbackSampling.longValue();
            }
            this.snapshotSamplingMillis = samplingMillis;
            // JsonObject.getAsJsonArray returns null when the key is absent, which sends control
            // into the legacy branch below.
            JsonArray byteListArray = json.getAsJsonArray("snapshotByteList");
            List byteList = byteListArray == null ? null : (List) companion.getGson().fromJson(byteListArray, companion.getLongListType());
            // Older payloads keep the byte list inside the stats object
            if (byteList == null) {
                JsonElement byteListStatsElement = json.get("stats");
                // A break anywhere in the chain stats, then its object, then its snapshotByteList
                // array leaves no array, so the result ends as the empty list.
                if (byteListStatsElement == null || (byteListStatsObject = byteListStatsElement.getAsJsonObject()) == null || (statsByteListArray = byteListStatsObject.getAsJsonArray("snapshotByteList")) == null) {
                    statsByteListArray = null;
                }
                byteList = statsByteListArray != null ? (List) companion.getGson().fromJson(statsByteListArray, companion.getLongListType()) : null;
                if (byteList == null) {
                    byteList = CollectionUtilsKt.emptyList();
                }
            }
            this.snapshotByteList = byteList;
            // These must follow the snapshotByteList assignment, because the providers read that
            // field and the lines below may evaluate them inside this constructor.
            this.zerosStartLazy = LazyKt.lazy(new ZerosStartProvider());
            this.zerosEndLazy = LazyKt.lazy(new ZerosEndProvider());
            JsonElement zerosStartElement = json.get("snapshotZerosStart");
            Integer zerosStartValue = zerosStartElement == null ? null : Integer.valueOf(zerosStartElement.getAsInt());
            // A stored count is used as is, even if it disagrees with the byte list; the scan runs
            // only when the key is missing.
            this.zerosStart = zerosStartValue == null ? getComputedZerosStart() : zerosStartValue.intValue();
            JsonElement zerosEndElement = json.get("snapshotZerosEnd");
            Integer zerosEndValue = zerosEndElement != null ? Integer.valueOf(zerosEndElement.getAsInt()) : null;
            this.zerosEnd = zerosEndValue == null ? getComputedZerosEnd() : zerosEndValue.intValue();
        }

        private final int getComputedZerosEnd() {
            return ((Number) this.zerosEndLazy.getValue()).intValue();
        }

        private final int getComputedZerosStart() {
            return ((Number) this.zerosStartLazy.getValue()).intValue();
        }

        @Override
        public String getProfileName() {
            return this.profileName;
        }

        @Override
        public SpeedTestStreamError getError() {
            return this.error;
        }

        @Override
        public int getSnapshotZerosEnd() {
            return this.zerosEnd;
        }

        @Override
        public int getSnapshotZerosStart() {
            return this.zerosStart;
        }

        @Override
        public long getBytesGlobal() {
            return this.bytesGlobal;
        }

        @Override
        public StreamStats getStatsSession() {
            return this.statsSession;
        }

        @Override
        public Cell getPrimaryCellStart() {
            return this.primaryCellStart;
        }

        @Override
        public long getDnsLookupTimeMillis() {
            return this.dnsLookupTimeMillis;
        }

        @Override
        public List getSecondaryCellListEnd() {
            return this.secondaryCellListEnd;
        }

        @Override
        public List getSecondaryCellListStart() {
            return this.secondaryCellListStart;
        }

        @Override
        public com.zalrobex.weplansdk.StreamStats getStatsTrimmedZeros() {
            return this.statsTrimmedZeros;
        }

        @Override
        public StreamStats getStats() {
            return this.stats;
        }

        @Override
        public Cell getPrimaryCellEnd() {
            return this.primaryCellEnd;
        }

        @Override
        public long getBytesApp() {
            return this.bytesApp;
        }

        @Override
        public String getServerInfo() {
            return this.serverInfo;
        }

        @Override
        public List getSnapshotByteListValues() {
            return this.snapshotByteList;
        }

        @Override
        public long getSnapshotSamplingMillis() {
            return this.snapshotSamplingMillis;
        }
    }

    /**
     * The factory behind gsonLazy; it configures the Gson for Cell, StreamStats and
     * SpeedTestStreamError, the nested types written and read above.
     */
    static final class GsonProvider extends Lambda implements Function0 {
        public static final GsonProvider instance = new GsonProvider();

        GsonProvider() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            return GsonFactory.Companion.getGson(CollectionUtilsKt.toList(new Class[]{Cell.class, StreamStats.class, SpeedTestStreamError.class}));
        }
    }

    /**
     * Supplies the Type passed to Gson for snapshotByteList in both directions.
     */
    static final class LongListTypeProvider extends Lambda implements Function0 {
        public static final LongListTypeProvider instance = new LongListTypeProvider();

        LongListTypeProvider() {
            super(0);
        }

        @Override
        public final Type invoke() {
            // Creates the type-token instance and returns its Type.
            return new SpeedTestStreamResultSerializer$Companion$longListType$2$1().getType();
        }
    }

    private static final Type getCellListType() {
        return cellListType;
    }

    private static final Lazy getLongListTypeLazy() {
        return longListTypeLazy;
    }

    private static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    @Override
    public SpeedTestStreamResult deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        // Requires a JSON object; other element kinds fail the cast.
        JsonObject jsonObject = (JsonObject) json;
        return new DeserializedSpeedTestStreamResult(jsonObject);
    }
}
