package com.solroren.prayers.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.data.LocationsDataProvider;
import app.res2.RawResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import app.util2.LogFileManager;
import host.Host;

/**
 * The About screen from the main menu: its version line, the privacy policy and editions dialogs,
 * and "Send logs", which offers a zip of the log files to a mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsItsVersionAndDialogsAndSendsTheLoggedLinesZipped() throws Exception {
        Host.install();
        // A saved location is in place before the home screen is built.
        Settings2.getInstance(app).saveLocation(LocationsDataProvider.getInstance(app).getLocation(1, false));
        ActivityController<PrayersScreen> home = Robolectric.buildActivity(PrayersScreen.class).setup();
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(home.get()).clickMenuItem(ViewIdResources.id_menu_about));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutScreen.class.getName(), open.getComponent().getClassName());
        // The about screen is built from the very intent the home screen started, so any extras in
        // it reach the screen.
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class, open).setup().get();

        // versionName 1.0: version 1, build 0; the free edition (L) without a licence (U), logging
        // on; a debug build without a licence account adds the start of the device's id.
        assertEquals("Version 1, build 0(L.U)-(Log) (" + Settings2.getInstance(app).getGuid().substring(0, 10) + ")",
                ((TextView) about.findViewById(ViewIdResources.txtVersionNumber)).getText().toString());
        assertEquals("Copyright © 2009-2024", ((TextView) about.findViewById(ViewIdResources.txtCopyrights)).getText().toString());

        about.findViewById(ViewIdResources.txtPrivacyPolicy).performClick();
        assertDialog("Privacy policy", RawResources.privacy_policy);
        about.findViewById(ViewIdResources.btnVersionInfo).performClick();
        assertDialog("Editions", RawResources.paid_specs); // the free edition tells of the full one

        // The line is logged before the click, so the zip's logcat file has to contain it.
        LogFileManager.logInfo("a line for the report");
        View send = about.findViewById(ViewIdResources.txtSendReports);
        // The entry is visible, as expected with logging on, which the version line shows as
        // (Log).
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The zip is made off the main thread. The loop polls up to 500 × 20 ms and idles the main
        // looper each round, so work posted back can start the chooser.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/zip", mail.getType());
        assertEquals("support@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The read grant lets the receiving mail app open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solroren.prayers.lite.provider/reports/logs.zip", zip.toString());

        Map<String, String> files = new HashMap<>();
        // Read through the app's content resolver, that is through the provider behind the URI,
        // not from a file path.
        try (InputStream in = app.getContentResolver().openInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                // readAllBytes on a ZipInputStream reads only the current entry.
                files.put(entry.getName(), new String(entries.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // The failure message prints every file found, so a missing name or line can be seen.
        assertTrue(files.toString(), files.get("sys_logcat.log.txt").contains("I/Prayers: a line for the report"));
    }

    /** The latest dialog has the title and shows the raw text in its web view. */
    private void assertDialog(String title, int raw) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        WebView page = dialog.findViewById(ViewIdResources.webview);
        // The web view's load data is base64 text; decoding it as UTF-8 gives the page compared
        // with the raw resource.
        String shown = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        try (InputStream in = app.getResources().openRawResource(raw)) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), shown);
        }
        // Dismissing the dialog keeps it from lingering; getLatestDialog then moves to the next
        // dialog shown.
        dialog.dismiss();
    }
}
