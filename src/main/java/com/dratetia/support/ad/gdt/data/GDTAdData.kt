/*
 * GDTAdData holds only a placement id and a form, with no preloaded SDK object.
 * GdtInterstitialWrapper builds a unified interstitial for that id, starts loading it at once and
 * forwards each SDK callback to the matching listener method. show does something only after load
 * has stored an ad.
 */
package com.dratetia.support.ad.gdt.data

import android.app.Activity
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFormType
import com.dratetia.support.ad.data.SourceType
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import sdk.ad.core.api.gdt.interstitial.GdtInterstitialListener

/**
 * 广点通广告，按广告位ID加载
 */
class GDTAdData(
    private val adId: String,
    private val adFormType: AdFormType = AdFormType.INTERSTITIAL,
) : AdData {
    /**
     * Always null, because the SDK ad is created at load time from the id.
     */
    override fun getAd(): Any? = null
    override fun getAdId(): String = adId
    override fun getSourceType(): SourceType = SourceType.GDT
    override fun getAdFormType(): AdFormType = adFormType
}

/**
 * 广点通插屏广告
 */
class GdtInterstitialWrapper(private val activity: Activity) {
    private var ad: UnifiedInterstitialAD? = null

    fun load(data: GDTAdData, listener: GdtInterstitialListener) {
        // Each load replaces the stored ad, so show acts on the most recent load.
        ad = UnifiedInterstitialAD(activity, data.getAdId(), object : UnifiedInterstitialADListener {
            override fun onADReceive() = listener.onAdLoaded()
            override fun onRenderSuccess() = listener.onRenderSuccess()
            override fun onNoAD(code: Int, msg: String?) = listener.onError(code, msg)
            override fun onADExposure() = listener.onShow()
            override fun onADClicked() = listener.onClick()
            override fun onADClosed() = listener.onClose()
        }).apply { loadAD() }
    }

    fun show() {
        // Does nothing if load was never called.
        ad?.show()
    }
}
