/*
 * Creates, loads and tracks AdMob banner and interstitial ads, keeping one manager per screen kind
 * in static fields that getInstance hands out. initBannerAdMobAd builds the two settings banners;
 * initBannerAd builds the main settings banner plus a calendar banner added to the activity's
 * adMobView container; initInterstitialAdMobAd starts an interstitial load. Each settings banner
 * is built only while its field is null, so later calls reuse the existing view. The inner
 * listener classes log ad events, store a loaded interstitial in m_InterstitialAd and, when a
 * banner is closed, call initBannerAdMobAd again. Constants.TEST_AD switches every request to test
 * unit ids.
 */
package com.solroren.prayers.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;

public class AdManager {
    /**
     * Banner views stay null until the init methods build them; a non-null value stops those
     * methods from building that banner again.
     */
    public AdView m_BannerAdViewSettingsMain;
    public AdView m_BannerAdViewSettingsLoc;
    public AdView m_BannerAdViewCalMain;
    /**
     * Kept in static fields, so each manager outlives the activity that first created it.
     */
    private static AdManager ms_InstancePrayersScreen;
    private static AdManager ms_InstanceCalendarScreen;

    public BannerAdListener m_localBannerAdListenerSettingsMain;
    public BannerAdListener m_localBannerAdListenerSettingsLoc;
    public InterstitialAdListener m_localInterstitialAdListener;
    /**
     * Used to build views, measure the screen width and start loads; for the calendar manager it
     * is replaced on each getInstance call.
     */
    private Activity m_Activity;

    /**
     * Null until an interstitial load succeeds, and set back to null when a load fails.
     */
    public InterstitialAd m_InterstitialAd;

    public enum AdScreen{PrayersScreen, CalendarScreen}

    /**
     * Creates a manager lazily for each screen. The activity is used only on the first call for
     * that screen; later calls return the existing manager, whatever activity they pass, except
     * that the calendar manager takes each calendar screen, for its banner's container.
     */
    public static AdManager getInstance(Activity activity, AdScreen p_AdScreen) {
        switch (p_AdScreen){
            case CalendarScreen:
                if (ms_InstanceCalendarScreen == null) {
                    ms_InstanceCalendarScreen = new AdManager(activity);
            }
                // Updating before the return also lets the context check in initBannerAd notice a
                // new screen and build a fresh calendar banner for it.
                ms_InstanceCalendarScreen.m_Activity = activity;
                return ms_InstanceCalendarScreen;
            case PrayersScreen:
                if (ms_InstancePrayersScreen == null) {
                    ms_InstancePrayersScreen = new AdManager(activity);
                }
                return ms_InstancePrayersScreen;
        }
        // Reached only if the switch matches no case; both enum values return above.
        return ms_InstancePrayersScreen;
    }

    private AdManager(Activity activity) {
        m_Activity = activity;
        Logger.v("AdManager: AdManager(), Calling DataProvider getInstance()");
    }
     /**
      * Starts an asynchronous load, so m_InterstitialAd keeps its old value until
      * InterstitialAdListener receives the result. Each call creates a new listener and a new
      * request.
      */
     public void initInterstitialAdMobAd() {
        // Load interstitial ad here.
        String ADMOB_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        ADMOB_AD_UNIT_ID = Constants.TEST_AD ? "ca-app-pub-3940256099942544/1033173712" : ADMOB_AD_UNIT_ID;
        m_localInterstitialAdListener = new InterstitialAdListener();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(m_Activity,ADMOB_AD_UNIT_ID, adRequest, m_localInterstitialAdListener);
    }

    /**
     * Converts the screen width from pixels to density-independent units, which the anchored
     * adaptive size expects: 1080 px at density 2.625 gives 411.43, and the int cast truncates it
     * to 411.
     */
    private  com.google.android.gms.ads.AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = m_Activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);
    // Get adaptive ad size and return for setting on the ad view.
    return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    m_Activity, adWidth);
}
/**
 * Builds the main and location settings banners, each only if its field is null, so a second call
 * does nothing once both exist. Both use one unit id, chosen by Constants.TEST_AD.
 */
public void initBannerAdMobAd() {
    String ADMOB_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    ADMOB_AD_UNIT_ID = Constants.TEST_AD ? "ca-app-pub-3940256099942544/6300978111" : ADMOB_AD_UNIT_ID;

    if(m_BannerAdViewSettingsMain == null) {
        m_BannerAdViewSettingsMain = new AdView(m_Activity);
        AdSize adSize = getAdSize();
        m_BannerAdViewSettingsMain.setAdSize(adSize);
        m_BannerAdViewSettingsMain.setAdUnitId(ADMOB_AD_UNIT_ID);
        if (!m_BannerAdViewSettingsMain.isLoading())
        {
            Logger.v("AdManager: initBannerAdMobAd(), Main Settings BannerAd will load NEW Ad. Test:" + Constants.TEST_AD);
            Bundle extras = new Bundle();
            // The extras bundle, passed through the AdMob adapter, caps the maximum ad content
            // rating at G.
            extras.putString("max_ad_content_rating", "G");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            m_BannerAdViewSettingsMain.loadAd(adRequest);
        }

        // The listener keeps its own reference to this view so onAdClosed can check whether it is
        // still loading.
        m_localBannerAdListenerSettingsMain = new BannerAdListener(m_BannerAdViewSettingsMain);
        m_BannerAdViewSettingsMain.setAdListener(m_localBannerAdListenerSettingsMain);
    }
    if(m_BannerAdViewSettingsLoc == null) {
        m_BannerAdViewSettingsLoc = new AdView(m_Activity);
        AdSize adSize = getAdSize();
        m_BannerAdViewSettingsLoc.setAdSize(adSize);
        m_BannerAdViewSettingsLoc.setAdUnitId(ADMOB_AD_UNIT_ID);
        if (!m_BannerAdViewSettingsLoc.isLoading())
        {
            Logger.v("AdManager: initBannerAdMobAd(), Loc Settings BannerAd will load NEW Ad. Test:" + Constants.TEST_AD);
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "G");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            m_BannerAdViewSettingsLoc.loadAd(adRequest);
        }

        m_localBannerAdListenerSettingsLoc = new BannerAdListener(m_BannerAdViewSettingsLoc);
        m_BannerAdViewSettingsLoc.setAdListener(m_localBannerAdListenerSettingsLoc);
    }
}

    /**
     * Builds the main settings banner as initBannerAdMobAd does, but not the location banner. It
     * then builds a calendar banner and adds it to the current activity's adMobView container.
     */
    public void initBannerAd() {
        String ADMOB_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
        ADMOB_AD_UNIT_ID = Constants.TEST_AD ? "ca-app-pub-3940256099942544/6300978111" : ADMOB_AD_UNIT_ID;
        if(m_BannerAdViewSettingsMain == null) {
            m_BannerAdViewSettingsMain = new AdView(m_Activity);
            com.google.android.gms.ads.AdSize adSize = getAdSize();
            m_BannerAdViewSettingsMain.setAdSize(adSize);
            m_BannerAdViewSettingsMain.setAdUnitId(ADMOB_AD_UNIT_ID);
            if (!m_BannerAdViewSettingsMain.isLoading())
            {
                Logger.v("MonthView: initBannerAd(), BannerAd will load NEW Add.");
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                m_BannerAdViewSettingsMain.loadAd(adRequest);
            }

            m_localBannerAdListenerSettingsMain = new BannerAdListener(m_BannerAdViewSettingsMain);
            m_BannerAdViewSettingsMain.setAdListener(m_localBannerAdListenerSettingsMain);
        }
        // The view is stored before the container lookup. Once this block has run for a screen,
        // its calendar banner is not created again, even when the container was not found.
        if(m_BannerAdViewCalMain == null || m_BannerAdViewCalMain.getContext() != m_Activity) {
            m_BannerAdViewCalMain = new AdView(m_Activity);
            RelativeLayout adContainer = m_Activity.findViewById(R.id.adMobView);
            if (adContainer != null){
                com.google.android.gms.ads.AdSize adSize = getAdSize();
                m_BannerAdViewCalMain.setAdSize(adSize);
                // In test mode the shared test id is kept; otherwise the calendar banner gets its
                // own unit id instead of the settings one.
                ADMOB_AD_UNIT_ID = Constants.TEST_AD ? ADMOB_AD_UNIT_ID : "YOUR_CALENDAR_BANNER_AD_UNIT_ID";
                m_BannerAdViewCalMain.setAdUnitId(ADMOB_AD_UNIT_ID);
                // The view is attached to the container before its request is sent.
                adContainer.addView(m_BannerAdViewCalMain);
                if (!m_BannerAdViewCalMain .isLoading())
                {
                    Logger.v("MonthView: initBannerAd(), BannerAd will load NEW Add.");
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", "G");
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    m_BannerAdViewCalMain .loadAd(adRequest);
                }

                // The calendar listener goes into the same field as the main settings listener,
                // replacing whatever listener object was held there.
                m_localBannerAdListenerSettingsMain = new BannerAdListener(m_BannerAdViewCalMain );
                m_BannerAdViewCalMain .setAdListener(m_localBannerAdListenerSettingsMain );
            }
            else{
                Logger.w("MonthView: initBannerAd(), adContainer not found!!!.");
            }
        }
    }

    /**
     * Inner class, so a completed load writes straight into the enclosing manager's
     * m_InterstitialAd.
     */
    public class InterstitialAdListener extends InterstitialAdLoadCallback {
        @Override
        public void onAdLoaded(InterstitialAd p_AdMobAd) {
            m_InterstitialAd = p_AdMobAd;
            // The m_InterstitialAd reference will be null until
            // an ad is loaded.
            Logger.d("AdManager: InterstitialAdListener(), Advertisement Admob onAdLoaded().");

        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Clearing the field means a failed load leaves no earlier ad behind for a null check
            // to find.
            m_InterstitialAd = null;
            int error = adError.getCode();
            // Only error code 1 is logged; any other code passes without a log entry.
            switch (error) {
                case 1:
                    Logger.d("AdManager: InterstitialAdListener(), Advertisement Admob onAdFailedToLoad(), error:" + error);
                    break;
            }
        }
    }
    /**
     * Inner class tied to one banner view, able to call the enclosing manager's initBannerAdMobAd
     * when the ad is closed.
     */
    public class BannerAdListener extends AdListener {
        AdView m_BannerAdView;

        public BannerAdListener(AdView adView) {
            m_BannerAdView = adView;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdClicked().");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdImpression().");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdLoaded().");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            int error = adError.getCode();
            // As in the interstitial listener, only code 1 is logged.
            switch (error) {
                case 1:
                    Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdFailedToLoad(), error:" + error);
                    break;
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdOpened().");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.d("AdManager: BannerAdListener(), Advertisement Admob onAdClosed().");
            // With no view to check, initBannerAdMobAd is called directly.
            if (m_BannerAdView == null){
                initBannerAdMobAd();
                return;
            }
            // re-assign a new ad request.
            if (!m_BannerAdView.isLoading())
            {
                m_BannerAdView = null;
                initBannerAdMobAd();
            }
        }
    }

}
