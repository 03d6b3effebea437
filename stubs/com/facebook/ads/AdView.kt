// Stand-in for the Facebook Audience Network SDK, an ad service: a plain grey banner, height from
// its AdSize in dp, that loads at once without any network.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.view.View

class AdView(context: Context, val placementId: String, private val adSize: AdSize) : View(context) {

    var isAdLoaded = false
        private set

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd() {
        isAdLoaded = true
    }

    fun destroy() {
        isAdLoaded = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (adSize.height * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }
}
