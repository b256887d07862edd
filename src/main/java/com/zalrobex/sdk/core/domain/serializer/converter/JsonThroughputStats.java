/*
 * Stores one throughput window's bounds, byte sum, duration and rate exactly as
 * JsonResourcesSummary passes them. Nothing is checked or derived, so each getter returns its
 * constructor argument, and WebAnalysisSerializer writes the values back under the same key names.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.WebMaxThroughput;

public final class JsonThroughputStats implements WebMaxThroughput {

    final int fromInclusive;
    final int toExclusive;
    final long transferSizeBytesSum;
    final double duration;
    final double throughputBps;

    /**
     * Package-private, so instances are created only inside this package, as JsonResourcesSummary
     * does.
     */
    JsonThroughputStats(int fromInclusive, int toExclusive, long transferSizeBytesSum, double duration, double throughputBps) {
        this.fromInclusive = fromInclusive;
        this.toExclusive = toExclusive;
        this.transferSizeBytesSum = transferSizeBytesSum;
        this.duration = duration;
        this.throughputBps = throughputBps;
    }

    @Override
    public int getFromInclusive() {
        return this.fromInclusive;
    }

    @Override
    public double getThroughputBps() {
        return this.throughputBps;
    }

    @Override
    public int getToExclusive() {
        return this.toExclusive;
    }

    @Override
    public double getDuration() {
        return this.duration;
    }

    @Override
    public long getTransferSizeBytesSum() {
        return this.transferSizeBytesSum;
    }
}
