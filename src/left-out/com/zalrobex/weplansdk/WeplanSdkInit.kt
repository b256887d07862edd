/*
 * Decides whether the SDK may start in the host app and reports the outcome to registered
 * listeners. The chain withContext, withClientId, withClientSecret, then init authenticates
 * through the backend client. On acceptance it stores the enabled flag and starts the heartbeat,
 * then applies OS-version, country and location checks before starting the SDK receiver; any
 * failure is reported as an error. Listeners share one list held by this object and are notified
 * on the main thread, each in its own try. Other helpers inspect the running process, notification
 * type and security patch level.
 */
package com.zalrobex.weplansdk

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import com.zalrobex.sdk.core.R
import com.zalrobex.sdk.core.broadcast.receiver.HeartbeatReceiver
import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind
import com.zalrobex.sdk.core.permissions.model.SdkPermission
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.sdk.profile.PartnerNotification
import com.zalrobex.sdk.profile.SdkPartnerProfile
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils

object WeplanSdkInit {

    /**
     * Read only by isCustomAppAllowed and set only inside isSdkProcess when setFlag is false;
     * nothing here resets it, so once true it stays true.
     */
    private var sdkProcessFlag = false

    /**
     * Null means the patch check has not run yet; isSecurityPatchValid fills it on first use and
     * returns it afterwards, so the comparison runs once per process.
     */
    private var securityPatchValid: Boolean? = null

    /**
     * Lambda with a Context receiver, called as preferencesProvider(context), resolving the
     * preferences through the service locator on every call; it backs the "sdk_enabled" flag.
     */
    private val preferencesProvider: Context.() -> SdkPreferences = {
        SdkServiceLocator.get(this).getAdditionalSdkPreferencesProvider()
    }

    /**
     * Shared by SdkInitializer.addCallback and addSdkInitListener. Only the latter skips
     * duplicates, so a callback added twice through addCallback is notified twice.
     */
    private val callbacks = mutableListOf<WeplanSdkCallback>()

    /**
     * Only InvalidCredentials gets a tailored text naming the package and client id; every other
     * error uses its own message, or "Unknown" when that is null.
     */
    private fun buildInitErrorReason(weplanSdkError: WeplanSdkError, context: Context, clientId: String): String {
        return when (weplanSdkError) {
            WeplanSdkError.InvalidCredentials -> {
                "Credentials not valid. Please ensure ${context.applicationInfo.packageName} is registered in our portal, with its own clientId/clientSecret" +
                        "\n - ClientId used: $clientId"
            }
            else -> weplanSdkError.message ?: "Unknown"
        }
    }

    fun init(context: Context) {
    }

    /**
     * Finds the running process whose pid matches this one and checks its name for either the
     * service or the heartbeat name resource. Returns false when the process list, the matching
     * entry or its name is null. Passing setFlag = false also marks sdkProcessFlag before the
     * lookup.
     */
    fun isSdkProcess(context: Context, setFlag: Boolean = true): Boolean {
        if (!setFlag) sdkProcessFlag = true
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return false

        val currentProcess = processes.firstOrNull { info ->
            info.pid == android.os.Process.myPid()
        } ?: return false

        val processName = currentProcess.processName ?: return false
        return processName.contains(context.getString(R.string.service_name))
                || processName.contains(context.getString(R.string.heartbeat_name))
    }

    /**
     * Any Application subclass counts as custom, because only the exact framework class name is
     * treated as plain.
     */
    private fun hasCustomApplication(context: Context): Boolean {
        val application = context.applicationContext

        return application.javaClass.name != "android.app.Application"
    }

    /**
     * Apps without a custom Application always pass; with one, the result is whatever
     * sdkProcessFlag currently holds.
     */
    private fun isCustomAppAllowed(context: Context): Boolean {
        if (!hasCustomApplication(context)) return true

        return sdkProcessFlag
    }

    @SuppressLint("NewApi")
    fun isNotificationAvailable(context: Context): Boolean {
        val notificationUtils = NotificationUtilsProvider.get(context)
        // None and Start are never available and CustomForeground needs a custom notification set.
        // Every other type is unavailable only on the S-or-later, pre-T range with the foreground
        // restriction bypass available; for example such a device with bypass available returns
        // false.
        return when (notificationUtils.getNotificationType()) {
            NotificationType.None,
            NotificationType.Start -> false

            NotificationType.CustomForeground -> notificationUtils.hasCustomNotification()

            NotificationType.Custom,
            NotificationType.Background,
            NotificationType.CoverageDefault,
            NotificationType.CoverageInfo,
            NotificationType.CoverageAdvanced,
            NotificationType.CoverageCustom,
            NotificationType.Throughput -> {
                OSVersionUtils.isGreaterOrEqualThanT() || !OSVersionUtils.isGreaterOrEqualThanS()
                        || !DeviceStatus.from(context).isForegroundRestrictionBypassAvailable()
            }
        }
    }

    /**
     * Reads the kind currently configured in the notification utilities, unlike
     * getDefaultNotificationKind, which reads the partner profile.
     */
    fun getCurrenNotificationKind(context: Context): SdkNotificationKind {
        return NotificationUtilsProvider.get(context).getNotificationKind()
    }

    fun getDefaultNotificationKind(): SdkNotificationKind {
        // Coverage maps to CoverageInfo. The when has no else branch, so a new PartnerNotification
        // value stops this from compiling until it is mapped.
        return when(SdkPartnerProfile.getDefaultNotification()) {
            PartnerNotification.None -> SdkNotificationKind.None
            PartnerNotification.Start -> SdkNotificationKind.Start
            PartnerNotification.Background -> SdkNotificationKind.Background
            PartnerNotification.Coverage -> SdkNotificationKind.CoverageInfo
            PartnerNotification.Throughput -> SdkNotificationKind.Throughput
        }
    }

    /**
     * @return true if the notification type is Custom Foreground.
     * false otherwise
     */
    fun isCustomForeground(context: Context): Boolean {
        return NotificationUtilsProvider.get(context).run {
            getNotificationType() == NotificationType.CustomForeground
        }
    }

    fun getUserId(context: Context): String {
        return UserIdProvider.getUserId(context)
    }

    /**
     * Each builder step only carries values forward; nothing runs until SdkInitializer.init is
     * called.
     */
    fun withContext(context: Context) = ContextBuilder(context)

    class ContextBuilder(private val context: Context) {
        fun withClientId(clientId: String) = ClientIdBuilder(context, clientId)
    }

    class ClientIdBuilder(private val context: Context, private val clientId: String) {
        fun withClientSecret(clientSecret: String) = SdkInitializer(context, clientId, clientSecret)
    }

    class SdkInitializer(private val context: Context,
                         private val clientId: String,
                         private val clientSecret: String) {

        /**
         * Writes into the object-wide list without a duplicate check, so the callback outlives
         * this builder and is also notified for later init attempts.
         */
        fun addCallback(callback: WeplanSdkCallback): SdkInitializer {
            callbacks.add(callback)
            return this
        }

        /**
         * True only when all four conditions hold. On every device except O_MR1 this is exactly
         * the negation of isValidOsVersion, so that case is reported as RestrictedOsVersion rather
         * than InvalidOsVersion.
         */
        private fun isRestrictedOsVersion(): Boolean {
            return OSVersionUtils.isGreaterOrEqualThanU() && DeviceStatus.getApiVersion(context) >= 34
                    && !DeviceStatus.from(context).isLocationClientInitialized()
                    && !DeviceStatus.from(context).isForegroundRestrictionBypassAvailable()
        }

        /**
         * The auth result drives everything: accepted credentials run the checks below, rejected
         * ones report InvalidCredentials, and the failure callback reports ServerError without
         * touching the enabled flag.
         */
        private fun startSdkInit() {
            SdkServiceLocator.get(context).getBackendApiClient()
                .auth(
                    clientId,
                    clientSecret,
                    { initSuccess ->
                        // Only accepted credentials enable the SDK and start its heartbeat.
                        if (initSuccess) {
                            saveSdkEnabled(context, true)

                            HeartbeatReceiver.start(context)
                        }
                        when {
                            // Checks run in order and the first failure reports and returns from
                            // the lambda. The enabled flag and heartbeat set just above stay in
                            // place even then.
                            initSuccess -> {
                                if (isRestrictedOsVersion()) {
                                    notifySdkInitError(context, clientId, WeplanSdkError.RestrictedOsVersion)

                                    return@auth
                                }
                                // Because the previous check covers the same condition elsewhere,
                                // this branch can fire only on O_MR1 devices where the
                                // restrictions disallow that version.
                                if (!isValidOsVersion(context)) {
                                    notifySdkInitError(context, clientId, WeplanSdkError.InvalidOsVersion)

                                    return@auth
                                }

                                if (!isValidCountry(context)) {
                                    notifySdkInitError(context, clientId, WeplanSdkError.InvalidCountry)

                                    return@auth
                                }

                                // The receiver starts only with location access. When background
                                // conditions hold but access does not, coarse location is checked
                                // before fine, so a missing coarse permission is the one reported.
                                if (hasLocationAccess()) {
                                    SdkReceiver.start(context)
                                } else if (areBackgroundLocationConditionsAvailable(context)) {
                                    when {
                                        !hasCoarseLocation() -> {
                                            notifySdkInitError(context, clientId, WeplanSdkError.MissingCoarseLocation)
                                        }
                                        !hasFineLocation() -> {
                                            notifySdkInitError(context, clientId, WeplanSdkError.MissingFineLocation)
                                        }
                                    }
                                } else {
                                    // Without background location conditions the failure is
                                    // reported as RestrictedOsVersion, not as a missing
                                    // permission.
                                    notifySdkInitError(context, clientId, WeplanSdkError.RestrictedOsVersion)
                                }
                            }
                            else -> {
                                notifySdkInitError(context, clientId, WeplanSdkError.InvalidCredentials)
                            }
                        }
                    },
                    {
                        notifySdkInitError(context, clientId, WeplanSdkError.ServerError)
                    })
        }

        /**
         * A disallowed custom Application only produces a warning; authentication starts either
         * way. Exceptions thrown while starting are logged and not rethrown.
         */
        fun init() {
            try {
                if (!isCustomAppAllowed(context)) {
                    warnCustomApplication(context)
                }

                startSdkInit()
            } catch (ex: Exception) {
                Logger.error("Error initializing Sdk", ex)
            }
        }

        /**
         * The logged sample uses the real Application class simple name and the package name, so
         * the message can be followed as written.
         */
        private fun warnCustomApplication(context: Context) {
            val applicationName = context.applicationContext.javaClass.simpleName

            Log.w(
                "WeplanSdk",
                "Custom Application class detected ($applicationName). Weplan Sdk runs in a separated process. " +
                        "Encapsulate code in $applicationName like example below to ensure the code is executed only in ${context.applicationInfo.packageName} process:\n" +
                        "/* Example Code in Kotlin */\n" +
                        "class $applicationName : Application() {\n\n" +
                        "  override fun onCreate() {\n" +
                        "    super.onCreate()\n\n" +
                        "    if(!WeplanSdk.isSdkProcess(this)) {\n" +
                        "      /* All your code goes here! */\n" +
                        "    }\n" +
                        "  }\n" +
                        "}")
        }

        private fun hasFineLocation() = DeviceStatus.from(context).requestLocation()

        private fun hasCoarseLocation() = DeviceStatus.from(context).requestCoarseLocation()

        /**
         * Either a location permission plus background conditions, or location restrictions
         * reported as met; the latter skips both the permission and background checks.
         */
        private fun hasLocationAccess() = ((hasFineLocation() || hasCoarseLocation())
                && areBackgroundLocationConditionsAvailable(context))
                || SdkRestrictions(context).areLocationRestrictionsMet()
    }

    /**
     * True below R, when the app api version is under 29, on Q or later with the bypass available,
     * or when the checker reports background location. For example, an R device with api version
     * 30 and no bypass depends only on the checker.
     */
    internal fun areBackgroundLocationConditionsAvailable(context: Context): Boolean {
        return !OSVersionUtils.isGreaterOrEqualThanR() || DeviceStatus.getApiVersion(context) < 29
                || (OSVersionUtils.isGreaterOrEqualThanQ() && DeviceStatus.from(context).isForegroundRestrictionBypassAvailable())
                || BackgroundLocationChecker.getInstance().isBackgroundLocationAvailable()
    }

    /**
     * Never contacts the backend. Permissions here come from SdkPermissionChecker, while the
     * post-auth path asks DeviceStatus.
     */
    fun canInitSdk(context: Context, checkLocation: Boolean = true): Boolean {
        // Requires the stored enabled flag in addition to the same OS, country and, unless
        // checkLocation is false, location rules applied after auth.
        return isEnabled(context) && isValidOsVersion(context) && isValidCountry(context)
                && (!checkLocation || ((SdkPermissionChecker.isGranted(context, SdkPermission.ACCESS_FINE_LOCATION)
                || SdkPermissionChecker.isGranted(context, SdkPermission.ACCESS_COARSE_LOCATION)
                || SdkRestrictions(context).areLocationRestrictionsMet())
                && areBackgroundLocationConditionsAvailable(context)))
    }

    /**
     * Lists running services with no upper limit and matches the class name supplied by
     * ServiceClassProvider.
     */
    internal fun isSdkServiceRunning(context: Context): Boolean {
        val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any {
            it.service.className == ServiceClassProvider.serviceClassProvider().name
        }
    }

    /**
     * Unlike isSdkProcess, this ignores the current pid and the heartbeat name; any process whose
     * name contains the service name counts.
     */
    internal fun isSdkProcessActive(context: Context): Boolean {
        val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val sdkService = context.getString(R.string.service_name)
        return manager.runningAppProcesses?.firstOrNull {
            it.processName.contains(sdkService)
        } != null
    }

    /*
    * Sdk only runs if country is whitelisted. If no whitelist is provided all locations are available.
    * */
    internal fun isValidCountry(context: Context): Boolean {
        val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryWhitelist = SdkRestrictions(context).getWhitelistedCountries()
        // Any exception reading the network country is absorbed here, so the check returns a
        // result instead of throwing.
        val currentNetworkCountryCapp = try {
            telephonyManager.networkCountryIso
        } catch (ex: Exception) {
            ""
        }
        // Membership is an exact list match; for example, a whitelist of ["es"] accepts a network
        // country of "es" and rejects "fr", while an empty whitelist accepts anything.
        return countryWhitelist.isEmpty() || countryWhitelist.contains(currentNetworkCountryCapp)
    }

    private fun isSecurityPatchValid(): Boolean {
        val cached = securityPatchValid
        if (cached != null) return cached

        var valid = true
        // Below Oreo the patch level is not read and the result stays true.
        if (OSVersionUtils.isGreaterOrEqualThanOreo()) {
            // June 1, 2021 (UTC) minus one day
            val fixedPatchThresholdDate = WeplanDate(1622505600000L, "UTC").minusDays(1)

            val patchDateString = Build.VERSION.SECURITY_PATCH
            // Valid only when the reported patch date is strictly before the threshold.
            valid = WeplanDate(patchDateString).isBefore(fixedPatchThresholdDate)
        }
        securityPatchValid = valid
        return valid
    }

    /**
     * Initialises the date utilities with the context before the cached check; later calls repeat
     * that init but skip the comparison.
     */
    fun isValidSecurityPatch(context: Context): Boolean {
        WeplanDateUtils.init(context)
        return isSecurityPatchValid()
    }

    internal fun saveSdkEnabled(context: Context, enabled: Boolean) {
        preferencesProvider(context).saveBooleanPreference("sdk_enabled", enabled)
    }

    /*
    * Checks from preferences if Sdk must run.
    * */
    fun isEnabled(context: Context): Boolean {
        // Defaults to false, so the SDK reads as disabled until a successful auth has saved the
        // flag.
        return preferencesProvider(context).getBooleanPreference("sdk_enabled", false)
    }

    /**
     * O_MR1 is decided solely by the restrictions. Elsewhere it is false only on U or later with
     * an app api version of at least 34, no location client and no bypass.
     */
    internal fun isValidOsVersion(context: Context): Boolean {
        return when {
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 -> {
                SdkRestrictions(context).isOreoMR1Allowed()
            }
            else -> !OSVersionUtils.isGreaterOrEqualThanU() || DeviceStatus.getApiVersion(context) < 34
                    || DeviceStatus.from(context).isLocationClientInitialized()
                    || DeviceStatus.from(context).isForegroundRestrictionBypassAvailable()
        }
    }

    internal fun notifySdkInitOk(context: Context, clientId: String) {
        // Success is logged and announced only while the enabled flag is set; otherwise the SDK is
        // disabled instead.
        if (isEnabled(context)) {
            Log.i(
                "WeplanSdk",
                "WeplanSdk has been initialized successfully" +
                        "\n - osVersion: ${Build.VERSION.SDK_INT}" +
                        "\n - sdkVersion: 4.13.5" +
                        "\n - clientId: $clientId" +
                        "\n - package: ${context.applicationInfo.packageName}" +
                        "\n - info: ${getUserId(context)}")

            // Posting to the main looper runs the listeners on the main thread after this method
            // returns.
            Handler(Looper.getMainLooper()).post {
                notifyInitCallbacks()
            }
        } else {
            disable(context)
        }
    }

    fun disable(context: Context) {
        // Clears the flag off the main thread, then on the UI thread stops the receiver only if a
        // process carrying the service name is running.
        doAsync {
            if (isEnabled(context)) saveSdkEnabled(context, false)

            uiThread {
                if (isSdkProcessActive(context)) SdkReceiver.stop(context)
            }
        }
    }

    /**
     * Logs the reason and notifies listeners but leaves the enabled flag unchanged.
     */
    internal fun notifySdkInitError(context: Context, clientId: String, error: WeplanSdkError) {
        Log.w(
            "WeplanSdk",
            "WeplanSdk not initialized" +
                    "\n - osVersion: ${Build.VERSION.SDK_INT}" +
                    "\n - sdkVersion: 4.13.5" +
                    "\n - clientId: $clientId" +
                    "\n - package: ${context.applicationInfo.packageName}" +
                    "\n - reason: ${buildInitErrorReason(error, context, clientId)}" +
                    "\n", null)

        Handler(Looper.getMainLooper()).post {
            notifyErrorCallbacks(error)
        }
    }

    private fun notifyInitCallbacks() {
        // Iterating a copy lets a listener add or remove listeners during notification without
        // disturbing the loop.
        callbacks.toList().forEach {
            try {
                it.onSdkInit()
            } catch (ex: Exception) {
                // Callback failures are ignored
            }
        }
    }

    private fun notifyErrorCallbacks(error: WeplanSdkError) {
        callbacks.toList().forEach {
            try {
                it.onSdkError(error.toCallbackError())
            } catch (ex: Exception) {
                // Callback failures are ignored
            }
        }
    }

    fun addSdkInitListener(callback: WeplanSdkCallback) {
        // Skips a callback that is already registered, so repeated calls add it only once.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeSdkInitListener(callback: WeplanSdkCallback) {
        // remove drops only the first occurrence; a second copy added through addCallback stays
        // registered.
        if (callbacks.contains(callback)) callbacks.remove(callback)
    }

    internal fun getSdkNotificationUtils(context: Context): NotificationUtilsContract = NotificationUtilsProvider.get(context)
}
