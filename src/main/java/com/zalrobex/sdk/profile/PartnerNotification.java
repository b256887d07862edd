/*
 * Maps each notification kind to the lower-case string it is stored under, and maps such a string
 * back to its kind. Companion.get scans the constants in declaration order and returns the first
 * one whose serialization equals the input. When nothing matches it falls back to None, so an
 * unknown or mistyped string never produces null.
 */
package com.zalrobex.sdk.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum PartnerNotification {
    None("none"),
    Start("start"),
    Background("background"),
    Coverage("coverage"),
    Throughput("throughput");
    
    public static final Companion Companion = new Companion(null);
    private final String serialization;

    PartnerNotification(String serialization) {
        this.serialization = serialization;
    }

    public final String getSerialization() {
        return this.serialization;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Matching is exact and case-sensitive: "Start" finds nothing and yields None, while
         * "start" yields Start.
         */
        public final PartnerNotification get(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            PartnerNotification[] notifications = PartnerNotification.values();
            int length = notifications.length;
            int i = 0;
            PartnerNotification partnerNotification = null;
            while (true) {
                if (i >= length) {
                    break;
                }
                PartnerNotification candidate = notifications[i];
                i++;
                if (Intrinsics.areEqual(candidate.getSerialization(), value)) {
                    partnerNotification = candidate;
                    break;
                }
            }
            PartnerNotification result = partnerNotification;
            // The fallback keeps the result non-null for any input that matches no constant.
            if (result == null) {
                result = PartnerNotification.None;
            }
            return result;
        }
    }
}
