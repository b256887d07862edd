/*
 * Runs FAQ server requests on the IntentService worker thread and reports each result by
 * broadcast. onHandleIntent checks for a connected network, maps the FaqRequest extra to a service
 * path, and calls fetchUrl. fetchUrl performs a GET and leaves either the body or an error text in
 * the shared response field. The reply intent is limited to this package and uses action
 * PROCESS_RESPONSE. It carries the request name with a time stamp and puts the response text in
 * either the message extra or the error extra. Without a connection nothing is sent back.
 */
package com.solroren.prayers.service.faq;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import app.util2.LogFileManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.solroren.prayers.provider.FaqDataProvider;

public class FaqUpdateService extends IntentService {

    /**
     * Written by fetchUrl and read by onHandleIntent right after the call; IntentService handles
     * one intent at a time, so these uses do not overlap.
     */
    private String response = "";

    public FaqUpdateService() {
        super ( "FaqUpdateService" );
    }

    // Returns true on error; response holds the body or the error message
    private boolean fetchUrl(String serviceUrl) {
        boolean onError = false;
        HttpURLConnection urlConnection = null;
        try {
            // The given address is passed through ServerAddress.resolve before the URL is built.
            URL url = new URL(app.util2.ServerAddress.resolve(this, serviceUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // The connect and read timeouts use the same value.
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);

            urlConnection.connect();

            // HttpURLConnection makes getInputStream throw for status codes of 400 and above, so
            // those failures arrive in the IOException branch, not the else below.
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            if (urlConnection.getResponseCode() == 200) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024 * 4];
                int length = 0;
                // Copies the body in 4 KB chunks until read reports no more bytes.
                while ((length = inputStream.read(byteBuffer)) > 0) {
                    baos.write(byteBuffer, 0, length);
                }
                inputStream.close();
                baos.close();
                // toString decodes the collected bytes with the platform default charset.
                response = baos.toString();
            } else {
                inputStream.close();
                // A status other than 200 that still opened a stream, such as 204, leaves the
                // status text, for example "No Content", as the error.
                response = urlConnection.getResponseMessage();
                LogFileManager.logDebug("FaqUpdateService: GetResponseOfURL(), HTTP1:"+response);
                onError = true;
            }

        } catch (IOException e) {
            // The exception message becomes the error text; it can be null, so the log line leaves
            // it out in that case.
            String s = e.getMessage();
            if ( s != null )
                LogFileManager.logDebug("FaqUpdateService: GetResponseOfURL(), HTTP3:"+e.getMessage());
            else
                LogFileManager.logDebug("FaqUpdateService: GetResponseOfURL(), HTTP3:");
            response = e.getMessage();
            onError = true;
        } catch (Exception e) {
            String s = e.getMessage();
            if ( s != null )
                LogFileManager.logDebug("FaqUpdateService: GetResponseOfURL(), HTTP4:"+e.getMessage());
            else
                LogFileManager.logDebug("FaqUpdateService: GetResponseOfURL(), HTTP4:");
            response = e.getMessage();
            onError = true;
        } finally {
            // disconnect runs on every path, so the connection is released after errors too.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return onError;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent == null )
            return;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni =  connectivityManager.getActiveNetworkInfo();

        // Only a connected active network goes on; otherwise the request is only logged and no
        // reply broadcast is sent.
        if ( ni !=null && ni.isConnected()) {
            String FaqResponse;
            Intent responseIntent;
            String r = intent.getStringExtra("FaqRequest");
            // The receiver gets the command name back together with the time the request ran.
            FaqResponse = r + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
            LogFileManager.logVerbose("FaqUpdateService: onHandleIntent(), "+FaqResponse);

            FaqDataProvider faqDbHelper = FaqDataProvider.getInstance(this);

            String url = null;
            switch (r) {
                case "REQ_COMMAND_GET_FAQ_SOCIAL_DATA": {
                    url = "www.faq-service.example/rest/faq/getFaqSocialData";
                    break;
                }
                case "REQ_COMMAND_GET_FAQ_SECTIONS_AND_QA": {
                    // Sends the latest version id held by FaqDataProvider. For example, version 5
                    // becomes {"version":5}, which is encoded to %7B%22version%22%3A5%7D in the
                    // path.
                    int ver = faqDbHelper.getLatestVersionId();
                    String fin;
                    try {
                        // With logging enabled the request also carries "status":"all".
                        if (LogFileManager.isLoggingEnabled())
                            fin = URLEncoder.encode("{\"version\":" + ver + ",\"status\":\"all\"}", "utf-8");
                        else
                            fin = URLEncoder.encode("{\"version\":" + ver + "}", "utf-8");
                        url = "www.faq-service.example/rest/faq/getFaqTableUpdates/" + fin;
                    } catch (UnsupportedEncodingException ex2) {
                        LogFileManager.logError("FaqUpdateService: onHandleIntent(), URLEncoder1: " + ex2.getMessage());
                    }
                    break;
                }
                case "REQ_COMMAND_UPDATE_RATES": {
                    // The whole rates text is URL-encoded and appended as the last path segment.
                    String ratesString = intent.getStringExtra("REQ_ARGUMENT_RATES_STRING");
                    try {
                        String encodedRates;
                        encodedRates = URLEncoder.encode(ratesString, "utf-8");
                        url = "www.faq-service.example/rest/faq/submitRates/" + encodedRates;
                    } catch (UnsupportedEncodingException e) {
                        LogFileManager.logError("FaqUpdateService: onHandleIntent(), URLEncoder4: " + e.getMessage());
                    }
                    break;
                }
            }

            // The scheme is prefixed here because the paths above are written without it.
            boolean onError = fetchUrl ( "https://"+url );

            responseIntent = new Intent();
            // setPackage keeps the reply broadcast inside this app.
            responseIntent.setPackage(this.getPackageName());
            responseIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
            responseIntent.putExtra("FaqResponse", FaqResponse);
            // Exactly one of the two extras holds text; the other is set to an empty string.
            if (onError) {
                responseIntent.putExtra("FaqResponseMessage", "");
                responseIntent.putExtra("FaqResponseError", response);
            } else {
                responseIntent.putExtra("FaqResponseMessage", response);
                responseIntent.putExtra("FaqResponseError", "");
            }
            sendBroadcast(responseIntent);
        } else {
            String s = ni != null ? ni.getExtraInfo() : "null";
            LogFileManager.logDebug("FaqUpdateService: onHandleIntent(), Not connected: " + s);
        }
    }
}
