/*
 * Converts web analysis timing settings, a load wait and a maximum wait in milliseconds, between
 * WebAnalysisSettings objects and JSON. deserialize builds a WebAnalysisSettingsImpl that takes
 * each value from its key or else from WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT.
 * serialize writes both keys back. GsonFactory hands an instance of this class to the GsonBuilder
 * behind the Gson that WebSettingsSerializer shares.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import wc.g_2;
import wc.l_2;

public final class WebAnalysisSettingsSerializer implements ItemSerializer<WebAnalysisSettings> {

    public static final Companion Companion = new Companion(null);

    private static final class WebAnalysisSettingsImpl implements WebAnalysisSettings {

        private final long loadWaitMillis;
        private final long maxWaitMillis;

        /**
         * Each wait falls back to DEFAULT on its own when its element, or the Long taken from it,
         * is null, so one key can be set without the other.
         */
        public WebAnalysisSettingsImpl(JsonObject json) {
            l_2.f(json, "json");
            JsonElement loadWaitElement = json.D("loadWaitMillis");
            Long loadWait = loadWaitElement == null ? null : loadWaitElement.n();
            this.loadWaitMillis = loadWait == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT.getLoadWaitMillis() : loadWait.longValue();
            JsonElement maxWaitElement = json.D("maxWaitMillis");
            Long maxWait = maxWaitElement != null ? maxWaitElement.n() : null;
            this.maxWaitMillis = maxWait == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT.getMaxWaitMillis() : maxWait.longValue();
        }

        @Override
        public long getLoadWaitMillis() {
            return this.loadWaitMillis;
        }

        @Override
        public long getMaxWaitMillis() {
            return this.maxWaitMillis;
        }

        @Override
        public String toJsonString() {
            return WebAnalysisSettings.WebAnalysisSettingsJsonHelper.toJsonString(this);
        }
    }

    /**
     * Carries no state; the public constructor ignores its argument and calls the private one, as
     * the static Companion field does with null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }

    /**
     * A null element gives null rather than default settings; any other element must be a
     * JsonObject, or the cast fails.
     */
    @Override
    public WebAnalysisSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new WebAnalysisSettingsImpl((JsonObject) json);
    }

    /**
     * A null settings object yields an empty JsonObject rather than a JSON null.
     */
    @Override
    public JsonElement serialize(WebAnalysisSettings webAnalysisSettings, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        if (webAnalysisSettings == null) {
            return jsonObject;
        }
        jsonObject.B("loadWaitMillis", webAnalysisSettings.getLoadWaitMillis());
        jsonObject.B("maxWaitMillis", webAnalysisSettings.getMaxWaitMillis());
        return jsonObject;
    }
}
