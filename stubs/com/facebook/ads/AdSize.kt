// Stand-in for the Facebook Audience Network SDK, an ad service: just what the app calls.
package com.facebook.ads

enum class AdSize(val height: Int) {
    BANNER_HEIGHT_50(50)
}
