/*
 * Parses a timing JSON object into twenty-one WeplanDate values, one for each key that
 * WebAnalysisSerializer.serialize writes from getMillis(), so a serialized timing reads back into
 * the same set of points. All parsing happens eagerly in the constructor, and the getters only
 * return the stored dates without touching the JSON again. The source object is also kept in a
 * package-visible field.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.utils.date.WeplanDate;
import com.zalrobex.weplansdk.WebTiming;
import com.google.gson.JsonObject;

public final class JsonTiming implements WebTiming {

    /**
     * Kept as passed, not copied. The dates are built from values read out of it, so later edits
     * to this object do not change them.
     */
    final JsonObject json;

    /**
     * Every date field is final and assigned exactly once in the constructor, so each getter
     * returns the same reference for the life of the object.
     */
    private final WeplanDate connectStart;
    private final WeplanDate navigationStart;
    private final WeplanDate loadEventEnd;
    private final WeplanDate domLoading;
    private final WeplanDate secureConnectionStart;
    private final WeplanDate fetchStart;
    private final WeplanDate domContentLoadedEventStart;
    private final WeplanDate responseStart;
    private final WeplanDate responseEnd;
    private final WeplanDate domInteractive;
    private final WeplanDate domainLookupEnd;
    private final WeplanDate redirectStart;
    private final WeplanDate requestStart;
    private final WeplanDate unloadEventEnd;
    private final WeplanDate unloadEventStart;
    private final WeplanDate domComplete;
    private final WeplanDate domainLookupStart;
    private final WeplanDate loadEventStart;
    private final WeplanDate domContentLoadedEventEnd;
    private final WeplanDate redirectEnd;
    private final WeplanDate connectEnd;

    /**
     * Package-private and built by JsonWebAnalysis. Each key must be present with a numeric value.
     * A missing key makes json.get return null and the chained getAsLong throws
     * NullPointerException. An explicit JSON null is a JsonNull, and its getAsLong throws
     * UnsupportedOperationException. Either way one bad entry fails the whole object.
     */
    JsonTiming(JsonObject json) {
        this.json = json;
        // Every key goes through the same WeplanDate constructor call, and only the first argument
        // varies. For example, connectStart 1500 becomes a WeplanDate built from 1500, which the
        // serializer later writes back through getMillis() under the same key.
        this.connectStart = new WeplanDate(Long.valueOf(json.get("connectStart").getAsLong()), null, 2, null);
        this.navigationStart = new WeplanDate(Long.valueOf(json.get("navigationStart").getAsLong()), null, 2, null);
        this.loadEventEnd = new WeplanDate(Long.valueOf(json.get("loadEventEnd").getAsLong()), null, 2, null);
        this.domLoading = new WeplanDate(Long.valueOf(json.get("domLoading").getAsLong()), null, 2, null);
        this.secureConnectionStart = new WeplanDate(Long.valueOf(json.get("secureConnectionStart").getAsLong()), null, 2, null);
        this.fetchStart = new WeplanDate(Long.valueOf(json.get("fetchStart").getAsLong()), null, 2, null);
        this.domContentLoadedEventStart = new WeplanDate(Long.valueOf(json.get("domContentLoadedEventStart").getAsLong()), null, 2, null);
        this.responseStart = new WeplanDate(Long.valueOf(json.get("responseStart").getAsLong()), null, 2, null);
        this.responseEnd = new WeplanDate(Long.valueOf(json.get("responseEnd").getAsLong()), null, 2, null);
        this.domInteractive = new WeplanDate(Long.valueOf(json.get("domInteractive").getAsLong()), null, 2, null);
        this.domainLookupEnd = new WeplanDate(Long.valueOf(json.get("domainLookupEnd").getAsLong()), null, 2, null);
        // A value of 0 gets no special handling here and becomes a WeplanDate like any other
        // number.
        this.redirectStart = new WeplanDate(Long.valueOf(json.get("redirectStart").getAsLong()), null, 2, null);
        this.requestStart = new WeplanDate(Long.valueOf(json.get("requestStart").getAsLong()), null, 2, null);
        this.unloadEventEnd = new WeplanDate(Long.valueOf(json.get("unloadEventEnd").getAsLong()), null, 2, null);
        this.unloadEventStart = new WeplanDate(Long.valueOf(json.get("unloadEventStart").getAsLong()), null, 2, null);
        this.domComplete = new WeplanDate(Long.valueOf(json.get("domComplete").getAsLong()), null, 2, null);
        this.domainLookupStart = new WeplanDate(Long.valueOf(json.get("domainLookupStart").getAsLong()), null, 2, null);
        this.loadEventStart = new WeplanDate(Long.valueOf(json.get("loadEventStart").getAsLong()), null, 2, null);
        this.domContentLoadedEventEnd = new WeplanDate(Long.valueOf(json.get("domContentLoadedEventEnd").getAsLong()), null, 2, null);
        this.redirectEnd = new WeplanDate(Long.valueOf(json.get("redirectEnd").getAsLong()), null, 2, null);
        // No field depends on another, so the assignment order only decides which missing key
        // fails first.
        this.connectEnd = new WeplanDate(Long.valueOf(json.get("connectEnd").getAsLong()), null, 2, null);
    }

    /**
     * Getters return the stored instance on each call, so callers share one WeplanDate per timing
     * point rather than receiving copies.
     */
    @Override
    public WeplanDate getResponseEnd() {
        return this.responseEnd;
    }

    @Override
    public WeplanDate getConnectEnd() {
        return this.connectEnd;
    }

    @Override
    public WeplanDate getDomLoading() {
        return this.domLoading;
    }

    @Override
    public WeplanDate getDomContentLoadedEventStart() {
        return this.domContentLoadedEventStart;
    }

    @Override
    public WeplanDate getDomainLookupEnd() {
        return this.domainLookupEnd;
    }

    @Override
    public WeplanDate getRequestStart() {
        return this.requestStart;
    }
    
    @Override
    public WeplanDate getFetchStart() {
        return this.fetchStart;
    }

    @Override
    public WeplanDate getDomainLookupStart() {
        return this.domainLookupStart;
    }
    
    @Override
    public WeplanDate getNavigationStart() {
        // None of these getters needs a null check: the constructor either sets all twenty-one
        // fields from numbers or throws.
        return this.navigationStart;
    }

    @Override
    public WeplanDate getResponseStart() {
        return this.responseStart;
    }

    @Override
    public WeplanDate getUnloadEventStart() {
        return this.unloadEventStart;
    }

    @Override
    public WeplanDate getConnectStart() {
        return this.connectStart;
    }

    @Override
    public WeplanDate getLoadEventStart() {
        return this.loadEventStart;
    }

    @Override
    public WeplanDate getSecureConnectionStart() {
        return this.secureConnectionStart;
    }

    @Override
    public WeplanDate getUnloadEventEnd() {
        return this.unloadEventEnd;
    }
    
    @Override
    public WeplanDate getRedirectStart() {
        return this.redirectStart;
    }

    @Override
    public WeplanDate getLoadEventEnd() {
        return this.loadEventEnd;
    }

    @Override
    public WeplanDate getDomInteractive() {
        return this.domInteractive;
    }
    
    @Override
    public WeplanDate getDomContentLoadedEventEnd() {
        return this.domContentLoadedEventEnd;
    }

    @Override
    public WeplanDate getDomComplete() {
        return this.domComplete;
    }

    @Override
    public WeplanDate getRedirectEnd() {
        return this.redirectEnd;
    }
}
