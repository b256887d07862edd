/*
 * Holds the parsed throughput section of a web analysis. The counts and byte totals are read from
 * the given JSON object in the constructor, while the window values and the resource list arrive
 * already parsed from JsonWebAnalysis. The window values are wrapped once in a
 * JsonThroughputStats, which getMaxThroughput hands out as-is. Every getter except isEmpty returns
 * a field fixed at construction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.WebMaxThroughput;
import com.zalrobex.weplansdk.WebThroughput;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public final class JsonResourcesSummary implements WebThroughput {

    final JsonObject json;
    final int fromInclusive;
    final int toExclusive;
    final long transferSizeBytesSum;
    final double duration;
    final double throughputBps;
    final List resourceList;

    private final WebMaxThroughput details;

    private final int resourceCount;
    private final long encodedBodySizeTotal;
    private final long transferSizeTotal;

    JsonResourcesSummary(JsonObject json, int fromInclusive, int toExclusive, long transferSizeBytesSum, double duration, double throughputBps, List resourceList) {
        this.json = json;
        this.fromInclusive = fromInclusive;
        this.toExclusive = toExclusive;
        this.transferSizeBytesSum = transferSizeBytesSum;
        this.duration = duration;
        this.throughputBps = throughputBps;
        // The list is stored as passed, so getResourceList returns the caller's own list object.
        this.resourceList = resourceList;

        // Built once here, so repeated getMaxThroughput calls return the same instance.
        this.details = new JsonThroughputStats(fromInclusive, toExclusive, transferSizeBytesSum, duration, throughputBps);

        // resourcesCount and encodedBodySizeTotal are required: a missing key makes json.get
        // return null, and the chained call then throws NullPointerException, so construction
        // fails.
        this.resourceCount = json.get("resourcesCount").getAsInt();

        long encodedBodySizeTotal = json.get("encodedBodySizeTotal").getAsLong();
        this.encodedBodySizeTotal = encodedBodySizeTotal;
        JsonElement transferSizeTotalElement = json.get("transferSizeTotal");

        // The boxed Long keeps an absent key apart from a real value. For example,
        // transferSizeTotal 5000 with encodedBodySizeTotal 4200 yields 5000.
        Long transfer = transferSizeTotalElement ==  null ? null : transferSizeTotalElement.getAsLong();

        // Without a transferSizeTotal entry the encoded body size total is used
        this.transferSizeTotal = transfer == null ? encodedBodySizeTotal : transfer;
    }

    @Override
    public int getResourcesCount() {
        return this.resourceCount;
    }

    @Override
    public List getResourceList() {
        return this.resourceList;
    }
    
    @Override
    public long getTransferSizeTotal() {
        return this.transferSizeTotal;
    }

    @Override
    public WebMaxThroughput getMaxThroughput() {
        return this.details;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness comes from the interface's default implementation, not from a field of this
        // class.
        return WebThroughput.DefaultImpls.isEmpty(this);
    }

    @Override
    public long getEncodedBodySizeTotal() {
        return this.encodedBodySizeTotal;
    }
}
