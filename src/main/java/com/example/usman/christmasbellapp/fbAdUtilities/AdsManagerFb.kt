package com.example.usman.christmasbellapp.fbAdUtilities

import android.app.Activity
import com.etechblitz.jinglebells.christmasbell.bell.bellapp.christmasjinglebells.R
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Keeps one Facebook interstitial for [activity].
 */
class AdsManagerFb(private val activity: Activity) {

    private var interstitialAd: InterstitialAd? = null

    fun loadInterstitial() {
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(activity, activity.getString(R.string.fb_interstitial_id))
        interstitialAd?.loadAd()
    }

    fun isInterstitialLoaded(): Boolean = interstitialAd?.isAdLoaded == true

    /**
     * Shows the loaded interstitial and calls [onClosed] once it is closed, with true and no error.
     * With none loaded, [onClosed] comes at once with false and the reason, so the caller always
     * goes on. [loadNext] loads the next interstitial after this one closes.
     */
    fun showInterstitial(loadNext: Boolean, onClosed: (shown: Boolean, error: String?) -> Unit) {
        val ad = interstitialAd
        if (ad == null || !ad.isAdLoaded) {
            onClosed(false, "No interstitial loaded")
            return
        }
        ad.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDismissed(ad: InterstitialAd) {
                onClosed(true, null)
                if (loadNext) {
                    loadInterstitial()
                }
            }
        })
        ad.show()
    }
}
