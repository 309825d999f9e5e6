// A stand-in for the Google Mobile Ads SDK's interstitial ads, used by the start and tests. No ad
// is ever served: load always reports a failure ("no fill").
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    abstract fun show(activity: Activity)

    companion object {
        /** How many times load was called; tests read it. */
        var loadCalls = 0
            private set

        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) {
            loadCalls++
            callback.onAdFailedToLoad(LoadAdError(3, "No fill: the ads stand-in serves no ads"))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
