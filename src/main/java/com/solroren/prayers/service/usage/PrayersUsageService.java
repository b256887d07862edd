/*
 * Hooks the app into the usage-sender base service. askSendUsage adds a notification with sound
 * whose tap opens the usage component named by UsageManager. sendUsage reports a compact status
 * string and the stored GUID through UsageHelper, then lets the base class finish the send.
 */
package com.solroren.prayers.service.usage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.prayers.calc.PrayerTimes;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import com.solroren.prayers.FeatureNew;
import app.settings.Protection;
import app.settings.Settings2;
import app.usage.UsageManager;
import app.util2.LogFileManager;
import app.util2.NotificationHelper;
import app.util2.UsageHelper;

import com.solroren.usage.service.UsageSenderService;

public class PrayersUsageService extends UsageSenderService {

    /**
     * Builds an explicit intent for the usage screen. The flags start it in a new task, reuse or
     * clear an existing instance, and keep it out of history and recents.
     */
    private Intent buildUsageIntent() {
        UsageManager f = UsageManager.getInstance(this);
        Intent i = new Intent("com.solroren.prayers.action.USAGE_INFO");
        ComponentName c = f.getComponentName();
        i.setComponent(c);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return i;
    }

    @Override
    protected void askSendUsage(Intent intent) {
        // Base handling runs first, and the notification is added on top of it.
        super.askSendUsage(intent);

        NotificationHelper h = NotificationHelper.getInstance(this);
        int id = ViewIdResources.notificationUsageSender;
        Intent i = buildUsageIntent();
        h.createNotificationWithSound(
                this,
                id,
                getString(StringResources.ticker_usage_sender),
                getString(StringResources.title_usage_sender),
                getString(StringResources.message_usage_sender),
                i,
                2,
                true,
                true,
                true,
                0,
                "Al-Moazin_Usage",
                0);
        // Uses the same id as at creation, so the notification just built is the one shown.
        h.showNotification(this, id);
    }

    @Override
    protected void sendUsage() {
        String a = "";
        String b = "";
        Protection p = Protection.getInstance(this);

        try {
            b = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Keeps the part after the last dot, so versionName "5.2.17" gives "17". If the
            // package lookup fails, b stays empty.
            b = b.substring(b.lastIndexOf(".") + 1);
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("PrayersUsageService: sendUsage(), getPackageName() caused an exception: "
                + e.getMessage());
        }

        // get calculation settings
        PrayerTimes pt = PrayerTimes.getInstance(this);
        String opts = pt.getOptionsString(this);

        // With versionName "5.2.17", the text is the tier word, then the protection state in
        // parentheses, then ":17", then the options string in parentheses.
        a = (p.isAdsOrUnlicensed() ? "Paid" : "Lite")
            + "("
            + p.getProtectionState()
            + ")"
            + ":" + b
            + "(" + opts + ")";

        UsageHelper.reportUsageText(FeatureNew.USAGE.mId, a, this);

        String g = Settings2.getInstance(this).getGuid();
        UsageHelper.reportUsageText(FeatureNew.GUID.mId, g, this);

        // The base send runs last, after both usage texts have been reported.
        super.sendUsage();
    }


}
