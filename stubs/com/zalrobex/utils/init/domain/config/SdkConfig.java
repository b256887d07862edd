// Stands in for the measurement SDK's start-up settings (com.zalrobex.utils.init.domain.config.
// SdkConfig), which are not in this tree.
package com.zalrobex.utils.init.domain.config;

public interface SdkConfig {
    boolean areCredentialsValid();

    boolean isLogoEnabled();

    boolean startOnUpdate();

    String getClientId();

    String getClientSecret();
}
