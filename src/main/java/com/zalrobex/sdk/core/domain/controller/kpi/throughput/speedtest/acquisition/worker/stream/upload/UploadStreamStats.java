/*
 * Describes one upload stream's measurements (status, thread count, byte counts, elapsed time,
 * headers) and a singleton Companion that turns a list of them into a String, using a helper that
 * a Kotlin lazy holder builds once from this package's SerializerProvider.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload;

import com.zalrobex.weplansdk.im;
import com.zalrobex.weplansdk.jq;
import com.google.gson.reflect.TypeToken;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public interface UploadStreamStats {

    Companion COMPANION = Companion.instance;

    int getStatusCode();

    int getThreadCount();

    /**
     * Boxed Long, so unlike getBytes this value may be null.
     */
    Long getTotalBytes();

    long getElapsedTime();

    long getBytes();

    List<jq> getHeaders();

    final class Companion {

        static final Companion instance;

        private static final Lazy serializerLazy = LazyKt.lazy(SerializerProvider.instance);

        // Gson type for a list of stats; the wildcard form is narrowed to the exact element type
        private static final TypeToken<List<UploadStreamStats>> typeToken = (TypeToken<List<UploadStreamStats>>) (TypeToken) new TypeToken<List<? extends UploadStreamStats>>() {};

        private Companion() {
        }

        static {
            instance = new Companion();
        }

        private final im<UploadStreamStats> getSerializer() {
            // The cast is needed because the Lazy field is raw.
            return (im)serializerLazy.getValue();
        }

        public final String toJson(List<? extends UploadStreamStats> list) {
            // A null list fails here, before the lazy helper is first built.
            Intrinsics.checkNotNullParameter(list, "list");
            return getSerializer().a(list, typeToken);
        }
    }
}
