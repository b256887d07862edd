/*
 * Creates, sizes and loads AdMob banners and an interstitial for the app's screens. getInstance
 * keeps one manager per screen type. initBannerAd2 sets up the main banner plus a banner placed in
 * the current screen's container. initBannerAdMobAd2 sets up the main banner plus a second banner
 * on the same ad unit. Each banner gets a BannerAdListener that logs events and, when an ad
 * closes, calls initBannerAdMobAd2 again. loadInterstitialAd requests an interstitial
 * asynchronously, and its listener stores the result in interstitialAd.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.res2.ViewIdResources;
import app.util2.AppConfig;
import app.util2.LogFileManager;

public class AdManager {
    /**
     * Each instance is created on first request and kept in a static field. An activity passed on
     * later calls is ignored, except by the calendar instance, which takes each calendar screen so
     * that its banner goes into that screen's container.
     */
    private static AdManager prayersInstance, calendarInstance;
    private Activity activity;
    /**
     * Each of these views is created only while its field is null, so once set it is kept for the
     * life of the manager. The one exception is containerBannerAd, which is replaced for each new
     * activity.
     */
    public AdView mainBannerAd, locBannerAd, containerBannerAd;
    public InterstitialAd interstitialAd;
    /**
     * initBannerAd2 overwrites mainBannerListener with the container banner's listener. The main
     * banner keeps the listener it was given first.
     */
    public BannerAdListener mainBannerListener, locBannerListener;
    public InterstitialListener interstitialListener;

    public enum AdScreenType {
        PrayersScreen, CalendarScreen
    }

    /**
     * Both enum constants return inside the switch. A null type makes the enum switch throw
     * NullPointerException, so the final return is never reached.
     */
    public static AdManager getInstance(Activity activity, AdScreenType adScreenType) {
        switch (adScreenType) {
            case CalendarScreen:
                if (calendarInstance == null) {
                    calendarInstance = new AdManager(activity);
                }
                // Re-pointing the activity makes getAdSize and any new AdView use the calendar
                // screen currently showing.
                calendarInstance.activity = activity;
                return calendarInstance;
            case PrayersScreen:
                if (prayersInstance == null) {
                    prayersInstance = new AdManager(activity);
                }
                // The prayers instance keeps the activity it was created with.
                return prayersInstance;
        }
        return prayersInstance;
    }

    private AdManager(Activity activity) {
        this.activity = activity;
        LogFileManager.logVerbose("AdManager: AdManager(), Calling DataProvider getInstance()");
    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner in the current
     * orientation. For example, 1080 px at density 2.625 gives 411.43, which is truncated to 411
     * dp.
     */
    private AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void initBannerAd2() {
        // adMobTestId holds the same test unit as the main-banner branch. adId is assigned in each
        // block before it is used there.
        String adId, adMobTestId = "ca-app-pub-3940256099942544/6300978111";

        // Initiate AdMob Main google bannerAd View
        if (mainBannerAd == null) {
            if (AppConfig.testMode) {
                adId = "ca-app-pub-3940256099942544/6300978111"; //test id
            } else {
                adId = "YOUR_MAIN_BANNER_AD_UNIT_ID"; //real id
            }

            mainBannerAd = new AdView(activity);
            AdSize adSize = getAdSize();
            mainBannerAd.setAdSize(adSize);
            mainBannerAd.setAdUnitId(adId);

            if (!mainBannerAd.isLoading()) {
                LogFileManager.logVerbose("MonthView: initBannerAd(), BannerAd will load NEW Add.");
                Bundle extras = new Bundle();
                // Setting the max_ad_content_rating extra to G asks AdMob for general-audience ads
                // only.
                extras.putString("max_ad_content_rating", "G");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mainBannerAd.loadAd(request);
            }

            mainBannerListener = new BannerAdListener(mainBannerAd);
            mainBannerAd.setAdListener(mainBannerListener);
        }

        // Initiate AdMob Monthly contained google bannerAd View
        if (containerBannerAd == null || containerBannerAd.getContext() != activity) {
            // The view is assigned before the container lookup. If the container is missing, the
            // view stays unattached and unloaded, and later calls from that screen skip this block.
            containerBannerAd = new AdView(activity);
            // The container must be a RelativeLayout, because the cast below fails for any other
            // view type.
            View adCont = activity.findViewById(ViewIdResources.adMobView);
            if (adCont != null) {
                AdSize adSize = getAdSize();
                containerBannerAd.setAdSize(adSize);

                if (AppConfig.testMode) {
                    adId = adMobTestId; //test id
                } else {
                    adId = "YOUR_MONTH_BANNER_AD_UNIT_ID"; //real id
                }

                containerBannerAd.setAdUnitId(adId);
                ((RelativeLayout) adCont).addView(containerBannerAd);

                if (!containerBannerAd.isLoading()) {
                    LogFileManager.logVerbose("MonthView: initBannerAd(), BannerAd will load NEW Add.");
                    Bundle extras = new Bundle();
                    extras.putString("max_ad_content_rating", "G");
                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    containerBannerAd.loadAd(request);
                }

                // This replaces the field that held the main banner's listener. The main banner is
                // still registered with its own listener object.
                mainBannerListener = new BannerAdListener(containerBannerAd);
                containerBannerAd.setAdListener(mainBannerListener);
            } else {
                LogFileManager.logWarning("MonthView: initBannerAd(), adContainer not found!!!.");
            }
        }
    }

    /**
     * Both banners share one ad unit ID. A banner is created and loaded only if its field is still
     * null, so calling this again, as onAdClosed does, leaves existing banners untouched.
     */
    public void initBannerAdMobAd2() {
        String adId;

        if (AppConfig.testMode) {
            adId = "ca-app-pub-3940256099942544/6300978111"; //test id
        } else {
            adId = "YOUR_MAIN_BANNER_AD_UNIT_ID"; //real id
        }

        // Main settings banner
        if (mainBannerAd == null) {
            mainBannerAd = new AdView(activity);
            AdSize adSize = getAdSize();
            mainBannerAd.setAdSize(adSize);
            mainBannerAd.setAdUnitId(adId);

            if (!mainBannerAd.isLoading()) {
                LogFileManager.logVerbose("AdManager: initBannerAdMobAd(), Main Settings BannerAd will load NEW Ad. Test:" + AppConfig.testMode);
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mainBannerAd.loadAd(request);
            }

            mainBannerListener = new BannerAdListener(mainBannerAd);
            mainBannerAd.setAdListener(mainBannerListener);
        }

        // Initiate AdMob Loc contained google bannerAd View
        if (locBannerAd == null) {
            locBannerAd = new AdView(activity);
            AdSize adSize = getAdSize();
            locBannerAd.setAdSize(adSize);
            locBannerAd.setAdUnitId(adId);

            if (!locBannerAd.isLoading()) {
                LogFileManager.logVerbose("AdManager: initBannerAdMobAd(), Loc Settings BannerAd will load NEW Ad. Test:" + AppConfig.testMode);
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                locBannerAd.loadAd(request);
            }

            locBannerListener = new BannerAdListener(locBannerAd);
            locBannerAd.setAdListener(locBannerListener);
        }

    }

    /**
     * Each call creates a new listener and starts a new load. interstitialAd stays unchanged until
     * the load callback runs.
     */
    public void loadInterstitialAd() {
        String adId;

        if (AppConfig.testMode) {
            adId = "ca-app-pub-3940256099942544/1033173712"; //test id
        } else {
            adId = "YOUR_INTERSTITIAL_AD_UNIT_ID"; //real id
        }

        interstitialListener = new InterstitialListener();

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, adId, interstitialAdRequest,
                interstitialListener);
    }

    public class InterstitialListener extends InterstitialAdLoadCallback {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // The interstitialAd reference will be null until
            // an ad is loaded.
            AdManager.this.interstitialAd = interstitialAd;

            LogFileManager.logDebug("AdManager: InterstitialAdListener(), Advertisement Admob onAdLoaded().");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Clearing the field on failure means callers see null instead of an earlier ad. Only
            // error code 1 is logged.
            AdManager.this.interstitialAd = null;
            int error = adError.getCode();
            if( error == 1 ) {
                LogFileManager.logDebug("AdManager: InterstitialAdListener(), Advertisement Admob onAdFailedToLoad(), error:" + error);
            }
        }
    }

    /**
     * Holds the banner it was attached to so that onAdClosed can decide whether to re-run banner
     * setup.
     */
    public class BannerAdListener extends AdListener {
        AdView adView;

        public BannerAdListener(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            if( adError.getCode() == 1 ) {
                LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdFailedToLoad(), error:" + adError.getCode());
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdLoaded().");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdClosed().");
            // If the banner is not loading, the listener drops its reference and re-runs setup.
            // After that first drop, every later close re-runs setup straight away. If the banner
            // is still loading, nothing happens.
            if( adView == null ) {
                initBannerAdMobAd2();
            } else if( !adView.isLoading() ) {
                adView = null;
                initBannerAdMobAd2();
            }
        }


        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdOpened().");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdClicked().");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LogFileManager.logDebug("AdManager: BannerAdListener(), Advertisement Admob onAdImpression().");
        }
    }
}
