/*
 * Plays one sound at a time through a single shared MediaPlayer wrapper, taking the sound from a
 * raw resource or a URI and playing it on a chosen legacy audio stream. Callers first use a static
 * factory (createResource or createUri). The factory calls createInstance, which tears down the
 * previous helper, picks a subclass by SDK level, records the call state and starts call-state
 * listening, and then prepares the player synchronously. playWithVolume starts playback and can
 * force the stream volume, keeping the old value in savedVolume. That value is restored by stop,
 * by the player's error listener or by the delayed task that onCompletion schedules. The static
 * checks isUriInvalidOrNotFound and isValidSoundId test whether a URI or resource id can actually
 * be opened and prepared, without touching the shared instance.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

import app.res2.RawResources;
import app.settings.RemindersMiniSettings;
import app.settings.Settings2;

/**
 * Abstract so that each subclass can supply startListening and stopListening for its platform
 * level. It implements OnCompletionListener so that a volume-controlled play can register the
 * helper itself and release the player once playback ends.
 */
public abstract class MediaHelper implements OnCompletionListener {
    /**
     * Kept for the helper's lifetime because the error listener and the delayed completion task
     * have no caller context, yet need it to reach the AudioManager.
     */
    final protected Context context;
    /**
     * The single live helper. It is replaced by createInstance and cleared by release.
     */
    private static MediaHelper instance = null;
    /**
     * Null before a factory has prepared it, and again after stop, release or a playback error.
     * Methods that touch it check for null first and only log a warning.
     */
    public MediaPlayer player;
    /**
     * Set at the end of each playWithVolume call that found a player, and cleared by stop and
     * stopWithoutRelease. When it is set, the next play first stops and re-prepares the player so
     * the sound starts again from the beginning.
     */
    private boolean playing;
    /**
     * The caller's listener, stored only while a player exists. When releaseOnCompletion is still
     * set, release calls it with the live player before stopping.
     */
    private OnCompletionListener completionListener;
    /**
     * Legacy AudioManager stream constant. The factories set it before preparing, because
     * preparation builds the AudioAttributes from it, and the volume save and restore code uses
     * the same stream.
     */
    int streamType;
    /**
     * Stream volume read just before playWithVolume first changes it. -1 means nothing to restore, so
     * every restore path checks it and sets it back to -1 afterwards.
     */
    int savedVolume = -1;
    // when set, the player is released shortly after playback completes
    private boolean releaseOnCompletion;
    MediaHelper(Context context){
        this.context=context;
    }
    public static int getResIdFromUri(final Uri soundUri) {
        final String scheme = soundUri.getScheme();
        assert scheme != null;
        if (scheme.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            // Helper for resource ids.
            int resId;
            try {
                resId = Integer.parseInt(soundUri.getLastPathSegment());
            } catch (NumberFormatException ex) {
                resId = 0;
                LogFileManager.logError("MediaHelper: getResIdFromUri(), bad res id number soundUri:" + soundUri + ", with exception:" + ex.getMessage());
            }
            return resId;
        }
        return 0;
    }
    public static Uri getUriForResId(final int res_id, final Context context) {
        if (context != null) {
            String value = ""+res_id;
            final RemindersMiniSettings settings = RemindersMiniSettings.getInstance(context);
            // If the settings mark this number as a legacy code, the current resource id from
            // getResIdForCode replaces it before the URI is built.
            if (settings.isLegacySoundId(value))
                // get the newer resid
                value = String.valueOf(settings.getResIdForCode(res_id));
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + value);
        }
        return null;
    }
    /**
     * Replaces the shared instance, sets its stream and prepares the raw resource. Preparation
     * failures are only logged, so the returned helper may hold a null or unprepared player, and
     * later calls then just warn.
     */
    public static synchronized MediaHelper createResource(final Context context,
                                                          final int streamType,
                                                          final String fromCaller,
                                                          final int res_id) {
        LogFileManager.logDebug("MediaHelper: init(), fromCaller:"
                + fromCaller + ", with StreamType:"
                + (streamType == AudioManager.STREAM_NOTIFICATION?"STREAM_NOTIFICATION":"" + streamType)
                + ", for res id=" + Integer.toHexString(res_id) + "(" + res_id + ")");
        createInstance(context);
        if (instance == null)
            LogFileManager.logError("MediaHelper: init(), init Failed");
        // Must come before prepareResource, which reads streamType for the AudioAttributes.
        instance.streamType = streamType;
        instance.prepareResource(context, res_id);
        return instance;
    }
    /**
     * Works the same way as createResource, but for a URI and an optional display surface.
     * createUri passes no surface.
     */
    private static synchronized MediaHelper initUri(final Context context,
                                                    final int streamType,
                                                    final String fromCaller,
                                                    final Uri soundUri,
                                                    final SurfaceHolder theHolder) {
        LogFileManager.logDebug("MediaHelper: init(), fromCaller:"
                + fromCaller + ", with StreamType:"
                + (streamType == AudioManager.STREAM_NOTIFICATION?"STREAM_NOTIFICATION":"" + streamType)
                + ", for soundUri:" + soundUri);
        createInstance(context);
        instance.streamType = streamType;
        instance.prepareUri(context, soundUri, theHolder);
        return instance;
    }
    /**
     * Reads the stream type from RemindersMiniSettings, then delegates to the explicit-stream
     * overload.
     */
    public static synchronized MediaHelper createResource(final Context context,
                                                          final String fromCaller,
                                                          final int res_id) {
        final RemindersMiniSettings settings = RemindersMiniSettings.getInstanceFor(context, "MediaHelper:init()", false);
        return createResource(context, settings.getAudioStreamType(), fromCaller, res_id);
    }
    /**
     * Reads the stream type from the settings, then delegates to initUri with no display surface.
     */
    public static synchronized MediaHelper createUri(final Context context,
                                                     final String fromCaller,
                                                     final Uri soundUri) {
        final RemindersMiniSettings settings = RemindersMiniSettings.getInstanceFor(context, "MediaHelper:init()", false);
        return initUri(context, settings.getAudioStreamType(), fromCaller, soundUri, null);
    }
    /**
     * Only one helper exists at a time. The old one is torn down before the replacement is built,
     * so its call-state callback cannot later release the new player.
     */
    private static synchronized void createInstance(final Context context) {
        // release any previous instance first
        if (instance != null){
            if (instance.player != null )
                instance.release();
            else
                instance.stopListening();
            instance = null;
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            instance = new MediaHelperPostApi31(context);
        else
            instance=new MediaHelperPreApi31(context);

        assert instance!=null;
        // telephonyManager and callState must be set before startListening, because the subclass
        // callback compares each incoming state against callState.
        instance.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                instance.callState= instance.telephonyManager.getCallStateForSubscription();
                LogFileManager.logDebug("MediaHelper: init(), API31+ state:" + instance.callState);
            } else {
                instance.callState= instance.telephonyManager.getCallState();
                LogFileManager.logDebug("MediaHelper: init(), -API31 state:" + instance.callState);
            }
        } catch (SecurityException ex) {
            // If reading the state fails, callState keeps its default 0, which is the value of
            // CALL_STATE_IDLE, so any later non-idle state counts as a change.
            LogFileManager.logVerbose("MediaHelper: init(), Security exception, " + ex.getMessage());
        } catch (NullPointerException ex) {
            LogFileManager.logVerbose("MediaHelper: init(), Null Pointer Error, " + ex.getMessage());
        }
        instance.startListening(); // only register the listener which is going to be fired when the call state is changing
    }
    protected abstract void stopListening();
    protected abstract void startListening();
    private void startPlayer(final MediaPlayer player) {
        LogFileManager.logDebug("MediaHelper: play(), starting the new audio file");
        player.start();
    }
    /**
     * Loads a raw resource into the shared player and leaves it prepared, ready to start. An
     * existing player is reset to idle so that a new source can be set; otherwise a new one is
     * created. Each failure type is logged and swallowed, so the caller cannot tell from the
     * return whether preparation worked.
     */
    private synchronized void prepareResource(final Context context, final int res_id) {
        AssetFileDescriptor mInStream;
        try {
            mInStream = context.getResources().openRawResourceFd(res_id);
            if (mInStream == null)
                return;

            if (player != null) {
                player.reset(); // prepare for source change
            } else {
                player = new MediaPlayer();
            }
            // Raw resources are stored inside the package file, so the start offset and the length
            // pick out this sound's slice of the shared descriptor.
            player.setDataSource(mInStream.getFileDescriptor(), mInStream.getStartOffset(), mInStream.getLength());
            // The player has taken the descriptor by the time setDataSource returns, so closing it
            // here does not affect playback.
            mInStream.close();
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setLegacyStreamType(streamType)
                            .build()
            );
            player.prepare();
            LogFileManager.logDebug("MediaHelper: initMediaPlayer(), Mediaplayer is successfully prepared for res id=" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (IOException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(), IO Error: " + ex.getMessage()
                    + ", for:" + Integer.toHexString(res_id)
                    + "(" + res_id + ")");
        } catch (IllegalArgumentException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(), Illegal Argument Error: "
                    + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (SecurityException ex) {
            // A Toast must be shown from a looper thread, so it is posted to the main looper,
            // which lets this code run on any thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show());
            LogFileManager.logError("MediaHelper: initMediaPlayer(), Security Error: "
                    + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (IllegalStateException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(), Illegal State Error: " + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (NullPointerException ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            LogFileManager.logError("MediaHelper: initMediaPlayer(), Null Pointer Error: " + errors + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (Resources.NotFoundException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(), Resource Not Found Error: " + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        }
    }
    /**
     * Uses the same reset-or-create, attributes and prepare sequence as prepareResource, but
     * resolves the source through the context and URI. Errors are logged and swallowed.
     */
    private synchronized void prepareUri(final Context context,
                                         final Uri soundUri,
                                         final SurfaceHolder theHolder) {
        try {
            if (player != null) {
                player.reset();
            } else {
                player = new MediaPlayer();
            }
            player.setDataSource(context, soundUri);
            // The holder is only needed for video output; audio-only playback leaves the display
            // unset.
            if (theHolder != null) {
                player.setDisplay(theHolder);
            }
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setLegacyStreamType(streamType)
                            .build()
            );
            player.prepare();
            LogFileManager.logDebug("MediaHelper: initMediaPlayer(holder), Mediaplayer is successfully prepared for soundUri:"
                    + soundUri);
        } catch (final IOException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(holder), IO Error: soundUri:"
                    + soundUri + ", with exception: " + ex.getMessage());
        } catch (final IllegalArgumentException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(holder), Illegal Argument Error: soundUri:"
                    + soundUri + ", with exception: " + ex.getMessage());
        } catch (final SecurityException ex) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show());
            LogFileManager.logError("MediaHelper: initMediaPlayer(holder), Security Error: soundUri:"
                    + soundUri + ", with exception: " + ex.getMessage());
        } catch (final IllegalStateException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(holder), Illegal State Error: soundUri:"
                    + soundUri + ", with exception: " + ex.getMessage());
        } catch (final NullPointerException ex) {
            LogFileManager.logError("MediaHelper: initMediaPlayer(holder), Null Pointer Error: soundUri:"
                    + soundUri + ", with exception: " + ex.getMessage());
        }
    }
    /**
     * Compares the URI with the one built for id -1. That value passes through the legacy-code
     * mapping in getUriForResId, so the settings decide which id the default points to.
     */
    public static boolean isDefaultUri(final Uri soundUri, final Context context) {
        return getUriForResId(-1, context).equals(soundUri);
    }
    /**
     * Returns true when the URI cannot be used. A URI is unusable when it is null or has no
     * scheme, when it is a file URI for a missing file, when it is a content URI that cannot be
     * opened, or when it has any other scheme and fails the resource-id trial in isValidSoundId.
     */
    public static boolean isUriInvalidOrNotFound(final Uri mediaUri, final Context context) {
        if (mediaUri == null) {
            LogFileManager.logWarning("MediaHelper: isUriExistAndValid(), MediaPlayer uri is not valid, it is a null value");
            return true;
        }
        // Verify the scheme is not null
        final String scheme = mediaUri.getScheme();
        if (scheme == null) {
            LogFileManager.logWarning("MediaHelper: isUriExistAndValid(), MediaPlayer uri is not valid as it does not contain a" +
                    " valid scheme");
            return true;
        }
        // Handle File URIs
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            final String path = mediaUri.getPath();
            final File file;
            assert path != null;
            file = new File(path);
            // canRead is only logged; an existing but unreadable file still counts as valid.
            final boolean exist = file.exists();
            final boolean read = file.canRead();
            LogFileManager.logVerbose("MediaHelper: isUriExistAndValid(), "
                    + String.format("MediaPlayer FileUri is a soundUri: %s, exist:%s, canRead:%s",
                    mediaUri, exist, read));
            return !exist;
        }
        // Handle Content URIs (e.g., content://media/internal/audio/media/123)
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The URI counts as found only when openInputStream returns a stream, which is closed
            // at once. A missing item raises FileNotFoundException, which is an IOException, so it
            // lands in the first catch and the result is true.
            final ContentResolver resolver = context.getContentResolver();
            InputStream inputStream;
            boolean validUrl = false;
            // Attempt to open an input stream for the URI
            inputStream = null;
            try {
                inputStream = resolver.openInputStream(mediaUri);
                if (inputStream != null) {
                    // URI resource exists
                    inputStream.close();
                    LogFileManager.logDebug("MediaHelper: isUriExistAndValid(), soundUri:" + mediaUri + ", FOUND");
                    validUrl = true;
                }
            } catch (IOException e) {
                LogFileManager.logError("MediaHelper: isUriExistAndValid(), IO Error: soundUri:"
                        + mediaUri + ", with exception: " + e.getMessage());
            } catch (SecurityException e) {
                LogFileManager.logError("MediaHelper: isUriExistAndValid(), Security Error: soundUri:"
                        + mediaUri + ", with exception: " + e.getMessage());
            }
            // Reached with a null stream when the open threw or the resolver returned null.
            if (inputStream == null)
                LogFileManager.logError("MediaHelper: isUriExistAndValid(), soundUri:" + mediaUri + ", NOT FOUND!!");
            return !validUrl;
        }
        else {
            // it is a resource id
            final int res_id = MediaHelper.getResIdFromUri(mediaUri);
            // checking its validity
            final boolean validRes = MediaHelper.isValidSoundId(res_id, context);
            // Every other scheme ends up here, http included. getResIdFromUri then gives 0, which
            // cannot be opened, so such URIs are reported invalid.
            LogFileManager.logDebug("MediaHelper: isUriInvalidOrNotFound(), MediaPlayer Uri is a resource id and its valid state="+validRes);
            return !validRes;
        }
    }
    /**
     * Tests a resource id by preparing a throwaway MediaPlayer on it, without touching the shared
     * instance. The result is true only if prepare succeeds. The specific catches come before the
     * RuntimeException catch so each can log its own message, and every failure returns false. An
     * id of 0, as getResIdFromUri returns for unparseable URIs, fails at openRawResourceFd.
     */
    public static boolean isValidSoundId(final int res_id, final Context context) {
        AssetFileDescriptor mInStream;
        boolean valid = false;
        MediaPlayer testPlayer = null;
        try {
            mInStream = context.getResources().openRawResourceFd(res_id);
            if (mInStream == null) {
                return false;
            }
            testPlayer = new MediaPlayer();
            // Set data source from the raw resource
            testPlayer.setDataSource(mInStream.getFileDescriptor(), mInStream.getStartOffset(), mInStream.getLength());
            mInStream.close();
            testPlayer.prepare();
            // If prepare() succeeds, the resource is valid
            valid = true;
        } catch (IOException ex) {
            LogFileManager.logError("MediaHelper: isValidSoundId(), IO Error: " + ex.getMessage()
                    + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (IllegalArgumentException ex) {
            LogFileManager.logError("MediaHelper: isValidSoundId(), Illegal Argument Error: "
                    + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (SecurityException ex) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show());
            LogFileManager.logError("MediaHelper: isValidSoundId(), Security Error: "
                    + ex.getMessage() + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (IllegalStateException ex) {
            LogFileManager.logError("MediaHelper: isValidSoundId(), Illegal State Error: " + ex.getMessage()
                    + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (NullPointerException ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            LogFileManager.logVerbose("MediaHelper: isValidSoundId(), Null Pointer Error: "
                    + errors + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (Resources.NotFoundException ex) {
            LogFileManager.logVerbose("MediaHelper: isValidSoundId(), Resource Not Found Error: " + ex.getMessage()
                    + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        } catch (RuntimeException ex) {
            LogFileManager.logError("MediaHelper: isValidSoundId(), Runtime Error: " + ex.getMessage()
                    + ", for:" + Integer.toHexString(res_id) + "(" + res_id + ")");
        }
        if (testPlayer != null) {
            testPlayer.release();
        }
        return valid;
    }
    /**
     * Passing -1 leaves the stream volume alone, so no volume is saved and no release is set up
     * for the end of playback.
     */
    public synchronized void play(Context context) {
        MediaHelper.this.playWithVolumeLevels(context, -1, -1);
    }
    /**
     * Starts the shared player. Before starting, it restarts a sound that is already playing,
     * installs an error handler, switches to the in-call alarm during a phone call and, when
     * audioVolume is 0 or more, forces the stream volume. If any of that or the start fails, it
     * plays the takbeer raw resource instead.
     */
    public synchronized void playWithVolume(final Context context, final int audioVolume) {
        // Inside the error lambda the parameter named player hides the field, so the field is
        // cleared through parent.player.
        final MediaHelper parent = this;
        if (player == null) {
            LogFileManager.logWarning("MediaHelper: play(), Mediaplayer isn't initialized!!");
            return;
        }
        // Stop old playing file
        if (playing) {
            LogFileManager.logDebug("MediaHelper: play(), Stoping the old audio file playing");
            // This stops the player and prepares it again, so it keeps its source.
            try {
                player.stop();
                // start is not allowed from the stopped state, so the player is prepared again
                // first.
                player.prepare();
            } catch (IOException | IllegalStateException ex) {
                LogFileManager.logError("MediaHelper: play(), restart: " + ex.getMessage());
            }
            playing = false;
        }
        // Receive signal when the error occurred
        player.setOnErrorListener(((player, what, extra) -> {
            LogFileManager.logError("MediaHelper: play().onError(), Error occurred while playing audio. what=" + what + ",extra=" + extra);
            player.stop();
            player.reset();
            player.release();
            parent.player = null;
            if (parent.savedVolume != -1) {
                final AudioManager audioManager = (AudioManager)parent.context.getSystemService(Context.AUDIO_SERVICE);
                try {
                    audioManager.setStreamVolume(parent.streamType, parent.savedVolume, 0);
                } catch (SecurityException e) {
                    LogFileManager.logVerbose("MediaHelper: play().onError(), Permission exception, " + e.getMessage());
                }
                parent.savedVolume = -1;
            }
            return true;
        }));
        try {
            // Any state other than idle, ringing or off-hook, replaces the source with the in-call
            // alarm. prepareResource resets and reuses the player for this. The alarm then plays
            // at a gain of 0.125 on each channel. Exceptions here, such as a missing phone-state
            // permission, are logged, and the original source stays.
            if (MediaHelper.this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                LogFileManager.logVerbose("MediaHelper: play(), Using the in-call alarm");
                MediaHelper.this.prepareResource(context, RawResources.in_call_alarm);
                player.setVolume(0.125f, 0.125f);
            }
        } catch (Exception ex) {
            LogFileManager.logVerbose("MediaHelper: play(), getCallState Exception: " + ex.getMessage());
        }
        try {
            // This sets the index of the whole system stream, not just this player's gain, which
            // is why the old index is saved for restoring.
            if (audioVolume >= 0) {
                final Settings2 settings = Settings2.getInstanceWithLocale(context, "MediaHelper: play()", false);
                final int nMaxAudioVolume = RemindersMiniSettings.getInstance(context).getMaxAudioVolume();
                LogFileManager.logVerbose("MediaHelper: play(), "
                        + (streamType == AudioManager.STREAM_NOTIFICATION?"STREAM_NOTIFICATION":"" + streamType)
                        + " AudioVolume:" + audioVolume + ",nMaxAudioVolume:" + nMaxAudioVolume);
                final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                assert audioManager != null;
                // Saving only when nothing is saved keeps the original level across repeated
                // plays. For example, with the stream at 7, a play with 3 saves 7; a second play
                // with 5 keeps 7, so stop still restores 7.
                if (savedVolume == -1)
                    savedVolume = audioManager.getStreamVolume(streamType);
                try {
                    // Flags of 0 change the index without showing the volume panel or playing
                    // feedback.
                    audioManager.setStreamVolume(streamType, audioVolume, 0);
                } catch (SecurityException e) {
                    LogFileManager.logVerbose("MediaHelper: play(), Permission exception, " + e.getMessage());
                }
                // This makes onCompletion schedule the delayed release, and makes release tell a
                // caller's listener.
                releaseOnCompletion = true;
                // This helper becomes the completion listener only if none is set. With a caller's
                // listener, onCompletion here never runs; release forwards the completion to that
                // listener instead.
                if (completionListener == null)
                    setOnCompletionListener(this);
            }
            startPlayer(player);
        } catch (Exception ex) {
            // Reached when setting the volume or starting throws. The player is reset and loaded
            // with the fallback resource. A second failure is only logged.
            LogFileManager.logError("MediaHelper: play(), Using the fallback ringtone: " + ex.getMessage());
            try {
                player.reset();
                MediaHelper.this.prepareResource(context, RawResources.takbeer);
                startPlayer(player);
            } catch (Exception ex2) {
                LogFileManager.logError("MediaHelper: play(), Failed to play fallback ringtone: " + ex2.getMessage());
            }
        }
        // Set even when the fallback also failed, so the next call goes through the
        // stop-and-prepare branch.
        playing = true;
    }
    /**
     * Only initialVolume is passed on, as the absolute stream index.
     */
    public synchronized void playWithVolumeLevels(Context context, final int initialVolume, final int maxVolume) {
        playWithVolume(context, initialVolume);
    }
    /**
     * Stops and then frees the player. The finally block resets and releases it even if stop
     * threw, so afterwards the helper cannot play again until a factory prepares a new player. Any
     * forced stream volume is restored once here.
     */
    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
                LogFileManager.logDebug("MediaHelper: stop(), Stopping playing the audio file");
            } catch (IllegalStateException ex) {
                LogFileManager.logError("MediaHelper: stop(), " + ex.getMessage());
            } finally {
                if (player != null) {
                    try {
                        player.reset();
                        player.release();
                    } catch (IllegalStateException ex) {
                        LogFileManager.logError("MediaHelper: stop(), reset And release calls: " + ex.getMessage());
                    }
                }
                player = null;
                playing = false;
                // Putting -1 back marks the volume as restored, so the error listener and the
                // delayed completion task will not restore it again.
                if (savedVolume != -1) {
                    final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    try {
                        audioManager.setStreamVolume(streamType, savedVolume, 0);
                    } catch (SecurityException e) {
                        LogFileManager.logVerbose("MediaHelper: stop(), Permission exception, " + e.getMessage());
                    }
                    LogFileManager.logVerbose("MediaHelper: stop(), "
                            + (streamType == AudioManager.STREAM_NOTIFICATION?"STREAM_NOTIFICATION":"" + streamType)
                            + " AudioVolume:" + savedVolume);
                    savedVolume = -1;
                }
            }
            LogFileManager.logDebug("MediaHelper: stop(), audio file is released successfully");
        } else {
            LogFileManager.logWarning("MediaHelper: stop(), Mediaplayer isn't initialized!!");
        }
    }
    /**
     * Unlike stop, it keeps the MediaPlayer object and leaves savedVolume untouched. reset returns
     * the player to idle with no data source, so it must be prepared again before it can play.
     */
    public synchronized void stopWithoutRelease() {
        if (player != null) {
            try {
                player.stop();
                LogFileManager.logDebug("MediaHelper: stopNoRelease(), Stopping playing the audio file");
            } catch (IllegalStateException ex) {
                LogFileManager.logError("MediaHelper: stopNoRelease(), " + ex.getMessage());
            } finally {
                player.reset();
                playing = false;
            }
        } else {
            LogFileManager.logWarning("MediaHelper: stopNoRelease(), Mediaplayer isn't initialized!!");
        }
    }
    /**
     * Returns the duration in milliseconds, or 0 when there is no player or the player reports -1
     * because the duration is unknown.
     */
    public synchronized int getDuration() {
        if (player == null) {
            LogFileManager.logWarning("MediaHelper: getDuration(), Mediaplayer isn't initialized!!");
            return 0;
        }
        int duration = player.getDuration();
        if (duration == -1) {
            LogFileManager.logWarningFrom(this, "Duration: invalid!!");
            duration = 0;
        }
        return duration;
    }
    /**
     * Runs only when this helper is the player's completion listener, which playWithVolume
     * arranges when it forces a volume and no caller listener is set. The flag is cleared at once,
     * and the release happens 2000 ms later on a Timer thread. release and stop are synchronized,
     * so that thread waits for any call already running.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogFileManager.logDebug("MediaHelper: onCompletion(), flag:" + releaseOnCompletion);
        if (releaseOnCompletion) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogFileManager.logDebug("MediaHelper: onCompletion(), ::Delayed::");
                    // Cancelling the Timer from inside its own task makes this the last run, so
                    // its background thread ends after this one-shot task.
                    timer.cancel();
                    // This method will be executed once the timer is over
                    MediaHelper.this.release();
                    // If a player still exists, release has already restored the volume through
                    // stop. This block acts when the player was gone before and savedVolume was
                    // kept.
                    if (savedVolume != -1) {
                        final AudioManager audioManager = (AudioManager)MediaHelper.this.context.getSystemService(Context.AUDIO_SERVICE);
                        try {
                            audioManager.setStreamVolume(streamType, savedVolume, 0);
                        } catch (SecurityException e) {
                            LogFileManager.logWarning("MediaHelper: onCompletion(), Permission exception, " + e.getMessage());
                        }
                        LogFileManager.logVerbose("MediaHelper: onCompletion(), ::Delayed::"
                                + (streamType == AudioManager.STREAM_NOTIFICATION?"STREAM_NOTIFICATION":"" + streamType)
                                + " AudioVolume:" + savedVolume);
                        savedVolume = -1;
                    }
                }
            }, 2000); // Delay of 2 seconds
        }
        releaseOnCompletion = false;
    }
    /**
     * Does nothing when the player is already gone. Otherwise it first gives a caller's listener
     * the completion, then frees the player and restores the volume through stop, stops call-state
     * listening and clears the listener and the shared instance. releaseOnCompletion is still set
     * here when a volume-controlled play used a caller's listener, because onCompletion never ran
     * to clear it.
     */
    public synchronized void release() {
        if (player == null) {
            LogFileManager.logDebug("MediaHelper: release(), Mediaplayer isn't initialized, or already released!!");
            return;
        }
        if (completionListener != null && releaseOnCompletion)
            completionListener.onCompletion(player);
        LogFileManager.logDebug("MediaHelper: release(), Releasing the MediaHelper instance");
        this.stop();
        // resetting the listeners
        stopListening();
        completionListener = null;
        instance = null;
    }
    /**
     * Needs a prepared player from a factory; before that it only warns.
     */
    public synchronized void setLooping(final boolean doLoop) {
        if (player == null) {
            LogFileManager.logWarning("MediaHelper: setLooping(), Mediaplayer isn't initialized!!");
            return;
        }
        player.setLooping(doLoop);
    }
    /**
     * Set by createInstance; the subclass uses it to register and unregister call-state listening.
     */
    protected TelephonyManager telephonyManager;
    /**
     * The call state read when the instance was created. Callbacks compare against it, so a call
     * already in progress at that time does not release the player.
     */
    protected int callState;
    /**
     * The listener is stored only when a player exists. Passing null clears the stored field, but
     * the listener already set on the player stays as it was.
     */
    public synchronized void setOnCompletionListener(OnCompletionListener completionListener) {
        LogFileManager.logDebug("MediaHelper: setOnCompletionListener(), function: " + ((completionListener == null)?"Clear":"Set"));
        if (this.player != null) {
            this.completionListener = completionListener;
            if (completionListener != null)

                this.player.setOnCompletionListener(completionListener);
        } else {
            LogFileManager.logWarning("MediaHelper: setOnCompletionListener(), Mediaplayer isn't initialized!!");
        }
    }
    /**
     * Sets the player's own gain as a ratio. For example, 5 of 10 gives 0.5 on both channels. The
     * int is cast to float before the division so the ratio is not truncated to 0.
     */
    public void setVolume(int audioVolume, int nMaxAudioVolume) {
        if (this.player != null) {
            final float volume = (float) audioVolume / nMaxAudioVolume;
            LogFileManager.logVerbose("MediaHelper: setVolume(), AudioVolume:" + audioVolume + ",nMaxAudioVolume:" + nMaxAudioVolume);
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException ex) {
                LogFileManager.logError("MediaHelper: setVolume(), Illegal State Error: " + ex.getMessage());
            }
        }
    }
}
