package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.solroren.calendar.ui.activity.MonthView;
import com.solroren.calendar.ui.prefs.CalendarPreferences;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.preference.AdPreference;
import com.solroren.prayers.ui.preference.LocationScreen;
import com.solroren.prayers.ui.preference.SettingsScreen;
import com.solroren.protection.ProtectionChecker;

import org.robolectric.shadows.ShadowLog;

import app.res2.ViewIdResources;
import host.Fresh;

/** Banners and the interstitial for unlicensed use, with no ad service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Rule
    public final ExternalResource freshProcess = Fresh.processRule(); // the managers are kept in statics

    @Test
    public void theCalendarBannerFillsItsContainerAndAClosedBannerBringsTheMissingOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        container.setId(ViewIdResources.adMobView);
        activity.setContentView(container);

        AdManager ads = AdManager.getInstance(activity, AdManager.AdScreenType.CalendarScreen);
        assertSame(ads, AdManager.getInstance(activity, AdManager.AdScreenType.CalendarScreen));
        assertNotSame(ads, AdManager.getInstance(activity, AdManager.AdScreenType.PrayersScreen));
        ads.initBannerAd2();
        ads.loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the container banner is placed; it stays an empty area as its load failed.
        assertEquals(1, container.getChildCount());
        assertSame(ads.containerBannerAd, container.getChildAt(0));
        assertEquals(0, ads.containerBannerAd.getChildCount());
        assertNull(ads.mainBannerAd.getParent());
        assertNull("a failed load leaves no interstitial to show", ads.interstitialAd);

        // Closing a banner asks for the settings banners: only the one still missing is made.
        AdView main = ads.mainBannerAd;
        assertNull(ads.locBannerAd);
        ads.mainBannerListener.onAdClosed();
        assertSame(main, ads.mainBannerAd);
        assertNotNull(ads.locBannerAd);

        // A calendar screen opened again gets its banner in its own container.
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout second = new RelativeLayout(again);
        second.setId(ViewIdResources.adMobView);
        again.setContentView(second);
        AdManager.getInstance(again, AdManager.AdScreenType.CalendarScreen).initBannerAd2();
        assertEquals(1, second.getChildCount());
    }

    /**
     * Lite, as Play's saved answer "not bought" (0) makes it: the launcher screen and the calendar
     * ask for their banners and the interstitial, and the settings hub, the location screen and
     * the calendar settings keep their banner slot. The stand-in answers each load with no fill.
     */
    @Test
    public void asLiteEveryAdIsAskedForAndTheSettingsScreensShowTheirBannerSlot() {
        RuntimeEnvironment.getApplication().getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, 0)
                .edit().putInt("key_license_token", 0).commit();
        PrayersScreen home = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        MonthView month = Robolectric.buildActivity(MonthView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AdManager ads = AdManager.getInstance(home, AdManager.AdScreenType.PrayersScreen);
        AdManager calendarAds = AdManager.getInstance(month, AdManager.AdScreenType.CalendarScreen);
        assertEquals(4, bannerLoads());
        assertNotNull(ads.interstitialListener);
        assertNull("no fill", ads.interstitialAd);
        assertSame(calendarAds.containerBannerAd, ((RelativeLayout) month.findViewById(ViewIdResources.adMobView)).getChildAt(0));
        assertSame(ads.mainBannerAd, adSlot(SettingsScreen.class).adView);
        assertNotNull(adSlot(LocationScreen.class));
        assertNotNull(adSlot(CalendarPreferences.class));
    }

    /** Licensed (on a fresh install the state is unknown, which counts as licensed): no ad is asked for. */
    @Test
    public void licensedNoAdIsAskedForAndNoScreenShowsABannerSlot() {
        Robolectric.buildActivity(PrayersScreen.class).setup();
        MonthView month = Robolectric.buildActivity(MonthView.class).setup().get();
        assertEquals(0, ((RelativeLayout) month.findViewById(ViewIdResources.adMobView)).getChildCount());
        assertNull(adSlot(SettingsScreen.class));
        assertNull(adSlot(LocationScreen.class));
        assertNull(adSlot(CalendarPreferences.class));
        assertEquals(0, bannerLoads());
        assertNull(AdManager.getInstance(month, AdManager.AdScreenType.PrayersScreen).interstitialListener);
    }

    /** The banner loads AdManager has logged just before asking for each. */
    private static long bannerLoads() {
        return ShadowLog.getLogsForTag("Prayers").stream().filter(log -> log.msg.contains("BannerAd will load NEW Ad")).count();
    }

    private static AdPreference adSlot(Class<? extends AppCompatActivity> screen) {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("adPref");
    }
}
