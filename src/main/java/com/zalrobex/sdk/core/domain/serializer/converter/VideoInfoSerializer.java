/*
 * Converts a VideoInfo (media URI, width, height and pixel ratio) to and from a flat Gson
 * JsonObject. serialize copies the four getter values under fixed keys. deserialize builds a
 * VideoInfoImpl, whose constructor reads the same keys back and uses VideoInfo.Companion.Default
 * for any key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.VideoInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;

public final class VideoInfoSerializer implements ItemSerializer<VideoInfo> {
    public static final Companion Companion = new Companion(null);

    /**
     * Returns null for a null VideoInfo. Otherwise it writes exactly the four keys that
     * VideoInfoImpl reads.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public JsonElement serialize(VideoInfo videoInfo, Type type, JsonSerializationContext jsonSerializationContext) {
        if (videoInfo == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // mediaUri is written as a string property. Gson records a null string as JSON null, not
        // as a missing key.
        jsonObject.addProperty("mediaUri", videoInfo.mediaUri());
        jsonObject.addProperty("width", Integer.valueOf(videoInfo.width()));
        jsonObject.addProperty("height", Integer.valueOf(videoInfo.height()));
        jsonObject.addProperty("pixelWidthHeightRatio", Float.valueOf(videoInfo.pixelWidthHeightRatio()));
        return jsonObject;
    }

    /**
     * Requires a JSON object: the cast throws ClassCastException for arrays or primitives. A null
     * element returns null.
     */
    @Override // com.zalrobex.sdk.core.domain.serializer.ItemSerializer
    public VideoInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        return new VideoInfoImpl((JsonObject) jsonElement);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * An immutable value holder. Its four fields are set only in the constructor and returned
     * unchanged by the getters.
     */
    private static final class VideoInfoImpl implements VideoInfo {
        private final int height;
        private final String mediaUri;
        private final float pixelWidthHeightRatio;
        private final int width;

        @Override // com.zalrobex.weplansdk.VideoInfo
        public int height() {
            return this.height;
        }

        @Override // com.zalrobex.weplansdk.VideoInfo
        public String mediaUri() {
            return this.mediaUri;
        }

        @Override // com.zalrobex.weplansdk.VideoInfo
        public int width() {
            return this.width;
        }

        @Override // com.zalrobex.weplansdk.VideoInfo
        public float pixelWidthHeightRatio() {
            return this.pixelWidthHeightRatio;
        }

        /**
         * For each key, an absent member (get returns null) falls back to the matching VideoInfo
         * default. A member that holds JSON null is not treated as absent: the getAs call throws
         * on it.
         */
        public VideoInfoImpl(JsonObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
            JsonElement jsonElement = jsonObject.get("mediaUri");
            Float f = null;
            // For example, {"mediaUri":"u","width":640} gives mediaUri "u" and width 640. height
            // and pixelWidthHeightRatio then come from VideoInfo.Companion.Default.
            String asString = jsonElement == null ? null : jsonElement.getAsString();
            this.mediaUri = asString == null ? VideoInfo.Companion.Default.mediaUri() : asString;
            JsonElement jsonElement2 = jsonObject.get("width");
            Integer num = jsonElement2 == null ? null : Integer.valueOf(jsonElement2.getAsInt());
            this.width = num == null ? VideoInfo.Companion.Default.width() : num.intValue();
            JsonElement jsonElement3 = jsonObject.get("height");
            Integer num2 = jsonElement3 == null ? null : Integer.valueOf(jsonElement3.getAsInt());
            this.height = num2 == null ? VideoInfo.Companion.Default.height() : num2.intValue();
            JsonElement jsonElement4 = jsonObject.get("pixelWidthHeightRatio");
            // f stays null unless the key exists, and that null is what triggers the default ratio
            // below.
            if (jsonElement4 != null) {
                f = Float.valueOf(jsonElement4.getAsFloat());
            }
            this.pixelWidthHeightRatio = f == null ? VideoInfo.Companion.Default.pixelWidthHeightRatio() : f.floatValue();
        }
    }
}
