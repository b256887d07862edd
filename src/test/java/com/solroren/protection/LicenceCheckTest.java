/*
 * Drives ProtectionChecker through CheckLicense, which answers -2 while the licence state is
 * unknown and otherwise a 0 or 1 state, and checks what it stores under key_license_token. One
 * test runs the real billing library with no store, so billing never answers. The others put
 * PlayStoreShadow in the billing client and answer its connection and purchase query by hand. Each
 * test resets the shadow first and closes the checker afterwards.
 */
package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.solroren.protection.util.ProtectionData;
import com.solroren.protection.util.ProtectionData.AppMarkets;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The licence check as the app's Protection front sets it up (in-app billing, item "Al-Moazin"):
 * ProtectionChecker over InAppBillingChecker2 and MyBillingImpl on the Play Billing library.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved =
            context.getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, 0);

    @Before
    public void forgetStore() {
        // Drops the previous test's listeners and gives a new latch, so connect() waits for this
        // test's connection request.
        PlayStoreShadow.reset();
    }

    @After
    public void closeChecker() {
        if (ProtectionChecker.getInstance() != null) {
            ProtectionChecker.getInstance().close();
        }
    }

    private ProtectionChecker checker() {
        return ProtectionChecker.getInstance(context,
                new ProtectionData(AppMarkets.IN_APP_BILLING, "Al-Moazin", "http://www.appmaker.example/"));
    }

    /** Lets the billing connection the checker started on AsyncTask's serial executor finish. */
    private static void letBillingConnect() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // This task queues behind the billing connection on AsyncTask's serial executor, so its
        // countdown means that work has run. Idling the main looper then runs whatever it posted
        // back.
        AsyncTask.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAStoreTheLicenceStaysUnknownAndTheSavedStateAnswers() throws Exception {
        // No Play Store on this machine: the library reports billing unavailable, so no answer.
        assertEquals(-2, checker().CheckLicense());
        letBillingConnect();
        assertEquals(-2, checker().CheckLicense());
        assertFalse("an unknown state is not saved", saved.contains("key_license_token"));

        // A state saved by an earlier run answers while the state is unknown, and stays as it was.
        checker().close();
        // A hand-saved 0 stands for a state from an earlier run. While billing stays unknown, the
        // checker answers with it and leaves it unchanged.
        saved.edit().putInt("key_license_token", 0).commit();
        assertEquals(0, checker().CheckLicense());
        letBillingConnect();
        assertEquals(0, checker().CheckLicense());
        // The default of -5 tells a missing key apart from any stored state.
        assertEquals(0, saved.getInt("key_license_token", -5));
    }

    @Test
    @Config(shadows = PlayStoreShadow.class, instrumentedPackages = "com.android.billingclient.api.BillingClientImpl")
    public void aBoughtPremiumItemLicensesAndTheStateIsSaved() throws Exception {
        saved.edit().putInt("key_license_token", 0).commit();
        // Before the store answers, the saved 0 is the answer.
        assertEquals(0, checker().CheckLicense());

        PlayStoreShadow.connect();
        // A bought purchase (state 0) of premium.features turns the answer to 1, and 1 is saved.
        PlayStoreShadow.owns(PlayStoreShadow.purchase("premium.features", 0));

        assertEquals(1, checker().CheckLicense());
        assertEquals(1, saved.getInt("key_license_token", -5));
    }

    @Test
    @Config(shadows = PlayStoreShadow.class, instrumentedPackages = "com.android.billingclient.api.BillingClientImpl")
    public void otherItemsOrAPendingPurchaseLeaveItUnpaid() throws Exception {
        assertEquals(-2, checker().CheckLicense());

        PlayStoreShadow.connect();
        // Neither another product nor a pending (state 4) premium.features purchase licenses. The
        // answer moves from unknown -2 to 0, and 0 is saved.
        PlayStoreShadow.owns(PlayStoreShadow.purchase("other.item", 0),
                PlayStoreShadow.purchase("premium.features", 4));

        assertEquals(0, checker().CheckLicense());
        assertEquals(0, saved.getInt("key_license_token", -5));
    }
}
