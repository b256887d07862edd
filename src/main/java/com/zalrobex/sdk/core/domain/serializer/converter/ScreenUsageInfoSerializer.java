/*
 * Converts ScreenUsageInfo to and from JSON: a screenState value plus optional on and off elapsed
 * times. serialize writes the state through getValue and adds each elapsed time only when it is
 * non-null. ScreenUsageInfoImpl maps the stored value back through ScreenState.Companion.fromValue
 * and reads each time only under a G check on its key, leaving it null otherwise. No defaults are
 * applied, so an absent time stays null and distinct from a zero time.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.ScreenState;
import com.zalrobex.weplansdk.ScreenUsageInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

public final class ScreenUsageInfoSerializer implements ItemSerializer<ScreenUsageInfo> {
    public static final Companion companion = new Companion(null);

    /**
     * Null gives null; a non-object element fails the JsonObject cast.
     */
    @Override
    public ScreenUsageInfo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new ScreenUsageInfoImpl((JsonObject) json);
    }

    @Override
    public JsonElement serialize(ScreenUsageInfo src, Type type, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        // The source must carry a non-null screen state, since getValue is called on it directly.
        JsonObject jsonObject = new JsonObject();
        // The elapsed times are nullable Longs. A null one is left out, as Gson writes it, since
        // addProperty would store it as JSON null, which the presence check in
        // ScreenUsageInfoImpl takes for a value.
        jsonObject.addProperty("screenState", src.getScreenState().getValue());
        if (src.getScreenOnElapsedTime() != null) {
            jsonObject.addProperty("screenOnElapsedTime", src.getScreenOnElapsedTime());
        }
        if (src.getScreenOffElapsedTime() != null) {
            jsonObject.addProperty("screenOffElapsedTime", src.getScreenOffElapsedTime());
        }
        return jsonObject;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the state and two nullable times; a null time means its key was not in the JSON.
     */
    private static final class ScreenUsageInfoImpl implements ScreenUsageInfo {
        private final ScreenState screenState;
        private final Long screenOffElapsedTime;
        private final Long screenOnElapsedTime;

        public ScreenUsageInfoImpl(JsonObject jsonObject) {
            Long onElapsedTime;
            Long offElapsedTime;
            Intrinsics.f(jsonObject, "jsonObject");
            // screenState has neither the G guard used for the two times nor a default. The i()
            // result goes straight to ScreenState.Companion.fromValue, the counterpart of the
            // getValue that serialize writes.
            this.screenState = ScreenState.Companion.fromValue(jsonObject.D("screenState").i());
            // Example: an object holding screenState and screenOnElapsedTime only gives a non-null
            // on time and a null off time.
            if (jsonObject.G("screenOnElapsedTime")) {
                // Boxed with Long.valueOf so that the same Long field can hold null in the absent
                // case.
                onElapsedTime = Long.valueOf(jsonObject.D("screenOnElapsedTime").n());
            } else {
                onElapsedTime = null;
            }
            this.screenOnElapsedTime = onElapsedTime;
            if (jsonObject.G("screenOffElapsedTime")) {
                offElapsedTime = Long.valueOf(jsonObject.D("screenOffElapsedTime").n());
            } else {
                offElapsedTime = null;
            }
            this.screenOffElapsedTime = offElapsedTime;
        }

        @Override // com.zalrobex.weplansdk.ScreenUsageInfo
        public Long getScreenOnElapsedTime() {
            return this.screenOnElapsedTime;
        }

        @Override // com.zalrobex.weplansdk.ScreenUsageInfo
        public Long getScreenOffElapsedTime() {
            return this.screenOffElapsedTime;
        }

        @Override // com.zalrobex.weplansdk.ScreenUsageInfo
        public ScreenState getScreenState() {
            return this.screenState;
        }

        /**
         * Delegates to the ScreenUsageInfo interface default with this instance.
         */
        @Override
        public String toJsonString() {
            return ScreenUsageInfo.DefaultImpls.toJsonString(this);
        }
    }
}
