/*
 * Wraps WeplanSdk behind the shared INSTANCE, and the public Weplan entry points call through it.
 * Every enable path ends in the enable(Context, SdkConfig) overload, which passes only the client
 * id and secret to the WeplanSdk builder. The other enable overloads differ only in where that
 * config comes from: the build-time repository or credentials supplied by the caller. Listener,
 * consent and disable calls are forwarded unchanged, and account data is wrapped so that callers
 * see only the Weplan.Account interface.
 */
package com.zalrobex.utils.init;

import android.content.Context;
import android.os.Process;

import com.zalrobex.utils.init.domain.config.SdkConfig;
import com.zalrobex.utils.init.repository.config.BuildSdkConfigRepositoryKt;
import com.zalrobex.weplansdk.WeplanSdk;
import com.zalrobex.weplansdk.WeplanSdkCallback;

import kotlin.jvm.internal.Intrinsics;

public final class InitWeplanSdk {
    public static final InitWeplanSdk INSTANCE = new InitWeplanSdk();

    /**
     * Presents the SDK's basic info as a Weplan.Account; it holds the snapshot read in
     * getCurrentAccount and delegates each getter to it.
     */
    private static final class CurrentAccountInfo implements Weplan.Account {
        private final WeplanSdk.Settings.Id.BasicInfo basicInfo;

        public CurrentAccountInfo(WeplanSdk.Settings.Id.BasicInfo basicInfo) {
            Intrinsics.checkNotNullParameter(basicInfo, "basicInfo");
            this.basicInfo = basicInfo;
        }

        @Override
        public String getAccountId() {
            String accountId = this.basicInfo.getAccountId();
            Intrinsics.checkNotNullExpressionValue(accountId, "basicInfo.getAccountId()");
            return accountId;
        }

        @Override
        public Boolean isRegistered() {
            return this.basicInfo.isRegistered();
        }
    }

    private InitWeplanSdk() {
    }

    /**
     * Checks the permission against this process's pid and uid; 0 is
     * PackageManager.PERMISSION_GRANTED, and any other result counts as not granted.
     */
    private final boolean isPermissionEnabled(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == 0;
    }

    public final void addSdkInitListener(WeplanSdkCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        WeplanSdk.addSdkInitListener(callback);
    }

    public final void disable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WeplanSdk.disable(context);
    }

    public final void enable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Takes the config resolved from the app's build setup instead of values passed by the
        // caller.
        enable(context, BuildSdkConfigRepositoryKt.getSdkConfig(context));
    }

    public final void enable(Context context, String clientId, String clientSecret, boolean logoEnabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        // Config built from the credentials passed by the caller
        enable(context, new SdkConfig() {
            @Override
            public boolean areCredentialsValid() {
                // Both id and secret must be non-empty, so an empty secret fails whatever the id
                // is.
                return getClientId().length() > 0 && getClientSecret().length() > 0;
            }

            @Override
            public boolean isLogoEnabled() {
                return logoEnabled;
            }

            @Override
            public boolean startOnUpdate() {
                // Credentials supplied by the caller never ask for a start on app update.
                return false;
            }

            @Override
            public String getClientId() {
                return clientId;
            }

            @Override
            public String getClientSecret() {
                return clientSecret;
            }
        });
    }

    public final void enable(Context context, SdkConfig sdkConfig) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sdkConfig, "sdkConfig");
        // Only the id and secret reach the builder; the logo and update flags in the config are
        // not read here.
        WeplanSdk.withContext(context).withClientId(sdkConfig.getClientId()).withClientSecret(sdkConfig.getClientSecret()).enable();
    }

    public final Weplan.Account getCurrentAccount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A new Id settings object is created on every call, and its basic info is read once and
        // kept in the wrapper.
        WeplanSdk.Settings.Id.BasicInfo basicInfo = new WeplanSdk.Settings.Id(context).getBasicInfo(context);
        Intrinsics.checkNotNullExpressionValue(basicInfo, "Id(context).getBasicInfo(context)");
        return new CurrentAccountInfo(basicInfo);
    }

    public final boolean isLocationPermissionEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only fine location is checked, so a grant of coarse location alone counts as not
        // enabled.
        return isPermissionEnabled(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public final void logUserConsentAllow(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WeplanSdk.logUserConsentAllow(context);
    }

    public final void logUserConsentShow(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WeplanSdk.logUserConsentShow(context);
    }

    public final void removeSdkInitListener(WeplanSdkCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        WeplanSdk.removeSdkInitListener(callback);
    }
}
