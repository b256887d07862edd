/*
 * Stands in for the Google Mobile Ads SDK's AdMob mediation adapter (play-services-ads is not
 * served here). The app names it only as the key of the network extras of an ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
