/*
 * Converts video analysis results to and from Gson JSON trees, writing timestamps as epoch
 * milliseconds and the end reason as its integer code. serialize reads every value through the
 * VideoAnalysis getters into a flat JsonObject, with videoInfo written as a nested tree.
 * deserialize hands the object to VideoAnalysisImpl, which reads each key on its own and
 * substitutes the VideoAnalysis default for any key that is missing. Both directions convert the
 * nested VideoInfo through one Gson kept in gsonLazy and reached via Companion.gsonOf.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.utils.date.WeplanDate;
import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.VideoAnalysis;
import com.zalrobex.weplansdk.VideoEndReason;
import com.zalrobex.weplansdk.VideoInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import ic.CollectionsKt;

import java.lang.reflect.Type;

import vc.Function0;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;
import wc.Lambda;

public final class VideoAnalysisSerializer implements ItemSerializer<VideoAnalysis> {
    public static final Companion Companion = new Companion(null);
    /**
     * Holds the Gson used for the nested videoInfo in both directions; its value comes from
     * GsonProvider, so writes and reads use the same configuration.
     */
    private static final Lazy gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);

    public static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    /**
     * Builds the tree key by key from the getters, so each key written here must match the key
     * that the VideoAnalysisImpl constructor reads back. A null input yields a null tree rather
     * than an empty object.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public JsonElement serialize(VideoAnalysis videoAnalysis, Type type, JsonSerializationContext jsonSerializationContext) {
        if (videoAnalysis == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // The nested VideoInfo goes through the shared Gson with VideoInfo.class as its declared
        // type, not through the serialization context passed in.
        jsonObject.add("videoInfo", Companion.gsonOf(Companion).toJsonTree(videoAnalysis.videoInfo(), VideoInfo.class));
        // Dates are stored as plain millisecond counts. For example, a datePlay whose getMillis()
        // is 1000 is written as "datePlay": 1000, and the constructor rebuilds a WeplanDate from
        // that 1000.
        jsonObject.addProperty("datePlay", Long.valueOf(videoAnalysis.datePlay().getMillis()));
        jsonObject.addProperty("dateReady", Long.valueOf(videoAnalysis.dateReady().getMillis()));
        jsonObject.addProperty("dateEnd", Long.valueOf(videoAnalysis.getDateEnd().getMillis()));
        jsonObject.addProperty("setupMillis", Long.valueOf(videoAnalysis.setupMillis()));
        jsonObject.addProperty("videoStartMillis", Long.valueOf(videoAnalysis.videoStartMillis()));
        jsonObject.addProperty("bufferingMillis", Long.valueOf(videoAnalysis.bufferingMillis()));
        jsonObject.addProperty("bufferingCounter", Integer.valueOf(videoAnalysis.bufferingCounter()));
        jsonObject.addProperty("playingMillis", Long.valueOf(videoAnalysis.playingMillis()));
        jsonObject.addProperty("loadBytes", Long.valueOf(videoAnalysis.loadBytes()));
        jsonObject.addProperty("loadMillis", Long.valueOf(videoAnalysis.loadMillis()));
        jsonObject.addProperty("bufferEndMillis", Long.valueOf(videoAnalysis.bufferEndMillis()));
        jsonObject.addProperty("droppedFrames", Integer.valueOf(videoAnalysis.droppedFrames()));
        // Only the integer code is written. On read, VideoEndReason.Companion.fromValue maps it
        // back, and a null result becomes VideoEndReason.Unknown.
        jsonObject.addProperty("endReason", Integer.valueOf(videoAnalysis.endReason().value()));
        // This goes through the getter, so an instance read from JSON that lacked estimatedBitrate
        // still writes a number here: the DefaultImpls fallback value.
        jsonObject.addProperty("estimatedBitrate", videoAnalysis.estimatedBitrate());
        return jsonObject;
    }

    /**
     * Takes the element as an object: the cast below throws ClassCastException for an array or a
     * primitive. A null element returns null.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public VideoAnalysis deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        return new VideoAnalysisImpl((JsonObject) jsonElement);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the Gson held by gsonLazy. gsonOf is the static route that serialize and
         * VideoAnalysisImpl use to reach it.
         */
        private final Gson gson() {
            return (Gson) VideoAnalysisSerializer.getGsonLazy().getValue();
        }

        public static final Gson gsonOf(Companion companion) {
            return companion.gson();
        }
    }

    static final class GsonProvider extends Lambda implements Function0<Gson> {
        public static final GsonProvider INSTANCE = new GsonProvider();

        GsonProvider() {
            super(0);
        }

        @Override // vc.Function0
        public final Gson invoke() {
            // Builds the Gson by passing GsonFactory a one-element list holding VideoInfo.class.
            return GsonFactory.INSTANCE.create(CollectionsKt.listOf(VideoInfo.class));
        }
    }

    /**
     * An immutable snapshot filled entirely in the constructor. Every getter returns a stored
     * field, except estimatedBitrate, which can fall back to a default.
     */
    private static final class VideoAnalysisImpl implements VideoAnalysis {
        private final int bufferingCounter;
        private final long bufferingMillis;
        private final long bufferEndMillis;
        private final WeplanDate datePlay;
        private final WeplanDate dateEnd;
        private final WeplanDate dateReady;
        private final int droppedFrames;
        private final VideoEndReason endReason;
        /**
         * Boxed so that an absent JSON key stays null and can be told apart from a stored value.
         */
        private final Float estimatedBitrate;
        private final long loadBytes;
        private final long loadMillis;
        private final long playingMillis;
        private final long setupMillis;
        private final long videoStartMillis;
        private final VideoInfo videoInfo;

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public int bufferingCounter() {
            return this.bufferingCounter;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public WeplanDate datePlay() {
            return this.datePlay;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long bufferingMillis() {
            return this.bufferingMillis;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long videoStartMillis() {
            return this.videoStartMillis;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public VideoInfo videoInfo() {
            return this.videoInfo;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long bufferEndMillis() {
            return this.bufferEndMillis;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long loadMillis() {
            return this.loadMillis;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public WeplanDate getDateEnd() {
            return this.dateEnd;
        }

        /**
         * Returns the stored value if the key was present. Otherwise it defers to the
         * VideoAnalysis default implementation rather than a fixed constant.
         */
        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public float estimatedBitrate() {
            Float f = this.estimatedBitrate;
            return f != null ? f.floatValue() : VideoAnalysis.DefaultImpls.estimatedBitrate(this);
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long playingMillis() {
            return this.playingMillis;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public int droppedFrames() {
            return this.droppedFrames;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public VideoEndReason endReason() {
            return this.endReason;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long loadBytes() {
            return this.loadBytes;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public WeplanDate dateReady() {
            return this.dateReady;
        }

        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public long setupMillis() {
            return this.setupMillis;
        }

        /**
         * Each key is handled in the same way: Gson's get returns null only for a missing key, and
         * in that case the matching VideoAnalysis.Companion.Default value is used. A key that is
         * present but holds JSON null comes back as JsonNull, and the getAs call then throws
         * instead of falling back.
         */
        public VideoAnalysisImpl(JsonObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
            JsonElement jsonElement = jsonObject.get("videoInfo");
            // videoInfo is decoded with the same shared Gson that serialize used. If either the
            // key or the decoded result is null, VideoInfo.Companion.Default is stored.
            VideoInfo videoInfo2 = jsonElement == null ? null : (VideoInfo) VideoAnalysisSerializer.Companion.gsonOf(VideoAnalysisSerializer.Companion).fromJson(jsonElement, VideoInfo.class);
            this.videoInfo = videoInfo2 == null ? VideoInfo.Companion.Default : videoInfo2;
            JsonElement jsonElement2 = jsonObject.get("datePlay");
            // The stored millisecond count becomes a new WeplanDate. The same conversion is
            // repeated for dateReady and dateEnd.
            WeplanDate weplanDate2 = jsonElement2 == null ? null : new WeplanDate(Long.valueOf(jsonElement2.getAsLong()), null, 2, null);
            this.datePlay = weplanDate2 == null ? VideoAnalysis.Companion.Default.datePlay() : weplanDate2;
            JsonElement jsonElement3 = jsonObject.get("dateReady");
            WeplanDate weplanDate3 = jsonElement3 == null ? null : new WeplanDate(Long.valueOf(jsonElement3.getAsLong()), null, 2, null);
            this.dateReady = weplanDate3 == null ? VideoAnalysis.Companion.Default.dateReady() : weplanDate3;
            JsonElement jsonElement4 = jsonObject.get("dateEnd");
            WeplanDate weplanDate4 = jsonElement4 == null ? null : new WeplanDate(Long.valueOf(jsonElement4.getAsLong()), null, 2, null);
            this.dateEnd = weplanDate4 == null ? VideoAnalysis.Companion.Default.getDateEnd() : weplanDate4;
            JsonElement jsonElement5 = jsonObject.get("setupMillis");
            Long l = jsonElement5 == null ? null : Long.valueOf(jsonElement5.getAsLong());
            this.setupMillis = l == null ? VideoAnalysis.Companion.Default.setupMillis() : l.longValue();
            JsonElement jsonElement6 = jsonObject.get("videoStartMillis");
            Long l2 = jsonElement6 == null ? null : Long.valueOf(jsonElement6.getAsLong());
            this.videoStartMillis = l2 == null ? VideoAnalysis.Companion.Default.videoStartMillis() : l2.longValue();
            JsonElement jsonElement7 = jsonObject.get("bufferingMillis");
            Long l3 = jsonElement7 == null ? null : Long.valueOf(jsonElement7.getAsLong());
            this.bufferingMillis = l3 == null ? VideoAnalysis.Companion.Default.bufferingMillis() : l3.longValue();
            JsonElement jsonElement8 = jsonObject.get("bufferingCounter");
            // The two counters, bufferingCounter and droppedFrames, are read as int. The duration
            // and byte fields are read as long, matching the types serialize wrote.
            Integer num = jsonElement8 == null ? null : Integer.valueOf(jsonElement8.getAsInt());
            this.bufferingCounter = num == null ? VideoAnalysis.Companion.Default.bufferingCounter() : num.intValue();
            JsonElement jsonElement9 = jsonObject.get("playingMillis");
            Long l4 = jsonElement9 == null ? null : Long.valueOf(jsonElement9.getAsLong());
            this.playingMillis = l4 == null ? VideoAnalysis.Companion.Default.playingMillis() : l4.longValue();
            JsonElement jsonElement10 = jsonObject.get("loadBytes");
            Long l5 = jsonElement10 == null ? null : Long.valueOf(jsonElement10.getAsLong());
            this.loadBytes = l5 == null ? VideoAnalysis.Companion.Default.loadBytes() : l5.longValue();
            JsonElement jsonElement11 = jsonObject.get("loadMillis");
            Long l6 = jsonElement11 == null ? null : Long.valueOf(jsonElement11.getAsLong());
            this.loadMillis = l6 == null ? VideoAnalysis.Companion.Default.loadMillis() : l6.longValue();
            JsonElement jsonElement12 = jsonObject.get("bufferEndMillis");
            Long l7 = jsonElement12 == null ? null : Long.valueOf(jsonElement12.getAsLong());
            this.bufferEndMillis = l7 == null ? VideoAnalysis.Companion.Default.bufferEndMillis() : l7.longValue();
            JsonElement jsonElement13 = jsonObject.get("droppedFrames");
            Integer num2 = jsonElement13 == null ? null : Integer.valueOf(jsonElement13.getAsInt());
            this.droppedFrames = num2 == null ? VideoAnalysis.Companion.Default.droppedFrames() : num2.intValue();
            JsonElement jsonElement14 = jsonObject.get("endReason");
            // An unrecognized code, one for which fromValue returns null, or a missing key both
            // end up as VideoEndReason.Unknown.
            VideoEndReason videoEndReason = jsonElement14 != null ? VideoEndReason.Companion.fromValue(jsonElement14.getAsInt()) : null;
            this.endReason = videoEndReason == null ? VideoEndReason.Unknown : videoEndReason;
            JsonElement jsonElement15 = jsonObject.get("estimatedBitrate");
            // No default is applied here. The null is kept so that the estimatedBitrate() getter
            // can choose the fallback.
            this.estimatedBitrate = jsonElement15 == null ? null : Float.valueOf(jsonElement15.getAsFloat());
        }

        /**
         * String output is delegated to the VideoAnalysis default implementation, which works
         * through this object's getters.
         */
        @Override // com.zalrobex.weplansdk.VideoAnalysis
        public String toJsonString() {
            return VideoAnalysis.DefaultImpls.toJsonString(this);
        }
    }
}
