/*
 * Keeps one shared Protection that holds the app's market data and a ProtectionChecker, and
 * answers license and ad questions by combining the checker's license state with the ad state
 * stored in Settings. The first getInstance call builds the instance and its checker, and later
 * calls return that same object, so the first context passed is the one kept. Each method that
 * queries the checker first hands it the stored context. isLiteVersion is static and reads
 * ms_Instance directly, so getInstance must have run before it.
 */
package com.solroren.prayers;

import android.app.Activity;
import android.content.Context;

import com.solroren.update.utils.Logger;
import com.solroren.protection.ProtectionChecker;
import com.solroren.protection.util.ProtectionData;
import com.solroren.protection.util.ProtectionData.AppMarkets;

/**
 * This class is a wrapper around another protection classes. That is to separate Prayers from
 * protection class. Change its code here only!!
 */
public class Protection {
  // Fields
  private static Protection ms_Instance;
  // Data
  private ProtectionChecker m_Checker;
  private final Context m_Context;
  private final ProtectionData m_ProtectionData;
  /**
   * Being false, this leaves isLicensedOrAdEnabled to the ad and license checks alone.
   */
  private final boolean FORCE_LICENSED = false;

  private Protection(final Context context) {
    super();
    m_Context = context;
	// This market is what equalsMarket compares against, so with IN_APP_BILLING both
	// isAndroidMarket and isSolrorenCheckout return false.
	AppMarkets market = AppMarkets.IN_APP_BILLING;
	m_ProtectionData =
			new ProtectionData(
					market,
				"Al-Moazin",
				"http://www.vendor.example/mobile/index.php/en/products/99-almoazin-en");
  }

private static void init(final Context context) {
    if (ms_Instance == null) {
      ms_Instance = new Protection(context);
      // prepare must follow the constructor, because it passes the already-built m_ProtectionData
      // to the checker.
      ms_Instance.prepare(context);
    } else {
      Logger.i("Protection: init(), Warning .. No need to reinitialize a new instance of"
          + " Protection.");
    }
  }

  public static Protection getInstance(final Context context) {
    if (ms_Instance == null) {
      init(context);
    }
    return ms_Instance;
  }

  private void prepare(final Context context) {
    m_Checker = ProtectionChecker.getInstance(context, getProtectionData());
  }

  public boolean isLicensedByAd() {
      // True only when the checker reports state 0 and the stored ad state is positive.
      boolean result =
              getLicenseState() == 0 &&
      getAdState() > 0;
      return result;
  }

  public boolean isLicensedOrAdEnabled() {
    boolean result;
    // A positive ad state is enough on its own; otherwise any nonzero license state counts, so ad
    // state 0 with license state -1 still yields true.
    if (getAdState() > 0) {
      result = true;
    } else {
      result = (getLicenseState() != 0);
    }

    result = FORCE_LICENSED || result;
    return result;
  }

    public boolean isLicensePending() {
        // Pending means ads are off and the license state is negative; with ads on it is never
        // pending.
        boolean result =
        getAdState() > 0 ?
                false : (getLicenseState() < 0);
        return result;
    }

    private int getLicenseState() {
    if (this.m_Context != null) {
      m_Checker.setContextIfNeeded(m_Context);
    }
    int state = m_Checker.CheckLicense();
    Logger.d(this, "Al-Moazin license state=" + state);
    return state;
  }

  public int getLicenseStateForLogging() {
    int state = getLicenseState();
    // Adds LITE or PAID offsets, so license state 1 gives 201 with ads on and 101 with ads off.
    if (getAdState() > 0) {
        state += 200; // LITE
    }
    else {
        state += 100; // PAID
    }
    return state;
  }

  public int getAdState() {
    Settings settings = Settings.getInstance(m_Context);
    int state = settings.getAdState();
    Logger.d(this, "Al-Moazin Ad state=" + state);
    return state;
  }

  public void enableAdState() {
    Settings settings = Settings.getInstance(m_Context);
    // getAdState callers test for a value above 0, so 1 enables and 0 disables.
    settings.setAdState(1);
  }

  public void disableAdState() {
    Settings settings = Settings.getInstance(m_Context);
    settings.setAdState(0);
  }

  public boolean isPackageUpdatesEnabled() {
      m_Checker.setContextIfNeeded(m_Context);
      return m_Checker.isPackageUpdatesEnabled();
  }

  public boolean isAndroidMarket() {
    return equalsMarket(AppMarkets.ANDROID_MARKET);
  }

  public boolean isSolrorenCheckout() {
    return equalsMarket(AppMarkets.SOLROREN_CHECKOUT);
  }

  private boolean equalsMarket(final AppMarkets marketToCompare) {
    if (m_ProtectionData == null) {
      return false;
    }
    // Matching is by ordinal, so only the identical enum constant matches.
    return (marketToCompare.ordinal()==m_ProtectionData.mCheckMarket.ordinal());
  }

  public ProtectionData getProtectionData() {
    return m_ProtectionData;
  }

  public static boolean isLiteVersion() {
    Context context = ms_Instance.m_Context;
    String packageName = null;
    if (context != null) {
      packageName = context.getPackageName();
    }
    // A missing context or package name is treated as the lite version.
    boolean isLite = packageName == null || packageName.endsWith(".lite");
    return isLite;
  }

  public boolean isServiceStarted() {
    if (this.m_Context != null) {
        m_Checker.setContextIfNeeded(m_Context);
    }
    return m_Checker.isServiceStarted();
  }

  public void displayInAppPurchase(Activity activity) {
    if (this.m_Context != null) {
        m_Checker.setContextIfNeeded(m_Context);
    }
    m_Checker.displayInAppPurchase(activity);
  }

  public void forceReCheckLicense() {
    if (this.m_Context != null) {
        m_Checker.setContextIfNeeded(m_Context);
    }
    m_Checker.forceReCheckLicense();
  }

  private int m_nAppState;
  public static final int PAID = 100;
  public static final int LITE = 200;
  public static final String EXTRA_QIBLAH_ENABLED = "extra_qiblah_enabled";

  public void runAs(Context context, int nAppState) {
      // Logs only on a change, and m_nAppState starts at 0, so the first call with PAID or LITE
      // always logs.
      if (m_nAppState != nAppState) {
          m_nAppState = nAppState;
          Logger.d(this, "Al-Moazin run as " +
                  (nAppState == PAID ? "paid version" : "lite version"));
      }
  }
}
