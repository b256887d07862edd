/*
 * Converts WebSettings between objects and a two-level JSON layout: a base object holding urlList,
 * banTimeMinutes, syncTimingInfo, saveEntryResourceList and saveErrorUrls, next to top-level
 * profile2g, profile3g, profile4g, profile5g and profileWifi objects. deserialize builds a
 * WebSettingsImpl that reads every value once in its constructor. Where a piece is missing, it
 * substitutes WebSettings.WebSettingsCompanion.DEFAULT or
 * WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT. Both directions pass the URL list and
 * the profiles through one shared Gson, made by GsonFactory and held in gsonLazy. That Gson is
 * reached through Companion.gsonOf, and urlListType serves as the list type.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.zalrobex.weplansdk.WebSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import hc.h_2;
import hc.i_2;
import hc.x_2;

import java.lang.reflect.Type;
import java.util.List;

import wc.g_2;
import wc.l_2;

public final class WebSettingsSerializer implements ItemSerializer<WebSettings> {

    /**
     * Stateless holder whose gsonOf gives the constructor of WebSettingsImpl and serialize access
     * to the shared Gson.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Shared by every conversion in this class: Companion.getGson reads it through getValue() and
     * casts the result to Gson.
     */
    private static final h_2 gsonLazy = i_2.b(GsonFactory.INSTANCE);
    /**
     * An anonymous TypeToken subclass keeps the generic List<? extends String> type at runtime,
     * which the URL list conversions in both directions need; a plain List.class would lose the
     * element type.
     */
    private static final Type urlListType = new TypeToken<List<? extends String>>() {}.getType();

    /**
     * Snapshot of one JSON settings object: the constructor fills every field, falling back to
     * defaults, and the getters return those values unchanged.
     */
    private static final class WebSettingsImpl implements WebSettings {
        /**
         * The base object, or null; the five base-setting lookups below all read from it, and a
         * null base sends every one of them to its default.
         */
        private final JsonObject baseJson;
        private final int banTimeMinutes;
        private final WebAnalysisSettings profile2g;
        private final WebAnalysisSettings profile3g;
        private final WebAnalysisSettings profile4g;
        private final WebAnalysisSettings profile5g;
        private final WebAnalysisSettings profileWifi;
        private final boolean saveEntryResourceList;
        private final boolean saveErrorUrls;
        private final boolean syncTimingInfo;
        private final List<String> urlList;

        public WebSettingsImpl(JsonObject json) {
            l_2.f(json, "json");
            // When baseElement is null, base stays null and all five base settings take their
            // values from WebSettings.WebSettingsCompanion.DEFAULT.
            JsonElement baseElement = json.D("base");
            WebAnalysisSettings wifiSettings = null;
            JsonObject base = baseElement == null ? null : baseElement.k();
            this.baseJson = base;
            JsonArray urlListArray = base == null ? null : base.E("urlList");
            // The URL array is converted with the shared Gson and urlListType; a null array, or a
            // null conversion result, leaves DEFAULT's URL list in place.
            List<String> parsedUrlList = urlListArray != null ? (List<String>) ((List) Companion.gsonOf(WebSettingsSerializer.Companion).i(urlListArray, WebSettingsSerializer.getUrlListType())) : null;
            this.urlList = parsedUrlList == null ? WebSettings.WebSettingsCompanion.DEFAULT.getUrlList() : parsedUrlList;
            JsonObject banTimeBase = this.baseJson;
            JsonElement banTimeElement = banTimeBase == null ? null : banTimeBase.D("banTimeMinutes");
            Integer banTime = banTimeElement == null ? null : banTimeElement.i();
            // Example: if the banTimeMinutes element yields 30 and every other base element is
            // null, the result has a ban time of 30, with urlList and the three flags taken from
            // DEFAULT.
            this.banTimeMinutes = banTime == null ? WebSettings.WebSettingsCompanion.DEFAULT.getBanTimeMinutes() : banTime.intValue();
            JsonObject syncTimingBase = this.baseJson;
            JsonElement syncTimingElement = syncTimingBase == null ? null : syncTimingBase.D("syncTimingInfo");
            Boolean syncTiming = syncTimingElement == null ? null : syncTimingElement.a();
            // The three flags follow one pattern: a null element or a null Boolean gives DEFAULT's
            // flag, so a missing flag takes DEFAULT's value rather than false.
            this.syncTimingInfo = syncTiming == null ? WebSettings.WebSettingsCompanion.DEFAULT.getSyncTimingInfo() : syncTiming.booleanValue();
            JsonObject entryResourceBase = this.baseJson;
            JsonElement entryResourceElement = entryResourceBase == null ? null : entryResourceBase.D("saveEntryResourceList");
            Boolean saveEntryResources = entryResourceElement == null ? null : entryResourceElement.a();
            this.saveEntryResourceList = saveEntryResources == null ? WebSettings.WebSettingsCompanion.DEFAULT.getSaveEntryResourceList() : saveEntryResources.booleanValue();
            JsonObject errorUrlsBase = this.baseJson;
            JsonElement errorUrlsElement = errorUrlsBase == null ? null : errorUrlsBase.D("saveErrorUrls");
            Boolean saveErrors = errorUrlsElement == null ? null : errorUrlsElement.a();
            this.saveErrorUrls = saveErrors == null ? WebSettings.WebSettingsCompanion.DEFAULT.getSaveErrorUrls() : saveErrors.booleanValue();
            // Each profile is converted to WebAnalysisSettings with the shared Gson; a null
            // element, a null object or a null conversion result gives
            // WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT for that profile alone.
            JsonElement profile2gElement = json.D("profile2g");
            JsonObject profile2gJson = profile2gElement == null ? null : profile2gElement.k();
            WebAnalysisSettings webAnalysisSettings = profile2gJson != null ? (WebAnalysisSettings) Companion.gsonOf(WebSettingsSerializer.Companion).h(profile2gJson, WebAnalysisSettings.class) : null;
            this.profile2g = webAnalysisSettings == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT : webAnalysisSettings;
            JsonElement profile3gElement = json.D("profile3g");
            JsonObject profile3gJson = profile3gElement == null ? null : profile3gElement.k();
            WebAnalysisSettings webAnalysisSettings2 = profile3gJson != null ? (WebAnalysisSettings) Companion.gsonOf(WebSettingsSerializer.Companion).h(profile3gJson, WebAnalysisSettings.class) : null;
            this.profile3g = webAnalysisSettings2 == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT : webAnalysisSettings2;
            JsonElement profile4gElement = json.D("profile4g");
            JsonObject profile4gJson = profile4gElement == null ? null : profile4gElement.k();
            WebAnalysisSettings webAnalysisSettings3 = profile4gJson != null ? (WebAnalysisSettings) Companion.gsonOf(WebSettingsSerializer.Companion).h(profile4gJson, WebAnalysisSettings.class) : null;
            this.profile4g = webAnalysisSettings3 == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT : webAnalysisSettings3;
            JsonElement profile5gElement = json.D("profile5g");
            JsonObject profile5gJson = profile5gElement == null ? null : profile5gElement.k();
            WebAnalysisSettings webAnalysisSettings4 = profile5gJson != null ? (WebAnalysisSettings) Companion.gsonOf(WebSettingsSerializer.Companion).h(profile5gJson, WebAnalysisSettings.class) : null;
            this.profile5g = webAnalysisSettings4 == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT : webAnalysisSettings4;
            // profileWifi uses an if block instead of a conditional but ends the same way:
            // wifiSettings starts as null and becomes DEFAULT unless the Gson conversion gives a
            // value.
            JsonElement profileWifiElement = json.D("profileWifi");
            if (profileWifiElement != null) {
                JsonObject profileWifiJson = profileWifiElement.k();
                wifiSettings = profileWifiJson != null ? (WebAnalysisSettings) Companion.gsonOf(WebSettingsSerializer.Companion).h(profileWifiJson, WebAnalysisSettings.class) : wifiSettings;
            }
            this.profileWifi = wifiSettings == null ? WebAnalysisSettings.WebAnalysisSettingsCompanion.DEFAULT : wifiSettings;
        }

        @Override
        public boolean getSaveEntryResourceList() {
            return this.saveEntryResourceList;
        }

        @Override
        public int getBanTimeMinutes() {
            return this.banTimeMinutes;
        }

        @Override
        public List<String> getUrlList() {
            return this.urlList;
        }

        @Override
        public WebAnalysisSettings getProfile2g() {
            return this.profile2g;
        }

        @Override
        public WebAnalysisSettings getProfile4g() {
            return this.profile4g;
        }

        @Override
        public boolean getSyncTimingInfo() {
            return this.syncTimingInfo;
        }

        @Override
        public WebAnalysisSettings getProfile5g() {
            return this.profile5g;
        }

        @Override
        public boolean getSaveErrorUrls() {
            return this.saveErrorUrls;
        }

        @Override
        public WebAnalysisSettings getProfileWifi() {
            return this.profileWifi;
        }

        @Override
        public WebAnalysisSettings getProfile3g() {
            return this.profile3g;
        }

        @Override
        public String toJsonString() {
            return WebSettings.WebSettingsJsonHelper.toJsonString(this);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Static bridge to the private getGson, reached with the Companion instance from
         * WebSettingsImpl and from serialize.
         */
        public static final Gson gsonOf(Companion companion) {
            return companion.getGson();
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * Reads gsonLazy through getValue() and casts the result to Gson; the cast fails if that
         * value is not a Gson.
         */
        private final Gson getGson() {
            Object value = WebSettingsSerializer.getGsonLazy().getValue();
            l_2.e(value, "<get-gson>(...)");
            return (Gson) value;
        }
    }

    /**
     * Static accessor for the shared holder, read by Companion.getGson.
     */
    public static final h_2 getGsonLazy() {
        return gsonLazy;
    }

    /**
     * Static accessor for the URL list type, used by both WebSettingsImpl and serialize.
     */
    public static final Type getUrlListType() {
        return urlListType;
    }

    /**
     * A null element gives null rather than default settings; any other element must be a
     * JsonObject, or the cast fails.
     */
    @Override
    public WebSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new WebSettingsImpl((JsonObject) json);
    }

    /**
     * A null settings object yields an empty JsonObject rather than a JSON null.
     */
    @Override
    public JsonElement serialize(WebSettings webSettings, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        if (webSettings == null) {
            return jsonObject;
        }
        JsonObject baseObject = new JsonObject();
        // The URL list goes through the shared Gson with urlListType so the element type is kept,
        // the counterpart of the read in WebSettingsImpl.
        baseObject.v("urlList", Companion.gsonOf(Companion).B(webSettings.getUrlList(), getUrlListType()));
        // Base values are written without any check, so defaults filled in by WebSettingsImpl are
        // written out as explicit values.
        baseObject.B("banTimeMinutes", webSettings.getBanTimeMinutes());
        baseObject.x("syncTimingInfo", webSettings.getSyncTimingInfo());
        baseObject.x("saveEntryResourceList", webSettings.getSaveEntryResourceList());
        baseObject.x("saveErrorUrls", webSettings.getSaveErrorUrls());
        x_2 unit = x_2.a;
        // The base object is nested under base, where WebSettingsImpl looks for it, while each
        // profile sits at the top level.
        jsonObject.v("base", baseObject);
        // Each profile goes through the shared Gson as WebAnalysisSettings.class, the type
        // GsonFactory paired with WebAnalysisSettingsSerializer.
        jsonObject.v("profile2g", Companion.gsonOf(Companion).B(webSettings.getProfile2g(), WebAnalysisSettings.class));
        jsonObject.v("profile3g", Companion.gsonOf(Companion).B(webSettings.getProfile3g(), WebAnalysisSettings.class));
        jsonObject.v("profile4g", Companion.gsonOf(Companion).B(webSettings.getProfile4g(), WebAnalysisSettings.class));
        jsonObject.v("profile5g", Companion.gsonOf(Companion).B(webSettings.getProfile5g(), WebAnalysisSettings.class));
        jsonObject.v("profileWifi", Companion.gsonOf(Companion).B(webSettings.getProfileWifi(), WebAnalysisSettings.class));
        return jsonObject;
    }
}
