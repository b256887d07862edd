/*
 * Holds the fixed settings of one partner profile behind a single shared instance; every getter
 * returns a constant, and these match the values in this package's build configuration.
 */
package com.zalrobex.sdk.profile;

import kotlin.text.StringsKt;

import java.util.List;

public final class SdkPartnerProfile {
    public static final SdkPartnerProfile INSTANCE = new SdkPartnerProfile();

    private SdkPartnerProfile() {
    }

    /**
     * The value goes through PartnerNotification's lookup, so "start" resolves to Start.
     */
    public final PartnerNotification getDefaultNotification() {
        return PartnerNotification.Companion.get("start");
    }

    /**
     * Splits the comma-separated country list with no limit on the number of parts.
     */
    public final List<String> getLimitedCountryIsoList() {
        return StringsKt.split("", new String[]{","}, false, 0);
    }

    public final String getProfileName() {
        return "partnersDefault";
    }

    public final boolean isAnonymousLocalModeEnabled() {
        return false;
    }

    public final boolean isCountryIsoListEnabled() {
        return false;
    }

    public final boolean isLocationLessInitEnabled() {
        return false;
    }
}
