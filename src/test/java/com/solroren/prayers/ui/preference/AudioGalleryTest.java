/*
 * Tests the audio gallery against a StandInServer set in the server URL preference, with
 * ExternalStorageShadow in place. Background works are awaited through AudioTestSupport.workDone:
 * the test counts ended works before an action and waits for that count plus the works the action
 * starts. openGallery runs the two fetch works and then an update. download copies the file and
 * broadcasts completion itself, since Robolectric's DownloadManager fetches nothing. The tests
 * check the sort orders, a like sent with the next update, a downloaded tone chosen for the azan,
 * the once-a-day refusal without a licence, and the radio and download icons on reused rows.
 */
package com.solroren.prayers.ui.preference;

import static com.solroren.prayers.ui.preference.AudioTestSupport.azanSounds;
import static com.solroren.prayers.ui.preference.AudioTestSupport.workDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;

import com.solroren.prayers.ui.view.RingtoneListView;
import com.solroren.protection.ProtectionChecker;

import app.res2.DrawableResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import app.util2.ServerAddress;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import synotro.SynoTroCursorAdapter;

/**
 * The audio gallery against the server stand-in: it lists the server's items, sorts them, sends
 * a like, and a file it downloads becomes a tone the azan plays; unlicensed use gets one
 * download a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExternalStorageShadow.class)
public class AudioGalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Fresh.process();
        Host.install();
        server = new StandInServer();
        // commit writes the address synchronously, before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerAddress.KEY_SERVER_URL, server.start()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Fresh.process();
    }

    private int worksEnded() {
        // Works that ended either way; callers read this before an action and wait for it plus the
        // number the action starts.
        return AudioTestSupport.work(app, WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED).size();
    }

    /**
     * Opening an empty gallery fetches the items and their counts in two works whose replies come
     * in either order (only the counts' reply fills the list); the update button then shows them.
     */
    private SynoTroListScreen openGallery(Intent intent) throws InterruptedException {
        SynoTroListScreen gallery = Robolectric.buildActivity(SynoTroListScreen.class, intent).setup().get();
        // Opening starts two works. After they end, the update click starts two more, so the wait
        // is the ended count plus 2.
        workDone(app, 2);
        int ended = worksEnded();
        gallery.findViewById(ViewIdResources.btnUpdate).performClick();
        workDone(app, ended + 2);
        return gallery;
    }

    private static ListView list(SynoTroListScreen gallery) {
        return gallery.findViewById(ViewIdResources.listAudio);
    }

    private static List<String> titles(SynoTroListScreen gallery) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(gallery).getAdapter().getCount(); i++) {
            // Each adapter item is a CharSequence[] with the title at index 0.
            titles.add(((CharSequence[]) list(gallery).getAdapter().getItem(i))[0].toString());
        }
        return titles;
    }

    /** The row of the item with this title, as the list shows it. */
    private static View row(SynoTroListScreen gallery, String title) {
        ListView list = list(gallery);
        // getView with no view to reuse builds a new row bound to that item; clicks on it act
        // through the adapter.
        return list.getAdapter().getView(titles(gallery).indexOf(title), null, list);
    }

    private void sortBy(SynoTroListScreen gallery, int position) {
        ((Spinner) gallery.findViewById(ViewIdResources.ag_sort_spinner)).setSelection(position);
        // Idling lets the selection listener re-sort the list before titles are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's DownloadManager fetches nothing: the file is fetched from where the request
     * points into where it puts it, and the download is reported complete as Android does.
     */
    private void download(SynoTroListScreen gallery, String title) throws Exception {
        int ended = worksEnded();
        row(gallery, title).findViewById(ViewIdResources.btnDownloadAGFile).performClick();
        // The click starts one work. Once it ends, the download id is in the settings and the
        // request is queued.
        workDone(app, ended + 1);
        long id = Settings2.getInstance(app).getSynoTroDownloadId();
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so whatever the completion handler reads finds
        // the download successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ended = worksEnded();
        // setPackage keeps the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Completion starts one more work, which reports the finished download to the server.
        workDone(app, ended + 1);
    }

    @Test
    public void theGalleryListsSortsLikesAndDownloadsAToneTheAzanThenPlays() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_dhuhr_visual_reminder", "false;0").commit();
        AudioScreen screen = Robolectric.buildActivity(AudioScreen.class).setup().get();
        ((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("preference_audio_azan").performClick();
        AudioListScreen tonesScreen = Robolectric.buildActivity(AudioListScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
        tonesScreen.findViewById(ViewIdResources.btnAddAG).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(tonesScreen).getNextStartedActivityForResult();
        // The gallery is built from the picker's intent, so its result can be handed back to the
        // tones screen.
        SynoTroListScreen gallery = openGallery(picker.intent);

        // Most downloaded first, then most liked, then newest.
        assertEquals(List.of("Low tone", "High tone", "Middle tone"), titles(gallery));
        sortBy(gallery, 1);
        assertEquals(List.of("Middle tone", "Low tone", "High tone"), titles(gallery));
        sortBy(gallery, 2);
        assertEquals(List.of("High tone", "Middle tone", "Low tone"), titles(gallery));

        // A like is sent with the next update.
        row(gallery, "High tone").findViewById(ViewIdResources.btnLike).performClick();
        int ended = worksEnded();
        gallery.findViewById(ViewIdResources.btnUpdate).performClick();
        // Three works: the update's two fetches plus one more that sends the like.
        workDone(app, ended + 3);
        // Item 5003 is High tone, with one like.
        assertEquals(List.of(new StandInServer.Like(5003, 1)), server.likes());

        download(gallery, "Low tone");
        // The server recorded the finished download of item 5001, Low tone.
        assertEquals(List.of(5001), server.finishedDownloads());
        assertEquals(app.getString(StringResources.toast_ag_download_complete), ShadowToast.getTextOfLatestToast());

        // Played in the gallery, then added to the azan tones and chosen.
        row(gallery, "Low tone").findViewById(ViewIdResources.btnRadio).performClick();
        // The preview player is reached through the adapter's public field to check that it
        // started.
        ShadowMediaPlayer preview = shadowOf(((SynoTroCursorAdapter) list(gallery).getAdapter()).player.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        gallery.findViewById(ViewIdResources.btnAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Hands the gallery's result back to the tones screen as the platform would.
        shadowOf(tonesScreen).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        RingtoneListView tones = tonesScreen.findViewById(ViewIdResources.listAudio);
        // The new tone is appended last.
        int added = tones.getCount() - 1;
        assertEquals("Low tone", ((CharSequence[]) tones.getItemAtPosition(added))[0]);
        tones.performItemClick(null, added, added);
        tonesScreen.findViewById(ViewIdResources.btnAccept).performClick();

        Uri played = Uri.parse(azanSounds(app, 2).get(0).getStringExtra("SOUND_URI"));
        assertEquals("com.solroren.prayers.lite.provider", played.getAuthority());
        // The azan plays the file through the app's provider, named by the item id 5001.
        assertTrue(played.getPath().endsWith("/5001.mp3"));
    }

    @Test
    public void unlicensedASecondDownloadTheSameDayIsRefused() throws Exception {
        // The licence was found not bought on an earlier run.
        app.getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, 0).edit().putInt("key_license_token", 0).commit();
        SynoTroListScreen gallery = openGallery(new Intent(app, SynoTroListScreen.class));
        download(gallery, "Low tone");

        row(gallery, "Middle tone").findViewById(ViewIdResources.btnDownloadAGFile).performClick();
        // Idling delivers the refusal toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringResources.toast_help_ag_limited_downloading), ShadowToast.getTextOfLatestToast());
        workDone(app, 0);
        // Still one queued download, and the server saw a single download-path request, so the
        // second click never reached it.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(1, server.requests().stream().filter(r -> r.contains("getFileDownloadPath")).count());
    }

    @Test
    public void aSecondClickOnAPlayingRowsRadioTurnsItOff() throws Exception {
        SynoTroListScreen gallery = openGallery(new Intent(app, SynoTroListScreen.class));
        download(gallery, "Low tone");
        ImageButton radio = row(gallery, "Low tone").findViewById(ViewIdResources.btnRadio);
        radio.performClick();
        // The second click on the same row's radio stops playback and resets its icon.
        radio.performClick();
        assertEquals(DrawableResources.radio_btn_inactive, shadowOf(radio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDownloadedRowsViewReusedForAnotherRowShowsThatRowAsNotDownloaded() throws Exception {
        SynoTroListScreen gallery = openGallery(new Intent(app, SynoTroListScreen.class));
        download(gallery, "Low tone");
        ListView list = list(gallery);
        // Low tone's downloaded row is passed in as the view to reuse for High tone, as a
        // scrolling list would.
        View reused = list.getAdapter().getView(titles(gallery).indexOf("High tone"), row(gallery, "Low tone"), list);
        ImageButton download = reused.findViewById(ViewIdResources.btnDownloadAGFile);
        // The reused view must show the not-downloaded icon, not the state left from Low tone.
        assertEquals(android.R.drawable.stat_sys_download, shadowOf(download.getDrawable()).getCreatedFromResId());
    }
}
