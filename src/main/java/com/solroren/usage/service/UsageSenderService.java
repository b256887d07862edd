/*
 * Background worker that, for the SEND_USAGE action and with a connected network, asks
 * UsageManager for the user's sending choice, then either prompts, sends, or cancels the usage
 * alarm. Sending first rewrites recencies that are too low, then builds an https URL that carries
 * the encoded feature string and the locale. It issues a GET request and reads the reply only to
 * log it. askSendUsage is empty here and left for subclasses to override.
 */
package com.solroren.usage.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solroren.update.utils.Logger;
import app.usage.RecencyCalc;
import app.usage.UsageManager;
import usage.UsageDatabase;
import com.solroren.utils.LanguageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UsageSenderService extends IntentService {
    public final static String USAGE_URL = "www.usage-stats.example/usage/usage2.php?Features=%1$s&Locale=%2$s";

    /**
     * Status codes returned by getSendUsageStatus: NONE and LATER lead to a prompt, NOW sends, and
     * IGNORED cancels the alarm.
     */
    public final static int SEND_USAGE_NONE = 0;
    public final static int SEND_USAGE_IGNORED = 1;
    public final static int SEND_USAGE_LATER = 2;
    public final static int SEND_USAGE_NOW = 3;

    private final static String THREAD_NAME = "com.solroren.usage.service.UsageSenderService";
    public final static String ACTION_SEND_USAGE = "com.solroren.usage.action.SEND_USAGE";

    public UsageSenderService() {
        super(THREAD_NAME);
    } // public UsageSenderService()

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, for example when the service is restarted.
        if (intent == null) {
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getApplication()
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMgr.getActiveNetworkInfo();
        // With no active or connected network the request is dropped; nothing here schedules a
        // retry for that case.
        if ((ni == null) || ((ni != null) && !ni.isConnected())) {
            Logger.d("UsageSendService: onHandleIntent(), Not connected: "
                    + ((ni != null) ? ni.getExtraInfo() : "null"));
            return;
        }

        String action = intent.getAction();
        Logger.v("UsageSendService: onHandleIntent(), action: " + action);

        if (!ACTION_SEND_USAGE.equals(action)) {
            Logger.w("UsageSendService: onHandleIntent(), Invalid action: " + action);
            return;
        } // if (!ACTION_SEND_USAGE.equals(action))

        int status = checkSendUsage(intent);
        if ((SEND_USAGE_NONE == status) || (SEND_USAGE_LATER == status)) {
            askSendUsage(intent);
            return;
        } // if ((SEND_USAGE_NONE == status) || (SEND_USAGE_LATER == status))

        if (SEND_USAGE_NOW == status) {
            sendUsage();
            // A retry is scheduled after every send attempt, since sendUsage logs I/O errors
            // instead of reporting them.
            UsageManager.getInstance(this).scheduleUsageRetry();
            return;
        } // if (SEND_USAGE_NOW == status)

        if (SEND_USAGE_IGNORED == status) {
            Logger.v("UsageSendService: onHandleIntent(), User ignore sending usage data");
            UsageManager.getInstance(this).cancelUsageAlarm();
            return;
        } // if (SEND_USAGE_IGNORED == status)
    } // protected void onHandleIntent(Intent intent)

    private int checkSendUsage(Intent intent) {
        // The intent is not consulted; the status comes only from UsageManager.
        return UsageManager.getInstance(this).getSendUsageStatus();
    } // private int checkSendUsage(Intent intent)

    protected void sendUsage() {
        Logger.v("UsageSenderService: sendUsage(),");
        // Recencies are corrected before the URL is built, so the sent string carries the
        // rewritten values.
        adjustInvalidRecency();

        String requestURL = getUsageUrl();
        Logger.v("SendUsage: sendUsage(), request url=" + requestURL);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(app.util2.ServerAddress.resolve(this, requestURL));
            conn = (HttpURLConnection) url.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            for (int n; (n = br.read(buffer)) != -1;) {
                sb.append(buffer, 0, n);
            } // for (int n; (n = br.read(buffer)) != -1;)
            // The response body is only logged. An IOException is printed and dropped, and the
            // connection is disconnected in finally either way.
            br.close();

            if (sb.length() > 0) {
                String resp = sb.toString().trim();
                Logger.i("UsageSendService: SendUsage(), response = " + resp);
            } // if (sb.length() > 0)
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        } // try/finally
    } // protected void sendUsage()

    private void adjustInvalidRecency() {
        RecencyCalc recencyCalc = RecencyCalc.getInstance();
        int newValue = recencyCalc.getRecency();
        // Rows whose recency is below daysSinceRelease are set to the current recency; if that is
        // 30 and the current value is 50, a stored 12 becomes 50.
        int maxInvalidValue = recencyCalc.daysSinceRelease();
        UsageDatabase.getInstance(UsageManager.getContext()).adjustInvalidRecencies(newValue,
                maxInvalidValue);
    } // private void adjustInvalidRecency()

    private String getUsageUrl() {
        UsageDatabase dbase = UsageDatabase.getInstance(UsageManager.getContext());
        UsageManager.getInstance(this);
        String language_region = LanguageUtils.getCurrentLocaleLanguage(this);
        // The feature string is already URL-encoded value by value, while its underscore and comma
        // separators pass into the query string unchanged.
        String url = "https://"
                + String.format(UsageSenderService.USAGE_URL, dbase.getFeaturesUsage(),
                        language_region);
        return url;
    } // private String getUsageUrl()

    /**
     * Does nothing by default, so the NONE and LATER statuses have no effect unless a subclass
     * overrides this.
     */
    protected void askSendUsage(Intent intent) {
    } // protected void askSendUsage(Intent intent)
} // public abstract class UsageSenderService extends IntentService
