// Stand-in for the ad SDK core's GDT interstitial callback (the real SDK cannot be had here).
package sdk.ad.core.api.gdt.interstitial

interface GdtInterstitialListener {
    fun onAdLoaded()
    fun onError(code: Int, msg: String?)
    fun onRenderSuccess()
    fun onShow()
    fun onClick()
    fun onClose()
}
