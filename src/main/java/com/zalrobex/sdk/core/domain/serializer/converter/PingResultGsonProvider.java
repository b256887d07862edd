/*
 * Zero-argument function that builds the Gson SpeedTestPingResultSerializer keeps in a static
 * lazy. GsonFactory creates it from o_2.l applied to the Latency and Jitter metric classes.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.GsonFactory;
import com.zalrobex.weplansdk.PingMetrics;
import com.google.gson.Gson;

import ic.o_2;

import vc.Function0;

import wc.Lambda;

final class PingResultGsonProvider extends Lambda implements Function0 {
    public static final PingResultGsonProvider INSTANCE = new PingResultGsonProvider();

    PingResultGsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return GsonFactory.Companion.create(
                o_2.l(
                        new Class[]{PingMetrics.Metric.Latency.class, PingMetrics.Metric.Jitter.class}));
    }
}
