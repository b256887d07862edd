/*
 * A singleton that pairs a fixed product record with a ProtectionChecker billing helper and merges
 * the helper's license state with the ad state kept in Settings2. getInstance builds the instance
 * once: the constructor fixes the product, then initBilling derives the helper from it. Every
 * later helper call first passes the stored context through setContextIfNeeded when it is
 * non-null. The predicates query the helper and Settings2 anew on each call and cache nothing.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;

import app.billing.ProductInfo;
import app.billing.ProductInfo.Store;
import com.solroren.protection.ProtectionChecker;
import com.solroren.protection.util.ProtectionData;
import app.util2.LogFileManager;

public class Protection {
    private final Context context;
    private final boolean trial;
    private final ProductInfo product;
    private static Protection instance;
    private ProtectionChecker billingHelper;
    private int runVersion;

    private boolean isStore(Store store) {
        if (product==null) return false;
        return store.ordinal() == product.store.ordinal();
    }

    public static Protection getInstance(Context context) {
        if (instance ==null) {
            initInstance(context);
        }
        return instance;
    }
    /**
     * The predicates below compare this value with 0 and treat negative values as unlicensed.
     */
    private int getLicenseState() {
        if (context!=null) {
            billingHelper.setContextIfNeeded(context);
        }
        int state = billingHelper.CheckLicense();
        LogFileManager.logDebugFrom(this, "Al-Moazin license state="+state);
        return state;
    }
    private static void initInstance(Context context) {
        if (instance ==null) {
            instance =new Protection(context);
            // initBilling reads product.store, so it must follow the constructor that sets the
            // product.
            instance.initBilling(context);
        } else {
            LogFileManager.logInfo("Protection: init(), Warning .. No need to reinitialize a new instance of Protection.");
        }
    }
    /**
     * Static but reads the singleton's context, so getInstance must have run first; a missing
     * context or package name counts as lite, as does any name ending in ".lite".
     */
    public static boolean isLite() {
        Context ctx= instance.context;
        String pkgName = null;
        if (ctx!=null)
            pkgName=ctx.getPackageName();
        return (pkgName ==null || pkgName.endsWith(".lite"));
    }
    /**
     * trial is always false. The product always takes the first entry of rememberOrder, so
     * isMarketVersion and isDirectCheckout return false.
     */
    private Protection(Context context) {
        this.trial = false;
        this.context = context;
        Store[] rememberOrder = {Store.IN_APP_BILLING, Store.SAMSUNG_APPS, Store.ANDROID_MARKET, Store.SOLROREN_CHECKOUT};

        Store paidStore = rememberOrder[0];
        this.product = new ProductInfo(paidStore, "Al-Moazin", "http://www.appmaker.example/mobile/index.php/en/products/99-almoazin-en");
    }
    private void initBilling(Context context) {
        // The Store ordinal indexes AppMarkets.values(), so both enums must keep their constants
        // in matching order; IN_APP_BILLING, ordinal 0, picks the first market.
        billingHelper = ProtectionChecker.getInstance(context, new ProtectionData(ProtectionData.AppMarkets.values()[product.store.ordinal()], product.sku, product.title));
    }
    public void checkLicense(Activity callerActivity) {
        if (context!=null) {
            billingHelper.setContextIfNeeded(context);
        }
        billingHelper.displayInAppPurchase(callerActivity);
    }
    public void markAdShown() {
        // Saving ad state 1 makes getAdState positive. After that, isUnlicensed returns false and
        // isAdsOrUnlicensed returns true without consulting the license.
        Settings2.getInstance(context).saveAdState(1);
    }
    public void refreshLicense() {
        if (context!=null) {
            billingHelper.setContextIfNeeded(context);
        }
        billingHelper.forceReCheckLicense();
    }

    public int getAdState() {
        int state = Settings2.getInstance(context).getAdState();
        LogFileManager.logDebugFrom(this, "Al-Moazin Ad state="+state);
        return state;
    }

    public int getProtectionState() {
        int state = getLicenseState();
        // offset the license state by 200 when an ad state is set, otherwise by 100
        final int addState = getAdState();
        // E.g. license state -1 with ad state 1 gives 199, and license state 0 with no ad state
        // gives 100.
        if (addState>0) {
            state += 200;
        } else {
            state += 100;
        }
        return state;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public boolean isMarketVersion() {
        return isStore(Store.ANDROID_MARKET);
    }
    public boolean isUnlicensed() {
        // A positive ad state returns early, so the billing helper is not queried at all.
        if (getAdState() > 0) return false;
        return getLicenseState() < 0;
    }
    public boolean isLicensedWithoutAds() {
        return (getLicenseState() == 0 && getAdState() > 0);
    }
    public boolean isAdsOrUnlicensed() {
        if (getAdState() > 0) return true;
        // True for any positive ad state or any nonzero license state, negative or positive.
        return (getLicenseState() != 0);
    }

    public boolean isDirectCheckout() {
        return isStore(Store.SOLROREN_CHECKOUT);
    }
    public boolean isPurchased() {
        if (context!=null) {
            billingHelper.setContextIfNeeded(context);
        }
        // The answer is the helper's service-started flag.
        return billingHelper.isServiceStarted();
    }

    public void setRunVersion(Context context, int version) {
        // Repeating the stored version returns before logging; version 100 is logged as paid, any
        // other as lite.
        if (runVersion==version) return;
        runVersion =version;
        boolean lite = (runVersion !=100);
        LogFileManager.logDebugFrom(this, "Al-Moazin run as "+ (lite ? "lite version" : "paid version"));
    }
}
