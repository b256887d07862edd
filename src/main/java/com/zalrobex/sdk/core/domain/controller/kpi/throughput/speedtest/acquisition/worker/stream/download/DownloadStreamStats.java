/*
 * Describes one download stream's measurements (timings, byte counts, speeds, headers, retries)
 * and a singleton Companion that turns a list of them into a String. toJson passes the list and a
 * list type token to a helper that a Kotlin lazy holder builds once, on first use, from this
 * package's SerializerProvider.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download;

import com.zalrobex.weplansdk.im;
import com.zalrobex.weplansdk.jq;
import com.google.gson.reflect.TypeToken;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public interface DownloadStreamStats {

    /**
     * Same object as Companion.instance, set when Companion's static initializer runs.
     */
    Companion COMPANION = Companion.instance;

    int getStatusCode();

    int getThreadCount();

    long getFirstByteTime();

    long getTotalTime();

    double getAverageSpeed();

    long getStartTime();

    long getEndTime();

    long getBytes();

    List<jq> getHeaders();

    long getConnectTime();

    double getPeakSpeed();

    long getElapsedTime();

    int getRetryCount();

    long getFileSize();

    final class Companion {

        static final Companion instance;

        /**
         * Default Kotlin lazy is synchronized, so the provider runs once even when several threads
         * make the first call together.
         */
        private static final Lazy serializerLazy = LazyKt.lazy(SerializerProvider.instance);

        // Gson type for a list of stats; the wildcard form is narrowed to the exact element type
        private static final TypeToken<List<DownloadStreamStats>> typeToken = (TypeToken<List<DownloadStreamStats>>) (TypeToken) new TypeToken<List<? extends DownloadStreamStats>>() {};

        private Companion() {
        }

        static {
            instance = new Companion();
        }

        private final im<DownloadStreamStats> getSerializer() {
            return (im)serializerLazy.getValue();
        }

        public final String toJson(List<? extends DownloadStreamStats> list) {
            // A null list fails here, before the lazy helper is built.
            Intrinsics.checkNotNullParameter(list, "list");
            return getSerializer().a(list, typeToken);
        }
    }
}
