/*
 * Tests that audio settings reach the azan: choices made on the audio screen and in its tone lists
 * are stored, and the tests check them in the play intents the azan sends to
 * NotificationSoundService, or in the stream volume while it plays. Each test gets the AudioScreen
 * fragment from audioScreen(), clicks preferences or list items, and then uses
 * AudioTestSupport.azanSounds to book an azan as due and collect its play intents. The
 * AudioManager and default SharedPreferences are looked up in setUp after Fresh.process and
 * Host.install run, so every test starts from that state.
 */
package com.solroren.prayers.ui.preference;

import static com.solroren.prayers.ui.preference.AudioTestSupport.azanSounds;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.solroren.prayers.service.reminder.NotificationSoundService;
import com.solroren.prayers.ui.view.RingtoneListView;
import com.solroren.prayers.ui.view.RingtonePreference;

import app.res2.RawResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;

import java.io.File;
import java.nio.file.Files;

import host.Fresh;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The audio settings: a tone and volume chosen per prayer are what that prayer's azan asks the
 * sound service for; device audio files join the list; mute and the ringer-mode option change
 * what the azan does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExternalStorageShadow.class)
public class AudioSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Fresh.process();
        Host.install();
        audio = app.getSystemService(AudioManager.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        Fresh.process();
    }

    /**
     * Builds AudioScreen through its full setup lifecycle and returns the fragment it hosts in
     * android.R.id.content, which the tests treat as a PreferenceFragmentCompat.
     */
    private PreferenceFragmentCompat audioScreen() {
        AudioScreen screen = Robolectric.buildActivity(AudioScreen.class).setup().get();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aToneAndVolumeChosenForDhuhrAreWhatItsAzanAsksTheSoundServiceFor() throws Exception {
        // Sets the notification stream to 3 before the list opens, so the test can check at the
        // end that the list put this level back.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        // The reminders' own default gives Dhuhr a visual-only azan; the user turned it off there.
        prefs.edit().putString("preference_dhuhr_visual_reminder", "false;0").commit();
        PreferenceFragmentCompat settings = audioScreen();
        // Clicking the unified-azan option here makes the per-prayer entry such as
        // preference_audio_azan_dhuhr enabled, which the next assertion checks.
        settings.findPreference("preference_audio_unified_azan").performClick(); // one azan per prayer
        Preference dhuhr = settings.findPreference("preference_audio_azan_dhuhr");
        assertTrue(dhuhr.isEnabled());
        dhuhr.performClick();

        // Clicking the Dhuhr entry starts AudioListScreen, and this intent is passed on so the
        // list opens for that preference.
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<AudioListScreen> controller = Robolectric.buildActivity(AudioListScreen.class, open).setup();
        AudioListScreen list = controller.get();
        RingtoneListView tones = list.findViewById(ViewIdResources.listAudio);
        // Each list item is a CharSequence array: index 0 is the title shown, and index 1 is the
        // value the accept button stores, as the check after closing shows.
        assertEquals("Azan (Medina)", ((CharSequence[]) tones.getItemAtPosition(2))[0]);
        // A null view with position 2 and id 2 selects the Medina tone checked just above.
        tones.performItemClick(null, 2, 2);
        // The volume keys while the list is open: the system stores the level and tells its observers.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_NOTIFICATION), null);
        // Runs the main looper so the list's volume observer handles the change before accept is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(ViewIdResources.btnAccept).performClick();
        // The list is taken to the end of its lifecycle before the checks, so the stored value and
        // the stream volume are read after it has closed.
        controller.pause().stop().destroy();

        assertEquals(((CharSequence[]) tones.getItemAtPosition(2))[1],
                Settings2.getInstance(app).getStringValue("preference_audio_azan_dhuhr", "", true));
        // Together with the next checks, the list keeps the level set while it was open (6) as the
        // azan's volume, but puts the stream back to 3 once it closes.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)); // the level before the list
        // azanSounds drains the started-service queue, so this holds only the plays sent by this
        // one azan alarm.
        Intent play = azanSounds(app, 2).get(0);
        assertEquals("android.resource://" + app.getPackageName() + "/" + RawResources.medina, play.getStringExtra("SOUND_URI"));
        assertEquals(6, play.getIntExtra("SOUND_VOLUME", -1));
    }

    @Test
    public void anAudioFileOfTheDeviceCanBeSharedAndChosenAsTheAzan() throws Exception {
        // ExternalStorageShadow places the public music folder under the external storage folder,
        // which lets FileProvider make a URI for this file later.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "my_azan.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Registers MediaStoreStandIn under the media authority, so the insert below and the
        // external list's query go to it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, "My azan");
        row.put(MediaStore.Audio.Media.ALBUM, "Recordings");
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        audioScreen().findPreference("preference_audio_azan").performClick();
        AudioListScreen list = Robolectric.buildActivity(AudioListScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        list.findViewById(ViewIdResources.btnAdd).performClick();
        // The add button starts the external list for a result; the same intent is later passed to
        // receiveResult so the result matches that request.
        ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        AudioExternalListScreen external = Robolectric.buildActivity(AudioExternalListScreen.class, forResult.intent).setup().get();
        RingtoneListView files = external.findViewById(ViewIdResources.listAudio);
        // Exactly one audio file is listed, which is the row inserted above.
        assertEquals(1, files.getCount());
        files.performItemClick(null, 0, 0);

        // Sent by e-mail: the chooser offers the file to the mail address.
        external.findViewById(ViewIdResources.btnShareOrDelete).performClick();
        // The list screen's start (for its result) is still the latest until the chooser's.
        waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        // The chooser intent is consumed here; the ACTION_SEND it offers is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio@acme.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        external.findViewById(ViewIdResources.btnAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(external).getResultCode());
        // Delivers the external screen's result intent to the list as the answer to its request;
        // the list then adds the file as a new last item.
        shadowOf(list).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(external).getResultIntent());
        RingtoneListView tones = list.findViewById(ViewIdResources.listAudio);
        // The added file is the last item, so its position is the count minus one.
        int added = tones.getCount() - 1;
        assertEquals("My azan", ((CharSequence[]) tones.getItemAtPosition(added))[0]);
        tones.performItemClick(null, added, added);
        list.findViewById(ViewIdResources.btnAccept).performClick();

        Settings2 settings = Settings2.getInstance(app);
        assertEquals(Uri.fromFile(file).toString(), settings.getStringValue("preference_audio_azan", "", true));
        // The stored external entries are titles, each followed by ";", so one file gives "My
        // azan;".
        assertEquals("My azan;", settings.getStringValue("preference_audio_external_azan_external_entries", "", true));
    }

    @Test
    public void muteAndTheRingerModeOptionDecideWhetherTheAzanSounds() throws Exception {
        // Turns off the visual-only default for this azan, as in the first test, so that only mute
        // and ringer mode decide whether it sounds.
        prefs.edit().putString("preference_dhuhr_visual_reminder", "false;0").commit();
        PreferenceFragmentCompat settings = audioScreen();
        Preference mute = settings.findPreference("preference_audio_mute_sounds");
        mute.performClick();
        assertFalse(settings.findPreference("preference_audio_azan").isEnabled());
        // While muted, the kind-2 azan sends no play intent to the sound service.
        assertTrue(azanSounds(app, 2).isEmpty());

        mute.performClick();
        assertTrue(settings.findPreference("preference_audio_azan").isEnabled());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Unticked (the default), the azan keeps to the phone's vibrate mode: no sound.
        assertTrue(azanSounds(app, 2).isEmpty());

        // Ticked, it sounds whatever the ringer mode.
        settings.findPreference("preference_audio_follow_ringermode").performClick();
        // Each azanSounds call books and collects a new azan, so this result reflects only the
        // ticked option.
        assertFalse(azanSounds(app, 2).isEmpty());
    }

    @Test
    public void theUnifiedAzanShowsTheChosenToneAsItsSummary() {
        RingtonePreference azan = audioScreen().findPreference("preference_audio_azan");
        CharSequence tone = azan.getEntry();
        // A non-empty entry keeps the next check from passing on two empty strings.
        assertFalse(tone.toString().isEmpty());
        assertEquals(tone, azan.getSummary());
    }

    @Test
    public void anAzanStoppedOnASilentStreamLeavesTheStreamSilent() throws Exception {
        // Stores an azan volume of 5 while the stream starts at 0, so the raise and the restore
        // can each be seen.
        prefs.edit().putString("preference_dhuhr_visual_reminder", "false;0").putInt("preference_audio_azan_vol", 5).commit();
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        Intent play = azanSounds(app, 2).get(0);
        // Starts the service with flags 0 and start id 1 using the azan's own play intent; the
        // service sets the stream to the azan volume while it plays.
        ServiceController<NotificationSoundService> service =
                Robolectric.buildService(NotificationSoundService.class, play).create().startCommand(0, 1);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Sends the same intent to the running service with its action replaced by
        // ACTION_STOP_PLAY_AUDIO and start id 2; stopping puts the stream back to the 0 it had
        // before.
        service.withIntent(new Intent(play).setAction("ACTION_STOP_PLAY_AUDIO")).startCommand(0, 2);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }
}
