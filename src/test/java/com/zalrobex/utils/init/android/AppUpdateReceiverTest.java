/*
 * Sends the package-replaced broadcast to the app. With location permission granted and a
 * configuration that asks to start on update, the receiver must enable the Weplan SDK and record
 * SdkInitializedOnUpdate in the WeplanSdkInit preferences. A second update after the user disables
 * the SDK must leave it off. The test installs its stub configuration through setSdkConfig and
 * clears it afterwards.
 */
package com.zalrobex.utils.init.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrobex.utils.async.BackgroundExecutor;
import com.zalrobex.utils.init.Weplan;
import com.zalrobex.utils.init.domain.config.SdkConfig;
import com.zalrobex.utils.init.repository.config.BuildSdkConfigRepositoryKt;
import com.zalrobex.weplansdk.WeplanSdk;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    @After
    public void tearDown() {
        // Clearing keeps the stub configuration from reaching later tests.
        BuildSdkConfigRepositoryKt.setSdkConfig(null);
    }

    private static void deliverUpdate(Application app) throws Exception {
        // Addressed to the app's own package, since Android sends MY_PACKAGE_REPLACED only to the
        // app that was updated.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Idling delivers the broadcast to the receiver before the background wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver works in doAsync: wait for that thread to finish the task.
        BackgroundExecutor.INSTANCE.submit(() -> Unit.INSTANCE).get();
    }

    @Test
    public void updateEnablesTheSdkOnceAndRecordsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BuildSdkConfigRepositoryKt.setSdkConfig(new SdkConfig() {
            public boolean areCredentialsValid() { return true; }
            public boolean isLogoEnabled() { return false; }
            public boolean startOnUpdate() { return true; }
            public String getClientId() { return "client"; }
            public String getClientSecret() { return "secret"; }
        });

        deliverUpdate(app);
        assertTrue(WeplanSdk.isEnabled(app));
        assertTrue(app.getSharedPreferences("WeplanSdkInit", Context.MODE_PRIVATE)
                .getBoolean("SdkInitializedOnUpdate", false));

        // The user turns it off; the next update must not turn it on again.
        Weplan.Sdk.disable(app);
        // This update finds the recorded flag already set.
        deliverUpdate(app);
        assertFalse(WeplanSdk.isEnabled(app));
    }
}
