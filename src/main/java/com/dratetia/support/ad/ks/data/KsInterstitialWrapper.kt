/*
 * Wraps an already loaded ks interstitial: load attaches the interaction callbacks and reports the
 * ad as loaded and rendered at once, and show displays it on the activity.
 */
package com.dratetia.support.ad.ks.data

import android.app.Activity
import com.dratetia.support.ad.ks.data.listener.KsInterstitialListener
import com.dratetia.support.ad.ks.data.model.InterstitialAdData
import com.kwad.sdk.api.KsInterstitialAd

/**
 * 快手插屏广告
 */
class KsInterstitialWrapper(private val activity: Activity) {
    private var ad: KsInterstitialAd? = null

    fun load(data: InterstitialAdData, listener: KsInterstitialListener) {
        // With no SDK object, this reports error -1 and leaves any earlier ad in place for show.
        val ksAd = data.getAd() ?: return listener.onError(-1, "no ad for ${data.getAdId()}")
        ksAd.setAdInteractionListener(object : KsInterstitialAd.AdInteractionListener {
            override fun onAdShow() = listener.onShow()
            override fun onAdClicked() = listener.onClick()
            override fun onPageDismiss() = listener.onClose()
        })
        ad = ksAd
        // There is no network wait, so both callbacks fire synchronously in this order.
        listener.onAdLoaded()
        listener.onRenderSuccess()
    }

    fun show() {
        ad?.showInterstitialAd(activity)
    }
}
