/*
 * Shows a full-screen prayer alert built from the extras that createIntent packs, with the prayer
 * name, time and city, and sliding cloud and mosque images. onCreate calls initScreen, which fills
 * the views and then either plays the azan through MediaHelper or acts as a visual popup that a
 * 45-second timer closes. onCreate then sets up the hour and minute odometer spinners and, if
 * flip-to-silence is enabled, picks an accelerometer. The accelerometer listener shares volume,
 * maxVolume and mediaHelper with initScreen and lowers the volume each time the phone lies face
 * down. onCompletion or the timer ends the screen, and onDestroy cancels the timer, releases the
 * player, may stop NotificationSoundService and unregisters the sensor.
 */
package com.solroren.prayers.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.reminder.ReminderData;

import com.solroren.calendar.view.odometer.OdometerSpinner;
import com.solroren.prayers.service.reminder.NotificationSoundService;

import app.util2.BitmapScaler;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;
import app.util2.MediaHelper;
import app.util2.NotificationHelper;

import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.ErrorMessages;
import app.settings.MiniSettings;
import app.settings.RemindersMiniSettings;
import app.settings.SettingsBase;

import app.prayers.calc.PrayerTime;

import app.res2.AnimResources;
import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.RawResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

/**
 * Warnings are suppressed for the whole activity, which also implements the player completion
 * callback used to close the screen when the azan ends.
 */
@SuppressWarnings("ALL")
public class AzanScreen extends Activity implements MediaPlayer.OnCompletionListener{

	/**
	 * Built from the bundle extra in initScreen; it stays null when extras or the bundle are
	 * missing, and onCreate then finishes at once.
	 */
	private ReminderData reminderInfo;
	/**
	 * Non-null only while a player exists; onCompletion and onDestroy clear it, and the sensor
	 * listener lowers the volume only when it is set.
	 */
	private MediaHelper mediaHelper;
	private OdometerSpinner hourSpinner;
	private OdometerSpinner minuteSpinner;
	/**
	 * fixedHour and fixedMinute hold the latest digits chosen in the spinners, written by their
	 * change listeners.
	 */
	private int fixedHour ;
	private int fixedMinute ;
	/**
	 * Guards the global layout listener so the cloud bitmap is scaled and animated once; onCreate
	 * resets it before initScreen registers the listener.
	 */
	private boolean layoutDone;
	/**
	 * Set when the prayer method is 5 or 6; it selects the night variants of the clouds and mosque
	 * images.
	 */
	private boolean nightMode;
	/**
	 * Read from the extra_audio_mute extra; when true, onDestroy sends a stop action to
	 * NotificationSoundService.
	 */
	private boolean audioMuted;
	private boolean fixTimeVisible = false;
	
	/**
	 * Baseline z reading for flip detection; 0 means no baseline yet, so the first reading is only
	 * stored.
	 */
	private float lastSensorValue = 0;
	/**
	 * Counts readings in a row whose sign is opposite to the baseline.
	 */
	private int flipCount = 0;
	private Timer autoFinishTimer;

	/**
	 * Makes a new Timer on each call and keeps only the latest one in autoFinishTimer for
	 * onDestroy to cancel; finish() runs on the timer thread after 45000 ms. In initScreen the
	 * three callers sit on separate branches, so one init schedules at most one timer.
	 */
	private void scheduleAutoFinish(){
        final Timer timer = new Timer();
        autoFinishTimer = timer;
        timer.schedule(new TimerTask (){
            @Override
            public void run () {
                LogFileManager.logDebug ( "AzanScreen: autoFinish()"+ ", NOW");
                finish();
            }
        }, 45*1000);
    }

	/**
	 * Packs the extras that initScreen reads back under the same keys; data must be non-null
	 * because toBundle is called on it, and the action is set only when given. alarmType travels
	 * as extra_late_value, and initScreen treats the value 2 as a request for the alarm1 raw
	 * sound.
	 */
	public static Intent createIntent(Context context, String action, int flag, int ringerMode, ReminderData data, boolean isLate, int alarmType, boolean audioMute){
		Intent intent = new Intent ( context, AzanScreen.class );
		if ( action != null )
			intent.setAction(action);
		
		intent.addFlags(flag);
		intent.putExtra( "extra_system_ringer_mode", ringerMode );
		intent.putExtra( "extra_reminder_info", data.toBundle() );
		intent.putExtra("extra_late_flag", isLate);
		intent.putExtra("extra_late_value", alarmType);
		intent.putExtra("extra_audio_mute", audioMute);
		return intent;
	}
	
	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
	 * requestID, so the latest reminder data wins; FLAG_IMMUTABLE stops senders from changing
	 * them.
	 */
	public static PendingIntent createPendingIntent(Context context, String action, int requestID, int flag, int ringerMode, ReminderData data, boolean isLate, int alarmType, boolean audioMute){
		PendingIntent pi = PendingIntent.getActivity ( context, requestID,
				createIntent(context, action, flag, ringerMode, data, isLate, alarmType, audioMute),
				PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
		return pi;
	}

	/**
	 * Fills the screen from the intent extras and decides between sound and visual-only mode; with
	 * no extras or no bundle it only logs and returns, leaving reminderInfo null.
	 */
	private void initScreen ( Context context ) {
		LogFileManager.logDebug ( "AzanScreen: init(), ");
		Bundle bundle = null;
		String time ;
		String prayerName ;
		String header;
		TextView tvPrayerNameTextView ;
		TextView tvPrayerTimeTextView ;
		TextView tvHeaderTextView ;
		HorizontalScrollView scrollView;
		DisplayMetrics dm;
		int screenWidth;
		ImageView imgAzanMosque = null;
		BitmapScaler mosqueScaler = null;
		Animation slideRTL = null;

		try{
			// An inflate failure is only logged, and the method goes on to look up views.
			setContentView (LayoutResources.azan_screen );
		} catch (InflateException ex) {
			LogFileManager.logError("AzanScreen: init(), InflateException: " + ex.getMessage());
		}

		// onCreate turns off fitting the decor to system windows, so the content is padded by the
		// system bar insets to keep it out from under the status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});

		RemindersMiniSettings remindersSettings = RemindersMiniSettings.getInstance (context);
		MiniSettings settings = MiniSettings.getInstance (context);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			try {
				// A BadParcelableException leaves bundle null, so nothing is filled in and
				// onCreate finishes the activity.
				bundle = extras.getBundle("extra_reminder_info");
			}catch (BadParcelableException e){
				LogFileManager.logError("AzanScreen: init(), Failed to get Bundle"+e.getMessage());
			}

			if(bundle != null){
				reminderInfo = new ReminderData ( bundle );
				int ringerMode = extras.getInt("extra_system_ringer_mode");
				boolean isLate = extras.getBoolean("extra_late_flag");
				int mediaResId = extras.getInt("extra_late_value");
				audioMuted = extras.getBoolean("extra_audio_mute");
				
				PrayerTime pTime = new PrayerTime(reminderInfo.getTime(), reminderInfo.getPrayerId());
				Locale defaultLocale = LanguageUtils.getUserSelectedLocale(this);
				time = String.valueOf ( pTime.formatIn ( settings.getTimeFormatStyle(), defaultLocale ) );
				prayerName = remindersSettings.getPrayerName( reminderInfo.getPrayerId() );
				if(pTime.getMethod() == 5 || pTime.getMethod() == 6 )
					nightMode = true;

				// The city name is placed into the localized header format string.
				header = String.format(getString(StringResources.message_azan_city), remindersSettings.getCityName());

				tvPrayerNameTextView = (TextView) findViewById(ViewIdResources.txtAzanPrayerName);
				tvPrayerNameTextView.setText( prayerName );

				tvPrayerTimeTextView = (TextView) findViewById(ViewIdResources.txtAzanPrayerTime);

				// A late alert shows the time in red, placed inside the late-reminder message
				// format.
				if (isLate){
					tvPrayerTimeTextView.setTextColor(Color.RED);
					tvPrayerTimeTextView.setText( String.format( context.getString(StringResources.azan_screen_message_reminder_azan_late) , time ));
				} else {
					tvPrayerTimeTextView.setText( time );
				}

				tvHeaderTextView = (TextView) findViewById(ViewIdResources.txtAzanCityName);
				tvHeaderTextView.setText( header );
				scrollView = (HorizontalScrollView)findViewById(ViewIdResources.scrollImgAzanClouds);
				// The touch listener returns true for every event, so the user cannot scroll the
				// clouds; only the animation moves them.
				scrollView.setOnTouchListener( ( v,  ev)-> true );
				scrollView.setHorizontalFadingEdgeEnabled( false );
				scrollView.setVerticalFadingEdgeEnabled( false );

				//This is used to get your screen dimensions dynamically.
				dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;

				imgAzanMosque = (ImageView) findViewById(ViewIdResources.imgAzanMosque);
				slideRTL = AnimationUtils.loadAnimation(this, AnimResources.azan_scr_rtl_anim);
				final ImageView imgAzanClouds = (ImageView) findViewById(ViewIdResources.imgAzanClouds);

				// used to get the available width and height for the clouds picture
				final ViewTreeObserver observer= imgAzanClouds.getViewTreeObserver();
				// The content size is known only after layout, so scaling and animating the clouds
				// waits for the first global layout pass.
				observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// only the first time - the layout listener may be called repeatedly
						if(!layoutDone){
							layoutDone=true;
							// slide will start only when its background image is fixed
							int contentHeight;
							int contentWidth;
							Window window = getWindow();
							View contentView = window.findViewById(android.R.id.content);

							// When the height is still 0, the animation is skipped, yet layoutDone
							// is set and the listener is removed below, so there is no second try.
							contentHeight = contentView.getBottom() - contentView.getTop();
							if (contentHeight != 0) {
								contentWidth = contentView.getRight() - contentView.getLeft();

								// ----------------------------------------------------------
								try {

									int cloudsImage;
									if(nightMode)
										cloudsImage = DrawableResources.clouds_night;
									else
										cloudsImage = DrawableResources.clouds;

									// Passes a width of 0 and the content height to BitmapScaler;
									// the same scaled bitmap is read again for the slide maths.
									final BitmapScaler bmpScaler = new BitmapScaler ( getResources(), cloudsImage,0,contentHeight);
									imgAzanClouds.setImageBitmap(bmpScaler.getBitmap());
									Bitmap scaledBmpClouds = bmpScaler.getBitmap();

									if (scaledBmpClouds != null) {
										// moveBy is the share of the bitmap wider than the
										// content, in percent: a 3000 px bitmap on a 1000 px
										// content gives 66.67, so fractionToMoveInX is -0.6667 and
										// the image starts 2000 px to the left.
										float moveBy = 100.0F * (scaledBmpClouds.getWidth() - contentWidth) / (float)scaledBmpClouds.getWidth();
										float fractionToMoveInX=-moveBy / 100;

										// This local slideRTL hides the resource animation loaded
										// above; that one is used only for the mosque. In the
										// example it moves from -2000 px to 0 over the 120 seconds
										// set below.
										final Animation slideRTL = new TranslateAnimation( Animation.RELATIVE_TO_SELF,  fractionToMoveInX,
																			Animation.RELATIVE_TO_SELF, 0f,
																			Animation.RELATIVE_TO_SELF, 0.0f,
																			Animation.RELATIVE_TO_SELF, 0.0f);
										slideRTL.setDuration(120000); // 120 seconds

										slideRTL.setInterpolator(new LinearInterpolator());


										imgAzanClouds.startAnimation(slideRTL);
									}

								} catch (Exception ex) {
								   LogFileManager.logError("AzanScreen: onGlobalLayout(), " + ex.getMessage());
								}

							} // if (contentHeight != 0)

							// The listener is removed after its first run; calling remove on an
							// observer that is no longer alive throws IllegalStateException, hence
							// the check.
							if(observer.isAlive()){
								removeLayoutListener_ForApiJB(observer, this) ;
							}
						}
					}

				}); // end of setOnGlobalLayoutListener

				// fix mosque image
				try{
					int mosqueImage;

					if(nightMode)
						mosqueImage = DrawableResources.mosque_night;
					else
						mosqueImage = DrawableResources.mosque;

					// The mosque is scaled to 7/8 of the screen width, e.g. 1080 px gives 945 px,
					// with a height of 0 passed.
					mosqueScaler = new BitmapScaler ( getResources(), mosqueImage,(screenWidth*7)/8,0);

				} catch (Exception ex) {
				   LogFileManager.logDebug("AzanScreen: init(), exception: " + ex.getMessage());
				}

				// ----------------------------------------------------------
				if(mosqueScaler != null){
					imgAzanMosque.setImageBitmap(mosqueScaler.getBitmap());
					imgAzanMosque.startAnimation(slideRTL);
				}

				// ----------------------------------------------------------

				boolean isVisualOnly;

				// The Friday check on pTime.getMethod() picks the Jumuah visual-only setting;
				// other cases use the per-prayer setting.
				if( CalendarHelper.isFriday( pTime.getMethod() ) ){
					isVisualOnly = remindersSettings.isJumuahVisualReminderEnabled();
				} else{
					isVisualOnly = remindersSettings.isVisualReminderEnabled ( reminderInfo.getPrayerId() );
				}

				// Visual-only mode plays no sound and relies on the 45-second timer to close.
				if( isVisualOnly ) {
					// this the visual reminder
					scheduleAutoFinish();
					
				}else{

					Uri soundUri;

					// An extra_late_value of 2 uses the bundled alarm1 sound; any other value uses
					// the azan sound configured for this method.
					if( mediaResId == 2){
						soundUri = MediaHelper.getUriForResId(RawResources.alarm1, context);
					}
					else
						soundUri = remindersSettings.getAzanSoundUri( pTime.getMethod() );

					// Kept in a field because the accelerometer listener lowers it later.
					volume = remindersSettings.getAzanVolume( pTime.getMethod() );

					LogFileManager.logDebug("AzanScreen: init(), will play soundUri:" + soundUri);

					// A user-chosen URI that is invalid or no longer found is replaced by the
					// resource URI for SettingsBase.appNameRes; the default URI is exempt from
					// this check.
					if ( !MediaHelper.isDefaultUri( soundUri, context) && MediaHelper.isUriInvalidOrNotFound( soundUri, context) ){ // is the user selected an invalid URI or this file was removed
						soundUri = MediaHelper.getUriForResId(SettingsBase.appNameRes, context); // fall back to the default sound
					}

					boolean playVibration = false; // initial value
					// In this branch a vibrate ringer mode drops the sound and turns on vibration,
					// a silent ringer mode drops the sound only, and any other mode keeps the
					// sound.
					if( remindersSettings.isAudioNotFollowingRinger() ){ // user choose NOT TO FOLLOW RINGER
						if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
							LogFileManager.logDebug ( "AzanScreen: init(), AudioManager.RINGER_MODE_VIBRATE!!");
							playVibration = true;
							soundUri = null ;
						}else if (ringerMode == AudioManager.RINGER_MODE_SILENT){
							LogFileManager.logDebug ( "AzanScreen: init(), AudioManager.RINGER_MODE_SILENT!!");
							soundUri = null ;
						}else{
							playVibration = false ;
						}
					}

					// A null URI, the default URI or the global mute setting means no playback, so
					// the screen behaves as a popup closed by the timer.
					if( soundUri == null || MediaHelper.isDefaultUri(soundUri, context) || remindersSettings.isMuteSounds()){
						if(soundUri == null){
							LogFileManager.logDebug ( "AzanScreen: init(), soundURI as NULL!!");
						}else{
							LogFileManager.logDebug ( "AzanScreen: init(), sound either muted or user selected \"Off\" for Azan sound");
						}

						// this is as normal popup
						scheduleAutoFinish();

					} else {
						// play azan

						int resId = MediaHelper.getResIdFromUri( soundUri );
						// URIs that carry a raw resource id are played with createResource; for
						// all others getResIdFromUri returns 0 and createUri is used.
						if(resId != 0){
							mediaHelper = MediaHelper.createResource(context, "AzanScreen:init", resId);
						} else {
							LogFileManager.logDebug ( "AzanScreen: init(), will init soundUri:" + soundUri + ", for AudioVolume:" + volume+"/"+remindersSettings.getMaxAudioVolume() + "=" +( (float)volume / ((float)remindersSettings.getMaxAudioVolume())));
							mediaHelper = MediaHelper.createUri(context, "AzanScreen:init", soundUri);
						}

						// A late alert closes after 45 s whatever the sound length; an on-time
						// alert plays to the end, and onCompletion then finishes the activity.
						if ( isLate )
							scheduleAutoFinish();
						else
							mediaHelper.setOnCompletionListener ( this );

						// maxVolume is also stored for the sensor listener, which passes it to
						// setVolume.
						maxVolume = remindersSettings.getMaxAudioVolume();

						mediaHelper.playWithVolumeLevels( context, volume, maxVolume );
					}

					// Vibration runs only when the ringer branch above chose it, and never while
					// sounds are muted.
					if (playVibration && !remindersSettings.isMuteSounds()) {
						startVibration(context);
					}

				} // end of else of isVisualOnly==false
			} // end of bundle != null
		}else{
			LogFileManager.logVerboseFrom(AzanScreen.this, "Extras is Null");
		}

	} // end of init(Context) method


	/**
	 * Package-private and shared with the accelerometer listener, which lowers volume in place;
	 * both are set only on the sound-playing path.
	 */
	int volume ;
	int maxVolume ;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void removeLayoutListener_ForApiJB(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener l) {
		// Removes this exact listener instance, the one passed in from onGlobalLayout.
		obs.removeOnGlobalLayoutListener(l);
	}

	private void startVibration(Context context) {
		Vibrator v = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE);

		// A repeat index of -1 plays the pattern once without looping; VibrationEffect needs API
		// 26.
		vibratePattern_ForApiO(v, NotificationHelper.alertVibrationPattern, -1) ;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void vibratePattern_ForApiO(Vibrator v, long[] pattern, int repeat) {
		v.vibrate(VibrationEffect.createWaveform(pattern, repeat));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the selected locale before attaching, so resources
		// loaded through the activity use the user's language.
		super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogFileManager.logDebug ( "AzanScreen: onCompletion(), ");
		if(mediaHelper != null) {
			mediaHelper.onCompletion(mediaHelper.player);
			LogFileManager.logDebug ( "AzanScreen: onCompletion(), clear m_MediaHelper");
			mediaHelper = null;
		}else{
			LogFileManager.logDebug ( "AzanScreen: onCompletion(), m_MediaHelper is NULL!!");
		}
		finish();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes before
		// super.onCreate and initScreen.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The screen is drawn edge to edge with white system bars, and the light-bar flags switch
		// their icons to dark so they stay visible.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().setStatusBarColor(Color.WHITE);
		getWindow().setNavigationBarColor(Color.WHITE);
		int flags = getWindow().getDecorView().getSystemUiVisibility();
		flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		getWindow().getDecorView().setSystemUiVisibility(flags);
		LogFileManager.logDebug ( "AzanScreen: onCreate(), ");

		layoutDone=false; 
		// initScreen gets the application context for settings, strings and media, while views are
		// still found through the activity.
		Context context = getApplicationContext();
		initScreen(context);



		final ImageButton imgBtnLevels = (ImageButton)this.findViewById(ViewIdResources.fixAzanTime);
		// The button starts hidden; its click listener toggles the fix-time controls.
		imgBtnLevels.setVisibility(View.INVISIBLE);

		// This returns before the spinners and sensors are touched when initScreen found no
		// reminder data.
		if (reminderInfo == null) {
			finish();
			return;
		}
		long prayerTimeInMillis = reminderInfo.getTime();
		// The prayer time is split into hour and minute in the default time zone to seed the
		// spinners.
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(prayerTimeInMillis);

		hourSpinner = (OdometerSpinner) findViewById(ViewIdResources.odometer_spinner_hour);
		minuteSpinner = (OdometerSpinner) findViewById(ViewIdResources.odometer_spinner_minute);

		hourSpinner.setMaxDigit(23);
		hourSpinner.setMinDigit(0);

		minuteSpinner.setMaxDigit(59);
		minuteSpinner.setMinDigit(0);

		int hour = temp.get(Calendar.HOUR_OF_DAY);
		int min = temp.get(Calendar.MINUTE);

		hourSpinner.setCurrentDigit(hour );
		minuteSpinner.setCurrentDigit(min );

		final LinearLayout fixTimeControl = (LinearLayout)this.findViewById(ViewIdResources.fixTimeControl);
		fixTimeControl.setVisibility(View.INVISIBLE);
		fixTimeVisible = false;
		
		imgBtnLevels.setOnClickListener(( v)->{
								if (fixTimeVisible){
									fixTimeControl.setVisibility(View.INVISIBLE );
									fixTimeVisible = false;
								}else{
									fixTimeControl.setVisibility(View.VISIBLE );
									fixTimeVisible = true;
								}
							}
		);

		// The listener reads the spinner's current digit instead of the digit argument and stores
		// it in fixedHour; the minute listener does the same for fixedMinute.
		hourSpinner.setOnDigitChangeListener(( spinner, digit) -> {
			AzanScreen.this.fixedHour = AzanScreen.this.hourSpinner.getCurrentDigit();
			LogFileManager.logDebug ( "AzanScreen: setOnDigitChangeListener(), Hour fixed: " + AzanScreen.this.fixedHour);
		});

		minuteSpinner.setOnDigitChangeListener(( spinner, digit) -> {
			AzanScreen.this.fixedMinute = AzanScreen.this.minuteSpinner.getCurrentDigit();
			LogFileManager.logDebug ( "AzanScreen: setOnDigitChangeListener(), Minute fixed: " + AzanScreen.this.fixedMinute);
		});

		// we are going to use the sensor service and listener
		if(!RemindersMiniSettings.getInstance(context).isSilentAzanFlipped())
			return;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Only the first accelerometer is used; registration happens in onResume, which runs after
		// onCreate.
		List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (accelerometers.size() > 0) {
			hasAccelerometer = true;
			accelerometer = accelerometers.get(0);
		} else {
			hasAccelerometer = false;
			LogFileManager.logDebug ( "AzanScreen: onCreate(), No accelerometer present!");
		}

	}

	SensorManager sensorManager;
	Sensor accelerometer;
	boolean hasAccelerometer;
	/**
	 * Detects that the phone was turned face down by a sustained sign change of the z axis and
	 * cuts the azan volume each time.
	 */
	private final SensorEventListener accelListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float sensorValue = event.values[2]; // z - forward or backward
				if (lastSensorValue == 0) {
					lastSensorValue=sensorValue;
					return;
				}
				int newVolume = volume;
				// A negative product means the sign differs from the baseline; 10 such readings in
				// a row count as a real flip, and the baseline then moves to the new value.
				if (lastSensorValue*sensorValue <0) { // different signs
					flipCount++;
					if (flipCount == 10) {// several readings in a row are needed to detect only a real flip
						lastSensorValue = sensorValue;
						flipCount=0; // reset
						// Turning face up only logs; the positive value becomes the new baseline.
						if (sensorValue > 0) {
							LogFileManager.logDebug("AzanScreen: onSensorChanged(), Face UP:"+sensorValue);
						} else if (sensorValue < 0){
							if (mediaHelper != null) {
								// Halving traced: volume 7 gives 3, 3 gives 1, and 1 gives 0, then
								// 1 - 2 = -1, which is clamped to 0 below.
								newVolume = volume / 2;
								if (newVolume == 0)
									newVolume = volume - 2;
								if (newVolume == 0)
									newVolume = volume - 1;
								if (newVolume > 0) {
									// A positive baseline makes the next negative readings count
									// again, so after 10 more face-down readings the volume halves
									// once more; at 0 the baseline stays negative and changes
									// stop.
									lastSensorValue = 1;// forget last action, so that we could use the sensor again to lower the volume
								} else {
									if (newVolume < 0)
										newVolume = 0;
								}
								mediaHelper.setVolume(newVolume, maxVolume);
								LogFileManager.logDebug("AzanScreen: onSensorChanged(), now screen is facing down. Volume was:" + volume + ", now:" + newVolume + " of Max:" + maxVolume);
								volume = newVolume;// specially important if this is called twice
							}
						}
					}
				} else { // same signs or zero
					// Any reading with the same sign as the baseline, or a zero, moves the
					// baseline and resets the count, so a partial flip does nothing.
					if (flipCount > 0) { // any value causes the flip counter to reset
						lastSensorValue = sensorValue;
						flipCount=0;
					}
				}

			}
		}

		// Accuracy changes are ignored.
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogFileManager.logDebug ( "AzanScreen: onDestroy(), ");
		// The timer is cancelled first so a pending finish() does not fire after destruction.
		if (autoFinishTimer != null) {
			autoFinishTimer.cancel();
			autoFinishTimer = null;
		}
		if(mediaHelper !=null) {
			mediaHelper.release();
			mediaHelper = null;
			LogFileManager.logDebug ( "AzanScreen: onDestroy(), clear m_MediaHelper");
		}
		// Stop the audio service safely
		if(audioMuted) {
			// With audioMuted set, ACTION_STOP_PLAY_AUDIO is sent to NotificationSoundService; the
			// current process importance decides how the service is started.
			final Intent pauseIntent = NotificationSoundService.createIntent(this, "ACTION_STOP_PLAY_AUDIO", 0, null, 0, 0);
			try {
				ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
				ActivityManager.getMyMemoryState(myProcess);
				int importance = myProcess.importance;
				// Away from foreground or visible, API 31 and newer use startForegroundService and
				// log ForegroundServiceStartNotAllowedException; older versions call startService
				// in this case too.
				if (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					LogFileManager.logDebug("AzanScreen: onDestroy(), Calling startForegroundService");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // SDK 31
						try {
							startForegroundService(pauseIntent);
						} catch (ForegroundServiceStartNotAllowedException e) {
							LogFileManager.logError("AzanScreen: onDestroy(), ForegroundServiceStartNotAllowedException: " + ErrorMessages.messageOf(e));
						}
					} else {
						startService(pauseIntent);
					}
				} else {
					LogFileManager.logDebug("AzanScreen: onDestroy(), Calling startService");
					startService(pauseIntent);
				}
			} catch (IllegalStateException ex) {
				LogFileManager.logError("AzanScreen: onDestroy(), IllegalStateException(" + ex.getMessage() + ")");
			}
		}
		
		 // The listener is unregistered only here and only if onCreate found an accelerometer; it
		 // stays registered across pause and stop.
		 if(hasAccelerometer){
			 LogFileManager.logDebug("AzanScreen: onDestroy(), unregister accelerometer listener");
			 sensorManager.unregisterListener(accelListener);
		 }
	}

	@Override
	protected void onResume() {
		try{
			// An IllegalArgumentException from super.onResume is logged and swallowed so sensor
			// registration still runs.
			super.onResume();
		}catch(IllegalArgumentException ex){
			LogFileManager.logError("AzanScreen: onResume(), : onResume Exception:" + ex.getMessage());
		}
		
		 if(hasAccelerometer){
			 // Registers again on every resume at the normal delay rate.
			 sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			 LogFileManager.logDebug("AzanScreen: onResume(), register accelerometer listener");
		 }

	}
	
	@Override
	protected void onStop() {
		// onStop only logs; playback, the timer and the sensor keep running until onDestroy.
		super.onStop();
		LogFileManager.logDebug ( "AzanScreen: onStop(), ");
	}

}
