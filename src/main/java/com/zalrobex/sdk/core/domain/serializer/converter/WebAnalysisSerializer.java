/*
 * Converts a WebAnalysis to and from JSON for Gson. Serialization builds the object by hand,
 * section by section, and writes timing, timingDelta, throughput, error and errorResources only
 * when present. Deserialization wraps the root object in JsonWebAnalysis, whose constructor parses
 * every section through JsonTiming, JsonTimingDelta, JsonResourcesSummary and JsonWebError.
 * Resource lists and resource errors pass through a static Gson with adapters registered for
 * EntryResource, WebResourcesError and WebError. The settings object goes through a second Gson
 * that GsonFactory builds lazily. Both Gson instances are static, so every serializer instance
 * shares them.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.EntryResource;
import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.WebAnalysis;
import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.zalrobex.weplansdk.WebError;
import com.zalrobex.weplansdk.WebErrorCode;
import com.zalrobex.weplansdk.WebMaxThroughput;
import com.zalrobex.weplansdk.WebResourcesError;
import com.zalrobex.weplansdk.WebThroughput;
import com.zalrobex.weplansdk.WebTiming;
import com.zalrobex.weplansdk.WebTimingDelta;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class WebAnalysisSerializer implements ItemSerializer<WebAnalysis> {

    /**
     * Static holder whose gsonOf gives access to the lazily built settings Gson. It keeps no state
     * of its own.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * LazyKt.lazy with only an initializer uses synchronized initialization. GsonProvider
     * therefore runs at most once, even under concurrent first access, and not at all until
     * settings are read or written.
     */
    private static final Lazy<Gson> gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);
    /**
     * Built eagerly when the class loads. Each adapter is registered for its exact interface type.
     * This is what lets Gson produce the Json* implementations on read, since an interface cannot
     * be instantiated directly.
     */
    private static final Gson gson = new GsonBuilder()
        .registerTypeAdapter(EntryResource.class, new EntryResourceSerializer())
        .registerTypeAdapter(WebResourcesError.class, new WebResourcesErrorSerializer())
        .registerTypeAdapter(WebError.class, new WebErrorSerializer())
        .create();

    /**
     * Captures the generic element type, which List.class would lose to erasure, so resource lists
     * are written and read element by element through the EntryResource adapter.
     */
    private static final Type entryListType = new TypeToken<List<? extends EntryResource>>() { }.getType();
    /**
     * Plays the same role as entryListType for error lists. WebResourcesErrorSerializer uses it in
     * both directions.
     */
    private static final Type errorListType = new TypeToken<List<? extends WebError>>() { }.getType();

    /**
     * A null element gives null; anything else is cast to JsonObject, so an array or primitive at
     * the root throws ClassCastException. All parsing happens inside the JsonWebAnalysis
     * constructor, so a malformed section fails here rather than on a later getter call.
     */
    @Override
    public WebAnalysis deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new JsonWebAnalysis((JsonObject) json);
    }

    /**
     * A null analysis yields an empty object rather than JSON null. Keys and shapes mirror what
     * JsonWebAnalysis reads, so output from here deserializes back, except that throughputBps is
     * rounded to two decimals on the way.
     */
    @Override
    public JsonElement serialize(WebAnalysis webAnalysis, Type type, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        if (webAnalysis == null) {
            return root;
        }

        root.addProperty("url", webAnalysis.getUrl());
        root.addProperty("width", webAnalysis.getWidth());
        root.addProperty("height", webAnalysis.getHeight());
        // Settings are always written, using the lazy GsonFactory instance rather than the static
        // gson.
        root.add("settings", Companion.gsonOf(Companion).toJsonTree(webAnalysis.getSettings(), WebAnalysisSettings.class));
        // Timing is written only when present. Each of its twenty-one dates is flattened to
        // getMillis(), which is the number JsonTiming expects back under every key.
        WebTiming timing = webAnalysis.getTiming();
        if (timing != null) {
            JsonObject timingJson = new JsonObject();
            timingJson.addProperty("connectStart", timing.getConnectStart().getMillis());
            timingJson.addProperty("navigationStart", timing.getNavigationStart().getMillis());
            timingJson.addProperty("loadEventEnd", timing.getLoadEventEnd().getMillis());
            timingJson.addProperty("domLoading", timing.getDomLoading().getMillis());
            timingJson.addProperty("secureConnectionStart", timing.getSecureConnectionStart().getMillis());
            timingJson.addProperty("fetchStart", timing.getFetchStart().getMillis());
            timingJson.addProperty("domContentLoadedEventStart", timing.getDomContentLoadedEventStart().getMillis());
            timingJson.addProperty("responseStart", timing.getResponseStart().getMillis());
            timingJson.addProperty("responseEnd", timing.getResponseEnd().getMillis());
            timingJson.addProperty("domInteractive", timing.getDomInteractive().getMillis());
            timingJson.addProperty("domainLookupEnd", timing.getDomainLookupEnd().getMillis());
            timingJson.addProperty("redirectStart", timing.getRedirectStart().getMillis());
            timingJson.addProperty("requestStart", timing.getRequestStart().getMillis());
            timingJson.addProperty("unloadEventEnd", timing.getUnloadEventEnd().getMillis());
            timingJson.addProperty("unloadEventStart", timing.getUnloadEventStart().getMillis());
            timingJson.addProperty("domComplete", timing.getDomComplete().getMillis());
            timingJson.addProperty("domainLookupStart", timing.getDomainLookupStart().getMillis());
            timingJson.addProperty("loadEventStart", timing.getLoadEventStart().getMillis());
            timingJson.addProperty("domContentLoadedEventEnd", timing.getDomContentLoadedEventEnd().getMillis());
            timingJson.addProperty("redirectEnd", timing.getRedirectEnd().getMillis());
            timingJson.addProperty("connectEnd", timing.getConnectEnd().getMillis());
            Unit unit = Unit.INSTANCE;
            root.add("timing", timingJson);
        }

        // Delta values are written as stored. An absent delta leaves no key, and JsonWebAnalysis
        // then reads timingDelta as null.
        WebTimingDelta delta = webAnalysis.getTimingDelta();
        if (delta != null) {
            JsonObject timingJson = new JsonObject();
            timingJson.addProperty("redirect", delta.getRedirect());
            timingJson.addProperty("appCache", delta.getAppCache());
            timingJson.addProperty("dns", delta.getDns());
            timingJson.addProperty("tcp", delta.getTcp());
            timingJson.addProperty("request", delta.getRequest());
            timingJson.addProperty("response", delta.getResponse());
            timingJson.addProperty("unload", delta.getUnload());
            timingJson.addProperty("processing", delta.getProcessing());
            timingJson.addProperty("domContentLoaded", delta.getDomContentLoaded());
            timingJson.addProperty("load", delta.getLoad());
            Unit unit = Unit.INSTANCE;
            root.add("timingDelta", timingJson);
        }

        // getThroughput must not return null here, because isEmpty is called on it directly. An
        // empty throughput writes no throughput key at all. On reading, a missing key becomes
        // WebThroughput.Empty, so emptiness survives the round trip.
        WebThroughput throughput = webAnalysis.getThroughput();
        if (!throughput.isEmpty()) {
            JsonObject throughputJson = new JsonObject();
            // The list key is omitted when the list is empty; JsonWebAnalysis substitutes an empty
            // list when the key is absent.
            if (!throughput.getResourceList().isEmpty()) {
                throughputJson.add("resourceList", gson.toJsonTree(throughput.getResourceList(), entryListType));
            }

            throughputJson.addProperty("resourcesCount", throughput.getResourcesCount());
            throughputJson.addProperty("encodedBodySizeTotal", throughput.getEncodedBodySizeTotal());
            // transferSizeTotal is always written, so JsonResourcesSummary never needs its
            // fallback for data produced here.
            throughputJson.addProperty("transferSizeTotal", throughput.getTransferSizeTotal());

            // maxThroughput is always written along with throughput, and the reader needs it:
            // without it, JsonWebAnalysis drops the whole section to Empty.
            JsonObject maxThroughputJson = new JsonObject();
            WebMaxThroughput maxThroughput = throughput.getMaxThroughput();
            maxThroughputJson.addProperty("fromInclusive", maxThroughput.getFromInclusive());
            maxThroughputJson.addProperty("toExclusive", maxThroughput.getToExclusive());
            maxThroughputJson.addProperty("transferSizeBytesSum", maxThroughput.getTransferSizeBytesSum());
            maxThroughputJson.addProperty("duration", maxThroughput.getDuration());
            // For example, a rate of 1234.5678 is stored as 1234.57, so a round trip keeps only
            // two decimals.
            maxThroughputJson.addProperty("throughputBps", formatDecimals(maxThroughput.getThroughputBps(), 2));

            Unit unit = Unit.INSTANCE;
            throughputJson.add("maxThroughput", maxThroughputJson);
            root.add("throughput", throughputJson);
        }

        // Only the code and an optional description are written here, not the url. This matches
        // JsonWebError, which reads no url.
        WebError error = webAnalysis.getError();
        if (error != null) {
            JsonObject errorJson = new JsonObject();
            // The enum is stored as its numeric code, which the reader maps back with fromCode.
            errorJson.addProperty("code", error.getCode().getCode());

            String description = error.getDescription();
            if (description != null) {
                errorJson.addProperty("description", description);
            }

            Unit unit = Unit.INSTANCE;
            root.add("error", errorJson);
        }

        // Resource errors go through the static gson and so through WebResourcesErrorSerializer,
        // which nests the error list via WebErrorSerializer.
        WebResourcesError errorResources = webAnalysis.getErrorResources();
        if (errorResources != null) {
            root.add("errorResources", gson.toJsonTree(errorResources, WebResourcesError.class));
        }

        return root;
    }

    /**
     * Returns the eager adapter Gson, not the settings Gson behind gsonOf; the two are separate
     * instances.
     */
    public static final Gson getGson() {
        return gson;
    }

    // Rounds to the given number of decimals; formatting uses the root locale so the text always parses
    private final double formatDecimals(double $this$formatDecimals, int decimals) {
        // Any exception from formatting or parsing is caught and turned into -1.0, so this step
        // returns a value instead of propagating a failure out of serialize.
        try {
            // With decimals 2 the pattern is "%.2f", so 0.125 formats as "0.13". The root locale
            // gives ASCII digits and a dot, whatever the device locale is.
            String format = String.format(Locale.ROOT, "%." + decimals + "f", Arrays.copyOf(new Object[]{ $this$formatDecimals }, 1));
            // Parsing the rounded text returns the double closest to it. For example, 2.0 formats
            // as "2.00" and comes back as 2.0, so trailing zeros are not kept in the JSON.
            return Double.parseDouble(StringsKt.replace(format, ",", ".", false));
        } catch (Exception e) {
            return -1.0;
        }
    }

    /**
     * Exposes the Lazy holder itself. Reading its value runs GsonProvider if it has not run yet.
     */
    public static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    /**
     * The nested serializers and JsonWebAnalysis read the static fields directly rather than
     * through these getters.
     */
    public static final Type getEntryListType() {
        return entryListType;
    }

    public static final Type getErrorListType() {
        return errorListType;
    }

    /**
     * The static Companion field is created through the marker constructor, which only delegates
     * to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private final Gson getGson() {
            return gsonLazy.getValue();
        }

        /**
         * Takes the companion as an explicit argument and returns the lazy settings Gson, creating
         * it on the first call. Callers in this class pass WebAnalysisSerializer.Companion.
         */
        public static final Gson gsonOf(Companion $this$gson) {
            return $this$gson.getGson();
        }
    }

    /**
     * Initializer for gsonLazy. It builds a GsonFactory instance set up for WebAnalysisSettings on
     * first access.
     */
    static final class GsonProvider extends Lambda implements Function0 {

        public static final GsonProvider INSTANCE = new GsonProvider();

        GsonProvider() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            // Only WebAnalysisSettings is registered with the factory, and this class uses the
            // resulting Gson for the settings section alone.
            return GsonFactory.INSTANCE.create(CollectionsKt.listOf(WebAnalysisSettings.class));
        }
    }

    /**
     * Eagerly parsed view of a root analysis object. Every section is read in the constructor and
     * stored, and the getters return those fields. Optional sections are null when absent, except
     * two: settings falls back to WebAnalysisSettings.Default and throughput falls back to
     * WebThroughput.Empty.
     */
    static final class JsonWebAnalysis implements WebAnalysis {
        private final String url;
        private final int width;
        private final int height;
        private final WebAnalysisSettings settings;
        private final WebTiming timing;
        private final WebTimingDelta timingDelta;
        private final WebThroughput throughput;
        private final WebError error;
        private final WebResourcesError errorResources;

        public JsonWebAnalysis(JsonObject json) {
            // url, width and height are required; a missing key throws NullPointerException from
            // the chained call.
            this.url = json.get("url").getAsString();
            this.width = json.get("width").getAsInt();
            this.height = json.get("height").getAsInt();

            JsonObject settings;
            JsonElement settingsElement = json.get("settings");
            // A present settings value must be a JSON object, since getAsJsonObject throws
            // IllegalStateException otherwise. The lazy settings Gson then builds the settings
            // object.
            WebAnalysisSettings deserializedSettings = (settingsElement == null || (settings = settingsElement.getAsJsonObject()) == null) ? null : (WebAnalysisSettings) Companion.gsonOf(WebAnalysisSerializer.Companion).fromJson(settings, WebAnalysisSettings.class);
            // An absent settings key leads to the Default instance, so an analysis written without
            // settings still reads with defaults.
            this.settings = deserializedSettings == null ? WebAnalysisSettings.Default.INSTANCE : deserializedSettings;

            JsonObject timingElement;

            JsonElement timingRoot = json.get("timing");
            // timing is null when the key is absent. When it is present, JsonTiming requires all
            // twenty-one of its keys.
            this.timing = (timingRoot == null || (timingElement = timingRoot.getAsJsonObject()) == null) ? null : new JsonTiming(timingElement);

            JsonObject timingDeltaElement;
            JsonElement timingDeltaRoot = json.get("timingDelta");
            this.timingDelta = (timingDeltaRoot == null || (timingDeltaElement = timingDeltaRoot.getAsJsonObject()) == null) ? null : new JsonTimingDelta(timingDeltaElement);

            WebThroughput resourcesSummary = null;

            JsonObject throughputElement;
            JsonElement throughputRoot = json.get("throughput");
            // The throughput section is used only when it also contains maxThroughput. A
            // throughput object without it is ignored, and resourcesSummary stays null.
            if (throughputRoot != null && (throughputElement = throughputRoot.getAsJsonObject()) != null) {
                JsonObject maxThroughputElement;
                JsonElement maxThroughputRoot = throughputElement.get("maxThroughput");
                if (maxThroughputRoot != null && (maxThroughputElement = maxThroughputRoot.getAsJsonObject()) != null) {
                    List deserializedResourceList;
                    JsonArray resourceListArray;
                    JsonElement resourceListRoot = throughputElement.get("resourceList");
                    // resourceList is optional. The static gson reads it with entryListType so
                    // each element becomes an EntryResource through the registered adapter. An
                    // absent list yields the empty list below.
                    List resourceList = (resourceListRoot == null || (resourceListArray = resourceListRoot.getAsJsonArray()) == null) ? null : (List) WebAnalysisSerializer.gson.fromJson(resourceListArray, WebAnalysisSerializer.entryListType);
                    if (resourceList == null) {
                        deserializedResourceList = CollectionsKt.emptyList();
                    } else {
                        deserializedResourceList = resourceList;
                    }

                    JsonElement fromInclusiveRoot = maxThroughputElement.get("fromInclusive");
                    // Each maxThroughput field defaults to 0 when absent; for example,
                    // {"fromInclusive": 3} gives fromInclusive 3 and 0 for the other four values.
                    int fromInclusive = fromInclusiveRoot == null ? 0 : fromInclusiveRoot.getAsInt();

                    JsonElement toExclusiveRoot = maxThroughputElement.get("toExclusive");
                    int toExclusive = toExclusiveRoot == null ? 0 : toExclusiveRoot.getAsInt();

                    JsonElement transferSizeBytesSumRoot = maxThroughputElement.get("transferSizeBytesSum");
                    long transferSizeBytesSum = transferSizeBytesSumRoot == null ? 0L : transferSizeBytesSumRoot.getAsLong();

                    JsonElement durationRoot = maxThroughputElement.get("duration");
                    double duration = durationRoot == null ? 0.0d : durationRoot.getAsDouble();

                    JsonElement throughputBpsRoot = maxThroughputElement.get("throughputBps");
                    // The throughput object itself is passed as json, not maxThroughput, because
                    // JsonResourcesSummary reads resourcesCount and encodedBodySizeTotal from it
                    // and requires both.
                    resourcesSummary = new JsonResourcesSummary(
                            throughputElement, 
                            fromInclusive, 
                            toExclusive,  
                            transferSizeBytesSum, 
                            duration, 
                            throughputBpsRoot == null ? 0.0d : throughputBpsRoot.getAsDouble(), 
                            deserializedResourceList);
                }
            }

            WebThroughput resourcesSummary2 = resourcesSummary;
            // A null here means throughput or its maxThroughput was missing. Substituting Empty
            // keeps getThroughput non-null, which serialize relies on when it calls isEmpty.
            if (resourcesSummary == null) {
                resourcesSummary2 = WebThroughput.Empty.INSTANCE;
            }

            this.throughput = resourcesSummary2;
            JsonObject errorElement;
            JsonElement errorRoot = json.get("error");
            // error is null when the key is absent; JsonWebError maps unrecognized codes to the
            // unknown error's code.
            this.error = (errorRoot == null || (errorElement = errorRoot.getAsJsonObject()) == null) ? null : new JsonWebError(errorElement);

            JsonObject errorResourcesElement;
            JsonElement errorResourcesRoot = json.get("errorResources");
            // errorResources goes through the static gson, whose registered adapter produces a
            // JsonResourcesError.
            this.errorResources = (errorResourcesRoot == null || (errorResourcesElement = errorResourcesRoot.getAsJsonObject()) == null) ? null : (WebResourcesError) WebAnalysisSerializer.gson.fromJson(errorResourcesElement, WebResourcesError.class);
        }

        @Override
        public int getHeight() {
            return this.height;
        }

        @Override
        public String getUrl() {
            String it = this.url;
            return it;
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public WebResourcesError getErrorResources() {
            return this.errorResources;
        }

        @Override
        public WebTimingDelta getTimingDelta() {
            return this.timingDelta;
        }

        @Override
        public WebError getError() {
            return this.error;
        }

        @Override
        public WebAnalysisSettings getSettings() {
            return this.settings;
        }

        @Override
        public WebThroughput getThroughput() {
            return this.throughput;
        }

        @Override
        public WebTiming getTiming() {
            return this.timing;
        }

        @Override
        public String toJsonString() {
            // Delegates to the WebAnalysis default implementation, so the JSON text is produced
            // outside this class.
            return WebAnalysis.DefaultImpls.toJsonString(this);
        }
    }

    /**
     * Adapter registered on the static gson for the EntryResource elements of resource lists. It
     * writes five keys and reads them back into a JsonEntryResource, with every key optional.
     */
    private static final class EntryResourceSerializer implements ItemSerializer<EntryResource> {
        public static final Companion Companion = new Companion(null);

        @Override
        public EntryResource deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            // A non-object element throws ClassCastException here, so every list entry must be a
            // JSON object.
            return new JsonEntryResource((JsonObject) json);
        }

        @Override
        public JsonElement serialize(EntryResource entryResource, Type type, JsonSerializationContext context) {
            if (entryResource == null) {
                // Returns null rather than an empty object, unlike the outer serialize, which
                // returns {} for a null analysis.
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("initiatorType", entryResource.getInitiatorType());
            jsonObject.addProperty("requestStart", entryResource.getRequestStart());
            jsonObject.addProperty("responseEnd", entryResource.getResponseEnd());
            jsonObject.addProperty("transferSizeBytes", entryResource.getTransferSizeBytes());
            jsonObject.addProperty("encodedBodyBytes", entryResource.getEncodedBodyBytes());
            return jsonObject;
        }

        public EntryResourceSerializer() {
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        /**
         * Every field has a default, so a partial entry still parses: initiatorType becomes
         * "Unknown", the two times 0.0 and the byte counts 0. For example, {"transferSizeBytes":
         * 512} gives "Unknown", 0.0, 0.0, 512 and 0.
         */
        private static final class JsonEntryResource implements EntryResource {
            private final String initiatorType;
            private final double requestStart;
            private final double responseEnd;
            private final long transferSizeBytes;
            private final long encodedBodyBytes;

            public JsonEntryResource(JsonObject json) {
                JsonElement initiatorTypeElement = json.get("initiatorType");
                String initiatorType;
                if (initiatorTypeElement == null || (initiatorType = initiatorTypeElement.getAsString()) == null) {
                    initiatorType = "Unknown";
                }
                this.initiatorType = initiatorType;

                JsonElement requestStartElement = json.get("requestStart");
                this.requestStart = requestStartElement == null ? 0.0d : requestStartElement.getAsDouble();

                JsonElement responseEndElement = json.get("responseEnd");
                this.responseEnd = responseEndElement == null ? 0.0d : responseEndElement.getAsDouble();

                JsonElement transferSizeBytesElement = json.get("transferSizeBytes");
                this.transferSizeBytes = transferSizeBytesElement == null ? 0L : transferSizeBytesElement.getAsLong();

                JsonElement encodedBodyBytesElement = json.get("encodedBodyBytes");
                this.encodedBodyBytes = encodedBodyBytesElement == null ? 0L : encodedBodyBytesElement.getAsLong();
            }

            @Override
            public long getEncodedBodyBytes() {
                return this.encodedBodyBytes;
            }

            @Override
            public String getInitiatorType() {
                return this.initiatorType;
            }

            @Override
            public double getResponseEnd() {
                return this.responseEnd;
            }

            @Override
            public long getTransferSizeBytes() {
                return this.transferSizeBytes;
            }

            @Override
            public double getRequestStart() {
                return this.requestStart;
            }
        }
    }

    /**
     * Adapter for the errorResources section. It writes totalCount, errorCount and errorList, and
     * reads them back into a JsonResourcesError, with zero counts and an empty list as defaults.
     */
    private static final class WebResourcesErrorSerializer implements ItemSerializer<WebResourcesError> {
        public static final Companion Companion = new Companion(null);

        @Override
        public WebResourcesError deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            return new JsonResourcesError((JsonObject) json);
        }

        @Override
        public JsonElement serialize(WebResourcesError resourcesError, Type type, JsonSerializationContext context) {
            if (resourcesError == null) {
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("totalCount", resourcesError.getTotalCount());
            jsonObject.addProperty("errorCount", resourcesError.getErrorCount());
            // The list goes through the outer static gson with errorListType, so each element is
            // written by WebErrorSerializer and keeps its url.
            jsonObject.add("errorList", WebAnalysisSerializer.gson.toJsonTree(resourcesError.getErrorList(), WebAnalysisSerializer.errorListType));
            return jsonObject;
        }

        public WebResourcesErrorSerializer() {
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        private static final class JsonResourcesError implements WebResourcesError {
            private final int totalCount;
            private final int errorCount;
            private final List errorList;

            /**
             * The counts and the list are read independently, with no check that errorCount
             * matches the list size.
             */
            public JsonResourcesError(JsonObject json) {
                JsonElement totalCountElement = json.get("totalCount");
                this.totalCount = totalCountElement == null ? 0 : totalCountElement.getAsInt();
                JsonElement errorCountElement = json.get("errorCount");
                this.errorCount = errorCountElement == null ? 0 : errorCountElement.getAsInt();

                List deserializedErrorList;

                JsonArray errorListArray;
                JsonElement errorListRoot = json.get("errorList");
                // A present errorList must be a JSON array, since getAsJsonArray throws
                // IllegalStateException otherwise. Its elements become JsonError instances through
                // the registered adapter.
                List errorList = (errorListRoot == null || (errorListArray = errorListRoot.getAsJsonArray()) == null) ? null : (List) WebAnalysisSerializer.gson.fromJson(errorListArray, WebAnalysisSerializer.errorListType);
                if (errorList == null) {
                    deserializedErrorList = CollectionsKt.emptyList();
                } else {
                    deserializedErrorList = errorList;
                }
                this.errorList = deserializedErrorList;
            }

            @Override
            public int getTotalCount() {
                return this.totalCount;
            }

            @Override
            public List getErrorList() {
                return this.errorList;
            }

            @Override
            public int getErrorCount() {
                return this.errorCount;
            }
        }
    }

    /**
     * Adapter for the individual errors inside resource error lists. Unlike the top-level error
     * section, it writes and reads url as well.
     */
    private static final class WebErrorSerializer implements ItemSerializer<WebError> {
        public static final Companion Companion = new Companion(null);

        @Override
        public WebError deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            return new JsonError((JsonObject) json);
        }

        @Override
        public JsonElement serialize(WebError webError, Type type, JsonSerializationContext context) {
            if (webError == null) {
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            // The code is written as its number. Description and url are omitted when null, and
            // the reader turns their absence back into null.
            jsonObject.addProperty("code", webError.getCode().getCode());
            String description = webError.getDescription();
            if (description != null) {
                jsonObject.addProperty("description", description);
            }
            String url = webError.getUrl();
            if (url != null) {
                jsonObject.addProperty("url", url);
            }
            return jsonObject;
        }

        public WebErrorSerializer() {
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        private static final class JsonError implements WebError {
            private final WebErrorCode code;
            private final String description;
            private final String url;

            public JsonError(JsonObject json) {
                WebErrorCode deserializedCode;

                JsonElement codeElement = json.get("code");

                if (codeElement == null) {
                    deserializedCode = null;
                } else {
                    int codeNumber = codeElement.getAsInt();
                    deserializedCode = WebErrorCode.Companion.fromCode(codeNumber);
                }
                // Absent or unrecognized codes become WebErrorCode.UNKNOWN; a missing code key
                // skips fromCode and lands here directly.
                this.code = deserializedCode == null ? WebErrorCode.UNKNOWN : deserializedCode;

                JsonElement descriptionElement = json.get("description");
                this.description = descriptionElement == null ? null : descriptionElement.getAsString();
                JsonElement urlElement = json.get("url");
                this.url = urlElement == null ? null : urlElement.getAsString();
            }

            @Override
            public WebErrorCode getCode() {
                return this.code;
            }

            @Override
            public String getUrl() {
                return this.url;
            }

            @Override
            public String getDescription() {
                return this.description;
            }
        }
    }
}
