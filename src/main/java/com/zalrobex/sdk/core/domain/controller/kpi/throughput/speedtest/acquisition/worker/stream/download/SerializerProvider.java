/*
 * Singleton zero-argument Kotlin function used as the lazy initializer for
 * DownloadStreamStats.Companion; each invoke returns whatever jm.a gives back for
 * DownloadStreamStats.class.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download;

import com.zalrobex.weplansdk.im;
import com.zalrobex.weplansdk.jm;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SerializerProvider extends Lambda implements Function0 {
    public static final SerializerProvider instance;

    SerializerProvider() {
        // Arity 0, matching Function0.
        super(0);
    }

    static {
        instance = new SerializerProvider();
    }

    @Override
    public final im<DownloadStreamStats> invoke() {
        return jm.a.a(DownloadStreamStats.class);
    }
}
