/*
 * Reads ad settings from BuildConfig by reflection, falling back to fixed unit IDs, and runs one
 * cached interstitial through a load, show and reload cycle. initialize starts the SDK, and its
 * completion callback sets isInitialized and requests the first interstitial. onSongChanged counts
 * track changes and calls showInterstitial on each fourth; that shows the cached ad if there is
 * one, clears it and requests another. interstitialAd, songChangeCounter and isInitialized are
 * shared across these calls, and initialize, preloadInterstitial, onSongChanged and
 * showInterstitial all return early unless ADS_ENABLED reads as "true".
 */
package com.example.util

import android.app.Activity
import android.content.Context
import android.util.Log
import com.example.BuildConfig
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdManager {
    private const val TAG = "AdManager"

    // Default Demo/Test IDs from Google
    const val DEFAULT_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
    const val DEFAULT_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    const val DEFAULT_TEST_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"

    private var interstitialAd: InterstitialAd? = null
    private var songChangeCounter = 0
    private var isInitialized = false

    /**
     * Checks if ads are enabled in the BuildConfig.
     */
    fun isAdsEnabled(): Boolean {
        return try {
            // Reflection avoids a compile-time reference to the field, so its absence shows up as
            // an exception that the catch turns into false.
            val field = BuildConfig::class.java.getField("ADS_ENABLED")
            val value = field.get(null) as? String
            // The value must be a String equal to "true" in any case; "TRUE" gives true, "yes"
            // gives false, and a non-String field casts to null and gives false.
            value?.equals("true", ignoreCase = true) == true
        } catch (e: Throwable) {
            false // Disabled when the field is missing or unreadable
        }
    }

    /**
     * Retrieves the configured ad provider name.
     */
    fun getAdsProviderName(): String {
        return try {
            val field = BuildConfig::class.java.getField("ADS_PROVIDER")
            val value = field.get(null) as? String
            // A null or blank value falls back to the same name that the catch returns.
            if (value.isNullOrBlank()) "AdMob Multi-Platform" else value
        } catch (e: Throwable) {
            "AdMob Multi-Platform"
        }
    }

    /**
     * Retrieves the configured Banner Ad Unit ID.
     */
    fun getBannerAdUnitId(): String {
        return try {
            val field = BuildConfig::class.java.getField("ADMOB_BANNER_ID")
            val value = field.get(null) as? String
            // "none" in any case counts as unset, so "NONE", "" or null all yield the test banner
            // ID.
            if (value.isNullOrBlank() || value.equals("none", ignoreCase = true)) {
                DEFAULT_TEST_BANNER_ID
            } else {
                value
            }
        } catch (e: Throwable) {
            DEFAULT_TEST_BANNER_ID
        }
    }

    /**
     * Retrieves the configured Interstitial Ad Unit ID.
     */
    fun getInterstitialAdUnitId(): String {
        return try {
            val field = BuildConfig::class.java.getField("ADMOB_INTERSTITIAL_ID")
            val value = field.get(null) as? String
            if (value.isNullOrBlank() || value.equals("none", ignoreCase = true)) {
                DEFAULT_TEST_INTERSTITIAL_ID
            } else {
                value
            }
        } catch (e: Throwable) {
            DEFAULT_TEST_INTERSTITIAL_ID
        }
    }

    /**
     * Initializes MobileAds SDK if monetization is active.
     */
    fun initialize(context: Context) {
        if (!isAdsEnabled()) {
            Log.d(TAG, "Ads are disabled. Set ADS_ENABLED=true in .env to enable AdMob monetization.")
            return
        }

        if (isInitialized) return

        try {
            MobileAds.initialize(context) { initializationStatus ->
                Log.d(TAG, "MobileAds initialized: ${initializationStatus.adapterStatusMap}")
                // The flag and the first preload wait for the SDK's completion callback rather
                // than for the initialize call to return.
                isInitialized = true
                preloadInterstitial(context)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to initialize MobileAds", e)
        }
    }

    /**
     * Preloads an interstitial ad to have it ready instantly.
     */
    fun preloadInterstitial(context: Context) {
        if (!isAdsEnabled()) return

        try {
            val adRequest = AdRequest.Builder().build()
            // Loading is asynchronous, and interstitialAd is filled only when onAdLoaded fires, so
            // a show before then finds null.
            InterstitialAd.load(
                context,
                getInterstitialAdUnitId(),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        Log.d(TAG, "Interstitial Ad loaded successfully.")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Clearing on failure makes the next showInterstitial start another load
                        // instead of showing nothing forever.
                        interstitialAd = null
                        Log.w(TAG, "Interstitial Ad failed to load: ${loadAdError.message}")
                    }
                }
            )
        } catch (e: Throwable) {
            Log.e(TAG, "Error preloading Interstitial Ad", e)
        }
    }

    /**
     * Tracks song changes and triggers an interstitial ad every 4th track change.
     */
    fun onSongChanged(activity: Activity?) {
        if (!isAdsEnabled()) return

        // The counter advances only while ads are enabled; counts 1 to 3 do nothing, 4 shows an
        // ad, and so do 8 and 12.
        songChangeCounter++
        if (songChangeCounter % 4 == 0) {
            showInterstitial(activity)
        }
    }

    /**
     * Shows the loaded interstitial ad, if available.
     */
    fun showInterstitial(activity: Activity?) {
        // With a null activity it returns without requesting a new ad.
        if (!isAdsEnabled() || activity == null) return

        if (interstitialAd != null) {
            interstitialAd?.show(activity)
            // Each loaded ad is shown once here; clearing it lets the next call start a fresh load
            // with the application context.
            interstitialAd = null
            // Re-preload for next ad
            preloadInterstitial(activity.applicationContext)
        } else {
            // Re-preload if it was null
            preloadInterstitial(activity.applicationContext)
        }
    }
}
