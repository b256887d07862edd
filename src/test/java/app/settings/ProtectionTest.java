/*
 * Checks the answers Protection gives for four licence states. The states are: nothing saved, a
 * saved token of 0, an ad marked shown, and a purchase reported by PlayStoreShadow. Each test
 * starts with the store stub reset. Each ends by closing ProtectionChecker and nulling the static
 * instance fields of Protection and Settings2, so the next getInstance builds fresh objects. The
 * states seen are 98, 100, 200 and 101.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.solroren.protection.PlayStoreShadow;
import com.solroren.protection.ProtectionChecker;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The licence front the screens ask. The wakeup and Jumuah reminders need isAdsOrUnlicensed()
 * (the code's name for "licensed or ad-enabled"); the audio gallery limits downloads to one a day
 * when !isAdsOrUnlicensed() || isLicensedWithoutAds(), that is when the licence state is 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * key_license_token is written into ProtectionChecker's own preferences file. It plays the
     * answer an earlier run saved.
     */
    private final SharedPreferences saved =
            context.getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, 0);

    @Before
    public void forgetStore() {
        // Resets the store stub before each test, so a connection or purchase from one test does
        // not carry into the next.
        PlayStoreShadow.reset();
    }

    /** Protection, its checker and Settings2 (which caches the ad state) are singletons. */
    @After
    public void forgetInstances() throws Exception {
        // The checker may not exist yet, for example when the test never asked for one, so close()
        // is called only on an instance that exists.
        if (ProtectionChecker.getInstance() != null) {
            ProtectionChecker.getInstance().close();
        }
        for (Class<?> singleton : new Class<?>[] {Protection.class, Settings2.class}) {
            // Reflection sets the private static field "instance" to null. If either class names
            // that field differently, @After throws NoSuchFieldException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * This repeats the gallery's condition. In these tests it is true for states 100 and 200, and
     * false for 98 and 101.
     */
    private static boolean galleryLimited(Protection protection) {
        return !protection.isAdsOrUnlicensed() || protection.isLicensedWithoutAds();
    }

    @Test
    public void withoutAStoreTheUnknownStateCountsAsTheCodeSaysAndTheSavedStateGates() {
        Protection protection = Protection.getInstance(context);
        assertTrue(protection.isUnlicensed());
        assertTrue(protection.isAdsOrUnlicensed());
        assertFalse(galleryLimited(protection));
        assertEquals(98, protection.getProtectionState());

        // An earlier run's "not bought" answers while the store gives none: features gated.
        saved.edit().putInt("key_license_token", 0).commit();
        // The instance created before the token was written now answers differently. The saved
        // value is therefore consulted after construction, not only in getInstance.
        assertFalse(protection.isUnlicensed());
        assertFalse(protection.isAdsOrUnlicensed());
        assertTrue(galleryLimited(protection));
        assertEquals(100, protection.getProtectionState());
    }

    @Test
    public void anAdShownCountsAsLicensedWithAdsButKeepsTheGalleryLimit() {
        saved.edit().putInt("key_license_token", 0).commit();
        Protection protection = Protection.getInstance(context);
        // With a saved 0, marking an ad shown moves the state from 100 to 200.
        protection.markAdShown();

        assertFalse(protection.isUnlicensed());
        assertTrue(protection.isLicensedWithoutAds());
        assertTrue(protection.isAdsOrUnlicensed());
        assertTrue(galleryLimited(protection));
        assertEquals(200, protection.getProtectionState());
    }

    @Test
    @Config(shadows = PlayStoreShadow.class, instrumentedPackages = "com.android.billingclient.api.BillingClientImpl")
    public void aPurchaseTheStoreReportsUngatesTheFeatures() throws Exception {
        saved.edit().putInt("key_license_token", 0).commit();
        Protection protection = Protection.getInstance(context);
        assertFalse(protection.isAdsOrUnlicensed());

        // The store connects and then reports "premium.features" as owned. The same Protection
        // instance then answers 101 with no further call on it.
        PlayStoreShadow.connect();
        PlayStoreShadow.owns(PlayStoreShadow.purchase("premium.features", 0));

        assertTrue(protection.isAdsOrUnlicensed());
        assertFalse(galleryLimited(protection));
        assertFalse(protection.isUnlicensed());
        assertEquals(101, protection.getProtectionState());
    }
}
