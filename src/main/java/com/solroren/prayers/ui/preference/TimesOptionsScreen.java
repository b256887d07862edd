/*
 * Shows the prayer-times options screen and keeps the app's calculation data up to date. The
 * activity sets up an edge-to-edge window and hosts TimesOptionsFragment, which binds each
 * preference and gives it a PreferenceItem order value; both listeners use that order value to
 * decide what to do. When the fragment pauses, it asks PrayerTimes whether times must be
 * recalculated and, if so, tells PrayersManager. Tapping the update item registers a static
 * MethodTimesReceiver and enqueues a worker, and each successful response enqueues the next
 * request: city updates, then country updates, then methods. The chain stops and the receiver is
 * unregistered on an error, on bad JSON or after the last step.
 */
package com.solroren.prayers.ui.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import app.data.PrayerTimesDatabase;
import app.prayers.calc.PrayerTimes;
import app.res2.DrawableResources;
import app.res2.StringResources;
import app.res2.XmlResources;
import app.settings.Settings2;
import app.ui.CustomCalcScrubberPrefsFragment;
import app.ui.ScrubberPrefsFragment;
import app.util2.LogFileManager;

import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.calc.update.MethodTimesUpdateWorker;
import com.solroren.prayers.ui.view.ScrubberDialogPreference;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solroren.utils.LanguageUtils;

/**
 * Activity manages prayer times options. It assists user in selecting method
 * and asr juristic method for accurate prayer times calculation.
 */
public class TimesOptionsScreen extends AppCompatActivity {

	/**
	 * Points at this activity once onCreate has run; resetTitle reads it, so resetTitle must be
	 * called after the assignment.
	 */
	private Activity activity;
	@Override
	protected void attachBaseContext(android.content.Context newBase) {
		// Wraps the base context with the locale chosen by LanguageUtils before the activity
		// attaches it, so resources resolve in that language.
		super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added; calling this after
		// super.onCreate sets content would throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Let the content draw behind the status and navigation bars.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// The bars are white and the content draws behind them, so the light-bar flags below are
		// needed to make the bar icons dark enough to see.
		getWindow().setStatusBarColor(Color.WHITE);
		getWindow().setNavigationBarColor(Color.WHITE);

		// Reads the current flags and ORs in the new ones, so any flags already set are kept.
		int flags = getWindow().getDecorView().getSystemUiVisibility();

		flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

		getWindow().getDecorView().setSystemUiVisibility(flags);

		// Locks the screen to portrait only on low-density displays.
		if (DisplayMetrics.DENSITY_LOW
				== getResources().getDisplayMetrics().densityDpi) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// This is the framework action bar; it is styled only when present.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableResources.header));
		}
		activity = this;
		// The fragment fills the content view; commit is asynchronous, so the fragment is attached
		// after onCreate returns.
		getSupportFragmentManager().beginTransaction()
				.replace(
						android.R.id.content,
						new TimesOptionsFragment())
				.commit();
		// The decor no longer fits system windows, so the content is padded by the status and
		// navigation bar insets to keep preferences from being drawn under the bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		resetTitle();
	}

	/**
	 * Looks up this activity's manifest entry and uses its label resource as the title; a labelRes
	 * of 0 means no label of its own, and the title is then left unchanged. A lookup failure is
	 * only logged.
	 */
	private void resetTitle() {
		try {
			ActivityInfo info =
					activity.getPackageManager().getActivityInfo(
							activity.getComponentName(),
							PackageManager.GET_META_DATA);

			int activityTitleResourceId = info.labelRes;
			if (0 != activityTitleResourceId) {
				activity.setTitle(activityTitleResourceId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogFileManager.logError(
					"TimesOptionsScreen: resetTitle(),  exception:" + e.getMessage());
		}
	}

	/**
	 * Fragment handles times options preferences.
	 */
	public static class TimesOptionsFragment extends PreferenceFragmentCompat
			implements
			DialogPreference.TargetFragment {
		/**
		 * Kept so onDisplayPreferenceDialog can tell this preference apart and open the custom
		 * calculation dialog for it.
		 */
		private ScrubberDialogPreference customCalcPreference;
		/**
		 * Static so the static receiver helpers can register with it; it is set in
		 * onCreatePreferences, which therefore has to run before registerMethodTimesReceiver.
		 */
		static Activity activity;
		/**
		 * Source of isRecalcNeeded, queried when the fragment is created and again on each pause.
		 */
		private PrayerTimes updateChecker;
		private boolean needsUpdate;

		/**
		 * Values identifying the supported preferences.
		 */
		private static final class PreferenceItem {
			/**
			 * Represents the calculation method item preference.
			 */
			static final int CALCULATION_METHOD = 0;
			/**
			 * Represents the custom calculation method item preference.
			 */
			static final int CUSTOM_CALCULATION_METHOD = 1;
			/**
			 * Represents the Asr juristic method item preference.
			 */
			static final int ASR_JURISTIC_METHOD = 2;
			/**
			 * Represents the higher latitudes method item preference.
			 */
			static final int HIGHER_LATITUDES_METHOD = 3;
			/**
			 * Represents the daylight saving method item preference.
			 */
			static final int DAYLIGHT_SAVING_METHOD = 4;
			/**
			 * Represents the manual tuning item preference.
			 */
			static final int MANUAL_TUNING = 5;
			/**
			 * Represents the method times update item preference.
			 */
			static final int MT_TIMES_UPDATE = 6;
		}

		/**
		 * Shared by every fragment instance; the flag below keeps at most one receiver registered
		 * and lets unregister run safely more than once.
		 */
		private static MethodTimesReceiver mtReceiver;
		private static boolean mtReceiverRegistered;

		/**
		 * Inflates the preference XML, then configures each preference found by key; a missing key
		 * just skips that block. The order set on each preference is the PreferenceItem value that
		 * both listeners switch on, so reordering through setOrder changes how clicks and changes
		 * are handled.
		 */
		private void bindPreferences() {
			addPreferencesFromResource(XmlResources.time_options_preference);

			Settings2 settings = Settings2.getInstance(activity);

			// Bind the calculation method preference.
			ListPreference preference =
					(ListPreference) findPreference("preference_methods");
			if (null != preference) {
				preference.setOrder(PreferenceItem.CALCULATION_METHOD);
				preference.setOnPreferenceChangeListener(methodChangeListener);
				PrayerTimesDatabase db = PrayerTimesDatabase.getInstance(activity);
				int selectedCountryId =
						settings.getCountryId();
				int selectedCityId =
						settings.getLocationId();
				// Looks up an extra calculation method for the selected country; when one exists
				// and element 7 of that city's shift data equals 77, the method is offered as an
				// additional list entry.
				LocationInfo.LocationExtra m = db.getCalculationMethod(selectedCountryId);
				if (null != m) {
					// The call gets the city id, the extra method id and 1; the result is read at
					// index 7, so it needs at least eight elements.
					int[] cityShifts = db.getCityShifts(
							selectedCityId,
							m.getExtraId(),
							1);
					if (cityShifts[7] == 77) {
						CharSequence[] entries = preference.getEntries();
						int len = entries.length;
						// Entries and values are both grown by one and written at the same index
						// len, so the new name and id stay paired. For example, with 5 entries the
						// method name goes to entries[5] and its id, as a string, to values[5].
						CharSequence[] newEntries = Arrays.copyOf(entries, len + 1);
						newEntries[len] = m.getExtraValue();
						preference.setEntries(newEntries);
						CharSequence[] e = preference.getEntryValues();
						CharSequence[] newEntryValues = Arrays.copyOf(e, e.length + 1);
						newEntryValues[len] = Integer.toString(m.getExtraId());
						preference.setEntryValues(newEntryValues);
					}
				}

				// Set summary.
				preference.setSummary(preference.getEntry());
			}

			// Bind the custom calculation method preference.
			customCalcPreference = (ScrubberDialogPreference) findPreference(
					"preference_custom_calc");
			// When the raw Fajr angle is empty, the current calculation method is applied again so
			// the custom method's parameters get filled from it.
			if (null != customCalcPreference) {
				customCalcPreference.setOrder(
						PreferenceItem.CUSTOM_CALCULATION_METHOD);
				// Update custom calculation method parameters.
				if ("".equals(settings.getRawFajrCalcAngle())) {
					settings.applyCalcMethod(
							settings.getCalcMethod());
				}
			}

			// Bind the Asr juristic method preference.
			StringBuilder sb = new StringBuilder();
			// The key comes from a string resource; the StringBuilder only copies that string.
			sb = sb.append(getString(StringResources.preference_asr_method));
			ListPreference asrMethodPreference = (ListPreference) findPreference(
					sb.toString());
			// The summary starts as the currently selected entry; methodChangeListener keeps it in
			// step afterwards.
			if (null != asrMethodPreference) {
				asrMethodPreference.setOrder(PreferenceItem.ASR_JURISTIC_METHOD);
				asrMethodPreference.setOnPreferenceChangeListener(methodChangeListener);
				// Set summary.
				asrMethodPreference.setSummary(
						asrMethodPreference.getEntry());
			}
			// Bind higher latitudes method
			sb = new StringBuilder();
			sb.append(getString(StringResources.preference_higher_latitudes_method));
			ListPreference higherLatitudesMethodPreference = (ListPreference) findPreference(
					sb.toString());
			if (null != higherLatitudesMethodPreference) {
				higherLatitudesMethodPreference.setOrder(
						PreferenceItem.HIGHER_LATITUDES_METHOD);
				higherLatitudesMethodPreference.setOnPreferenceChangeListener(
						methodChangeListener);
				higherLatitudesMethodPreference.setSummary(
						higherLatitudesMethodPreference.getEntry());
			}
			// Bind daylight saving method
			sb = new StringBuilder();
			sb.append(getString(StringResources.preference_daylight_saving));
			ListPreference dstPreference = (ListPreference) findPreference(
					sb.toString());
			if (null != dstPreference) {
				dstPreference.setOrder(PreferenceItem.DAYLIGHT_SAVING_METHOD);
				dstPreference.setOnPreferenceChangeListener(methodChangeListener);
				dstPreference.setSummary(dstPreference.getEntry());
			}
			// Bind manual times adjustment (delta) ..
			sb = new StringBuilder();
			sb = sb.append(getString(StringResources.preference_manual_times_adjustment));
			Preference manualTuningPref = findPreference(sb.toString());
			// Manual tuning and method-times update are plain click items; the shared
			// clickListener tells them apart by order.
			if (null != manualTuningPref) {
				manualTuningPref.setOrder(PreferenceItem.MANUAL_TUNING);
				manualTuningPref.setOnPreferenceClickListener(clickListener);
			}
			// Bind method times update
			Preference mtUpdatePref = findPreference("preference_times_options_update");
			if (null != mtUpdatePref) {
				mtUpdatePref.setOrder(PreferenceItem.MT_TIMES_UPDATE);
				mtUpdatePref.setOnPreferenceClickListener(clickListener);
			}
		}

		/**
		 * Opens ManualTuningScreen from the cached activity.
		 */
		private void openManualTuning() {
			// Create and run the manual tuning activity.
			Intent intent = new Intent(
					activity,
					ManualTuningScreen.class);
			startActivity(intent);
		}

		/**
		 * The custom calculation preference opens CustomCalcScrubberPrefsFragment, any other
		 * ScrubberDialogPreference opens ScrubberPrefsFragment, and every other dialog preference
		 * falls back to the default dialog.
		 */
		@Override
		public void onDisplayPreferenceDialog(Preference preference) {
			ScrubberPrefsFragment dialogFragment = null;
			if (preference == customCalcPreference) {
				if (preference instanceof ScrubberDialogPreference) {
					dialogFragment =
							CustomCalcScrubberPrefsFragment.newInstance(
									activity,
									preference.getKey());
				}
			} else if (preference instanceof ScrubberDialogPreference) {
				dialogFragment =
						ScrubberPrefsFragment.newInstance(
								activity,
								preference.getKey());
			}

			if (dialogFragment != null) {
				FragmentManager manager = getParentFragmentManager();
				if (manager != null) {
					// The target fragment lets the dialog reach back to this fragment, which
					// implements DialogPreference.TargetFragment.
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.show(
							manager,
							"androidx.PreferenceFragment.DIALOG");
				}
			} else {
				super.onDisplayPreferenceDialog(preference);
			}
		}

		/**
		 * Handles the four list preferences by order. It finds the index of the new value, shows
		 * that entry as the summary and returns true so the value is saved; any other order
		 * returns false and the change is rejected. For the calculation method, the index is also
		 * applied to the settings: choosing the third entry, for example, gives index 2 and calls
		 * applyCalcMethod(2).
		 */
		private final Preference.OnPreferenceChangeListener methodChangeListener =
				(Preference preference, Object newValue) -> {
					boolean result = true;
					int type = preference.getOrder();

					switch (type) {
						case PreferenceItem.CALCULATION_METHOD:
						case PreferenceItem.ASR_JURISTIC_METHOD:
						case PreferenceItem.DAYLIGHT_SAVING_METHOD:
						case PreferenceItem.HIGHER_LATITUDES_METHOD: {


							ListPreference listPreference = (ListPreference) preference;
							// Get entry value.
							int index = listPreference.findIndexOfValue((String) newValue);
							CharSequence[] entries = listPreference.getEntries();
							// Set entry summary.
							preference.setSummary((String) entries[index]);
							if (type == PreferenceItem.CALCULATION_METHOD) {
								// update custom method.
								Settings2 settings =
										Settings2.getInstance(activity);
								settings.applyCalcMethod(index);
							}
						}
						break;
						default:
							result = false;
							break;
					}
					return result;
				};

		/**
		 * Caches the activity, takes a first reading of the recalculation state and then binds the
		 * preferences.
		 */
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Cache the activity to be used to create child fragments intents.
			activity = requireActivity();
			updateChecker = PrayerTimes.getInstance(activity);
			needsUpdate = updateChecker.isRecalcNeeded();
			// Bind times options preference
			bindPreferences();
		}

		/**
		 * Checks again after the user's changes; if a recalculation is needed, PrayersManager
		 * updates the prayer times and reminders before the fragment finishes pausing.
		 */
		@Override
		public void onPause() {
			LogFileManager.logDebug("TimesOptionsScreen: onPause(), paused");
			needsUpdate = updateChecker.isRecalcNeeded();
			if (needsUpdate) {
				LogFileManager.logDebug(
						"TimesOptionsScreen: onPause(), Requiring prayer times, and reminders updates.");
				// Update prayer times, and reminders.
				PrayersManager manager =
						PrayersManager.getInstance(activity);
				if (null != manager) {
					manager.onTimeOptionChanged();
				}
			} else {
				LogFileManager.logDebug(
						"TimesOptionsScreen: onPause(), No need for update prayer times, and reminders.");
			}
			super.onPause();
		}

		/**
		 * Uses the same order-based dispatch as methodChangeListener; it returns true only for the
		 * two items it handles.
		 */
		private final Preference.OnPreferenceClickListener clickListener = (Preference preference) -> {
			boolean result = true;
			int type = preference.getOrder();
			switch (type) {
				case PreferenceItem.MANUAL_TUNING:
					TimesOptionsFragment.this.openManualTuning();
					break;
				case PreferenceItem.MT_TIMES_UPDATE:
					TimesOptionsFragment.this.startMethodTimesUpdate();
					break;
				default:
					result = false;
					break;
			}
			return result;
		};

		/**
		 * Does nothing if a receiver is already registered. On Android 13 and later the receiver
		 * is registered as not exported, so broadcasts from other apps do not reach it; earlier
		 * versions use the plain overload.
		 */
		private static void registerMethodTimesReceiver() {
			if (mtReceiverRegistered) return;
			final IntentFilter intentFilter = new IntentFilter("com.solroren.prayers.action.PROCESS_RESPONSE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			mtReceiver = new MethodTimesReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(mtReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(mtReceiver, intentFilter);
			}
			mtReceiverRegistered = true;
		}

		/**
		 * The flag is cleared even when unregistering throws IllegalArgumentException, for example
		 * when the context differs from the one that registered, so a later register can still go
		 * ahead.
		 */
		private static void unregisterMethodTimesReceiver(Context context) {
			if (mtReceiverRegistered) {
				try {
					context.unregisterReceiver(mtReceiver);
				} catch (IllegalArgumentException e) {
					LogFileManager.logError(
							"TimesOptionsScreen: unregisterMTReceivers(), Invalid dialog: "
									+ e.getMessage());
				}
				mtReceiverRegistered = false;
			}
		}

		/**
		 * Starts the update chain with a city-updates request for the selected country; the
		 * receiver is registered before the work is enqueued so that the response is not missed.
		 */
		public void startMethodTimesUpdate() {
			// Listen to service response.
			registerMethodTimesReceiver();
			Settings2 settings = Settings2.getInstance(activity);
			Data.Builder builder1 = new Data.Builder();
			// The country id is sent as a string; an id of 12, for example, becomes "12".
			builder1.putString(
					"REQ_ARGUMENT_COUNTRY_ID",
					"" + settings.getCountryId());
			builder1.putString(
					"MTRequest",
					"REQ_COMMAND_GET_CITY_UPDATES");
			Data data =
					builder1.build();

			LogFileManager.logDebug(
					"TimesOptionsScreen: MethodTimesUpdateStart(), Use Worker");

			// The cast gives access to setExpedited; the request runs expedited when quota allows
			// and otherwise as normal work.
			WorkRequest.Builder refresh =
					(WorkRequest.Builder) new OneTimeWorkRequest.Builder(MethodTimesUpdateWorker.class)
							.setInputData(data);
			refresh.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

			WorkManager workManager;
			try {
				// getInstance throws IllegalStateException when WorkManager has not been
				// initialized; the catch initializes it with INFO-level logging and fetches the
				// instance again.
				workManager = WorkManager.getInstance(activity);
			} catch (IllegalStateException ex) {
				LogFileManager.logVerboseFrom(this, "IllegalStateException(" + ex.getMessage() + ")");

				// WorkManager is not initialized yet; initialize it and retry.
				Configuration config =
						new Configuration.Builder()
								.setMinimumLoggingLevel(Log.INFO)
								.build();

				WorkManager.initialize(activity, config);
				workManager = WorkManager.getInstance(activity);
			}
			workManager.enqueue(refresh.build());
		}

		/**
		 * Broadcast receiver which gets prayer time calculation methods updates.
		 */
		public static class MethodTimesReceiver extends BroadcastReceiver {
			/**
			 * Handles only PROCESS_RESPONSE broadcasts that carry both the request name and a
			 * response. It picks the step by the request prefix, saves what the response contains
			 * and enqueues the next step: city updates lead to country updates, which lead to
			 * methods. A non-empty error or a JSON failure shows a toast and unregisters the
			 * receiver, which ends the chain.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				LogFileManager.logDebug("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), action:" + action);
				if (action != null && action.equals("com.solroren.prayers.action.PROCESS_RESPONSE")) {
					String request =
							intent.getStringExtra("MTResponse");
					String response =
							intent.getStringExtra("MTResponseMessage");
					String error =
							intent.getStringExtra(
									"MTResponseError");

					// Without both extras the broadcast is ignored and the receiver stays
					// registered.
					if (null != request && null != response) {
						if (request.startsWith("REQ_COMMAND_GET_CITY_UPDATES")) {
							if (null != error && error.length() > 0) {
								Toast.makeText(context, "City update: " + error, Toast.LENGTH_LONG).show();
								unregisterMethodTimesReceiver(context);
							} else {
								try {
									// Cities are saved one at a time, so if the JSON fails partway
									// the cities already saved are kept.
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.has("city_list")) {
										JSONArray cityJArray =
												jsonObject.getJSONArray("city_list");
										Toast.makeText(context,
												context.getString(StringResources.toast_cu_updates_brief, cityJArray.length())
												, Toast.LENGTH_LONG).show();
										// country_id and version are top-level fields; if either
										// is missing, the JSONException ends the chain after the
										// count toast has already been shown.
										int countryId = jsonObject.getInt("country_id");
										LocationsDataProvider locations = LocationsDataProvider.getInstance(context);
										int version = jsonObject.getInt("version");
										for (int i1 = 0; i1 < cityJArray.length(); i1++) {
											locations.saveCity(
													cityJArray.getJSONObject(i1).getInt("city_id"),
													cityJArray.getJSONObject(i1).getInt("country_id"),
													cityJArray.getJSONObject(i1).getString("name_en"),
													cityJArray.getJSONObject(i1).getString("name_ar"),
													cityJArray.getJSONObject(i1).getDouble("longitude"),
													cityJArray.getJSONObject(i1).getDouble("latitude"),
													cityJArray.getJSONObject(i1).getInt("altitude_meters"),
													cityJArray.getJSONObject(i1).getInt("time_zone")
											);
										}
										// Only a positive version is stored for the country.
										if (version > 0) {
											locations.updateCityVersion(countryId, version);
										}
									} else {
										Toast.makeText(context,
												StringResources.toast_cu_no_updates_available
												, Toast.LENGTH_LONG).show();
									}
									// The country step is enqueued whether or not a city list came
									// back; this request carries no country id.
									Data.Builder builder5 = new Data.Builder();
									builder5.putString(
											"MTRequest",
											"REQ_COMMAND_GET_COUNTRY_UPDATES");
									Data data5 = builder5.build();
									LogFileManager.logDebug("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), Use Worker");
									WorkRequest.Builder refresh5 = (WorkRequest
											.Builder) new OneTimeWorkRequest.Builder(MethodTimesUpdateWorker.class)
											.setInputData(data5);
									refresh5.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

									WorkManager workManager;
									try {
										workManager = WorkManager.getInstance(context);
									} catch (IllegalStateException ex) {
										LogFileManager.logVerboseFrom(this, "IllegalStateException(" + ex.getMessage() + ")");

										// WorkManager is not initialized yet; initialize it and retry.
										Configuration config =
												new Configuration.Builder()
														.setMinimumLoggingLevel(Log.INFO)
														.build();

										WorkManager.initialize(context, config);
										workManager = WorkManager.getInstance(context);
									}
									workManager.enqueue(refresh5.build());
								} catch (JSONException ex) {
									LogFileManager.logError("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), InvalidJson1: " + ex.getMessage());
									Toast.makeText(context, "City update: " + ex.getMessage(), Toast.LENGTH_LONG).show();
									unregisterMethodTimesReceiver(context);
								}
							}
						} else if (request.startsWith("REQ_COMMAND_GET_COUNTRY_UPDATES")) {
							if (null != error && error.length() > 0) {
								Toast.makeText(context, "Country update: " + error, Toast.LENGTH_LONG).show();
								unregisterMethodTimesReceiver(context);
							} else {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Each country is saved with its default calculation method
									// and ISO code.
									if (jsonObject.has("country_list")) {
										JSONArray cList =
												jsonObject.getJSONArray("country_list");
										Toast.makeText(context,
												context.getString(StringResources.toast_ctru_updates_brief, cList.length())
												, Toast.LENGTH_LONG).show();
										LocationsDataProvider locations = LocationsDataProvider.getInstance(context);
										int version = jsonObject.getInt("version");
										for (int i1 = 0; i1 < cList.length(); i1++) {
											locations.saveCountry(
													cList.getJSONObject(i1).getInt("country_id"),
													cList.getJSONObject(i1).getString("name_en"),
													cList.getJSONObject(i1).getString("name_ar"),
													cList.getJSONObject(i1).getInt("calc_method"),
													cList.getJSONObject(i1).getString("country_iso_code")
											);
										}
										// The country-list version is recorded through
										// updateCityVersion with an id of 0.
										locations.updateCityVersion(0, version);
									} else {
										Toast.makeText(context,
												StringResources.toast_ctru_no_updates_available
												, Toast.LENGTH_LONG).show();
									}
									// The methods step asks for the currently selected country,
									// read again from the settings.
									Settings2 settings = Settings2.getInstance(context);
									Data.Builder builder1 = new Data.Builder();
									builder1.putString(
											"REQ_ARGUMENT_COUNTRY_ID",
											"" + settings.getCountryId());
									builder1.putString(
											"MTRequest",
											"REQ_COMMAND_GET_METHODS");
									Data data1 = builder1.build();
									LogFileManager.logDebug("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), Use Worker");
									WorkRequest.Builder refresh1 = (WorkRequest
											.Builder) new OneTimeWorkRequest.Builder(MethodTimesUpdateWorker.class)
											.setInputData(data1);
									refresh1.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

									WorkManager workManager;
									try {
										workManager = WorkManager.getInstance(context);
									} catch (IllegalStateException ex) {
										LogFileManager.logVerboseFrom(this, "IllegalStateException(" + ex.getMessage() + ")");

										// WorkManager is not initialized yet; initialize it and retry.
										Configuration config =
												new Configuration.Builder()
														.setMinimumLoggingLevel(Log.INFO)
														.build();

										WorkManager.initialize(context, config);
										workManager = WorkManager.getInstance(context);
									}
									workManager.enqueue(refresh1.build());
								} catch (JSONException ex) {
									LogFileManager.logError("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), InvalidJson1: " + ex.getMessage());
									Toast.makeText(context, "Country update: " + ex.getMessage(), Toast.LENGTH_LONG).show();
									unregisterMethodTimesReceiver(context);
								}
							}
						} else if (request.startsWith("REQ_COMMAND_GET_METHODS")) {
							if (null != error && error.length() > 0) {
								Toast.makeText(context, "Method Times update: " + error, Toast.LENGTH_LONG).show();
								unregisterMethodTimesReceiver(context);
							} else {
								// Declared outside the try so the catch can put the parsed object
								// in its log; it is still null if the response itself failed to
								// parse.
								JSONObject jsonObject = null;
								try {
									// Update method times.
									jsonObject = new JSONObject(response);
									// Existing city shifts for calc_id are deleted before the new
									// rows are inserted, so the stored set is replaced, not
									// merged.
									if (jsonObject.has("city_shift_list")) {
										// Save city shifts in the database.
										int calcId =
												jsonObject.getInt("calc_id");
										JSONArray cityShiftJArray =
												jsonObject.getJSONArray("city_shift_list");
										Toast.makeText(context,
												context.getString(StringResources.toast_mt_updates_city_shifts_brief, cityShiftJArray.length())
												, Toast.LENGTH_LONG).show();
										PrayerTimesDatabase db = PrayerTimesDatabase.getInstance(context);
										db.deleteCityShifts(calcId);
										for (int i1 = 0; i1 < cityShiftJArray.length(); i1++) {
											db.saveCityShifts(
													cityShiftJArray.getJSONObject(i1).getInt("_id"),
													calcId,
													cityShiftJArray.getJSONObject(i1).getInt("city_id"),
													cityShiftJArray.getJSONObject(i1).getInt("month"),
													cityShiftJArray.getJSONObject(i1).getInt("fajr"),
													cityShiftJArray.getJSONObject(i1).getInt("sunrise"),
													cityShiftJArray.getJSONObject(i1).getInt("dhuhr"),
													cityShiftJArray.getJSONObject(i1).getInt("asr"),
													cityShiftJArray.getJSONObject(i1).getInt("sunset"),
													cityShiftJArray.getJSONObject(i1).getInt("maghrib"),
													cityShiftJArray.getJSONObject(i1).getInt("ishaa")
											);
										}
									}

									// Year times for calc_id are replaced in the same way: delete
									// first, then insert each row.
									if (jsonObject.has("year_times_list")) {
										// Save method year times in the database.
										int calcId =
												jsonObject.getInt("calc_id");
										JSONArray yearTimesJArray =
												jsonObject.getJSONArray("year_times_list");
										Toast.makeText(context,
												context.getString(StringResources.toast_mt_updates_year_times_brief, yearTimesJArray.length())
												, Toast.LENGTH_LONG).show();
										PrayerTimesDatabase db = PrayerTimesDatabase.getInstance(context);
										db.deleteMethodYearTimes(calcId);
										for (int i1 = 0; i1 < yearTimesJArray.length(); i1++) {
											db.saveMethodYearTimes(
													yearTimesJArray.getJSONObject(i1).getInt("_id"),
													calcId,
													yearTimesJArray.getJSONObject(i1).getInt("month"),
													yearTimesJArray.getJSONObject(i1).getInt("day"),
													yearTimesJArray.getJSONObject(i1).getInt("fajr"),
													yearTimesJArray.getJSONObject(i1).getInt("sunrise"),
													yearTimesJArray.getJSONObject(i1).getInt("dhuhr"),
													yearTimesJArray.getJSONObject(i1).getInt("asr"),
													yearTimesJArray.getJSONObject(i1).getInt("sunset"),
													yearTimesJArray.getJSONObject(i1).getInt("maghrib"),
													yearTimesJArray.getJSONObject(i1).getInt("ishaa")
											);
										}
									}

									// Methods are saved row by row without deleting the existing
									// rows first.
									if (jsonObject.has("method_list")) {
										JSONArray methodJArray =
												jsonObject.getJSONArray("method_list");
										Toast.makeText(context,
												context.getString(StringResources.toast_mt_updates_brief, methodJArray.length())
												, Toast.LENGTH_LONG).show();
										PrayerTimesDatabase db = PrayerTimesDatabase.getInstance(context);
										for (int i1 = 0; i1 < methodJArray.length(); i1++) {
											db.saveCalculationMethod(
													methodJArray.getJSONObject(i1).getInt("_id"),
													methodJArray.getJSONObject(i1).getInt("country_id"),
													methodJArray.getJSONObject(i1).getString("name_en"),
													methodJArray.getJSONObject(i1).getString("name_ar"),
													methodJArray.getJSONObject(i1).getInt("version_id")
											);
										}
									} else {
										Toast.makeText(context,
												StringResources.toast_mt_no_updates_available
												, Toast.LENGTH_LONG).show();
									}
									// Clears the country-update-needed flag and resets the
									// calculations so times are worked out again from the new
									// data.
									Settings2 settings = Settings2.getInstance(context);
									settings.saveCountryUpdateNeeded(0);
									settings.resetCalculations();

									// The unregister after the try runs as well; the cleared flag
									// turns that second call into a no-op.
									unregisterMethodTimesReceiver(context);
								} catch (JSONException ex) {
									// A parse failure at this step is only logged, with no toast;
									// the unregister after the try still ends the chain.
									LogFileManager.logError("TimesOptionsScreen.MethodTimesRequestReceiver: onReceive(), InvalidJson2: " + ex.getMessage() + "[" + jsonObject + "]");
								}
								// Stop listening to service response.
								unregisterMethodTimesReceiver(context);
							}
						}
					}
				}
			}
		}
	}
}
