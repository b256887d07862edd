// Stands in for the measurement SDK's build-time settings (com.zalrobex.utils.init.repository.
// config.BuildSdkConfigRepositoryKt), which are not in this tree. The app carries no credentials:
// the settings are empty and never start the SDK on an update, unless a test's own call sets others.
package com.zalrobex.utils.init.repository.config;

import android.content.Context;

import com.zalrobex.utils.init.domain.config.SdkConfig;

public final class BuildSdkConfigRepositoryKt {
    private static final SdkConfig NONE = new SdkConfig() {
        @Override
        public boolean areCredentialsValid() {
            return false;
        }

        @Override
        public boolean isLogoEnabled() {
            return false;
        }

        @Override
        public boolean startOnUpdate() {
            return false;
        }

        @Override
        public String getClientId() {
            return "";
        }

        @Override
        public String getClientSecret() {
            return "";
        }
    };
    private static SdkConfig sdkConfig = NONE;

    private BuildSdkConfigRepositoryKt() {
    }

    public static SdkConfig getSdkConfig(Context context) {
        return sdkConfig;
    }

    /** For tests: null gives back the empty settings. */
    public static void setSdkConfig(SdkConfig config) {
        sdkConfig = config == null ? NONE : config;
    }
}
