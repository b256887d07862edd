package com.zalrobex.sdk.profile;

import wc.g_2;
import wc.l_2;

public enum PartnerNotification {
    None("none"),
    Start("start"),
    Background("background"),
    Coverage("coverage"),
    Throughput("throughput");
    
    public static final Companion Companion = new Companion(null);
    private final String serialization;

    /**
     * The serialization string is the key that get matches on, so each constant's value should
     * stay distinct.
     */
    PartnerNotification(String serialization) {
        this.serialization = serialization;
    }

    public final String getSerialization() {
        return this.serialization;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g_2 marker) {
            this();
        }

        /**
         * Scans the values in declaration order and returns the first whose serialization matches.
         * Any unmatched string yields None rather than null, so callers never get an absent
         * result.
         */
        public final PartnerNotification get(String value) {
            l_2.f(value, "value");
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
                if (l_2.a(candidate.getSerialization(), value)) {
                    partnerNotification = candidate;
                    break;
                }
            }
            PartnerNotification result = partnerNotification;
            if (result == null) {
                result = PartnerNotification.None;
            }
            return result;
        }
    }
}
