/*
 * Fetches prayer-method, country and city update data from the server as one WorkManager job and
 * passes the raw result on by broadcast. startWork reads a command from the input data, looks up
 * the local version for the table concerned, and builds a GET URL whose last segment is
 * URL-encoded JSON, in some cases including the current prayer options string. requestUrl performs
 * the request and leaves the body or the error text in the responseBody field. startWork then
 * places that field in a package-scoped PROCESS_RESPONSE broadcast. Apart from the missing-input
 * and no-network checks, which return failure silently, a completed request always ends in a
 * broadcast and a success result.
 */
package com.solroren.prayers.calc.update;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import androidx.work.ForegroundInfo;

import app.util2.LogFileManager;
import app.util2.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import app.prayers.calc.PrayerTimes;

import app.res2.DrawableResources;

import app.data.LocationsDataProvider;
import app.data.PrayerTimesDatabase;

public class MethodTimesUpdateWorker extends ListenableWorker {
	Context context;
	Data inputData;
	/**
	 * Written by requestUrl and read by startWork right afterwards. It may become null when a
	 * caught exception has no message.
	 */
	private String responseBody = "";

	// Returns true on failure; responseBody then holds the error message, otherwise the response body.
	private boolean requestUrl(String urlstring) {
		HttpURLConnection httpcon = null;
		InputStream is = null;
		try {
			// The string goes through ServerAddress.resolve first. A malformed result throws
			// MalformedURLException, which is handled as an IOException.
			URL url = new URL(app.util2.ServerAddress.resolve(context, urlstring));
			httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setRequestMethod("GET");
			httpcon.setDoInput(true);
			// With 7000 ms limits on connect and read, a stalled server ends in an IOException
			// after seven seconds.
			httpcon.setConnectTimeout(7000);
			httpcon.setReadTimeout(7000);
			httpcon.connect();
			is = new BufferedInputStream(httpcon.getInputStream());

			if (httpcon.getResponseCode() == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int br = 0;
				// Copies 4096-byte chunks until end of stream, keeping the whole body in memory.
				while ((br = is.read(buf)) > 0)
					baos.write(buf, 0, br);
				is.close();
				baos.close();
				// Decoded with the platform default charset.
				responseBody = baos.toString();
				return false;
			} else {
				is.close();
				responseBody = httpcon.getResponseMessage();
				LogFileManager.logDebug("MethodTimesUpdateWorker: GetResponseOfURL(), HTTP1:" + responseBody);
				return true;
			}
		} catch (IOException ioe) {
			if (ioe != null && ioe.getMessage() != null)
				LogFileManager.logDebug( "MethodTimesUpdateWorker: GetResponseOfURL(), HTTP3:" + ioe.getMessage() );
			else LogFileManager.logDebug("MethodTimesUpdateWorker: GetResponseOfURL(), HTTP3:");
			// Falls through to the final return true, so any caught exception is a failure.
			responseBody = ioe.getMessage();
		} catch (Exception exc) {
			if (exc != null && exc.getMessage() != null)
				LogFileManager.logDebug( "MethodTimesUpdateWorker: GetResponseOfURL(), HTTP4:" + exc.getMessage() );
			else LogFileManager.logDebug("MethodTimesUpdateWorker: GetResponseOfURL(), HTTP4:");
			responseBody = exc.getMessage();
		} finally {
			// Closing an already closed stream is harmless here, and its errors are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (httpcon != null)
				httpcon.disconnect();
		}
		return true;
	}

	/**
	 * Worker for downloading MethodTimes updates from the server. Submitting request, handle response
	 *
	 */
	public MethodTimesUpdateWorker(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
		// Captured once here; startWork reads the command and the country id from it.
		inputData = workerParams.getInputData();
	}


	/**
	 * Supplies the notification that WorkManager shows if the job has to run as a foreground
	 * service.
	 */
	@Override
	public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
		LogFileManager.logDebugFrom(this, "");
		// Same id 1337 and channel as SynoTroUpdateWorker.
		return Futures.immediateFuture(new ForegroundInfo(1337, buildForegroundNotification()));
	}
	private Notification buildForegroundNotification() {
		// The channel must exist before the notification is posted on Android 8 and later, so it
		// is ensured first.
		NotificationHelper.ensureChannel(context, "Al-Moazin_App", null);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Al-Moazin_App");
		builder.setSmallIcon(DrawableResources.ic_launcher_prayers);
		builder.setContentTitle("Update from Acme Server Service Running");
		builder.setContentText("Al-Moazin is checking for prayer times methods from Acme Server");
		return builder.build();
	}

		@NonNull
	@Override
	public ListenableFuture<Result> startWork() {
		LogFileManager.logDebugFrom(this, "");
		// A new single-thread executor runs the blocking request for each job, and shutdown after
		// submit lets its thread end once the task is done.
		java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
		ListenableFuture<Result> future = MoreExecutors.listeningDecorator(executor).submit(() -> {
			// These early exits return failure without any broadcast.
			if (inputData == null) {
				LogFileManager.logError( "MethodTimesUpdateWorker: startWork(), Data is null" );
				return Result.failure();
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnected()) {
				LogFileManager.logDebug("MethodTimesUpdateWorker: startWork(), Not connected: " + 
						(netInfo == null ? "null" : netInfo.getExtraInfo()));
				return Result.failure();
			}

			// The command key is MTRequest, and the response extras are MT-prefixed as well,
			// although the action string matches the audio worker's.
			String request = inputData.getString("MTRequest");
			// The command joined with a local time stamp in the MM/dd/yy h:mmaa pattern, echoed
			// back as the MTResponse extra.
			String timeOfResponse = request + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
			LogFileManager.logVerbose("MethodTimesUpdateWorker: startWork(), "+ timeOfResponse );
			PrayerTimesDatabase database = PrayerTimesDatabase.getInstance(context);
			PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
			// Read once here, but embedded only in the method and city requests.
			String prefsOptionsString = prayerTimes.getOptionsString(context);

			// Stays null for an unknown command or when encoding fails.
			String urlStr = null;
			if("REQ_COMMAND_GET_LATEST_VERSION".equals(request)) {
				String country = inputData.getString("REQ_ARGUMENT_COUNTRY_ID");
				// The country id has to parse as an int for the version lookup, while the JSON
				// uses the raw string. For example, version 12 and country "3" give
				// {"version":12,"countryId":3}.
				int version = database.getMaxVersionId(Integer.parseInt(country));
				try {
					// When logging is enabled, "published":0 is added to the argument.
					if(LogFileManager.isLoggingEnabled())
						urlStr = "www.acme.example/rest/prayers/getPrayerMethodTimesLatestVersion/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country + ",\"published\":0}", "utf-8");
					else
						urlStr = "www.acme.example/rest/prayers/getPrayerMethodTimesLatestVersion/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country + "}", "utf-8");
				}catch(UnsupportedEncodingException exc) {
					LogFileManager.logError( "MethodTimesUpdateWorker: startWork(), URLEncoder1: " + exc.getMessage() );
					urlStr = null;	
				}
			} else if("REQ_COMMAND_GET_COUNTRY_UPDATES".equals(request)) {
				// Country updates are versioned through getCitiesLatestVersion called with 0.
				int version = LocationsDataProvider.getInstance(context).getCitiesLatestVersion(0);
				try {
					if(LogFileManager.isLoggingEnabled())
						urlStr = "www.acme.example/rest/prayers/getPrayerCountriesUpdates/" +
							URLEncoder.encode("{\"version\":" + version + ",\"published\":0}", "utf-8");
					else
						urlStr = "www.acme.example/rest/prayers/getPrayerCountriesUpdates/" +
							URLEncoder.encode("{\"version\":" + version + "}", "utf-8");
				}catch(UnsupportedEncodingException exc) {
					LogFileManager.logError( "MethodTimesUpdateWorker: startWork(), URLEncoder1: " + exc.getMessage() );
					urlStr = null;	
				}
			}else if("REQ_COMMAND_GET_METHODS".equals(request)) {
				String country = inputData.getString("REQ_ARGUMENT_COUNTRY_ID");
				int version = database.getMaxVersionId(Integer.parseInt(country));
				try {
					if(LogFileManager.isLoggingEnabled())
						urlStr = "www.acme.example/rest/prayers/getPrayerMethodTimesMethodUpdatesNew/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country + 
								",\"prayersOptions\":\"" + prefsOptionsString + "\",\"published\":0}", "utf-8");
					else
						urlStr = "www.acme.example/rest/prayers/getPrayerMethodTimesMethodUpdatesNew/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country +
								",\"prayersOptions\":\"" + prefsOptionsString + "\"}", "utf-8");
				}catch(UnsupportedEncodingException exc) {
					LogFileManager.logError( "MethodTimesUpdateWorker: startWork(), URLEncoder1: " + exc.getMessage() );
					urlStr = null;	
				}
			} else if("REQ_COMMAND_GET_CITY_UPDATES".equals(request)) {
				String country = inputData.getString("REQ_ARGUMENT_COUNTRY_ID");
				// City updates use the per-country cities version from LocationsDataProvider, not
				// the method table's version.
				int version = LocationsDataProvider.getInstance(context).getCitiesLatestVersion(Integer.parseInt(country));
				try {
					if(LogFileManager.isLoggingEnabled())
						urlStr = "www.acme.example/rest/prayers/getPrayerCitiesUpdatesNew/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country + 
								",\"prayersOptions\":\"" + prefsOptionsString + "\",\"published\":0}", "utf-8");
					else
						urlStr = "www.acme.example/rest/prayers/getPrayerCitiesUpdatesNew/" +
							URLEncoder.encode("{\"version\":" + version + ",\"countryId\":" + country + 
								",\"prayersOptions\":\"" + prefsOptionsString + "\"}", "utf-8");
				}catch(UnsupportedEncodingException exc) {
					LogFileManager.logError( "MethodTimesUpdateWorker: startWork(), URLEncoder1: " + exc.getMessage() );
					urlStr = null;
				}
			}
			// Every command shares the same GET helper.
			boolean bResponseFailure = requestUrl("https://" + urlStr);
			Intent responseIntent = new Intent();
			responseIntent.setPackage(context.getPackageName());
			responseIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
			responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
			responseIntent.putExtra("MTResponse", timeOfResponse);
			// On failure the message extra is empty and the error extra holds responseBody. On
			// success it is the other way round.
			if(bResponseFailure) {
				responseIntent.putExtra("MTResponseMessage", "");
				responseIntent.putExtra("MTResponseError", responseBody);
			}
			else {
				responseIntent.putExtra("MTResponseMessage", responseBody);
				responseIntent.putExtra("MTResponseError", "");
			}
			context.sendBroadcast(responseIntent);
			// Reports success whatever the server answered, since the outcome travels in the
			// broadcast.
			return Result.success();
		});
		executor.shutdown();
		return future;
	}
}
