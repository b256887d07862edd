package com.solroren.protection;

/*
 * This the base class of App license checkers
 */
public abstract class AbstractChecker
{

	/**
	 * Starts at -1 (not yet checked). doCheck overwrites it, and ProtectionChecker ignores
	 * negative values as no result.
	 */
	int m_nLicenseStatus;
	final boolean m_bServiceStarted = true;

	AbstractChecker()
	{
		m_nLicenseStatus = -1;
	}

	int getLicenseState()
	{
		return m_nLicenseStatus;
	}

	/* called to check the status */
	protected abstract void doCheck();

	/* do any clean up operations on destroy */
	protected abstract void close();

}
