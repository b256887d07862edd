/*
 * Runs on the IntentService worker thread and asks the backend for prayer-method, country or city
 * updates, then broadcasts the reply. onHandleIntent checks connectivity first. It then builds a
 * URL-encoded JSON payload for the command in the REQUEST_STRING extra, using versions held by the
 * local providers. GetResponseOfURL fetches the HTTPS URL and leaves the body or the error text in
 * m_sResponseMessage, which onHandleIntent reads right after the call. Its boolean result decides
 * whether that text goes into the message extra or the error extra of the PROCESS_RESPONSE
 * broadcast.
 */
package com.solroren.prayers.calc.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import com.solroren.prayers.calc.PrayerTimes;
import com.solroren.prayers.provider.LocationsDataProvider;
import com.solroren.prayers.provider.PrayerTimesProvider;
import com.solroren.update.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A service offers the framework which contact and communicate with our backend server
 */
public class MethodTimesUpdateService extends IntentService {
    // incoming parameters
    public static final String REQUEST_STRING = "MTRequest";
    /**
     * Command values for the REQUEST_STRING extra. They also serve as switch case labels, so they
     * must remain compile-time constant strings.
     */
    public static final String REQ_COMMAND_GET_METHODS = "REQ_COMMAND_GET_METHODS";
    public static final String REQ_COMMAND_GET_COUNTRY_UPDATES = "REQ_COMMAND_GET_COUNTRY_UPDATES";
    public static final String REQ_COMMAND_GET_LATEST_VERSION = "REQ_COMMAND_GET_LATEST_VERSION";
    public static final String REQ_COMMAND_GET_CITY_UPDATES = "REQ_COMMAND_GET_CITY_UPDATES";
    /**
     * Holds the country id as a decimal string. The methods, city and latest-version commands pass
     * it to Integer.parseInt, so a missing or non-numeric value throws NumberFormatException for
     * those commands.
     */
    public static final String REQ_ARGUMENT_COUNTRY_ID = "REQ_ARGUMENT_COUNTRY_ID";
    // outgoing data
    public static final String RESPONSE_TITLE = "MTResponse";
    /**
     * On success this carries the response body and RESPONSE_ERROR is empty; on failure the roles
     * swap.
     */
    public static final String RESPONSE_MESSAGE = "MTResponseMessage";
    public static final String RESPONSE_ERROR = "MTResponseError";
    /**
     * Milliseconds, applied separately to the connect timeout and the read timeout.
     */
    private static final int REGISTRATION_TIMEOUT = 7000;
    // Body or error message of the last server request
    private String m_sResponseMessage = "";

    /**
     * Default constructor
     */
    public MethodTimesUpdateService() {
        // IntentService uses this name for its worker thread and handles queued intents one at a
        // time.
        super("MethodTimesUpdateService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Remains null when no case assigns it, for example for an unknown command or when
        // encoding throws.
        String sURL = null;
        String sRequest = "";
        // A null intent produces neither a request nor a broadcast.
        if (intent != null) {
            // Check for connectivity
            ConnectivityManager cm = (ConnectivityManager) getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // When there is no connection the method returns before broadcasting, so receivers get
            // no reply at all.
            if (netInfo == null || !netInfo.isConnected()) {
                Logger.d("MethodTimesUpdateService: onHandleIntent(), Not connected: "
                        + (netInfo != null ? netInfo.getExtraInfo() : "null"));
                return;
            }
            // Prepare URL
            sRequest = intent.getStringExtra(REQUEST_STRING) + ' '
                    + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
            Logger.v("MethodTimesUpdateService: onHandleIntent(), " + sRequest);
            PrayerTimesProvider ptProvider = PrayerTimesProvider.getInstance(this);
            // Computed for every command, but only the methods and city payloads include it.
            String sPrayerOptions = PrayerTimes.getInstance(this).GetPrayerOptionsString(this);

            // Switching on a null string throws NullPointerException, so the REQUEST_STRING extra
            // is required.
            switch (intent.getStringExtra(REQUEST_STRING)) {
                case REQ_COMMAND_GET_METHODS:
                    String sCountryIdMethodUpdate = intent.getStringExtra(REQ_ARGUMENT_COUNTRY_ID);
                    // The newest method version stored locally for this country is sent in the
                    // version field.
                    int nMethodNewVersion = ptProvider.getLatestVersion(Integer.parseInt(sCountryIdMethodUpdate));
                    String sEncodedJsonMethodUpdate = null;
                    try {
                        // With logging enabled the payload gains "published":0. For example,
                        // version 5 and country 12 give
                        // {"version":5,"countryId":12,"prayersOptions":"…","published":0} before
                        // encoding.
                        if (Logger.isLoggable()) {
                            sEncodedJsonMethodUpdate = URLEncoder.encode(
                                    "{\"version\":" + nMethodNewVersion + ",\"countryId\":" + sCountryIdMethodUpdate + ",\"prayersOptions\":\""
                                            + sPrayerOptions + "\",\"published\":0}", "utf-8");
                        } else {
                            // URLEncoder turns braces, quotes and colons into percent escapes, so
                            // { becomes %7B, which lets the JSON sit in a single path segment.
                            sEncodedJsonMethodUpdate = URLEncoder.encode(
                                    "{\"version\":" + nMethodNewVersion + ",\"countryId\":" + sCountryIdMethodUpdate + ",\"prayersOptions\":\""
                                            + sPrayerOptions + "\"}", "utf-8");
                        }
                        sURL = "www.backend.example/rest/prayers/getPrayerMethodTimesMethodUpdatesNew/" + sEncodedJsonMethodUpdate;
                    } catch (UnsupportedEncodingException e) {
                        Logger.e("MethodTimesUpdateService: onHandleIntent(), URLEncoder1: " +e.getMessage());
                    }
                    break;
                case REQ_COMMAND_GET_COUNTRY_UPDATES:
                    try {
                        // Country updates pass 0 to getCitiesLatestVersion and read no country
                        // extra.
                        int nCountryNewVersion = LocationsDataProvider.getInstance(this).getCitiesLatestVersion(0);
                        String sEncodedJsonCountryUpdate = null;
                        if (Logger.isLoggable()) {
                            sEncodedJsonCountryUpdate = URLEncoder.encode(
                                    "{\"version\":" + nCountryNewVersion + ",\"published\":0}", "utf-8");
                        } else {
                            sEncodedJsonCountryUpdate = URLEncoder.encode(
                                    "{\"version\":" + nCountryNewVersion + "}", "utf-8");
                        }
                        sURL = "www.backend.example/rest/prayers/getPrayerCountriesUpdates/" + sEncodedJsonCountryUpdate;
                    } catch (UnsupportedEncodingException e) {
                        Logger.e("MethodTimesUpdateService: onHandleIntent(), URLEncoder1: " +e.getMessage());
                    }
                    break;
                case REQ_COMMAND_GET_CITY_UPDATES:
                    try {
                        String sCountryIdCityUpdate = intent.getStringExtra(REQ_ARGUMENT_COUNTRY_ID);
                        // City updates take their version from LocationsDataProvider for the given
                        // country, not from PrayerTimesProvider.
                        int nCityNewVersion = LocationsDataProvider.getInstance(this).getCitiesLatestVersion(Integer.parseInt(sCountryIdCityUpdate));
                        String sEncodedJsonCityUpdate = null;
                        if (Logger.isLoggable()) {
                            sEncodedJsonCityUpdate = URLEncoder.encode(
                                    "{\"version\":" + nCityNewVersion + ",\"countryId\":" + sCountryIdCityUpdate + ",\"prayersOptions\":\""
                                            + sPrayerOptions + "\",\"published\":0}", "utf-8");
                        } else {
                            sEncodedJsonCityUpdate = URLEncoder.encode(
                                    "{\"version\":" + nCityNewVersion + ",\"countryId\":" + sCountryIdCityUpdate + ",\"prayersOptions\":\""
                                            + sPrayerOptions + "\"}", "utf-8");
                        }
                        sURL = "www.backend.example/rest/prayers/getPrayerCitiesUpdatesNew/" + sEncodedJsonCityUpdate;
                    } catch (UnsupportedEncodingException e) {
                        Logger.e("MethodTimesUpdateService: onHandleIntent(), URLEncoder1: " +e.getMessage());
                    }
                    break;
                case REQ_COMMAND_GET_LATEST_VERSION:
                    String cCountryIdMethodVersion = intent.getStringExtra(REQ_ARGUMENT_COUNTRY_ID);
                    // Uses the same version source as REQ_COMMAND_GET_METHODS, but the payload
                    // omits prayersOptions.
                    int nMethodVersion = ptProvider.getLatestVersion(Integer.parseInt(cCountryIdMethodVersion));
                    String sEncodedJsonMethodVersion = null;
                    try {
                        if (Logger.isLoggable()) {
                            sEncodedJsonMethodVersion = URLEncoder.encode(
                                    "{\"version\":" + nMethodVersion + ",\"countryId\":" + cCountryIdMethodVersion + ",\"published\":0}", "utf-8");
                        } else {
                            sEncodedJsonMethodVersion = URLEncoder.encode(
                                    "{\"version\":" + nMethodVersion + ",\"countryId\":" + cCountryIdMethodVersion + "}", "utf-8");
                        }
                        sURL = "www.backend.example/rest/prayers/getPrayerMethodTimesLatestVersion/" + sEncodedJsonMethodVersion;
                    } catch (UnsupportedEncodingException e) {
                        Logger.e("MethodTimesUpdateService: onHandleIntent(), URLEncoder1: " +e.getMessage());
                    }
                    break;
                // Unmatched commands still fall through to the request and the broadcast below,
                // with sURL still null.
                default:
                    break;
            }

            // True means failure. m_sResponseMessage is read only after this returns because
            // GetResponseOfURL sets it on every path that returns.
            boolean bError = GetResponseOfURL("https://" + sURL);
            if (bError) {
                // send the response to the broadcast receiver with the response message
                Intent broadcastIntent = new Intent();
                // Setting the package limits delivery to receivers inside this app.
                broadcastIntent.setPackage(this.getPackageName());
                broadcastIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(RESPONSE_TITLE, sRequest);
                broadcastIntent.putExtra(RESPONSE_MESSAGE, "");
                // This can be null when the caught exception carried no message.
                broadcastIntent.putExtra(RESPONSE_ERROR, m_sResponseMessage);
                sendBroadcast(broadcastIntent);
            } else {
                // send the response to the broadcast receiver with the response message
                Intent broadcastIntent = new Intent();
                broadcastIntent.setPackage(this.getPackageName());
                broadcastIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(RESPONSE_TITLE, sRequest);
                broadcastIntent.putExtra(RESPONSE_MESSAGE, m_sResponseMessage);
                broadcastIntent.putExtra(RESPONSE_ERROR, "");
                sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Method used by this service to request and receive response from an URL
     *
     * @param sURLParam the request url
     * @return true if there is an error as an exception or bad server response
     */
    private boolean GetResponseOfURL(final String sURLParam) {
        // Stays false unless a non-OK status or an exception sets it.
        boolean bReturn = false;
        HttpURLConnection con = null;
        try {
            URL url = new URL(sURLParam);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            // Connecting and each read are bounded by the 7000 ms timeout.
            con.setConnectTimeout(REGISTRATION_TIMEOUT);
            con.setReadTimeout(REGISTRATION_TIMEOUT);
            con.connect();
            // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx statuses. Those
            // therefore end in the IOException handler, and the else branch below sees only other
            // non-200 codes.
            InputStream is = new BufferedInputStream(con.getInputStream());
            int nResponse = con.getResponseCode();
            if (nResponse == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // Buffer the result into a string
                int nRead;
                // Reads in 4096-byte chunks until read returns -1, appending each chunk to the
                // in-memory buffer.
                byte[] data = new byte[4096];
                while ((nRead = is.read(data)) > 0) {
                    buffer.write(data, 0, nRead);
                }
                is.close();
                buffer.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                m_sResponseMessage = buffer.toString();
            } else {
                is.close();
                // Stores the HTTP reason phrase, such as "No Content" for status 204, as the error
                // text.
                m_sResponseMessage = con.getResponseMessage();
                Logger.d("MethodTimesUpdateService: GetResponseOfURL(), HTTP1:"
                        + m_sResponseMessage);
                bReturn = true;
            }
        } catch (IOException e) {
            if (e.getMessage() != null) {
                Logger.d("MethodTimesUpdateService: GetResponseOfURL(), HTTP3:"
                        + e.getMessage());
            } else {
                Logger.d("MethodTimesUpdateService: GetResponseOfURL(), HTTP3:");
            }
            // getMessage may be null, and the null is then broadcast as the error text.
            m_sResponseMessage = e.getMessage();
            bReturn = true;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Logger.d("MethodTimesUpdateService: GetResponseOfURL(), HTTP4:"
                        + e.getMessage());
            } else {
                Logger.d("MethodTimesUpdateService: GetResponseOfURL(), HTTP4:");
            }
            m_sResponseMessage = e.getMessage();
            bReturn = true;
        } finally {
            if (con != null) {
                // Runs on every path, so the connection is released whether the request succeeded,
                // returned an error status or threw.
                con.disconnect();
            }
        }
        return bReturn;
    }
}
