// A stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used by the start and
// tests: only the members AdManager uses. It never serves an ad: every load reports a failure.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus

object MobileAds {
    /** How many times initialize was called; tests read it. */
    var initializeCalls = 0
        private set

    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        initializeCalls++
        listener(InitializationStatus(emptyMap()))
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)
