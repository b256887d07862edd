package com.solroren.prayers.ui.preference;

import static com.solroren.prayers.ui.preference.AudioTestSupport.azanIsDue;
import static com.solroren.prayers.ui.preference.AudioTestSupport.soundsStarted;
import static com.solroren.prayers.ui.preference.AudioTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.solroren.prayers.ui.view.RingtoneListView;

import app.res2.RawResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The audio settings: a tone and volume chosen per prayer are what that prayer's azan asks the
 * sound service for; device audio files join the list; mute and the ringer-mode option change
 * what the azan does.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.forgetSingletons();
        AudioTestSupport.soundsPlay();
        AudioTestSupport.inDefaultProcess(app);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        audio = app.getSystemService(AudioManager.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.forgetSingletons();
    }

    private PreferenceFragmentCompat audioScreen() {
        AudioScreen screen = Robolectric.buildActivity(AudioScreen.class).setup().get();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The sounds the azan of prayer kind asks for, once its alarm has been handled. */
    private List<Intent> azanSounds(int kind) throws InterruptedException {
        azanIsDue(app, kind);
        List<Intent> plays = new ArrayList<>();
        waitFor(() -> {
            plays.addAll(soundsStarted(app));
            return !plays.isEmpty();
        });
        AudioTestSupport.workDone(app);
        return plays;
    }

    @Test
    public void aToneAndVolumeChosenForDhuhrAreWhatItsAzanAsksTheSoundServiceFor() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        // The reminders' own default gives Dhuhr a visual-only azan; the user turned it off there.
        prefs.edit().putString("preference_dhuhr_visual_reminder", "false;0").commit();
        PreferenceFragmentCompat settings = audioScreen();
        settings.findPreference("preference_audio_unified_azan").performClick(); // one azan per prayer
        Preference dhuhr = settings.findPreference("preference_audio_azan_dhuhr");
        assertTrue(dhuhr.isEnabled());
        dhuhr.performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<AudioListScreen> controller = Robolectric.buildActivity(AudioListScreen.class, open).setup();
        AudioListScreen list = controller.get();
        RingtoneListView tones = list.findViewById(ViewIdResources.listAudio);
        assertEquals("Azan (Medina)", ((CharSequence[]) tones.getItemAtPosition(2))[0]);
        tones.performItemClick(null, 2, 2);
        // The volume keys while the list is open: the system stores the level and tells its observers.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_NOTIFICATION), null);
        AudioTestSupport.waitFor(() -> true);
        list.findViewById(ViewIdResources.btnAccept).performClick();
        controller.pause().stop().destroy();

        assertEquals(((CharSequence[]) tones.getItemAtPosition(2))[1],
                Settings2.getInstance(app).getStringValue("preference_audio_azan_dhuhr", "", true));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)); // the level before the list
        Intent play = azanSounds(2).get(0);
        assertEquals("android.resource://" + app.getPackageName() + "/" + RawResources.medina, play.getStringExtra("SOUND_URI"));
        assertEquals(6, play.getIntExtra("SOUND_VOLUME", -1));
    }
}
