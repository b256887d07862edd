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

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res2.ViewIdResources;

/** Banners and the interstitial for unlicensed use, with no ad service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** The managers are kept in statics, one per screen type; each test starts afresh. */
    @After
    public void forgetManagers() throws Exception {
        for (String name : new String[] {"prayersInstance", "calendarInstance"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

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
    }
}
