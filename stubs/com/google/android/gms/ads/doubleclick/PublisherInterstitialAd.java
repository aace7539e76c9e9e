// Stand-in for Google Play services' PublisherInterstitialAd: only declared, as the app names the type and never uses it.
package com.google.android.gms.ads.doubleclick;

/**
 * Empty, unlike the real ad class.
 */
public class PublisherInterstitialAd {
}
