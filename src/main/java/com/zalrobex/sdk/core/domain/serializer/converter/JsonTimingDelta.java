/*
 * Reads the ten values of a timing-delta JSON object in the constructor, each one optional and
 * defaulting to 0, and exposes them through plain getters. The keys match the ones
 * WebAnalysisSerializer.serialize writes for a WebTimingDelta, so serialized deltas read back
 * unchanged. An object with some keys missing still builds.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.WebTimingDelta;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class JsonTimingDelta implements WebTimingDelta {

    /**
     * Kept as passed. The fields below are copied out of it once, so they do not track later edits
     * to this object.
     */
    final JsonObject json;

    private final long redirect;
    private final long appCache;
    private final long dns;
    private final long tcp;
    private final long request;
    private final long response;
    private final long unload;
    private final long processing;
    private final long domContentLoaded;
    private final long load;

    /**
     * Unlike JsonTiming, a missing key is tolerated here: json.get returns null and the field
     * becomes 0L, so an empty object gives all zeros. A key present as JSON null is a JsonNull
     * rather than null, and its getAsLong throws.
     */
    JsonTimingDelta(JsonObject json) {
        this.json = json;

        JsonElement redirectElement = json.get("redirect");

        // For example, {"redirect": 12} gives redirect 12, while appCache, dns, tcp and the others
        // stay 0.
        this.redirect = redirectElement == null ? 0L : redirectElement.getAsLong();

        JsonElement appCacheElement = json.get("appCache");

        this.appCache = appCacheElement == null ? 0L : appCacheElement.getAsLong();

        JsonElement dnsElement = json.get("dns");

        this.dns = dnsElement == null ? 0L : dnsElement.getAsLong();

        JsonElement tcpElement = json.get("tcp");

        this.tcp = tcpElement == null ? 0L : tcpElement.getAsLong();

        JsonElement requestElement = json.get("request");

        this.request = requestElement == null ? 0L : requestElement.getAsLong();

        JsonElement responseElement = json.get("response");
        
        this.response = responseElement == null ? 0L : responseElement.getAsLong();

        JsonElement unloadElement = json.get("unload");

        this.unload = unloadElement == null ? 0L : unloadElement.getAsLong();

        JsonElement processingElement = json.get("processing");

        this.processing = processingElement == null ? 0L : processingElement.getAsLong();

        JsonElement domContentLoadedElement = json.get("domContentLoaded");

        this.domContentLoaded = domContentLoadedElement == null ? 0L : domContentLoadedElement.getAsLong();

        JsonElement loadElement = json.get("load");

        this.load = loadElement == null ? 0L : loadElement.getAsLong();
    }

    /**
     * Getters only return the stored fields; no value is recomputed or derived from the others.
     */
    @Override
    public long getDns() {
        return this.dns;
    }

    @Override
    public long getUnload() {
        return this.unload;
    }

    @Override
    public long getProcessing() {
        return this.processing;
    }

    @Override
    public long getResponse() {
        return this.response;
    }

    @Override
    public long getLoad() {
        return this.load;
    }
    
    @Override
    public long getAppCache() {
        return this.appCache;
    }

    @Override
    public long getRequest() {
        return this.request;
    }

    @Override
    public long getRedirect() {
        return this.redirect;
    }


    @Override
    public long getTcp() {
        return this.tcp;
    }

    @Override
    public long getDomContentLoaded() {
        return this.domContentLoaded;
    }
    
}
