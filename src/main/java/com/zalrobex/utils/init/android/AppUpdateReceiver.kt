/*
 * Enables the SDK once, in the background, when the app's own package is replaced, provided the
 * context extension allows enabling on update. A boolean flag in a private shared-preferences file
 * records that this auto-enable already happened, so later updates skip it. The order matters:
 * shouldEnableSdk reads the flag, then enableSdk enables the SDK and only afterwards writes the
 * flag.
 */
package com.zalrobex.utils.init.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.init.InitWeplanSdk
import com.zalrobex.utils.logger.Logger

class AppUpdateReceiver: BroadcastReceiver() {

    companion object {
        private const val PREFERENCES_FILE_NAME = "WeplanSdkInit"
        private const val AUTO_INITIALIZED_ON_UPDATE = "SdkInitializedOnUpdate"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // All work runs through doAsync, and any exception is caught and logged so a failure never
        // escapes the broadcast.
        doAsync {
            try {
                context?.let { ctx ->
                    Logger.info("App ${ctx.packageName} Updated")
                    // Other actions are only logged; a null context means nothing happens at all.
                    if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED &&
                        shouldEnableSdk(ctx)) {
                        enableSdk(ctx)
                    }
                }
            } catch (ex: Exception) {
                Logger.error(ex, "Error in AppUpdateReceiver")
            }
        }
    }

    @VisibleForTesting
    internal fun shouldEnableSdk(context: Context): Boolean {
        // Both checks must pass; once the flag is true this returns false on every later update.
        return InitContextExtensionKt.canEnableSdkOnUpdate(context) && !hasBeenAutoInitialized(context)
    }

    @VisibleForTesting
    internal fun enableSdk(context: Context) {
        InitWeplanSdk.INSTANCE.enable(context)
        // The flag is written only after enable returns, so if enable throws the flag stays false
        // and the next update tries again; apply writes to disk asynchronously.
        getSharedPreferences(context)
            .edit()
            .putBoolean(AUTO_INITIALIZED_ON_UPDATE, true)
            .apply()
    }

    private fun hasBeenAutoInitialized(context: Context): Boolean {
        return getSharedPreferences(context)
            .getBoolean(AUTO_INITIALIZED_ON_UPDATE, false)
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }
}
