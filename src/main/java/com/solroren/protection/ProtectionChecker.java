/*
 * Keeps one shared license status for the app, obtained from a checker chosen by the market in
 * ProtectionData and cached in private SharedPreferences. getInstance(context, data) must run
 * first; the no-argument getInstance returns null until then and again after close. CheckLicense
 * drives the work: a negative status triggers InitLicenseCheck, which for in-app billing creates
 * an InAppBillingChecker2 and marks the status -2 while its answer is pending. Purchase requests
 * and activity results are forwarded to that same checker.
 */
package com.solroren.protection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solroren.update.utils.Logger;
import com.solroren.protection.util.ProtectionData;

/*
 * The ProtectionChecker abstracts multiple protection checks.
 * providing uniform interface to such diverse checking mechanisms.
 */
public class ProtectionChecker
{
	/**
	 * CheckLicense stores the last status in this file under KEY_LICENSE_TOKEN, and reads it back
	 * when the live check still reports -2 or -3.
	 */
	public static final String PREFERENCES_FILE_NAME = "com.solroren.protection_preferences";
	static private final String KEY_LICENSE_TOKEN = "key_license_token";
	public static final String KEY_PFLICENSE_ACCOUNT = "key_pflicense_account";

	private static ProtectionChecker ms_ProtectionChecker = null;

	private final ProtectionData m_ProtectionData;
	private int m_nLicenseStatus;

	private Context m_Context;

	private AbstractChecker m_Checker;
	private AbstractChecker m_CheckerMkt;

	private ProtectionChecker( Context context, ProtectionData protectionData )
	{
		m_ProtectionData = protectionData;
		m_Context = context;
		m_nLicenseStatus = -1;
	}

	public void setContextIfNeeded( Context context )
	{
		if ( m_Context == null )
		{
			m_Context = context;
		}
	}

	public static ProtectionChecker getInstance( Context context, ProtectionData data )
	{
		if ( null == ms_ProtectionChecker )
		{
			// Only the first call creates the instance; later calls keep the first context and
			// data and ignore the new arguments.
			ms_ProtectionChecker = new ProtectionChecker( context, data );
		}
		return ms_ProtectionChecker;
	}

	public static ProtectionChecker getInstance()
	{
		return ms_ProtectionChecker;
	}

	/*
	 * Init the license checking according to the configured market
	 */
	private void InitLicenseCheck()
	{
		Logger.d( "ProtectionChecker: InitLicenseCheck(), Protection=" + m_ProtectionData.mCheckMarket );
		switch ( m_ProtectionData.mCheckMarket )
		{

		case IN_APP_BILLING:
		{
			// -2 marks an answer still pending from the billing checker, which CheckLicense reads
			// right after this returns.
			m_nLicenseStatus = -2;

			if ( null == m_Checker )
			{
				m_Checker = new InAppBillingChecker2( m_Context );
			}
			m_Checker.doCheck();
			break;
		}
		case NONE:
		{
			m_nLicenseStatus = 0;
			break;
		}
		default:
			break;
		}
		Logger.d( "ProtectionChecker: InitLicenseCheck(), licenceStatus=" + m_nLicenseStatus );
	}

	public boolean isPackageUpdatesEnabled()
	{
		// True only for markets other than the Android market, Samsung Apps and in-app billing.
		return m_ProtectionData.mCheckMarket != ProtectionData.AppMarkets.ANDROID_MARKET
				&& m_ProtectionData.mCheckMarket != ProtectionData.AppMarkets.SAMSUNG_APPS
				&& m_ProtectionData.mCheckMarket != ProtectionData.AppMarkets.IN_APP_BILLING;
	}

	private boolean isSolrorenLicense()
	{
		return m_ProtectionData.mCheckMarket == ProtectionData.AppMarkets.SOLROREN_CHECKOUT;
	}

	private boolean isLiteLicense()
	{
		return m_ProtectionData.mCheckMarket == ProtectionData.AppMarkets.IN_APP_BILLING;
	}

	public void forceReCheckLicense()
	{
		Logger.d( "ProtectionChecker: forceReCheckLicense(), licenceStatus=" + m_nLicenseStatus + ", will set to -1" );
		m_nLicenseStatus = -1;
		CheckLicense();
	}

	/*
	 * Check license status of the entity.
	 * Returns the saved status when the check still fails, otherwise saves and returns the current status.
	 */
	public int CheckLicense()
	{
		Logger.d( "ProtectionChecker: CheckLicense(), licenceStatus=" + m_nLicenseStatus );
		// re-check only when there is no valid status yet
		if ( m_nLicenseStatus < 0 )
		{
			if ( -1 == m_nLicenseStatus || -3 == m_nLicenseStatus )
			{
				InitLicenseCheck();
			}
			if ( -2 == m_nLicenseStatus )
			{
				// read response
				m_Checker.doCheck();
				// The billing checker reports 1 or 0 only when its response code is 1, and -2
				// otherwise, so only a real answer replaces the status.
				int rc = m_Checker.getLicenseState();
				Logger.d( "ProtectionChecker: CheckLicense(), Main=" + rc );
				if ( rc >= 0 )
				{
					m_nLicenseStatus = m_Checker.getLicenseState();
				}

				if ( null != m_CheckerMkt )
				{
					int rcMkt = m_CheckerMkt.getLicenseState();
					Logger.d( "ProtectionChecker: CheckLicense(), Market=" + rcMkt );
					// The market checker can override any status except 1, and only with a
					// non-negative value.
					if ( ( 1 != m_nLicenseStatus ) && ( rcMkt >= 0 ) )
					{
						m_nLicenseStatus = rcMkt;
					}
				}
			}
			// In case still need to use saved if we have error
			if ( -2 == m_nLicenseStatus || -3 == m_nLicenseStatus )
			{
				final SharedPreferences prefs =
						m_Context.getSharedPreferences( PREFERENCES_FILE_NAME, 0x0 );
				// The stored value wins; if nothing was stored, the current -2 or -3 is returned.
				// Nothing is written on this path, so a failed check does not overwrite the stored
				// status.
				final int savedStatus =
						prefs.getInt( KEY_LICENSE_TOKEN, m_nLicenseStatus );
				Logger.d( "ProtectionChecker: CheckLicense(), saved licenceStatus=" + savedStatus );
				return savedStatus;
			}
		}

		// Reached once the status is non-negative, or when no checker applied and it is still -1;
		// apply writes the value in the background.
		final SharedPreferences prefs = m_Context.getSharedPreferences( PREFERENCES_FILE_NAME, 0x0 );
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt( KEY_LICENSE_TOKEN, m_nLicenseStatus );
		edit.apply();

		Logger.d( "ProtectionChecker: CheckLicense(), resulting licenceStatus=" + m_nLicenseStatus );

		return m_nLicenseStatus;
	}

	public boolean isServiceStarted()
	{
		return null != m_Checker;
	}

	public void displayInAppPurchase( Activity act )
	{
		// The purchase flow runs only for in-app billing with a non-null activity; a checker of
		// another type is logged rather than thrown.
		if ( isLiteLicense()
				&& act != null )
		{
			if ( null != m_Checker )
			{
				try
				{
					((InAppBillingChecker2) m_Checker).displayInAppPurchase( act );
				}
				catch ( ClassCastException e )
				{
					Logger.e( "ProtectionChecker: displayInAppPurchase(), Bad casting: " +
							e.getMessage() );

				}
			}
			else
			{
				Logger.w( "ProtectionChecker: displayInAppPurchase(), mChecker is NULL!!" );
			}
		}
	}

	public void handleActivityResult( int requestCode, int responseCode, Intent data )
	{
		if ( isLiteLicense() )
		{
			((InAppBillingChecker2) m_Checker).handleActivityResult( requestCode, responseCode, data );
		}
	}


	public void close()
	{
		if ( m_Checker != null )
		{
			m_Checker.close();
		}
		// Clearing the singleton makes the next getInstance(context, data) build a fresh instance
		// with no checker and status -1.
		ms_ProtectionChecker = null;
	}

}
