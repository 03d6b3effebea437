// Stand-in for the Facebook Audience Network SDK, an ad service: no network, a load succeeds at once
// and a shown interstitial is closed at once.
package com.facebook.ads

import android.content.Context

class InterstitialAd(context: Context, placementId: String) {

    var isAdLoaded = false
        private set

    private var listener: InterstitialAdListener? = null

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        isAdLoaded = true
    }

    fun show() {
        if (isAdLoaded) {
            isAdLoaded = false
            listener?.onInterstitialDismissed(this)
        }
    }

    fun destroy() {
        isAdLoaded = false
        listener = null
    }
}

interface InterstitialAdListener {
    fun onInterstitialDismissed(ad: InterstitialAd)
}
