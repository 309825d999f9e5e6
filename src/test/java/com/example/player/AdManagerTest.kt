/*
 * Confirms that with ads off, AdManager makes no Mobile Ads calls. The test reads the
 * MobileAds.initializeCalls and InterstitialAd.loadCalls counters first. It then runs initialize,
 * eight song changes, a show and a preload, and expects both counters unchanged.
 */
package com.example.player

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.util.AdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    @Test
    fun withAdsDisabledNothingInitialisesLoadsOrShows() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // A real, fully set-up activity, since the song-change and show calls take an Activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val initializeCalls = MobileAds.initializeCalls
        val loadCalls = InterstitialAd.loadCalls

        assertFalse(AdManager.isAdsEnabled())
        AdManager.initialize(context)
        // Every 4th song change would show an interstitial when ads are on.
        repeat(8) { AdManager.onSongChanged(activity) }
        AdManager.showInterstitial(activity)
        AdManager.preloadInterstitial(context)

        assertEquals(initializeCalls, MobileAds.initializeCalls)
        assertEquals(loadCalls, InterstitialAd.loadCalls)
    }
}
