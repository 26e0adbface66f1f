// Stand-in for the KS ad SDK's interstitial and reward video ads (the real SDK cannot be had here).
// They hold the ad info where the SDK keeps it: b.adInfoList[0].adBaseInfo / .adConversionInfo.
// Showing an interstitial tells its interaction listener that it was shown.
package com.kwad.sdk.api

import android.app.Activity

class AdBaseInfo(
    val appName: String?, val appPackageName: String?, val appIconUrl: String?, val appVersion: String?,
    val adDescription: String?, val corporationName: String?,
)

class AdConversionInfo(val appDownloadUrl: String?)

class AdInfo(val adBaseInfo: AdBaseInfo?, val adConversionInfo: AdConversionInfo?)

class AdTemplate(val adInfoList: List<AdInfo>?)

class KsInterstitialAd(private val b: AdTemplate?) {
    interface AdInteractionListener {
        fun onAdShow()
        fun onAdClicked()
        fun onPageDismiss()
    }

    private var listener: AdInteractionListener? = null

    fun setAdInteractionListener(listener: AdInteractionListener?) {
        this.listener = listener
    }

    fun showInterstitialAd(activity: Activity) {
        // Only onAdShow is called here. The real SDK also reports dismissal.
        listener?.onAdShow()
    }
}

class KsRewardVideoAd(private val b: AdTemplate?)
