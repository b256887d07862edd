package com.solroren.protection.util;

/**
 * Holds application's protection data.
 */
public class ProtectionData {
	
	/**
	 * The market the application is sold through, which decides how its validity is checked.
	 */
	public enum AppMarkets {
		NONE,
		ANDROID_MARKET,
		SAMSUNG_APPS,
		SOLROREN_CHECKOUT,
		IN_APP_BILLING
	};
	
	/**
	 * Creating an instance of ProtectionData it must be specified which
	 * market is the application sold from.
	 */
    public final AppMarkets mCheckMarket;
    
    /**
     * The name of the checkout item at the market's database.
     */
    public final String mCheckoutItemName;
    
    /**
     * The URL of item's check out page. Only relevant when checker is of type SOLROREN_CHECKOUT.
     */
    public final String mCheckoutItemPageUrl;

    /**
     * The constructor for holding the protection data.
     * @param market the market where application is found. Used when checking the application validity.
     * @param checkoutItemName the name of item as found at market's database.
     * @param checkoutPageUrl the URL of the check out page as found at market's database. This is only relevant
     * when creating {@link SolrorenCheckoutLicenseChecker} and in this case this parameter can't be null. For all other types
     * of checkers this value is irrelevant and can simply be set to null.
     */
	public ProtectionData(final AppMarkets market, final String checkoutItemName, final String checkoutPageUrl) {
		// All three fields are final and set once. checkoutPageUrl may be null for every market
		// except SOLROREN_CHECKOUT.
		mCheckMarket = market;
		mCheckoutItemName = checkoutItemName;
		mCheckoutItemPageUrl = checkoutPageUrl;
	}

}
