/*
 * Plays one alarm or reminder sound at a time through a single shared instance, and checks whether
 * sound URIs can be played. Callers go through a static init overload: it tears down any earlier
 * instance, builds the subclass for the OS version, reads the current call state, starts call
 * listening, then prepares the player from a URI or a raw resource. play(), stop() and release()
 * then act on that player. play() may raise the stream volume, switch to a quieter in-call sound
 * while a call is active, or fall back to another resource when start fails. The saved volume is
 * put back by stop(), or two seconds after completion by onCompletion(). Static helpers validate
 * file, content and resource URIs and build resource URIs.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.solroren.prayers.RemindersMiniSettings;
import com.solroren.prayers.Settings;
import com.solroren.prayers.lite.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MediaHelper 
implements MediaPlayer.OnCompletionListener 
{
	//--------------------------------------------------------------------------------------------------------------------------
	private static final float IN_CALL_VOLUME = 0.125f;

	//--------------------------------------------------------------------------------------------------------------------------		
	private static MediaHelper ms_Instance = null;
	/**
	 * Must run before m_nStreamType or the player are set up, because it discards any existing
	 * instance and creates a new one with no player yet.
	 */
	private synchronized static void init(Context cContext)
	{	
		// The previous instance is released only if it still owns a player. Otherwise only its
		// call-state listening is stopped before the reference is dropped.
		if(ms_Instance != null)
		{
			// release() runs a pending completion action, stops and frees the player and stops
			// call listening.
			if(ms_Instance.m_MediaPlayer != null)
			{
				ms_Instance.release();
			}
			else
			{
				ms_Instance.stopListenOnIncomingCall();
			}
			ms_Instance = null;
		}

		//Create the MediaHelper instance based on the Android OS version.
		if (android.os.Build.VERSION.SDK_INT >= 31)
		{
			ms_Instance = new MediaHelperPostAPI_31(cContext);
		}else {
			ms_Instance = new MediaHelperPreAPI_31(cContext);
		}
		
		ms_Instance.m_TelephonyManager = (TelephonyManager) cContext.getSystemService(Context.TELEPHONY_SERVICE);
		// If the call-state query throws, the exception is only logged and m_nInitialCallState
		// keeps its default of 0, the value of TelephonyManager.CALL_STATE_IDLE.
		try
		{
			if (android.os.Build.VERSION.SDK_INT >= 31)
			{
				ms_Instance.m_nInitialCallState = ms_Instance.m_TelephonyManager.getCallStateForSubscription();
				Logger.d("MediaHelper: init(), API31+ state:" + ms_Instance.m_nInitialCallState);
			}
			else {
				ms_Instance.m_nInitialCallState = ms_Instance.m_TelephonyManager.getCallState();
				Logger.d("MediaHelper: init(), -API31 state:" + ms_Instance.m_nInitialCallState);
			}
		}
		catch (SecurityException e)
		{
			Logger.v("MediaHelper: init(), Security exception, " + e.getMessage());
		}
		catch (NullPointerException npe)
		{
			Logger.v("MediaHelper: init(), Null Pointer Error, " + npe.getMessage());
		}
		// Listening starts only after m_TelephonyManager is assigned, so the subclass can use it.
		ms_Instance.listenOnIncomingCall();
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized static MediaHelper init(Context cContext, String cCaller, Uri cSoundUri)
	{
		// The stream type comes from the reminder settings and is handed to the private overload,
		// with no display surface.
		int nStreamType = RemindersMiniSettings.getInstance(cContext, "MediaHelper:init()", false)
				 .getAudioStreamType_From_Pref_Screen();
		return init(cContext, nStreamType, cCaller, cSoundUri, null);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized static MediaHelper init(Context cContext, String cCaller, int nResId)
	{
		int nStreamType = RemindersMiniSettings.getInstance(cContext, "MediaHelper:init()", false)
				.getAudioStreamType_From_Pref_Screen();
		return init(cContext, nStreamType, cCaller, nResId);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	private synchronized static MediaHelper init(Context cContext, int nStreamType, 
	String cCaller, Uri cSoundUri, SurfaceHolder cHolder)
	{
		// Stream type 5 is logged by the name STREAM_NOTIFICATION; any other value is logged as
		// its number.
		String cStreamType = (nStreamType == (5))? "STREAM_NOTIFICATION": (nStreamType + "");
		Logger.d("MediaHelper: init(), fromCaller:" + cCaller + ", with StreamType:" + cStreamType + ", for soundUri:"+ cSoundUri);
		// The stream type must be stored before initMediaPlayer, because the player's audio
		// attributes are built from m_nStreamType.
		init(cContext);
		ms_Instance.m_nStreamType = nStreamType;
		ms_Instance.initMediaPlayer(cContext, cSoundUri, cHolder);
		return ms_Instance;
	}

	//--------------------------------------------------------------------------------------------------------------------------
	abstract  protected void listenOnIncomingCall();
	
	//--------------------------------------------------------------------------------------------------------------------------
	abstract protected void stopListenOnIncomingCall();
	
	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized static MediaHelper init(Context cContext, int nStreamType, String cCaller, int nResId)
	{
		String cStreamType = (nStreamType == (5))? "STREAM_NOTIFICATION": (nStreamType + "");
		Logger.d("MediaHelper: init(), fromCaller:" + cCaller + ", with StreamType:" + cStreamType + ""
				+ ", for res id=" + Integer.toHexString(nResId) + "(" + nResId + ")");
		// Same sequence as the URI overload, but the player is loaded from a raw resource id.
		init(cContext);
		if(ms_Instance == null)
		{
			Logger.e("MediaHelper: init(), init Failed");
		}
		ms_Instance.m_nStreamType = nStreamType;
		ms_Instance.initMediaPlayer(cContext, nResId);
		return ms_Instance;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCompletion(MediaPlayer arg0) 
	{
		Logger.d("MediaHelper: onCompletion(), flag:"+ m_bOnCompletion);
		if(m_bOnCompletion == true)
		{
			// The task waits 2000 ms after completion, then releases the player and restores the
			// saved stream volume. The timer cancels itself inside its own task.
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() 
			{
				@Override
				public void run() 
				{
					Logger.d("MediaHelper: onCompletion(), ::Delayed::");
					timer.cancel();
					release();
					// A saved volume of 0 means nothing to restore. For example, a saved 3 is
					// written back to the stream and then reset to 0.
					if (m_nOrgVolume != 0)
					{
						AudioManager amManager = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
						try
						{
							amManager.setStreamVolume(m_nStreamType, m_nOrgVolume, 0);
						}
						catch (SecurityException e)
						{
							Logger.w("MediaHelper: onCompletion(), Permission exception, " + e.getMessage());
						}
						String cStreamType = (m_nStreamType == (5))? "STREAM_NOTIFICATION": (m_nStreamType + "");
						Logger.v("MediaHelper: onCompletion(), ::Delayed::" + cStreamType + " AudioVolume:" + m_nOrgVolume);
						m_nOrgVolume = 0;
					}
				}
			};
			long nDelay = 2000;
			timer.schedule(timerTask, nDelay);
		}
		m_bOnCompletion = false;
	}



	//Member data-----------------------------------------------------------------------------------------------------------------------
	protected final Context m_Context;


	/**
	 * The listener last set through setOnCompletionListener; release() calls it directly when
	 * m_bOnCompletion is set.
	 */
	private MediaPlayer.OnCompletionListener m_OnCompletionListener;
	public MediaPlayer m_MediaPlayer;
	/**
	 * Set at the end of each play() call that reaches a player, and cleared by stop() and
	 * stopNoRelease(). It tells the next play() to pause and rewind first.
	 */
	private boolean m_bPlaying = false;
	/**
	 * Armed by play() when it changes the stream volume, and consumed by onCompletion() or
	 * release().
	 */
	private boolean m_bOnCompletion = false;
	protected TelephonyManager m_TelephonyManager;
	/**
	 * Legacy AudioManager stream type used for the player's attributes and for saving and
	 * restoring volume.
	 */
	int m_nStreamType;
	protected int m_nInitialCallState;
	/**
	 * Stream volume saved by play() before it sets a new one. 0 means nothing is saved.
	 */
	int m_nOrgVolume;	
	//--------------------------------------------------------------------------------------------------------------------------
	MediaHelper(Context cContext)
	{
		m_Context = cContext;
	}	

	//--------------------------------------------------------------------------------------------------------------------------
	private synchronized void initMediaPlayer(Context cContext, Uri cSoundUri, SurfaceHolder cHolder) 
	{
		try 
		{
			if(m_MediaPlayer != null)
			{
				m_MediaPlayer.reset();
			}else 
			{
				m_MediaPlayer = new MediaPlayer();
			}
			m_MediaPlayer.setDataSource(cContext, cSoundUri);
			if(cHolder != null)
			{
				m_MediaPlayer.setDisplay(cHolder);
			}

			// Audio attributes are set before prepare(), because MediaPlayer does not accept them
			// after preparation.
			m_MediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setLegacyStreamType(m_nStreamType).build());

			m_MediaPlayer.prepare();
			Logger.d("MediaHelper: initMediaPlayer(holder), Mediaplayer is successfully prepared for" + 
					" soundUri:" + cSoundUri);
		} catch (IOException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(holder), IO Error: soundUri:" + cSoundUri + 
					", with exception: " + e.getMessage());
		}catch (IllegalArgumentException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(holder), Illegal Argument Error: soundUri:" + 
					cSoundUri + ", with exception: " + e.getMessage());
		}catch (SecurityException e) 
		{
			// The toast is posted to the main looper because Toast needs a Looper thread and this
			// method may run on another thread.
			final Context context = cContext;
			new Handler(Looper.getMainLooper()).post(() -> {
				Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
			});
			Logger.e("MediaHelper: initMediaPlayer(holder), Security Error: soundUri:" + cSoundUri + 
					", with exception: " + e.getMessage());
		}catch (IllegalStateException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(holder), Illegal State Error: soundUri:" + 
					cSoundUri + ", with exception: " + e.getMessage());
		}catch (NullPointerException npe) 
		{
			Logger.e("MediaHelper: initMediaPlayer(holder), Null Pointer Error: soundUri:" + 
					cSoundUri + ", with exception: " + npe.getMessage());
		}	
	}

	//--------------------------------------------------------------------------------------------------------------------------
	private synchronized void initMediaPlayer(Context cContext, int nResId)
	{
		try 
		{
			Resources rResources = cContext.getResources();
			AssetFileDescriptor oFileDescriptor = rResources.openRawResourceFd(nResId);
			if(oFileDescriptor == null) return;
			if(m_MediaPlayer != null)
			{
				m_MediaPlayer.reset();
			}else 
			{
				m_MediaPlayer = new MediaPlayer();
			}
			m_MediaPlayer.setDataSource(oFileDescriptor.getFileDescriptor(), oFileDescriptor.getStartOffset(), oFileDescriptor.getLength());
			// The descriptor is closed right after the data source is set and before prepare().
			oFileDescriptor.close();
			
			m_MediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setLegacyStreamType(m_nStreamType).build());
			
			m_MediaPlayer.prepare();
			Logger.d("MediaHelper: initMediaPlayer(), Mediaplayer is successfully prepared for" + 
					" res id=" + Integer.toHexString(nResId) + "(" + nResId + ")");
		} catch (IOException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(), IO Error: " + e.getMessage() + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (IllegalArgumentException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(), Illegal Argument Error: " + e.getMessage() 
			+ ", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (SecurityException e) 
		{
			Context finalCContext = cContext;
			new Handler(Looper.getMainLooper()).post(() -> {
				Toast.makeText(finalCContext, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
			});
			Logger.e("MediaHelper: initMediaPlayer(), Security Error: " + e.getMessage() 
			+ ", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (IllegalStateException e) 
		{
			Logger.e("MediaHelper: initMediaPlayer(), Illegal State Error: " + e.getMessage()
			+ ", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (NullPointerException npe) 
		{
			// The full stack trace is written into a string so it appears in a single log entry.
			StringWriter oAbstractWritter = new StringWriter();
			PrintWriter oPrintWriter = new PrintWriter(oAbstractWritter);
			npe.printStackTrace(oPrintWriter);
			Logger.e("MediaHelper: initMediaPlayer(), Null Pointer Error: " + oAbstractWritter 
					+ ", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (Resources.NotFoundException nfe) 
		{
			Logger.e("MediaHelper: initMediaPlayer(), Resource Not Found Error: " + nfe.getMessage() 
			+ ", for:" + Integer.toHexString(nResId)  + "(" + nResId + ")");
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void setOnCompletionListener(MediaPlayer.OnCompletionListener oCompletionListener)
	{
		Logger.d("MediaHelper: setOnCompletionListener(), function: " 
				+ ((oCompletionListener == null)? "Clear": "Set"));
		if(m_MediaPlayer != null)
		{
			m_OnCompletionListener = oCompletionListener;
			if(m_OnCompletionListener != null)
			{
				m_MediaPlayer.setOnCompletionListener(m_OnCompletionListener);
			}
		}else 
		{
			Logger.w("MediaHelper: setOnCompletionListener(), Mediaplayer isn't initialized!!");
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized MediaPlayer.OnCompletionListener getOnCompletionListener()
	{
		return m_OnCompletionListener; 
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void play(Context cContext)
	{
		// -1 means no volume change, so the stream volume is left as it is and no delayed restore
		// is armed.
		play(cContext, -1, -1);
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void play(Context cContext, int nVolume, int nMaxAudioVolume)
	{
		// nMaxAudioVolume is not used; only nVolume is passed on.
		play(cContext, nVolume);
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void play(Context cContext, int nVolume)
	{
		// Sequence: restart if playing, install the error handler, switch to the in-call sound if
		// a call is active, optionally set the stream volume, then start. If start throws, it
		// loads the takbeer resource and starts that.
		if(m_MediaPlayer == null)
		{
			Logger.w("MediaHelper: play(), Mediaplayer isn't initialized!!");
			return;
		}
		// A player already marked as playing is paused and rewound before restart.
		if(m_bPlaying == true)
		{
			Logger.d("MediaHelper: play(), Stoping the old audio file playing");
			try
			{
				m_MediaPlayer.pause();
				m_MediaPlayer.seekTo(0);
			} catch (IllegalStateException e)
			{
				Logger.e("MediaHelper: play(), restart: " + e.getMessage());
			}
			m_bPlaying = false;
		}
		
		// Returning true marks the error as handled, so the player does not go on to call the
		// completion listener. The player is released and nulled here through stop(), which also
		// restores at once a volume changed by play().
		m_MediaPlayer.setOnErrorListener((player, what, extra) -> {
			Logger.e("MediaHelper: play().onError(), Error occurred while playing audio." +
					" what=" + what + ",extra=" + extra);
			player.stop();
			player.reset();
			stop();
			return true; // true if the method handled the error, false if it didn't. 
		});

		
		
		// Any non-idle call state replaces the prepared sound with the in_call_alarm resource at
		// IN_CALL_VOLUME. If the query throws, the original sound is kept.
		try {
			int nCallState = m_TelephonyManager.getCallState();
			if (nCallState != TelephonyManager.CALL_STATE_IDLE) {
				Logger.v("MediaHelper: play(), Using the in-call alarm");
				initMediaPlayer(cContext, R.raw.in_call_alarm);
				m_MediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
			}
		} catch (Exception e)
		{
			Logger.v("MediaHelper: play(), getCallState Exception: " + e.getMessage());
		}

		try 
		{
			// Example: stream volume 3 and nVolume 7. The stream is set to 7 and 3 is saved. On
			// completion, or on stop(), it goes back to 3.
			if (nVolume >= 0) {
				int nMaxAudioVolume = Settings.getInstance(cContext, "MediaHelper: play()", false).getMaxAudioVolume();
				String cStreamType = (m_nStreamType == (5))? "STREAM_NOTIFICATION": (m_nStreamType + "");
				Logger.v("MediaHelper: play(), " + cStreamType + " AudioVolume:" + nVolume +
						",nMaxAudioVolume:" + nMaxAudioVolume);
				{

					AudioManager amManager = (AudioManager) cContext.getSystemService(Context.AUDIO_SERVICE);
					m_nOrgVolume = amManager.getStreamVolume(m_nStreamType);

					try {
						amManager.setStreamVolume(m_nStreamType, nVolume, 0);
					} catch (SecurityException e) {
						Logger.v("MediaHelper: play(), Permission exception, " + e.getMessage());
					}
					m_bOnCompletion = true;
					// This object becomes the completion listener only if the caller set none, so
					// a caller's own listener stays in place and onCompletion() here does not run.
					if (m_OnCompletionListener == null) {
						setOnCompletionListener(this);
					}
				}
			}

			play(m_MediaPlayer);

		} catch (Exception e)
		{
			Logger.e("MediaHelper: play(), Using the fallback ringtone: " + e.getMessage());
			try {
				// The player is reset before the fallback resource is loaded. A failure while
				// loading or starting it is only logged.
				m_MediaPlayer.reset();
				initMediaPlayer(cContext, R.raw.takbeer);
				play(m_MediaPlayer);
			} catch (Exception e2) {
				Logger.e("MediaHelper: play(), Failed to play fallback ringtone: " + e2.getMessage());
			}
		}


		// Set even when both the first and the fallback start failed.
		m_bPlaying = true;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	private void play(MediaPlayer cMediaPlayer)
	{
		Logger.d("MediaHelper: play(), starting the new audio file");
		cMediaPlayer.start();
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public void setVolume(int nResumeAudioVolume, int nMaxAudioVolume)
	{
		// The player volume is the ratio of the two arguments. For example, 5 of 10 gives 0.5 on
		// both channels.
		if(m_MediaPlayer != null)
		{
			float nVolumePer = (float)nResumeAudioVolume/ (float)nMaxAudioVolume;
			Logger.v("MediaHelper: setVolume(), AudioVolume:" + nResumeAudioVolume +
					",nMaxAudioVolume:" + nMaxAudioVolume);
			try
			{
				m_MediaPlayer.setVolume(nVolumePer, nVolumePer);
			}catch (IllegalStateException e) 
			{
				Logger.e("MediaHelper: setVolume(), Illegal State Error: " + e.getMessage());
			}
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void stop()
	{
		if(m_MediaPlayer != null)
		{
			try
			{
				m_MediaPlayer.stop();
				Logger.d("MediaHelper: stop(), Stopping playing the audio file");
			}catch (IllegalStateException e) 
			{
				Logger.e("MediaHelper: stop(), " + e.getMessage());
			}
			finally 
			{
				if(m_MediaPlayer != null)
				{
					try
					{
						m_MediaPlayer.reset();
						m_MediaPlayer.release();
					}
					catch (IllegalStateException e) 
					{
						Logger.e("MediaHelper: stop(), reset And release calls: " + e.getMessage());
					}
				}
				m_MediaPlayer = null;
				m_bPlaying = false;
				if (m_nOrgVolume != 0)
				{
					AudioManager amManager = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
					try
					{
						amManager.setStreamVolume(m_nStreamType, m_nOrgVolume, 0);
					}
					catch (SecurityException e)
					{
						Logger.v("MediaHelper: stop(), Permission exception, " + e.getMessage());
					}
					String cStreamType = (m_nStreamType == (5))? "STREAM_NOTIFICATION": (m_nStreamType + "");
					Logger.v("MediaHelper: stop(), " + cStreamType + " AudioVolume:" + m_nOrgVolume);
					m_nOrgVolume = 0;
				}
			}
			Logger.d("MediaHelper: stop(), audio file is released successfully");
		}else 		
		{
			Logger.w("MediaHelper: stop(), Mediaplayer isn't initialized!!");
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void stopNoRelease()
	{
		if(m_MediaPlayer != null)
		{
			try
			{
				m_MediaPlayer.stop();
				Logger.d("MediaHelper: stopNoRelease(), Stopping playing the audio file");
			}catch (IllegalStateException e) 
			{
				Logger.e("MediaHelper: stopNoRelease(), " + e.getMessage());
			}finally 
			{
				m_MediaPlayer.reset();
				m_bPlaying = false;
			}
		}else 		
		{
			Logger.w("MediaHelper: stopNoRelease(), Mediaplayer isn't initialized!!");
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized int getDuration() 
	{
		// Returns 0 both when there is no player and when MediaPlayer reports -1 for an unknown
		// duration.
		int nDuration =0;
		
		if(m_MediaPlayer == null)
		{
			Logger.w("MediaHelper: getDuration(), Mediaplayer isn't initialized!!");
			return nDuration;
		}
		
		nDuration = m_MediaPlayer.getDuration();
		if(nDuration == -1)
		{
			Logger.w(this, "Duration: invalid!!");
			nDuration = 0;
		}
		return nDuration;
	}

	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void setLooping(boolean bLooping)
	{
		if(m_MediaPlayer == null)
		{
			Logger.w("MediaHelper: setLooping(), Mediaplayer isn't initialized!!");
			return;
		}
		m_MediaPlayer.setLooping(bLooping);
	}


	//--------------------------------------------------------------------------------------------------------------------------
	public synchronized void release()
	{
		if(m_MediaPlayer == null)
		{
			Logger.d("MediaHelper: release(), Mediaplayer isn't initialized, or already released!!");
			return;
		}

		if((m_OnCompletionListener != null) && (m_bOnCompletion == true))
		{
			m_OnCompletionListener.onCompletion(m_MediaPlayer);
		}
		Logger.d("MediaHelper: release(), Releasing the MediaHelper instance");
		stop();
		stopListenOnIncomingCall();
		m_OnCompletionListener = null;
		ms_Instance = null;
	}
	//--------------------------------------------------------Validation utils----------------------------------------------------------------
	public static boolean isUriInvalidOrNotFound(Uri cSoundUri, Context cContext)
	{
		if(cSoundUri == null)
		{
			Logger.w("MediaHelper: isUriExistAndValid(), MediaPlayer uri is not valid, it is a null value");
			return true;
		}
		
		String cScheme = cSoundUri.getScheme();
		if(cScheme == null)
		{
			Logger.w("MediaHelper: isUriExistAndValid(), MediaPlayer uri is not valid as it does not contain a valid scheme");
			return true;
		}

		// For file URIs, existence alone decides. canRead is only logged.
		if(ContentResolver.SCHEME_FILE.equals(cScheme) == true)
		{
			String cPath = cSoundUri.getPath();
			File oFile = new File(cPath);
			boolean bExist = oFile.exists();
			boolean bCanRead = oFile.canRead();
			Logger.v("MediaHelper: isUriExistAndValid(), " + 
					String.format("MediaPlayer FileUri is a soundUri: %s, exist:%s, canRead:%s", 
							cSoundUri, bExist, bCanRead));
			return !(bExist);
		}else if(ContentResolver.SCHEME_CONTENT.equals(cScheme) == true)
		{
			// A content URI is valid only if openInputStream returns a stream. A SecurityException
			// or IOException makes it invalid.
			ContentResolver cContentResolver = cContext.getContentResolver();
			boolean bFound = false;
			InputStream oAssetInput = null;
			try
			{
				oAssetInput = cContentResolver.openInputStream(cSoundUri);
				if(oAssetInput != null)
				{
					oAssetInput.close();
					Logger.d("MediaHelper: isUriExistAndValid(), soundUri:" + cSoundUri + ", FOUND");
					bFound = true;
				}
			} catch (SecurityException e)
			{
				Logger.e("MediaHelper: isUriExistAndValid(), Security Error: soundUri:" + cSoundUri + 
						", with exception: " + e.getMessage());
			} catch (IOException e) 
			{
				Logger.e("MediaHelper: isUriExistAndValid(), IO Error: soundUri:" + cSoundUri + 
						", with exception: " + e.getMessage());
			}
			if(oAssetInput == null)
			{
				Logger.e("MediaHelper: isUriExistAndValid(), soundUri:" + cSoundUri + ", NOT FOUND!!");
			}
			return !(bFound);
		}else 
		{
			int nResourceId = MediaHelper.getResIdFromUri(cSoundUri);
			boolean bValid = MediaHelper.isValidSoundId(nResourceId, cContext);
			Logger.d("MediaHelper: isUriInvalidOrNotFound(), MediaPlayer Uri is a resource id and its valid state=" + bValid);
			return !(bValid);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public static boolean isValidSoundId(int nResId, Context cContext)
	{
		boolean bValid = false;
		MediaPlayer oMediaPlayer = null;
		try 
		{
			Resources rResources = cContext.getResources();
			AssetFileDescriptor oFileDescriptor = rResources.openRawResourceFd(nResId);
			if(oFileDescriptor == null) return bValid;
			
			oMediaPlayer = new MediaPlayer();	
			oMediaPlayer.setDataSource(oFileDescriptor.getFileDescriptor(), oFileDescriptor.getStartOffset(), oFileDescriptor.getLength());
			oFileDescriptor.close();
			oMediaPlayer.prepare();
			bValid = true;
		} catch (IOException e) 
		{
			Logger.e("MediaHelper: isValidSoundId(), IO Error: " + e.getMessage() + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (IllegalArgumentException e) 
		{
			Logger.e("MediaHelper: isValidSoundId(), Illegal Argument Error: " + e.getMessage() + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (SecurityException e) 
		{
			new Handler(Looper.getMainLooper()).post(() -> {
				Toast.makeText(cContext, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
			});

			Logger.e("MediaHelper: isValidSoundId(), Security Error: " + e.getMessage() + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (IllegalStateException e) 
		{
			Logger.e("MediaHelper: isValidSoundId(), Illegal State Error: " + e.getMessage() + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (NullPointerException npe) 
		{
			StringWriter oAbstractWritter = new StringWriter();
			PrintWriter oPrintWriter = new PrintWriter(oAbstractWritter);
			npe.printStackTrace(oPrintWriter);
			Logger.v("MediaHelper: isValidSoundId(), Null Pointer Error: " + oAbstractWritter + 
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}catch (Resources.NotFoundException nfe) 
		{
			Logger.v("MediaHelper: isValidSoundId(), Resource Not Found Error: " + nfe.getMessage() +
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		} catch (RuntimeException re)
		{
			Logger.e("MediaHelper: isValidSoundId(), Runtime Error: " + re.getMessage() +
					", for:" + Integer.toHexString(nResId) + "(" + nResId + ")");
		}
		
		if(oMediaPlayer != null) 
		{
			oMediaPlayer.release();
		}
		return bValid;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public static boolean isSelectedSoundIsOff(Uri cSoundUri, Context cContext)
	{
		// The "off" sound is the resource URI built for id -1. The selection counts as off only if
		// it equals that URI exactly.
		Uri cSilenceUri = getResourceSoundUri(-1, cContext);
		return cSilenceUri.equals(cSoundUri);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public static Uri getResourceSoundUri(int nResId, Context cContext)
	{
		Uri cSoundUri = null;
		if(cContext != null)
		{
			String cResId = nResId + "";

			RemindersMiniSettings oRemindersMiniSettings = RemindersMiniSettings.getInstance(cContext);

			boolean isparfield_audio_id = oRemindersMiniSettings.isSolrorenAudioId(cResId);

			cResId = isparfield_audio_id ? String.valueOf(oRemindersMiniSettings.getBidiAudioResIdFromToSolrorenAudioId(nResId)) : cResId;
			String cPath = "android.resource://" + cContext.getPackageName() + "/" + cResId;
			cSoundUri = Uri.parse(cPath);
		}
		return cSoundUri;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	public static int getResIdFromUri(Uri cSoundUri)
	{
		// The scheme must not be null. A scheme not starting with android.resource, or a last path
		// segment that is not an integer, gives 0.
		int nResId = 0;
		if(cSoundUri.getScheme().startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE))
		{
			try
			{
				nResId = Integer.parseInt(cSoundUri.getLastPathSegment());
			}catch(NumberFormatException nfe) 
			{
				Logger.e("MediaHelper: getResIdFromUri(), bad res id number soundUri:" + cSoundUri + ", with exception:" + nfe.getMessage());
			}
		}
		return nResId;
	}
	//--------------------------------------------------------------------------------------------------------------------------
}
