// Stand-in for the GDT ad SDK's interstitial ad (the real SDK cannot be had here): loading it
// receives and renders at once, showing it reports the exposure.
package com.qq.e.ads.interstitial2

import android.app.Activity

interface UnifiedInterstitialADListener {
    fun onADReceive()
    fun onRenderSuccess()
    fun onNoAD(code: Int, msg: String?)
    fun onADExposure()
    fun onADClicked()
    fun onADClosed()
}

class UnifiedInterstitialAD(private val activity: Activity, private val posId: String, private val listener: UnifiedInterstitialADListener) {
    fun loadAD() {
        // This never calls onNoAD. The real SDK loads over the network and may fail.
        listener.onADReceive()
        listener.onRenderSuccess()
    }

    fun show() {
        listener.onADExposure()
    }
}
