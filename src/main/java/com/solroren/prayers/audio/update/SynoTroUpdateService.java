/*
 * Runs each incoming request on the IntentService worker thread. After confirming an active
 * network connection, it turns the REQUEST_STRING command into a REST path with a URL-encoded JSON
 * argument, performs an HTTPS GET through GetResponseOfURL and broadcasts the outcome to this
 * app's own package. For REQ_COMMAND_DOWNLOAD_FILE, a successful reply is parsed for
 * file_base_uri, and that address is handed to the system DownloadManager after any same-named
 * file is deleted. The field m_sResponseMessage carries the body, the download id or the error
 * text from one step to the next and into the broadcast. No broadcast is sent when offline, when
 * the download reply is not valid JSON, or when REQ_COMMAND_DOWNLOAD_FILE_FINISH succeeds.
 */
package com.solroren.prayers.audio.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.solroren.prayers.audio.SynoTroFile;
import com.solroren.prayers.provider.SynoTroDataProvider;
import com.solroren.update.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SynoTroUpdateService extends IntentService {

	/**
	 * Command values the caller puts in the REQUEST_STRING extra; onHandleIntent switches on them
	 * to pick the REST path.
	 */
	public static final String REQ_COMMAND_GET_BRIEFING = "REQ_COMMAND_GET_BRIEFING";
	public static final String REQ_COMMAND_DOWNLOAD_FILE = "REQ_COMMAND_DOWNLOAD_FILE";
	public static final String REQ_COMMAND_DOWNLOAD_FILE_FINISH = "REQ_COMMAND_DOWNLOAD_FILE_FINISH";
	public static final String REQ_COMMAND_UPDATE_LIKES = "REQ_COMMAND_UPDATE_LIKES";
	public static final String REQ_COMMAND_DOWNLOAD_AUDIO_DATA = "REQ_COMMAND_DOWNLOAD_AUDIO_DATA";
	/**
	 * Extra keys for command arguments: the likes JSON for REQ_COMMAND_UPDATE_LIKES and the file
	 * id for both download commands.
	 */
	public static final String REQ_ARGUMENT_LIKES_STRING = "REQ_ARGUMENT_LIKES_STRING";
	public static final String REQ_ARGUMENT_FILE_ID = "REQ_ARGUMENT_FILE_ID";
	public static final String REQUEST_STRING = "AGRequest";
	/**
	 * Extra keys of the reply broadcast: RESPONSE_TITLE holds the command plus a timestamp, and
	 * whichever of RESPONSE_MESSAGE and RESPONSE_ERROR is not carrying the result is always the
	 * empty string.
	 */
	public static final String RESPONSE_TITLE = "AGResponse";
	public static final String RESPONSE_MESSAGE = "AGResponseMessage";
	public static final String RESPONSE_ERROR = "AGResponseError";
	private static final int REGISTRATION_TIMEOUT = 1000 * 7;
	/**
	 * Written by GetResponseOfURL on every return path and again by the download step, then read
	 * when the broadcast is built; it can become null when an exception carries no message.
	 */
	private String m_sResponseMessage = "";

	public SynoTroUpdateService() {
		super("SynoTroUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// stays null for unknown commands or encoding failures, giving "https://null"
			String sJsonURI = null;
			ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			networkInfo = connectivityManager.getActiveNetworkInfo();
			// Without an active connection the intent is dropped silently: nothing is broadcast,
			// so a receiver of PROCESS_RESPONSE hears nothing for this request.
			if (networkInfo == null || !networkInfo.isConnected()) {
				Logger.d("SynoTroUpdateService: onHandleIntent(), Not connected: "
						+ (networkInfo != null ? networkInfo.getExtraInfo() : "null"));
				return;
			}
			String sCommand = intent.getStringExtra(REQUEST_STRING);
			// The command and a local timestamp (month/day/two-digit year, 12-hour time with AM/PM
			// marker) become RESPONSE_TITLE, so the receiver can tell replies apart.
			String sRequest = sCommand + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
			Logger.v("SynoTroUpdateService: onHandleIntent(), " + sRequest);
			SynoTroDataProvider localData = SynoTroDataProvider.getInstance(this);
			// The REQUEST_STRING extra must be present, since a switch on a null String throws
			// NullPointerException.
			switch (sCommand) {
			case REQ_COMMAND_DOWNLOAD_AUDIO_DATA:
				sJsonURI = "www.audio-gallery.example/rest/audio/getAudioData";
				break;
			case REQ_COMMAND_GET_BRIEFING: {
				// The version from the data provider is the only value sent with this command.
				int iVersion = localData.getLatestVersion();
				String sCommandUrl = "www.audio-gallery.example/rest/audio/getAudioFilesTableUpdates/";
				String encodedCommand = null;
				try {
					// With logging enabled the request also carries "published":0. Example:
					// version 12 without logging encodes {"version":12} to
					// %7B%22version%22%3A12%7D, which is appended as the last path segment.
					if (Logger.isLoggable())
						encodedCommand = URLEncoder.encode("{\"version\":" + iVersion + ",\"published\":0}", "utf-8");
					else
						encodedCommand = URLEncoder.encode("{\"version\":" + iVersion + "}", "utf-8");
				} catch (UnsupportedEncodingException e3) {
					Logger.e("SynoTroUpdateService: onHandleIntent(), URLEncoder1: " + e3.getMessage());
				}
				if (encodedCommand != null) {
					sJsonURI = sCommandUrl + encodedCommand;
				}
			}
				break;
			case REQ_COMMAND_DOWNLOAD_FILE: {
				String sCommandUrl = "www.audio-gallery.example/rest/audio/getFileDownloadPath/";
				String encodedCommand = null;
				String sFileId = intent.getStringExtra(REQ_ARGUMENT_FILE_ID);
				try {
					// The id is inserted unquoted, so a numeric id yields a JSON number and a
					// missing extra yields {"file_id":null}.
					encodedCommand = URLEncoder.encode("{\"file_id\":" + sFileId + "}", "utf-8");
				} catch (UnsupportedEncodingException e3) {
					Logger.e("SynoTroUpdateService: onHandleIntent(), URLEncoder2: " + e3.getMessage());
				}
				if (encodedCommand != null) {
					sJsonURI = sCommandUrl + encodedCommand;
				}
			}
				break;
			case REQ_COMMAND_DOWNLOAD_FILE_FINISH: {
				String sCommandUrl = "www.audio-gallery.example/rest/audio/finishedDownload/";
				String encodedCommand = null;
				String sFileId = intent.getStringExtra(REQ_ARGUMENT_FILE_ID);
				try {
					encodedCommand = URLEncoder.encode("{\"file_id\":" + sFileId + "}", "utf-8");
				} catch (UnsupportedEncodingException e3) {
					Logger.e("SynoTroUpdateService: onHandleIntent(), URLEncoder3: " + e3.getMessage());
				}
				if (encodedCommand != null) {
					sJsonURI = sCommandUrl + encodedCommand;
				}
			}
				break;
			case REQ_COMMAND_UPDATE_LIKES: {
				String sCommandUrl = "www.audio-gallery.example/rest/audio/submitLikes/";
				String encodedCommand = null;
				String sLikesJSON = intent.getStringExtra(REQ_ARGUMENT_LIKES_STRING);
				try {
					// The likes JSON is forwarded as given; URLEncoder.encode throws
					// NullPointerException if the extra is absent.
					encodedCommand = URLEncoder.encode(sLikesJSON, "utf-8");
				} catch (UnsupportedEncodingException e3) {
					Logger.e("SynoTroUpdateService: onHandleIntent(), URLEncoder4: " + e3.getMessage());
				}
				if (encodedCommand != null) {
					sJsonURI = sCommandUrl + encodedCommand;
				}
			}
				break;
			default:
				break;
			}

			String sRequestURL = "https://" + sJsonURI;

			// true means failure; m_sResponseMessage then holds error text instead of a body.
			boolean bResponseError = GetResponseOfURL(sRequestURL);

			if (sCommand.equals(REQ_COMMAND_DOWNLOAD_FILE) && !bResponseError) {
				JSONObject json = null;
				String sUrl = null;
				try {
					json = new JSONObject(m_sResponseMessage);
					// A reply lacking file_base_uri also throws JSONException and ends the intent
					// with no broadcast.
					sUrl = json.getString("file_base_uri");
				} catch (JSONException e) {
					Logger.w("SynoTroUpdateService: onHandleIntent(), InvalidJson:("
							+ m_sResponseMessage.substring(0, Math.min(128, m_sResponseMessage.length())) + ")" + e.getMessage());
					return;
				}
				String sUrlFile = "https:" + sUrl.substring("file:".length());
				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(sUrlFile);
				DownloadManager.Request request = null;
				try {
					request = new DownloadManager.Request(uri);
				} catch (IllegalArgumentException e) {
					Logger.e("SynoTroUpdateService: onHandleIntent(), request: " + e.getMessage());
					// Error text from a rejected URI goes out as RESPONSE_ERROR, and the rest of
					// the download setup is skipped.
					m_sResponseMessage = e.getMessage();
					bResponseError = true;
				}
				if (request != null) {
					// Wi-Fi and mobile networks are allowed, but roaming is not.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
					request.setAllowedOverRoaming(false);
					request.setTitle("Example Audio Gallery");
					request.setDescription("Audio Files for Al-Moazin.");
					String sAudioFileName;
					try {
						// The file keeps the URI's last path segment as its name; sAudioFileName
						// is a path relative to public external storage, used below to find an
						// older copy.
						request.setDestinationInExternalPublicDir(SynoTroFile.MEDIA_PATH, uri.getLastPathSegment());
						sAudioFileName = SynoTroFile.MEDIA_PATH + File.separator + uri.getLastPathSegment();
					} catch (IllegalStateException | NullPointerException ex) {
						// Falls back to the public Downloads directory. sAudioFileName is set to
						// that path even if this second call also throws, so the existing-file
						// check looks there while the request keeps DownloadManager's default
						// destination.
						try {
							request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
						} catch (IllegalStateException ex1) {
							Logger.e("SynoTroUpdateService: onHandleIntent(), setDestinationInExternalPublicDir2: " + ex1.getMessage());
						}
						sAudioFileName = Environment.DIRECTORY_DOWNLOADS + File.separator + uri.getLastPathSegment();
						Logger.v("SynoTroUpdateService: onHandleIntent(), setDestinationInExternalPublicDir2: AudioFileName: " + sAudioFileName);
					}
					File audioFile = Environment.getExternalStoragePublicDirectory(sAudioFileName);
					// if already exists, delete it to avoid duplicate file name
					if (audioFile.exists()) {
						Logger.v("SynoTroUpdateService: onHandleIntent(), delete: AudioFileName: " + sAudioFileName);
						// A failed delete is only logged; the enqueue still proceeds.
						audioFile.delete();
						if (audioFile.exists())
							Logger.v("SynoTroUpdateService: onHandleIntent(), delete FAILED: AudioFileName:" + sAudioFileName);
					}
					try {
						// The download id returned by enqueue becomes RESPONSE_MESSAGE on success.
						long nRequest = downloadManager.enqueue(request);
						m_sResponseMessage = String.valueOf(nRequest);
					} catch (IllegalArgumentException e) {
						Logger.e("SynoTroUpdateService: onHandleIntent(), enqueue: arg exception: " + e.getMessage());
						m_sResponseMessage = e.getMessage();
						bResponseError = true;
					} catch (SecurityException e) {
						// onHandleIntent runs on a worker thread, and a Toast must be shown from a
						// Looper thread, so the message is posted to the main looper.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(SynoTroUpdateService.this, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
							}
						});
						Logger.e("SynoTroUpdateService: onHandleIntent(), enqueue sec exception: " + e.getMessage());
						m_sResponseMessage = e.getMessage();
						bResponseError = true;
					}
				}
			}
			// For the finish notice only failures are reported back; a successful call ends
			// without a broadcast.
			if (sCommand.equals(REQ_COMMAND_DOWNLOAD_FILE_FINISH) && !bResponseError) {
				return;
			}
			Intent localIntent = new Intent();
			// setPackage limits delivery to receivers in this app.
			localIntent.setPackage(getPackageName());
			localIntent.setAction("com.solroren.prayers.action.PROCESS_RESPONSE");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra(RESPONSE_TITLE, sRequest);
			// bResponseError reflects the HTTP step and the later download steps. Error text from
			// any of them arrives as RESPONSE_ERROR.
			if (bResponseError) {
				localIntent.putExtra(RESPONSE_MESSAGE, "");
				localIntent.putExtra(RESPONSE_ERROR, m_sResponseMessage);
			} else {
				localIntent.putExtra(RESPONSE_MESSAGE, m_sResponseMessage);
				localIntent.putExtra(RESPONSE_ERROR, "");
			}
			sendBroadcast(localIntent);
		}
	}

	/**
	 * Returns true on failure and false on success. Either way it leaves the body or the error
	 * text in m_sResponseMessage. The connect and read steps each have a 7 s timeout.
	 */
	private boolean GetResponseOfURL(String sRequestURL) {
		InputStream in = null;
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(sRequestURL);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoInput(true);
			httpConnection.setConnectTimeout(REGISTRATION_TIMEOUT);
			httpConnection.setReadTimeout(REGISTRATION_TIMEOUT);
			httpConnection.connect();
			in = new BufferedInputStream(httpConnection.getInputStream());
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n = -1;
				// Reads in 4 KB chunks until read returns -1 at end of stream.
				while ((n = in.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				in.close();
				os.close();
				// Bytes are decoded with the platform default charset.
				m_sResponseMessage = os.toString();
				return false;
			} else {
				in.close();
			}
			// For a non-200 status the HTTP reason phrase becomes the error text.
			m_sResponseMessage = httpConnection.getResponseMessage();
			Logger.d("SynoTroUpdateService: GetResponseOfURL(), HTTP1:" + m_sResponseMessage);
			return true;
		} catch (IOException e) {
			if (e.getMessage() != null)
				Logger.d("SynoTroUpdateService: GetResponseOfURL(), HTTP3:" + e.getMessage());
			else
				Logger.d("SynoTroUpdateService: GetResponseOfURL(), HTTP3:");
			m_sResponseMessage = e.getMessage();
			return true;
		} catch (Exception e) {
			if (e.getMessage() != null)
				Logger.d("SynoTroUpdateService: GetResponseOfURL(), HTTP4:" + e.getMessage());
			else
				Logger.d("SynoTroUpdateService: GetResponseOfURL(), HTTP4:");
			m_sResponseMessage = e.getMessage();
			return true;
		} finally {
			// Runs after every path; closing an already closed BufferedInputStream is harmless,
			// and disconnect releases the connection.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			if (httpConnection != null)
				httpConnection.disconnect();
		}
	}
}
