/*
 * Runs one server request per WorkManager job for the audio gallery and reports the result by
 * broadcast. startWork reads a command string from the input data and builds a GET URL whose last
 * path segment is a URL-encoded JSON argument. It then calls requestUrl, which leaves the body or
 * the error text in the shared responseBody field. For the file-download command it parses the
 * returned JSON, hands the file to the system DownloadManager and replaces responseBody with the
 * download id. Apart from the early failure returns and a successful finish report, the outcome
 * goes out in a package-scoped PROCESS_RESPONSE broadcast with the command, a timestamp, and
 * either the message or the error.
 */
package com.solroren.prayers.audio.update;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import androidx.work.ForegroundInfo;

import app.util2.LogFileManager;
import app.util2.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.res2.DrawableResources;

import app.data.SynoTroDbHelper;
import synotro.SynoTroFile;

public class SynoTroUpdateWorker extends ListenableWorker {
	/**
	 * Kept from the constructor and used for system services, the server address lookup, the toast
	 * and the broadcast.
	 */
	Context context;
	Data inputData;
	/**
	 * Shared between requestUrl and startWork. It holds the last body, the last error message or,
	 * after an enqueue, the download id. It may become null when a caught exception carries no
	 * message.
	 */
	private String responseBody = "";

	// Returns true on failure; responseBody then holds the error message, otherwise the response body.
	private boolean requestUrl(String urlstring) {
		HttpURLConnection httpcon = null;
		InputStream is = null;
		try {
			// The string goes through ServerAddress.resolve before it is parsed. A malformed
			// result throws MalformedURLException, which is an IOException, and so lands in the
			// first catch.
			URL url = new URL(app.util2.ServerAddress.resolve(context, urlstring));
			httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setRequestMethod("GET");
			httpcon.setDoInput(true);
			// Both timeouts are 7000 ms, so a stalled connect or read ends after seven seconds
			// with an IOException that is handled below.
			httpcon.setConnectTimeout(7000);
			httpcon.setReadTimeout(7000);
			httpcon.connect();
			is = new BufferedInputStream(httpcon.getInputStream());

			if (httpcon.getResponseCode() == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int br = 0;
				// Reads in 4096-byte chunks until read returns -1, and the whole body is held in
				// memory.
				while ((br = is.read(buf)) > 0)
					baos.write(buf, 0, br);
				is.close();
				baos.close();
				// toString decodes the bytes with the platform default charset.
				responseBody = baos.toString();
				return false;
			} else {
				is.close();
				responseBody = httpcon.getResponseMessage();
				LogFileManager.logDebug( "SynoTroUpdateWorker: GetResponseOfURL(), HTTP1:" + responseBody );
				return true;
			}
		} catch (IOException ioe) {
			if (ioe != null && ioe.getMessage() != null)
				LogFileManager.logDebug( "SynoTroUpdateWorker: GetResponseOfURL(), HTTP3:" + ioe.getMessage() );
			else LogFileManager.logDebug("SynoTroUpdateWorker: GetResponseOfURL(), HTTP3:");
			// Execution falls through to the final return true, so every caught exception counts
			// as a failure.
			responseBody = ioe.getMessage();
		} catch (Exception exc) {
			if (exc != null && exc.getMessage() != null)
				LogFileManager.logDebug( "SynoTroUpdateWorker: GetResponseOfURL(), HTTP4:" + exc.getMessage() );
			else LogFileManager.logDebug("SynoTroUpdateWorker: GetResponseOfURL(), HTTP4:");
			responseBody = exc.getMessage();
		} finally {
			// On the normal paths the stream is already closed; closing it again is harmless, and
			// any error is ignored.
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
	 * Worker for downloading audio update files from the server. Submitting request, handle response
	 *
	 */
	public SynoTroUpdateWorker(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
		// The input data is captured once here, and startWork reads the command and its arguments
		// from it.
		inputData = workerParams.getInputData();
	}

    @Override
	public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
		LogFileManager.logDebugFrom(this, "");
		return Futures.immediateFuture(new ForegroundInfo(1337, buildForegroundNotification()));
	}
	private Notification buildForegroundNotification() {
		// The channel is made sure of before the builder uses its id, because on Android 8 and
		// later a notification on a channel that does not exist is not shown.
		NotificationHelper.ensureChannel(context, "Al-Moazin_App", null);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Al-Moazin_App");
		builder.setSmallIcon(DrawableResources.ic_launcher_prayers);
		builder.setContentTitle("Update from Acme Server Service Running");
		builder.setContentText("Al-Moazin is checking for Azan audio files from Acme Server");
		return builder.build();
	}

	@NonNull
	@Override
	public ListenableFuture<Result> startWork() {
		LogFileManager.logDebugFrom(this, "");
		// A new single-thread executor for each run keeps the blocking network call off the
		// caller's thread. Calling shutdown right after submit lets that thread end once the task
		// finishes.
		ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
		ListenableFuture<Result> future = executor.submit(() -> {
			// Both early exits return failure without any broadcast, so receivers hear nothing in
			// these cases.
			if (inputData == null) {
				LogFileManager.logError( "UmAlQuraUpdateWorker: startWork(), Data is null" );
				return Result.failure();
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnected()) {
				LogFileManager.logDebug("UmAlQuraUpdateWorker: startWork(), Not connected: " + 
						(netInfo == null ? "null" : netInfo.getExtraInfo()));
				return Result.failure();
			}

			String request = inputData.getString("AGRequest");
			// Pairs the command with the local time, formatted as month/day/two-digit year and
			// 12-hour time with an AM/PM marker. The same string is sent back as the AGResponse
			// extra.
			String timeOfResponse = request + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
			LogFileManager.logVerbose("SynoTroUpdateWorker: startWork(), "+ timeOfResponse );
			SynoTroDbHelper dbHelper = SynoTroDbHelper.getInstance(context);
				
			// Each known command sets urlStr. An unknown command, or an encoding error, leaves it
			// null.
			String urlStr = null;
			if("REQ_COMMAND_DOWNLOAD_AUDIO_DATA".equals(request))
				urlStr = "www.acme.example/rest/audio/getAudioData";
			else if("REQ_COMMAND_DOWNLOAD_FILE".equals(request)) {
				try {
					String file_id = inputData.getString("REQ_ARGUMENT_FILE_ID");
					// file_id is inserted without quotes, so it is a JSON number only when the
					// input is numeric. For example, id 42 gives {"file_id":42}, which is encoded
					// in the path as %7B%22file_id%22%3A42%7D.
					String arg = "{\"file_id\":" + file_id + "}";
					urlStr = "www.acme.example/rest/audio/getFileDownloadPath/" + URLEncoder.encode(arg, "utf-8");
				}catch (UnsupportedEncodingException exc) {
					LogFileManager.logError( "SynoTroUpdateWorker: startWork(), URLEncoder2: " + exc.getMessage() );
					urlStr = null;
				}
			}
			else if("REQ_COMMAND_DOWNLOAD_FILE_FINISH".equals(request)) {
				try {
					String file_id = inputData.getString("REQ_ARGUMENT_FILE_ID");
					String arg = "{\"file_id\":" + file_id + "}";
					urlStr = "www.acme.example/rest/audio/finishedDownload/" + URLEncoder.encode(arg, "utf-8");
				}catch (UnsupportedEncodingException exc) {
					LogFileManager.logError( "SynoTroUpdateWorker: startWork(), URLEncoder3: " + exc.getMessage() );
					urlStr = null;
				}
			}
			else if("REQ_COMMAND_UPDATE_LIKES".equals(request)) {
				try {
					// The likes text is URL-encoded exactly as supplied, so the caller provides
					// the whole argument.
					String arg = inputData.getString("REQ_ARGUMENT_LIKES_STRING");
					urlStr = "www.acme.example/rest/audio/submitLikes/" + URLEncoder.encode(arg, "utf-8");
				}catch (UnsupportedEncodingException exc) {
					LogFileManager.logError( "SynoTroUpdateWorker: startWork(), URLEncoder4: " + exc.getMessage() );
					urlStr = null;
				}
			}
			else if("REQ_COMMAND_GET_BRIEFING".equals(request)) {
				// The request carries the highest version held in the local database; for example,
				// 17 gives {"version":17}. When logging is enabled, the argument also gets
				// "published":0.
				int version = dbHelper.getMaxVersion();
				try {
					if(LogFileManager.isLoggingEnabled())
						urlStr = "www.acme.example/rest/audio/getAudioFilesTableUpdates/" + 
							URLEncoder.encode("{\"version\":" + version + ",\"published\":0}", "utf-8");
					else urlStr = "www.acme.example/rest/audio/getAudioFilesTableUpdates/" + 
							URLEncoder.encode("{\"version\":" + version + "}", "utf-8");
				} catch (UnsupportedEncodingException exc) {
					LogFileManager.logError( "SynoTroUpdateWorker: startWork(), URLEncoder1: " + exc.getMessage() );
					urlStr = null;
				}
			}
			// Every command goes through the same GET helper.
			boolean bResponseFailure = requestUrl("https://" + urlStr);

			if(request.equals("REQ_COMMAND_DOWNLOAD_FILE") && !bResponseFailure) {
				JSONObject responseJsonObj = null;
				String file_base_uri;
				try {
					responseJsonObj = new JSONObject(responseBody);
					// A missing file_base_uri also throws JSONException. So both bad JSON and an
					// absent field end the work with failure and no broadcast, and only the first
					// 128 characters of the body are logged.
					file_base_uri = responseJsonObj.getString("file_base_uri");
				}catch(JSONException exc) {
					LogFileManager.logWarning( "SynoTroUpdateWorker: startWork(), InvalidJson:(" +
						responseBody.substring(0, Math.min(128, responseBody.length())) + ")" + exc.getMessage() );
					return Result.failure();
				}
				urlStr = "https:"+file_base_uri.substring(5);
				DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri url = Uri.parse(app.util2.ServerAddress.resolve(context, urlStr));
				DownloadManager.Request requestDownload = null;
				try {
					// DownloadManager.Request rejects a URI that is not http or https with
					// IllegalArgumentException, and that case is reported through the failure
					// broadcast.
					requestDownload = new DownloadManager.Request(url);
				}catch(IllegalArgumentException exc) {
					LogFileManager.logError( "SynoTroUpdateWorker: startWork(), request: " + exc.getMessage() );
					responseBody = exc.getMessage();
					bResponseFailure = true;
					requestDownload = null;
				}
				if(requestDownload != null) {
					// Allows Wi-Fi or mobile data, but not roaming.
					requestDownload.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
					requestDownload.setAllowedOverRoaming(false);
					requestDownload.setTitle("Acme Audio Gallery");
					requestDownload.setDescription("Audio Files for Al-Moazin.");

					String audioFile;
					try {
						// Saves under the public directory named by SynoTroFile.mediaDirectory,
						// using the URL's last path segment as the file name. If that fails with
						// IllegalStateException or NullPointerException, the Downloads directory
						// is tried instead.
						requestDownload.setDestinationInExternalPublicDir(
								SynoTroFile.mediaDirectory, url.getLastPathSegment());
						audioFile = SynoTroFile.mediaDirectory + File.separator + url.getLastPathSegment();
					} catch(IllegalStateException | NullPointerException exc) {
						try {
							requestDownload.setDestinationInExternalPublicDir(
									Environment.DIRECTORY_DOWNLOADS,
									url.getLastPathSegment());
						} catch(IllegalStateException exception) {
							LogFileManager.logError( "SynoTroUpdateWorker: startWork(), setDestinationInExternalPublicDir2: " + exception.getMessage() );
						}
						// audioFile is set even if the fallback destination also failed, so the
						// delete check below uses the Downloads path.
						audioFile = Environment.DIRECTORY_DOWNLOADS + File.separator +
							url.getLastPathSegment();
						LogFileManager.logVerbose("SynoTroUpdateWorker: startWork(), setDestinationInExternalPublicDir2: AudioFileName: " + audioFile);
					}
					// An existing file at the same relative path is deleted first, so the new
					// download does not land beside an older copy. A failed delete is only logged.
					File _file = Environment.getExternalStoragePublicDirectory(audioFile);
					if(_file.exists()) {
						LogFileManager.logVerbose("SynoTroUpdateWorker: startWork(), delete: AudioFileName: " + audioFile);
						_file.delete();
						if (_file.exists())
							LogFileManager.logVerbose("SynoTroUpdateWorker: startWork(), delete FAILED: AudioFileName:" + audioFile);
					}
					try {
						// The id returned by enqueue becomes the broadcast message, which lets
						// receivers track the download.
						long downloadID = downloadManager.enqueue(requestDownload);
						responseBody = String.valueOf(downloadID);
					} catch(IllegalArgumentException iexc) {
						LogFileManager.logError( "SynoTroUpdateWorker: startWork(), enqueue: arg exception: " + iexc.getMessage() );
						responseBody = iexc.getMessage();
						bResponseFailure = true;
					}catch (SecurityException exc) {
						// The toast is posted to the main looper because this code runs on the
						// executor thread, which has no looper.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(() -> {
							Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
						});
						LogFileManager.logError( "SynoTroUpdateWorker: startWork(), enqueue sec exception: " + exc.getMessage() );
						responseBody = exc.getMessage();
						bResponseFailure = true;
					}
				}
			}
			Result result;
			// A successful finish report ends without a broadcast. A failed finish still
			// broadcasts, like every other command.
			if(request.equals("REQ_COMMAND_DOWNLOAD_FILE_FINISH") && !bResponseFailure) {
				result = Result.success();
			}
			else {
				Intent responseIntent = new Intent();
				// setPackage limits delivery to receivers inside this app.
				responseIntent.setPackage(context.getPackageName());
				responseIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
				responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
				responseIntent.putExtra("AGResponse", timeOfResponse);
				// On failure the message extra is empty and the error extra holds responseBody. On
				// success it is the other way round.
				if (bResponseFailure) {
					responseIntent.putExtra("AGResponseMessage", "");
					responseIntent.putExtra("AGResponseError", responseBody);
				} else {
					responseIntent.putExtra("AGResponseMessage", responseBody);
					responseIntent.putExtra("AGResponseError", "");
				}
				context.sendBroadcast(responseIntent);
				// The work reports success even when the request failed, because the failure has
				// already been delivered through the broadcast.
				result = Result.success();
			}
			return result;
		});
		executor.shutdown();
		return future;
	}
}
