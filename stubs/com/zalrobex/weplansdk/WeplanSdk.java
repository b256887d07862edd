// Stands in for the core of the embedded measurement SDK (com.zalrobex.weplansdk.WeplanSdk), which
// is not in this tree. It keeps only the enabled flag and the init listeners: it measures,
// collects and sends nothing.
package com.zalrobex.weplansdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class WeplanSdk {
    private static final String SDK_ENABLED = "sdk_enabled";
    private static final List<WeplanSdkCallback> callbacks = new ArrayList<>();

    private WeplanSdk() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("WeplanSdk", Context.MODE_PRIVATE);
    }

    public static SdkInitializer withContext(Context context) {
        return new SdkInitializer(context);
    }

    public static boolean isEnabled(Context context) {
        return preferences(context).getBoolean(SDK_ENABLED, false);
    }

    public static void disable(Context context) {
        preferences(context).edit().putBoolean(SDK_ENABLED, false).apply();
    }

    public static synchronized void addSdkInitListener(WeplanSdkCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public static synchronized void removeSdkInitListener(WeplanSdkCallback callback) {
        callbacks.remove(callback);
    }

    // No consent log is kept or sent.
    public static void logUserConsentShow(Context context) {
    }

    public static void logUserConsentAllow(Context context) {
    }

    public static final class SdkInitializer {
        private final Context context;

        SdkInitializer(Context context) {
            this.context = context;
        }

        public SdkInitializer withClientId(String clientId) {
            return this;
        }

        public SdkInitializer withClientSecret(String clientSecret) {
            return this;
        }

        /** Stores the enabled flag and tells the init listeners, on the main thread. */
        public void enable() {
            preferences(context).edit().putBoolean(SDK_ENABLED, true).apply();
            List<WeplanSdkCallback> listeners;
            synchronized (WeplanSdk.class) {
                listeners = new ArrayList<>(callbacks);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                for (WeplanSdkCallback callback : listeners) callback.onSdkInit();
            });
        }
    }

    public static final class Settings {
        public static final class Id {
            public Id(Context context) {
            }

            /** There is no account behind the stand-in: no id, not registered. */
            public BasicInfo getBasicInfo(Context context) {
                return new BasicInfo();
            }

            public static final class BasicInfo {
                public String getAccountId() {
                    return "";
                }

                public Boolean isRegistered() {
                    return false;
                }
            }
        }
    }
}
