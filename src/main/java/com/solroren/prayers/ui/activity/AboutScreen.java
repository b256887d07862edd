/*
 * Builds the About screen from the license state and the package version, and wires its links to
 * store pages, a checkout address, text dialogs and a log-report share. onCreate fills the views,
 * then sets the activity field and calls resetTitle, which depends on that field. Log reports are
 * collected on a single background thread, and the resulting share intent is started from the main
 * thread through a handler. onStart may show an interstitial ad when the ad interval has passed,
 * and onDestroy shuts the background executor down.
 */
package com.solroren.prayers.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.RawResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

import app.settings.Protection;
import app.settings.Settings2;

import app.ui.AdManager;
import app.ui.VersionInfoDialog;

import app.util2.AppConfig;
import app.util2.LogFileManager;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.solroren.utils.LanguageUtils;

/**
 * Displays information about the program.
 */
public class AboutScreen extends Activity {

    /**
     * Assigned only at the end of onCreate, so resetTitle must not run before that point or it
     * dereferences null.
     */
    private Activity activity;

    /**
     * One worker thread, so report requests run one after another off the UI thread; onDestroy
     * casts this back to ExecutorService, which is what newSingleThreadExecutor returns.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from the worker thread back to the main thread, where intents are built and
     * activities started.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reloads the manifest label of this activity through setTitle(int), so the text is resolved
     * against this activity's resources; a labelRes of 0 means no label resource, and the title is
     * left as it is.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (info.labelRes != 0)
                activity.setTitle(info.labelRes);
        }
        catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("About: resetTitle(),  exception:" + e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super is called, so every resource this activity
        // resolves afterwards uses the locale LanguageUtils picks.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
        LogFileManager.logDebug("AboutScreen: attachBaseContext()");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFileManager.logDebug("AboutScreen: onCreate(),");

        setContentView(LayoutResources.about_screen);

        // A toast with the debug message is shown only when initLogFile returns true.
        if (LogFileManager.initLogFile(android.util.Log.VERBOSE, this)) {
            Toast.makeText(getApplicationContext(), StringResources.message_debug_mode,
                    Toast.LENGTH_LONG).show();
        }

        TextView rateitTextView = (TextView) findViewById(ViewIdResources.txtRateit);

        Protection protection = Protection.getInstance(this);
        // The license is refreshed before any of the Protection queries below read it; the rate
        // link stays visible only for the market version or a lite build.
        protection.refreshLicense();
        if (!protection.isMarketVersion() && !Protection.isLite())
            rateitTextView.setVisibility(View.GONE);

        final String marketUri = "market://details?id=" + getPackageName();
        rateitTextView.setOnClickListener(v -> {
            // Any exception from the store intent, such as no app handling market URIs, falls back
            // to a web page.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUri));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.appmaker.example"));
                startActivity(intent);
            }
        });

        TextView txtPrivacyPolicy = (TextView) findViewById(ViewIdResources.txtPrivacyPolicy);
        txtPrivacyPolicy.setOnClickListener(v -> {
            new VersionInfoDialog(AboutScreen.this, RawResources.privacy_policy,
                    StringResources.title_privacy_policy).getDialog(AboutScreen.this).show();
        });

        // Empty defaults let the format call below still run when the package lookup fails.
        String version = "";
        String signature = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = packageInfo.versionName;
            // The last dot-separated part becomes the signature and the rest the version; for
            // versionName "5.2.17", signature is "17" and version is "5.2".
            signature = version.substring(version.lastIndexOf(".") + 1);

            version = version.substring(0, version.lastIndexOf("."));

            signature += "(";

            // At most one letter is chosen, with market taking priority over lite and lite over
            // direct checkout; when none of them applies, the parentheses stay empty, as in
            // "17()".
            if (protection.isMarketVersion())
                signature += "M";
            else if (Protection.isLite())
                signature += "L";
            else {
                if (protection.isDirectCheckout())
                    signature += "F";
            }

            // ".U" and ".T" exclude each other, while ".A" is checked independently, so a market
            // version that is not ads-or-unlicensed and is licensed without ads yields
            // "17(M.T.A)".
            if (protection.isUnlicensed())
                signature += ".U";
            else if (!protection.isAdsOrUnlicensed()) {
                signature += ".T";
            }
            if (protection.isLicensedWithoutAds())
                signature += ".A";
            signature += ")";

            if (LogFileManager.isLoggingEnabled()) {
                signature += "-(Log)";
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            LogFileManager.logError("AboutScreen: onCreate(), NameNotFound exception: " + ex.getMessage());
        }

        String versionString = String.format(getResources().getString(
                        StringResources.version), version,
                signature);

        // In debug builds with an empty license account, the debug format appends up to the first
        // 10 characters of the GUID; Math.min keeps a shorter GUID from throwing. With an account
        // present, the normal format is used.
        if (AppConfig.DEBUG) {
            String userAccount = LogFileManager.getLicenseAccount(this);

            if (userAccount.length() == 0) {
                String guid = Settings2.getInstance(this).getGuid();

                versionString = String.format(getResources().getString(
                                StringResources.versionDbg), version,
                        signature, guid.substring(0, Math.min(guid.length(), 10)));
            }
            else
                versionString = String.format(getResources().getString(
                                StringResources.version), version,
                        signature);
        }

        ((TextView) findViewById(ViewIdResources.txtVersionNumber))
                .setText(versionString);

        String copyrightsString = String.format(getResources().getString(
                StringResources.copyrights), "2009-2024");
        ((TextView) findViewById(ViewIdResources.txtCopyrights))
                .setText(copyrightsString);

        // The logo shows for a lite build that is not ads-or-unlicensed, or whenever the license
        // is without ads.
        if ((Protection.isLite() && !protection.isAdsOrUnlicensed())
                || protection.isLicensedWithoutAds())
            findViewById(ViewIdResources.imgLiteLogo).setVisibility(View.VISIBLE);
        else
            findViewById(ViewIdResources.imgLiteLogo).setVisibility(View.GONE);

        TextView linkToFullVersionTextView = (TextView) findViewById(ViewIdResources.txtLinkToFullVersion);

        // The same two conditions as the logo apply here, except that the first one does not
        // require a lite build.
        if ((!protection.isAdsOrUnlicensed() || protection.isLicensedWithoutAds())) {
            linkToFullVersionTextView.setVisibility(View.VISIBLE);
        } else {
            linkToFullVersionTextView.setVisibility(View.GONE);
        }

        if (protection.isDirectCheckout()) {
            // The checkout address is read from the product's title field and copied into a final
            // local so the click lambda can capture it; a failure to open it is only logged.
            final String url = protection.getProduct().title;
            linkToFullVersionTextView.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    LogFileManager.logWarning("AboutScreen: onCreate(), Unknown Problem in Starting link to checkout page");
                }
            });
        } else {
            linkToFullVersionTextView.setOnClickListener(v -> {
                // In a lite build the click re-runs the license check for a purchase and then
                // refreshes; other builds open the store page of the package name with ".lite"
                // removed.
                if (Protection.isLite()) {
                    if (protection.isPurchased())
                        protection.checkLicense(AboutScreen.this);
                    protection.refreshLicense();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(marketUri.replace(".lite", "")));
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        LogFileManager.logWarning("AboutScreen: onCreate(), Unknown Problem in Starting full version in Google Play");
                    }
                }
            });
        }

        // The reports link is made visible and clickable only while logging is enabled; otherwise
        // it keeps its layout visibility.
        if (LogFileManager.isLoggingEnabled()) {
            TextView txtReports = (TextView) findViewById(ViewIdResources.txtSendReports);
            txtReports.setVisibility(View.VISIBLE);
            txtReports.setOnClickListener(v -> sendReports(this));
        }

        ImageButton btnViewVerInfo = (ImageButton) findViewById(ViewIdResources.btnVersionInfo);
        btnViewVerInfo.setOnClickListener(v -> {
            // Lite builds open the paid_specs text and all others open lite_specs.
            int resourceID = ( Protection.isLite()? RawResources.paid_specs:RawResources.lite_specs );
            new VersionInfoDialog(AboutScreen.this, resourceID, StringResources.title_specs_dialog).
                    getDialog(AboutScreen.this).show();
        });

        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so the header drawable is
        // applied only when one exists.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable( this, DrawableResources.header));
        }
        activity = this;
        resetTitle();
    }

    /**
     * Log URIs are fetched on the executor thread, and the share intent is built on the main
     * thread; only the first URI is attached, and nothing happens when it is null.
     */
    private void sendReports(Context context) {
        executor.execute(() -> {
            try {
                final Uri[] reportUri = LogFileManager.getLogUris(Log.VERBOSE, context);
                mainHandler.post(() -> {
                    if (reportUri[0] != null) {
                        String[] recipient = {getString(
                                StringResources.txt_report_sendto)};
                        String subject = getString(StringResources.txt_report_subject);
                        String body = getString(StringResources.txt_report_body);

                        Intent intent2 = new Intent(Intent.ACTION_SEND);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the attached
                        // URI; EXCLUDE_FROM_RECENTS keeps the share task out of the recent-apps
                        // list.
                        intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent2.setType("application/zip");
                        intent2.putExtra(Intent.EXTRA_EMAIL, recipient);
                        intent2.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent2.putExtra(Intent.EXTRA_TEXT, body);
                        intent2.putExtra(Intent.EXTRA_STREAM, reportUri[0]);

                        try {
                            LogFileManager.logDebug(
                                    "AboutScreen: onPostExecute(), Sending log report at "
                                            + new Date());
                            // The chooser lets the user pick the target app; if no activity can
                            // handle the intent, a warning is logged instead of crashing.
                            startActivity(Intent.createChooser(intent2, getText(StringResources.send_log)));
                        } catch (ActivityNotFoundException e) {
                            LogFileManager.logWarning(
                                    "AboutScreen: onPostExecute(), No way to share this log file");
                        }
                    }
                });
            } catch (Exception e) {
                // The error is logged, and nothing is shown to the user.
                LogFileManager.logError("AboutScreen: sendReports(), Exception" + e.getMessage());
                mainHandler.post(() -> {
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogFileManager.logDebug("AboutScreen: onStart(),");

        // The interstitial is attempted on every start, but only when the manager exists, the ad
        // interval is due, and both the listener and the ad are present.
        AdManager adManager = AdManager.
                getInstance(this, AdManager.AdScreenType.PrayersScreen);

        if (adManager == null) {
            LogFileManager.logError("AboutScreen: onStart(), Not able to get PrayersScreen activity!!!");
            return;
        }

        Settings2 settings = Settings2.getInstance(this);
        // No interstitial is shown until the ad interval has passed.
        if (!settings.isAdShowTimeDue()) {
            LogFileManager.logDebug("AboutScreen: onStart(), Advertisement interstitial not DUE yet.");
            return;
        }

        if (adManager.interstitialListener != null && adManager.interstitialAd != null) {
            // The show time is saved before showing, so the next interval is measured from this
            // moment.
            settings.saveAdShowTimeNow();
            adManager.interstitialAd.show(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogFileManager.logDebug("AboutScreen: onStop(),");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogFileManager.logDebug("AboutScreen: onResume(),");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogFileManager.logDebug("AboutScreen: onPause(),");
    }

    @Override
    protected void onDestroy() {
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }
}
