/*
 * Runs the licence e-mail wizard against a local LicenceServer whose address is stored as the
 * server_url default preference, with an earlier account saved in the checker's preferences. The
 * login dialog is opened by reflection, filled with a new e-mail and password, and confirmed. The
 * test then polls the main looper until a toast appears. It checks that only the reset request
 * reached the server, the refusal toast shows, the progress dialog has closed, and the wizard's
 * page and button are unchanged.
 */
package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.licence.LicenceServer;

/**
 * The licence e-mail wizard against the licence-server stand-in, which the server_url setting
 * puts in place of the wizard's fixed address.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * start(0) returns the address that the test stores as server_url; the server is stopped after
     * each test.
     */
    private final LicenceServer server = new LicenceServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theServersRefusalOfTheResetIsShownAndTheWizardStaysOnItsPage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", server.start(0)).commit();
        context.getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, 0).edit()
                .putString(ProtectionChecker.KEY_PFLICENSE_ACCOUNT, "old@example.com").commit();
        Wizard wizard = Robolectric.buildActivity(Wizard.class, new Intent(context, Wizard.class)
                .putExtra("STR_APP_URL_KEY", "http://www.appmaker.example/")).setup().get();

        ViewFlipper pages = (ViewFlipper) wizard.findViewById(1);
        // The page is recorded before the login so the test can show the wizard did not move on.
        int page = pages.getDisplayedChild();
        // The wizard builds no page that opens its login dialog, so the test opens it.
        Method showLoginDialog = Wizard.class.getDeclaredMethod("showLoginDialog", String.class);
        showLoginDialog.setAccessible(true);
        showLoginDialog.invoke(wizard, "old@example.com");
        // Runs the posted work that shows the dialog, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(320)).setText("new@example.com");
        ((EditText) login.findViewById(310)).setText("secret");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server's reply arrives on another thread, so the loop sleeps and idles for up to 500
        // × 20 ms, about 10 s, until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("/checkout/reset_license.php"), server.getRequests());
        assertEquals("Incorrect login information!", ShadowToast.getTextOfLatestToast());
        // After the click, the latest dialog is the progress dialog, no longer the login dialog.
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("no next page", page, pages.getDisplayedChild());
        assertEquals("Go", ((Button) wizard.findViewById(3)).getText().toString());
    }
}
