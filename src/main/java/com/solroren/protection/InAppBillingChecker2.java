package com.solroren.protection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solroren.protection.util.MyBillingImpl;

/**
 * This class checks IAB and updates the internal license status accordingly.
 * 
 */
public class InAppBillingChecker2 extends AbstractChecker
{
	final Context m_Context;
	final MyBillingImpl m_myBilling;
	// request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	// SKU for the premium features
	static final String SKU_PREMIUM = "premium.features";

	public InAppBillingChecker2( Context ctx )
	{
		m_Context = ctx;

		m_myBilling = new MyBillingImpl();
		m_myBilling.initialize( ctx, SKU_PREMIUM );


	}

	/**
	 * Response code 1 gives 1 when premium is owned and 0 when it is not. Any other code gives -2,
	 * which ProtectionChecker treats as pending and falls back to the saved status.
	 */
	@Override
	protected void doCheck()
	{
		final int mc = m_myBilling.getResponseCode();
		if ( mc == 1 )
		{
			if ( m_myBilling.getPremiumStatus() )
			{
				m_nLicenseStatus = 1;
			}
			else
			{
				m_nLicenseStatus = 0;
			}
		}
		else
		{
			m_nLicenseStatus = -2;
		}
	}

	/**
	 * Entry point for purchase.
	 * 
	 * @param activity
	 */
	public void displayInAppPurchase( final Activity activity )
	{
		// An IllegalStateException from the billing helper becomes a retry hint for the user
		// rather than a crash.
		try
		{
			m_myBilling.launchPurchaseFlow( activity, SKU_PREMIUM );
		}
		catch ( IllegalStateException e )
		{
			Toast.makeText( m_Context, "Please retry in a few seconds.", Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * The arguments are not used. Returns true only when the billing helper's current response
	 * code is 0.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( m_myBilling == null )
		{
			return false;
		}
		else
		{
			return m_myBilling.getResponseCode() == 0;
		}
	}

	/* do any clean up operations on destroy */
	@Override
	protected void close()
	{

	}
}
