/*
 * Checks both branches of showInterstitial: with nothing loaded, the callback fires at once with
 * false and a reason; after loadInterstitial, it fires with true and no error.
 */
package com.example.usman.christmasbellapp.fbAdUtilities

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsManagerFbTest {

    @Test
    fun callsBackWithOrWithoutALoadedAd() {
        val manager = AdsManagerFb(Robolectric.buildActivity(Activity::class.java).setup().get())
        val calls = mutableListOf<Pair<Boolean, String?>>()

        manager.showInterstitial(false) { shown, error -> calls += shown to error }
        assertEquals(listOf(false to "No interstitial loaded"), calls)

        manager.loadInterstitial()
        manager.showInterstitial(true) { shown, error -> calls += shown to error }
        assertEquals(true to null, calls[1])
        // The ad is loaded again because loadNext set to true reloaded it after the first ad was
        // dismissed.
        assertTrue(manager.isInterstitialLoaded())
    }
}
