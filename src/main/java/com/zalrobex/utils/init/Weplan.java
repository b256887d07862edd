/*
 * Offers the public static entry points for turning the SDK on and off from app code. Each enable
 * path first resolves an Activity from the given Context. If fine location is already granted it
 * enables right away; otherwise it starts AppStartActivity to ask for the permission, passing
 * along the credentials or the logo flag. The Context-based overloads catch the
 * IllegalStateException thrown when no Activity wraps the context and only log it, so callers
 * never receive that exception.
 */
package com.zalrobex.utils.init;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalrobex.utils.init.android.AppStartActivity;
import com.zalrobex.utils.init.android.InitContextExtensionKt;
import com.zalrobex.weplansdk.WeplanSdkCallback;

public class Weplan {

    /**
     * Read-only view of the current SDK account, as returned by getCurrentAccount.
     */
    public interface Account {
        String getAccountId();

        Boolean isRegistered();
    }

    public static class Sdk {
        /**
         * Delegates to the Activity overload; a context with no Activity behind it ends in a
         * logged error, and nothing is enabled.
         */
        public static void enable(Context context, String clientId, String clientSecret, Boolean logoEnabled) {
             try {
                enable(InitContextExtensionKt.findActivity(context), clientId, clientSecret, logoEnabled);
            } catch (IllegalStateException e) {
                Log.e("WeplanSdk", "Sdk couldn't be enabled", e);
            }
        }

        public static void enable(Activity activity, String clientId, String clientSecret, Boolean logoEnabled) {
            InitWeplanSdk initWeplanSdk = InitWeplanSdk.INSTANCE;
            if (initWeplanSdk.isLocationPermissionEnabled(activity)) {
                // Unboxes logoEnabled, so a null Boolean throws NullPointerException here or in
                // the else branch.
                initWeplanSdk.enable(activity, clientId, clientSecret, logoEnabled.booleanValue());
            } else {
                openPermissionActivity(activity, clientId, clientSecret, logoEnabled.booleanValue(), false);
            }
        }

        public static void enable(Context context) {
            try {
                enable(InitContextExtensionKt.findActivity(context));
            } catch (IllegalStateException e) {
                Log.e("WeplanSdk", "Sdk couldn't be enabled", e);
            }
        }

        public static void enable(Activity activity) {
            InitWeplanSdk initWeplanSdk = InitWeplanSdk.INSTANCE;
            if (initWeplanSdk.isLocationPermissionEnabled(activity)) {
                // The permission is already granted, so the config comes from the build-time
                // repository.
                initWeplanSdk.enable(activity);
            } else {
                openPermissionActivity(activity, false);
            }
        }

        public static void addSdkInitListener(WeplanSdkCallback callback) {
            InitWeplanSdk.INSTANCE.addSdkInitListener(callback);
        }

        public static void disable(Context context) {
            InitWeplanSdk.INSTANCE.disable(context);
        }

        public static Account getCurrentAccount(Context context) {
            return InitWeplanSdk.INSTANCE.getCurrentAccount(context);
        }

        public static void removeSdkInitListener(WeplanSdkCallback callback) {
            InitWeplanSdk.INSTANCE.removeSdkInitListener(callback);
        }

        /**
         * Unlike enable, this records that the consent screen was shown before opening it, and it
         * catches any Exception and logs it under a separate message.
         */
        public static void requestEnable(Context context) {
            try {
                Activity activity = InitContextExtensionKt.findActivity(context);
                InitWeplanSdk initWeplanSdk = InitWeplanSdk.INSTANCE;
                if (initWeplanSdk.isLocationPermissionEnabled(activity)) {
                    initWeplanSdk.enable(activity);
                } else {
                    // The consent screen is logged as shown using the original context, before the
                    // activity starts.
                    initWeplanSdk.logUserConsentShow(context);
                    openPermissionActivity(activity, true);
                }
            } catch (IllegalStateException e) {
                Log.e("WeplanSdk", "Sdk couldn't be enabled", e);
            } catch (Exception e2) {
                Log.e("WeplanSdk", "Error while requesting sdk enable", e2);
            }
        }

        private static void openPermissionActivity(Activity activity, boolean logoEnabled) {
            activity.startActivity(AppStartActivity.Companion.getIntent(activity, logoEnabled));
        }

        private static void openPermissionActivity(Activity activity, String clientId, String clientSecret, boolean logoEnabled, boolean startOnUpdate) {
            // The intent carries the credentials and both flags to AppStartActivity.
            activity.startActivity(AppStartActivity.Companion.getIntent(activity, clientId, clientSecret, logoEnabled, startOnUpdate));
        }
    }
}
